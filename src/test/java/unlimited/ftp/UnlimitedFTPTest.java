/*
 * Drives the UnlimitedFTP applet end to end against an embedded FTP server, through its own
 * buttons, list commands, keys and mouse events. setUp writes a small tree into a server folder
 * and a local folder and fills the applet parameters with the server's port. open hosts the applet
 * through AppletHost and, with AUTOCONNECT, waits for the first remote listing. Dialogs are
 * answered by Answer objects that each test builds before the action that opens them. Transfers
 * run off the test thread, so steps poll with waitFor for files, list entries or log text, then
 * call idle before the next action.
 */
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
	/**
	 * Gives each test fresh server and local folders, deleted after the test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started in setUp; restartServer replaces it with a new server on the same port.
	 */
	TestFtpServer server = new TestFtpServer();
	/**
	 * setUp fills the defaults, and a test overrides entries before it calls open.
	 */
	Map<String, String> params = new HashMap<String, String>();
	File root, local;
	/**
	 * Null until open runs, which is why tearDown checks it.
	 */
	UnlimitedFTP pro;

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("server");
		local = tmp.newFolder("local");
		// Every test relies on this tree: r.txt ("remote", 6 bytes) and rdir/in.txt on the server,
		// l.txt ("local", 5 bytes) and ldir/in2.txt locally; the byte counts are checked by the
		// properties test.
		write(new File(root, "r.txt"), "remote");
		write(new File(root, "rdir/in.txt"), "in");
		write(new File(local, "l.txt"), "local");
		write(new File(local, "ldir/in2.txt"), "in2");
		params.put("SERVER", "127.0.0.1");
		// start returns the port the server listens on; restartServer reads it back from PORT so
		// the applet's setting stays valid.
		params.put("PORT", "" + server.start(root, "demo", "demo"));
		params.put("USER", "demo");
		params.put("PASS", "demo");
		params.put("AUTOCONNECT", "true");
		params.put("LOCALDIR", local.getPath());
		params.put("confirmOverwrite", "false");
	}

	@After
	public void tearDown() throws Exception {
		if (pro != null) {
			// The parent is read before stop and disposed after it, because the applet sits in a
			// Frame of its own.
			Frame f = (Frame) pro.getParent();
			pro.stop();
			f.dispose();
		}
		// Disposes every window still open, including dialogs left unanswered by a failing test,
		// so they cannot reach the next test.
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			w.dispose();
		}
		server.stop();
	}

	static void write(File f, String text) throws Exception {
		// Missing parent folders are made first, so nested paths such as rdir/in.txt can be
		// written directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes());
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Without AUTOCONNECT "true" it returns as soon as the applet is up; setUp always sets the
	 * key, so the lookup is never null.
	 */
	void open() throws Exception {
		pro = (UnlimitedFTP) AppletHost.open("unlimited.ftp.UnlimitedFTP", params);
		if (params.get("AUTOCONNECT").equals("true")) {
			waitFor(() -> pro.client.isConnected() && index(pro.remoteTree, "r.txt") >= 0);
		}
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 s, then checks once more so that a condition that
	 * never holds fails the test instead of only timing out.
	 */
	static void waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Called between transfers so that the next action does not start while the client is still
	 * busy.
	 */
	void idle() throws Exception {
		waitFor(() -> !pro.client.isBusy());
	}

	static void click(Button b) {
		// Sends ACTION_PERFORMED carrying the button's own action command, so the applet's
		// listener sees the same command as for a real press.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
	}

	/** A popup menu item, key or double-click of the list: the view passes the command on. */
	static void command(FileView v, String cmd) {
		((FileListPanel) v).actionPerformed(new ActionEvent(v, 0, cmd));
	}

	/**
	 * Counts up until getItem throws, which marks the end of the list. It returns the first entry
	 * that starts with name, so "" matches any first entry and gives -1 only on an empty list.
	 */
	static int index(FileView v, String name) {
		synchronized (v) { // a list being filled on another thread holds its lock until it is done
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
	}

	/** Selects the entry as a click on it does. */
	static void select(FileView v, String name) throws Exception {
		// While the entry is missing the lambda returns false and waitFor keeps polling. A
		// SELECTED event is sent only when the item is not selected yet.
		waitFor(() -> {
			synchronized (v) { // found and selected in the same filled list
				int i = index(v, name);
				if (i < 0) {
					return false;
				}
				unlimited.filebrowser2.IconItem item = ((FileListPanel) v).getItemComponent(i);
				if (!item.isSelected()) {
					((FileListPanel) v).itemStateChanged(new ItemEvent(item, i, item, ItemEvent.SELECTED));
				}
				return true;
			}
		});
	}

	/** Types text into the dialog with this title and presses its button. */
	static Answer answer(String title, String text, String button) {
		// The handler fills the first TextField of the dialog when text is given, then presses the
		// named button. A null text leaves the field as it is.
		return new Answer(title, d -> {
			if (text != null) {
				field(d).setText(text);
			}
			Answer.press(d, button);
		});
	}

	/**
	 * Searches depth first. A nested container is searched a second time to return what its first
	 * search found; the result is null when there is no text field.
	 */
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

	/**
	 * Dialog titles and messages come from the applet's own strings, so the tests match whatever
	 * text is loaded.
	 */
	String text(String key) {
		return pro.strings.getProperty(key);
	}

	/**
	 * Without AUTOCONNECT the connect button opens the Connect dialog. After disconnect, index
	 * with "" returning -1 shows that the remote list was emptied.
	 */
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

	/**
	 * A file is uploaded by putButton and a folder by PUT; a file is downloaded by the empty
	 * command and a folder by getButton. Each upload waits for its file, then idle, then the
	 * refreshed list, so the next select works on the final list.
	 */
	@Test(timeout = 30000)
	public void transfersByButtonsDoubleClickAndPopup() throws Exception {
		open();
		select(pro.localTree, "l.txt");
		click(pro.putButton);
		waitFor(() -> new File(root, "l.txt").exists());
		idle();
		waitFor(() -> index(pro.remoteTree, "l.txt") >= 0); // the upload's refresh is done
		select(pro.localTree, "ldir");
		command(pro.localTree, "PUT");
		waitFor(() -> new File(root, "ldir/in2.txt").exists());
		idle();
		waitFor(() -> index(pro.remoteTree, "ldir") >= 0);
		select(pro.remoteTree, "r.txt");
		// On a file the empty command downloads it; navigatesByPathFieldsAndCdUp shows the same
		// command opening a folder.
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
		// The rename dialog's title is the popup label, so the answer is keyed on the same string.
		answer(text("POPUP.UPLOADAS"), "up.txt", "Ok");
		command(pro.localTree, "PUTAS");
		waitFor(() -> new File(root, "up.txt").exists());
		idle();
		waitFor(() -> index(pro.remoteTree, "up.txt") >= 0); // the upload's refresh is done
		click(pro.putButton); // the typed name was for that transfer alone
		waitFor(() -> new File(root, "l.txt").exists());
		idle();
		waitFor(() -> index(pro.remoteTree, "l.txt") >= 0);
		select(pro.remoteTree, "r.txt");
		answer(text("POPUP.DOWNLOADAS"), "down.txt", "Ok");
		command(pro.remoteTree, "GETAS");
		waitFor(() -> new File(local, "down.txt").exists());
		idle();
		click(pro.getButton);
		waitFor(() -> new File(local, "r.txt").exists());
	}

	/**
	 * With the default priority the first sync uploads the local-only l.txt and ldir. syncPriority
	 * is then set to 1 directly, and the second sync brings r.txt down.
	 */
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

	/**
	 * The remote folder is created by the client and polled for; the local one is checked at once
	 * after the command. Renaming needs two answers: the new name, then the success dialog.
	 */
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

	/**
	 * r.txt (6 bytes) sorts before a.txt (10 bytes) after SIZE. SELECTALL then covers l.txt, ldir
	 * and a.zzz, giving the 3 checked.
	 */
	@Test(timeout = 30000)
	public void listsSortSelectAllAndKeys() throws Exception {
		write(new File(local, "a.zzz"), "1234567890");
		write(new File(root, "a.txt"), "1234567890");
		open();
		command(pro.remoteTree, "SIZE");
		assertTrue(index(pro.remoteTree, "r.txt") < index(pro.remoteTree, "a.txt"));
		command(pro.localTree, "SIZE");
		command(pro.localTree, "SORTEXTENSION");
		command(pro.localTree, "SELECTALL");
		assertEquals(3, pro.getLocalSelection(false).size());
		select(pro.localTree, "a.zzz");
		Component item = ((FileListPanel) pro.localTree).getItemComponent(index(pro.localTree, "a.zzz"));
		answer(text("DIALOG.DELETE.TITLE"), null, "Ok");
		// Delete is delivered as KEY_RELEASED on the item. F5 below is delivered as KEY_PRESSED
		// and has to show new.txt, which was written straight to disk.
		item.dispatchEvent(new KeyEvent(item, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED));
		assertFalse(new File(local, "a.zzz").exists());
		new File(root, "new.txt").createNewFile();
		// F5 on an entry of the list
		item = ((FileListPanel) pro.remoteTree).getItemComponent(0);
		item.dispatchEvent(new KeyEvent(item, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F5, KeyEvent.CHAR_UNDEFINED));
		assertTrue(index(pro.remoteTree, "new.txt") >= 0);
	}

	/**
	 * Covers the three ways to move: Enter in the remote path field, the empty command on a local
	 * folder, and a press on the local cdup icon passed to the applet's mousePressed.
	 */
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
		// The parameter gives label|URL|target. The URL printed must carry the selected local
		// file's full path as uftpfileitem, followed by the target.
		params.put("CUSTOMLOCALFILEOPTIONS", "Show|/show.cgi|_blank");
		open();
		select(pro.localTree, "l.txt");
		String shown = shown(() -> command(pro.localTree, "CUSTOMLF|Show"));
		assertTrue(shown, shown.contains("/show.cgi?uftpfileitem=" + local.getPath() + File.separator + "l.txt _blank"));
		// Waits and then checks that l.txt never reached the server, since the option must only
		// show the URL.
		Thread.sleep(300);
		idle();
		assertFalse(new File(root, "l.txt").exists()); // it only shows the URL
	}

	/**
	 * Wraps the list's properties to record every key that is looked up. A popup on the rdir row
	 * must look up POPUP.EXPLORE.
	 */
	@Test(timeout = 30000)
	public void folderRowsGetTheFolderPopup() throws Exception {
		open();
		FileListPanel v = (FileListPanel) pro.remoteTree;
		StringBuilder asked = new StringBuilder();
		v.setProperties(new java.util.Properties() {
			public String getProperty(String key) {
				asked.append(key).append(' ');
				return pro.strings.getProperty(key);
			}
		});
		select(v, "rdir");
		Component item = v.getItemComponent(index(v, "rdir"));
		v.showPopupMenu(new java.awt.event.MouseEvent(item, java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true));
		assertTrue(asked.toString(), asked.toString().contains("POPUP.EXPLORE"));
	}

	/**
	 * The local start folder is named local, and a remote folder with the same name must still be
	 * listed.
	 */
	@Test(timeout = 30000)
	public void foldersNamedLikeTheStartPathStayWithoutTheLock() throws Exception {
		write(new File(root, "local/x.txt"), "x");
		open();
		assertTrue(index(pro.remoteTree, "local") >= 0);
	}

	/** What the host stand-in's showDocument printed while r ran. */
	static String shown(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}

	/**
	 * Drop points are relative to the dragged item: target panel screen position minus item screen
	 * position, plus an offset. If the item is at screen (100,300) and the local panel at
	 * (500,200), the drop is at (420,0).
	 */
	@Test(timeout = 30000)
	public void dragsAndDropsBetweenTheLists() throws Exception {
		open();
		// a quick drag, over the other list from its first move on
		select(pro.remoteTree, "r.txt");
		Component r = ((FileListPanel) pro.remoteTree).getItemComponent(index(pro.remoteTree, "r.txt"));
		java.awt.Point rs = r.getLocationOnScreen(), l = pro.localTreePanel.getLocationOnScreen();
		mouse(r, java.awt.event.MouseEvent.MOUSE_DRAGGED, 5, 5);
		Thread.sleep(80);
		mouse(r, java.awt.event.MouseEvent.MOUSE_DRAGGED, l.x - rs.x + 20, l.y - rs.y + 100);
		mouse(r, java.awt.event.MouseEvent.MOUSE_RELEASED, l.x - rs.x + 20, l.y - rs.y + 100);
		waitFor(() -> new File(local, "r.txt").exists());
		idle();
		waitFor(() -> index(pro.localTree, "r.txt") >= 0); // the download's refresh is done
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
		idle();
		waitFor(() -> index(pro.remoteTree, "l.txt") >= 0); // the upload's refresh is done
		// onto the remote folder rdir
		java.awt.Point d = ((FileListPanel) pro.remoteTree).getItemComponent(index(pro.remoteTree, "rdir")).getLocationOnScreen();
		select(pro.localTree, "l.txt");
		mouse(item, java.awt.event.MouseEvent.MOUSE_DRAGGED, 5, 5);
		Thread.sleep(80);
		mouse(item, java.awt.event.MouseEvent.MOUSE_DRAGGED, 5, 5);
		mouse(item, java.awt.event.MouseEvent.MOUSE_DRAGGED, d.x - s.x + 10, d.y - s.y + 5);
		mouse(item, java.awt.event.MouseEvent.MOUSE_RELEASED, d.x - s.x + 10, d.y - s.y + 5);
		waitFor(() -> new File(root, "rdir/l.txt").exists());
		idle();
		// 550 is the FTP failure reply code, so its absence in the log means no step of the drop
		// failed.
		assertFalse(pro.logArea.getText(), pro.logArea.getText().contains("550"));
		// a later upload goes into the current folder again
		select(pro.localTree, "ldir");
		click(pro.putButton);
		waitFor(() -> new File(root, "ldir/in2.txt").exists());
	}

	/**
	 * For /s/ab/x.txt and /s/abc/y.txt the common folder is /s, not /s/ab, so the prefix is cut at
	 * a separator. os.name is restored in finally.
	 */
	@Test(timeout = 30000)
	public void commonFolderOfLocalPathsAndARemovedDrive() throws Exception {
		params.put("AUTOCONNECT", "false");
		open();
		String sep = File.separator;
		assertEquals(sep + "s", pro.commonPrefix(new java.util.Vector<String>(java.util.Arrays.asList(
			sep + "s" + sep + "ab" + sep + "x.txt", sep + "s" + sep + "abc" + sep + "y.txt"))));
		// Windows: of the drives C: and D: one is left (this machine's single root)
		pro.driveChoice.add("C:\\");
		pro.driveChoice.add("D:\\");
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			pro.updateDriveList(true);
		} finally {
			System.setProperty("os.name", os);
		}
		assertEquals(File.listRoots()[0].getPath(), pro.driveChoice.getSelectedItem());
	}

	static void mouse(Component c, int id, int x, int y) {
		// Button 1 down, click count 1, current time as the event time.
		c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON1_MASK, x, y, 1, false));
	}

	/**
	 * The info label starts with the selected file's name; for rdir it shows today's date as
	 * MM-dd-yy, since setUp wrote it today. Afterwards no dialog may still be showing.
	 */
	@Test(timeout = 30000)
	public void showsInfoBarLogAndAbout() throws Exception {
		params.put("showFileInfoBar", "true");
		params.put("helpLocation", "help.html");
		open();
		select(pro.remoteTree, "r.txt");
		assertTrue(pro.remoteInfoLabel.getText(), pro.remoteInfoLabel.getText().startsWith("r.txt"));
		command(pro.remoteTree, "CLEARDISPLAY");
		assertEquals("", pro.logArea.getText());
		select(pro.remoteTree, "rdir");
		String today = new java.text.SimpleDateFormat("MM-dd-yy").format(new java.util.Date());
		assertTrue(pro.remoteInfoLabel.getText(), pro.remoteInfoLabel.getText().contains(today));
		assertTrue(shown(() -> click(pro.helpButton)).contains("help.html _blank"));
		// The About title has the product name padded by spaces on both sides, and join waits up
		// to 5 s for the dialog to be answered.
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

	/** Presses the button of the dialog with this title and gives back the text of its labels. */
	static StringBuilder seen(String title, String button) {
		// The builder stays empty until the dialog appears, so callers poll it with waitFor.
		StringBuilder text = new StringBuilder();
		new Answer(title, d -> {
			labels(d, text);
			Answer.press(d, button);
		});
		return text;
	}

	/**
	 * Appends each Label's text followed by '|', searching containers depth first.
	 */
	static void labels(Container c, StringBuilder text) {
		for (Component k : c.getComponents()) {
			if (k instanceof java.awt.Label) {
				text.append(((java.awt.Label) k).getText()).append('|');
			} else if (k instanceof Container) {
				labels((Container) k, text);
			}
		}
	}

	/** The text of the TextViewer window that opens next. */
	static String viewer() throws Exception {
		// The one-element array lets the lambda hand out the frame it found; the frame is disposed
		// before its text is returned.
		unlimited.filebrowser2.TextViewer[] v = new unlimited.filebrowser2.TextViewer[1];
		waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof unlimited.filebrowser2.TextViewer && f.isShowing()) {
					v[0] = (unlimited.filebrowser2.TextViewer) f;
					return true;
				}
			}
			return false;
		});
		v[0].dispose();
		return v[0].getText();
	}

	/**
	 * After a server restart, a refresh must reconnect and list new.txt, which exists only on the
	 * new server. With autoreconnect false, the reconnect dialog must be answered first.
	 */
	@Test(timeout = 30000)
	public void reconnectsAfterTheConnectionIsLost() throws Exception {
		open();
		restartServer();
		new File(root, "new.txt").createNewFile();
		click(pro.remoteRefreshButton);
		waitFor(() -> pro.client.isConnected() && index(pro.remoteTree, "new.txt") >= 0);
		// without autoreconnect the applet asks first
		pro.stop();
		((Frame) pro.getParent()).dispose();
		params.put("autoreconnect", "false");
		open();
		restartServer();
		new File(root, "new2.txt").createNewFile();
		answer(text("DIALOG.RECONNECT.TITLE"), null, "Ok");
		click(pro.remoteRefreshButton);
		waitFor(() -> pro.client.isConnected() && index(pro.remoteTree, "new2.txt") >= 0);
	}

	void restartServer() throws Exception {
		server.stop();
		server = new TestFtpServer();
		// The port is set before start so the new server binds the port the applet was given.
		server.port = Integer.parseInt(params.get("PORT"));
		server.start(root, "demo", "demo");
	}

	@Test(timeout = 30000)
	public void chmodAndSiteCommandOnTheRemoteSide() throws Exception {
		open();
		select(pro.remoteTree, "r.txt");
		answer(text("DIALOG.CHMOD.TITLE"), "644", "Ok");
		command(pro.remoteTree, "CHMOD");
		// The log shows the absolute remote path. SITE HELP is checked by its 200 reply on the
		// next line.
		waitFor(() -> pro.logArea.getText().contains("SITE CHMOD 644 /r.txt"));
		idle();
		answer(text("DIALOG.SITE.TITLE"), "HELP", "Ok");
		command(pro.remoteTree, "SITE");
		assertTrue(pro.logArea.getText(), pro.logArea.getText().contains("SITE HELP\n200"));
	}

	/**
	 * OPEN shows "remote" in a viewer; OPENWITH on the local file ends in the error dialog.
	 * Properties report 5 bytes for l.txt and 6 for r.txt.
	 */
	@Test(timeout = 30000)
	public void opensFilesAndShowsDirInfoAndProperties() throws Exception {
		open();
		select(pro.remoteTree, "r.txt");
		command(pro.remoteTree, "OPEN");
		assertEquals("remote", viewer());
		select(pro.localTree, "l.txt");
		StringBuilder error = seen(text("DIALOG.ERROR.TITLE"), "Ok");
		command(pro.localTree, "OPENWITH");
		waitFor(() -> error.toString().contains(text("DIALOG.VIEW.ERROR")));
		command(pro.localTree, "DIRINFO");
		assertTrue(viewer().contains("l.txt"));
		click(pro.remoteDirInfoButton);
		assertTrue(viewer().contains("rdir"));
		StringBuilder local = seen(text("POPUP.PROPERTIES"), "Ok");
		command(pro.localTree, "PROPERTIES");
		assertTrue(local.toString(), local.toString().contains("l.txt") && local.toString().contains("(5 bytes)"));
		StringBuilder remote = seen(text("POPUP.PROPERTIES"), "Ok");
		command(pro.remoteTree, "PROPERTIES");
		assertTrue(remote.toString(), remote.toString().contains("r.txt") && remote.toString().contains("(6 bytes)"));
	}

	/**
	 * USER and PASS are given as Base64 of the munged text. The start folder /rdir is locked:
	 * after moving to "/", renaming r.txt is refused with the browsing-limit message and r.txt
	 * stays. Reconnecting lands in /rdir again.
	 */
	@Test(timeout = 30000)
	public void encryptedParametersAndTheStartLocationLock() throws Exception {
		unlimited.archive.StringScrambler s = new unlimited.archive.StringScrambler();
		params.put("ENCRYPTPARAMETERS", "true");
		params.put("USER", java.util.Base64.getEncoder().encodeToString(s.munge("demo").getBytes()));
		params.put("PASS", java.util.Base64.getEncoder().encodeToString(s.munge("demo").getBytes()));
		params.put("REMOTEDIR", "/rdir");
		params.put("lockinitialdir", "true");
		params.put("AUTOCONNECT", "false");
		open();
		answer("Connect", null, "Connect");
		click(pro.connectButton);
		waitFor(() -> index(pro.remoteTree, "in.txt") >= 0);
		pro.remotePathField.setText("/");
		pro.remotePathField.dispatchEvent(new ActionEvent(pro.remotePathField, ActionEvent.ACTION_PERFORMED, ""));
		select(pro.remoteTree, "r.txt");
		answer(text("DIALOG.RENAME.REMOTE.TITLE"), "r2.txt", "Ok");
		answer(text("DIALOG.ERROR.TITLE"), null, "Ok");
		command(pro.remoteTree, "RENAME");
		waitFor(() -> pro.logArea.getText().contains(text("MESSAGE.BROWSING.LIMIT") + " /rdir"));
		assertTrue(new File(root, "r.txt").exists());
		click(pro.disconnectButton);
		answer("Connect", null, "Connect");
		click(pro.connectButton);
		waitFor(() -> index(pro.remoteTree, "in.txt") >= 0);
	}

	/**
	 * Only txt and dat pass the filter, so rdir comes down without y.bin. c.dat is fetched as
	 * ASCII and loses its CRs; d.txt keeps all 6 bytes.
	 */
	@Test(timeout = 30000)
	public void hiddenFilesAndTheExtensionFilters() throws Exception {
		write(new File(local, ".lh"), "h");
		write(new File(root, "c.dat"), "a\r\nb\r\n");
		write(new File(root, "d.txt"), "a\r\nb\r\n");
		write(new File(root, "rdir/y.bin"), "y");
		params.put("extensions", "txt,dat");
		params.put("asciiExtensions", "dat");
		params.put("ASCBIN", "auto");
		open();
		// The local hidden file is not listed until SHOWHIDDEN is sent, even though the command
		// goes through the remote list.
		assertEquals(-1, index(pro.localTree, ".lh"));
		// the embedded server lists no hidden files; the setting is the client's, for both lists
		command(pro.remoteTree, "SHOWHIDDEN");
		click(pro.localRefreshButton);
		assertTrue(index(pro.localTree, ".lh") >= 0);
		select(pro.remoteTree, "rdir");
		click(pro.getButton);
		waitFor(() -> new File(local, "rdir/in.txt").exists());
		idle();
		assertFalse(new File(local, "rdir/y.bin").exists());
		select(pro.remoteTree, "c.dat");
		click(pro.getButton);
		waitFor(() -> new File(local, "c.dat").length() > 0);
		idle();
		select(pro.remoteTree, "d.txt");
		click(pro.getButton);
		waitFor(() -> new File(local, "d.txt").length() == 6);
		idle();
		assertEquals("a\nb\n", read(new File(local, "c.dat")));
	}

	/**
	 * The local l.txt gets an old modification time, so the server copy written now is newer. An
	 * incremental sync uploads ldir but leaves the server's l.txt as "server".
	 */
	@Test(timeout = 30000)
	public void incrementalSyncLeavesNewerFiles() throws Exception {
		write(new File(root, "l.txt"), "server");
		new File(local, "l.txt").setLastModified(1000000000000L);
		params.put("incremental", "true");
		open();
		click(pro.syncButton);
		waitFor(() -> new File(root, "ldir/in2.txt").exists());
		idle();
		assertEquals("server", read(new File(root, "l.txt")));
	}

	@Test(timeout = 30000)
	public void enableResumeAutoResumesAndFalseFetchesAgain() throws Exception {
		write(new File(root, "big.bin"), "0123456789");
		// Server big.bin holds 10 bytes, and the local file holds "abcd" with a resume entry at
		// offset 4. auto appends bytes 4 to 9, giving "abcd456789"; false fetches the whole file,
		// giving "0123456789".
		for (String[] c : new String[][] {{"auto", "abcd456789"}, {"false", "0123456789"}}) {
			if (pro != null) {
				// Each case needs a new applet, so the previous one is stopped and its frame
				// disposed first.
				pro.stop();
				((Frame) pro.getParent()).dispose();
			}
			params.put("enableResume", c[0]);
			open();
			write(new File(local, "big.bin"), "abcd");
			pro.client.saveResumeEntry(1, "127.0.0.1", "demo", new File(local, "big.bin").getPath(), "/big.bin", 4);
			select(pro.remoteTree, "big.bin");
			click(pro.getButton);
			waitFor(() -> new File(local, "big.bin").length() == 10);
			idle();
			assertEquals(c[1], read(new File(local, "big.bin")));
		}
	}
}
