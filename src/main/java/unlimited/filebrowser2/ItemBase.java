/*
 * Superclass of IconItem: the heavyweight component each list row paints itself on.
 */
package unlimited.filebrowser2;

import java.awt.Canvas;

public abstract class ItemBase extends Canvas {
}
