package unlimited.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Protocol object held by FtpConnection.client: FtpProtocol (FTP, FTPS), SftpProtocol (SFTP) or
 * HttpFtpClient (HTTP tunnel).
 * The comments give the FTP command.
 */
public interface FtpClient {
  /** Opens the control connection to host:port. */
  void connect(String host, int port) throws IOException, UnknownHostException;
  /** Logs in (USER/PASS). */
  void login(String user, String password) throws IOException;
  /** QUIT. */
  void logout() throws IOException;
  /** CWD. */
  void changeDirectory(String name) throws IOException;
  /** CDUP. */
  void changeToParentDirectory() throws IOException;
  /** PWD; the reply is then in getLastReply(). */
  void printWorkingDirectory() throws IOException;
  /** SYST; the reply is then in getLastReply(). */
  void querySystem() throws IOException;
  /** NOOP. */
  void noop() throws IOException;
  /** MKD. */
  void makeDirectory(String name) throws IOException;
  /** RMD. */
  void removeDirectory(String name) throws IOException;
  /** DELE. */
  void deleteFile(String name) throws IOException;
  /** RNFR/RNTO. */
  void rename(String from, String to) throws IOException;
  /** SITE. */
  void sendSiteCommand(String args) throws IOException;
  /** Sends a raw command line. */
  void sendCommand(String line) throws IOException;
  /** ALLO. */
  void allocate(long size) throws IOException;
  /** TYPE I; true when a command was sent. */
  boolean switchToBinary() throws IOException;
  /** TYPE A; true when a command was sent. */
  boolean switchToAscii() throws IOException;
  /** RETR. */
  BufferedInputStream openInputStream(String name) throws IOException;
  /** RETR in ASCII. */
  BufferedReader openReader(String name) throws IOException;
  /** REST + RETR. */
  BufferedInputStream openResumeStream(String name, long offset) throws IOException;
  /** STOR. */
  BufferedOutputStream openOutputStream(String name) throws IOException;
  /** APPE. */
  BufferedOutputStream appendStream(String name) throws IOException;
  /** LIST. */
  BufferedInputStream openListStream() throws IOException;
  /** Sets passive mode (PASV instead of PORT). */
  void setPassive(boolean passive);
  /** Last command sent. */
  String getLastCommand();
  /** Server replies since the last call (then cleared). */
  String takeReplies();
  /** Last server reply (not cleared). */
  String getLastReply();
  /** Protocol code: 0 FTP, 1 HTTP, 3 SFTP, 4 FTPS. */
  int getType();
  String getCertInfo() throws IOException;
  /** Charset of the control connection. */
  void setEncoding(String encoding);
  /** SO_TIMEOUT in ms, -1 unset. */
  void setTimeout(int ms);
  /** SO_LINGER in s, -1 unset. */
  void setSoLinger(int seconds);
  boolean isLoggedIn();
}
