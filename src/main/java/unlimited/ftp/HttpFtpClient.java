/*
 * Implements FtpClient by turning most FTP operations into HTTP GET requests to a gateway at
 * baseUrl. The session state (session id, scrambled user, host and password, passive flag, current
 * directory) is re-sent as query parameters on each request built by buildBaseUrl or
 * buildCommandUrl. login must run first: it stores the credentials, reads the session id and
 * starting directory from the reply, and probes resume support. Command methods read the reply
 * into lastResponse and throw FtpException when the deciding line starts with 5. The GET and list
 * methods return the response body as a stream, gunzipped when compressed is set.
 */
package unlimited.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;
import unlimited.archive.Md5;

/**
 * FTP client that tunnels its commands through HTTP requests.
 */

public class HttpFtpClient implements FtpClient {
  /**
   * Only controls whether request URLs and reply lines are echoed to the console; setDebug sets
   * it.
   */
  boolean debug=false;
  /**
   * Public and mutable; the constructors append "?" so buildBaseUrl can add "r=" directly after
   * it.
   */
  public String baseUrl ="";
  /**
   * Set by a successful login and cleared by quit; isConnected and isLoggedIn both report it.
   */
  private boolean connected = false;

  /**
   * Sent scrambled as the h parameter; connect is a no-op, so host and port reach the gateway only
   * through the query string.
   */
  private String host;
  /**
   * Stays 0 when the two-argument constructor is used, and is sent unchanged as prt.
   */
  private int port;
  /**
   * Sent as d on each session request; login and printWorkingDirectory set it from the quoted path
   * in the reply, and changeDirectory sets it to the name it was given.
   */
  private String currentDir ="";
  /**
   * Reply text of the latest operation, one entry per reply line with a trailing newline;
   * takeReplies drains it.
   */
  private String lastResponse ="Connection established.\n";
  
  /**
   * FTP-style label of the latest operation, used as the FtpException message; the wire request
   * uses the c parameter instead.
   */
  public String lastCommand;
  /**
   * Switched to a backslash by login when the starting directory contains one;
   * printWorkingDirectory strips one trailing separator.
   */
  String separator ="/";

  /**
   * Last URL built by login, removeDirectory, deleteFile, buildCommandUrl, openOutputStream or
   * appendStream; getUrl exposes it.
   */
  private URL url=null;
  private URLConnection connection=null;
  private String user="";
  private String password="";
  private String spare="";
  /**
   * Sent as psv: "1" for passive and "0" for active, as chosen by setPassive.
   */
  private String passiveFlag ="1";
  /**
   * Toggled by isAlive and hasPendingData, and also sent as the b parameter, so the value a
   * request carries depends on which of the two ran last.
   */
  private boolean idle = true;
  /**
   * Empty until login reads a SID line; sent as sid on each session request and cleared by quit.
   */
  private String sessionId = "";
  /**
   * When true, GET, resume and list bodies are wrapped in GZIPInputStream, and gz passes the same
   * flag to the gateway. Both sides must agree, or reading the body fails.
   */
  boolean compressed = false;
  /**
   * Result of testResume at login; the upload methods send it as frs.
   */
  boolean resumeSupported = true;
  /**
   * Sent as the PS request header on most requests.
   */
  boolean psStatus = false;
  /**
   * Replaced by the constructors with the hex MD5 of the local address and sent as the IP header;
   * stays empty if the address lookup fails.
   */
  String localIp="";

 /**
   * binary mode
   */
  private boolean binaryMode = false;

  /**
   * Resume check.
   */
  private boolean resumeCheck = true;


  /**
   * Returns a fixed protocol label, not connection details.
   */
  public String toString() {
    return "HTTP";

  }

  /**
   * Returns whatever URL was built last. After openOutputStream or appendStream this is the upload
   * request, because those methods return null streams.
   */
  public URL getUrl() {
    return url;
  }

  /**
   * Appends "?" to baseUrl so that query parameters follow directly. Replaces localIp with the hex
   * MD5 of the first address resolved for the local host name. A lookup failure is printed,
   * localIp stays empty, and the object remains usable.
   */
  public HttpFtpClient(String host, String baseUrl) {
    this.baseUrl = baseUrl + "?";
    this.host = host;
    try {
      this.localIp = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName())[0].getHostAddress();
      Md5 md=new Md5();
      // An IP address string is ASCII text, so length() matches the number of bytes hashed.
      md.updateRange(this.localIp.getBytes(),0,this.localIp.length());
      this.localIp = Md5.toHex(md.digest());

    } catch (Exception e) {
      e.printStackTrace();
    }
  }




  /**
   * Same setup as the two-argument constructor, plus the port that is sent as prt.
   */
  public HttpFtpClient(String host, int port, String baseUrl) {
    this.baseUrl = baseUrl + "?";
    this.host = host;
    this.port = port;
    try {
      this.localIp =InetAddress.getAllByName(InetAddress.getLocalHost().getHostName())[0].getHostAddress();
      Md5 md=new Md5();
      md.updateRange(this.localIp.getBytes(),0,this.localIp.length());
      this.localIp = Md5.toHex(md.digest());

    } catch (Exception e) {
      e.printStackTrace();
    }


  }

  /**
   * Sets the binary (image) mode flag.
   *
   * @param value <code>true</code> to enable binary (image) transfer
   *              mode, otherwise <code>false</code>
   */
  public void setBinaryMode(boolean value) {
      binaryMode = value;
  }


  /**
   * Sets binary mode; false: no TYPE command is sent over HTTP.
   */
  public boolean switchToBinary() {
    setBinaryMode(true);
    return false;
  }

  /**
   * Clears the flag locally and returns false without sending any request.
   */
  public boolean switchToAscii() {
    setBinaryMode(false);
    return false;
  }


  /**
   * Return true if binary mode is set, false if ASCII.
   */
  public boolean isBinaryMode() {
    return binaryMode;
  }


  /**
   * Sets whether to use PASV mode instead of PORT
   * (active mode).
   *
   * @param passive <code>true</code> to enable passive mode,
   * <code>false<code> to use active mode.
   */
  public void setPassive(boolean passive) {
    // Only passiveFlag reaches the gateway, as psv; lastCommand gets a label but no request is
    // sent.
    if (passive) {
      passiveFlag ="1";
      lastCommand ="PASSIVE";
    } else {
      passiveFlag ="0";
      lastCommand ="PORT";
    }
  }

  /**
   * Returns whether the client is connected.
   */
  public boolean isConnected() {
    return connected;
  }

  /**
   * Fixed stub; no request is made.
   */
  public int getStatus2() throws IOException {
    return 0;
  }

  /**
   * Ignored; the names in request URLs are encoded by URLEncoder with the platform default
   * charset.
   */
  public void setEncoding(String encoding) {
  }

  /**
   * Returns true
   * @return true - logged in now
   */
  public boolean isLoggedIn() {
      // Same flag as isConnected: true from a successful login until quit.
      return connected;
  }

  /**
   * Returns the last command sent to the server.
   */
  public String getLastCommand() {
    return lastCommand;
  }

  /**
   * Returns the accumulated reply and empties it, so a second call right after returns the empty
   * string until another operation fills it again.
   */
  public String takeReplies() {
    String r="";
    r =lastResponse;
    lastResponse="";
    return r;
  }
  public int getType() {
    return 1;
  }
  public String getLastReply() {
    return lastResponse;
  }

  /**
   * Sends c=QUIT with the current session and records the reply. The reply lines are not checked
   * for a 5 code, so quit does not throw on a refused QUIT. Afterwards sessionId is empty and
   * connected is false.
   */
  public void quit() throws IOException {
    if (binaryMode) {

    }
    lastCommand="QUIT";
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=QUIT";

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    // Command requests carry the PS flag and the hashed local address as headers, in addition to
    // the query parameters.
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    // DataInputStream.readLine splits on CR, LF or CRLF and turns each byte into one char, so
    // multi-byte names in replies arrive as separate chars.
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      lastResponse +=s + "\n";
    }
    // The cast requires an http or https baseUrl; disconnect releases the connection instead of
    // leaving it open for keep-alive reuse.
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    sessionId="";
    connected = false;
    
  }
  /**
   * Sends fxpsid, fxpHost and fxpFile with c=TRIANGLE when triangle is true and c=FXP otherwise;
   * the two branches differ only in that value.
   */
  public void fxp(String fxpsid, String fxpHost, String fxpFile,boolean triangle) throws IOException {
    if (binaryMode) {

    }
    this.lastCommand="FXP";
    String requestUrl = buildBaseUrl();
    String extra = "";
    if (!triangle) {
      extra = "c=FXP"; 
      // fxpsid is appended as given, while host and file pass through URLEncoder.
      requestUrl += "&fxpsid="+fxpsid+"&f="+java.net.URLEncoder.encode(fxpHost)+"&fxpfile="+java.net.URLEncoder.encode(fxpFile)+"&"+extra;
    } else {
      extra = "c=TRIANGLE";
      requestUrl += "&fxpsid="+fxpsid+"&f="+java.net.URLEncoder.encode(fxpHost)+"&fxpfile="+java.net.URLEncoder.encode(fxpFile)+"&"+extra;
    }


    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);


    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    int result = 1;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      // result reflects only the last line read, so a later line that does not start with 5
      // overrides an earlier failure. result starts at 1, so an empty reply counts as success.
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    dis.close();
    if (result == 0) {
      // The exception message is the lastCommand label; the reply text stays in lastResponse.
      throw new FtpException(this.lastCommand);
    }


  }
  /**
   * Same as quit; no separate logout request exists.
   */
  public void logout() throws IOException {
    this.quit();
  }

  /**
   * No-op; no proxy authorization header is added to any request.
   */
  public void setProxyAuth(String auth) throws IOException, UnknownHostException {
  }



  /**
   * No-op: host and port travel in each request's query string, so there is no socket to open
   * here.
   */
  public void connect(String host, int port) throws IOException, UnknownHostException {

  }



  public void login(String user, String password) throws IOException {
    if (binaryMode) {

    }
    // Stored before the URL is built, because buildCommandUrl reads user and password from these
    // fields.
    this.user=user;
    this.password=password;
    
    // Make handshake with the server
    url = this.buildCommandUrl("LOGIN","","","");
    if (debug)
      System.out.println(url.toString());
    URLConnection urlConnection = url.openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    // Disabling caches makes each login request reach the gateway; the changing r value also makes
    // each URL distinct.
    urlConnection.setDoInput(true);
    urlConnection.setAllowUserInteraction(false);
    urlConnection.setUseCaches(false);



    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    while ((s = dis.readLine()) != null) {
      lastResponse +=s + "\n";
      // A line starting with PWD means the next line holds the starting directory between its
      // first and last double quote. For example, 257 "/home/ftp" gives /home/ftp and keeps the /
      // separator, while a path containing a backslash switches separator to \. That next line
      // must contain quotes, or substring throws.
      if (s.indexOf("PWD") == 0) {
        currentDir = dis.readLine();
        lastResponse +=currentDir + "\n";
        int dq = currentDir.indexOf("\"");
        currentDir = currentDir.substring(dq + 1,currentDir.lastIndexOf("\""));
        if (currentDir.indexOf("\\") != -1) {
          separator = "\\";
        } else {
          separator = "/";
        }
      }  else if (s.indexOf("SID") == 0) {
        // Takes everything after the four characters "SID "; for example, SID 4f2a gives 4f2a. A
        // bare three-character SID line makes substring throw.
        sessionId = s.substring(s.indexOf("SID") + 4,s.length());
        
      } else if (s.startsWith("5")) {
        // A line starting with 5 aborts with FtpDataException before connected is set, so
        // isConnected stays false; lines already read remain in lastResponse.
        dis.close();
        throw new FtpDataException("Can't login");

      }
    }
    // Reached only when no line started with 5, which includes an empty reply.
    connected = true;
    lastCommand ="LOGIN\n";
    
    int count = 0;
    String fld = "";
    // getHeaderField(n) returns null past the last header, which ends the loop; the values are
    // only printed in debug mode.
    while ((fld = urlConnection.getHeaderField(count++))!=null) {
      if (debug)
        System.out.println(fld);
    }
    dis.close();
    if (this.isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    if (debug)  
      System.out.print("Testing if resume supported... ");
    // Runs after the session id is known, because testResume sends a request that carries that
    // sid.
    resumeSupported = this.testResume();
    if (debug)  
      System.out.println(resumeSupported);

  }

  /**
   * Logs in with an empty password, which scrambles to the empty string.
   */
  public void login(String user) throws IOException {
    this.login(user,"");
  }

  /**
   * Requests the file with c=GET and returns the body unread as text. lastResponse is set to a
   * fixed 150 line, because no reply text is parsed here.
   */
  public BufferedReader openReader(String name) throws IOException {
    if (binaryMode) {

    }
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=GET&f="+java.net.URLEncoder.encode(name);
    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = null;
    if (compressed) {
      // GZIPInputStream reads the gzip header in its constructor, so with compressed set a
      // non-gzip body fails here rather than at the first read.
      dis = new DataInputStream(new GZIPInputStream(urlConnection.getInputStream()));
    } else {
      dis = new DataInputStream(urlConnection.getInputStream());
    }
    lastCommand ="GET " + name;
    lastResponse ="150 Opening data connection.\n"; 
    // InputStreamReader decodes with the platform default charset.
    return new BufferedReader(new InputStreamReader(dis));
  }

  /**
   * Same request as openReader, but returns the raw bytes instead of a reader.
   */
  public BufferedInputStream openInputStream(String name) throws IOException {
    if (binaryMode) {

    }
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=GET&f="+java.net.URLEncoder.encode(name);
    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = null;
    if (compressed) {
      dis = new DataInputStream(new GZIPInputStream(urlConnection.getInputStream()));
    } else {
      dis = new DataInputStream(urlConnection.getInputStream());
    }
    lastCommand ="GET " + name;
    lastResponse ="150 Opening data connection.\n"; 
    return new BufferedInputStream(dis);
  }

  /**
   * Like openInputStream, but sends c=GETRESUME with the byte offset in o; for example, position
   * 1048576 asks for the body starting after the first 1048576 bytes.
   */
  public BufferedInputStream openResumeStream(String name,long position ) throws IOException {
    if (binaryMode) {

    }
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=GETRESUME&f="+java.net.URLEncoder.encode(name) + "&o="+position; 
    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = null;
    if (compressed) {
      dis = new DataInputStream(new GZIPInputStream(urlConnection.getInputStream()));
    } else {
      dis = new DataInputStream(urlConnection.getInputStream());
    }
    lastCommand ="GETRESUME " + name;
    lastResponse ="150 Opening data connection.\n"; 
    return new BufferedInputStream(dis);
  }
  
  /**
   * Returns null; callers must handle a null writer.
   */
  public BufferedWriter storeWriter(String name) throws IOException {
    return null;
  }

  /**
   * Sends c=MOVE with only the session parameters. Unlike most commands, any line starting with 5
   * fails the call, even if later lines succeed.
   */
  public void move() throws IOException {
    if (binaryMode) {

    }
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=MOVE";

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastCommand ="MOVE ";
    lastResponse="";
    int result = 1;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      // result is never reset to 1, so one failing line anywhere marks the whole reply as failed.
      if (s.startsWith("5")) {
        result = 0;
      }
      this.lastResponse +=s +"\n";

    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }
    

  }


  /**
   * Same request shape and failure rule as move, with c=SAVELOCAL. The stream is closed rather
   * than disconnected, whatever closeAfter is set to.
   */
  public void saveLocal() throws IOException {
    if (binaryMode) {

    }
    
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=SAVELOCAL";

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastCommand ="SAVELOCAL ";
    lastResponse="";
    int result = 1;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      }
      this.lastResponse +=s +"\n";

    }
    dis.close();
    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }
    

  }

  /**
   * Reflects the probe made at the end of login; it is true before any login.
   */
  public boolean isResumeSupported() {
    return resumeSupported;
  }

  /**
   * Probes the gateway with c=TESTRESUME. It returns true only when the first reply line, trimmed,
   * is exactly true; an empty body, any other text or a disabled resumeCheck gives false.
   */
  private boolean testResume() throws IOException {

    if (binaryMode) {

    }
    
    if (!resumeCheck) return false;
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=TESTRESUME";

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String result = dis.readLine();
    // A body with no lines makes readLine return null, which is treated as empty.
    result = result == null ? "" : result.trim();
    dis.close();
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    
    if (result.equals("true"))
      return true;
    else 
    return false;
  }


  /**
   * Records STOR and builds the c=PUT URL, with frs taken from resumeSupported, but opens no
   * connection. The URL is left in the url field for getUrl, and the method returns null.
   */
  public BufferedOutputStream openOutputStream(String name) throws IOException {
    this.lastCommand ="STOR "+name;
    this.lastResponse ="150 Opening data connection.\n";
    String requestUrl = buildBaseUrl();

    requestUrl += "&frs="+resumeSupported+"&f="+java.net.URLEncoder.encode(name)+"&c=PUT";
    url = new URL(requestUrl);    
    if (debug)
      System.out.println(requestUrl);
    return null;
  }
  

  /**
   * Always returns null.
   */
  public BufferedWriter appendWriter(String name) throws IOException {
    return null;
  }
  
  /**
   * Same as openOutputStream, but with c=APPE and the APPE label.
   */
  public BufferedOutputStream appendStream(String name) throws IOException {
    this.lastCommand ="APPE "+name;
    this.lastResponse ="150 Opening data connection.\n";
    String requestUrl = buildBaseUrl();

    requestUrl += "&frs="+resumeSupported+"&f="+java.net.URLEncoder.encode(name)+"&c=APPE";
    url = new URL(requestUrl);    
    if (debug)
      System.out.println(requestUrl);
    return null;
  }

  /**
   * Requests a name list with c=NLST for the directory sent as d; the body is returned unread,
   * gunzipped when compressed is set.
   */
  public BufferedInputStream listStream() throws IOException {
    if (binaryMode) {

    }
    
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=NLST";

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = null;
    
    if (compressed) {
      dis = new DataInputStream(new GZIPInputStream(urlConnection.getInputStream()));
    } else {
      dis = new DataInputStream(urlConnection.getInputStream());
    }
    
    lastCommand ="NLST";
    lastResponse ="150 Opening ASCII data connection for file list.\n";
    return new BufferedInputStream(dis);
  }

  /**
   * Delegates with an empty argument.
   */
  public BufferedInputStream openListStream() throws IOException {
    return this.openListStream("");
  }
  /**
   * Requests a full listing with c=LIST. cmd is not put into the request, so each call lists
   * currentDir the same way.
   */
  public BufferedInputStream openListStream(String cmd) throws IOException {
    if (binaryMode) {

    }
    
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=LIST";

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = null;
    
    if (compressed) {
      dis = new DataInputStream(new GZIPInputStream(urlConnection.getInputStream()));
    } else {
      dis = new DataInputStream(urlConnection.getInputStream());
    }
    
    lastCommand ="LIST";
    lastResponse ="150 Opening ASCII data connection for file list.\n";
    return new BufferedInputStream(dis);
  }


  /**
   * Sends the target as nd with c=CHDIR. On success currentDir becomes name exactly as given, so a
   * relative name such as sub is stored as sub, not joined to the old path. That value is then
   * sent as d until printWorkingDirectory replaces it with the path from the server's reply.
   */
  public void changeDirectory(String name) throws IOException {
    if (binaryMode) {

    }
    
    this.lastCommand = "CWD "+name;
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=CHDIR&nd="+java.net.URLEncoder.encode(name);

    if (debug)
      System.out.println(requestUrl);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    // result starts at 0 here, so an empty reply throws; otherwise only the last line decides.
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }
    // Reached only without an exception, so a failed CHDIR leaves currentDir unchanged.
    this.currentDir=name;
  }

  /**
   * The label is set before the names are URL-encoded, so it shows them as given; of and nf carry
   * the encoded forms.
   */
  public void rename(String from, String to)throws IOException {
    if (binaryMode) {

    }
    
    this.lastCommand = "RNFR "+from+"\nRNTO "+to;
    String requestUrl = buildBaseUrl();
    from = java.net.URLEncoder.encode(from);
    to = java.net.URLEncoder.encode(to);
    
    requestUrl += "&c=RENAME&of="+from+"&nf="+to;
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }

  }

  /**
   * Passes args whole, URL-encoded, in st with c=SITE; the SITE prefix appears only in
   * lastCommand.
   */
  public void sendSiteCommand(String args) throws IOException {
    if (binaryMode) {

    }
    
    this.lastCommand = "SITE "+args;
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=SITE&st="+ java.net.URLEncoder.encode(args);
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }
  }

  /**
   * Sends the size in o with c=ALLO; the last reply line decides success, and an empty reply
   * throws.
   */
  public void allocate(long size) throws IOException {
    if (binaryMode) {

    }
    
    this.lastCommand = "ALLO "+size;
    String requestUrl = buildBaseUrl();
    requestUrl += "&c=ALLO&o="+size;
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }

    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }

  }

  /**
   * Returns true once after isAlive has cleared idle, and sets idle back. Paired with isAlive, the
   * two calls alternate the flag.
   */
  public boolean hasPendingData() throws IOException {
    if (!idle) {
      idle = true;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns true and clears idle only when idle was set; a second call with no hasPendingData in
   * between returns false. The new value also changes the b parameter of later requests.
   */
  public boolean isAlive() throws IOException {
    if (idle) {
      idle = false;
      return true;
    } else {
      return false;
    }
  }

  /**
   * No-op; nothing here cancels an open response body.
   */
  public void abortTransfer() throws IOException {
  }

  /**
   * Builds the URL straight from baseUrl with c=CERTINFO, so no session parameters, credentials,
   * or PS and IP headers are sent. The reply is returned, also kept in lastResponse, and never
   * checked for failure.
   */
  public String getCertInfo() throws IOException {
      if (binaryMode) {

      }
      
      String requestUrl = this.baseUrl;
      requestUrl += "c=CERTINFO";

      URLConnection urlConnection = new URL(requestUrl).openConnection();
      DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
      String s = "";
      lastResponse="";

      while ((s = dis.readLine()) != null) {
        lastResponse +=s + "\n";
      }
      if (isCloseAfter()) {
        ((HttpURLConnection)urlConnection).disconnect();
      }

      
      return lastResponse;
  }



  /**
   * Sends line URL-encoded in qc with c=QUOTE; lastCommand keeps the raw line for the exception
   * message.
   */
  public void sendCommand(String line) throws IOException {
      if (binaryMode) {

      }
      
      this.lastCommand = line;
      String requestUrl = buildBaseUrl();
      requestUrl += "&c=QUOTE&qc="+java.net.URLEncoder.encode(line)  ;
      if (debug)
        System.out.println(requestUrl);
      URLConnection urlConnection = new URL(requestUrl).openConnection();
      urlConnection.setRequestProperty("PS",""+psStatus);
      urlConnection.setRequestProperty("IP",""+localIp);

      DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
      String s = "";
      lastResponse="";

      int result = 0;
      while ((s = dis.readLine()) != null) {
        if (debug)
          System.out.println(s);
        if (s.startsWith("5")) {
          result = 0;
        } else {
          result = 1;
        }
        lastResponse +=s + "\n";
      }
      if (isCloseAfter()) {
        ((HttpURLConnection)urlConnection).disconnect();
      }

      if (result == 0) {
        throw new FtpException(this.lastCommand);
      }

  }


  /**
   * Leaves currentDir unchanged, so the next d value is still the old directory until
   * printWorkingDirectory or changeDirectory updates it.
   */
  public void changeToParentDirectory() throws IOException {
      if (binaryMode) {

      }
      
      this.lastCommand = "CDUP";
      String requestUrl = buildBaseUrl();
      requestUrl += "&c=CDUP";
      if (debug)
        System.out.println(requestUrl);
      URLConnection urlConnection = new URL(requestUrl).openConnection();
      urlConnection.setRequestProperty("PS",""+psStatus);
      urlConnection.setRequestProperty("IP",""+localIp);
      DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
      String s = "";
      lastResponse="";

      int result = 0;
      while ((s = dis.readLine()) != null) {
        if (debug)
          System.out.println(s);
        if (s.startsWith("5")) {
          result = 0;
        } else {
          result = 1;
        }
        lastResponse +=s + "\n";
      }
      if (isCloseAfter()) {
        ((HttpURLConnection)urlConnection).disconnect();
      }


      if (result == 0) {
        throw new FtpException(this.lastCommand);
      }
  }





  /**
   * Query parameter order carries no meaning, so putting nd before c matches the other commands.
   */
  public void makeDirectory(String name) throws IOException {
    if (binaryMode) {

    }
    
    this.lastCommand = "MKDIR "+name;
    String requestUrl = buildBaseUrl();
    requestUrl += "&nd="+java.net.URLEncoder.encode(name)+"&c=MKDIR";
    if (debug)
      System.out.println(requestUrl);
    
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    urlConnection.setDoInput(true);
    urlConnection.setAllowUserInteraction(false);
    urlConnection.setUseCaches(false);


    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }

    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }

  }



  /**
   * Builds the URL with buildCommandUrl, putting name in nd and leaving f and st empty; this also
   * stores the URL in url.
   */
  public void removeDirectory(String name) throws IOException {
    if (binaryMode) {

    }
    
    if (debug)
      System.out.println("RMD "+name);
    this.url = this.buildCommandUrl("RMDIR",name,"","");
    URLConnection urlConnection = url.openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    // Set after the connection is opened, so if getInputStream throws, lastCommand still holds the
    // previous label.
    this.lastCommand ="RMD "+name;
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }

    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }


  }

  /**
   * Sends only the part after the last /, in f; for example, /pub/a.txt sends a.txt, and a.txt
   * stays a.txt. Any directory in name is dropped, leaving d to give the location.
   */
  public void deleteFile(String name) throws IOException{
    if (binaryMode) {

    }
    
    if (debug)
      System.out.println("DELE "+name);
    this.url = this.buildCommandUrl("DELE","",name.substring(name.lastIndexOf("/")+1,name.length()),"");
    URLConnection urlConnection = url.openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    this.lastCommand ="DELE "+name;
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }

    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }


  }

  /**
   * No-op; offsets are passed through openResumeStream instead.
   */
  public void setOffset(long l)  throws IOException{
  }



  /**
   * Sends c=PWD and, on success, replaces currentDir with the path quoted in the reply.
   */
  public void printWorkingDirectory() throws IOException {
    if (binaryMode) {

    }
    
    String name = "";
    this.lastCommand = "PWD";
    String requestUrl = this.buildBaseUrl();
    requestUrl += "&c=PWD";
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);
    urlConnection.setDoInput(true);
    urlConnection.setAllowUserInteraction(false);

    
    urlConnection.setUseCaches(false);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }
    
    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }

    // Takes the text between the first and last double quote of the whole reply and drops one
    // trailing separator; for example, 257 "/pub/" gives /pub, and 257 "/" gives the empty string.
    // A reply with fewer than two quotes makes substring throw.
    name = lastResponse.substring(lastResponse.indexOf("\"") + 1,lastResponse.lastIndexOf("\""));
    if (name.endsWith(separator)) {
      name = name.substring(0,name.length() - 1);
    }

    this.currentDir = name;


  }



  /**
   * Sends c=SYST; the reply is left in lastResponse and nothing is parsed from it.
   */
  public void querySystem() throws IOException {
    if (binaryMode) {

    }

    this.lastCommand = "SYST";
    String requestUrl = this.buildBaseUrl();
    requestUrl += "&c=SYST";
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }


    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }


  }
  
  /**
   * Sends c=NOOP under the same failure rule, so an empty reply throws.
   */
  public void noop() throws IOException  {
    if (binaryMode) {

    }
    this.lastCommand = "NOOP";
    String requestUrl = this.buildBaseUrl();
    requestUrl += "&c=NOOP";
    URLConnection urlConnection = new URL(requestUrl).openConnection();
    urlConnection.setRequestProperty("PS",""+psStatus);
    urlConnection.setRequestProperty("IP",""+localIp);

    DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
    String s = "";
    lastResponse="";
    
    int result = 0;
    while ((s = dis.readLine()) != null) {
      if (debug)
        System.out.println(s);
      if (s.startsWith("5")) {
        result = 0;
      } else {
        result = 1;
      }     
      lastResponse +=s + "\n";
    }
    if (isCloseAfter()) {
      ((HttpURLConnection)urlConnection).disconnect();
    }

    if (result == 0) {
      throw new FtpException(this.lastCommand);
    }
    
  }

  /**
   * Returns the buildBaseUrl parameters plus nd, f, st and c, all present even when empty. r is
   * the current time in milliseconds and also the key for scrambling user, host and password, so
   * the same password yields different text on each request. The result is also stored in url.
   */
  public URL buildCommandUrl(String command, String dir, String file, String to) throws MalformedURLException {
    String timestamp = "";
    timestamp = ""+new java.util.Date().getTime();

    String requestUrl = this.baseUrl +
        "r="+timestamp +
        "&sid="+sessionId+
        "&gz="+compressed +
        "&b="+idle +
        "&u=" + java.net.URLEncoder.encode(scramble(user,timestamp)) +
        "&h=" + java.net.URLEncoder.encode(scramble(host,timestamp)) +
        "&p=" + java.net.URLEncoder.encode(scramble(password,timestamp)) +
        "&psv="+passiveFlag+
        "&prt="+port+
        "&d=" + java.net.URLEncoder.encode(currentDir) +
        "&nd=" + java.net.URLEncoder.encode(dir) +
        "&f=" + java.net.URLEncoder.encode(file)+
        "&st=" + java.net.URLEncoder.encode(to)+
        "&c=" + command;
    
    url = new URL(requestUrl);
    return url;
  }

  /**
   * Returns the session parameters as a string without c, for callers that append "&c=" and their
   * own arguments. Unlike buildCommandUrl, it leaves the url field untouched.
   */
  public String buildBaseUrl() throws MalformedURLException {
    String timestamp = "";
    timestamp = ""+new java.util.Date().getTime();

    String requestUrl = this.baseUrl +
        "r="+timestamp +
        "&sid="+sessionId+
        "&gz="+compressed +
        "&b="+idle +
        "&u=" + java.net.URLEncoder.encode(scramble(user,timestamp)) +
        "&h=" + java.net.URLEncoder.encode(scramble(host,timestamp)) +
        "&p=" + java.net.URLEncoder.encode(scramble(password,timestamp)) +
        "&psv="+passiveFlag+
        "&prt="+port+
        "&d=" + java.net.URLEncoder.encode(currentDir)
        ;
    return requestUrl;
  }


  /**
   * Appends the 9-byte "textfile " to the file until its length on disk reaches 2,000,000, which
   * takes 222,223 writes and ends at 2,000,007 bytes. The FileOutputStream is unbuffered, so
   * f.length() grows with each write and the loop ends. args is not read.
   */
  public static void writeTestFile(String[] args) throws Exception {
    File f = new File("c:\\temp\\textfile.txt");
    FileOutputStream fileOut = new FileOutputStream(f);
    while (f.length() < 2000000) {
      String s = "textfile ";
      fileOut.write(new String(s).getBytes());
    }
    fileOut.close();

  }

  /**
   * Shifts every character by the key into the printable range,
   * skipping quote characters.
   */
  private static String scramble(String input,String key) {
    // An empty key returns the input unchanged. Otherwise, each character is shifted by a key
    // character and folded into the printable range 33 to 126, skipping the double quote (34) and
    // the single quote (39).
    if (key.equals(""))
      return input;
    
    char keyChar[] = key.toCharArray();
    char chars[] = input.toCharArray();
    for (int i=0;i < chars.length;i++) {
        // Adds the key character at the same position modulo the key length; with a millisecond
        // timestamp as key, the added value is a digit code from 48 to 57.
        int charInt = chars[i] + keyChar[i % keyChar.length];
        // Values above 126 drop by 94, and a quote gets the key character added again. For
        // example, 'a' (97) plus '1' (49) is 146, which drops to 52 ('4'). 'O' (79) plus '1' is
        // 128, which drops to 34, a quote, and then rises by 49 to 83 ('S').
        while (charInt <= 32 || charInt > 126 || charInt == 34 || charInt == 39) {
          if (charInt <= 32)
            charInt = 126 - Math.abs(32 - charInt);
          else if (charInt > 126)
            charInt = charInt - 94;
          else
            charInt += keyChar[i % keyChar.length];
        }
        chars[i] = (char)charInt;
    }
    // The output has the same length as the input, one shifted character per input character.
    return new String(chars);
  }

  /**
   * Not implemented
   * @param i int
   */
  public void setSoLinger(int i) {
  }

  /**
   * Not implemented
   * @param i int
   */
  public void setTimeout(int i) {
  }

  /**
   * Not implemented
   * @param i int
   */
  public void setBufferSize(int i) {
  }

  /**
   * Always returns -1
   * @return -1
   */
  public int getLength() {
    return -1;
  }
  
  /**
   * Always returns -1
   * @return -1
   */
  public int getReplyCode() {
    return -1;
  }
  
  /**
   * Always returns -1
   * @return -1
   */
  public int getStatus() {
      return -1;
  }

  /**
   * Value sent as the PS request header.
   */
  public boolean isPsStatus() {
      return psStatus;
  }

  public void setPsStatus(boolean psStatus) {
      this.psStatus = psStatus;
  }
  public boolean isCompressed() {
    return compressed;
  }
  /**
   * Read when each request is built, so it must be set before openReader, a list call or a GET to
   * affect both the gz parameter and local unzipping.
   */
  public void setCompressed(boolean compressed) {
    this.compressed = compressed;
  }

  
  /**
   * Takes effect at the next login, when testResume reads it.
   */
  public void setResumeCheck(boolean resumeCheck) {
      this.resumeCheck = resumeCheck;
  }

  /**
   * Returns whether resume check enabled.
   */
  public boolean isResumeCheck() {

      return this.resumeCheck;
  }
  public void setDebug(boolean debug) {
    this.debug=debug;
  }

  /**
   * Default false; when true, most command methods disconnect the HttpURLConnection after reading
   * the reply.
   */
  private boolean closeAfter;
  public void setCloseAfter(boolean closeAfter) {
      this.closeAfter = closeAfter;
  }

  public boolean isCloseAfter() {
    return closeAfter;
  }

  /**
   * Empty before login and after quit.
   */
  public String getSessionId() {
    return sessionId;
  }

}
