/*
 * Tests the Lite applet end to end: each test starts an embedded FTP server (TestFtpServer) over a
 * temporary folder, opens the applet through AppletHost with a parameter map, and drives it by
 * dispatching ActionEvents to its buttons, path fields and file lists. Clicks run synchronously on
 * the test thread, so a modal dialog blocks the click until it closes. For that reason answer()
 * must be called before the click; it polls the open windows from a daemon thread, fills text
 * fields, records each dialog's title and labels, and presses the named button. The static
 * answered set is shared by answer() and viewer() so that no window is handled twice. waitFor()
 * polls for results of asynchronous work, and tearDown closes the applets, the windows and the
 * server.
 */
package unlimited.ftp;

import static org.junit.Assert.*;

import host.AppletHost;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import unlimited.filebrowser2.BusyDialog;
import unlimited.filebrowser2.FileListPanel;
import unlimited.filebrowser2.TextViewer;
import unlimited.filebrowser2.TransferDialog;

/**
 * The Lite applet as the host stand-in runs it, driven through its own buttons, fields and lists
 * against an embedded FTP server. Modal dialogs are answered from another thread.
 */
public class UnlimitedFTPLiteTest {
  /**
   * Gives each test fresh local and server folders, removed after the test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * A new server for each test; setUp starts it and keeps the port it returns.
   */
  TestFtpServer server = new TestFtpServer();
  /**
   * Compares windows by identity, not equals. A dialog still showing while its button press is
   * being handled stays in here, so the next step cannot take it again. It is static because the
   * static helpers and their threads use it.
   */
  static final Set<Window> answered = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
  /**
   * Every applet opened by open(), so that tearDown can stop each one.
   */
  List<UnlimitedFTPLite> apps = new ArrayList<UnlimitedFTPLite>();
  File root, local;
  int port;

  /** Local folder with l.txt; server folder with pub/a.txt. */
  @Before
  public void setUp() throws Exception {
    // windows left by earlier test classes are closed and never answered
    for (Window w : Window.getWindows()) {
      answered.add(w);
      w.dispose();
    }
    // A new folder under the temporary root, different for every test.
    local = tmp.newFolder("local");
    // The six bytes "local\n"; uploads later check that the server copy has length 6.
    Files.write(new File(local, "l.txt").toPath(), "local\n".getBytes());
    root = tmp.newFolder("server");
    new File(root, "pub").mkdir();
    // Also six bytes, which is the length the downloads of a.txt wait for.
    Files.write(new File(root, "pub/a.txt").toPath(), "hello\n".getBytes());
    // Only demo/secret can log in until slowUser adds a second account; open() fills the same
    // credentials by default.
    port = server.start(root, "demo", "secret");
  }

  @After
  public void tearDown() {
    // Applets go first, then any window left over (including unanswered dialogs), and the server
    // last.
    for (UnlimitedFTPLite app : apps) {
      app.stop();
      app.getParentFrame().dispose();
    }
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
    server.stop();
  }

  /** The applet with these parameters over the defaults (server, port, user, password, LOCALDIR). */
  UnlimitedFTPLite open(String... kv) throws Exception {
    // Defaults for every applet; a test blanks or replaces them through kv.
    Map<String, String> p = new HashMap<String, String>();
    p.put("SERVER", "127.0.0.1");
    p.put("PORT", "" + port);
    p.put("USER", "demo");
    p.put("PASS", "secret");
    p.put("LOCALDIR", local.getPath());
    // kv is read as name/value pairs, and a later pair overwrites a default. For example,
    // open("USER", "", "PASS", "") leaves the user and password empty. An odd number of arguments
    // would index past the end.
    for (int i = 0; i < kv.length; i += 2) {
      p.put(kv[i], kv[i + 1]);
    }
    // The host builds and starts the applet from its class name and this map; the cast relies on
    // that class.
    UnlimitedFTPLite app = (UnlimitedFTPLite) AppletHost.open("unlimited.ftp.UnlimitedFTPLite", p);
    // Registered before returning so that a failing test still gets it stopped in tearDown.
    apps.add(app);
    return app;
  }

  /** Connected at start (AUTOCONNECT), remote list shown. */
  UnlimitedFTPLite connected(String... kv) throws Exception {
    // AUTOCONNECT=true is put first and the caller's pairs follow, so a caller could still
    // override it.
    String[] all = new String[kv.length + 2];
    all[0] = "AUTOCONNECT";
    all[1] = "true";
    System.arraycopy(kv, 0, all, 2, kv.length);
    final UnlimitedFTPLite app = open(all);
    // Connection and listing run off the test thread; both the "/" path and the status text must
    // appear before the tests may touch the remote list.
    waitFor(() -> app.remotePathField.getText().equals("/") && app.statusLabel.getText().equals("Connected."));
    return app;
  }

  /**
   * Polls every 30 ms for up to 15 s. The condition is checked before the deadline, so one true
   * result ends the wait at once. When the wait runs out, the AssertionError "timed out" is thrown
   * on the calling thread, which may be a lambda in answer-free code or the test itself.
   */
  static void waitFor(BooleanSupplier c) throws InterruptedException {
    long end = System.currentTimeMillis() + 15000;
    while (!c.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(30);
    }
  }

  /**
   * Component.dispatchEvent handles the event on the calling thread before returning. If the
   * listener opens a modal dialog, the caller waits until that dialog closes.
   */
  static void fire(Component c, String command) {
    c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
  }

  /**
   * Uses the button's own action command, as a real press would.
   */
  static void click(Button b) {
    fire(b, b.getActionCommand());
  }

  /** Enter in a path field. */
  static void enter(TextField f, String text) {
    // Sets the text first because a TextField's Enter event carries its text as the command.
    f.setText(text);
    fire(f, text);
  }

  /** Selects the named items of a list (a folder also matches with its separator), once listed. */
  static void select(Object view, String... names) throws InterruptedException {
    // Views are typed Object and are assumed to be FileListPanels.
    final FileListPanel p = (FileListPanel) view;
    // Retries the whole selection until it succeeds. Any RuntimeException while clearing or
    // selecting makes this round return false, and the next poll clears and selects again from
    // scratch.
    waitFor(() -> {
      synchronized (p) { // a list being filled on another thread holds its lock until it is done
        try {
          // Clearing first makes the selection exactly the given names, whatever an earlier call
          // selected.
          p.clear();
          for (String name : names) {
            p.select(index(p, name));
          }
          return true;
        } catch (RuntimeException e) {
          return false;
        }
      }
    });
  }

  /**
   * Walks the items from 0 until getItem throws past the end. It returns the first item equal to
   * name or to name plus "/", and -1 when there is none. For example, "pub" finds the row "pub/".
   */
  static int index(FileListPanel p, String name) {
    try {
      for (int i = 0; ; i++) {
        if (p.getItem(i).equals(name) || p.getItem(i).equals(name + "/")) {
          return i;
        }
      }
    } catch (ArrayIndexOutOfBoundsException e) {
      return -1;
    }
  }

  /** Double-click (or Enter) on the named item of a list. */
  static void dblClick(Object view, String name) throws InterruptedException {
    // select waits until the item is listed and selected. actionPerformed on the panel then acts
    // as the double-click on that selection.
    select(view, name);
    ((FileListPanel) view).actionPerformed(new ActionEvent(view, 0, ""));
  }

  /**
   * Reads the list's names without its root row. A NullPointerException from the panel counts as
   * an empty list, so waitFor conditions keep polling instead of failing.
   */
  static List<String> names(Object view) {
    try {
      return ((FileListPanel) view).getNonRootNames();
    } catch (NullPointerException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Answers the next dialogs (busy dialogs aside) in turn from another thread. Each step is the
   * label of the button to press followed by texts for the dialog's text fields; the returned list
   * gets each dialog's title and labels.
   */
  static List<String> answer(final String[]... steps) {
    // Synchronized because the answering thread adds to it while the test thread reads it. Each
    // entry is added before its button is pressed, so once a blocking click returns, the entry for
    // its dialog is already present.
    final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    Thread t = new Thread(() -> {
      // Steps are taken strictly in order. Each step waits up to 15 s for its dialog; if none
      // comes, nothing is pressed, no entry is added, and the next step starts.
      for (String[] step : steps) {
        Button b = null;
        // Scans all windows every 30 ms until a matching button turns up or the deadline passes.
        for (long end = System.currentTimeMillis() + 15000; b == null && System.currentTimeMillis() < end; ) {
          for (Window w : Window.getWindows()) {
            // A window matches only if it is a showing Dialog, not a BusyDialog, not yet answered,
            // and holds a showing button with exactly step[0] as its label. Other dialogs are left
            // alone for later steps or for the test.
            if (w instanceof Dialog && !(w instanceof BusyDialog) && w.isShowing() && !answered.contains(w)
                && (b = button((Container) w, step[0])) != null) {
              answered.add(w);
              StringBuilder text = new StringBuilder(((Dialog) w).getTitle());
              // step[0] is the button label, so field texts start at index 1. They go to the
              // TextFields in the depth-first order of all(); fields beyond the step keep their
              // text. For example, {"Connect"} alone keeps the fields the applet filled from its
              // parameters.
              int f = 1;
              for (Component c : all((Container) w)) {
                if (c instanceof Label) {
                  // Entries look like "Title|first label|second label", which the tests search
                  // with contains or startsWith.
                  text.append('|').append(((Label) c).getText());
                } else if (c instanceof TextField && f < step.length) {
                  ((TextField) c).setText(step[f++]);
                }
              }
              seen.add(text.toString());
              // Stops scanning windows. The outer loop then ends after the sleep, because b is
              // set.
              break;
            }
          }
          try {
            Thread.sleep(30);
          } catch (InterruptedException e) {
            // An interrupt ends the whole answering thread, skipping the remaining steps.
            return;
          }
        }
        if (b != null) {
          // pressed from a thread of its own, as the button may open the next modal dialog
          final Button pressed = b;
          // The answering thread goes on to the next step at once, while the press may still be
          // blocked in a modal dialog.
          new Thread(() -> click(pressed)).start();
        }
      }
    });
    // Daemon, so a thread still waiting for a dialog that never came cannot keep the JVM alive.
    t.setDaemon(true);
    t.start();
    return seen;
  }

  /**
   * Returns the first showing button with this exact label in depth-first order, or null. The
   * match is case-sensitive: "OK" and "Ok" differ.
   */
  static Button button(Container c, String label) {
    for (Component x : all(c)) {
      if (x instanceof Button && label.equals(((Button) x).getLabel()) && x.isShowing()) {
        return (Button) x;
      }
    }
    return null;
  }

  /**
   * Depth-first and pre-order: each component comes before its children, in getComponents order.
   * This is the order in which answer() fills text fields.
   */
  static List<Component> all(Container c) {
    List<Component> l = new ArrayList<Component>();
    for (Component x : c.getComponents()) {
      l.add(x);
      if (x instanceof Container) {
        l.addAll(all((Container) x));
      }
    }
    return l;
  }

  static String read(File f) throws Exception {
    // Reads the whole file as UTF-8 text.
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }

  /** The text of the TextViewer window that opened last. */
  static String viewer() throws InterruptedException {
    // A one-element array lets the lambda hand the text back to this method.
    final String[] text = new String[1];
    waitFor(() -> {
      for (Frame f : Frame.getFrames()) {
        // Takes the first showing TextViewer not yet answered and marks it, so successive calls
        // return successive viewers rather than the same one.
        if (f instanceof TextViewer && f.isShowing() && !answered.contains(f)) {
          answered.add(f);
          text[0] = ((TextViewer) f).getText();
          return true;
        }
      }
      return false;
    });
    return text[0];
  }

  @Test(timeout = 60000)
  public void startLaysOutBothPanesAndLogsTitleVersionAndLicence() throws Exception {
    // Opened without AUTOCONNECT, so only the local side is listed.
    UnlimitedFTPLite app = open();
    assertTrue(app.localTreePanel.isShowing() && app.getRemotePanel().isShowing());
    assertEquals(local.getPath(), app.localPathField.getText());
    // The local list holds only the file written in setUp.
    assertEquals(Collections.singletonList("l.txt"), names(app.localTree));
    String log = app.logArea.getText();
    // The log's first line carries the product name and version.
    assertTrue(log, log.startsWith("UnlimitedFTP Lite v2.8.2\n"));
    assertTrue(log, log.contains("Java(tm) " + System.getProperty("java.version")));
    assertTrue(log, log.contains("Un-Licensed."));
    // Each call opens another applet. LOCALDIR HOME maps to the user.home property and ROOT maps
    // to "/".
    assertEquals(System.getProperty("user.home"), open("LOCALDIR", "HOME").client.getLocalPath());
    assertEquals("/", open("LOCALDIR", "ROOT").client.getLocalPath());
  }

  @Test(timeout = 90000)
  public void connectDialogChecksItsFieldsAndConnectsPassiveOrActive() throws Exception {
    final UnlimitedFTPLite app = open("USER", "", "PASS", "");
    // The Connect dialog gets an empty user, and "Ok" closes the error box that follows.
    // seen.get(1) is that error box, because seen.get(0) is the Connect dialog.
    List<String> seen = answer(new String[] {"Connect", "127.0.0.1", "" + port, "", ""}, new String[] {"Ok"});
    click(app.connectButton);
    assertTrue(seen.get(1), seen.get(1).contains("Please enter a user name."));
    seen = answer(new String[] {"Connect", "", "" + port, "demo", ""}, new String[] {"Ok"});
    click(app.connectButton);
    assertTrue(seen.get(1), seen.get(1).contains("Please enter a server name."));
    // A non-numeric port is refused before any connection is tried.
    seen = answer(new String[] {"Connect", "127.0.0.1", "x", "demo", ""}, new String[] {"Ok"});
    click(app.connectButton);
    assertTrue(seen.get(1), seen.get(1).contains("Please enter a valid port number."));
    // A wrong password reaches the server, whose 530 reply shows in the log while the client stays
    // disconnected.
    answer(new String[] {"Connect", "127.0.0.1", "" + port, "demo", "wrong"});
    click(app.connectButton);
    waitFor(() -> app.logArea.getText().contains("530"));
    assertFalse(app.client.isConnected());
    assertEquals("Disconnected.", app.statusLabel.getText());
    answer(new String[] {"Connect", "127.0.0.1", "" + port, "demo", "secret"});
    click(app.connectButton);
    // After a login the remote list shows pub/ and the Connect button is disabled.
    waitFor(() -> names(app.remoteTree).contains("pub/") && !app.connectButton.isEnabled());
    assertEquals("Connected.", app.statusLabel.getText());
    // PASSIVE=false gives an active-mode client; entering pub shows that listings still work in
    // that mode.
    UnlimitedFTPLite active = connected("PASSIVE", "false");
    assertFalse(active.client.isPassive());
    dblClick(active.remoteTree, "pub");
    waitFor(() -> names(active.remoteTree).contains("a.txt"));
  }

  @Test(timeout = 60000)
  public void disconnectAndReconnectAfterTheConnectionIsLost() throws Exception {
    final UnlimitedFTPLite app = open();
    // A step with only a label keeps the server, port, user and password taken from the
    // parameters.
    answer(new String[] {"Connect"});
    click(app.connectButton);
    waitFor(() -> names(app.remoteTree).contains("pub/"));
    click(app.disconnectButton);
    assertFalse(app.client.isConnected());
    assertEquals("Not Connected", app.remoteLabel.getText());
    // Disconnect empties the remote list and sets the remote label to "Not Connected".
    assertTrue(names(app.remoteTree).isEmpty());
    assertTrue(app.logArea.getText().endsWith("Disconnected.\n"));
    answer(new String[] {"Connect"});
    click(app.connectButton);
    waitFor(() -> names(app.remoteTree).contains("pub/"));
    // Closes every session on the server side, so the client's next command finds the connection
    // gone.
    for (FtpIoSession session : ((DefaultFtpServer) server.server).getListener("default").getActiveSessions()) {
      session.closeNow();
    }
    // Answers the lost-connection box with Ok and then the Connect dialog that follows it; the
    // last wait checks the reconnect and the new listing.
    List<String> seen = answer(new String[] {"Ok"}, new String[] {"Connect"});
    // Blocks until the modal lost-connection box is closed, so seen.get(0) can be read directly
    // afterwards.
    enter(app.remotePathField, "/pub");
    assertTrue(seen.get(0), seen.get(0).contains("The connection to the server was lost."));
    waitFor(() -> app.client.isConnected() && names(app.remoteTree).contains("pub/"));
  }

  @Test(timeout = 60000)
  public void browseTheRemoteSide() throws Exception {
    final UnlimitedFTPLite app = connected();
    dblClick(app.remoteTree, "pub");
    assertEquals("/pub", app.remotePathField.getText());
    assertEquals(Collections.singletonList("a.txt"), names(app.remoteTree));
    dblClick(app.remoteTree, "..");
    assertEquals("/", app.remotePathField.getText());
    enter(app.remotePathField, "/pub");
    assertEquals("/pub", app.remotePathField.getText());
    // A path that does not exist leaves the field at the last good directory, /pub.
    enter(app.remotePathField, "/nowhere");
    assertEquals("/pub", app.remotePathField.getText());
    // The change-directory dialog gets "/" in its field.
    answer(new String[] {"Ok", "/"});
    click(app.remoteChangeDirButton);
    assertEquals("/", app.remotePathField.getText());
    // Written straight into the server folder, so it shows only after a refresh.
    Files.write(new File(root, "new.txt").toPath(), "n".getBytes());
    click(app.remoteRefreshButton);
    assertTrue(names(app.remoteTree).contains("new.txt"));
  }

  @Test(timeout = 60000)
  public void moveOnTheLocalSide() throws Exception {
    UnlimitedFTPLite app = open();
    // Made after the applet started, so the local list needs a refresh to show it.
    new File(local, "sub/deeper").mkdirs();
    click(app.localRefreshButton);
    dblClick(app.localTree, "sub");
    // Entering sub moves the client's local path; the list then shows only deeper/.
    assertEquals(new File(local, "sub").getPath(), app.client.getLocalPath());
    assertEquals(Collections.singletonList("deeper/"), names(app.localTree));
    dblClick(app.localTree, "..");
    assertEquals(local.getPath(), app.localPathField.getText());
    enter(app.localPathField, new File(local, "sub").getPath());
    assertEquals(Collections.singletonList("deeper/"), names(app.localTree));
    // A path that does not exist keeps the field at sub.
    enter(app.localPathField, "/no/such/dir");
    assertEquals(new File(local, "sub").getPath(), app.localPathField.getText());
    // "deeper" is taken relative to the current local folder, sub.
    answer(new String[] {"Ok", "deeper"});
    click(app.localChangeDirButton);
    assertEquals(new File(local, "sub/deeper").getPath(), app.localPathField.getText());
  }

  @Test(timeout = 60000)
  public void uploadAndDownloadFilesAndFoldersAndResume() throws Exception {
    final UnlimitedFTPLite app = connected();
    new File(local, "dir").mkdir();
    Files.write(new File(local, "dir/x.txt").toPath(), "x".getBytes());
    click(app.localRefreshButton);
    // A file and a folder in one upload; the folder's content goes with it, as the check for
    // dir/x.txt shows.
    select(app.localTree, "l.txt", "dir");
    click(app.putButton);
    // Six bytes is the size of "local\n", so l.txt arrived whole.
    waitFor(() -> new File(root, "dir/x.txt").length() == 1 && new File(root, "l.txt").length() == 6);
    waitFor(() -> names(app.remoteTree).contains("dir/"));
    Files.write(new File(root, "big.bin").toPath(), new byte[300000]);
    new File(root, "big.bin").setLastModified(0);
    // Waits until the client is idle before refreshing, so the refresh is not issued while the
    // client is still busy.
    waitFor(() -> !app.client.isBusy());
    click(app.remoteRefreshButton);
    select(app.remoteTree, "pub", "big.bin");
    click(app.getButton);
    // a.txt is six bytes and big.bin is 300000 bytes, so both the folder and the large file
    // arrived whole.
    waitFor(() -> new File(local, "pub/a.txt").length() == 6 && new File(local, "big.bin").length() == 300000);
    // Sets up a partial download: the server now holds 10 bytes, the local copy holds the first 4,
    // and the resume entry records offset 4. Answering the resume question with Ok fetches the
    // remaining 6 bytes, for 10 in all.
    Files.write(new File(root, "big.bin").toPath(), "0123456789".getBytes());
    Files.write(new File(local, "big.bin").toPath(), "0123".getBytes());
    app.client.saveResumeEntry(1, "127.0.0.1", "demo", new File(local, "big.bin").getPath(), "/big.bin", 4);
    List<String> seen = answer(new String[] {"Ok"});
    select(app.remoteTree, "big.bin");
    waitFor(() -> !app.client.isBusy());
    click(app.getButton);
    waitFor(() -> new File(local, "big.bin").length() == 10);
    assertTrue(seen.get(0), seen.get(0).contains("big.bin is partially transferred."));
  }

  @Test(timeout = 60000)
  public void asciiBinaryAndAutoModesAndCancelInTheProgressDialog() throws Exception {
    for (String name : new String[] {"t1.txt", "t2.txt", "t3.bin", "t4.txt"}) {
      // Six bytes each, with two CRLF line ends.
      Files.write(new File(root, name).toPath(), "a\r\nb\r\n".getBytes());
    }
    final UnlimitedFTPLite app = connected();
    // Checkbox state is set directly; the following download reads the mode from it.
    app.asciiCheckbox.setState(true);
    select(app.remoteTree, "t1.txt");
    click(app.getButton);
    // The ASCII download ends with 4 bytes, because each CRLF becomes a single byte.
    waitFor(() -> new File(local, "t1.txt").length() == 4 && !app.client.isBusy());
    app.binaryCheckbox.setState(true);
    select(app.remoteTree, "t2.txt");
    waitFor(() -> !app.client.isBusy());
    click(app.getButton);
    // The binary download keeps all 6 bytes.
    waitFor(() -> new File(local, "t2.txt").length() == 6);
    // a user whose downloads run at 200 kB/s, so that the transfer is still running at Cancel
    slowUser(200000, 0);
    // ASCBIN=auto hides the mode checkboxes. The user "slow" must exist before this login, which
    // is why slowUser runs first.
    final UnlimitedFTPLite auto = connected("ASCBIN", "auto", "USER", "slow");
    assertFalse(auto.asciiCheckbox.isShowing());
    select(auto.remoteTree, "t3.bin", "t4.txt");
    click(auto.getButton);
    // In auto mode the .bin file comes as binary (6 bytes) and the .txt file as ASCII (4 bytes).
    waitFor(() -> new File(local, "t3.bin").length() == 6 && new File(local, "t4.txt").length() == 4);
    // 2,000,000 bytes at 200,000 bytes per second take about 10 s, which is long enough for the
    // Cancel to land while the transfer runs.
    Files.write(new File(root, "huge.bin").toPath(), new byte[2000000]);
    waitFor(() -> !auto.client.isBusy());
    click(auto.remoteRefreshButton);
    // Steps are Cancel in the progress dialog, then Ok twice. The third entry is the box saying
    // the transfer was cancelled.
    List<String> seen = answer(new String[] {"Cancel"}, new String[] {"Ok"}, new String[] {"Ok"});
    select(auto.remoteTree, "huge.bin");
    waitFor(() -> !auto.client.isBusy());
    click(auto.getButton);
    waitFor(() -> seen.size() == 3);
    assertTrue(seen.get(2), seen.get(2).contains("The transfer was cancelled."));
    // The local file is shorter than the server's, so the download stopped early.
    assertTrue(new File(local, "huge.bin").length() < 2000000);
  }

  /** The server's user "slow", whose downloads and uploads run at these bytes per second. */
  void slowUser(int down, int up) throws Exception {
    BaseUser slow = new BaseUser();
    slow.setName("slow");
    slow.setPassword("secret");
    slow.setHomeDirectory(root.getPath());
    // The write permission lets the user upload; the rate permission holds the given download and
    // upload rates.
    slow.setAuthorities(Arrays.<Authority>asList(new WritePermission(), new TransferRatePermission(down, up)));
    ((DefaultFtpServer) server.server).getServerContext().getUserManager().save(slow);
  }

  /**
   * Starts the transfer of the named entry with the button and, once bytes flow, presses Cancel in the transfer
   * dialog on the event thread, as the mouse does; Ok answers the confirmation and the box after it, listed here.
   */
  static List<String> transferThenCancel(UnlimitedFTPLite app, Object view, String name, Button start) throws InterruptedException {
    // Started before the click so the dialogs that follow the Cancel are answered. The second
    // entry is the box after the confirmation.
    List<String> seen = answer(new String[] {"Ok"}, new String[] {"Ok"});
    select(view, name);
    click(start);
    // Waits for bytes to move, so the Cancel hits a running transfer and not one still starting.
    waitFor(() -> app.transferTask != null && app.transferTask.getBytesDone() > 0);
    final Button[] b = new Button[1];
    // Finds the showing Cancel button of a TransferDialog; the array carries it out of the lambda.
    waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof TransferDialog && (b[0] = button(w, "Cancel")) != null));
    // Pressed on the event thread and not waited for, so the test thread stays free to watch the
    // results.
    EventQueue.invokeLater(() -> click(b[0]));
    return seen;
  }

  @Test(timeout = 60000)
  public void cancelOfADownloadWaitingForDataEndsTheJob() throws Exception {
    // the server sends 4 kB every half second: Cancel, just after a block, is done while the next one is awaited
    slowUser(8192, 0);
    // 100,000 bytes at 8,192 bytes per second take about 12 s, so the transfer is still running
    // when Cancel is pressed.
    Files.write(new File(root, "huge.bin").toPath(), new byte[100000]);
    final UnlimitedFTPLite app = connected("USER", "slow");
    List<String> seen = transferThenCancel(app, app.remoteTree, "huge.bin", app.getButton);
    waitFor(() -> seen.size() == 2);
    assertTrue(seen.get(1), seen.get(1).contains("The transfer was cancelled."));
    assertTrue(app.logArea.getText().contains("Cancelled transfer.  Transferred "));
    // A cancelled download leaves no local file behind.
    assertFalse(new File(local, "huge.bin").exists());
  }

  @Test(timeout = 60000)
  public void cancelOfAnUploadShowsTheCancelledBoxOnce() throws Exception {
    slowUser(0, 1000000);
    // 30,000,000 bytes at 1,000,000 bytes per second take about 30 s, so the upload is still
    // running when Cancel is pressed.
    Files.write(new File(local, "up.bin").toPath(), new byte[30000000]);
    final UnlimitedFTPLite app = connected("USER", "slow");
    List<String> seen = transferThenCancel(app, app.localTree, "up.bin", app.putButton);
    waitFor(() -> app.logArea.getText().contains("Cancelled transfer") && seen.size() == 2);
    // Gives a second "Cancelled" box a second in which to appear before the check below.
    Thread.sleep(1000);
    for (Window w : Window.getWindows()) {
      assertFalse("a second box", w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals("Cancelled"));
    }
  }

  @Test(timeout = 60000)
  public void deleteRenameAndMakeDirectoryOnEachSide() throws Exception {
    final UnlimitedFTPLite app = connected();
    // Ok confirms the delete.
    answer(new String[] {"Ok"});
    select(app.localTree, "l.txt");
    click(app.localDeleteButton);
    assertFalse(new File(local, "l.txt").exists());
    assertFalse(names(app.localTree).contains("l.txt"));
    answer(new String[] {"Ok", "made"});
    click(app.localMakeDirButton);
    assertTrue(new File(local, "made").isDirectory());
    // Making "made" again fails; the second step closes the error box that reports it.
    List<String> again = answer(new String[] {"Ok", "made"}, new String[] {"Ok"});
    click(app.localMakeDirButton);
    // The size check makes the failure message an assertion failure instead of an index error.
    assertTrue(again.toString(), again.size() == 2 && again.get(1).contains("Unable to create the directory."));
    List<String> seen = answer(new String[] {"Ok", "renamed"}, new String[] {"Ok"});
    select(app.localTree, "made");
    click(app.localRenameButton);
    assertTrue(seen.get(1), seen.get(1).contains("The item was renamed."));
    assertTrue(new File(local, "renamed").isDirectory());
    answer(new String[] {"Ok", "rdir"});
    click(app.remoteMakeDirButton);
    assertTrue(new File(root, "rdir").isDirectory());
    // the new folders are rows of the lists, not custom popup options
    java.lang.reflect.Field opts = FileListPanel.class.getDeclaredField("customFileOptions");
    opts.setAccessible(true);
    assertEquals("[][]", "" + opts.get(app.localTree) + opts.get(app.remoteTree));
    answer(new String[] {"Ok", "rdir2"}, new String[] {"Ok"});
    select(app.remoteTree, "rdir");
    click(app.remoteRenameButton);
    assertTrue(new File(root, "rdir2").isDirectory());
    // Ok confirms the delete of pub, which is not empty; the wait checks both the server folder
    // and the list.
    answer(new String[] {"Ok"});
    select(app.remoteTree, "pub");
    click(app.remoteDeleteButton);
    waitFor(() -> !new File(root, "pub").exists() && !names(app.remoteTree).contains("pub/"));
  }

  @Test(timeout = 60000)
  public void siteCommandRepliesInTheLog() throws Exception {
    final UnlimitedFTPLite app = connected();
    answer(new String[] {"Ok", "HELP"});
    click(app.siteButton);
    // The log shows the command, followed by the server's 200 reply on the next line.
    assertTrue(app.logArea.getText(), app.logArea.getText().contains("SITE HELP\n200"));
  }

  @Test(timeout = 60000)
  public void viewAFileAndDirInfoOnEachSide() throws Exception {
    final UnlimitedFTPLite app = connected();
    select(app.localTree, "l.txt");
    click(app.localViewButton);
    // The viewer shows the file content exactly.
    assertEquals("local\n", viewer());
    click(app.localDirInfoButton);
    // The local folder listing holds l.txt preceded by a space.
    assertTrue(viewer().contains(" l.txt"));
    dblClick(app.remoteTree, "pub");
    select(app.remoteTree, "a.txt");
    click(app.remoteViewButton);
    assertEquals("hello\n", viewer());
    click(app.remoteDirInfoButton);
    assertTrue(viewer().contains("a.txt"));
  }

  @Test(timeout = 60000)
  public void helpOpensTheHelpPageAndAboutShowsTheAboutBox() throws Exception {
    UnlimitedFTPLite app = open("helpLocation", "help.html");
    // System.out is captured only during the click and restored in finally, so later output goes
    // to the real stream.
    java.io.PrintStream out = System.out;
    java.io.ByteArrayOutputStream shown = new java.io.ByteArrayOutputStream();
    System.setOut(new java.io.PrintStream(shown, true));
    try {
      click(app.helpButton);
    } finally {
      System.setOut(out);
    }
    // The printed line holds the help location and the "_blank" target.
    assertTrue(shown.toString(), shown.toString().contains("help.html _blank"));
    // The About box's button label is "OK" in capitals, unlike the other dialogs.
    List<String> seen = answer(new String[] {"OK"});
    click(app.aboutButton);
    assertTrue(seen.get(0), seen.get(0).startsWith("About UnlimitedFTP Lite"));
  }

  @Test(timeout = 60000)
  public void cookiesKeepUserServerAndPortButNeverThePassword() throws Exception {
    final UnlimitedFTPLite app = open("USER", "", "PASS", "", "SERVER", "");
    answer(new String[] {"Connect", "127.0.0.1", "" + port, "demo", "secret"});
    click(app.connectButton);
    waitFor(() -> names(app.remoteTree).contains("pub/"));
    // The cookies are read after a successful login made through the dialog.
    String cookies = app.getCookies();
    assertTrue(cookies, cookies.contains("UFTP.user=demo") && cookies.contains("UFTP.server=127.0.0.1"));
    assertTrue(cookies, cookies.contains("UFTP.port=" + port) && !cookies.contains("secret"));
    // A second applet with blank parameters takes the user and server from the cookies, while the
    // password stays empty.
    UnlimitedFTPLite next = open("USER", "", "PASS", "", "SERVER", "");
    assertEquals("demo", next.userName);
    assertEquals("127.0.0.1", next.serverHost);
    assertEquals("", next.userPassword);
  }

  @Test(timeout = 60000)
  public void encryptedUserAndPasswordAreDecodedAndUnmunged() throws Exception {
    // Each value is scrambled with munge and then Base64-encoded. With ENCRYPTPARAMETERS=true the
    // applet reverses both steps before logging in.
    unlimited.archive.StringScrambler s = new unlimited.archive.StringScrambler();
    java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
    UnlimitedFTPLite app = connected("ENCRYPTPARAMETERS", "true",
        "USER", b64.encodeToString(s.munge("demo").getBytes()), "PASS", b64.encodeToString(s.munge("secret").getBytes()));
    assertTrue(app.client.isConnected());
  }

  @Test(timeout = 60000)
  public void theLogIsPostedWhenTheAppletStops() throws Exception {
    final List<String> posted = Collections.synchronizedList(new ArrayList<String>());
    // A JDK HTTP server on a free local port receives the log post.
    com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/logs", x -> {
      // Records the URL-decoded request body; the response carries status 200 and no body.
      posted.add(java.net.URLDecoder.decode(new String(x.getRequestBody().readAllBytes()), "UTF-8"));
      x.sendResponseHeaders(200, -1);
      x.close();
    });
    http.start();
    try {
      UnlimitedFTPLite app = connected("sendLogsToURL", "http://127.0.0.1:" + http.getAddress().getPort() + "/logs");
      // stop posts once, with a body that starts with "logs=" and holds the log up to the
      // disconnect. tearDown calls stop again only after these checks.
      app.stop();
      assertEquals(1, posted.size());
      assertTrue(posted.get(0), posted.get(0).startsWith("logs=UnlimitedFTP Lite") && posted.get(0).contains("Disconnected."));
    } finally {
      http.stop(0);
    }
  }

  @Test(timeout = 60000)
  public void proxyParameters() throws Exception {
    try {
      // The SOCKS parameters end up as JVM system properties. They are cleared in finally so the
      // rest of the run does not use them.
      open("socksproxy", "true", "socksProxyHost", "127.0.0.1", "socksProxyPort", "1081");
      assertEquals("127.0.0.1", System.getProperty("socksProxyHost"));
      assertEquals("1081", System.getProperty("socksProxyPort"));
    } finally {
      System.clearProperty("socksProxyHost");
      System.clearProperty("socksProxyPort");
      System.clearProperty("proxySet");
    }
    TestFtpServer proxy = new TestFtpServer();
    // A second server plays the FTP proxy. Its only user is the login name joined with the target
    // host.
    int proxyPort = proxy.start(tmp.newFolder("proxy"), "demo@ftp.example", "secret");
    try {
      UnlimitedFTPLite app = open("SERVER", "ftp.example", "ftpproxy", "true", "ftpProxyHost", "127.0.0.1", "ftpProxyPort", "" + proxyPort);
      // connect, disconnect, connect again: each login goes through the proxy as demo@ftp.example
      for (int i = 0; i < 2; i++) {
        answer(new String[] {"Connect"});
        click(app.connectButton);
        waitFor(() -> app.remotePathField.getText().equals("/") && !app.client.isBusy());
        click(app.disconnectButton);
      }
      // The applet's own user name stays "demo", not the combined proxy login.
      assertEquals("demo", app.userName);
      assertFalse(app.client.isPassive());
    } finally {
      proxy.stop();
    }
  }

  /** useSerfo=true through the gateway stand-in served over HTTPS, with the test key of the FTPS tests. */
  @Test(timeout = 60000)
  public void overTheHttpTunnelThroughAnHttpsGateway() throws Exception {
    // the gateway serves the key of "trusted" only, whose certificate the FTPS tests' trust store holds
    char[] pw = "secret".toCharArray();
    java.security.KeyStore keys = java.security.KeyStore.getInstance(new File(SecureProtocolsTest.resource("ftps-keys.p12")), pw);
    // Deletes the "untrusted" key from the loaded copy, then writes the remaining keys to a
    // temporary store for the gateway.
    keys.deleteEntry("untrusted");
    File store = tmp.newFile("gateway.p12");
    try (java.io.OutputStream out = new java.io.FileOutputStream(store)) {
      keys.store(out, pw);
    }
    // The key store properties are set only while the gateway starts, then cleared so other code
    // does not pick them up.
    System.setProperty("javax.net.ssl.keyStore", store.getPath());
    System.setProperty("javax.net.ssl.keyStorePassword", "secret");
    gateway.HttpFtpGateway gw = gateway.HttpFtpGateway.start(0, true);
    System.clearProperty("javax.net.ssl.keyStore");
    System.clearProperty("javax.net.ssl.keyStorePassword");
    // the test certificate names 127.0.0.1 in its CN but has no subject alternative name
    javax.net.ssl.HostnameVerifier verifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
    javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> host.equals("127.0.0.1"));
    try {
      // SerfoLocation is the gateway's URL; the previous hostname verifier is restored in finally.
      final UnlimitedFTPLite app = open("useSerfo", "true", "SerfoLocation", gw.getUrl());
      // Reads StatusIcon's private image field by reflection to compare images by identity.
      java.lang.reflect.Field icon = unlimited.filebrowser2.StatusIcon.class.getDeclaredField("icon");
      icon.setAccessible(true);
      Object nonSecure = icon.get(app.securityIcon);
      answer(new String[] {"Connect"});
      click(app.connectButton);
      waitFor(() -> names(app.remoteTree).contains("pub/"));
      // only the secure image replaces the icon's first one
      assertNotSame(nonSecure, icon.get(app.securityIcon));
      // The certificate details show the gateway's subject, CN=127.0.0.1.
      assertTrue(app.client.getCertInfo(), app.client.getCertInfo().startsWith("Subject: CN=127.0.0.1\n"));
      select(app.localTree, "l.txt");
      click(app.putButton);
      // An upload and a download both pass through the gateway.
      waitFor(() -> new File(root, "l.txt").length() == 6 && names(app.remoteTree).contains("l.txt") && !app.client.isBusy());
      dblClick(app.remoteTree, "pub");
      select(app.remoteTree, "a.txt");
      click(app.getButton);
      waitFor(() -> new File(local, "a.txt").length() == 6 && !app.client.isBusy());
      // Disconnect shows the status bar as at start: its text, and new (non-secure, disconnected) images
      Object secure = icon.get(app.securityIcon), on = icon.get(app.statusIcon);
      click(app.disconnectButton);
      assertEquals("Disconnected.", app.statusLabel.getText());
      assertTrue(secure != icon.get(app.securityIcon) && on != icon.get(app.statusIcon));
    } finally {
      javax.net.ssl.HttpsURLConnection.setDefaultHostnameVerifier(verifier);
      gw.stop();
    }
  }

  @Test(timeout = 60000)
  public void pageScriptMethods() throws Exception {
    // REMOTEDIR is set without connecting; these page-script calls act without a server
    // connection.
    UnlimitedFTPLite app = open("REMOTEDIR", "/pub");
    new File(local, "sub").mkdir();
    assertEquals("/pub", app.getDriveList());
    assertTrue(app.getDriveListText(), app.getDriveListText().contains("|l.txt<"));
    // Given a local folder path with a trailing slash, setRemoteDirectory returns 1 and the local
    // path becomes that folder without the slash.
    assertEquals(1, app.setRemoteDirectory(new File(local, "sub").getPath() + "/"));
    assertEquals(new File(local, "sub").getPath(), app.getLocalPathSlashes());
    // A directory that does not exist returns 0.
    assertEquals(0, app.setRemoteDirectory("/no/such/dir"));
    app.goToParentLocal();
    assertEquals(local.getPath(), app.client.getLocalPath());
    // Opens the file in a TextViewer, whose text is then read back.
    app.openDirInfoFile(new File(local, "l.txt").getPath());
    assertEquals("local\n", viewer());
  }
}
