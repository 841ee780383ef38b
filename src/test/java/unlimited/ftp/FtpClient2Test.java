/*
 * Drives FtpClient2 against an embedded FTP server on loopback, with fresh server and local
 * folders per test, user alice, passive mode and no retries. Direct calls (listing, changing or
 * making directories, renaming, site commands) return their result. Uploads, downloads, deletes
 * and synchronizing run as jobs that the tests wait on through TestListener events. Results are
 * checked against the files on disk on both sides. newClient is overridable so another protocol
 * can rerun every test.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import session.Connection;

/**
 * The engine as the applets drive it, against an embedded FTP server.
 */
public class FtpClient2Test {
  /**
   * Both the server tree and the local tree live here and are removed after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  TestFtpServer server = new TestFtpServer();
  TestListener listener = new TestListener();
  FtpClient2 client;
  File root;
  File local;
  int port;

  @Before
  public void setUp() throws Exception {
    root = tmp.newFolder("server");
    local = tmp.newFolder("local");
    // The server listens on a free loopback port, and the client is built only after that port is
    // known.
    port = server.start(root, "alice", "secret");
    client = newClient();
  }

  @After
  public void tearDown() {
    // The client is disconnected before the server stops.
    client.disconnect();
    server.stop();
  }

  FtpClient2 newClient() {
    FtpClient2 c = new FtpClient2();
    c.setLocalSeparator(File.separator);
    c.changeDirectory(local.getPath());
    c.setListener(listener);
    // No retries, so a failed step fails at once; with 2 retries a listing makes up to 3 attempts,
    // as FtpConnectionRulesTest shows.
    c.setMaxRetries(0);
    c.initSession();
    c.setHostName("127.0.0.1");
    c.setPort(port);
    c.setPassive(true);
    return c;
  }

  /**
   * connect returns at once while login runs in the background, so this polls the client every 20
   * ms until it is idle. The returned Connection stays busy after a refused login, which callers
   * use to detect failure.
   */
  Connection login(FtpClient2 c, String password) throws Exception {
    Connection conn = c.connect("alice", password);
    while (c.isBusy()) {
      Thread.sleep(20);
    }
    return conn;
  }

  static File write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    return f;
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
  }

  @Test(timeout = 30000)
  public void loginRefusesWrongPassword() throws Exception {
    // A refused login leaves the client unconnected, and the same client can still log in
    // afterwards.
    assertTrue(login(client, "wrong").isBusy());
    assertFalse(client.isConnected());
    assertFalse(login(client, "secret").isBusy());
    assertTrue(client.isConnected());
    assertEquals("/", client.getWorkingDirectory(false));
  }

  @Test(timeout = 30000)
  public void observerAddedAfterLoginIsNotified() throws Exception {
    Connection conn = client.connect("alice", "secret");
    // Polls the Connection itself rather than the client.
    while (conn.isBusy()) {
      Thread.sleep(20);
    }
    final boolean[] seen = new boolean[1];
    // The observer is added only after login has finished, yet seen is already true when
    // addObserver returns.
    conn.addObserver((o, arg) -> seen[0] = true);
    assertTrue(seen[0]);
  }

  @Test(timeout = 30000)
  public void listAndChangeDirectory() throws Exception {
    write(new File(root, "sub/a.txt"), "abc");
    login(client, "secret");
    Vector top = client.listEntries();
    // Entry 0 starts with "?". Folders appear as "name/<" and files as "name<size<", so the 3-byte
    // a.txt gives "a.txt<3<".
    assertTrue(top.elementAt(0).toString().startsWith("?"));
    assertTrue(top.elementAt(1).toString().startsWith("sub/<"));
    assertTrue(client.changeRemoteDirectory("sub"));
    assertEquals("/sub", client.getWorkingDirectory(false));
    assertTrue(client.listEntries().elementAt(1).toString().startsWith("a.txt<3<"));
    client.goBack();
    assertEquals("/", client.getWorkingDirectory(false));
    assertFalse(client.changeRemoteDirectory("nope"));
    // countFiles gives 1 for sub, which holds a.txt, and 0 for a folder that does not exist.
    assertEquals(1, client.countFiles("sub"));
    assertEquals(0, client.countFiles("nope"));
  }

  @Test(timeout = 30000)
  public void uploadFileAndFolder() throws Exception {
    write(new File(local, "f.txt"), "file");
    write(new File(local, "d/e/g.txt"), "deep");
    new File(local, "d/empty").mkdir();
    login(client, "secret");
    // Local paths are joined with "/" whatever File.separator is. Uploading the folder d copies
    // its nested file and its empty subfolder.
    client.startUpload(new Vector(Arrays.asList(local + "/f.txt", local + "/d")));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    assertEquals("file", read(new File(root, "f.txt")));
    assertEquals("deep", read(new File(root, "d/e/g.txt")));
    assertTrue(new File(root, "d/empty").isDirectory());
    // the folders written into list what is on the server now
    assertTrue(client.changeRemoteDirectory("d"));
    // d holds e and empty, and these two plus the leading "?" entry make 3.
    assertEquals(3, client.listEntries().size());
  }

  @Test(timeout = 30000)
  public void downloadFileAndFolder() throws Exception {
    // The 0xFF byte shows whether the file arrives unaltered.
    write(new File(root, "x.bin"), "binary\u00ff");
    write(new File(root, "dir/sub/y.txt"), "why");
    login(client, "secret");
    client.listEntries();
    // Remote paths are absolute, and "/dir/" with its trailing '/' is fetched with all its
    // subfolders.
    client.startDownload(new Vector(Arrays.asList("/x.bin", "/dir/")));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("binary\u00ff", read(new File(local, "x.bin")));
    assertEquals("why", read(new File(local, "dir/sub/y.txt")));
  }

  @Test(timeout = 30000)
  public void downloadsAFileOutsideTheCurrentFolder() throws Exception {
    write(new File(root, "x.txt"), "top");
    new File(root, "sub").mkdir();
    login(client, "secret");
    assertTrue(client.changeRemoteDirectory("sub"));
    // The current folder is /sub, but the absolute path still fetches a file from the root.
    client.startDownload(new Vector(Arrays.asList("/x.txt")));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("top", read(new File(local, "x.txt")));
  }

  @Test(timeout = 30000)
  public void resumesPartialDownload() throws Exception {
    char[] c = new char[10000];
    Arrays.fill(c, 's');
    // The server file is 10000 's' bytes, and the local file holds 5 bytes "LOCAL".
    write(new File(root, "big.bin"), new String(c));
    File part = write(new File(local, "big.bin"), "LOCAL");
    login(client, "secret");
    // The saved offset of 5 makes the download keep those 5 bytes and append from byte 5, giving
    // "LOCAL" plus 9995 's'. The entry is gone afterwards.
    client.saveResumeEntry(1, "127.0.0.1", "alice", part.getPath(), "/big.bin", 5);
    client.startDownload(new Vector(Arrays.asList("/big.bin")));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("LOCAL" + new String(c).substring(5), read(part));
    assertFalse(client.hasResumeEntry(1, "127.0.0.1", "alice", part.getPath(), "/big.bin"));
  }

  @Test(timeout = 30000)
  public void deletesFileAndFolderRecursively() throws Exception {
    write(new File(root, "f.txt"), "f");
    write(new File(root, "tree/a/b.txt"), "b");
    write(new File(root, "keep.txt"), "k");
    login(client, "secret");
    client.listEntries();
    client.startDeleteJob(new Vector(Arrays.asList("/f.txt", "/tree/")));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    // The file and the whole tree are gone, and keep.txt is all that is left in the server root.
    assertEquals(Arrays.asList("keep.txt"), Arrays.asList(root.list()));
  }

  @Test(timeout = 30000)
  public void renamesRemoteFile() throws Exception {
    write(new File(root, "a.txt"), "a");
    login(client, "secret");
    assertTrue(client.renameRemoteFile("/a.txt", "/b.txt"));
    assertTrue(new File(root, "b.txt").exists());
    // A missing source makes the rename return false.
    assertFalse(client.renameRemoteFile("/missing", "/c.txt"));
  }

  @Test(timeout = 30000)
  public void makesRemoteDirectory() throws Exception {
    login(client, "secret");
    assertTrue(client.createRemoteDir("/made"));
    assertTrue(new File(root, "made").isDirectory());
    // Creating a folder that already exists returns false.
    assertFalse(client.createRemoteDir("/made"));
  }

  @Test(timeout = 30000)
  public void sendsSiteCommand() throws Exception {
    login(client, "secret");
    // The command is sent as "SITE ZONE", which shows up in the listener log. A command the server
    // rejects returns false.
    assertTrue(client.execute("ZONE"));
    assertTrue(listener.log.toString().contains("SITE ZONE"));
    assertFalse(client.execute("NOSUCH"));
  }

  @Test(timeout = 30000)
  public void asciiConvertsLineEndsBinaryKeepsThem() throws Exception {
    write(new File(root, "t.txt"), "l1\r\nl2\r\n");
    login(client, "secret");
    // With mode 0 the download turns each CRLF into LF, so the 8 bytes arrive as 6.
    listener.mode = 0;
    client.startDownload(new Vector(Arrays.asList("/t.txt")));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("l1\nl2\n", read(new File(local, "t.txt")));
    listener.mode = 1;
    // The second download targets the same local t.txt, so the overwrite answer is set first. With
    // mode 1 the CRLFs are kept.
    listener.overwrite = 0;
    client.startDownload(new Vector(Arrays.asList("/t.txt")));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("l1\r\nl2\r\n", read(new File(local, "t.txt")));
  }

  @Test(timeout = 30000)
  public void asciiUploadSendsCrlfBinaryKeepsBytes() throws Exception {
    write(new File(local, "t.txt"), "l1\nl2\r\n");
    write(new File(local, "t.bin"), "l1\nl2\r\n");
    login(client, "secret");
    // Both files hold the same bytes, so the name alone decides the result: t.txt is stored with
    // LF lines and t.bin byte for byte.
    listener.mode = 2;
    client.startUpload(new Vector(Arrays.asList(local + "/t.txt", local + "/t.bin")));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    assertEquals("l1\nl2\n", read(new File(root, "t.txt")));
    assertEquals("l1\nl2\r\n", read(new File(root, "t.bin")));
    // on the wire: 8 bytes of CRLF text, then the 7 bytes as they are
    assertEquals(15, ((org.apache.ftpserver.impl.DefaultFtpServer) server.server).getServerContext()
      .getFtpStatistics().getTotalUploadSize());
  }

  @Test(timeout = 30000)
  public void activeModeTransfers() throws Exception {
    write(new File(root, "a.txt"), "active");
    // With passive mode off the client sends PORT, which the log check at the end confirms. The
    // listing and the download still work.
    client.setPassive(false);
    login(client, "secret");
    assertTrue(client.listEntries().elementAt(1).toString().startsWith("a.txt<6<"));
    client.startDownload(new Vector(Arrays.asList("/a.txt")));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("active", read(new File(local, "a.txt")));
    assertTrue(listener.log.toString().contains("PORT "));
  }

  @Test(timeout = 30000)
  public void synchronizesBothWays() throws Exception {
    write(new File(root, "r.txt"), "remote");
    write(new File(local, "l.txt"), "local");
    login(client, "secret");
    // One call triggers both directions: r.txt comes down and l.txt goes up, and each raises its
    // own change event.
    client.synchronize(0);
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    assertEquals("remote", read(new File(local, "r.txt")));
    assertEquals("local", read(new File(root, "l.txt")));
  }
}
