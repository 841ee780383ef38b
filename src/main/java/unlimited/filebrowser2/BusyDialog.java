/*
 * A non-modal "please wait" window: the busy icon beside a message, shown by the constructor and
 * closed by its owner with setVisible(false) and dispose(). With cancellable, a Cancel button (or
 * closing the window) suspends the ModelState of the running job, which is how the jobs are asked
 * to stop, and hides the dialog.
 */
package unlimited.filebrowser2;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import unlimited.net.ModelState;

public class BusyDialog extends Dialog implements ActionListener {

	ModelState state;

	Button cancelButton;

	public BusyDialog(Frame parent, Image icon, String title, String message) {
		this(null, parent, icon, title, message, false, null);
	}

	public BusyDialog(ModelState state, Frame parent, Image icon, String title, String message,
			boolean cancellable, String cancelLabel) {
		super(parent, title, false);
		this.state = state;
		setLayout(new BorderLayout(10, 10));
		add(new StatusIcon(icon), BorderLayout.WEST);
		add(new Label(message), BorderLayout.CENTER);
		if (cancellable) {
			cancelButton = new Button(cancelLabel);
			cancelButton.addActionListener(this);
			Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
			buttons.add(cancelButton);
			add(buttons, BorderLayout.SOUTH);
		}
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				if (cancelButton != null) {
					cancel();
				}
			}
		});
		pack();
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		cancel();
	}

	/** Closed from another thread, the dispose is handed to the event thread (waiting for it there could hang). */
	public void dispose() {
		if (EventQueue.isDispatchThread()) {
			super.dispose();
		} else {
			EventQueue.invokeLater(this::dispose);
		}
	}

	void cancel() {
		state.setCancelRequested(true);
		setVisible(false);
		dispose();
	}
}
