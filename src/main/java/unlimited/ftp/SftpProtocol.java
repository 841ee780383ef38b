/*
 * Gives FtpProtocol's callers the same operations over SSH. connect only records the host and
 * port. login opens the JSch session and the sftp channel, and every later call goes through that
 * channel, so login must succeed before any file or directory method runs. Each operation sets
 * lastCommand to the FTP command it stands for and then logs a numbered FTP-style reply through
 * reply. On a JSch error it logs 550 through fail and throws an FtpException instead. Transfers
 * hand back buffered streams over the channel's own streams, while a listing is read whole into
 * memory first.
 */
package unlimited.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * SFTP over JSch's ChannelSftp (protocol 3): each method does what the same-named method of
 * FtpProtocol does over FTP; the command and reply log, the options and the login flag are
 * FtpProtocol's. Commands and replies are logged in FTP's words. The server's host key must be
 * in ~/.ssh/known_hosts.
 */
public class SftpProtocol extends FtpProtocol {
  /**
   * host and port are only stored by connect and are used by login; session and sftp stay null
   * until login reaches them.
   */
  JSch jsch = new JSch();
  Session session;
  ChannelSftp sftp;
  String host;
  int port;

  public SftpProtocol(int connectTimeout) {
    super(connectTimeout);
  }

  public String toString() {
    return "SFTP";
  }

  /**
   * Every reply is appended to the replies log with a newline, and lastReply keeps the newest one
   * for error messages.
   */
  void reply(String text) {
    lastReply = text + "\n";
    replies += lastReply;
  }

  /**
   * Returns the exception rather than throwing it, so callers write "throw fail(e)". A failing
   * "CWD x" with the message "No such file" gives "CWD x: No such file".
   */
  FtpException fail(SftpException e) {
    reply("550 " + e.getMessage());
    return new FtpException(lastCommand + ": " + e.getMessage());
  }

  /**
   * SSH connects and authenticates in one step, so this only keeps host and port for login.
   */
  public void connect(String host, int port) throws IOException, UnknownHostException {
    this.host = host;
    this.port = port;
  }

  public void login(String user, String password) throws IOException {
    lastCommand = "USER " + user;
    try {
      // The known hosts file is loaded before the session is made because StrictHostKeyChecking is
      // "yes", so a server whose key is not listed fails in session.connect.
      jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
      session = jsch.getSession(user, host, port);
      session.setPassword(password);
      session.setConfig("StrictHostKeyChecking", "yes");
      session.setConfig("PreferredAuthentications", "password");
      // A negative soTimeout leaves JSch's own read timeout in place.
      if (soTimeout >= 0) {
        session.setTimeout(soTimeout);
      }
      session.connect(connectTimeout);
      // The SSH server version string stands in for FTP's 220 greeting.
      reply("220 " + session.getServerVersion());
      sftp = (ChannelSftp) session.openChannel("sftp");
      sftp.connect(connectTimeout);
      sftp.setFilenameEncoding(encoding);
    } catch (JSchException e) {
      reply("530 " + e.getMessage());
      if (session != null) {
        session.disconnect();
      }
      // Only JSch messages starting with "Auth" count as a bad login and become FtpDataException;
      // host key, network and other errors become a plain IOException.
      if (e.getMessage().startsWith("Auth")) {
        throw new FtpDataException("Can't login");
      }
      throw new IOException(e.getMessage());
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("230 User " + user + " logged in.");
    // loggedIn becomes true only after the session, the channel and the encoding are all set.
    loggedIn = true;
  }

  /**
   * The null checks let logout run even when login never got as far as the session or the channel.
   */
  public void logout() throws IOException {
    lastCommand = "QUIT";
    loggedIn = false;
    if (sftp != null) {
      sftp.exit();
    }
    if (session != null) {
      session.disconnect();
    }
    reply("221 Goodbye.");
  }

  public void changeDirectory(String name) throws IOException {
    lastCommand = "CWD " + name;
    try {
      sftp.cd(name);
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("250 CWD command successful.");
  }

  public void changeToParentDirectory() throws IOException {
    lastCommand = "CDUP";
    try {
      sftp.cd("..");
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("250 CDUP command successful.");
  }

  public void printWorkingDirectory() throws IOException {
    lastCommand = "PWD";
    try {
      reply("257 \"" + sftp.pwd() + "\" is the current directory.");
    } catch (SftpException e) {
      throw fail(e);
    }
  }

  public void querySystem() throws IOException {
    lastCommand = "SYST";
    // Fixed answer with no server round trip.
    reply("215 UNIX Type: L8");
  }

  public void noop() throws IOException {
    lastCommand = "NOOP";
    try {
      // pwd is used as a cheap request that proves the channel still answers.
      sftp.pwd();
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("200 NOOP ok.");
  }

  public void makeDirectory(String name) throws IOException {
    lastCommand = "MKD " + name;
    try {
      sftp.mkdir(name);
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("257 \"" + name + "\" created.");
  }

  public void removeDirectory(String name) throws IOException {
    lastCommand = "RMD " + name;
    try {
      sftp.rmdir(name);
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("250 RMD command successful.");
  }

  public void deleteFile(String name) throws IOException {
    lastCommand = "DELE " + name;
    try {
      sftp.rm(name);
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("250 DELE command successful.");
  }

  public void rename(String from, String to) throws IOException {
    // Logged as the two-line RNFR/RNTO pair that FTP needs for one rename.
    lastCommand = "RNFR " + from + "\nRNTO " + to;
    try {
      sftp.rename(from, to);
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("250 Rename successful.");
  }

  /**
   * SITE: only CHMOD has an SFTP counterpart.
   */
  public void sendSiteCommand(String args) throws IOException {
    lastCommand = "SITE " + args;
    // The limit of 3 keeps spaces in the path: "CHMOD 755 my file" splits into CHMOD, 755 and "my
    // file". The mode is then parsed as octal, so 755 becomes 493, and a mode that is not octal
    // throws NumberFormatException.
    String[] a = args.split(" ", 3);
    if (a.length < 3 || !a[0].equalsIgnoreCase("CHMOD")) {
      reply("504 SITE " + a[0] + " not supported over SFTP.");
      // The exception text repeats the 504 reply without its trailing newline.
      throw new FtpException(lastCommand + ": " + lastReply.trim());
    }
    try {
      sftp.chmod(Integer.parseInt(a[1], 8), a[2]);
    } catch (SftpException e) {
      throw fail(e);
    }
    reply("200 SITE CHMOD command successful.");
  }

  /**
   * A raw FTP command line has no SFTP counterpart.
   */
  public void sendCommand(String line) throws IOException {
    lastCommand = line;
    reply("502 Command not supported over SFTP.");
    throw new FtpException(lastCommand + ": " + lastReply.trim());
  }

  /**
   * ALLO: SFTP needs no space reserved.
   */
  public void allocate(long size) throws IOException {
    lastCommand = "ALLO " + size;
    reply("202 ALLO not needed.");
  }

  /**
   * SFTP always transfers binary: no TYPE command.
   */
  public boolean switchToBinary() throws IOException {
    return false;
  }

  /**
   * Nothing is sent, as with switchToBinary.
   */
  public boolean switchToAscii() throws IOException {
    return false;
  }

  public BufferedInputStream openInputStream(String name) throws IOException {
    return openResumeStream(name, 0);
  }

  public BufferedReader openReader(String name) throws IOException {
    return new BufferedReader(new InputStreamReader(openInputStream(name), encoding));
  }

  public BufferedInputStream openResumeStream(String name, long offset) throws IOException {
    lastCommand = "RETR " + name;
    try {
      // get starts reading at offset with no progress monitor, so openInputStream's offset 0 reads
      // the whole file.
      BufferedInputStream in = new BufferedInputStream(sftp.get(name, null, offset));
      reply("150 Opening data connection for " + name + ".");
      return in;
    } catch (SftpException e) {
      throw fail(e);
    }
  }

  /**
   * mode is ChannelSftp.OVERWRITE or APPEND, and cmd only labels the log, as in "STOR a.txt".
   */
  BufferedOutputStream put(String cmd, String name, int mode) throws IOException {
    lastCommand = cmd + " " + name;
    try {
      BufferedOutputStream out = new BufferedOutputStream(sftp.put(name, mode));
      reply("150 Opening data connection for " + name + ".");
      return out;
    } catch (SftpException e) {
      throw fail(e);
    }
  }

  public BufferedOutputStream openOutputStream(String name) throws IOException {
    return put("STOR", name, ChannelSftp.OVERWRITE);
  }

  public BufferedOutputStream appendStream(String name) throws IOException {
    return put("APPE", name, ChannelSftp.APPEND);
  }

  /**
   * LIST: the server's ls -l style long names, one a line.
   */
  public BufferedInputStream openListStream() throws IOException {
    lastCommand = "LIST";
    try {
      Vector v = sftp.ls(".");
      StringBuffer b = new StringBuffer();
      for (int i = 0; i < v.size(); i++) {
        // Each entry's long name ends in CRLF like an FTP LIST reply, so the same listing parser
        // can read it.
        b.append(((ChannelSftp.LsEntry) v.elementAt(i)).getLongname()).append("\r\n");
      }
      // 226 is logged at once because the whole listing is already in memory before the stream is
      // returned.
      reply("226 Transfer complete.");
      return new BufferedInputStream(new ByteArrayInputStream(b.toString().getBytes(encoding)));
    } catch (SftpException e) {
      throw fail(e);
    }
  }

  public int getType() {
    return 3;
  }

  public String getCertInfo() throws IOException {
    // Shows the host key's type followed by its fingerprint, or an empty string before login has
    // made a session.
    return session == null ? "" : session.getHostKey().getType() + " " + session.getHostKey().getFingerPrint(jsch);
  }
}
