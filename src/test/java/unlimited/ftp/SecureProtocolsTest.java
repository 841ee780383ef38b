package unlimited.ftp;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * FTPS (protocol 4, implicit TLS) against an embedded FtpServer and SFTP (protocol 3) against an
 * embedded SSHD, both through FtpClient2. The FTPS keys are in src/test/resources: ftps-keys.p12
 * holds the aliases "trusted" and "untrusted" (CN=127.0.0.1, made with keytool -genkeypair
 * -keyalg EC), ftps-trust.p12 the certificate of "trusted" only; the password is "secret".
 * main starts both servers by hand (see the README).
 */
public class SecureProtocolsTest {
  static {
    System.setProperty("javax.net.ssl.trustStore", resource("ftps-trust.p12"));
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  TestListener listener = new TestListener();
  TestFtpServer ftps = new TestFtpServer();
  SshServer sshd;
  FtpClient2 client;
  String home = System.getProperty("user.home");

  static String resource(String name) {
    return new File(SecureProtocolsTest.class.getResource("/" + name).getPath()).getPath();
  }

  @After
  public void tearDown() throws Exception {
    if (client != null) {
      client.disconnect();
    }
    ftps.stop();
    if (sshd != null) {
      sshd.stop();
    }
    System.setProperty("user.home", home);
  }

  /** Starts an implicit-TLS FtpServer for user/pw on root with the key of that alias. */
  static int startFtps(TestFtpServer server, File root, String alias, int port) throws Exception {
    SslConfigurationFactory ssl = new SslConfigurationFactory();
    ssl.setKeystoreFile(new File(resource("ftps-keys.p12")));
    ssl.setKeystoreType("PKCS12");
    ssl.setKeystorePassword("secret");
    ssl.setKeyAlias(alias);
    server.ssl = ssl.createSslConfiguration();
    server.port = port;
    return server.start(root, "user", "pw");
  }

  /** Starts an SSHD with SFTP for user/pw on root, its host key kept in keyFile. */
  static SshServer startSftp(File root, File keyFile, int port) throws Exception {
    SshServer s = SshServer.setUpDefaultServer();
    s.setHost("127.0.0.1");
    s.setPort(port);
    s.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(keyFile.toPath()));
    s.setPasswordAuthenticator((u, p, session) -> u.equals("user") && p.equals("pw"));
    s.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
    s.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
    s.start();
    return s;
  }

  FtpClient2 login(int protocol, int port, String password) throws Exception {
    client = new FtpClient2();
    client.setLocalSeparator(File.separator);
    client.changeDirectory(tmp.getRoot().getPath());
    client.setListener(listener);
    client.setMaxRetries(0);
    client.initSession();
    client.setHostName("127.0.0.1");
    client.setPort(port);
    client.setPassive(true);
    client.setProtocol(protocol);
    client.connect("user", password);
    while (client.isBusy()) {
      Thread.sleep(20);
    }
    return client;
  }

  /** Starts the SFTP server on a temporary root and lets the client know its host key. */
  File sftpRoot() throws Exception {
    File root = tmp.newFolder("sftp");
    sshd = startSftp(root, new File(tmp.getRoot(), "hostkey"), 0);
    Path ssh = tmp.newFolder("home", ".ssh").toPath();
    String key = PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
    Files.write(ssh.resolve("known_hosts"), ("[127.0.0.1]:" + sshd.getPort() + " " + key + "\n").getBytes());
    System.setProperty("user.home", ssh.getParent().toString());
    return root;
  }

  static void write(File f, String text) throws Exception {
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
  }

  static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
  }

  /** Downloads name from the server's root into the local folder and uploads up.txt. */
  void transfer(File root, String name) throws Exception {
    write(new File(tmp.getRoot(), "up.txt"), "up");
    client.startUpload(new Vector(Arrays.asList(tmp.getRoot() + "/up.txt")));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    assertEquals("up", read(new File(root, "up.txt")));
    client.startDownload(new Vector(Arrays.asList("/" + name)));
    assertTrue(listener.await(FtpEvent.TYPE_LOCAL_CHANGED));
    assertEquals("data\u00ff", read(new File(tmp.getRoot(), name)));
  }

  @Test(timeout = 30000)
  public void ftpsLogsInListsAndTransfers() throws Exception {
    File root = tmp.newFolder("ftps");
    write(new File(root, "d.bin"), "data\u00ff");
    login(4, startFtps(ftps, root, "trusted", 0), "pw");
    assertTrue(client.isConnected());
    assertTrue(listener.log.toString().contains("PROT"));
    assertTrue(client.listEntries().elementAt(1).toString().startsWith("d.bin<5<"));
    transfer(root, "d.bin");
  }

  @Test(timeout = 30000)
  public void ftpsRefusesUntrustedCertificate() throws Exception {
    login(4, startFtps(ftps, tmp.newFolder("ftps"), "untrusted", 0), "pw");
    assertFalse(client.isConnected());
    assertTrue(listener.log.toString().contains("SSLHandshakeException"));
  }

  @Test(timeout = 30000)
  public void sftpLogsInListsAndChangesDirectory() throws Exception {
    File root = sftpRoot();
    write(new File(root, "sub/a.txt"), "abc");
    assertFalse(login(3, sshd.getPort(), "wrong").isConnected());
    assertTrue(login(3, sshd.getPort(), "pw").isConnected());
    assertEquals("/", client.getWorkingDirectory(false));
    assertTrue(client.listEntries().elementAt(1).toString().startsWith("sub/<"));
    assertTrue(client.changeRemoteDirectory("sub"));
    assertEquals("/sub", client.getWorkingDirectory(false));
    assertTrue(client.listEntries().elementAt(1).toString().startsWith("a.txt<3<"));
  }

  @Test(timeout = 30000)
  public void sftpTransfersAndChangesFiles() throws Exception {
    File root = sftpRoot();
    write(new File(root, "d.bin"), "data\u00ff");
    write(new File(root, "old.txt"), "o");
    login(3, sshd.getPort(), "pw");
    transfer(root, "d.bin");
    assertTrue(client.renameRemoteFile("/old.txt", "/new.txt"));
    assertTrue(client.createRemoteDir("/made"));
    client.listEntries();
    client.startDeleteJob(new Vector(Arrays.asList("/new.txt")));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    assertEquals(Arrays.asList("d.bin", "made", "up.txt"), Arrays.asList(root.list()).stream().sorted().toList());
    // a folder upload mirrors its subfolders
    write(new File(tmp.getRoot(), "dirA/sub/deep/b.txt"), "b");
    write(new File(tmp.getRoot(), "dirA/a.txt"), "a");
    client.startUpload(new Vector(Arrays.asList(tmp.getRoot() + "/dirA/")));
    assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
    assertEquals("ab", read(new File(root, "dirA/a.txt")) + read(new File(root, "dirA/sub/deep/b.txt")));
  }

  /**
   * Starts an FTPS server (implicit TLS, port 9990) and an SFTP server (port 2222) on 127.0.0.1 for
   * user "user", password "pw", both on the folder given, until the process ends.
   */
  public static void main(String[] args) throws Exception {
    File root = new File(args[0]);
    startFtps(new TestFtpServer(), root, "trusted", 9990);
    startSftp(root, new File(System.getProperty("java.io.tmpdir"), "sftp-hostkey"), 2222);
    System.out.println("FTPS on 127.0.0.1:9990, SFTP on 127.0.0.1:2222, user \"user\", password \"pw\"");
    Thread.currentThread().join();
  }
}
