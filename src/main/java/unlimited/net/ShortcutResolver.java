package unlimited.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;

public class ShortcutResolver {
	
	public static void demo(String[] args){
		System.out.println(resolveShortcutTarget("C:\\Documents and Settings\\sampleuser\\NetHood\\c on server.example\\target.lnk"));
	}

	public static String resolveShortcutTarget(String shortcutFileName){
		String targetFile="";
		try {
			BufferedInputStream shortcutIn = new BufferedInputStream(new FileInputStream(shortcutFileName));
			byte[] b = new byte[4096];
			//
			// Things to check
			// 
			// local path
			// 2 unc positions, last contains the file-path
			// no unc path, local drive spec
			//
			shortcutIn.read(b);
			shortcutIn.close();
			int end=0, startPos=0;
			String shortcutStr = new String(b);
			if (b[0x00bb]==':'&&b[0x00bc]=='\\'){
				startPos=0x00ba;
				for (int i=startPos;i<b.length;i++){
					if (b[i]==0x00){
						end = i;
						break;
					}
				}
				targetFile = new String(b,startPos,end-startPos);
			}else if (shortcutStr.indexOf("\\\\")!=shortcutStr.lastIndexOf("\\\\")){ 
				startPos=shortcutStr.lastIndexOf("\\\\");
				for (int i=startPos;i<b.length;i++){
					if (b[i]==0x00){
						end = i;
						break;
					}
				}
				targetFile = new String(b,startPos,end-startPos);
			}else { //One unc path or none
				if (shortcutStr.indexOf("\\\\")!=-1){
					//Enter via share name
					String shareName = new String(b,101,3);
					int hostNamePos = shortcutStr.indexOf(shareName,104);
					for (int i=hostNamePos;i<b.length;i++){
						if (b[i]==0x00){
							end=i;
							break;
						}
					}
					String netPath = new String(b,hostNamePos,end-hostNamePos);
					//Create an UNC path from an server path
					StringTokenizer pathTokens = new StringTokenizer(netPath, "\\");
					String uncPath = pathTokens.nextToken() + "\\";
					while (pathTokens.hasMoreTokens()){
						String curToken = pathTokens.nextToken();
						if (new File(uncPath+curToken).exists()==true){
							uncPath = uncPath + curToken+"\\";
						}else break;
					}
					//The last "\\" marks the string followed by the target filename
					int uncPos = 0;
					for (int i=b.length-3;i>=0;i--){
						if (b[i]==0x5c&&b[i+1]==0x5c) {
							uncPos=i;
							break;
						}
					}
					int unicodeFileNameEnd=0;
					for (int i=uncPos;i<b.length;i++){
						if (b[i]==0x00){
							unicodeFileNameEnd=i;
							break;
						}
					}
					//The filename starts behind the end of that string
					int unicodeFileNameStart=unicodeFileNameEnd+1;
					for (int i=unicodeFileNameStart;i<b.length;i++){
						if (b[i]==0x00){
							unicodeFileNameEnd=i;
							break;
						}
					}
					String uncFileName = new String(b,unicodeFileNameStart,unicodeFileNameEnd-unicodeFileNameStart);
					targetFile=uncPath+uncFileName;
				}else if (b[102]==':'&&b[103]=='\\'){
					//Local drive spec, look for its next occurrence which starts the path
					for (int i=120;i<b.length-2;i++){
						if (b[101]==b[i]&&b[102]==b[i+1]&&b[103]==b[i+2]){
							startPos=i;
							break;
						}
					}
					for (int i=startPos;i<b.length;i++){
						if (b[i]==0x00){
							end=i;
							break;
						}
					}
					targetFile = new String(b,startPos,end-startPos);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			targetFile=shortcutFileName;
		}
		if (targetFile.length()<4) {
			targetFile=shortcutFileName;
		}
		if (new File(targetFile).exists()==false){
			targetFile=shortcutFileName;
		}
		return targetFile;
	}
}
