/*
 * Tests FtpClient2's building blocks without a server: parsing of Unix and DOS list lines into
 * fields, wildcard matching, refusal of renames outside the browse limit, and retries of a listing
 * whose stream fails a given number of times. The listing test swaps in an FtpProtocol that throws
 * before it serves one line, and marks the client logged in by hand.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;
import org.junit.Test;

/**
 * Rules the engine's jobs rest on: listing parsing, wildcards, the browse limit, retries.
 */
public class FtpConnectionRulesTest {
  /**
   * JUnit makes a new instance per test, so browseLimit and the swapped protocol do not carry over
   * between tests.
   */
  FtpClient2 c = new FtpClient2();

  @Test
  public void parsesUnixAndDosListings() {
    // The result holds the name at [0], the folder flag at [1], the size as a Long at [2], the
    // date at [3] and the link target at [4]. A name containing a space stays whole.
    Object[] f = c.parseListLine("-rw-r--r--   1 user group      1234 Jan  5  2020 my file.txt");
    assertEquals("my file.txt", f[0]);
    assertEquals(Boolean.FALSE, f[1]);
    assertEquals(Long.valueOf(1234), f[2]);
    Calendar cal = Calendar.getInstance();
    cal.setTime((java.util.Date) f[3]);
    assertEquals(2020, cal.get(Calendar.YEAR));
    // This line has no group column, yet it still parses as a folder named "sub".
    Object[] d = c.parseListLine("drwx------ 3 user 0 Dec 18 12:00 sub");
    assertEquals("sub", d[0]);
    assertEquals(Boolean.TRUE, d[1]);
    Object[] l = c.parseListLine("lrwxrwxrwx 1 u g 7 Mar 1 10:00 link -> /target");
    assertEquals("link", l[0]);
    assertEquals("/target", l[4]);
    Object[] w = c.parseListLine("12-18-20  01:30PM       <DIR>          Win Dir");
    assertEquals("Win Dir", w[0]);
    assertEquals(Boolean.TRUE, w[1]);
    Object[] wf = c.parseListLine("12-18-20  01:30PM                  42 a.txt");
    assertEquals("a.txt", wf[0]);
    assertEquals(Long.valueOf(42), wf[2]);
    // A "total" line and the ".." entry both give null.
    assertNull(c.parseListLine("total 12"));
    assertNull(c.parseListLine("drwx------ 3 user group 0 Dec 18 12:00 .."));
  }

  @Test
  public void matchesWildcards() {
    // Case does not matter, '?' stands for exactly one character, and the whole name must match,
    // so "a.txt.bak" fails "*.txt".
    assertTrue(c.matchesWildcard("Report.TXT", "*.txt"));
    assertTrue(c.matchesWildcard("a1.log", "a?.log"));
    assertFalse(c.matchesWildcard("a.txt.bak", "*.txt"));
    assertFalse(c.matchesWildcard("ab.log", "a?b.log"));
  }

  @Test
  public void browseLimitRefusesRenameOutside() {
    TestListener l = new TestListener();
    c.setListener(l);
    c.browseLimit = "/pub";
    // A rename is refused when either its source or its target is outside /pub, and the log
    // message names the limit.
    assertFalse(c.renameRemoteFile("/etc/a", "/etc/b"));
    assertFalse(c.renameRemoteFile("/pub/a", "/etc/b"));
    assertTrue(l.log.toString().contains("/pub"));
  }

  @Test
  public void retriesListingThenGivesUp() {
    // calls counts openListStream calls, and failures sets how many of the first calls throw.
    final int[] calls = {0};
    final int[] failures = {1};
    c.setListener(new TestListener());
    c.client = new FtpProtocol() {
      public boolean switchToAscii() {
        return false;
      }

      public BufferedInputStream openListStream() throws IOException {
        if (calls[0]++ < failures[0]) {
          throw new FtpException("425 no data connection");
        }
        return new BufferedInputStream(new ByteArrayInputStream("-rw-r--r-- 1 u g 5 Jan 5 2020 ok.txt\n".getBytes()));
      }
    };
    c.loggedIn = true;
    c.setMaxRetries(2);
    c.setRetryDelay(1);
    // With 2 retries, the first call throws and the second returns ok.txt, so there are 2 calls.
    assertTrue(c.retryListing().elementAt(1).toString().startsWith("ok.txt<5<"));
    assertEquals(2, calls[0]);
    // Cleared so the second run reaches openListStream again, as the count of 3 shows.
    c.uncache("");
    calls[0] = 0;
    failures[0] = 10;
    // With 10 failures, all 3 attempts (1 plus 2 retries) throw, and the result is an empty list
    // instead of an exception.
    assertEquals(0, c.retryListing().size());
    assertEquals(3, calls[0]);
  }
}
