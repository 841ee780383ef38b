/*
 * The file view both applets hold their local and remote lists as (UnlimitedFTPLite's localTree and
 * remoteTree, UnlimitedFTP's localView and remoteView). Entries come in through setItems as
 * "name<size<date" strings with the '?' and '|' prefixes the implementors decode; getItem and
 * getItems give the decoded names back. The set*Enabled and set*Allowed flags switch popup items and drops.
 * Events carry the view itself as their source.
 */
package unlimited.filebrowser2;

import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.Properties;
import java.util.Vector;

public interface FileView {

	public void setChmodAllowed(boolean b);

	public void setOpenEnabled(boolean b);

	public void setDeleteEnabled(boolean b);

	public void setRenameEnabled(boolean b);

	public void setTransferEnabled(boolean b);

	/** Caption of the '?' row. */
	public void setLabel(String s);

	public void setDropAllowed(boolean b);

	public void addActionListener(ActionListener l);

	public void addItemListener(ItemListener l);

	public int getSelectedIndex();

	/** Decoded name of entry i. */
	public String getItem(int i);

	/** Decoded names of the selected entries. */
	public Vector getItems();

	/** Selects every entry that is not a '?' row. */
	public void selectAll();

	public void setItems(Vector v);

	public void addEntry(String s);

	/** Number of selected entries. */
	public int getSelectedCount();

	public void addKeyListener(KeyListener l);

	public void addMouseMotionListener(MouseMotionListener l);

	/** The last drop point, in screen coordinates. */
	public Point getDropPoint();

	/** Selects the folder under the screen point p. */
	public void selectFolderAt(Point p);

	/** Selects the entry named s; while the view has no entries, s is its side's separator. */
	public void setCurrentPath(String s);

	public void setProperties(Properties p);
}
