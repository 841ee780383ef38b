package unlimited.ftp;

import java.awt.Button;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK button of the certificate dialog opened from the secure icon: closes the window it sits in.
 */
class CloseWindowButton extends Button implements ActionListener {

	UnlimitedFTP applet;

	CloseWindowButton(UnlimitedFTP applet, String label) {
		super(label);
		this.applet = applet;
		addActionListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		Container c = getParent();
		while (c != null && !(c instanceof Window)) {
			c = c.getParent();
		}
		if (c != null) {
			c.setVisible(false);
			((Window)c).dispose();
		}
	}
}
