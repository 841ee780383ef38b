package unlimited.ftp;

/**
 * One line of a remote listing, held by PathList.
 */
public class FtpEntry {
  String line;

  public FtpEntry(String line) {
    this.line = line;
  }

  public String toString() {
    return line;
  }
}
