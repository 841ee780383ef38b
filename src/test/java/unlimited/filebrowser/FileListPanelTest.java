/*
 * Drives the Swing file list panel on the event thread: feeding it a listing, reading back rows
 * and selected entries, selecting by path or typed letter, and sending it mouse and key events.
 * Listing strings start with ? for the header row holding the folder and | for entries, with
 * fields split by <; the panel shows names without the trailing slash but hands them back with it.
 */
package unlimited.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class FileListPanelTest {

	@Test(timeout = 20000)
	public void parsesShowsSelectsAndFires() throws Exception {
		FileListPanel panel = new FileListPanel();
		List<String> commands = new ArrayList<>();
		JFrame frame = new JFrame();
		// Setup runs inside invokeAndWait so the panel is built and shown on the event thread
		// before the asserts read its model.
		SwingUtilities.invokeAndWait(() -> {
			panel.setCurrentPath("/");
			panel.setScrollPane(new JScrollPane(panel));
			panel.setProperties(new Properties());
			panel.setLabel("/srv/");
			frame.add(panel.scrollPane);
			frame.setBounds(50, 50, 300, 300);
			frame.setVisible(true);
			panel.setItems(new Vector<>(Arrays.asList("?/srv/< < ", "|pub/< <2020-01-01", "|notes.txt<12<2020-01-02")));
			panel.addActionListener(e -> commands.add(e.getActionCommand()));
		});
		assertEquals("/srv/", panel.mainList.getModel().getElementAt(0).toString());
		assertEquals("pub", panel.mainList.getModel().getElementAt(1).toString());
		assertEquals("notes.txt", panel.mainList.getModel().getElementAt(2).toString());

		SwingUtilities.invokeAndWait(() -> panel.selectAll());
		// getItems returns the selected entries and leaves out the header row, so selecting all
		// gives two names.
		assertEquals(Arrays.asList("pub/", "notes.txt"), panel.getItems());
		assertEquals(2, panel.getSelectedCount());
		// setCurrentPath selects the entry whose name matches the given path.
		panel.setCurrentPath("notes.txt");
		assertEquals("notes.txt", panel.getItem(panel.getSelectedIndex()));

		// A click count of 2 at (5, 20) counts as a double click and fires one action, whose
		// command is empty.
		SwingUtilities.invokeAndWait(() -> panel.mainList.dispatchEvent(
				new MouseEvent(panel.mainList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false)));
		assertEquals(Arrays.asList(""), commands);
		frame.dispose();
	}

	/** Detailed view: row 0 is the header, so entry i is row i + 1. */
	@Test(timeout = 20000)
	public void detailedViewMapsEntriesBelowTheHeaderRow() throws Exception {
		FileListPanel panel = new FileListPanel();
		// A one-element array serves as a counter the listener lambda can change.
		int[] moves = {0};
		Properties messages = new Properties();
		messages.load(FileListPanel.class.getResourceAsStream("/lang_en.txt"));
		JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(() -> {
			panel.setScrollPane(new JScrollPane(panel));
			panel.setProperties(messages);
			panel.setDetailedView(true);
			frame.add(panel.scrollPane);
			frame.setBounds(50, 50, 300, 300);
			frame.setVisible(true);
			Vector<String> list = new Vector<>(Arrays.asList("?/srv/< < ", "|pub/< <2020-01-01", "|notes.txt<12<2020-01-02"));
			panel.setItems(list);
			// Setting the same listing twice checks that the panel's move forwarding is not
			// registered again per listing.
			panel.setItems(list);
			panel.addMouseMotionListener(new MouseAdapter() {
				public void mouseMoved(MouseEvent e) { moves[0]++; }
			});
		});
		SwingUtilities.invokeAndWait(() -> {
			panel.mainList.dispatchEvent(new MouseEvent(panel.mainList, MouseEvent.MOUSE_MOVED, 0, 0, 5, 40, 0, false));
			assertEquals("one move event, not one per listing", 1, moves[0]);

			panel.setCurrentPath("notes.txt");
			assertEquals("notes.txt", panel.getItem(panel.getSelectedIndex()));
			// A name not in the listing clears the selection.
			panel.setCurrentPath("gone.txt");
			assertTrue(panel.getItems().isEmpty());
			// typing with no row selected finds the first match; a letter with none after it keeps the selection
			panel.keyPressed(new KeyEvent(panel.mainList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_N, 'n'));
			assertEquals(Arrays.asList("notes.txt"), panel.getItems());
			panel.keyPressed(new KeyEvent(panel.mainList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_Z, 'z'));
			assertEquals(Arrays.asList("notes.txt"), panel.getItems());

			// A right-button press at (5, 8), inside the header row; the test only checks that
			// showPopupMenu returns without an exception for both selections below.
			MouseEvent right = new MouseEvent(panel.mainList, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 8, 1, true, MouseEvent.BUTTON3);
			panel.select(0); // the header row alone: no entry, no menu
			panel.showPopupMenu(right);
			panel.mainList.setSelectionInterval(0, 3); // header and entries, as Ctrl+A selects
			panel.showPopupMenu(right);
		});
		frame.dispose();
	}
}
