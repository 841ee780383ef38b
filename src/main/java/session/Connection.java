package session;

import java.util.Observable;

/**
 * A login started by FtpConnection.connect. Observers are notified when the login ends:
 * isBusy() is then false when the session is logged in, and stays true when the login failed.
 */
public class Connection extends Observable {
  boolean busy = true;

  public boolean isBusy() {
    return busy;
  }

  public void finish(boolean loggedIn) {
    busy = !loggedIn;
    setChanged();
    notifyObservers();
  }
}
