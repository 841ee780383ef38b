package unlimited.ftp;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import unlimited.net.ModelState;
import unlimited.net.TransferStatus;

/**
 * FtpListener for tests: logs messages, answers questions with fixed values and queues the
 * client events.
 */
public class TestListener implements FtpListener {
  public StringBuffer log = new StringBuffer();
  /** transfer mode: 0 ASCII, 1 binary, 2 auto */
  public int mode = 1;
  /** answer to the resume question */
  public boolean resume = true;
  /** answer to the overwrite question */
  public int overwrite = 0;
  public LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<Integer>();

  /** Waits for the next client event of this type (FtpEvent.TYPE_*); false on timeout. */
  public boolean await(int type) throws InterruptedException {
    Integer t;
    while ((t = events.poll(20, TimeUnit.SECONDS)) != null) {
      if (t.intValue() == type) {
        return true;
      }
    }
    return false;
  }

  public void onMessage(String msg) { log.append(msg); }
  public void onError(Throwable e) { log.append("ERROR " + e + "\n"); }
  public void showMessage(String title, String message) { log.append("BOX " + message + "\n"); }
  public void showBusy(String message) { }
  public void showProgress(TransferStatus status) { }
  public void showBusyWithCancel(ModelState job, String message) { }
  public boolean askOkCancel(String title, String message) { return resume; }
  public int askOverwrite(String title, String message) { return overwrite; }
  public void hideBusy() { }
  public int getTransferMode() { return mode; }
  public Properties getSettings() { return new Properties(); }
  public boolean hasAppletContext() { return false; }
  public void handleClientEvent(FtpEvent e) { events.add(e.getType()); }
}
