/*
 * Asks for host, port, user, password and passive mode. Modal: setVisible(true) returns once OK,
 * Enter in a field, Cancel or closing the window has hidden it. The getters give the fields as
 * they stand whether or not the dialog was confirmed; getPort gives 0 for an empty or non-numeric
 * port.
 */
package unlimited.filebrowser2;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The caller fills the fields through the setters, calls setVisible(true), which blocks while the
 * modal dialog is up, then checks isConfirmed before reading the getters.
 */
public class ConnectDialog extends Dialog implements ActionListener {

	TextField hostField = new TextField(25);

	TextField portField = new TextField(6);

	TextField userField = new TextField(25);

	TextField passwordField = new TextField(25);

	Checkbox passiveBox = new Checkbox("Passive mode");

	Button okButton = new Button("Connect");

	Button cancelButton = new Button("Cancel");

	/**
	 * Set on each action and cleared by closing the window; showing the dialog again does not
	 * reset it.
	 */
	boolean confirmed = false;

	public ConnectDialog(Frame parent) {
		super(parent, "Connect", true);
		passwordField.setEchoChar('*');
		// Five rows of label and field; the last has an empty label so the passive checkbox lines
		// up under the fields.
		Panel fields = new Panel(new GridLayout(5, 2, 5, 5));
		fields.add(new Label("Host:"));
		fields.add(hostField);
		fields.add(new Label("Port:"));
		fields.add(portField);
		fields.add(new Label("User:"));
		fields.add(userField);
		fields.add(new Label("Password:"));
		fields.add(passwordField);
		fields.add(new Label(""));
		fields.add(passiveBox);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(okButton);
		buttons.add(cancelButton);
		setLayout(new BorderLayout());
		add(fields, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		// Enter in any of the four text fields fires an action event, which confirms the dialog
		// with the fields as they stand.
		hostField.addActionListener(this);
		portField.addActionListener(this);
		userField.addActionListener(this);
		passwordField.addActionListener(this);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				confirmed = false;
				setVisible(false);
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	public void actionPerformed(ActionEvent e) {
		// Every source but the Cancel button counts as confirmation: the Connect button and Enter
		// in each text field.
		confirmed = e.getSource() != cancelButton;
		setVisible(false);
	}

	public void setUsername(String s) {
		userField.setText(s == null ? "" : s);
	}

	public void setPassword(String s) {
		passwordField.setText(s == null ? "" : s);
	}

	public void setHost(String s) {
		hostField.setText(s == null ? "" : s);
	}

	/**
	 * Written as decimal digits; getPort reads the same text back, so setPort(2121) then getPort()
	 * gives 2121.
	 */
	public void setPort(int port) {
		portField.setText(String.valueOf(port));
	}

	public void setPassive(boolean b) {
		passiveBox.setState(b);
	}

	public String getUsername() {
		return userField.getText();
	}

	public String getPassword() {
		return passwordField.getText();
	}

	public String getHost() {
		return hostField.getText();
	}

	/**
	 * Blanks around the number are trimmed first, so " 2121 " gives 2121, and a signed value such
	 * as "-5" parses to -5 rather than 0.
	 */
	public int getPort() {
		try {
			return Integer.parseInt(portField.getText().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public boolean isPassive() {
		return passiveBox.getState();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
