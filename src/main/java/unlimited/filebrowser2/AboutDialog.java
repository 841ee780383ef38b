/*
 * The About box: product name and version above the OK button the caller hands in. The
 * constructor builds, centres and shows the dialog itself; OK or closing the window disposes it.
 */
package unlimited.filebrowser2;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AboutDialog extends Dialog implements ActionListener {

	public AboutDialog(Frame parent, String title, String productName, String version, Button okButton,
			AppletContext context) {
		super(parent, title, true);
		setLayout(new BorderLayout());
		Panel text = new Panel(new GridLayout(2, 1));
		text.add(new Label(productName, Label.CENTER));
		text.add(new Label(version, Label.CENTER));
		add(text, BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(okButton);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		close();
	}

	void close() {
		setVisible(false);
		dispose();
	}
}
