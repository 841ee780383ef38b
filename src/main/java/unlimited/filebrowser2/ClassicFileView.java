/*
 * The plain text list view the Pro applet uses with CLASSICFILELIST: FileList's view joined to
 * FileView. It wraps one FileList and passes its action, item, key and mouse-motion events on with
 * this view as the source; an action (double-click or Enter) carries an empty command, never the
 * row text. Popup flags, drop points and addEntry mean nothing here and are ignored.
 */
package unlimited.filebrowser2;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Properties;
import java.util.Vector;

/**
 * Registers itself with its one FileList as action, item, key and mouse-motion listener and
 * forwards each event to the listeners added here, so the applet registers on this view and not on
 * the list.
 */
public class ClassicFileView extends Panel implements FileView, ItemSelectable, ActionListener, ItemListener,
		KeyListener, MouseMotionListener {

	FileList list = new FileList();

	/**
	 * Each listener field is an AWTEventMulticaster chain: null until the first add, the listener
	 * itself after one add, a multicaster after more; every forwarding method checks for null
	 * first.
	 */
	ActionListener actionListener;

	ItemListener itemListener;

	KeyListener keyListener;

	MouseMotionListener motionListener;

	public ClassicFileView() {
		setLayout(new BorderLayout());
		add(list, BorderLayout.CENTER);
		list.addActionListener(this);
		list.addItemListener(this);
		list.addKeyListener(this);
		list.addMouseMotionListener(this);
	}

	public void setItems(Vector v) {
		list.setItems(v);
	}

	public String getItem(int i) {
		return list.getEntryName(i);
	}

	public Vector getItems() {
		return list.getSelectedEntries();
	}

	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	public int getSelectedCount() {
		return list.getSelectedCount();
	}

	public void selectAll() {
		list.selectAll();
	}

	public void setLabel(String s) {
		list.setLabel(s);
	}

	public void setProperties(Properties p) {
		list.setProperties(p);
	}

	/**
	 * With no entries yet there is nothing to match, so s is handed on as the separator;
	 * afterwards only the first entry whose decoded name equals s exactly is selected, and no
	 * match leaves the selection as it was.
	 */
	public void setCurrentPath(String s) {
		if (list.entries == null) {
			list.setSeparator(s); // FileList's separator
			return;
		}
		for (int i = 0; i < list.entries.size(); i++) {
			if (list.getEntryName(i).equals(s)) {
				list.select(i);
				break;
			}
		}
	}

	/**
	 * This flag and the following ones up to selectFolderAt are accepted and ignored.
	 */
	public void setChmodAllowed(boolean b) {
	}

	public void setOpenEnabled(boolean b) {
	}

	public void setDeleteEnabled(boolean b) {
	}

	public void setRenameEnabled(boolean b) {
	}

	public void setTransferEnabled(boolean b) {
	}

	public void setDropAllowed(boolean b) {
	}

	public void addEntry(String s) {
	}

	public Point getDropPoint() {
		return null;
	}

	public void selectFolderAt(Point p) {
	}

	public synchronized void addActionListener(ActionListener l) {
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void addItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.add(itemListener, l);
	}

	/**
	 * Only item listeners can be removed; the other chains only grow.
	 */
	public synchronized void removeItemListener(ItemListener l) {
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}

	public synchronized void addKeyListener(KeyListener l) {
		keyListener = AWTEventMulticaster.add(keyListener, l);
	}

	public synchronized void addMouseMotionListener(MouseMotionListener l) {
		motionListener = AWTEventMulticaster.add(motionListener, l);
	}

	public Object[] getSelectedObjects() {
		return list.getSelectedObjects();
	}

	/**
	 * The list's own command is dropped: listeners always get an empty command with this view as
	 * source, so they read the selection through getItems or getSelectedIndex.
	 */
	public void actionPerformed(ActionEvent e) {
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	/**
	 * Rebuilt with this view as source; id, item and state change are copied from the list's
	 * event.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (itemListener != null) {
			itemListener.itemStateChanged(new ItemEvent(this, e.getID(), e.getItem(), e.getStateChange()));
		}
	}

	public void keyPressed(KeyEvent e) {
		if (keyListener != null) {
			keyListener.keyPressed(forward(e));
		}
	}

	public void keyReleased(KeyEvent e) {
		if (keyListener != null) {
			keyListener.keyReleased(forward(e));
		}
	}

	public void keyTyped(KeyEvent e) {
		if (keyListener != null) {
			keyListener.keyTyped(forward(e));
		}
	}

	/**
	 * A new event carrying id, time, modifiers, key code and key char, with this view as its
	 * source.
	 */
	KeyEvent forward(KeyEvent e) {
		return new KeyEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar());
	}

	/**
	 * Mouse-motion events are handed on as received, so their source and coordinates are still the
	 * FileList's.
	 */
	public void mouseDragged(MouseEvent e) {
		if (motionListener != null) {
			motionListener.mouseDragged(e);
		}
	}

	public void mouseMoved(MouseEvent e) {
		if (motionListener != null) {
			motionListener.mouseMoved(e);
		}
	}
}
