package unlimited.filebrowser2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The panel registers itself as item, action, key, mouse and motion listener on every row it
 * creates, so all row input passes through the handlers below before anything reaches outside
 * listeners.
 */
public class FileListPanel extends Panel implements ItemListener, KeyListener, ActionListener, MouseListener,
  MouseMotionListener, ItemSelectable, FileView {

  /**
   * Maximum number of added rows per column container before setItems starts a new one; with 1200
   * selectable entries three containers are built, holding 512, 512 and 176 rows.
   */
  int itemsPerColumn = 512;
  /**
   * Raw entry strings as passed to setItems; row indices stored in components, in selection and in
   * events are positions in this vector, and getItem decodes them.
   */
  Vector items = null;
  /**
   * Name-column IconItems in the order they were added; getItemComponent, select, deselect and
   * clear index into it.
   */
  Vector itemComponents = null;
  /**
   * Filled only when headerEnabled, in step with itemComponents, so one index highlights the name,
   * size and date cells of a row together.
   */
  Vector sizeLabels = null;
  Vector dateLabels = null;
  Image defaultIcon;

  /**
   * Images chosen per row by setItems; a null jpeg, gif, bmp or audio icon makes the matching file
   * fall through to fallbackIcon, while the other images are handed to IconItem as they are.
   */
  Image driveIcon = null;
  Image floppyIcon = null;
  Image computerIcon = null;
  Image folderIcon = null;
  Image shareIcon = null;
  Image hostIcon = null;
  Image fallbackIcon = null;
  Image specialIcon = null;
  Image jpegIcon = null;
  Image gifIcon = null;
  Image bmpIcon = null;
  Image audioIcon = null;
  Image desktopIcon = null;
  Image myDocsIcon = null;
  Image homeIcon = null;
  Image netHoodIcon = null;

  /**
   * Set by keyPressed and mousePressed, cleared by keyReleased or a drop; itemStateChanged reads
   * them to choose between range, toggle and single selection.
   */
  boolean shiftDown;
  boolean ctrlDown;
  /**
   * Anchor row for range selection, arrow navigation and the popup; -1 means no row has been
   * chosen yet.
   */
  int selectedIndex = -1;
  /**
   * Compared against entry names to spot directories, drive roots, shares and the parent entry,
   * and used to split drive and share paths; setSeparator or setCurrentPath can replace it.
   */
  String separator = "\\";
  /**
   * Each add method below keeps exactly one listener in these slots, replacing any earlier one
   * instead of chaining.
   */
  transient ItemListener itemListener;
  transient KeyListener keyListener = null;
  transient ActionListener actionListener = null;
  transient MouseListener mouseListener = null;
  transient MouseMotionListener mouseMotionListener = null;
  boolean newEventsOnly = false;
  boolean multiSelect = true;
  /**
   * Needed by setItems, which sets its unit increment and scroll position without checking for
   * null.
   */
  ScrollContainer scrollContainer = null;
  /**
   * Gates the button-3 branch of mousePressed that selects the row and opens the popup.
   */
  boolean rightClickEnabled = false;
  boolean keyDeleteEnabled = false;
  /**
   * windowsMode and localMode together block the popup on the first three rows and add the
   * Windows-only local entries to it.
   */
  boolean windowsMode = false;
  boolean chmodEnabled = false;
  boolean localMode = false;
  /**
   * When true, setItems builds three columns with header labels and fills sizeLabels and
   * dateLabels; select, deselect, selectRange and clear then also highlight those cells.
   */
  boolean headerEnabled = false;
  /**
   * Each flag hides the matching popup entry when false; sortEnabled also decides whether the
   * header labels listen for clicks.
   */
  boolean deleteEnabled = true;
  boolean renameEnabled = true;
  boolean chmodSupported = true;
  boolean transferEnabled = true;
  boolean makeDirEnabled = true;
  boolean changeDirEnabled = true;
  boolean refreshEnabled = true;
  boolean sortEnabled = true;
  boolean dirInfoEnabled = true;

  /**
   * mousePressed, mouseEntered and mouseExited compare the event source with these labels to tell
   * header clicks from row clicks.
   */
  Label nameHeader = null;
  Label sizeHeader = null;
  Label dateHeader = null;
  private boolean openEnabled;
  /**
   * dragging is set by the first drag event and cleared by a drop release; dragStartTime holds
   * when it was set, so drag events in the first 50 ms are not forwarded.
   */
  private boolean dragging;
  private long dragStartTime = 0;
  /**
   * Screen point of the last drop, stored before the DROP action fires so the listener can read it
   * through getDropPoint.
   */
  private Point dropPoint;

  private boolean dropAllowed = true;

  SelectionList selection = new SelectionList();

  /**
   * Labels of extra popup commands for files and for directories; each becomes a menu item whose
   * action command is a CUSTOM code, a bar and the label.
   */
  Vector customFileOptions = new Vector();
  Vector customDirOptions = new Vector();
  /**
   * Shown as the label of generic special root rows and returned by getCurrentPath.
   */
  String rootLabel = "";
  /**
   * Source of the header, root-label and popup texts; a key missing from it gives a null label.
   */
  Properties properties;
  /**
   * When false, setItems leaves plain file rows out entirely; directories and root rows are added
   * either way.
   */
  private boolean selectable = true;

  /**
   * addKeyListener here runs the override below, so keyListener starts as this panel until another
   * listener replaces it.
   */
  public FileListPanel() {
    setBackground(Color.white);
    addKeyListener(this);
    setLayout(new VerticalStackLayout(1));
  }

  /**
   * Only stores the entries; no row components exist, and itemComponents stays null, until
   * setItems runs.
   */
  public FileListPanel(Vector items) {
    this();
    this.items = items;
  }

  /**
   * The string is both the menu label and the suffix of the action command that the popup sends
   * for files.
   */
  public void addEntry(String entry) {
    customFileOptions.addElement(entry);
  }

  /**
   * Same as addEntry, but the option appears only when the anchor row is a directory.
   */
  public void addCustomDirOption(String entry) {
    customDirOptions.addElement(entry);
  }

  public void setScrollContainer(ScrollContainer scrollContainer) {
    this.scrollContainer = scrollContainer;
  }

  public void setRightClickEnabled(boolean rightClickEnabled) {
    this.rightClickEnabled = rightClickEnabled;
  }

  public void setKeyDeleteEnabled(boolean keyDeleteEnabled) {
    this.keyDeleteEnabled = keyDeleteEnabled;
  }

  public void setWindowsMode(boolean windowsMode) {
    this.windowsMode = windowsMode;
  }

  public void setLocalMode(boolean localMode) {
    this.localMode = localMode;
  }

  public void setChmodEnabled(boolean chmodEnabled) {
    this.chmodEnabled = chmodEnabled;
  }

  public void setSeparator(String separator) {
    this.separator = separator;
  }

  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

  public void setFolderIcon(Image folderIcon) {
    this.folderIcon = folderIcon;
  }

  /**
   * The image is used for network-share rows, the entries with a three-question-mark prefix.
   */
  public void setFolderOpenIcon(Image shareIcon) {
    this.shareIcon = shareIcon;
  }

  public void setHostIcon(Image hostIcon) {
    this.hostIcon = hostIcon;
  }

  /**
   * Icon for any file that matches no more specific rule in setItems.
   */
  public void setFileIcon(Image fallbackIcon) {
    this.fallbackIcon = fallbackIcon;
  }

  /**
   * Icon for names ending in an asterisk or a percent sign.
   */
  public void setSpecialIcon(Image specialIcon) {
    this.specialIcon = specialIcon;
  }

  public void setJpegIcon(Image jpegIcon) {
    this.jpegIcon = jpegIcon;
  }

  public void setGifIcon(Image gifIcon) {
    this.gifIcon = gifIcon;
  }

  public void setBmpIcon(Image bmpIcon) {
    this.bmpIcon = bmpIcon;
  }

  public void setDesktopIcon(Image desktopIcon) {
    this.desktopIcon = desktopIcon;
  }

  public void setDocumentsIcon(Image myDocsIcon) {
    this.myDocsIcon = myDocsIcon;
  }

  public void setNetHoodIcon(Image netHoodIcon) {
    this.netHoodIcon = netHoodIcon;
  }

  public void setHomeIcon(Image homeIcon) {
    this.homeIcon = homeIcon;
  }

  public void setFloppyIcon(Image floppyIcon) {
    this.floppyIcon = floppyIcon;
  }

  /**
   * Counts every index in the selection list, including root rows that getItems filters out.
   */
  public int getSelectedCount() {
    return selection.size();
  }

  /**
   * Rebuilds all rows: hides the panel, drops its children and the selection, creates headers if
   * enabled, fills column containers of up to itemsPerColumn rows, then scrolls to the top and
   * selects a starting row through resetView. Every entry needs at least three tokens separated by
   * '<', or nextToken throws NoSuchElementException.
   */
  public synchronized void setItems(Vector items) {
    this.items = items;

    String fileName;
    String fileSize;
    String fileDate;
    IconItem item;
    IconItem sizeLabel;
    IconItem dateLabel;

    itemComponents = new Vector();
    sizeLabels = new Vector();
    dateLabels = new Vector();

    // The panel stays hidden while rows are added; setVisible(true) at the end shows the finished
    // list.
    setVisible(false);
    removeAll();

    // Old indices would refer to components removed a line earlier, so the selection and its
    // anchor are reset together.
    selection.clear();
    selectedIndex = -1;

    int i = 0;

    if (headerEnabled) {
      nameHeader = new Label(properties.getProperty("HEADER.FILENAME"), Label.CENTER);
      nameHeader.setBackground(new Color(230, 230, 230));
      if (sortEnabled) {
        nameHeader.addMouseListener(this);
      }
      sizeHeader = new Label(properties.getProperty("HEADER.SIZE"), Label.CENTER);
      sizeHeader.setBackground(new Color(230, 230, 230));
      if (sortEnabled) {
        sizeHeader.addMouseListener(this);
      }
      dateHeader = new Label(properties.getProperty("HEADER.DATE"), Label.CENTER);
      dateHeader.setBackground(new Color(230, 230, 230));
      if (sortEnabled) {
        dateHeader.addMouseListener(this);
      }
    }

    // Each outer pass adds one container to this panel; the inner loop ends after itemsPerColumn
    // added rows or at the last entry, so long listings spread over several stacked containers.
    while (i < items.size()) {


      Panel nameColumn = new Panel(new VerticalStackLayout(1));
      Panel sizeColumn = new Panel(new VerticalStackLayout(1));
      Panel dateColumn = new Panel(new VerticalStackLayout(1));
      Panel container = null;
      // With headers the three column panels sit side by side in a left-aligned flow with no gaps,
      // and only the first container gets the header labels, so they appear once at the top.
      if (headerEnabled) {
        container = new Panel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        container.add(nameColumn);
        container.add(sizeColumn);
        container.add(dateColumn);
        if (i == 0) {
          nameColumn.add(nameHeader);
          sizeColumn.add(sizeHeader);
          dateColumn.add(dateHeader);
        }
      } else {
        // Without headers only the name column is attached; the size and date panels built above
        // are not used.
        container = new Panel(new VerticalStackLayout(1));
        container.add(nameColumn);
      }
      add(container);

      int j = 0;
      while (j < itemsPerColumn && i < items.size()) {

        // entries have the form "name<size<date"; "?" prefixes on the name mark special roots
        String currentItem = (String) items.elementAt(i);
        StringTokenizer t = new StringTokenizer(currentItem, "<");
        fileName = t.nextToken();
        fileSize = t.nextToken();
        fileDate = t.nextToken();

        boolean isDir = false;
        // Either slash marks a directory, whatever the separator is set to.
        if (fileName.endsWith("/") || fileName.endsWith("\\")) {
          isDir = true;
        }

        boolean isSpecial = false;
        boolean isDrive = false;
        boolean isHome = false;
        boolean isNetDrive = false;
        boolean isMyDocs = false;
        boolean isDesktop = false;
        boolean isNetHood = false;

        // Prefixes are tested from longest to shortest so three question marks are not taken as
        // two: three plus a trailing separator is a network share, two a drive, then the named
        // DESKTOP, HOME, MYDOCS and NETHOOD roots, and any other single mark a generic special
        // root. Each branch strips its marks before the label is built.
        if (fileName.startsWith("???") && fileName.endsWith(separator)) {
          fileName = fileName.substring(3, fileName.length());

          isNetDrive = true;
        } else if (fileName.startsWith("??")) {
          fileName = fileName.substring(2, fileName.length());
          isDrive = true;
        } else if (fileName.startsWith("?DESKTOP")) {
          fileName = fileName.substring(1, fileName.length());
          isDesktop = true;
        } else if (fileName.startsWith("?HOME")) {
          fileName = fileName.substring(1, fileName.length());
          isHome = true;
        } else if (fileName.startsWith("?MYDOCS")) {

          fileName = fileName.substring(1, fileName.length());
          isMyDocs = true;
        } else if (fileName.startsWith("?NETHOOD")) {
          fileName = fileName.substring(1, fileName.length());
          isNetHood = true;
        } else if (fileName.startsWith("?")) {
          fileName = fileName.substring(1, fileName.length());
          isSpecial = true;
        }
        // Named roots take their label from properties rather than from the entry text, and only
        // the part before the last bar in the entry sets the indent.
        if (isDesktop) {
          item = new IconItem(properties.getProperty("LABEL.DESKTOP"), desktopIcon);
          item.setIndent(getPrefixLength(fileName));
        } else if (isMyDocs) {

          item = new IconItem(properties.getProperty("LABEL.MYDOCS"), myDocsIcon);
          item.setIndent(getPrefixLength(fileName));
        } else if (isHome) {
          item = new IconItem(properties.getProperty("LABEL.HOME"), homeIcon);
          item.setIndent(getPrefixLength(fileName));
        } else if (isNetHood) {
          item = new IconItem(properties.getProperty("LABEL.NETHOOD"), netHoodIcon);
          item.setIndent(getPrefixLength(fileName));
        } else if (isSpecial) {
          item = new IconItem(rootLabel, computerIcon);
          item.setIndent(getPrefixLength(fileName));
        } else if (isDrive) {
          // The indent is taken before tokenizing because the loop keeps only the last
          // separator-delimited token. Example with a backslash separator: ab|C:\ becomes token
          // ab|C:, label C: after the bar, indent 3; a label equal to a: in any case gets the
          // floppy icon.
          int indent = getPrefixLength(fileName);
          StringTokenizer st = new StringTokenizer(fileName, separator);
          while (st.hasMoreTokens()) {
            fileName = st.nextToken();
          }

          String label = fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length());
          if (label.toLowerCase().equals("a:")) {
            item = new IconItem(label, floppyIcon);
          } else {
            item = new IconItem(label, driveIcon);
          }
          item.setIndent(indent);

        } else if (isNetDrive) {
          // As with drives, the indent comes from the full name and only the last
          // separator-delimited token becomes the label.
          int indent = getPrefixLength(fileName);
          StringTokenizer st = new StringTokenizer(fileName, separator);
          while (st.hasMoreTokens()) {
            fileName = st.nextToken();
          }

          item = new IconItem(fileName, shareIcon);
          item.setIndent(indent);

        } else {
          // The label is the text after the last bar; directories and names ending in an asterisk
          // or percent sign also lose their final character, so a|docs/ shows as docs. Image and
          // audio icons apply only when that image was set.
          if (isDir) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length() - 1), folderIcon);
          } else if (fileName.endsWith("*")) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length() - 1), specialIcon);
          } else if (fileName.endsWith("%")) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length() - 1), specialIcon);
          } else if (jpegIcon != null && (fileName.toLowerCase().endsWith(".jpg") || fileName.toLowerCase().endsWith(".jpeg"))) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length()), jpegIcon);
          } else if (gifIcon != null && (fileName.toLowerCase().endsWith(".gif"))) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length()), gifIcon);
          } else if (bmpIcon != null && (fileName.toLowerCase().endsWith(".bmp"))) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length()), bmpIcon);
          } else if (audioIcon != null && (fileName.toLowerCase().endsWith(".mp3") || fileName.toLowerCase().endsWith(".wav"))) {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length()), audioIcon);
          } else {
            item = new IconItem(fileName.substring(fileName.lastIndexOf("|") + 1, fileName.length()), fallbackIcon);
          }
          item.setIndent(getPrefixLength(fileName));
        }

        boolean allowSelect = true;

        // Only plain files can be left out, and only when selectable is false.
        if (!isDir && !isNetDrive && !isDrive && !isHome && !isSpecial && !isMyDocs && !isDesktop) {
          if (!selectable) {
            allowSelect = false;
          }
        }

        // A left-out entry gets no component, so itemComponents can then hold fewer elements than
        // items; j counts only added rows.
        if (allowSelect) {
          // The row index is the entry's position in items; mousePressed passes it as the
          // ItemEvent ID when a right-click selects the row.
          item.setRowIndex(i);
          item.addItemListener(this);
          item.addActionListener(this);
          item.addKeyListener(this);
          item.addMouseListener(this);
          item.addMouseMotionListener(this);
          // A failing add prints both counters and the row is still recorded in itemComponents.
          try {
            nameColumn.add(item);
          } catch (Exception ex) {
            System.out.println("" + i + " " + j);
          }

          itemComponents.addElement(item);
          if (headerEnabled) {
            // Directories get a blank size cell, files pad the size with three spaces on each
            // side; size and date cells carry the same row index and listeners so clicking them
            // acts on that row.
            if (isDir) {
              sizeLabel = new IconItem("   ");
            } else {
              sizeLabel = new IconItem("   " + fileSize + "   ");
            }
            sizeLabel.setRowIndex(i);
            sizeLabel.addItemListener(this);
            sizeLabel.addActionListener(this);
            sizeLabel.addKeyListener(this);
            sizeLabel.addMouseListener(this);
            sizeLabel.setAlignment(IconItem.ALIGN_RIGHT);
            sizeColumn.add(sizeLabel);
            sizeLabels.addElement(sizeLabel);
            dateLabel = new IconItem(fileDate);
            dateLabel.setRowIndex(i);
            dateLabel.addItemListener(this);
            dateLabel.addActionListener(this);
            dateLabel.addKeyListener(this);
            dateLabel.addMouseListener(this);
            dateLabel.setAlignment(IconItem.ALIGN_RIGHT);
            dateColumn.add(dateLabel);
            dateLabels.addElement(dateLabel);
          }
          j++;
        }
        i++;
      }
    }


    // One row height plus one pixel per scroll unit, the same step scrollToItem and the arrow keys
    // use.
    if (items.size() > 0) {
      scrollContainer.getVAdjustable().setUnitIncrement(getItemComponent(0).getPreferredSize().height + 1);
    }
    // The view returns to the top before resetView picks and selects the first ordinary row.
    scrollContainer.setScrollPosition(0, 0);
    resetView();
    scrollContainer.validate();
    setVisible(true);
    // A header hover may have set the hand cursor, and its label is gone after the rebuild, so no
    // exit event would restore the default.
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

  }


  /**
   * The index is a position in itemComponents; one outside its range makes Vector throw
   * ArrayIndexOutOfBoundsException.
   */
  public IconItem getItemComponent(int index) {
    return (IconItem) itemComponents.elementAt(index);
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Takes a screen point, converts it to panel coordinates and descends three levels (container,
   * column, row) with getComponentAt to find the row. Only a directory other than a parent entry
   * is selected; any other row is scrolled into view with the selection cleared, and any
   * exception, such as a point over empty space or a non-row component, also clears the selection
   * and resets the anchor.
   */
  public void selectFolderAt(Point loc) {
    try {
      Point panelLoc = getLocationOnScreen();
      int x = loc.x - panelLoc.x;
      int y = loc.y - panelLoc.y;
      Component c = getComponentAt(x, y);
      c = c.getComponentAt(x, y);
      c = c.getComponentAt(x, y);
      IconItem icon = (IconItem) c;
      int index = icon.getRowIndex();


      String label = getItem(index);
      // Parsed as (no trailing slash or backslash) or (starts with two dots), so parent entries
      // are rejected even though they end in a slash.
      if (!label.endsWith("/") && !label.endsWith("\\") || label.startsWith("..")) {
        scrollToItem(index);
        clear();
        selectedIndex = -1;
        return;
      }
      // A row that is already highlighted keeps the existing, possibly multiple, selection.
      if (!icon.isSelected()) {
        clear();
        selectedIndex = index;
        scrollToItem(selectedIndex);
        select(index);
      }
    } catch (Exception ex) {
      clear();
      selectedIndex = -1;
    }

  }

  /**
   * Compares path with each display name from getItem, so bar prefixes and leading question marks
   * are already stripped; the first exact match is selected and scrolled into view, and no match
   * leaves nothing selected.
   */
  public void setCurrentPath(String path) {
    if (items == null) {
      setSeparator(path); // before the first listing the path handed over is the side's separator
      return;
    }
    clear();
    String name;
    for (int i = 0; i < items.size(); i++) {
      name = getItem(i);
      if (name.equals(path)) {
        select(i);
        scrollToItem(i);
        break;
      }
    }
  }

  /**
   * Adds to the selection without clearing it and moves the anchor; callers wanting a single
   * selection call clear first, and the index is not checked against ones already listed.
   */
  public void select(int index) {

    selectedIndex = index;
    getItemComponent(index).setSelected(true);
    if (headerEnabled) {
      ((IconItem) sizeLabels.elementAt(index)).setSelected(true);
      ((IconItem) dateLabels.elementAt(index)).setSelected(true);
    }
    selection.addIndex(index);

  }

  /**
   * Scrolls only when the row is outside the view. If its top plus imageHeight lies below the
   * visible bottom, the view moves to one row height above its top, plus one pixel unless it is
   * the last entry; if it lies above the visible top, the view aligns with it. Example: view
   * height 200 at sy 0, row at y 210 with height 18 gives a new sy of 210 - 18 + 1 = 193.
   */
  public void scrollToItem(int index) {
    IconItem item = getItemComponent(index);
    int sx = scrollContainer.getScrollPosition().x;
    int sy = scrollContainer.getScrollPosition().y;
    int y = item.getLocation().y;

    if ((y + item.imageHeight) > (sy + scrollContainer.getSize().height)) {
      if (index == items.size() - 1) {
        scrollContainer.setScrollPosition(sx, y - item.getSize().height);
      } else {
        scrollContainer.setScrollPosition(sx, y - item.getSize().height + 1);
      }
    } else if (y < sy) {
      scrollContainer.setScrollPosition(sx, y);
    }
  }

  /**
   * Mirror of select that leaves selectedIndex where it is; removing an index that is not listed
   * has no effect on the list.
   */
  public void deselect(int index) {
    getItemComponent(index).setSelected(false);
    if (headerEnabled) {
      ((IconItem) sizeLabels.elementAt(index)).setSelected(false);
      ((IconItem) dateLabels.elementAt(index)).setSelected(false);
    }
    selection.removeIndex(index);
  }

  /**
   * Picks the initial selection after a rebuild by skipping leading entries that start with a
   * question mark. If every entry is a root, it takes the last one, or the first when in local
   * Windows mode and the last entry is a drive. The index is capped at the last component,
   * selected, and announced as an ItemEvent. Example: ?a, ?b, x/, y gives row 2; zero or one
   * entries select nothing.
   */
  public void resetView() {
    if (items.size() == 0 || items.size() == 1) {
      return;
    }
    int start = 0;
    while (start < items.size() && items.elementAt(start).toString().startsWith("?")) {
      start++;
    }

    if (start == items.size()) {
      if (windowsMode && localMode && items.elementAt(items.size() - 1).toString().startsWith("??")) {
        start = 0;
      } else {
        start--;
      }
    }
    if (start >= itemComponents.size()) {
      start = itemComponents.size() - 1;
    }
    select(start);
    fireItemEvent(new ItemEvent(this, start, this, ItemEvent.SELECTED));

  }

  /**
   * Selects from the first ordinary row through the last component; listings of zero or one entry
   * end with the selection cleared and nothing selected.
   */
  public void selectAll() {
    clear();
    if (items.size() == 0 || items.size() == 1) {
      return;
    }
    int start = 0;
    while (start < items.size() && items.elementAt(start).toString().startsWith("?")) {
      start++;
    }
    selectRange(start, itemComponents.size() - 1);
  }

  /**
   * Inclusive at both ends and moves the anchor to end; it needs start <= end, since a negative
   * length makes the array allocation throw. Example: 3 to 5 highlights rows 3, 4 and 5 and
   * appends [3, 4, 5] to the selection.
   */
  public void selectRange(int start, int end) {
    int[] range = new int[end - start + 1];
    selectedIndex = end;
    for (int i = start; i <= end; i++) {
      getItemComponent(i).setSelected(true);

      if (headerEnabled) {
        ((IconItem) sizeLabels.elementAt(i)).setSelected(true);
        ((IconItem) dateLabels.elementAt(i)).setSelected(true);
      }
      range[i - start] = i;

    }
    selection.addIndices(range);
  }

  /**
   * Builds the display name: the first '<' token, then the text after the last bar, then with
   * every leading question mark removed. Examples: ??ab|C:\ with its size and date gives C:\, and
   * ?DESKTOP gives DESKTOP, which getItems then recognises.
   */
  public String getItem(int index) {
    String item = (String) items.elementAt(index);
    StringTokenizer t = new StringTokenizer(item, "<");
    item = t.nextToken();

    if (item.indexOf("|") != -1) {
      item = item.substring(item.lastIndexOf("|") + 1, item.length());
    }
    if (item.startsWith("?")) {
      while (item.startsWith("?")) {
        item = item.substring(1);
      }
    }
    return item;
  }

  /**
   * Names of the selected rows for an operation, in selection order rather than listing order;
   * index 0 and rows named DESKTOP, MYDOCS, HOME or a lone backslash are always skipped.
   * showPopupMenu uses the size of this result to decide whether several items are selected.
   */
  public Vector getItems() {
    Vector selectedItems = new Vector();
    int[] selected = selection.getIndices();
    String currentItem;
    for (int i = 0; i < selected.length; i++) {
      if (selected[i] == 0) {
        continue;
      }
      currentItem = getItem(selected[i]);

      if (currentItem.equals("DESKTOP")) {
        continue;
      }
      if (currentItem.equals("\\")) {
        continue;
      }
      if (currentItem.equals("MYDOCS")) {
        continue;
      }
      if (currentItem.equals("HOME")) {
        continue;
      }

      selectedItems.addElement(currentItem);
    }
    return selectedItems;
  }

  /**
   * Display names of every entry that does not start with a question mark, selected or not, in
   * listing order.
   */
  public Vector getNonRootNames() {

    Vector selectedItems = new Vector();
    String item;
    for (int i = 0; i < items.size(); i++) {
      item = items.elementAt(i).toString();
      if (item.startsWith("?")) {
        continue;
      }
      selectedItems.addElement(getItem(i));
    }
    return selectedItems;
  }

  /**
   * Unhighlights each listed row and then empties the list; selectedIndex keeps its value, which
   * the arrow keys build on when they move from it.
   */
  public void clear() {
    int[] selected = selection.getIndices();
    for (int i = 0; i < selected.length; i++) {
      getItemComponent(selected[i]).setSelected(false);
      if (headerEnabled) {
        ((IconItem) sizeLabels.elementAt(selected[i])).setSelected(false);
        ((IconItem) dateLabels.elementAt(selected[i])).setSelected(false);
      }
    }
    selection.clear();
  }

  /**
   * Re-emits actions from rows and popup menu items with this panel as the source and the same
   * command string, so the outside listener gets every command from one place.
   */
  public void actionPerformed(ActionEvent e) {
    fireAction(new ActionEvent(this, 0, e.getActionCommand()));
  }

  public synchronized void addActionListener(ActionListener l) {
    actionListener = l;
    newEventsOnly = true;
  }

  /**
   * Besides storing l, attaches it straight to each row component up to items.size(), so it only
   * reaches rows created by an earlier setItems and needs items to be set.
   */
  public synchronized void addMouseListener(MouseListener l) {
    mouseListener = l;
    for (int i = 0; i < items.size(); i++) {
      getItemComponent(i).addMouseListener(l);
    }
  }

  public synchronized void addMouseMotionListener(MouseMotionListener l) {
    mouseMotionListener = l;
    newEventsOnly = true;

  }

  public synchronized void addItemListener(ItemListener l) {
    itemListener = l;
    newEventsOnly = true;
  }

  /**
   * Stores the listener instead of registering it with AWT, so it is reached only through
   * processKeyEvent.
   */
  public synchronized void addKeyListener(KeyListener l) {
    keyListener = l;
    newEventsOnly = true;
  }

  /**
   * Clears the single slot whatever listener is passed in.
   */
  public synchronized void removeItemListener(ItemListener l) {
    itemListener = null;
  }

  public Object[] getSelectedObjects() {
    return new Object[]{};
  }

  protected void fireAction(ActionEvent e) {
    if (actionListener != null) {
      actionListener.actionPerformed(e);
    }
  }

  protected void fireMouseDragged(MouseEvent e) {
    if (mouseMotionListener != null) {
      mouseMotionListener.mouseDragged(e);
    }
  }

  protected void fireMouseMoved(MouseEvent e) {
    if (mouseMotionListener != null) {
      mouseMotionListener.mouseMoved(e);
    }
  }

  /**
   * Overrides the AWT hook and hands every key event, whatever its ID, to keyPressed of the stored
   * listener.
   */
  protected void processKeyEvent(KeyEvent ke) {
    if (keyListener != null) {
      keyListener.keyPressed(ke);
    }
  }

  protected void fireItemEvent(ItemEvent e) {
    if (itemListener != null) {
      itemListener.itemStateChanged(e);
    }
  }

  /**
   * Called for a row toggle, with the row index as the event ID. Shift with multiSelect selects
   * the span between the old anchor and this row, Ctrl with multiSelect toggles this row and moves
   * the anchor to it, anything else leaves only this row selected. Example: anchor 2, Shift on row
   * 6 selects 2 to 6 with anchor 6; anchor 4, Shift on row 1 selects 1 to 4 and the anchor stays
   * 4. One SELECTED event with the anchor follows every case.
   */
  public void itemStateChanged(ItemEvent e) {
    IconItem item = (IconItem) e.getSource();

    // The ItemEvent carries no modifier state, so the flags kept from key and mouse presses decide
    // the mode.
    boolean useShift = shiftDown;
    boolean useCtrl = ctrlDown;

    if (useShift && multiSelect) {
      // The old anchor is saved first because selectRange overwrites selectedIndex.
      int lastSelected = selectedIndex;
      int currentIndex = e.getID();
      clear();
      if (currentIndex >= selectedIndex) {
        selectRange(lastSelected, currentIndex);
      } else {
        selectRange(currentIndex, lastSelected);
      }
    } else if (useCtrl && multiSelect) {
      selectedIndex = e.getID();
      if (!item.isSelected()) {
        select(selectedIndex);
      } else {
        deselect(selectedIndex);
      }
    } else {
      clear();
      selectedIndex = e.getID();
      select(selectedIndex);
    }
    fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
  }

  /**
   * Shift and the left arrow set the range flag; Control, Alt and the right arrow set the toggle
   * flag; Enter fires an action with an empty command; F5 is forwarded; the arrows move a single
   * selection; letter keys jump by first letter. Key handling for the panel and every row comes
   * here.
   */
  public void keyPressed(KeyEvent e) {
    // Used only for its height when scrolling; row 0 is taken when no row is anchored.
    IconItem item = getItemComponent(Math.max(selectedIndex, 0));
    if (e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_LEFT) {
      shiftDown = true;
    } else if (e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_RIGHT) {
      ctrlDown = true;
    } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
      fireAction(new ActionEvent(this, 0, ""));
    } else if (e.getKeyCode() == KeyEvent.VK_F5 && keyListener != this) {
      processKeyEvent(new KeyEvent(this, e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
    } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      // Scrolls one row height plus one pixel (minus that pixel on the last entry), then selects
      // the next row, staying on the last row at the end. From an anchor of -1 the first Down
      // selects row 0; exceptions while selecting are ignored and the event still fires.
      if (scrollContainer != null) {
        if (selectedIndex == items.size() - 1) {
          scrollContainer.setScrollPosition(scrollContainer.getScrollPosition().x, scrollContainer.getScrollPosition().y + item.getSize().height);
        } else {
          scrollContainer.setScrollPosition(scrollContainer.getScrollPosition().x, scrollContainer.getScrollPosition().y + item.getSize().height + 1);
        }
      }
      try {
        clear();
        if (selectedIndex < itemComponents.size() - 1) {
          selectedIndex++;
        }
        select(selectedIndex);
      } catch (Exception ex) {

      }
      fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
    } else if (e.getKeyCode() == KeyEvent.VK_UP) {
      // Scrolls up one row height plus one pixel and moves the anchor up, stopping at row 0;
      // exceptions while selecting are ignored and the event still fires.
      scrollContainer.setScrollPosition(scrollContainer.getScrollPosition().x, scrollContainer.getScrollPosition().y - item.getSize().height - 1);
      try {
        clear();
        if (selectedIndex > 0) {
          selectedIndex--;
        }
        select(selectedIndex);
      } catch (Exception ex) {

      }
      fireItemEvent(new ItemEvent(this, selectedIndex, this, ItemEvent.SELECTED));
    } else if ((e.getKeyCode() >= KeyEvent.VK_A) && (e.getKeyCode() <= 122)) {

      // jump to the next entry starting with the typed character, wrapping around
      char[] chars = new char[]{e.getKeyChar()};
      String letter = new String(chars);
      String name;
      boolean matched = false;
      // Unlike the arrow keys, a letter jump fires no ItemEvent.
      for (int i = selectedIndex + 1; i < items.size(); i++) {
        name = getItem(i);

        if (!name.toLowerCase().startsWith(letter)) {
          continue;
        }
        clear();
        scrollToItem(i);
        select(i);
        matched = true;
        break;
      }

      if (!matched) {
        // The wrap-around pass runs from row 0 to one past the anchor, capped at the list end, so
        // with anchor 4 it checks rows 0 to 5 and can land on the anchor itself.
        for (int i = 0; i <= selectedIndex + 1; i++) {
          if (i >= items.size()) {
            break;
          }
          name = getItem(i);

          if (!name.toLowerCase().startsWith(letter)) {
            continue;
          }
          clear();
          scrollToItem(i);

          select(i);
          break;
        }
      }
    }
  }

  /**
   * Clears the flags that keyPressed set for the same keys; Delete or Backspace sends DELETE on
   * release, and only when both keyDeleteEnabled and deleteEnabled are true.
   */
  public void keyReleased(KeyEvent e) {
    if (e.getKeyCode() == KeyEvent.VK_SHIFT || e.getKeyCode() == KeyEvent.VK_LEFT) {
      shiftDown = false;
    }
    if (e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT || e.getKeyCode() == KeyEvent.VK_RIGHT) {
      ctrlDown = false;
    }
    if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) && keyDeleteEnabled && deleteEnabled) {
      fireAction(new ActionEvent(this, 0, "DELETE"));
    }

  }

  public void keyTyped(KeyEvent e) {

  }

  /**
   * Builds a context menu attached to the clicked row and shows it at the click position. Nothing
   * appears when no row is anchored, or in local Windows mode when the anchor is one of the first
   * three rows. Items depend on mode and flags, and several selected names hide the single-item
   * commands.
   */
  public void showPopupMenu(MouseEvent e) {
    IconItem item = (IconItem) e.getSource();
    int mouseX = e.getX();
    int mouseY = e.getY();

    Vector selectedItems = getItems();
    boolean multiple = false;
    if (selectedItems.size() > 1) {
      multiple = true;
    }

    if (!(selectedIndex == -1 || (windowsMode && localMode && (selectedIndex == 0 || selectedIndex == 1 || selectedIndex == 2)))) {

      PopupMenu popup = new PopupMenu(properties.getProperty("POPUP.OPTIONS"));
      item.add(popup);

      // The menu is decided by the anchor row's raw name: a trailing separator means a directory,
      // and two dots plus the separator mean the parent entry.
      String itemString = items.elementAt(selectedIndex).toString();
      StringTokenizer t = new StringTokenizer(itemString, "<");
      String fileName = t.nextToken();

      // The parent entry gets no transfer items; local listings offer PUT, plus PUTAS for one
      // file, and remote ones offer GET, plus GETAS for a file.
      if (!fileName.endsWith(".." + separator)) {
        if (localMode && transferEnabled) {
          MenuItem mi = new MenuItem(properties.getProperty("POPUP.UPLOAD"));
          mi.setActionCommand("PUT");
          mi.addActionListener(this);
          popup.add(mi);
          if (!fileName.endsWith(separator) && !multiple) {
            mi = new MenuItem(properties.getProperty("POPUP.UPLOADAS"));
            mi.setActionCommand("PUTAS");
            mi.addActionListener(this);
            popup.add(mi);
          }

        } else if (transferEnabled) {
          MenuItem mi = new MenuItem(properties.getProperty("POPUP.DOWNLOAD"));
          mi.setActionCommand("GET");
          mi.addActionListener(this);
          popup.add(mi);
          if (!fileName.endsWith(separator)) {
            mi = new MenuItem(properties.getProperty("POPUP.DOWNLOADAS"));
            mi.setActionCommand("GETAS");
            mi.addActionListener(this);
            popup.add(mi);
          }
        }
      }
      // With one item selected, files get OPEN when openEnabled, plus OPENWITH in Windows mode,
      // and directories get EXPLORE, plus WINDOWSEXPLORE and COMMANDPROMPT in local Windows mode.
      if (!multiple) {
        if (!fileName.endsWith(separator)) {
          if (openEnabled) {
            MenuItem mi = new MenuItem(properties.getProperty("POPUP.OPEN"));
            mi.setActionCommand("OPEN");
            mi.addActionListener(this);
            popup.add(mi);
            if (windowsMode) {
              mi = new MenuItem(properties.getProperty("POPUP.OPENWITH"));
              mi.setActionCommand("OPENWITH");
              mi.addActionListener(this);
              popup.add(mi);
            }
          }
        } else {
          MenuItem mi = new MenuItem(properties.getProperty("POPUP.EXPLORE"));
          mi.setActionCommand("EXPLORE");
          mi.addActionListener(this);
          popup.add(mi);
          if (localMode && windowsMode) {
            mi = new MenuItem(properties.getProperty("POPUP.WINDOWSEXPLORER"));
            mi.setActionCommand("WINDOWSEXPLORE");
            mi.addActionListener(this);
            popup.add(mi);
            mi = new MenuItem(properties.getProperty("POPUP.COMMANDPROMPT"));
            mi.setActionCommand("COMMANDPROMPT");
            mi.addActionListener(this);
            popup.add(mi);
          }
        }
      }
      // Not offered for the parent entry: CHMOD needs both chmodEnabled and chmodSupported, DELETE
      // needs deleteEnabled, RENAME needs renameEnabled and one item, and PROPERTIES needs only
      // one item.
      if (!fileName.endsWith(".." + separator)) {
        if (chmodEnabled && chmodSupported) {
          MenuItem mi = new MenuItem(properties.getProperty("POPUP.CHMOD"));
          mi.setActionCommand("CHMOD");
          mi.addActionListener(this);
          popup.add(mi);
        }
        if (deleteEnabled) {
          MenuItem mi = new MenuItem(properties.getProperty("POPUP.DELETE"));
          mi.setActionCommand("DELETE");
          mi.addActionListener(this);
          popup.add(mi);
        }
        if (!multiple) {
          if (renameEnabled) {
            MenuItem mi = new MenuItem(properties.getProperty("POPUP.RENAME"));
            mi.setActionCommand("RENAME");
            mi.addActionListener(this);
            popup.add(mi);
          }
        }
        if (!multiple) {
          MenuItem mi = new MenuItem(properties.getProperty("POPUP.PROPERTIES"));
          mi.setActionCommand("PROPERTIES");
          mi.addActionListener(this);
          popup.add(mi);
        }
      }
      // The command is CUSTOM, then L or R for local or remote, then F or D for file or directory,
      // a bar and the option label, so a local file option zip sends CUSTOMLF|zip. The submenu is
      // added only when the list for the row's kind has entries.
      if (customFileOptions.size() != 0 || customDirOptions.size() != 0) {
        Menu customOptions = new Menu("Custom Options");
        String dirCommand = "CUSTOMRD";
        if (localMode) {
          dirCommand = "CUSTOMLD";
        }
        String fileCommand = "CUSTOMRF";
        if (localMode) {
          fileCommand = "CUSTOMLF";
        }
        if (!fileName.endsWith(separator)) {
          for (int i = 0; i < customFileOptions.size(); i++) {
            String entryCode = customFileOptions.elementAt(i).toString();
            MenuItem menuItem = new MenuItem(entryCode);
            menuItem.setActionCommand(fileCommand + "|" + entryCode);
            menuItem.addActionListener(this);
            customOptions.add(menuItem);
          }
        } else {
          for (int i = 0; i < customDirOptions.size(); i++) {
            String entryCode = customDirOptions.elementAt(i).toString();
            MenuItem menuItem = new MenuItem(entryCode);
            menuItem.setActionCommand(dirCommand + "|" + entryCode);
            menuItem.addActionListener(this);
            customOptions.add(menuItem);
          }
        }
        if (customOptions.getItemCount() != 0) {
          popup.add(customOptions);
        }
      }
      // A MenuItem labelled with a single dash is drawn by AWT as a separator line.
      popup.add(new MenuItem("-"));

      MenuItem mi = new MenuItem(properties.getProperty("POPUP.SELECTALL"));
      mi.setActionCommand("SELECTALL");
      mi.addActionListener(this);
      popup.add(mi);

      if (refreshEnabled) {
        mi = new MenuItem(properties.getProperty("POPUP.REFRESH"));
        mi.setActionCommand("REFRESH");
        mi.addActionListener(this);
        popup.add(mi);
      }
      if (dirInfoEnabled) {
        mi = new MenuItem(properties.getProperty("POPUP.DIRINFO"));
        mi.setActionCommand("DIRINFO");
        mi.addActionListener(this);
        popup.add(mi);
      }
      if (makeDirEnabled) {
        mi = new MenuItem(properties.getProperty("POPUP.MAKEDIR"));
        mi.setActionCommand("MAKEDIR");
        mi.addActionListener(this);
        popup.add(mi);
      }

      if (changeDirEnabled) {
        mi = new MenuItem(properties.getProperty("POPUP.CHANGEDIR"));
        mi.setActionCommand("CHANGEDIR");
        mi.addActionListener(this);
        popup.add(mi);
      }
      // NAME, SIZE and DATE are the same commands header clicks send, so the listener handles both
      // the same way.
      if (sortEnabled) {
        Menu sortMenu = new Menu(properties.getProperty("POPUP.SORTBY"));

        mi = new MenuItem(properties.getProperty("POPUP.SORTNAME"));
        mi.setActionCommand("NAME");
        mi.addActionListener(this);
        sortMenu.add(mi);

        mi = new MenuItem(properties.getProperty("POPUP.SORTSIZE"));
        mi.setActionCommand("SIZE");
        mi.addActionListener(this);
        sortMenu.add(mi);

        mi = new MenuItem(properties.getProperty("POPUP.SORTDATE"));
        mi.setActionCommand("DATE");
        mi.addActionListener(this);
        sortMenu.add(mi);

        mi = new MenuItem(properties.getProperty("POPUP.SORTEXTENSION"));
        mi.setActionCommand("SORTEXTENSION");
        mi.addActionListener(this);
        sortMenu.add(mi);

        popup.add(sortMenu);

      }
      // These two items appear only for remote listings.
      if (!localMode) {
        mi = new MenuItem(properties.getProperty("POPUP.SHOWHIDDEN"));
        mi.setActionCommand("SHOWHIDDEN");
        mi.addActionListener(this);
        popup.add(mi);

        mi = new MenuItem(properties.getProperty("POPUP.SITE"));
        mi.setActionCommand("SITE");
        mi.addActionListener(this);
        popup.add(mi);
      }

      popup.show(item, mouseX, mouseY);

    }
  }

  /**
   * Only the header labels react, turning blue with a hand cursor until mouseExited restores them;
   * row enters are ignored.
   */
  public void mouseEntered(MouseEvent e) {

    if (e.getSource() == nameHeader) {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
      nameHeader.setForeground(Color.blue);
    }
    if (e.getSource() == sizeHeader) {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
      sizeHeader.setForeground(Color.blue);
    }
    if (e.getSource() == dateHeader) {
      setCursor(new Cursor(Cursor.HAND_CURSOR));
      dateHeader.setForeground(Color.blue);
    }
  }

  public void mouseExited(MouseEvent e) {
    if (e.getSource() == nameHeader) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      nameHeader.setForeground(Color.black);
    }
    if (e.getSource() == sizeHeader) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      sizeHeader.setForeground(Color.black);
    }
    if (e.getSource() == dateHeader) {
      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      dateHeader.setForeground(Color.black);
    }
  }

  /**
   * Header presses send sort commands. Otherwise, when rightClickEnabled and the modifiers are
   * exactly button 3, an unselected row is first selected through itemStateChanged so the popup
   * acts on it, and the popup is opened from a PopupMenuThread. The Ctrl and Shift flags are then
   * set from the event, whatever the source.
   */
  public void mousePressed(MouseEvent e) {
    IconItem item;
    if (e.getSource() == nameHeader) {
      fireAction(new ActionEvent(this, e.getID(), "NAME"));

    } else if (e.getSource() == sizeHeader) {
      fireAction(new ActionEvent(this, e.getID(), "SIZE"));

    } else if (e.getSource() == dateHeader) {
      fireAction(new ActionEvent(this, e.getID(), "DATE"));
    }


    //======and dragging=====================
    else if (rightClickEnabled && e.getModifiers() == e.BUTTON3_MASK) {


      item = (IconItem) e.getSource();
      if (!item.isSelected()) {
        // Flags from earlier presses still apply here, because this press's modifiers are copied
        // into them only afterwards.
        itemStateChanged(new ItemEvent(item, item.getRowIndex(), item, ItemEvent.SELECTED));
      }
      new PopupMenuThread(this, e).start();
    }
    if (e.isControlDown()) {
      ctrlDown = true;
    }
    if (e.isShiftDown()) {
      shiftDown = true;
    }
  }


  /**
   * Ends a drag as a drop when drops are allowed and the modifiers are not exactly button 3. The
   * drop point is stored and the drag and modifier flags cleared before DROP fires, so the
   * listener sees the final state.
   */
  public void mouseReleased(MouseEvent e) {
    if (dragging && dropAllowed && e.getModifiers() != e.BUTTON3_MASK) {
      Point location = getScreenPoint(e);
      setDropPoint(location);
      dragging = false;
      shiftDown = false;
      ctrlDown = false;

      fireAction(new ActionEvent(this,e.getID(),"DROP"));

    }
  }

  /**
   * Adds the source's screen location to the event point; if that location cannot be read, for
   * example while the source is not showing, the point is returned as it is.
   */
  Point getScreenPoint(MouseEvent e) {
    Point point = e.getPoint();
    Point panelLocation = new Point(0, 0);
    try {
      panelLocation = ((Component) e.getSource()).getLocationOnScreen();
    } catch (Exception ex) {

    }
    return new Point(point.x + panelLocation.x, point.y + panelLocation.y);
  }

  /**
   * Re-emits with this panel as the source and screen coordinates in place of row coordinates.
   */
  public void mouseMoved(MouseEvent e) {
    fireMouseMoved(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
      getScreenPoint(e).x,
      getScreenPoint(e).y,
      e.getClickCount(), e.isPopupTrigger()));
  }

  /**
   * Button-3 drags are ignored. The first drag event only records the start time; later ones are
   * forwarded with screen coordinates once more than 50 ms have passed since then.
   */
  public void mouseDragged(MouseEvent e) {
    if (e.getModifiers() == e.BUTTON3_MASK) {
      return;
    }
    if (!dragging) {
      dragStartTime = System.currentTimeMillis();
      dragging = true;
    } else if (System.currentTimeMillis() - dragStartTime > 50) {
      fireMouseDragged(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
        getScreenPoint(e).x,
        getScreenPoint(e).y,
        e.getClickCount(), e.isPopupTrigger()));
    }
  }


  public void mouseClicked(MouseEvent e) {
  }

  /**
   * Read by setItems when rows are built, and by the selection methods when they highlight size
   * and date cells.
   */
  public void setHeaderEnabled(boolean headerEnabled) {
    this.headerEnabled = headerEnabled;
  }

  public boolean isHeaderEnabled() {
    return headerEnabled;
  }

  public boolean isChmodSupported() {
    return chmodSupported;
  }

  /**
   * Sets chmodSupported, which the popup requires together with chmodEnabled before it offers
   * CHMOD.
   */
  public void setChmodAllowed(boolean chmodSupported) {
    this.chmodSupported = chmodSupported;
  }

  public boolean isDeleteEnabled() {
    return deleteEnabled;
  }

  public void setDeleteEnabled(boolean deleteEnabled) {
    this.deleteEnabled = deleteEnabled;
  }

  public boolean isRenameEnabled() {
    return renameEnabled;
  }

  public void setRenameEnabled(boolean renameEnabled) {
    this.renameEnabled = renameEnabled;
  }

  public boolean isTransferEnabled() {
    return transferEnabled;
  }

  public void setTransferEnabled(boolean transferEnabled) {
    this.transferEnabled = transferEnabled;
  }

  /**
   * openEnabled starts false, so OPEN and OPENWITH stay out of the popup until this sets it true.
   */
  public void setOpenEnabled(boolean openEnabled) {
    this.openEnabled = openEnabled;
  }

  public boolean isOpenEnabled() {
    return openEnabled;
  }

  public void setDropPoint(Point dropPoint) {
    this.dropPoint = dropPoint;
  }

  public Point getDropPoint() {
    return dropPoint;
  }

  public void setVolumeIcon(Image driveIcon) {
    this.driveIcon = driveIcon;
  }

  public void setComputerIcon(Image computerIcon) {
    this.computerIcon = computerIcon;
  }

  /**
   * Length of everything up to and including the last bar, used as the row indent; ab|c gives 3
   * and a name without a bar gives 0.
   */
  int getPrefixLength(String fileName) {
    if (fileName.indexOf("|") == -1) {
      return 0;
    }
    return fileName.substring(0, fileName.lastIndexOf("|") + 1).length();
  }

  public boolean isChmodEnabled() {
    return chmodEnabled;
  }

  public void setDropAllowed(boolean allowed) {
    //this is just a flag for keeping dragging items into the list panel disabled;
    dropAllowed = allowed;
  }

  public boolean isDropAllowed() {
    return dropAllowed;
  }

  public void setSortEnabled(boolean enabled) {
    sortEnabled = enabled;
  }

  public boolean isSortEnabled() {
    return sortEnabled;
  }

  /**
   * The same text is returned by getCurrentPath and shown on generic special root rows.
   */
  public void setLabel(String label) {
    rootLabel = label;
  }

  public String getCurrentPath() {
    return rootLabel;
  }

  public void setProperties(Properties properties) {
    this.properties = properties;
  }

  public Properties getProperties() {
    return properties;
  }

  /**
   * Selected row indices in insertion order, kept as a plain array that every change replaces with
   * a new one; duplicates are not rejected.
   */
  class SelectionList {

    int[] indices = new int[0];

    /**
     * Copies into an array one longer and appends, so each call costs time in proportion to the
     * list length.
     */
    public void addIndex(int index) {
      int[] newIndices = new int[indices.length + 1];
      System.arraycopy(indices, 0, newIndices, 0, indices.length);
      indices = newIndices;
      indices[indices.length - 1] = index;

    }

    /**
     * Removes only the first occurrence and ignores indices not listed. Example: [4, 7, 9] without
     * 7 copies [4], then [9], giving [4, 9].
     */
    public void removeIndex(int index) {
      int removeTarget = -1;
      for (int i = 0; i < indices.length; i++) {
        if (indices[i] == index) {
          removeTarget = i;
          break;
        }
      }

      if (removeTarget == -1) {
        return;
      }
      int remainAfter = indices.length - removeTarget - 1;
      int[] newIndices = new int[indices.length - 1];
      System.arraycopy(indices, 0, newIndices, 0, removeTarget);
      System.arraycopy(indices, removeTarget + 1, newIndices, removeTarget, remainAfter);
      indices = newIndices;

    }

    public int size() {
      return indices.length;
    }

    /**
     * Appends the range after the existing entries, so [2] plus [5, 6] gives [2, 5, 6].
     */
    public void addIndices(int[] range) {
      int start = indices.length;
      int[] newIndices = new int[indices.length + range.length];
      System.arraycopy(indices, 0, newIndices, 0, indices.length);
      indices = newIndices;
      System.arraycopy(range, 0, indices, start, range.length);
    }

    public void clear() {
      indices = new int[0];
    }


    /**
     * Each change replaces the array rather than editing it, so the returned array keeps its
     * contents; clear relies on this when it walks the indices before emptying the list.
     */
    public int[] getIndices() {
      return indices;

    }

  }

  /**
   * Sets selectable, which decides whether plain file rows are added at all by the next setItems.
   */
  public void setShowDesktop(boolean showDesktop) {
    selectable = showDesktop;

  }

  public void setAudioIcon(Image audioIcon) {
    this.audioIcon = audioIcon;

  }


  public boolean isRefreshEnabled() {
    return refreshEnabled;
  }


  public void setRefreshEnabled(boolean enabled) {
    refreshEnabled = enabled;

  }

  public boolean isMakeDirEnabled() {
    return makeDirEnabled;

  }

  public void setMakeDirEnabled(boolean enabled) {
    makeDirEnabled = enabled;

  }

  public boolean isDirInfoEnabled() {
    return dirInfoEnabled;

  }

  public void setDirInfoEnabled(boolean enabled) {
    dirInfoEnabled = enabled;

  }

  public boolean isChangeDirEnabled() {
    return changeDirEnabled;
  }

  public void setChangeDirEnabled(boolean changeDirEnabled) {
    this.changeDirEnabled = changeDirEnabled;
  }


  public boolean isKeyDeleteEnabled() {
    return keyDeleteEnabled;
  }

  public boolean isRightClickEnabled() {
    return rightClickEnabled;
  }

}
