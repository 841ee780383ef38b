/*
 * Checks that a transfer dialog follows the TransferStatus it is built with. A test subclass
 * returns fixed values and notifies its observers on each move. The test reads back the dialog's
 * title and status label after an update. It then checks that a finished transfer hides the dialog
 * without requesting cancel, and that pressing Cancel and confirming requests cancel and hides it.
 */
package unlimited.filebrowser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.Test;
import unlimited.ftp.UnlimitedFTPLite;
import unlimited.net.TransferStatus;

public class TransferDialogTest {

	/**
	 * getFilePercent and getFileElapsedTime return block, getBytesDone returns done, and isStopped
	 * and isCancelledByUser both return paused. setCancelRequested is recorded in stopped so the
	 * test can see whether the dialog asked to cancel.
	 */
	static class Status extends TransferStatus {
		int block;
		long done;
		boolean paused;
		boolean stopped;

		/**
		 * Marks the status changed before notifying, so observers receive this update.
		 */
		void move(int block, long done) {
			this.block = block;
			this.done = done;
			setChanged();
			notifyObservers();
		}

		public int getFilePercent() { return block; }
		public int getOverallPercent() { return 0; }
		public double getRate() { return 12.5; }
		public double getAverageRate() { return 12.5; }
		public String getStatusText() { return "notes.txt"; }
		public long getBytesDone() { return done; }
		public boolean isStopped() { return paused; }
		public long getBytesTotal() { return 10240; }
		public void setCancelRequested(boolean active) { stopped = active; }
		public double getFileElapsedTime() { return block; }
		public boolean isCancelledByUser() { return paused; }
		public int getFileCount() { return 1; }
		public int getFilesDone() { return 0; }
		public long getOverallBytesTotal() { return 0; }
		public long getOverallBytesDone() { return 0; }
	}

	@Test(timeout = 20000)
	public void followsItsTransferStatus() {
		Frame frame = new Frame();
		UnlimitedFTPLite applet = new UnlimitedFTPLite();
		frame.add(applet);
		// The Cancel button's text is read from this setting, and Answer.press later finds the
		// button by that text.
		applet.getSettings().setProperty("DIALOG.CANCEL", "Cancel");
		Status status = new Status();
		TransferDialog dialog = new TransferDialog(status, applet, frame, false);
		dialog.setVisible(true);
		// 40 for the file percent becomes the title "40%".
		status.move(40, 4096);
		assertEquals("40%", dialog.getTitle());
		assertEquals("notes.txt", dialog.statusLabel.getText());
		// paused makes isStopped and isCancelledByUser true. With all 10240 bytes done, the dialog
		// is expected to hide without calling setCancelRequested(true).
		status.paused = true;
		status.move(100, 10240);
		assertFalse(dialog.isShowing());
		assertFalse(status.stopped);

		Status cancelled = new Status();
		dialog = new TransferDialog(cancelled, applet, frame, false);
		dialog.setVisible(true);
		// Registered before Cancel is pressed, so a dialog titled "Confirm?" shown during the
		// press is answered with Ok. The cancel then counts as confirmed.
		new Answer("Confirm?", d -> Answer.press(d, "Ok"));
		Answer.press(dialog, "Cancel");
		assertTrue(cancelled.stopped);
		assertFalse(dialog.isShowing());
		frame.dispose();
	}
}
