package unlimited.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public  class ZipUtils { 

	static public void zipFiles(File zipfilename,  Vector filedata) throws Exception{
		zipFiles(zipfilename, true, filedata,false);
	}
	static public void zipFiles(File zipfilename,  boolean keepStructure, Vector filedata) throws Exception{
		zipFiles(zipfilename, keepStructure, filedata,false);
	}
	static public void zipFiles(File zipfilename,  boolean keepStructure, Vector filedata, boolean sanitizeFilenames) throws Exception{
		zipFiles(zipfilename, keepStructure, "",filedata,sanitizeFilenames);
	}
	static public void zipFiles(File zipfilename, boolean keepStructure, String parent, Vector filedata, boolean sanitizeFilenames) throws Exception{
		zipFiles(zipfilename,keepStructure,parent,filedata,sanitizeFilenames,"/");
	}
	
	/**
	 * Zips a files using the ZIP Compression
	 * @param zipfilename Name of the ZIP-File to create
	 * @param keepStructure <true> the directory struture is stored in the ZIP-File
	 * 				<false> the directory structure is not stored
	 * @param parent Only used on Windows if keepStructure is <true>:
	 * 				this prefix is cut from each path, if "" the first two
	 * 				characters (drive spec) are cut
	 * @param filedata Vector of Files to compress
	 * @param sanitizeFilenames replace accented charactes with sensible alternative
	 * @param entrySeparator either "/" or "\"
	 */
	static public void zipFiles(File zipfilename, boolean keepStructure, String parent, Vector filedata, boolean sanitizeFilenames, String entrySeparator) throws Exception{
		String separator = System.getProperty("file.separator");
		int count;
		BufferedInputStream in = null;
		byte[] data = new byte[2048];
		zipfilename.delete();
		BufferedOutputStream dest = new BufferedOutputStream( new FileOutputStream(zipfilename));
		ZipOutputStream out = new ZipOutputStream(dest);
		out.setLevel(Deflater.BEST_COMPRESSION);
		for (int i=0;i<filedata.size();i++){
			String curFile = (String) (filedata.elementAt(i));
			File f = new File(curFile);
			if (f.isDirectory()) continue;
			String entryName = (String)filedata.elementAt(i);
			if (keepStructure==false) {
				entryName = entryName.substring(entryName.lastIndexOf(separator)+1,entryName.length());
			}
			else {
				//We keep our structure
				//Check if files are sort of nested
				if (separator.compareTo("\\")==0){
					//Translate win specialties
					String childName="";
					if (parent.equals(""))childName=entryName.substring(2,entryName.length());
					else childName = entryName.substring(parent.length(),entryName.length());
					entryName = childName.replace(separator.charAt(0),'/');
				}
			}
			//May not begin with "/"
			if (entryName.startsWith("/"))entryName = entryName.substring(1,entryName.length());
			String newName = null;
			//Here we sanitize the filename if desired
			if (sanitizeFilenames){
				String baseFileName = entryName.substring(entryName.lastIndexOf("/")+1);
				String pathName = entryName.substring(0,entryName.lastIndexOf("/")+1);
				entryName=pathName+sanitizeFileName(baseFileName);
			}
			if (entrySeparator.equals("\\")){
				newName = entryName.replace('/','\\');
			}else newName = entryName.replace('\\','/');
			ZipEntry entry = new ZipEntry(newName);
			if (i==0)entry.setComment("uftp archive");
			
			try {
				in = new BufferedInputStream(new FileInputStream(new File((String)filedata.elementAt(i))));
				out.putNextEntry(entry);
				count=0;
				while ((count = in.read(data)) != -1) {
					out.write(data,0,count);
				}
				in.close();
				out.closeEntry();
			}catch (IOException ioe){
				ioe.printStackTrace();
				if (in!=null)in.close();
				out.close();
				throw ioe;
			}
		}
		out.finish();
		out.close();
	}
	
	/**
	 * Lists ZIP-Entries
	 * @param zipfilename Full ZIP-Filepath
	 * @return Vector of ZIP-Entries
	 */
	static public Vector listEntries( File zipfilename) throws Exception{
		Vector v = new Vector();
		BufferedInputStream bi = new BufferedInputStream(new FileInputStream(zipfilename));
		ZipInputStream in = new ZipInputStream(bi);
		ZipEntry entry = null;
		try {
			while ((entry=in.getNextEntry())!=null){
				if (entry.isDirectory())continue;
				v.addElement(entry.getName());
				in.closeEntry();	
			}
		}finally {
			in.close();
		}
		return v;
	}

	/**
	 * Unzips a file to a target directory
	 * @param zipfilename Full ZIP-Filepath
	 * @param targetDir Full target directory
	 */
	static public void unzip(File zipfilename, String targetDir) throws Exception{
		String separator = System.getProperty("file.separator");
		BufferedOutputStream dest;
		BufferedInputStream bi = new BufferedInputStream( new FileInputStream(zipfilename));
		ZipInputStream zi = new ZipInputStream(bi);
		ZipEntry entry ;
		while ((entry=zi.getNextEntry())!=null){
			if (!targetDir.endsWith(separator))targetDir+=separator;
			if (entry.isDirectory())continue;
			//entry must be a file
			String entryName = entry.getName();
			if (separator.compareTo("\\")==0){
				//Translate from unix specialties
				entryName = entryName.replace('/',separator.charAt(0));
			}
			if (separator.compareTo("/")==0){
				//Translate from win specialties
				entryName = entryName.replace('\\',separator.charAt(0));
			}
			String relativeName = entryName;
			while (relativeName.startsWith(separator))relativeName=relativeName.substring(1,relativeName.length());
			if (!isWithinDirectory(new File(targetDir), new File(targetDir+relativeName))){
				System.out.println("failed to unzip "+entry.getName());
				continue;
			}
			//create necessary directories
			String targetPath = targetDir;
			if (entryName.lastIndexOf(separator)!=-1){
				String curDir = entryName.substring(0,entryName.lastIndexOf(separator));
				targetPath+=curDir;
			}
			StringTokenizer tok = new StringTokenizer(targetPath,separator);
			String file = "";
			if (separator.compareTo("\\")==0){
				// Start with the drive spec, without a leading separator
				file = tok.nextToken();
			}
			while (tok.hasMoreTokens()){
				file+=separator + tok.nextToken();
				new File(file).mkdir();
			}

			while (targetDir.endsWith(separator))targetDir=targetDir.substring(0,targetDir.length()-1);			
			while (entryName.startsWith(separator))entryName=entryName.substring(1,entryName.length());
			File outFile=null;
			dest=null;
			try {
				outFile = new File(targetDir+separator+entryName);
				dest = new BufferedOutputStream( new FileOutputStream(outFile));
				int count=0;
				byte[] workBytes = new byte[2048];
				while ((count = zi.read(workBytes)) != -1) {
					dest.write(workBytes,0,count);
				}
				dest.close();
				zi.closeEntry();
			}catch (Exception e){
				System.out.println("failed to unzip "+outFile.getPath()+" "+e.getClass()+e.getMessage());
				zi.close();
				if (dest!=null){
					dest.close();
					outFile.delete();
				}
				throw e;
			}
		}
		zi.close();
	}

	private static boolean isWithinDirectory(File baseDir, File file) throws IOException{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))basePath+=File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	//replace accented alpha with regular alpha, quotes, dashes and commas with blanks, slashes with underscores
	 static String sanitizeFileName(String in){
   	 	char[] c = in.toCharArray();
   	 	for (int i=0; i<c.length; i++){
   	 		if (c[i]>=0xE0&&c[i]<=0xE5)c[i]='a';
   	 		else if (c[i]>=0xe8&&c[i]<=0xeb)c[i]='e';
   	 		else if (c[i]>=0xc0&&c[i]<=0xc6)c[i]='A';
   	 		else if (c[i]>=0xc8&&c[i]<=0xcb)c[i]='E';
   	 		else if (c[i]==0xe7)c[i]='c';
   	 		else if (c[i]==0xc7)c[i]='C';
   	 		else if (c[i]>=0xd2&&c[i]<=0xd6)c[i]='O';
   	 		else if (c[i]>=0xf2&&c[i]<=0xf6)c[i]='o';
   	 		else if (c[i]>=0xcc&&c[i]<=0xcf)c[i]='I';
   	 		else if (c[i]>=0xec&&c[i]<=0xef)c[i]='i';
   	 		else if (c[i]>=0xd9&&c[i]<=0xdc)c[i]='U';
   	 		else if (c[i]>=0xf9&&c[i]<=0xfc)c[i]='u';
   	 		else if (c[i]=='"'||c[i]==0x27||c[i]=='-'||c[i]==',')c[i]=' ';
   	 		else if (c[i]=='\\'||c[i]=='/')c[i]='_';
   	 	}
   	 	return new String(c);
   	 }
}
