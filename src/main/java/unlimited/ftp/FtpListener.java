package unlimited.ftp;

import java.util.Properties;
import unlimited.net.ModelState;
import unlimited.net.TransferStatus;

/**
 * Callbacks of FtpConnection/FtpClient2 to the applet.
 */
public interface FtpListener {
  /** Appends text to the log. */
  void onMessage(String msg);
  void onError(Throwable e);
  /** Shows a message box (title, message). */
  void showMessage(String title, String message);
  /** Opens the busy dialog with this message. */
  void showBusy(String message);
  /** Opens the progress window for a running transfer. */
  void showProgress(TransferStatus status);
  /** Opens a busy dialog whose cancel button stops the job. */
  void showBusyWithCancel(ModelState job, String message);
  /** OK/Cancel question. */
  boolean askOkCancel(String title, String message);
  /** Overwrite question: 0 yes, 1 no, 2 yes to all, 3 no to all. */
  int askOverwrite(String title, String message);
  /** Closes the busy dialog. */
  void hideBusy();
  /** Transfer mode: 0 ASCII, 1 binary, 2 auto, 3 MacBinary. */
  int getTransferMode();
  Properties getSettings();
  /** True when the listener is an applet with an applet context. */
  boolean hasAppletContext();
  void handleClientEvent(FtpEvent e);
}
