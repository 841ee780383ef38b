/*
 * Opens one owner frame for the whole class and answers each dialog from an Answer thread matched
 * by title, checking what the ask methods return for the pressed button.
 */
package unlimited.filebrowser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The dialogs answer with the button that was pressed. */
public class DialogsTest {

	/**
	 * Shared owner frame, opened before the first test and disposed after the last.
	 */
	static Frame frame;

	@BeforeClass
	public static void open() {
		frame = new Frame("owner");
		frame.setBounds(100, 100, 400, 300);
		frame.setVisible(true);
	}

	@AfterClass
	public static void close() {
		frame.dispose();
	}

	@Test(timeout = 20000)
	public void questionsReturnThePressedButton() {
		// Each title is distinct so an Answer thread can only match its own dialog.
		new Answer("q1", d -> Answer.press(d, "Ok"));
		assertTrue(Dialogs.askOkCancel(frame, "q1", "sure?", true));
		new Answer("q2", d -> Answer.press(d, "Cancel"));
		assertFalse(Dialogs.askOkCancel(frame, "q2", "sure?", true));
		new Answer("q3", d -> Answer.press(d, "Yes to All"));
		assertEquals(Dialogs.YES_TO_ALL, Dialogs.askYesNoAll(frame, "q3", "overwrite?", true));
		new Answer("q4", d -> Answer.press(d, "No"));
		assertEquals(Dialogs.NO, Dialogs.askYesNoAll2(frame, "q4", "overwrite?", true));
	}

	@Test(timeout = 20000)
	public void textQuestionsReturnWhatWasTypedOrNull() {
		new Answer("t1", d -> {
			// The text field is the first component of the dialog's second child panel; an action
			// event on it confirms with the typed text.
			TextField f = (TextField) ((Panel) d.getComponent(1)).getComponent(0);
			f.setText("newname.txt");
			f.dispatchEvent(new ActionEvent(f, ActionEvent.ACTION_PERFORMED, ""));
		});
		assertEquals("newname.txt", Dialogs.askTextWithValue(frame, "t1", "File name", "old.txt", false, true));
		new Answer("t2", d -> Answer.press(d, "Cancel"));
		// Cancel makes the text question return null.
		assertNull(Dialogs.askTextWithValue(frame, "t2", "Rename", "old.txt", false, true));
	}
}
