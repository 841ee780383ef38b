/*
 * Shows the Swing panel's popup menu for a right-button press on the main list, on the event
 * dispatch thread; the AWT panel's PopupMenuThread with this panel type.
 */
package unlimited.filebrowser;

import java.awt.event.MouseEvent;
import unlimited.filebrowser2.PopupMenuThread;

public class SwingPopupMenuThread extends PopupMenuThread {

	public SwingPopupMenuThread(FileListPanel panel, MouseEvent event) {
		super(() -> panel.showPopupMenu(event));
	}
}
