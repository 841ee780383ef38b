/*
 * Reruns every FtpClient2Test test with the client set to protocol 1 and pointed at an
 * HttpFtpGateway. Two tests are added: one for falling back to the tunnel when a direct connection
 * is blocked, and one for uploads with compression off and on. The three inherited tests that
 * protocol 1 does not support are overridden with a failed assumption, so they are reported as
 * skipped.
 */
package unlimited.ftp;

import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import gateway.HttpFtpGateway;
import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The engine over the HTTP tunnel (protocol 1): FtpClient2 talks to the gateway stand-in, which
 * relays to an embedded FTP server.
 */
public class HttpTunnelTest extends FtpClient2Test {
  HttpFtpGateway gateway;

  @Before
  public void setUp() throws Exception {
    // The gateway must be running before super.setUp, because setUp calls newClient, which reads
    // gateway.getUrl().
    gateway = HttpFtpGateway.start(0);
    super.setUp();
  }

  @After
  public void tearDown() {
    // The client and server stop first, and the gateway only after them.
    super.tearDown();
    gateway.stop();
  }

  FtpClient2 newClient() {
    FtpClient2 c = super.newClient();
    c.setProtocol(1);
    c.setServerUrl(gateway.getUrl());
    return c;
  }

  @Test(timeout = 30000)
  public void autoFallsBackToTunnel() throws Exception {
    // connectPlain always throws here, as if the direct connection were blocked.
    FtpClient2 c = new FtpClient2() {
      public void connectPlain() throws IOException {
        throw new ConnectException("blocked");
      }
    };
    c.setListener(listener);
    c.initSession();
    c.setHostName("127.0.0.1");
    c.setPort(port);
    c.setProtocol(2);
    c.setServerUrl(gateway.getUrl());
    // Starting with protocol 2, a refused direct connection makes the login continue through the
    // gateway. Afterwards the client holds an HttpFtpClient and reports protocol 1.
    assertFalse(login(c, "secret").isBusy());
    assertTrue(c.client instanceof HttpFtpClient);
    assertEquals(1, c.getProtocol());
    c.disconnect();
  }

  @Test(timeout = 60000)
  public void uploadsInChunksWithAndWithoutGzip() throws Exception {
    // 50000 bytes from a fixed seed, the same on every run.
    byte[] data = new byte[50000];
    new Random(1).nextBytes(data);
    java.nio.file.Files.write(new File(local, "big.bin").toPath(), data);
    login(client, "secret");
    // Each round uploads the same file, compares it byte for byte with the server copy, then
    // deletes that copy so the next round writes anew.
    for (boolean gz : new boolean[] {false, true}) {
      ((HttpFtpClient) client.client).setCompressed(gz);
      client.startUpload(new Vector(Arrays.asList(local + "/big.bin")));
      assertTrue(listener.await(FtpEvent.TYPE_REMOTE_CHANGED));
      assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(root, "big.bin").toPath()));
      new File(root, "big.bin").delete();
    }
  }

  public void asciiConvertsLineEndsBinaryKeepsThem() {
    // A failed assumption marks this inherited test as skipped with the reason given.
    assumeTrue("over HTTP no TYPE is sent and protocol 1 downloads in binary", false);
  }

  public void asciiUploadSendsCrlfBinaryKeepsBytes() {
    assumeTrue("protocol 1 uploads in binary", false);
  }

  public void activeModeTransfers() {
    assumeTrue("the gateway sends PASV or PORT, not the client", false);
  }
}
