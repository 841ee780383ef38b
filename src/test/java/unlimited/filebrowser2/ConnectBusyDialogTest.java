/*
 * Answers the modal connect dialog from a helper thread and checks the typed values come back,
 * then checks that the busy dialog's stop button hands a cancel request to its state and hides the
 * dialog.
 */
package unlimited.filebrowser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import org.junit.Test;
import unlimited.net.ModelState;

public class ConnectBusyDialogTest {

	@Test(timeout = 20000)
	public void connectDialogHandsBackWhatWasTyped() {
		Frame frame = new Frame();
		ConnectDialog dialog = new ConnectDialog(frame);
		dialog.setHost("old.example");
		dialog.setPort(21);
		dialog.setUsername(null);
		// The Answer thread waits until the dialog shows, fills the fields and presses Connect;
		// setVisible blocks until then.
		new Answer("Connect", d -> {
			dialog.hostField.setText("127.0.0.1");
			dialog.portField.setText("2121");
			dialog.userField.setText("anna");
			dialog.passwordField.setText("secret");
			dialog.passiveBox.setState(true);
			Answer.press(d, "Connect");
		});
		dialog.setVisible(true);
		assertTrue(dialog.isConfirmed());
		assertEquals("127.0.0.1", dialog.getHost());
		assertEquals(2121, dialog.getPort());
		assertEquals("anna", dialog.getUsername());
		assertEquals("secret", dialog.getPassword());
		assertTrue(dialog.isPassive());

		new Answer("Connect", d -> {
			dialog.portField.setText("21x");
			Answer.press(d, "Cancel");
		});
		dialog.setVisible(true);
		assertFalse(dialog.isConfirmed());
		// A cancelled dialog with port text 21x reports port 0.
		assertEquals(0, dialog.getPort());
		dialog.dispose();
		frame.dispose();
	}

	@Test(timeout = 20000)
	public void busyDialogCancelSuspendsItsState() {
		final boolean[] suspended = {false};
		// setCancelRequested records its flag in suspended, so the test can see what the stop
		// button asked for.
		ModelState state = new ModelState() {
			public void setCancelRequested(boolean b) {
				suspended[0] = b;
			}

			public boolean isCancelRequested() {
				return !suspended[0];
			}

			public boolean isRunning() {
				return true;
			}

			public boolean isStopped() {
				return false;
			}

			public boolean isValid() {
				return true;
			}

			public void notifyChanged() {
			}
		};
		BusyDialog dialog = new BusyDialog(state, null, null, "Busy", "Deleting...", true, "Stop");
		// The constructor shows the dialog without blocking, so Stop can be pressed from this
		// thread.
		assertTrue(dialog.isShowing());
		Answer.press(dialog, "Stop");
		assertTrue(suspended[0]);
		assertFalse(dialog.isShowing());
	}
}
