package unlimited.ftp;

import java.io.IOException;

/**
 * A command refused by the server (a 4xx or 5xx reply).
 */
public class FtpException extends IOException {
  public FtpException(String message) {
    super(message);
  }
}
