package unlimited.filebrowser;

import static org.junit.Assert.assertEquals;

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

		SwingUtilities.invokeAndWait(() -> panel.refresh());
		assertEquals(Arrays.asList("pub/", "notes.txt"), panel.getItems());
		assertEquals(2, panel.getCount());
		panel.setCurrentPath("notes.txt");
		assertEquals("notes.txt", panel.getItem(panel.getSelectedIndex()));

		SwingUtilities.invokeAndWait(() -> panel.mainList.dispatchEvent(
				new MouseEvent(panel.mainList, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 20, 2, false)));
		assertEquals(Arrays.asList(""), commands);
		frame.dispose();
	}
}
