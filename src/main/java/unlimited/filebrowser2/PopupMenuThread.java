/*
 * Shows the panel's popup menu for a right-button press, started by FileListPanel.mousePressed
 * once the pressed row is selected. The menu is built and shown on the event dispatch thread.
 * The Swing panel's SwingPopupMenuThread does the same through the protected constructor.
 */
package unlimited.filebrowser2;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;

public class PopupMenuThread extends Thread {

	Runnable show;

	public PopupMenuThread(FileListPanel panel, MouseEvent event) {
		this(() -> panel.showPopupMenu(event));
	}

	protected PopupMenuThread(Runnable show) {
		this.show = show;
	}

	public void run() {
		EventQueue.invokeLater(show);
	}
}
