/*
 * Keeps one FTP-family session together with its browsing state, and lists and changes both the
 * local disk and the remote server. connect runs openSession on a new thread, which picks the
 * FtpClient by protocol, logs in and enters the upload and start directories; remote operations
 * then go through client and report through listener, with log pushing the last command and the
 * replies. Remote LIST lines are parsed into "name<size<date" entries cached per directory in
 * listingCache, while sizes, dates and known folders go to per-path caches that getRemoteSize,
 * getRemoteDate and ensureParentCached read. Any failure other than an FtpException sets
 * connectionLost, which retryListing uses to reconnect. Several methods cast this to FtpClient2,
 * so an instance has to be one.
 */
package unlimited.ftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.net.ssl.SSLSocketFactory;
import session.Connection;
import unlimited.net.SizeFormatter;

/**
 * Session state and the local/remote operations shared by FtpClient2 and the applets.
 * Listing entries have the form name[sep]<size<date; the first entry is the "?../" label
 * (shown as the folder label, opened as "go up", skipped by every consumer).
 */
public class FtpConnection {
  /** protocol object of the current session */
  FtpClient client;
  /**
   * Gets log text, errors and change events; log and most remote methods call it with no null
   * check, so setListener has to come before connect.
   */
  FtpListener listener;
  /**
   * True from connect until its login thread ends; disconnect clears it too.
   */
  boolean busy;
  /** 0 FTP, 1 HTTP tunnel, 2 auto, 3 SFTP, 4 FTPS */
  int protocol;
  int serverType;
  /** remote path prefix outside of which renames and deletes are refused */
  String browseLimit = "";
  /**
   * Directory path to the Vector of listing entries built for it; a hit in getRemoteListing skips
   * the server.
   */
  Hashtable listingCache = new Hashtable();
  /**
   * Full remote path to the Date parsed from its LIST line, for files and folders alike.
   */
  Hashtable modifiedCache = new Hashtable();
  /**
   * Full remote path to its Long size, filled for files only, so a folder has no entry and
   * getRemoteSize answers -1 for it.
   */
  Hashtable sizeCache = new Hashtable();
  /**
   * Remote folder paths, each mapped to the empty string, seen in a listing or entered by
   * changeRemoteDirectory; ensureParentCached uses it to tell that a folder exists.
   */
  Hashtable knownDirs = new Hashtable();
  Vector includeTypes = new Vector();
  /** extensions sent as ASCII in auto mode; the Pro applet's asciiExtensions default, which Lite has no parameter for */
  Vector asciiTypes = new Vector(java.util.Arrays.asList("txt,html,htm,java,js,css,xml,wml,bas,pl,sh,hdml".split(",")));
  /**
   * Current local directory, starting at the user's home.
   */
  File localDirFile = new File(System.getProperty("user.home"));
  File tempFile;
  boolean debug;
  /**
   * Remote working directory as last read by PWD, with no trailing separator except on the root;
   * empty before login and after disconnect.
   */
  String currentDir = "";
  /** server host */
  String serverAddress = "";
  /** the user name */
  String loginUser = "";
  /** the password */
  String loginPassword = "";
  boolean checkTimestamps;
  /**
   * Minutes subtracted from remote modification times before filterUpToDate compares them with
   * local ones.
   */
  int timeOffsetMinutes;
  /**
   * Set by lost for any failure other than an FtpException, cleared by a successful login in
   * openSession.
   */
  boolean connectionLost;
  boolean deleteOnCancel;
  /** reconnect after a lost connection */
  boolean autoReconnect;
  boolean onlyNewer;
  boolean reconnected;
  /** the passive flag */
  boolean passiveMode = true;
  Hashtable remapTable = new Hashtable();
  public boolean autoConnect;
  public boolean loggedIn;

  /**
   * Control port; 21 is the standard FTP port.
   */
  int port = 21;
  String serverUrl = "";
  String localSeparator = File.separator;
  String remoteSeparator = "/";
  /** 0 Netscape, 1 Microsoft, 2 Sun, 3 Apple; 0 unless the applet recognises the JVM */
  int platform;
  String osDescription = "";
  String startDir = "";
  String pendingDir = "";
  String uploadDir = "";
  /**
   * Extra listing attempts after the first in retryListing, each after sleeping retryDelay
   * milliseconds.
   */
  int maxRetries = 1;
  long retryDelay = 3000;
  int soLinger = -1;
  int soTimeout = -1;
  /**
   * Milliseconds passed to each FtpProtocol and SftpProtocol client as it is built.
   */
  int connectTimeout = 20000;
  int bufferSize = 512;
  int mode;
  int sortField;
  boolean showHidden;
  boolean showSizeInKB;
  boolean showSizeDate = true;
  boolean preserveTime;
  boolean autoAllocate;
  boolean resumeEnabled = true;
  boolean lockInitialDir;
  boolean invertExclude;
  String charsetName = "UTF-8";
  String filterPattern = "";
  Vector hostsAllowed = new Vector();
  Vector excludes = new Vector();
  /**
   * Partial transfer offsets keyed by resumeKey, loaded from and saved to ftp-resume.properties in
   * the temp directory.
   */
  Properties resumeEntries = new Properties();

  /*
   * LOCAL FILE SYSTEM
   */
  public String getLocalSeparator() {
    return localSeparator;
  }

  public void setLocalSeparator(String sep) {
    localSeparator = sep;
  }

  public String getLocalPath() {
    return localDirFile.toString();
  }

  /**
   * Local cd; false when dir is not a directory.
   */
  public boolean changeDirectory(String dir) {
    // On Windows "\\" is not a real folder but the pseudo-folder listed as the drive roots by
    // buildRootListing, so it is accepted without the isDirectory check.
    if (isWindows() && dir.equals("\\")) {
      localDirFile = new File("\\");
      return true;
    }
    File f = new File(dir);
    if (!f.isDirectory()) {
      return false;
    }
    // Stored absolute and normalised, so "/home/u/../v" becomes "/home/v" and navigateUp can walk
    // up by getParent.
    localDirFile = f.getAbsoluteFile().toPath().normalize().toFile();
    return true;
  }

  public void navigateUp() {
    String parent = localDirFile.getParent();
    // At a filesystem root getParent is null: Windows then goes up to the drive list, other
    // systems stay where they are.
    if (parent != null) {
      localDirFile = new File(parent);
    } else if (isWindows()) {
      localDirFile = new File("\\");
    }
  }

  public boolean createDirectory(String dir) {
    File f = new File(dir);
    // mkdirs creates missing parents too; it answers false when the folder already exists.
    return f.mkdirs();
  }

  public boolean deleteLocal(String path) {
    File f = new File(path);
    // Children are deleted first because File.delete fails on a non-empty folder; only the result
    // for path itself is returned, so one child that stays makes it false.
    String[] list = f.list();
    for (int i = 0; list != null && i < list.length; i++) {
      deleteLocal(new File(f, list[i]).getPath());
    }
    return f.delete();
  }

  public void deleteItems(Vector paths) {
    for (int i = 0; i < paths.size(); i++) {
      deleteLocal(paths.elementAt(i).toString());
    }
    // One local-changed event after all deletions, whether or not each of them worked.
    fireLocalChanged();
  }

  public long getLocalSize(String path) {
    // A missing file has length 0.
    return new File(path).length();
  }

  public Date getLocalDate(String path) {
    // A missing file has lastModified 0, the epoch.
    return new Date(new File(path).lastModified());
  }

  /**
   * Listing of the current local directory in the view's entry format.
   */
  public Vector buildRootListing() {
    Vector v = new Vector();
    // The drive list: a "?\\" header row, then one "??" row per root, with blank size and date.
    if (isWindows() && localDirFile.toString().equals("\\")) {
      v.addElement("?\\< < ");
      String[] roots = getRoots();
      for (int i = 0; i < roots.length; i++) {
        v.addElement("??" + roots[i] + "< < ");
      }
      return v;
    }
    String[] names = localDirFile.list();
    Vector entries = new Vector();
    for (int i = 0; names != null && i < names.length; i++) {
      File f = new File(localDirFile, names[i]);
      // Names go through isListed, and files the OS marks hidden are dropped unless showHidden is
      // set.
      if (!isListed(names[i], f.isDirectory()) || (f.isHidden() && !showHidden)) {
        continue;
      }
      entries.addElement(entry(names[i], f.isDirectory(), localSeparator, f.length(), new Date(f.lastModified())));
    }
    sortEntries(entries);
    // The header row goes in front after sorting; with "/" as separator it reads "?../< < ".
    v.addElement("?.." + localSeparator + "< < ");
    return appendAll(v, entries);
  }

  /**
   * A folder gets the separator and a blank size, e.g. "docs/< <" followed by the date, a file
   * "a.txt<1234<" followed by it; dates use the yyyy-MM-dd HH:mm form.
   */
  String entry(String name, boolean dir, String sep, long size, Date date) {
    return name + (dir ? sep + "< " : "<" + size) + "<" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
  }

  /**
   * Sorts by sortField (0 name, 1 size, 2 date, 3 type), folders first.
   */
  void sortEntries(Vector entries) {
    // Entries are split at '<' into name, size and date; a name ending in '/' or '\\' is a folder
    // and sorts before every file.
    Collections.sort(entries, (a, b) -> {
      String[] x = a.toString().split("<");
      String[] y = b.toString().split("<");
      boolean dx = x[0].endsWith("/") || x[0].endsWith("\\");
      boolean dy = y[0].endsWith("/") || y[0].endsWith("\\");
      if (dx != dy) {
        return dx ? -1 : 1;
      }
      int c = 0;
      // Folders have a blank size field, so size order applies only when both entries are files;
      // two folders fall through to the name compare.
      if (sortField == 1 && !dx) {
        c = Long.compare(Long.parseLong(x[1].trim()), Long.parseLong(y[1].trim()));
      } else if (sortField == 2) {
        // yyyy-MM-dd HH:mm text sorts in time order as a plain string.
        c = x[2].compareTo(y[2]);
      } else if (sortField == 3) {
        c = getExtension(x[0]).compareTo(getExtension(y[0]));
      }
      // Ties, and sortField 0, fall back to a case-insensitive name compare.
      return c != 0 ? c : x[0].compareToIgnoreCase(y[0]);
    });
  }

  /**
   * Applies the exclude patterns (inverted with setInvertExclude), the filter pattern and
   * the hidden-file setting to one name.
   */
  boolean isListed(String name, boolean dir) {
    // Dot-names are hidden unless showHidden; "." and ".." are never listed.
    if (name.equals(".") || name.equals("..") || (name.startsWith(".") && !showHidden)) {
      return false;
    }
    boolean excluded = false;
    for (int i = 0; i < excludes.size(); i++) {
      if (matchesWildcard(name, excludes.elementAt(i).toString())) {
        excluded = true;
      }
    }
    // With patterns set, excluded != invertExclude hides the name: normally a match hides it,
    // inverted only matching names pass; e.g. with "*.bak", "a.bak" is hidden normally and passes
    // when inverted while "a.txt" is hidden.
    if (excludes.size() > 0 && excluded != invertExclude) {
      return false;
    }
    // The filter pattern applies to files only, so folders stay reachable; an empty pattern lets
    // every file through.
    return dir || filterPattern.equals("") || matchesWildcard(name, filterPattern);
  }

  /**
   * All files under a local path (the path itself when it is a file); a "<size<date"
   * suffix of a listing entry is ignored.
   */
  public Vector listFiles(String path) {
    Vector v = new Vector();
    // Only the text before the first '<' is used, so "/a/b.txt<12<" plus a date names "/a/b.txt".
    File f = new File(new StringTokenizer(path, "<").nextToken());
    String[] names = f.list();
    // list gives null for a file or an unreadable path; only a real file is added, and an empty
    // folder adds nothing.
    if (names == null) {
      if (f.isFile()) {
        v.addElement(f.getPath());
      }
      return v;
    }
    for (int i = 0; i < names.length; i++) {
      appendAll(v, listFiles(new File(f, names[i]).getPath()));
    }
    return v;
  }

  /**
   * Drops the local files whose remote copy (same relative path under the current remote
   * directory) has the same size, unless the local file is newer when timestamps are checked.
   */
  public Vector filterUpToDate(Vector localFiles) {
    String base = getLocalPath();
    for (int i = 0; i < localFiles.size(); i++) {
      String local = localFiles.elementAt(i).toString();
      // Every local path must lie under the current local directory, since its relative part is
      // cut off by that path's length.
      String remote = remotePathFor(local, base, getCurrentDirectory());
      // ensureParentCached may list the remote parent first, changing directory and back; a local
      // file with no known remote copy stays in the list.
      if (ensureParentCached(remote) && getRemoteSize(remote) == getLocalSize(local)) {
        // With timestamps checked the file stays only when its local date is after the remote one
        // moved back by timeOffsetMinutes; an offset of 60 subtracts 3,600,000 ms.
        if (!checkTimestamps
            || !getLocalDate(local).after(new Date(getRemoteDate(remote).getTime() - 60000L * timeOffsetMinutes))) {
          localFiles.removeElementAt(i);
          // Steps back so the element that moved into slot i is not skipped.
          i--;
        }
      }
    }
    return localFiles;
  }

  String remotePathFor(String local, String localBase, String remoteBase) {
    // E.g. local "/home/u/docs/a.txt", base "/home/u", remote "/pub": rel is "docs/a.txt" and the
    // result "/pub/docs/a.txt".
    String rel = local.substring(localBase.length());
    if (rel.startsWith(localSeparator)) {
      rel = rel.substring(1);
    }
    // Only the first character of each separator is used, which covers the one-character "/" and
    // "\\".
    rel = rel.replace(localSeparator.charAt(0), remoteSeparator.charAt(0));
    return remoteBase.endsWith(remoteSeparator) ? remoteBase + rel : remoteBase + remoteSeparator + rel;
  }

  /**
   * codes: 0 desktop, 1 home, 2 root, 3 documents, 4 network neighbourhood
   */
  public void changeToSpecialDir(int code) {
    // changeDirectory's result is ignored, so a special folder that does not exist leaves the
    // local directory unchanged.
    changeDirectory(getSpecialDirPath(code));
  }

  public String getSpecialDirPath(int code) {
    String home = System.getProperty("user.home");
    if (code == 0) {
      return home + localSeparator + "Desktop";
    } else if (code == 2) {
      // Root on Windows is the "\\" drive list, elsewhere the local separator.
      return isWindows() ? "\\" : localSeparator;
    } else if (code == 3) {
      return home + localSeparator + (isWindows() ? "My Documents" : "Documents");
    } else if (code == 4 && isWindows()) {
      return home + localSeparator + "NetHood";
    }
    // Code 1, any unknown code and code 4 off Windows all give the home directory.
    return home;
  }

  public String getCurrentDrive() {
    String p = getLocalPath();
    // A Windows path like "C:\\Users\\x" gives "C:\\"; anything else gives the separator.
    if (isWindows() && p.length() >= 3 && p.charAt(1) == ':') {
      return p.substring(0, 3);
    }
    return localSeparator;
  }

  public String[] getRoots() {
    File[] roots = File.listRoots();
    String[] r = new String[roots.length];
    for (int i = 0; i < roots.length; i++) {
      r[i] = roots[i].getPath();
    }
    return r;
  }

  String[] listDosDir(String dir) {
    return new File(dir + localSeparator).list();
  }

  public void setSortField(int field) {
    sortField = field;
  }

  public void setShowHiddenFiles(boolean show) {
    showHidden = show;
  }

  public String getTempDir() {
    String t = System.getProperty("java.io.tmpdir");
    // A trailing separator is cut so callers can add one; "/tmp/" gives "/tmp".
    return t.endsWith(localSeparator) ? t.substring(0, t.length() - 1) : t;
  }

  /*
   * PLATFORM
   */
  /** JVM code: 0 Netscape, 1 Microsoft, 2 Sun, 3 Apple */
  public void setPlatform(int p) {
    platform = p;
  }

  public int getPlatformType() {
    return platform;
  }

  public String getOsName() {
    return System.getProperty("os.name");
  }

  public boolean isWindows() {
    return getOsName().startsWith("Windows");
  }

  public boolean isMac() {
    return getOsName().startsWith("Mac");
  }

  public boolean isUnixPlatform() {
    return !isWindows() && !isMac();
  }

  public boolean isMacJvm() {
    return System.getProperty("java.vendor").startsWith("Apple");
  }

  public boolean isOsX102() {
    String v = System.getProperty("os.version");
    // False for any OS X version string starting "10.0" or "10.1", true for other OS X versions.
    return getOsName().indexOf("OS X") != -1 && !v.startsWith("10.0") && !v.startsWith("10.1");
  }

  /** stores the OS description (os.name os.version os.arch) */
  public void setOsDescription(String description) {
    osDescription = description;
  }

  public String getOsDescription() {
    return osDescription;
  }

  public boolean useBackgroundColor() {
    return isMac();
  }

  public boolean isShowSizeInKB() {
    return showSizeInKB;
  }

  public boolean isDeleteConfirmSkipped() {
    return false;
  }

  /*
   * REMOTE NAVIGATION AND LISTING
   */
  public String getRemoteSeparator() {
    return remoteSeparator;
  }

  /**
   * Remote working directory; with reread, asks the server (PWD) first.
   */
  public String getWorkingDirectory(boolean reread) {
    // Without a connection the stored currentDir is returned unchanged.
    if (reread && isConnected()) {
      readWorkingDirectory();
    }
    return currentDir;
  }

  public String getCurrentDirectory() {
    return currentDir;
  }

  void readWorkingDirectory() {
    try {
      client.printWorkingDirectory();
      String r = client.getLastReply();
      // The path is the text between the first and last double quote of the PWD reply, e.g. 257
      // "/pub/" gives "/pub/"; a reply without quotes throws and goes to lost.
      String name = r.substring(r.indexOf("\"") + 1, r.lastIndexOf("\""));
      // The separator follows the server: any backslash in the path switches remote paths to "\\".
      remoteSeparator = name.indexOf("\\") != -1 ? "\\" : "/";
      // A trailing separator is dropped except on the root, so "/pub/" becomes "/pub" and "/"
      // stays.
      if (name.endsWith(remoteSeparator) && name.length() > 1) {
        name = name.substring(0, name.length() - 1);
      }
      currentDir = name;
      log();
    } catch (Exception e) {
      lost(e);
    }
  }

  /**
   * Logs the last command, then all replies since the previous take; two calls in a row log the
   * command twice but the replies once.
   */
  void log() {
    listener.onMessage(client.getLastCommand() + "\n");
    listener.onMessage(client.takeReplies());
  }

  void lost(Exception e) {
    // An FtpException leaves the connection counted as alive; every other exception marks it lost.
    if (!(e instanceof FtpException)) {
      connectionLost = true;
    }
  }

  public boolean changeRemoteDirectory(String dir) {
    if (!isConnected()) {
      return false;
    }
    // A path ending in separator plus '%' is an alias looked up in FtpClient2.aliases; with no
    // mapping the two characters are dropped, so "/pub/%" becomes "/pub".
    if (dir.endsWith(remoteSeparator + "%")) {
      String alias = ((FtpClient2) this).aliases.getProperty(dir);
      dir = alias != null ? alias : dir.substring(0, dir.length() - 2);
    }
    try {
      // An empty path means the root.
      client.changeDirectory(dir.equals("") ? remoteSeparator : dir);
      log();
      // PWD after CWD, so currentDir is the server's resolved path rather than the one asked for.
      readWorkingDirectory();
      knownDirs.put(currentDir, "");
      return true;
    } catch (Exception e) {
      // On failure currentDir keeps its old value.
      lost(e);
      log();
      return false;
    }
  }

  public void goBack() {
    try {
      client.changeToParentDirectory();
      log();
      // currentDir is read back from the server; on failure it stays as it was.
      readWorkingDirectory();
    } catch (Exception e) {
      lost(e);
      log();
    }
  }

  public boolean isConnected() {
    // Needs both a client and a finished login.
    return client != null && loggedIn;
  }

  /**
   * Listing of the current remote directory, from the cache when it has one; null on failure.
   */
  public Vector getRemoteListing() {
    // The cache is keyed by currentDir, so each directory is read from the server once until the
    // caches are cleared.
    if (listingCache.containsKey(currentDir)) {
      return (Vector) listingCache.get(currentDir);
    }
    Vector lines = getRemoteListLines();
    if (lines == null) {
      return null;
    }
    // base ends in exactly one separator, so "/" gives "/a" and "/pub" gives "/pub/a".
    String base = currentDir.endsWith(remoteSeparator) ? currentDir : currentDir + remoteSeparator;
    Vector entries = new Vector();
    for (int i = 0; i < lines.size(); i++) {
      Object[] e = parseListLine(lines.elementAt(i).toString());
      if (e == null) {
        continue;
      }
      String name = (String) e[0];
      boolean dir = ((Boolean) e[1]).booleanValue();
      // Every parsed line feeds the caches, even names isListed hides, so their sizes and dates
      // stay known.
      if (dir) {
        knownDirs.put(base + name, "");
      } else {
        sizeCache.put(base + name, e[2]);
      }
      modifiedCache.put(base + name, e[3]);
      if (isListed(name, dir)) {
        // A symlink gets a '*' after its name and is listed as a file, even when it points at a
        // folder.
        entries.addElement(entry(name + (e[4] != null ? "*" : ""), dir && e[4] == null, remoteSeparator,
          ((Long) e[2]).longValue(), (Date) e[3]));
      }
    }
    sortEntries(entries);
    Vector v = new Vector();
    // The header goes in after sorting so it stays first.
    v.addElement("?.." + remoteSeparator + "< < ");
    appendAll(v, entries);
    listingCache.put(currentDir, v);
    return v;
  }

  /**
   * Parses one LIST line (Unix or DOS style) into name, isDir, size, date, link target;
   * null for lines that are no entry ("total n", ".", "..").
   */
  Object[] parseListLine(String line) {
    StringTokenizer t = new StringTokenizer(line, " ");
    try {
      // A leading digit means a DOS-style line; anything else is read as the Unix ls -l form.
      if (Character.isDigit(line.charAt(0))) {
        // 12-18-26  01:30PM  <DIR>  name   or   12-18-26  01:30PM  1234  name
        String d = t.nextToken() + " " + t.nextToken();
        String size = t.nextToken();
        // The size is searched for from five characters into the time token, past its digits, so a
        // size like "30" is not found inside "01:30PM"; the name is everything after the size,
        // spaces included.
        String name = line.substring(line.indexOf(size, line.indexOf(d.substring(d.indexOf(' ') + 1)) + 5) + size.length()).trim();
        boolean dir = size.equals("<DIR>");
        // Two-digit year and 12-hour clock with AM/PM, parsed in the US locale.
        Date date = new SimpleDateFormat("MM-dd-yy hh:mma", Locale.US).parse(d);
        return new Object[] {name, Boolean.valueOf(dir), Long.valueOf(dir ? 0 : Long.parseLong(size)), date, null};
      }
      String perms = t.nextToken();
      // The "total n" line that opens many Unix listings is no entry.
      if (perms.equals("total")) {
        return null;
      }
      // Skips the link count and owner columns.
      t.nextToken();
      t.nextToken();
      String group = t.nextToken();
      String size = t.nextToken();
      // For a line "perms links owner 1234 month day time name" with no group, the token read as
      // group is "1234", so it becomes the size and the tokenizer restarts at it, skipping it to
      // reach the month.
      if (!Character.isDigit(size.charAt(0))) {
        // no group column
        size = group;
        t = new StringTokenizer(line.substring(line.indexOf(" " + size + " ")), " ");
        t.nextToken();
      }
      String month = t.nextToken();
      String day = t.nextToken();
      String yearOrTime = t.nextToken();
      // The name starts two characters past the year-or-time token, covering its surrounding
      // spaces; the search begins at the month so an earlier equal token is not taken, and spaces
      // inside the name are kept.
      String name = line.substring(line.indexOf(" " + yearOrTime + " ", line.indexOf(" " + month + " ")) + yearOrTime.length() + 2);
      String target = null;
      // A link line "a -> b" gives name "a" and target "b".
      if (perms.startsWith("l") && name.indexOf(" -> ") != -1) {
        target = name.substring(name.indexOf(" -> ") + 4);
        name = name.substring(0, name.indexOf(" -> "));
      }
      if (name.equals(".") || name.equals("..")) {
        return null;
      }
      Date date;
      // A time in place of a year means a recent entry: the current year is assumed, and a date
      // more than one day (86,400,000 ms) ahead of now is moved back a year.
      if (yearOrTime.indexOf(':') != -1) {
        Calendar now = Calendar.getInstance();
        date = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.US).parse(month + " " + day + " " + now.get(Calendar.YEAR) + " " + yearOrTime);
        if (date.getTime() > now.getTimeInMillis() + 86400000L) {
          date = new SimpleDateFormat("MMM d yyyy HH:mm", Locale.US).parse(month + " " + day + " " + (now.get(Calendar.YEAR) - 1) + " " + yearOrTime);
        }
      } else {
        date = new SimpleDateFormat("MMM d yyyy", Locale.US).parse(month + " " + day + " " + yearOrTime);
      }
      return new Object[] {name, Boolean.valueOf(perms.startsWith("d")), Long.valueOf(size), date, target};
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The raw LIST lines of the current remote directory; null on failure.
   */
  public Vector getRemoteListLines() {
    Vector lines = new Vector();
    try {
      // The listing is read as text, so the transfer type is switched to ASCII first.
      client.switchToAscii();
      // charsetName decodes the listing, so names outside ASCII read correctly only when it
      // matches the server's encoding.
      BufferedReader r = new BufferedReader(new InputStreamReader(client.openListStream(), charsetName));
      String line;
      while ((line = r.readLine()) != null) {
        // Blank lines are dropped.
        if (line.trim().length() > 0) {
          lines.addElement(line);
        }
      }
      r.close();
      // Only for FtpProtocol: readTransferReply runs once the data stream is closed and before the
      // replies are logged.
      if (client instanceof FtpProtocol) {
        ((FtpProtocol) client).readTransferReply();
      }
      log();
      return lines;
    } catch (Exception e) {
      lost(e);
      listener.onMessage(client.takeReplies());
      listener.onError(e);
      return null;
    }
  }

  /**
   * The remote listing, tried again up to maxRetries times (reconnecting when the connection
   * was lost and autoReconnect is set); an empty listing when all attempts fail.
   */
  public Vector retryListing() {
    // At most maxRetries + 1 attempts: with maxRetries 1, attempt 0 fails and sleeps, attempt 1
    // fails and an empty Vector comes back.
    for (int attempt = 0; ; attempt++) {
      Vector v = getRemoteListing();
      if (v != null) {
        return v;
      }
      if (attempt >= maxRetries) {
        return new Vector();
      }
      try {
        Thread.sleep(retryDelay);
      } catch (InterruptedException e) {
      }
      // Reconnects into the same directory only after a lost connection with autoReconnect on;
      // otherwise the next attempt reuses the session as it is.
      if (connectionLost && autoReconnect) {
        reconnect(currentDir);
      }
    }
  }

  public long getRemoteSize(String path) {
    ensureParentCached(path);
    Long size = (Long) sizeCache.get(path);
    // -1 when the path is no known file, which includes every folder.
    return size == null ? -1 : size.longValue();
  }

  public Date getRemoteDate(String path) {
    ensureParentCached(path);
    Date d = (Date) modifiedCache.get(path);
    // An unknown path dates from time 0, the epoch.
    return d == null ? new Date(0) : d;
  }

  public long getRemoteTotalSize(Vector paths) {
    long total = 0;
    for (int i = 0; i < paths.size(); i++) {
      // Unknown sizes (-1) count as 0.
      total += Math.max(0, getRemoteSize(paths.elementAt(i).toString()));
    }
    return total;
  }

  /**
   * Lists the parent of a remote path unless its listing is cached; true when the path exists.
   */
  public boolean ensureParentCached(String path) {
    // A trailing separator is dropped first, so "/pub/a/" has parent "/pub"; "/a" and "a" both
    // have parent "/".
    if (path.endsWith(remoteSeparator) && path.length() > 1) {
      path = path.substring(0, path.length() - 1);
    }
    int i = path.lastIndexOf(remoteSeparator);
    String parent = i <= 0 ? remoteSeparator : path.substring(0, i);
    // No listing is fetched while an FtpProtocol client has pending set or while not connected;
    // the answer then comes from the caches alone.
    boolean pending = client instanceof FtpProtocol && ((FtpProtocol) client).pending;
    if (!listingCache.containsKey(parent) && isConnected() && !pending) {
      // Listing the parent needs a CWD there, so the current directory is saved and entered again
      // afterwards.
      String here = currentDir;
      if (changeRemoteDirectory(parent)) {
        getRemoteListing();
        changeRemoteDirectory(here);
      }
    }
    // A path exists when it has a cached file size or is a known folder.
    return sizeCache.containsKey(path) || knownDirs.containsKey(path);
  }

  /*
   * REMOTE OPERATIONS
   */
  public boolean createRemoteDir(String path) {
    try {
      client.makeDirectory(path);
      log();
      ((FtpClient2) this).uncache(currentDir);
      return true;
    } catch (Exception e) {
      lost(e);
      log();
      return false;
    }
  }

  public boolean chmodRemote(String file, String perms) {
    // E.g. perms "755" and file "a.sh" give sendSiteCommand("CHMOD 755 a.sh").
    return execute("CHMOD " + perms + " " + file);
  }

  /**
   * Sends a SITE command.
   */
  public boolean execute(String command) {
    try {
      client.sendSiteCommand(command);
      log();
      // true only means sendSiteCommand returned without an exception.
      return true;
    } catch (Exception e) {
      lost(e);
      log();
      return false;
    }
  }

  public String getCertInfo() {
    try {
      return client.getCertInfo();
    } catch (IOException e) {
      // On failure the exception text is returned for display.
      return e.toString();
    }
  }

  /**
   * Uploads local files and folders into the current remote directory (and the pending
   * directory, when one is set).
   */
  public void startUpload(Vector localPaths) {
    TransferTask task = new TransferTask((FtpClient2) this, localPaths);
    // Runs on a thread of its own; this call returns at once.
    new Thread(task).start();
  }

  public String getPendingDir() {
    return pendingDir;
  }

  public void setPendingDirName(String dir) {
    pendingDir = dir;
  }

  public void setRenameMap(Hashtable map) {
    remapTable = map;
  }

  /*
   * SESSION
   */
  /**
   * Connects and logs in on a thread of its own; the returned Connection notifies its
   * observers when the login has ended.
   */
  public Connection connect(String user, String password) {
    // Kept because openSession, and every reconnect through it, logs in with them.
    loginUser = user;
    loginPassword = password;
    final Connection c = new Connection();
    // Set before the thread starts, so isBusy is true right after connect returns.
    busy = true;
    new Thread() {
      public void run() {
        boolean ok = false;
        try {
          openSession();
          ok = true;
        } catch (Exception e) {
          // client is null when the failure came before open set it; otherwise its pending replies
          // are logged before the error.
          if (client != null) {
            listener.onMessage(client.takeReplies());
          }
          listener.onMessage(e.getMessage() + "\n");
          listener.onError(e);
          // A failed login leaves no client, so isConnected is false.
          client = null;
          loggedIn = false;
        }
        // Cleared before finish, so observers woken by it see busy false.
        busy = false;
        c.finish(ok);
      }
    }.start();
    return c;
  }

  /**
   * Opens the protocol client, logs in, sets passive mode and enters the start directory.
   */
  void openSession() throws IOException {
    // With an allow list set, any host not in it exactly is refused before a socket is opened.
    if (hostsAllowed.size() > 0 && !hostsAllowed.contains(serverAddress)) {
      throw new IOException("Host not allowed: " + serverAddress);
    }
    // A still-open session is ended first; errors from that are ignored.
    if (client != null) {
      try {
        client.logout();
      } catch (Exception e) {
      }
    }
    client = null;
    // Caches belong to one session and are dropped before the new one starts.
    listingCache.clear();
    sizeCache.clear();
    modifiedCache.clear();
    knownDirs.clear();
    if (protocol == 4) {
      connectFtps();
    } else if (protocol == 3) {
      connectSftp();
    } else if (protocol == 1) {
      connectHttpTunnel();
    } else {
      try {
        connectPlain();
      } catch (IOException e) {
        // Protocol 2 falls back to the HTTP tunnel when the plain connect fails; for protocol 0
        // the error goes up to connect.
        if (protocol != 2) {
          throw e;
        }
        // auto: the HTTP tunnel when plain FTP can't connect; the session is then an HTTP one
        connectHttpTunnel();
        // protocol becomes 1, so later reconnects go straight to the tunnel.
        protocol = 1;
      }
    }
    // Logs the server's greeting before the login.
    listener.onMessage(client.takeReplies());
    client.login(loginUser, loginPassword);
    log();
    client.setPassive(passiveMode);
    // Set before reading the directory and changing it, because changeRemoteDirectory does nothing
    // unless isConnected is true.
    loggedIn = true;
    connectionLost = false;
    readWorkingDirectory();
    // The upload directory is created and entered first, so a relative startDir is then taken from
    // inside it by the server's CWD.
    if (!uploadDir.equals("")) {
      createRemoteDir(uploadDir);
      changeRemoteDirectory(uploadDir);
    }
    if (!startDir.equals("")) {
      changeRemoteDirectory(startDir);
    }
    // browseLimit takes the directory reached after both changes.
    if (lockInitialDir) {
      browseLimit = currentDir;
    }
  }

  public void disconnect() {
    if (client != null) {
      try {
        client.logout();
        listener.onMessage(client.takeReplies());
      } catch (Exception e) {
      }
    }
    client = null;
    loggedIn = false;
    busy = false;
    // The next listing and getWorkingDirectory start from an empty path until a login reads PWD
    // again.
    currentDir = "";
    listingCache.clear();
    sizeCache.clear();
    modifiedCache.clear();
    knownDirs.clear();
  }

  /**
   * Logs in again and enters dir; false when that fails.
   */
  public boolean reconnect(String dir) {
    try {
      String start = startDir;
      // startDir is swapped for dir just for this openSession so the session lands in dir; finally
      // restores it even when the login throws.
      startDir = dir == null ? "" : dir;
      try {
        openSession();
      } finally {
        startDir = start;
      }
      return true;
    } catch (Exception e) {
      listener.onError(e);
      // A failed reconnect counts as logged out, so isConnected turns false.
      loggedIn = false;
      return false;
    }
  }

  public void connectPlain() throws IOException {
    open(new FtpProtocol(connectTimeout));
  }

  /**
   * Sets the connection options on p, makes it the client and opens the connection.
   */
  void open(FtpClient p) throws IOException {
    p.setEncoding(charsetName);
    p.setTimeout(soTimeout);
    p.setSoLinger(soLinger);
    // client is set before connect, so a failed connect still leaves it for connect's catch to
    // take its replies.
    client = p;
    p.connect(serverAddress, port);
  }

  /**
   * FTPS: FTP inside TLS from the start (implicit TLS), with the JDK's default trust.
   */
  public void connectFtps() throws IOException {
    FtpProtocol p = new FtpProtocol(connectTimeout);
    // Setting tls on the FtpProtocol before open is what makes this FTPS; the rest is the plain
    // path.
    p.tls = (SSLSocketFactory) SSLSocketFactory.getDefault();
    open(p);
  }

  /**
   * SFTP (protocol 3).
   */
  public void connectSftp() throws IOException {
    open(new SftpProtocol(connectTimeout));
  }

  /** HTTP tunnel: every command goes to the gateway at serverUrl, which talks to serverAddress:port. */
  public void connectHttpTunnel() throws IOException {
    // Built directly instead of through open, so no connect call is made here.
    HttpFtpClient http = new HttpFtpClient(serverAddress, port, getServerUrl());
    http.setResumeCheck(resumeEnabled);
    client = http;
  }

  public int getProtocol() {
    return protocol;
  }

  public void setProtocol(int protocol) {
    this.protocol = protocol;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public void setServerUrl(String url) {
    serverUrl = url;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public boolean isBusy() {
    return busy;
  }

  public boolean isLostConnection() {
    return connectionLost;
  }

  public void setHostName(String name) {
    serverAddress = name;
  }

  /** the port */
  public void setPort(int port) {
    this.port = port;
  }

  /** the passive flag */
  public void setPassive(boolean passive) {
    passiveMode = passive;
  }

  public boolean isPassive() {
    return passiveMode;
  }

  /** the remote directory entered after login */
  public void setStartDir(String dir) {
    startDir = dir;
  }

  public void setListener(FtpListener l) {
    listener = l;
  }

  public void setDebug(boolean debug) {
    this.debug = debug;
  }

  /**
   * Creates the scratch file for viewed remote files and loads the saved resume entries.
   */
  public void initSession() {
    try {
      // Created once per instance and removed when the JVM exits.
      if (tempFile == null) {
        tempFile = File.createTempFile("ftpview", ".tmp");
        tempFile.deleteOnExit();
      }
    } catch (IOException e) {
      // If no temp file can be created, a fixed name in the temp directory is used.
      tempFile = new File(getTempDir(), "ftpview.tmp");
    }
    loadSavedState();
  }

  /**
   * Before each connection: the caches of an earlier session are dropped.
   */
  public void clearCaches() {
    listingCache.clear();
    sizeCache.clear();
    modifiedCache.clear();
    knownDirs.clear();
  }

  File resumeFile() {
    return new File(getTempDir(), "ftp-resume.properties");
  }

  public void loadSavedState() {
    try {
      // A missing or unreadable resume file leaves the entries as they were.
      FileInputStream in = new FileInputStream(resumeFile());
      resumeEntries.load(in);
      in.close();
    } catch (IOException e) {
    }
  }

  public void setMaxRetries(int n) {
    maxRetries = n;
  }

  public void setRetryDelay(long ms) {
    retryDelay = ms;
  }

  public void setSoLinger(int seconds) {
    soLinger = seconds;
  }

  public void setSoTimeout(int ms) {
    soTimeout = ms;
  }

  public void setConnectTimeout(int ms) {
    connectTimeout = ms;
  }

  /*
   * TRANSFER SETTINGS
   */
  /** upload buffer size */
  public void setBufferSize(int size) {
    bufferSize = size;
  }

  public void setDeleteOnCancel(boolean delete) {
    deleteOnCancel = delete;
  }

  public void setResumeEnabled(boolean enabled) {
    resumeEnabled = enabled;
  }

  public void setPreserveModificationTime(boolean preserve) {
    preserveTime = preserve;
  }

  /** send ALLO before uploads */
  public void setAutoAllocate(boolean allocate) {
    autoAllocate = allocate;
  }

  /** remote directory created and entered after login */
  public void setUploadDir(String dir) {
    uploadDir = dir;
  }

  public void setCharsetName(String charset) {
    charsetName = charset;
  }

  public void setShowSizeInKB(boolean kb) {
    showSizeInKB = kb;
  }

  public void setExtensions(Vector extensions) {
    includeTypes = extensions;
  }

  public void setAsciiExtensions(Vector extensions) {
    asciiTypes = extensions;
  }

  public void setHostsAllowed(Vector hosts) {
    hostsAllowed = hosts;
  }

  public void addExclude(String pattern) {
    excludes.addElement(pattern);
  }

  public void setInvertExclude(boolean invert) {
    invertExclude = invert;
  }

  public void setFilterPattern(String pattern) {
    filterPattern = pattern;
  }

  public void setShowSizeDate(boolean show) {
    showSizeDate = show;
  }

  public boolean isLockInitialDir() {
    return lockInitialDir;
  }

  /** limits renames and deletes to the start directory */
  public void setLockInitialDir(boolean lock) {
    lockInitialDir = lock;
  }

  public void setIncremental(boolean incremental) {
    onlyNewer = incremental;
  }

  public void setIncDateTime(boolean check) {
    checkTimestamps = check;
  }

  public void setTimezone(int minutes) {
    timeOffsetMinutes = minutes;
  }

  public void setAutoReconnect(boolean reconnect) {
    autoReconnect = reconnect;
  }

  /*
   * HELPERS
   */
  /** extension without the dot, lower case */
  public String getExtension(String path) {
    int i = path.lastIndexOf('.');
    // The dot must come after the last remote separator: "a.tar.gz" gives "gz", "v1.0/readme"
    // gives "".
    return i == -1 || i < path.lastIndexOf(remoteSeparator) ? "" : path.substring(i + 1).toLowerCase();
  }

  /** '*' matches any run of characters, '?' one character; case is ignored */
  public boolean matchesWildcard(String name, String pattern) {
    String n = name.toLowerCase();
    String p = pattern.toLowerCase();
    // An empty pattern matches only an empty name.
    if (p.length() == 0) {
      return n.length() == 0;
    }
    if (p.charAt(0) == '*') {
      // '*' tries every suffix of the name, the empty one included; "*.txt" matches "a.TXT"
      // through the lower-cased suffix ".txt".
      for (int i = 0; i <= n.length(); i++) {
        if (matchesWildcard(n.substring(i), p.substring(1))) {
          return true;
        }
      }
      return false;
    }
    // Otherwise the first characters must match, '?' standing for any one, and the rest is matched
    // recursively.
    return n.length() > 0 && (p.charAt(0) == '?' || p.charAt(0) == n.charAt(0))
      && matchesWildcard(n.substring(1), p.substring(1));
  }

  public Vector appendAll(Vector target, Vector more) {
    for (int i = 0; i < more.size(); i++) {
      target.addElement(more.elementAt(i));
    }
    return target;
  }

  public String formatDuration(double seconds) {
    // Seconds are cut to whole seconds, and the text is wrapped as " (" ... ") ".
    return " (" + SizeFormatter.formatDuration((int) seconds) + ") ";
  }

  String resumeKey(int kind, String server, String user, String local, String remote) {
    // E.g. kind 0, server "h", user "u", local "/l/a", remote "/r/a" give "0|h|u|/l/a|/r/a"; the
    // same pair under another user or server is a separate entry.
    return kind + "|" + server + "|" + user + "|" + local + "|" + remote;
  }

  public boolean hasResumeEntry(int kind, String server, String user, String local, String remote) {
    return resumeEntries.containsKey(resumeKey(kind, server, user, local, remote));
  }

  public long getResumeOffset(int kind, String server, String user, String local, String remote) {
    // No entry reads as offset 0.
    return Long.parseLong(resumeEntries.getProperty(resumeKey(kind, server, user, local, remote), "0"));
  }

  public void removeResumeEntry(int kind, String server, String user, String local, String remote) throws IOException {
    resumeEntries.remove(resumeKey(kind, server, user, local, remote));
    saveResumeEntries();
  }

  public void saveResumeEntry(int kind, String server, String user, String local, String remote, long offset) {
    // Each call rewrites the whole file; a write failure goes to the listener and the entry stays
    // in memory.
    resumeEntries.setProperty(resumeKey(kind, server, user, local, remote), "" + offset);
    try {
      saveResumeEntries();
    } catch (IOException e) {
      listener.onError(e);
    }
  }

  void saveResumeEntries() throws IOException {
    FileOutputStream out = new FileOutputStream(resumeFile());
    resumeEntries.store(out, "partial transfers");
    out.close();
  }

  /*
   * EVENTS
   */
  /** the remote side changed: relist it */
  public void fireRemoteChanged() {
    listener.handleClientEvent(new FtpEvent(FtpEvent.TYPE_REMOTE_CHANGED));
  }

  /** the local side changed: relist it */
  public void fireLocalChanged() {
    listener.handleClientEvent(new FtpEvent(FtpEvent.TYPE_LOCAL_CHANGED));
  }

  /** the connection is gone: disconnect */
  public void fireConnectionLost() {
    listener.handleClientEvent(new FtpEvent(FtpEvent.TYPE_CONNECTION_LOST));
  }
}
