/*
 * Stand-in for the advertising banner of the unlicensed applet. The ad service is not rebuilt:
 * this component shows no ad, loads no image, opens and tracks no URL and touches no network. It
 * keeps the image and click addresses it is given and is an empty strip.
 */
package unlimited.filebrowser2;

import java.awt.Canvas;
import java.awt.Dimension;
import java.applet.Applet;

public class AdBanner extends Canvas {

	String imageUrl;

	String clickUrl;

	public AdBanner(Applet applet, String imageUrl, String clickUrl) {
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;
	}

	public Dimension getPreferredSize() {
		return new Dimension(0, 0);
	}
}
