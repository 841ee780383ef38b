/*
 * Checks that the AWT file view shows a listing with indented names, selects an entry by path, and
 * re-sends the item, action and key events of its inner list with the view itself as source.
 */
package unlimited.filebrowser2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import org.junit.Test;

public class ClassicFileViewTest {

	@Test(timeout = 20000)
	public void forwardsEventsWithTheViewAsSource() throws Exception {
		Frame frame = new Frame();
		ClassicFileView view = new ClassicFileView();
		view.setCurrentPath("/");
		frame.add(view);
		frame.setBounds(50, 50, 300, 300);
		frame.setVisible(true);
		view.setLabel("/home/anna/");
		view.setItems(new Vector<>(Arrays.asList("?/home/anna/< < ", "|GET< < ", "|readme.txt<5<d")));
		// Entry names appear in the list with two leading spaces; row 0 holds the folder label.
		assertEquals("  GET", view.list.getItem(1));
		List<AWTEvent> events = new ArrayList<>();
		view.addActionListener(events::add);
		view.addItemListener(events::add);
		view.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				events.add(e);
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
			}
		});
		// readme.txt is the third string in the listing, so it sits at row 2.
		view.setCurrentPath("readme.txt");
		assertEquals(2, view.getSelectedIndex());
		assertEquals("readme.txt", view.getItem(view.getSelectedIndex()));
		assertEquals(Arrays.asList("readme.txt"), view.getItems());
		FileList list = view.list;
		// Events go through the inner list on the event thread, so each listener has run before
		// invokeAndWait returns.
		EventQueue.invokeAndWait(() -> {
			list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
			list.dispatchEvent(new ActionEvent(list, ActionEvent.ACTION_PERFORMED, "  GET"));
			list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5,
					KeyEvent.CHAR_UNDEFINED));
		});
		assertEquals(3, events.size());
		assertSame(view, ((ItemEvent) events.get(0)).getItemSelectable());
		assertSame(view, events.get(1).getSource());
		// The action command of the list row is not passed on: the view's action event carries an
		// empty command.
		assertEquals("", ((ActionEvent) events.get(1)).getActionCommand());
		assertSame(view, events.get(2).getSource());
		assertEquals(KeyEvent.VK_F5, ((KeyEvent) events.get(2)).getKeyCode());
		frame.dispose();
	}
}
