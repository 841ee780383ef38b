/*
 * A ScrollPane that shows scrollbars as needed by default.
 */
package unlimited.filebrowser2;

import java.awt.Component;
import java.awt.ScrollPane;

public class ScrollContainer extends ScrollPane
{

	public ScrollContainer() {
		super(ScrollPane.SCROLLBARS_AS_NEEDED);
	}

	public ScrollContainer(int policy) {
		super(policy);
	}


  /**
	* Add a Component to the layout.
	*/
	public void addComponent(Component c)
	{
		// A ScrollPane holds a single child, so this replaces any current one.
		addImpl(c, null, 0);
	}

}
