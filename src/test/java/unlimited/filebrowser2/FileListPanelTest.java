/*
 * Exercises the file list panel on the AWT event thread. Each test starts from a shown frame whose
 * scroll container holds the panel, with a label, the current path "/", four encoded entries and a
 * listener that records every action command. The tests drive the panel with synthetic mouse and
 * key events and with direct calls. They then check what rows display, which names the selection
 * decodes to, which commands fire, and that a letter jump scrolls an entry above the view back
 * into sight.
 */
package unlimited.filebrowser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FileListPanelTest {

	Frame frame;

	FileListPanel panel;

	/**
	 * Action commands in firing order. The listener appends on the event thread, and the tests
	 * read the list only after invokeAndWait has returned.
	 */
	List<String> commands = new ArrayList<>();

	@Before
	public void show() throws Exception {
		// Building and showing the components inside invokeAndWait keeps AWT work on the event
		// thread, and the frame exists before any test method runs.
		EventQueue.invokeAndWait(() -> {
			frame = new Frame();
			ScrollContainer sc = new ScrollContainer();
			panel = new FileListPanel();
			panel.setCurrentPath("/");
			panel.setScrollContainer(sc);
			// Every lookup returns its key unchanged, so any text the panel reads from these
			// properties is the key itself.
			panel.setProperties(new Properties() {
				public String getProperty(String key) {
					return key;
				}
			});
			panel.setLabel("My Computer");
			sc.add(panel);
			frame.add(sc);
			frame.setBounds(50, 50, 300, 300);
			frame.setVisible(true);
			// The first entry is shown with the label set above, as parsesAndShowsEntries checks.
			// The other three start with '|' and split into fields on '<'.
			panel.setItems(new Vector<>(Arrays.asList("?/< < ", "|docs/< <2020-01-01", "|notes.txt<12<2020-01-02",
					"|share*< < ")));
			panel.addActionListener(e -> commands.add(e.getActionCommand()));
		});
	}

	@After
	public void close() {
		// Disposes the frame and its components, so frames do not pile up across tests.
		frame.dispose();
	}

	/**
	 * The item is fetched on the calling thread, and the press is delivered on the event thread at
	 * offset (5,5) with a click count of 1. modifiers chooses the button, for example BUTTON3_MASK
	 * for a right press. invokeAndWait returns only after the item has handled the event, so the
	 * following assertions see its effect.
	 */
	void press(int row, int modifiers) throws Exception {
		IconItem item = panel.getItemComponent(row);
		EventQueue.invokeAndWait(() -> item.dispatchEvent(
				new MouseEvent(item, MouseEvent.MOUSE_PRESSED, 0, modifiers, 5, 5, 1, false)));
	}

	@Test(timeout = 20000)
	public void parsesAndShowsEntries() {
		// Row 0 shows the label, not the "/" it decodes to, and "share*" is displayed without its
		// trailing '*'.
		assertEquals("My Computer", panel.getItemComponent(0).getText());
		assertEquals("docs", panel.getItemComponent(1).getText());
		assertEquals("notes.txt", panel.getItemComponent(2).getText());
		assertEquals("share", panel.getItemComponent(3).getText());
	}

	@Test(timeout = 20000)
	public void returnsDecodedNamesOfTheSelection() throws Exception {
		press(2, InputEvent.BUTTON1_MASK);
		assertEquals(2, panel.getSelectedIndex());
		// getItem returns decoded names: "notes.txt" for row 2 and "/" for row 0.
		assertEquals("notes.txt", panel.getItem(panel.getSelectedIndex()));
		assertEquals("/", panel.getItem(0));
		panel.selectAll();
		// With all rows selected, getItems lists the three entries with their "/" and "*" suffixes
		// kept, and row 0 is left out.
		assertEquals(Arrays.asList("docs/", "notes.txt", "share*"), panel.getItems());
		assertEquals(3, panel.getSelectedCount());
		panel.setCurrentPath("docs/");
		// Once the current path names an entry, getItems returns just that entry.
		assertEquals(Arrays.asList("docs/"), panel.getItems());
	}

	@Test(timeout = 20000)
	public void firesItsActions() throws Exception {
		panel.setKeyDeleteEnabled(true);
		// Two presses on row 1 give the first of the expected commands, an empty string. The
		// DELETE key release then fires "DELETE" because setKeyDeleteEnabled is on.
		press(1, InputEvent.BUTTON1_MASK);
		press(1, InputEvent.BUTTON1_MASK);
		IconItem item = panel.getItemComponent(1);
		EventQueue.invokeAndWait(() -> item.dispatchEvent(new KeyEvent(item, KeyEvent.KEY_RELEASED, 0, 0,
				KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(Arrays.asList("", "DELETE"), commands);
		// a right-click selects the row it is on before the popup opens
		panel.setRightClickEnabled(true);
		press(3, InputEvent.BUTTON3_MASK);
		assertEquals(3, panel.getSelectedIndex());
	}

	@Test(timeout = 20000)
	public void keysWorkWithNothingSelected() throws Exception {
		// dragging over a file clears the selection
		Point p = panel.getItemComponent(2).getLocationOnScreen();
		// selectFolderAt takes screen coordinates, so the point is 5 px inside row 2's on-screen
		// corner. Row 2 is notes.txt, a file, which leaves nothing selected (-1).
		panel.selectFolderAt(new Point(p.x + 5, p.y + 5));
		assertEquals(-1, panel.getSelectedIndex());
		IconItem item = panel.getItemComponent(2);
		// With no selection, VK_DOWN starts from the top and selects row 0.
		EventQueue.invokeAndWait(() -> item.dispatchEvent(new KeyEvent(item, KeyEvent.KEY_PRESSED, 0, 0,
				KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED)));
		assertEquals(0, panel.getSelectedIndex());
	}

	@Test(timeout = 20000)
	public void jumpsBackToAnEntryAboveTheView() throws Exception {
		// Two entries plus n10 to n59 make 52 rows, 0 to 51, so row 51 is n59.txt and the view is
		// scrolled well past row 1.
		Vector<String> names = new Vector<>(Arrays.asList("?/< < ", "|docs/< <2020-01-01"));
		for (int i = 10; i < 60; i++) {
			names.add("|n" + i + ".txt<1<2020-01-02");
		}
		EventQueue.invokeAndWait(() -> panel.setItems(names));
		IconItem last = panel.getItemComponent(51);
		EventQueue.invokeAndWait(() -> {
			// Both steps run in one event-thread task. Typing 'd' from n59.txt moves the selection
			// back up to row 1, "docs/", the one row starting with 'd'.
			panel.setCurrentPath("n59.txt");
			last.dispatchEvent(new KeyEvent(last, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_D, 'd'));
		});
		ScrollContainer sc = (ScrollContainer) panel.getParent();
		assertEquals(1, panel.getSelectedIndex());
		// Row 1's top lies at or below the scroll offset, so it is no longer above the visible
		// area.
		assertTrue(panel.getItemComponent(1).getY() >= sc.getScrollPosition().y);
	}

	@Test(timeout = 20000)
	public void smallIconKeepsTheIconHeight() {
		// The item gets a live item's font so getPreferredSize can measure text. A 4x4 image still
		// yields an icon height of 16, not 4.
		IconItem item = new IconItem("a.txt", new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB));
		item.setFont(panel.getItemComponent(1).getFont());
		item.getPreferredSize();
		assertEquals(16, item.getIconHeight());
	}
}
