package unlimited.filebrowser2;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.function.Consumer;

/** Answers a dialog from another thread: waits until it shows, then runs the given action on it. */
public class Answer extends Thread {

	final String title;

	final Consumer<Dialog> action;

	public Answer(String title, Consumer<Dialog> action) {
		this.title = title;
		this.action = action;
		setDaemon(true);
		start();
	}

	public void run() {
		try {
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
						// give the modal loop time to start, then answer on the event thread
						Thread.sleep(200);
						EventQueue.invokeAndWait(() -> action.accept((Dialog) w));
						return;
					}
				}
				Thread.sleep(50);
			}
		} catch (InterruptedException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/** Presses the button with this label inside c. */
	public static void press(Container c, String label) {
		Button b = find(c, label);
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	static Button find(Container c, String label) {
		for (Component k : c.getComponents()) {
			if (k instanceof Button && label.equals(((Button) k).getLabel())) {
				return (Button) k;
			}
			if (k instanceof Container && find((Container) k, label) != null) {
				return find((Container) k, label);
			}
		}
		return null;
	}
}
