/*
 * Tests three helpers of the net package: size and duration formatting, resolving a shortcut file
 * to its target, and a socket connect with a timeout. The shortcut bytes are written by hand, and
 * the closed port is one just released by a server socket.
 */
package unlimited.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sizeAndDurationFormatting()
	{
		// 10 bytes still show as 1 KB, and 2048 KiB shows as 2,048 KB. A no-break space used as a
		// grouping mark is turned into a comma, so the check holds across locales.
		assertEquals("1 KB", SizeFormatter.formatSizeKB(10));
		assertEquals("2,048 KB", SizeFormatter.formatSizeKB(2048L * 1024).replace('\u00a0', ','));
		// parseSize turns 3072 bytes into 3 KB and gives "" for text that is not a number.
		// formatDuration takes seconds.
		assertEquals("3 KB", SizeFormatter.parseSize("3072"));
		assertEquals("", SizeFormatter.parseSize("n/a"));
		assertEquals("1:05", SizeFormatter.formatDuration(65));
		assertEquals("1:01:01", SizeFormatter.formatDuration(3661));
	}

	@Test
	public void shortcutResolvedFromItsLocalOrSharePath() throws Exception
	{
		// a Windows path is a plain relative file name here, so the target lies in the working directory
		File target = new File("C:\\uftp-shortcut-target.txt");
		target.createNewFile();
		try
		{
			// The first layout is 512 zero bytes with the target's name copied in at offset 0xba.
			byte[] lnk = new byte[512];
			byte[] path = target.getName().getBytes("ISO-8859-1");
			System.arraycopy(path, 0, lnk, 0xba, path.length);
			File shortcut = tmp.newFile("target.lnk");
			Files.write(shortcut.toPath(), lnk);
			assertEquals(target.getName(), ShortcutResolver.resolveShortcutTarget(shortcut.getPath()));
			// the drive "C:\" at 101 and again later, one UNC name, then the file name behind it
			String share = "\0".repeat(101) + "C:\\" + "\0".repeat(100) + "C:\\\0\\\\server\\c\0" + target.getName().substring(3) + "\0";
			Files.write(shortcut.toPath(), share.getBytes("ISO-8859-1"));
			assertEquals(target.getName(), ShortcutResolver.resolveShortcutTarget(shortcut.getPath()));
			// With no path in the file, the shortcut's own path comes back.
			Files.write(shortcut.toPath(), new byte[512]);
			assertEquals(shortcut.getPath(), ShortcutResolver.resolveShortcutTarget(shortcut.getPath()));
		}
		finally
		{
			target.delete();
		}
	}

	@Test(timeout = 10000)
	public void timedConnectToOpenAndClosedPorts() throws Exception
	{
		int closedPort;
		try (ServerSocket server = new ServerSocket(0))
		{
			Socket socket = ConnectThread.connectWithTimeout("127.0.0.1", server.getLocalPort(), 3000);
			assertTrue(socket.isConnected());
			socket.close();
			// Once try-with-resources has closed the server, nothing listens on the port, so the
			// second connect must throw IOException.
			closedPort = server.getLocalPort();
		}
		try
		{
			ConnectThread.connectWithTimeout("127.0.0.1", closedPort, 3000);
			fail("connected to a closed port");
		}
		catch (IOException expected)
		{
		}
	}
}
