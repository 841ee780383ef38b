package unlimited.ftp;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import host.AppletHost;
import unlimited.filebrowser2.Answer;
import unlimited.filebrowser2.FileListPanel;
import unlimited.filebrowser2.FileView;

/** The Pro applet's jobs, from its own buttons, lists, keys and popup commands, against an embedded FTP server. */
public class UnlimitedFTPTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	TestFtpServer server = new TestFtpServer();
	Map<String, String> params = new HashMap<String, String>();
	File root, local;
	UnlimitedFTP pro;

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("server");
		local = tmp.newFolder("local");
		write(new File(root, "r.txt"), "remote");
		write(new File(root, "rdir/in.txt"), "in");
		write(new File(local, "l.txt"), "local");
		write(new File(local, "ldir/in2.txt"), "in2");
		params.put("SERVER", "127.0.0.1");
		params.put("PORT", "" + server.start(root, "demo", "demo"));
		params.put("USER", "demo");
		params.put("PASS", "demo");
		params.put("AUTOCONNECT", "true");
		params.put("LOCALDIR", local.getPath());
		params.put("confirmOverwrite", "false");
	}

	@After
	public void tearDown() {
		if (pro != null) {
			Frame f = (Frame) pro.getParent();
			pro.stop();
			f.dispose();
		}
		server.stop();
	}

	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	void open() throws Exception {
		pro = (UnlimitedFTP) AppletHost.open("unlimited.ftp.UnlimitedFTP", params);
		if (params.get("AUTOCONNECT").equals("true")) {
			waitFor(() -> pro.client.isConnected() && index(pro.remoteTree, "r.txt") >= 0);
		}
	}

	static void waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(c.getAsBoolean());
	}

	void idle() throws Exception {
		waitFor(() -> !pro.client.isBusy());
	}

	static void click(Button b) {
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	/** A popup menu item, key or double-click of the list: the view passes the command on. */
	static void command(FileView v, String cmd) {
		((FileListPanel) v).actionPerformed(new ActionEvent(v, 0, cmd));
	}

	static int index(FileView v, String name) {
		try {
			for (int i = 0; ; i++) {
				if (v.getItem(i).startsWith(name)) {
					return i;
				}
			}
		} catch (RuntimeException end) {
			return -1;
		}
	}

	/** Selects the entry as a click on it does. */
	static void select(FileView v, String name) {
		int i = index(v, name);
		assertTrue(name, i >= 0);
		Component item = ((FileListPanel) v).getItemComponent(i);
		((FileListPanel) v).itemStateChanged(new ItemEvent((java.awt.ItemSelectable) item, i, item, ItemEvent.SELECTED));
	}

	/** Types text into the dialog with this title and presses its button. */
	static Answer answer(String title, String text, String button) {
		return new Answer(title, d -> {
			if (text != null) {
				field(d).setText(text);
			}
			Answer.press(d, button);
		});
	}

	static TextField field(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof TextField) {
				return (TextField) k;
			}
			if (k instanceof Container && field((Container) k) != null) {
				return field((Container) k);
			}
		}
		return null;
	}

	String text(String key) {
		return pro.strings.getProperty(key);
	}

	@Test(timeout = 30000)
	public void connectsByDialogAndDisconnects() throws Exception {
		params.put("AUTOCONNECT", "false");
		open();
		assertFalse(pro.client.isConnected());
		answer("Connect", null, "Connect");
		click(pro.connectButton);
		waitFor(() -> index(pro.remoteTree, "rdir") >= 0);
		click(pro.disconnectButton);
		assertFalse(pro.client.isConnected());
		assertEquals(-1, index(pro.remoteTree, ""));
	}

	@Test(timeout = 30000)
	public void transfersByButtonsDoubleClickAndPopup() throws Exception {
		open();
		select(pro.localTree, "l.txt");
		click(pro.putButton);
		waitFor(() -> new File(root, "l.txt").exists());
		idle();
		select(pro.localTree, "ldir");
		command(pro.localTree, "PUT");
		waitFor(() -> new File(root, "ldir/in2.txt").exists());
		idle();
		waitFor(() -> index(pro.remoteTree, "ldir") >= 0);
		select(pro.remoteTree, "r.txt");
		command(pro.remoteTree, "");
		waitFor(() -> new File(local, "r.txt").exists());
		idle();
		assertEquals("remote", read(new File(local, "r.txt")));
		select(pro.remoteTree, "rdir");
		click(pro.getButton);
		waitFor(() -> new File(local, "rdir/in.txt").exists());
	}

	@Test(timeout = 30000)
	public void uploadsAndDownloadsAs() throws Exception {
		open();
		select(pro.localTree, "l.txt");
		answer(text("POPUP.UPLOADAS"), "up.txt", "Ok");
		command(pro.localTree, "PUTAS");
		waitFor(() -> new File(root, "up.txt").exists());
		idle();
		pro.refreshRemoteList();
		select(pro.remoteTree, "r.txt");
		answer(text("POPUP.DOWNLOADAS"), "down.txt", "Ok");
		command(pro.remoteTree, "GETAS");
		waitFor(() -> new File(local, "down.txt").exists());
	}

	@Test(timeout = 30000)
	public void syncsWithLocalAndRemotePriority() throws Exception {
		open();
		click(pro.syncButton);
		waitFor(() -> new File(root, "l.txt").exists() && new File(root, "ldir/in2.txt").exists());
		idle();
		pro.syncPriority = 1;
		click(pro.syncButton);
		waitFor(() -> new File(local, "r.txt").exists());
		idle();
	}

	@Test(timeout = 30000)
	public void fileOperationsOnBothSides() throws Exception {
		open();
		answer(text("DIALOG.MAKEDIR.REMOTE.TITLE"), "made", "Ok");
		click(pro.remoteMakeDirButton);
		waitFor(() -> new File(root, "made").isDirectory());
		answer(text("DIALOG.MAKEDIR.LOCAL.TITLE"), "lmade", "Ok");
		command(pro.localTree, "MAKEDIR");
		assertTrue(new File(local, "lmade").isDirectory());
		pro.refreshRemoteList();
		select(pro.remoteTree, "r.txt");
		answer(text("DIALOG.RENAME.REMOTE.TITLE"), "r2.txt", "Ok");
		answer(text("DIALOG.SUCCESS.TITLE"), null, "Ok");
		command(pro.remoteTree, "RENAME");
		waitFor(() -> new File(root, "r2.txt").exists());
		idle();
		select(pro.localTree, "l.txt");
		answer(text("DIALOG.DELETE.TITLE"), null, "Ok");
		click(pro.localDeleteButton);
		assertFalse(new File(local, "l.txt").exists());
	}

	@Test(timeout = 30000)
	public void listsSortSelectAllAndKeys() throws Exception {
		write(new File(local, "a.zzz"), "1234567890");
		open();
		command(pro.localTree, "SIZE");
		command(pro.localTree, "SORTEXTENSION");
		command(pro.localTree, "SELECTALL");
		assertEquals(3, pro.getLocalSelection(false).size());
		select(pro.localTree, "a.zzz");
		Component item = ((FileListPanel) pro.localTree).getItemComponent(index(pro.localTree, "a.zzz"));
		answer(text("DIALOG.DELETE.TITLE"), null, "Ok");
		item.dispatchEvent(new KeyEvent(item, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertFalse(new File(local, "a.zzz").exists());
		new File(root, "new.txt").createNewFile();
		// F5 as the view hands it on
		pro.keyPressed(new KeyEvent((Component) pro.remoteTree, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
		assertTrue(index(pro.remoteTree, "new.txt") >= 0);
	}

	@Test(timeout = 30000)
	public void navigatesByPathFieldsAndCdUp() throws Exception {
		open();
		pro.remotePathField.setText("/rdir");
		pro.remotePathField.dispatchEvent(new ActionEvent(pro.remotePathField, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(index(pro.remoteTree, "in.txt") >= 0);
		select(pro.localTree, "ldir");
		command(pro.localTree, "");
		assertTrue(index(pro.localTree, "in2.txt") >= 0);
		pro.mousePressed(new java.awt.event.MouseEvent(pro.localCdupIcon, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
		assertTrue(index(pro.localTree, "l.txt") >= 0);
	}

	@Test(timeout = 30000)
	public void customOptionsOpenTheirUrl() throws Exception {
		params.put("CUSTOMLOCALFILEOPTIONS", "Show|/show.cgi|_blank");
		open();
		select(pro.localTree, "l.txt");
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			command(pro.localTree, "CUSTOMLF|Show");
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("/show.cgi?uftpfileitem=" + local.getPath() + File.separator + "l.txt _blank"));
	}

	@Test(timeout = 30000)
	public void dragsAndDropsBetweenTheLists() throws Exception {
		open();
		select(pro.localTree, "l.txt");
		Component item = ((FileListPanel) pro.localTree).getItemComponent(index(pro.localTree, "l.txt"));
		java.awt.Point s = item.getLocationOnScreen(), t = pro.remoteTreePanel.getLocationOnScreen();
		int x = t.x - s.x + 20, y = t.y - s.y + 100;
		mouse(item, java.awt.event.MouseEvent.MOUSE_DRAGGED, 5, 5);
		Thread.sleep(80);
		mouse(item, java.awt.event.MouseEvent.MOUSE_DRAGGED, 5, 5);
		mouse(item, java.awt.event.MouseEvent.MOUSE_DRAGGED, x, y);
		mouse(item, java.awt.event.MouseEvent.MOUSE_RELEASED, x, y);
		waitFor(() -> new File(root, "l.txt").exists());
	}

	static void mouse(Component c, int id, int x, int y) {
		c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_MASK, x, y, 1, false));
	}

	@Test(timeout = 30000)
	public void showsInfoBarLogAndAbout() throws Exception {
		params.put("showFileInfoBar", "true");
		open();
		select(pro.remoteTree, "r.txt");
		assertTrue(pro.infoLabel2.getText(), pro.infoLabel2.getText().startsWith("r.txt"));
		command(pro.remoteTree, "CLEARDISPLAY");
		assertEquals("", pro.logArea.getText());
		Answer about = new Answer(text("DIALOG.ABOUT.TITLE") + " UnlimitedFTP Pro ", d -> Answer.press(d, "OK"));
		click(pro.aboutButton);
		about.join(5000);
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			assertFalse(w instanceof Dialog && w.isShowing());
		}
	}

	@Test(timeout = 30000)
	public void classicListAndAllowedHosts() throws Exception {
		params.put("CLASSICFILELIST", "true");
		params.put("hostsAllowed", "ftp.elsewhere.example");
		params.put("AUTOCONNECT", "false");
		open();
		assertTrue(pro.localTree instanceof unlimited.filebrowser2.ClassicFileView);
		answer("Connect", null, "Connect");
		click(pro.connectButton);
		idle();
		assertFalse(pro.client.isConnected());
	}
}
