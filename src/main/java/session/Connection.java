package session;

import java.util.Observable;
import java.util.Observer;

/**
 * A login started by FtpConnection.connect. Observers are notified when the login ends:
 * isBusy() is then false when the session is logged in, and stays true when the login failed.
 * An observer added after the end is notified at once.
 */
public class Connection extends Observable {
  boolean busy = true;
  boolean ended;

  public boolean isBusy() {
    return busy;
  }

  public synchronized void addObserver(Observer o) {
    if (ended) {
      o.update(this, null);
    } else {
      super.addObserver(o);
    }
  }

  public void finish(boolean loggedIn) {
    synchronized (this) {
      busy = !loggedIn;
      ended = true;
      setChanged();
    }
    notifyObservers();
  }
}
