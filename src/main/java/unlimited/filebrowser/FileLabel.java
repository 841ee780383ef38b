/*
 * One cell of the Swing file panel: a row name with its icon, a size or date cell, or a column
 * header. The icon is kept while hidden; the indent is ten pixels per prefix character, as in
 * IconItem. toString gives the text, which the drag hands on.
 */
package unlimited.filebrowser;

import java.awt.Image;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class FileLabel extends JLabel {

	Icon fileIcon;

	public FileLabel(String text) {
		this(text, null);
	}

	public FileLabel(String text, Image icon) {
		super(text);
		if (icon != null) {
			fileIcon = new ImageIcon(icon);
		}
		setIcon(fileIcon);
		setOpaque(true);
	}

	public void setIconVisible(boolean visible) {
		setIcon(visible ? fileIcon : null);
	}

	public void setIndent(int level) {
		setBorder(new EmptyBorder(0, level * 10, 0, 0));
	}

	public String toString() {
		return getText();
	}
}
