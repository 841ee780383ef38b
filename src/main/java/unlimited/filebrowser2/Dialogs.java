/*
 * Builds and shows small AWT dialogs (OK/Cancel, Yes/Yes to All/No/No to All, text entry, choice
 * list and message) and reports how each was closed. Every public static helper creates a fresh
 * Dialogs instance that owns the buttons, text field and pressed flags, puts them in a new Dialog
 * and registers itself as action and window listener. A button press sets its flag and closes the
 * dialog. The build method is blocked in setVisible(true) while a modal dialog is shown, and reads
 * the flags once that call returns. Frame overloads take a modal flag and center over the parent;
 * FtpApplet overloads are always modal, take button captions from the applet's settings and center
 * on the screen.
 */
package unlimited.filebrowser2;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;
import unlimited.ftp.FtpApplet;

/**
 * One instance serves one dialog: no code here ever sets a pressed flag back to false, so a reused
 * instance would carry an earlier answer forward.
 */
public class Dialogs implements ActionListener, WindowListener {

	/**
	 * Return codes of the Yes/No/All dialogs; buildYesNoAllDialog falls back to NO_TO_ALL whenever
	 * none of the other three flags is set.
	 */
	public static int YES = 0;

	public static int NO = 1;

	public static int YES_TO_ALL = 2;

	public static int NO_TO_ALL = 3;

	TextField inputField = new TextField(25);

	Button okButton = new Button("Ok");

	/**
	 * Set by the OK button or by Enter in inputField; stays false on Cancel or window close, which
	 * callers see as false or null.
	 */
	boolean okPressed = false;

	Button cancelButton = new Button("Cancel");

	Button yesButton = new Button("Yes");

	/**
	 * The three flags below work like this one; each is read only after the dialog has been
	 * hidden.
	 */
	boolean yesPressed = false;

	Button noButton = new Button("No");

	boolean noPressed = false;

	Button yesToAllButton = new Button("Yes to All");

	boolean yesToAllPressed = false;

	Button noToAllButton = new Button("No to All");

	boolean noToAllPressed = false;

	//======================================================================
	// Constructor

	public Dialogs() {
		// Every control reports to this one instance, so actionPerformed tells them apart by event
		// source alone.
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		yesToAllButton.addActionListener(this);
		noToAllButton.addActionListener(this);
		inputField.addActionListener(this);
	}

	//======================================================================
	// public methods

	public void actionPerformed(ActionEvent event) {
		// Each button sits in a panel added straight to the Dialog, so getParent().getParent() is
		// the Dialog itself; disposing of it releases the waiting setVisible(true). Cancel only
		// disposes of it, leaving okPressed false.
		if (event.getSource() == cancelButton)
			((Dialog) cancelButton.getParent().getParent()).dispose();
		if (event.getSource() == okButton) {
			okPressed = true;
			((Dialog) okButton.getParent().getParent()).dispose();
		}
		if (event.getSource() == yesButton) {
			yesPressed = true;
			((Dialog) yesButton.getParent().getParent()).dispose();
		}
		if (event.getSource() == noButton) {
			noPressed = true;
			((Dialog) noButton.getParent().getParent()).dispose();
		}
		if (event.getSource() == yesToAllButton) {
			yesToAllPressed = true;
			((Dialog) yesToAllButton.getParent().getParent()).dispose();
		}
		if (event.getSource() == noToAllButton) {
			noToAllPressed = true;
			((Dialog) noToAllButton.getParent().getParent()).dispose();
		}
		// Enter in the text field counts as OK. The field and okButton are in different panels of
		// the same dialog, so disposing of okButton's grandparent closes the dialog that holds the
		// field.
		if (event.getSource() == inputField) {
			okPressed = true;
			((Dialog) okButton.getParent().getParent()).dispose();
		}

	}

	public void windowActivated(WindowEvent event) {
	}

	public void windowClosed(WindowEvent event) {
	}

	/**
	 * Closing the window disposes of it without setting a flag, so it reads as Cancel: false from
	 * OK/Cancel, null from text entry, NO_TO_ALL from Yes/No, and the current selection from the
	 * choice dialog.
	 */
	public void windowClosing(WindowEvent event) {
		event.getWindow().dispose();
	}

	public void windowDeactivated(WindowEvent event) {
	}

	public void windowDeiconified(WindowEvent event) {
	}

	public void windowIconified(WindowEvent event) {
	}

	public void windowOpened(WindowEvent event) {
	}

	/**
	 * A new instance per call keeps flags left by earlier dialogs out of this answer.
	 */
	public static boolean askOkCancel(Frame f, String title, String message, boolean modal) {
		return new Dialogs().showOkCancelDialog(f, title, message, modal);
	}

	public static boolean askOkCancel(FtpApplet a, String title, String message) {
		return new Dialogs().showOkCancelDialog(a, title, message);
	}

	/**
	 * Builds the Yes/No/All dialog directly; askYesNoAll with a Frame reaches this same method
	 * through showYesNoAllDialog.
	 */
	public static int askYesNoAll2(Frame f, String title, String message, boolean modal) {
		return new Dialogs().buildYesNoAllDialog(f, title, message, modal);
	}

	public static int askYesNoAll(FtpApplet a, String title, String message) {
		return new Dialogs().buildYesNoAllDialog(a, title, message);
	}

	/**
	 * Runs through showYesNoAllDialog and then askYesNoAll2, so the dialog is built on a second
	 * fresh instance and this one's controls stay unused.
	 */
	public static int askYesNoAll(Frame f, String title, String message, boolean modal) {
		return new Dialogs().showYesNoAllDialog(f, title, message, modal);
	}

	/**
	 * Mirrors the Frame pair: goes through showYesNoAllDialog and askYesNoAll, ending in
	 * buildYesNoAllDialog on another new instance.
	 */
	public static int askYesNoAll2(FtpApplet a, String title, String message) {
		return new Dialogs().showYesNoAllDialog(a, title, message);
	}

	/**
	 * Same as askTextWithValue with an empty starting value.
	 */
	public static String askText(Frame f, String title, String message, boolean isPassword,
			boolean modal) {
		return askTextWithValue(f, title, message, "", isPassword, modal);
	}

	public static String askTextWithValue(Frame f, String title, String message, String value,
			boolean isPassword, boolean modal) {
		return new Dialogs().buildTextDialog(f, title, message, value, isPassword, modal);
	}

	public static String askChoice(Frame f, String title, Vector data, boolean modal) {
		return new Dialogs().buildChoiceDialog(f, title, data, modal);
	}

	public static String askText(FtpApplet a, String title, String message, boolean isPassword) {
		return askTextWithValue(a, title, message, "", isPassword);
	}

	public static String askTextWithValue(FtpApplet a, String title, String message, String value,
			boolean isPassword) {
		return new Dialogs().buildTextDialog(a, title, message, value, isPassword);
	}

	/**
	 * The result is always true; it only tells the caller the dialog has been shown.
	 */
	public static boolean showMessage(Frame f, String title, String message, boolean modal) {
		return new Dialogs().buildMessageDialog(f, title, message, modal);
	}

	public static boolean showMessage(FtpApplet a, String title, String message) {
		return new Dialogs().buildMessageDialog(a, title, message);
	}

	//======================================================================
	// private methods

	private boolean showOkCancelDialog(Frame parent, String title, String message, boolean modal) {
		// With modal false, setVisible(true) returns at once, before any button can be pressed, so
		// this method then returns false.
		Dialog d = new Dialog(parent, title, modal);
		// Two equal rows: the message label on top, the button panel below.
		d.setLayout(new GridLayout(2, 1, 10, 10));
		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(new Label(message, Label.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		d.add(buttonPanel);

		// show dialog
		d.pack();

		// pack() must already have run so getSize() holds the real dialog size. A parent x of 0
		// sends the dialog to the screen center; otherwise it is centered over the parent, e.g.
		// parent at x 100, 800 wide, dialog 300 wide gives 100 + 400 - 150 = 350.
		if (parent.getLocation().x != 0)
			d.setLocation(parent.getLocation().x
					+ (parent.getSize().width / 2 - d.getSize().width / 2),
					parent.getLocation().y
							+ (parent.getSize().height / 2 - d.getSize().height / 2));
		else
			d.setLocation(parent.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2,
					parent.getToolkit().getScreenSize().height / 2 - d.getSize().height / 2);

		// Blocks until a button or a window close hides the modal dialog; only then do the flags
		// hold the answer.
		d.setVisible(true);
		if (okPressed)
			return true;
		else
			return false;
	}

	private boolean showOkCancelDialog(FtpApplet app, String title, String message) {
		// The parent comes from the applet and modality is fixed to true, so setVisible below
		// always waits for an answer.
		Dialog d = new Dialog(app.getParentFrame(), title, true);
		d.setLayout(new GridLayout(2, 1, 10, 10));
		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(new Label(message, Label.CENTER));
		// Captions are replaced from the applet's settings, overriding the defaults given when the
		// buttons were created.
		okButton.setLabel(app.getSettings().getProperty("DIALOG.OK"));
		cancelButton.setLabel(app.getSettings().getProperty("DIALOG.CANCEL"));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		d.add(buttonPanel);

		// show dialog
		d.pack();

		// Always centered on the screen, whatever the applet frame's position.
		d.setLocation(app.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2, app
				.getToolkit().getScreenSize().height
				/ 2 - d.getSize().height / 2);

		d.setVisible(true);
		if (okPressed)
			return true;
		else
			return false;
	}

	/**
	 * Delegates to the static askYesNoAll2, which builds the dialog on another new Dialogs
	 * instance.
	 */
	private int showYesNoAllDialog(Frame parent, String title, String message, boolean modal) {
		return askYesNoAll2(parent, title, message, modal);
	}

	private int showYesNoAllDialog(FtpApplet app, String title, String message) {
		return askYesNoAll(app, title, message);
	}

	/**
	 * Buttons appear in the order Yes, Yes to All, No, No to All in one centered row under the
	 * message.
	 */
	private int buildYesNoAllDialog(Frame parent, String title, String message, boolean modal) {
		Dialog d = new Dialog(parent, title, modal);
		d.setLayout(new GridLayout(2, 1, 10, 10));
		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(new Label(message, Label.CENTER));
		buttonPanel.add(yesButton);
		buttonPanel.add(yesToAllButton);
		buttonPanel.add(noButton);
		buttonPanel.add(noToAllButton);
		d.add(buttonPanel);

		// show dialog
		d.pack();

		if (parent.getLocation().x != 0)
			d.setLocation(parent.getLocation().x
					+ (parent.getSize().width / 2 - d.getSize().width / 2),
					parent.getLocation().y
							+ (parent.getSize().height / 2 - d.getSize().height / 2));
		else
			d.setLocation(parent.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2,
					parent.getToolkit().getScreenSize().height / 2 - d.getSize().height / 2);

		d.setVisible(true);
		// Flags are tested in a fixed order with NO_TO_ALL as the fallback, so a window close or a
		// non-modal return also yields NO_TO_ALL.
		if (yesPressed)
			return YES;
		if (noPressed)
			return NO;
		if (yesToAllPressed)
			return YES_TO_ALL;
		else
			return NO_TO_ALL;
	}

	private int buildYesNoAllDialog(FtpApplet app, String title, String message) {
		Dialog d = new Dialog(app.getParentFrame(), title, true);
		d.setLayout(new GridLayout(2, 1, 10, 10));
		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(new Label(message, Label.CENTER));

		// All four captions come from the applet's settings under the DIALOG.* keys.
		yesButton.setLabel(app.getSettings().getProperty("DIALOG.YES"));
		yesToAllButton.setLabel(app.getSettings().getProperty("DIALOG.YESALL"));
		noButton.setLabel(app.getSettings().getProperty("DIALOG.NO"));
		noToAllButton.setLabel(app.getSettings().getProperty("DIALOG.NOALL"));

		buttonPanel.add(yesButton);
		buttonPanel.add(yesToAllButton);
		buttonPanel.add(noButton);
		buttonPanel.add(noToAllButton);
		d.add(buttonPanel);

		// show dialog
		d.pack();

		d.setLocation(app.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2, app
				.getToolkit().getScreenSize().height
				/ 2 - d.getSize().height / 2);

		d.setVisible(true);
		if (yesPressed)
			return YES;
		if (noPressed)
			return NO;
		if (yesToAllPressed)
			return YES_TO_ALL;
		else
			return NO_TO_ALL;
	}

	private String buildTextDialog(Frame parent, String title, String message, String value,
			boolean isPassword, boolean modal) {
		Dialog d = new Dialog(parent, title, modal);
		// Typed characters are echoed as '*' for password entry; the field belongs to this
		// instance, so later dialogs are not masked.
		if (isPassword)
			inputField.setEchoChar('*');
		// The field starts with the given value, which is empty when called through askText.
		inputField.setText(value);

		// Message on top, input field in the middle, OK and Cancel at the bottom.
		d.setLayout(new BorderLayout(10, 5));
		d.addWindowListener(this);

		Panel fieldPanel;
		Panel buttonPanel;

		//build panel
		d.add(new Label(message, Label.LEFT), BorderLayout.NORTH);
		fieldPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		fieldPanel.add(inputField);
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(fieldPanel, BorderLayout.CENTER);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		d.add(buttonPanel, BorderLayout.SOUTH);

		// show dialog
		d.pack();

		if (parent.getLocation().x != 0)
			d.setLocation(parent.getLocation().x
					+ (parent.getSize().width / 2 - d.getSize().width / 2),
					parent.getLocation().y
							+ (parent.getSize().height / 2 - d.getSize().height / 2));
		else
			d.setLocation(parent.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2,
					parent.getToolkit().getScreenSize().height / 2 - d.getSize().height / 2);

		d.setVisible(true);
		// Returns the edited text on OK or Enter and null on Cancel or close, so callers can tell
		// an empty entry from a cancelled one.
		if (okPressed)
			return inputField.getText();
		else
			return null;
	}

	private String buildTextDialog(FtpApplet app, String title, String message, String value,
			boolean isPassword) {
		Dialog d = new Dialog(app.getParentFrame(), title, true);
		if (isPassword)
			inputField.setEchoChar('*');
		inputField.setText(value);

		// Same layout as the Frame version except for a vertical gap of 10 instead of 5.
		d.setLayout(new BorderLayout(10, 10));
		d.addWindowListener(this);

		Panel fieldPanel;
		Panel buttonPanel;

		//build panel
		d.add(new Label(message, Label.LEFT), BorderLayout.NORTH);
		fieldPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 10, 0));
		fieldPanel.add(inputField);

		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(fieldPanel, BorderLayout.CENTER);

		okButton.setLabel(app.getSettings().getProperty("DIALOG.OK"));
		cancelButton.setLabel(app.getSettings().getProperty("DIALOG.CANCEL"));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		d.add(buttonPanel, BorderLayout.SOUTH);

		// show dialog
		d.pack();

		d.setLocation(app.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2, app
				.getToolkit().getScreenSize().height
				/ 2 - d.getSize().height / 2);

		d.setVisible(true);
		if (okPressed)
			return inputField.getText();
		else
			return null;
	}

	/**
	 * Offers the data as a drop-down with only an OK button; there is no Cancel, and the selection
	 * is returned however the dialog closes.
	 */
	private String buildChoiceDialog(Frame parent, String title, Vector data, boolean modal) {
		Dialog d = new Dialog(parent, title, modal);
		d.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
		Choice ch = new Choice();

		// Each element is shown by its toString(), so the Vector may hold any objects but the
		// result is the displayed string.
		for (int i = 0; i < data.size(); i++)
			ch.addItem(data.elementAt(i).toString());

		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(ch);
		buttonPanel.add(okButton);
		d.add(buttonPanel);

		// show dialog
		d.pack();

		if (parent.getLocation().x != 0)
			d.setLocation(parent.getLocation().x
					+ (parent.getSize().width / 2 - d.getSize().width / 2),
					parent.getLocation().y
							+ (parent.getSize().height / 2 - d.getSize().height / 2));
		else
			d.setLocation(parent.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2,
					parent.getToolkit().getScreenSize().height / 2 - d.getSize().height / 2);

		d.setVisible(true);
		// Gives the first item unless the user picked another; a non-modal dialog returns the
		// first item at once, and an empty data Vector leaves no item to return.
		return ch.getSelectedItem();

	}

	/**
	 * Shows the message in a MessageArea above a single OK button and returns true however the
	 * dialog closes.
	 */
	private boolean buildMessageDialog(Frame parent, String title, String message, boolean modal) {
		Dialog d = new Dialog(parent, title, modal);
		d.setLayout(new BorderLayout(5, 5));
		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(new MessageArea(message), BorderLayout.CENTER);
		buttonPanel.add(okButton);
		d.add(buttonPanel, BorderLayout.SOUTH);

		// show dialog
		d.pack();

		if (parent.getLocation().x != 0)
			d.setLocation(parent.getLocation().x
					+ (parent.getSize().width / 2 - d.getSize().width / 2),
					parent.getLocation().y
							+ (parent.getSize().height / 2 - d.getSize().height / 2));
		else
			d.setLocation(parent.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2,
					parent.getToolkit().getScreenSize().height / 2 - d.getSize().height / 2);

		d.setVisible(true);
		return true;

	}

	private boolean buildMessageDialog(FtpApplet app, String title, String message) {
		Dialog d = new Dialog(app.getParentFrame(), title, true);
		d.setLayout(new BorderLayout(5, 5));
		d.addWindowListener(this);

		Panel buttonPanel;

		//build panel
		buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		d.add(new MessageArea(message), BorderLayout.CENTER);
		// Only the OK caption is localized, since this dialog has no other button.
		okButton.setLabel(app.getSettings().getProperty("DIALOG.OK"));
		buttonPanel.add(okButton);
		d.add(buttonPanel, BorderLayout.SOUTH);

		// show dialog
		d.pack();

		d.setLocation(app.getToolkit().getScreenSize().width / 2 - d.getSize().width / 2, app
				.getToolkit().getScreenSize().height
				/ 2 - d.getSize().height / 2);

		d.setVisible(true);
		return true;

	}
}
