package unlimited.ftp;

/**
 * A login refused by the server.
 */
public class FtpDataException extends FtpException {
  public FtpDataException(String message) {
    super(message);
  }
}
