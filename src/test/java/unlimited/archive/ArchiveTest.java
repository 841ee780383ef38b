/*
 * Checks the archive helpers on real files in a JUnit temporary folder: MD5 digests and hex
 * output, a case-insensitive sort index, zip and unzip round trips and their failures, name
 * sanitizing in the zip overloads, and opening a text file through the browser into a viewer
 * window.
 */
package unlimited.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Rule;
import unlimited.filebrowser2.TextViewer;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveTest
{
	/**
	 * TemporaryFolder makes a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void md5DigestAndHexOfKnownInput()
	{
		Md5 md5 = new Md5();
		md5.update("abc".getBytes());
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5.toHex(md5.digest()));
		// digest() resets the state; the next digest from the same object starts afresh
		md5.update("abc".getBytes());
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5.toHex(md5.digest()));
	}

	@Test
	public void sortedIndexIgnoresCase()
	{
		int[] index = Sorter.createSortedIndex(new String[] {"delta", "Alpha", "charlie", "Bravo"});
		// Compared without case the order is Alpha, Bravo, charlie, delta, which sit at input
		// positions 1, 3, 2, 0.
		assertArrayEquals(new int[] {1, 3, 2, 0}, index);
	}

	@Test
	public void zipAndUnzipGiveTheSameBytes() throws Exception
	{
		File src = tmp.newFolder("src");
		new File(src, "sub").mkdir();
		byte[] data = new byte[5000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(new File(src, "sub/data.bin").toPath(), data);
		Vector files = new Vector();
		files.addElement(new File(src, "sub/data.bin").getPath());
		File zip = new File(tmp.getRoot(), "a.zip");
		ZipUtils.zipFiles(zip, files);
		File dest = tmp.newFolder("dest");
		ZipUtils.unzip(zip, dest.getPath());
		// Entries keep the full path they were given, so the unpacked file is expected under dest
		// followed by the source folder's path.
		assertArrayEquals(data, Files.readAllBytes(new File(dest, src.getPath() + "/sub/data.bin").toPath()));
	}

	@Test
	public void zipAndUnzipReportAFileTheyCannotHandle() throws Exception
	{
		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "some text to pack and unpack again".repeat(50).getBytes());
		Vector files = new Vector();
		files.addElement(f.getPath());
		files.addElement(new File(tmp.getRoot(), "gone.txt").getPath());
		File zip = new File(tmp.getRoot(), "c.zip");
		// A file that does not exist makes the whole call fail with an IOException; after it is
		// removed the same call succeeds.
		assertThrows(IOException.class, () -> ZipUtils.zipFiles(zip, false, files));
		files.removeElementAt(1);
		ZipUtils.zipFiles(zip, false, files);
		// a folder named a.txt is in the way
		File taken = tmp.newFolder("taken", "a.txt").getParentFile();
		assertThrows(IOException.class, () -> ZipUtils.unzip(zip, taken.getPath()));
		// a corrupt entry leaves no part of its file behind
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// A ZIP local header is 30 bytes, with the name length at offset 26 and the extra-field
		// length at 28; skipping both lands 10 bytes into the first entry's stored data, which is
		// flipped. Only the low byte of each length is read, which holds while both are under 128.
		bytes[30 + bytes[26] + bytes[28] + 10] ^= 0x55;
		Files.write(zip.toPath(), bytes);
		File dest = tmp.newFolder("corrupt");
		assertThrows(IOException.class, () -> ZipUtils.unzip(zip, dest.getPath()));
		assertFalse(new File(dest, "a.txt").exists());
	}

	@Test
	public void zipOverloadsHandOnSanitize() throws Exception
	{
		File f = tmp.newFile("caf\u00e9-1.txt");
		Vector files = new Vector();
		files.addElement(f.getPath());
		File zip = new File(tmp.getRoot(), "b.zip");
		ZipUtils.zipFiles(zip, false, files, true);
		assertEquals("cafe 1.txt", ZipUtils.listEntries(zip).elementAt(0));
		ZipUtils.zipFiles(zip, false, "", files, true);
		assertEquals("cafe 1.txt", ZipUtils.listEntries(zip).elementAt(0));
	}

	@Test
	public void browserShowsATextFileInTheViewer() throws Exception
	{
		File f = tmp.newFile("notes.txt");
		Files.write(f.toPath(), "first line\nsecond line\n".getBytes());
		assertEquals(true, Browser.open(f.getPath(), null, "Linux"));
		String shown = null;
		for (Frame frame : Frame.getFrames())
			if (frame instanceof TextViewer && frame.isVisible())
			{
				shown = ((TextViewer) frame).getText();
				frame.dispose();
			}
		assertEquals("first line\nsecond line\n", shown);
	}
}
