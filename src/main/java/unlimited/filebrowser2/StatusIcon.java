/*
 * A small image icon (connection and security state, the "up" buttons, the drop-refused window).
 * It only paints its image; clicks go to the caller's MouseListener.
 */
package unlimited.filebrowser2;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class StatusIcon extends Canvas {

	Image icon;

	public StatusIcon(Image image) {
		icon = image;
	}

	public void setIcon(Image image) {
		icon = image;
		invalidate();
		repaint();
	}

	public Dimension getPreferredSize() {
		int w = icon == null ? -1 : icon.getWidth(this);
		int h = icon == null ? -1 : icon.getHeight(this);
		if (w <= 0 || h <= 0) {
			return new Dimension(16, 16);
		}
		return new Dimension(w, h);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public void paint(Graphics g) {
		if (icon != null) {
			g.drawImage(icon, 0, 0, this);
		}
	}

	public void update(Graphics g) {
		paint(g);
	}
}
