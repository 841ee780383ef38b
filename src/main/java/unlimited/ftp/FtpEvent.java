package unlimited.ftp;

/**
 * Event sent by the client to its listener: TYPE_REMOTE_CHANGED relists the remote side,
 * TYPE_LOCAL_CHANGED the local side, TYPE_CONNECTION_LOST ends the session.
 */
public class FtpEvent {
  public static final int TYPE_REMOTE_CHANGED = 0;
  public static final int TYPE_LOCAL_CHANGED = 1;
  public static final int TYPE_CONNECTION_LOST = 2;
  int type;

  public FtpEvent(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
