/*
 * The text of a Dialogs message: one left-aligned Label per line of the message.
 */
package unlimited.filebrowser2;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

public class MessageArea extends Panel {

	public MessageArea(String message) {
		StringTokenizer lines = new StringTokenizer(message == null ? "" : message.replace("\r", ""), "\n");
		setLayout(new GridLayout(Math.max(1, lines.countTokens()), 1));
		if (!lines.hasMoreTokens()) {
			add(new Label(""));
		}
		while (lines.hasMoreTokens()) {
			add(new Label(lines.nextToken(), Label.LEFT));
		}
	}

	public Insets getInsets() {
		return new Insets(5, 10, 5, 10);
	}
}
