package unlimited.ftp;

/**
 * Event sent by the client to its listener: TYPE_START relists the remote side,
 * TYPE_PROGRESS the local side, TYPE_FINISH ends the session.
 */
public class FtpEvent {
  public static final int TYPE_START = 0;
  public static final int TYPE_PROGRESS = 1;
  public static final int TYPE_FINISH = 2;
  int type;

  public FtpEvent(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
