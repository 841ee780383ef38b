/*
 * Implements an FTP client over raw sockets, optionally wrapped in implicit TLS. connect opens the
 * control connection and reads the greeting; with TLS it also sends PBSZ 0 and PROT P. Every
 * command then goes through command(), which first reads any reply still owed by the last
 * transfer, writes one CRLF-terminated line and reads the full reply into lastReply and the
 * replies buffer. Each transfer calls openData, which sets up a PASV or PORT data socket, sends
 * REST and the command, and marks a closing reply as pending. The expected order is connect,
 * login, then commands and transfers, and logout to close.
 */
package unlimited.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FilterOutputStream;
import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Plain FTP over java.net sockets: one control connection, a PASV or PORT data connection
 * per transfer; FTPS (implicit TLS, PBSZ 0, PROT P) when tls is set. The names are those of FtpClient (see its comments for the FTP command).
 */
public class FtpProtocol implements FtpClient {
  /**
   * After a TLS connect this holds the TLS socket, not the plain one; getCertInfo casts it for
   * that reason.
   */
  Socket control;
  BufferedReader in;
  Writer out;
  String lastCommand = "";
  /**
   * Collects every reply text until takeReplies hands it out and empties it.
   */
  String replies = "";
  String lastReply = "";
  int replyCode = 0;
  boolean passive = true;
  boolean loggedIn = false;
  /**
   * A blank here means the type is unknown, so the first switchToBinary or switchToAscii always
   * sends TYPE.
   */
  char type = ' ';
  /** a transfer reply (226/426) is still to be read from the control connection */
  boolean pending = false;
  /**
   * In milliseconds; it bounds both the socket connect and, in PORT mode, the wait for the server
   * to connect back.
   */
  int connectTimeout = 20000;
  /**
   * A value of -1 leaves the socket default, because setOptions only applies values of zero or
   * more.
   */
  int soTimeout = -1;
  int soLinger = -1;
  String encoding = "UTF-8";
  /** FTPS (implicit TLS): wraps the control and data connections; null for plain FTP */
  SSLSocketFactory tls;

  public FtpProtocol() {
  }

  public FtpProtocol(int connectTimeout) {
    this.connectTimeout = connectTimeout;
  }

  public String toString() {
    return "FTP";
  }

  void setOptions(Socket s) throws IOException {
    if (soTimeout >= 0) {
      s.setSoTimeout(soTimeout);
    }
    if (soLinger >= 0) {
      s.setSoLinger(true, soLinger);
    }
  }

  public void connect(String host, int port) throws IOException, UnknownHostException {
    control = new Socket();
    control.connect(new InetSocketAddress(InetAddress.getByName(host), port), connectTimeout);
    if (tls != null) {
      // Wraps the connected plain socket; passing true makes closing the TLS socket close the
      // underlying one as well.
      control = tls.createSocket(control, host, port, true);
    }
    setOptions(control);
    in = new BufferedReader(new InputStreamReader(control.getInputStream(), encoding));
    out = new OutputStreamWriter(control.getOutputStream(), encoding);
    if (readReply() >= 400) {
      throw new FtpException(lastReply);
    }
    if (tls != null) {
      check("PBSZ 0");
      check("PROT P");
    }
  }

  /**
   * A multi-line reply starts with a code and '-', as in "220-Hello", and ends at the line
   * starting "220 ". All lines are joined, and the code is parsed from the first three characters.
   */
  int readReply() throws IOException {
    String line = in.readLine();
    if (line == null) {
      throw new IOException("Connection closed by server");
    }
    String text = line + "\n";
    if (line.length() > 3 && line.charAt(3) == '-') {
      String end = line.substring(0, 3) + " ";
      while ((line = in.readLine()) != null && !line.startsWith(end)) {
        text += line + "\n";
      }
      if (line == null) {
        throw new IOException("Connection closed by server");
      }
      text += line + "\n";
    }
    lastReply = text;
    replies += text;
    replyCode = Integer.parseInt(text.substring(0, 3));
    return replyCode;
  }

  /**
   * Sends one command line and returns the reply code.
   */
  int command(String line) throws IOException {
    // Without this step, the 226 that ends an earlier transfer would be read as the reply to this
    // command.
    readTransferReply();
    lastCommand = line.startsWith("PASS ") ? "PASS ****" : line;
    out.write(line + "\r\n");
    out.flush();
    return readReply();
  }

  void check(String line) throws IOException {
    if (command(line) >= 400) {
      throw new FtpException(lastCommand + ": " + lastReply.trim());
    }
  }

  /**
   * Reads the reply that ends the last data transfer, if one is due.
   */
  public void readTransferReply() throws IOException {
    if (pending) {
      pending = false;
      readReply();
    }
  }

  public void login(String user, String password) throws IOException {
    int code = command("USER " + user);
    // 331 and 332 both lead to sending PASS; a 230 reply to USER skips PASS.
    if (code == 331 || code == 332) {
      code = command("PASS " + password);
    }
    if (code >= 400) {
      throw new FtpDataException("Can't login");
    }
    loggedIn = true;
  }

  public void logout() throws IOException {
    try {
      if (control != null && !control.isClosed()) {
        // QUIT is only sent on an open socket; the finally block still clears loggedIn and closes
        // the socket if QUIT fails.
        command("QUIT");
      }
    } finally {
      loggedIn = false;
      if (control != null) {
        control.close();
      }
    }
  }

  public void changeDirectory(String name) throws IOException {
    check("CWD " + name);
  }

  public void changeToParentDirectory() throws IOException {
    check("CDUP");
  }

  public void printWorkingDirectory() throws IOException {
    check("PWD");
  }

  public void querySystem() throws IOException {
    check("SYST");
  }

  public void noop() throws IOException {
    check("NOOP");
  }

  public void makeDirectory(String name) throws IOException {
    check("MKD " + name);
  }

  public void removeDirectory(String name) throws IOException {
    check("RMD " + name);
  }

  public void deleteFile(String name) throws IOException {
    check("DELE " + name);
  }

  public void rename(String from, String to) throws IOException {
    // RNFR normally answers 350, so only codes of 400 or more count as failure here.
    if (command("RNFR " + from) >= 400) {
      throw new FtpException(lastCommand + ": " + lastReply.trim());
    }
    check("RNTO " + to);
  }

  public void sendSiteCommand(String args) throws IOException {
    check("SITE " + args);
  }

  public void sendCommand(String line) throws IOException {
    check(line);
  }

  public void allocate(long size) throws IOException {
    check("ALLO " + size);
  }

  public boolean switchToBinary() throws IOException {
    // Returns true only when TYPE was actually sent; a repeated switch to the same type costs no
    // round trip.
    if (type == 'I') {
      return false;
    }
    check("TYPE I");
    type = 'I';
    return true;
  }

  public boolean switchToAscii() throws IOException {
    if (type == 'A') {
      return false;
    }
    check("TYPE A");
    type = 'A';
    return true;
  }

  /**
   * Opens a data connection (PASV or PORT), sends REST when offset > 0, then the command.
   */
  Socket openData(String cmd, long offset) throws IOException {
    Socket data;
    if (passive) {
      check("PASV");
      // The PASV reply holds six numbers in parentheses: four address parts, then two port bytes.
      // For example, port fields 19,137 give 19*256+137 = 5001.
      String r = lastReply.substring(lastReply.indexOf('(') + 1, lastReply.indexOf(')'));
      String[] p = r.split(",");
      String ip = p[0].trim() + "." + p[1].trim() + "." + p[2].trim() + "." + p[3].trim();
      int port = Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim());
      data = new Socket();
      data.connect(new InetSocketAddress(ip, port), connectTimeout);
      // REST must come right before the transfer command so that it sets the start offset of that
      // RETR.
      if (offset > 0) {
        check("REST " + offset);
      }
      if (command(cmd) >= 400) {
        data.close();
        throw new FtpException(lastCommand + ": " + lastReply.trim());
      }
    } else {
      // The server socket uses a backlog of 1 and is bound to the control connection's local
      // address, so the address sent in PORT is that same interface.
      ServerSocket listen = new ServerSocket(0, 1, control.getLocalAddress());
      try {
        // The & 255 turns signed Java bytes into 0..255; a byte of -64 is sent as 192. Port 5001
        // is sent as 19,137.
        byte[] a = control.getLocalAddress().getAddress();
        int port = listen.getLocalPort();
        check("PORT " + (a[0] & 255) + "," + (a[1] & 255) + "," + (a[2] & 255) + "," + (a[3] & 255)
          + "," + (port / 256) + "," + (port % 256));
        if (offset > 0) {
          check("REST " + offset);
        }
        if (command(cmd) >= 400) {
          throw new FtpException(lastCommand + ": " + lastReply.trim());
        }
        // accept runs only after the command succeeds, because the server connects back after
        // receiving it.
        listen.setSoTimeout(connectTimeout);
        data = listen.accept();
      } finally {
        listen.close();
      }
    }
    if (tls != null) {
      // Under PROT P the data channel also needs TLS; the handshake is started here so it
      // completes before any data is read.
      data = tls.createSocket(data, control.getInetAddress().getHostAddress(), data.getPort(), true);
      ((SSLSocket) data).startHandshake();
    }
    setOptions(data);
    // Marks the 226 or 426 reply as still owed; the next command() reads it first.
    pending = true;
    return data;
  }

  public BufferedInputStream openInputStream(String name) throws IOException {
    return new BufferedInputStream(openData("RETR " + name, 0).getInputStream());
  }

  /**
   * RETR for ASCII mode: the CRLF line ends of the wire become the local line separator.
   */
  public BufferedReader openReader(String name) throws IOException {
    Reader r = new InputStreamReader(openData("RETR " + name, 0).getInputStream(), encoding);
    // Removes every '\r' in each chunk read and returns the shorter count; "a\r\nb" yields 3
    // chars, "a\nb". End of stream (-1) is passed through unchanged.
    if (System.getProperty("line.separator").equals("\n")) {
      r = new FilterReader(r) {
        public int read(char[] b, int off, int len) throws IOException {
          int n = super.read(b, off, len);
          int j = off;
          for (int i = off; i < off + n; i++) {
            if (b[i] != '\r') {
              b[j++] = b[i];
            }
          }
          return n <= 0 ? n : j - off;
        }
      };
    }
    return new BufferedReader(r);
  }

  public BufferedInputStream openResumeStream(String name, long offset) throws IOException {
    return new BufferedInputStream(openData("RETR " + name, offset).getInputStream());
  }

  /**
   * STOR; in TYPE A the local line ends become CRLF on the wire.
   */
  public BufferedOutputStream openOutputStream(String name) throws IOException {
    OutputStream o = openData("STOR " + name, 0).getOutputStream();
    // Converts only in TYPE A on systems whose line separator is "\n".
    if (type == 'A' && System.getProperty("line.separator").equals("\n")) {
      o = new FilterOutputStream(new BufferedOutputStream(o)) {
        int last;
        public void write(int b) throws IOException {
          // last holds the previous byte, so "a\nb" becomes "a\r\nb" while an existing "\r\n" is
          // not doubled.
          if (b == '\n' && last != '\r') {
            out.write('\r');
          }
          out.write(last = b);
        }
      };
    }
    return new BufferedOutputStream(o);
  }

  public BufferedOutputStream appendStream(String name) throws IOException {
    // Unlike openOutputStream, this path writes bytes without line-end conversion.
    return new BufferedOutputStream(openData("APPE " + name, 0).getOutputStream());
  }

  public BufferedInputStream openListStream() throws IOException {
    return new BufferedInputStream(openData("LIST", 0).getInputStream());
  }

  public void setPassive(boolean passive) {
    this.passive = passive;
  }

  public String getLastCommand() {
    return lastCommand;
  }

  public String takeReplies() {
    String r = replies;
    replies = "";
    return r;
  }

  public String getLastReply() {
    return lastReply;
  }

  public int getType() {
    return tls == null ? 0 : 4;
  }

  public String getCertInfo() throws IOException {
    // Returns the first certificate in the server's chain, which is the server's own certificate.
    return tls == null ? "" : ((SSLSocket) control).getSession().getPeerCertificates()[0].toString();
  }

  public void setEncoding(String encoding) {
    this.encoding = encoding;
  }

  public void setTimeout(int ms) {
    // Takes effect only for sockets opened afterwards, since setOptions runs in connect and
    // openData.
    soTimeout = ms;
  }

  public void setSoLinger(int seconds) {
    soLinger = seconds;
  }

  public boolean isLoggedIn() {
    return loggedIn;
  }
}
