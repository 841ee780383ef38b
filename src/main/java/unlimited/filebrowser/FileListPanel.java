/*
 * Shows a directory listing as Swing lists of FileLabel rows, built by setItems from strings of
 * the form name<size<date, with size and date columns added in detailed view. Mouse, key,
 * popup-menu and drag-and-drop input on the lists becomes ActionEvents whose command string (such
 * as GET, DELETE, NAME or DND) goes to the single registered ActionListener, and selection presses
 * go to the single ItemListener. In detailed view a header label sits at row 0 of each list, so
 * entry i shows at row i+1 and the methods that map between rows and entries add or subtract one.
 * setProperties, and setScrollPane for a non-empty listing, must be called before setItems, and
 * setItems must run before select, selectAll, resetView or getItem, which read rowLabels or
 * entries.
 */
package unlimited.filebrowser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import unlimited.filebrowser2.FileView;

/**
 * The panel registers itself as the listener on its own lists, so mouse, key and drag events from
 * mainList, sizeList and dateList all land in the methods below, and the mouse handlers tell the
 * lists apart by e.getSource().
 */
public class FileListPanel extends JPanel implements FileView, KeyListener, ActionListener,
        MouseListener, MouseMotionListener, ItemListener, ItemSelectable, DropTargetListener, DragSourceListener, DragGestureListener
{

    /**
     * Name column and the only list the selection methods read; in detailed view its row 0 is
     * nameHeader.
     */
    JList mainList;
    /**
     * Created anew by each detailed setItems with at least one entry; null until then.
     */
    JList sizeList;
    JList dateList;
    Vector sizeLabels = null;
    Vector dateLabels = null;
    DropTarget dropTarget = null;
    DragSource dragSource = null;
    /**
     * Filled by drop() from an external file drop and cleared at the start of each such drop; the
     * listener reads it through getDroppedPaths after a DNDEXTERNAL event.
     */
    Vector droppedPaths = new Vector();
    /**
     * Raw entry strings from setItems, indexed by entry, not by row; getItem parses them.
     */
    Vector entries = null;
    /**
     * Row data for mainList; in detailed view element 0 is nameHeader and entry i is element i+1.
     */
    Vector rowLabels = null;
    Image driveIcon = null;
    Image computerIcon = null;
    Image folderIcon = null;
    Image rootIcon = null;
    Image shortcutIcon = null;
    Image fileIcon = null;
    Image specialIcon = null;
    Image jpegIcon = null;
    Image gifIcon = null;
    Image bmpIcon = null;
    Image desktopIcon = null;
    Image myDocsIcon = null;
    Image floppyIcon = null;
    Image homeIcon = null;
    Image netHoodIcon = null;
    /**
     * Used to spot directory entries in the popup menu and as the StringTokenizer delimiter set
     * for drive and root entries; addEntry and setCurrentPath (before the first listing) replace
     * it.
     */
    String separator = "\\";
    boolean selectable = true;
    /**
     * Single-slot listeners: registering another replaces the previous one.
     */
    transient ActionListener actionListener;
    transient ItemListener itemListener;
    transient MouseMotionListener mouseMotionListener = null;
    boolean newEventsOnly = false;
    boolean detailedView = false;
    boolean openEnabled = true;
    boolean deleteEnabled = true;
    boolean renameEnabled = true;
    boolean chmodEnabled = true;
    boolean transferEnabled = true;
    boolean makeDirEnabled = true;
    boolean changeDirEnabled = true;
    boolean refreshEnabled = true;
    boolean sortEnabled = true;
    boolean dirInfoEnabled = true;
    boolean showHidden = false;
    private boolean chmodSupported;
    private boolean deleteKeyEnabled;
    private boolean localMode;
    private boolean windowsShell;
    private boolean rightClickEnabled;
    FileLabel nameHeader = null;
    FileLabel sizeHeader = null;
    FileLabel dateHeader = null;
    JScrollPane scrollPane = null;
    private java.awt.Point dropPoint;
    private java.awt.Point dragPoint;
    /**
     * Rows selected on mainList at the moment of the last mouse press; the drag handlers put this
     * selection back so the press that starts a drag does not change what is selected.
     */
    int[] savedSelection = new int[]
    {

        -1
    };
    /**
     * Command names offered as extra popup items, fileCustomActions for non-directory entries and
     * dirCustomActions for directories.
     */
    Vector fileCustomActions = new Vector();
    Vector dirCustomActions = new Vector();
    /**
     * Text shown for entries marked with a single ?; set through setLabel.
     */
    private String currentPath = "";
    private Properties messages;
    /**
     * Shared fixed cell height for all three lists, which keeps the name, size and date rows
     * aligned side by side.
     */
    private static int rowHeight = 16;
    private boolean dragging;
    private boolean showDesktop = true;
    /**
     * The menu added to this panel by the last right-click; showPopupMenu removes it before adding
     * the next so menus do not pile up on the panel.
     */
    private PopupMenu popupMenu;

    /**
     * Only the name list exists after construction; the size and date lists and the mouse-motion
     * registration come with the first detailed setItems.
     */
    public FileListPanel()
    {
        mainList = new JList();
        mainList.setCellRenderer(new FileCellRenderer());
        mainList.setSelectionBackground(new Color(0, 0, 150));
        mainList.setSelectionForeground(Color.white);
        mainList.addMouseListener(this);
        mainList.addKeyListener(this);
        mainList.setFixedCellHeight(rowHeight);
        // Drops onto the name list are handled by this panel's drop().
        dropTarget = new DropTarget(mainList, this);
        dragSource = new DragSource();
        // A drag gesture on the name list calls dragGestureRecognized, which starts the drag from
        // the current selection.
        dragSource.createDefaultDragGestureRecognizer(mainList,
                DnDConstants.ACTION_COPY, this);
        // set the listbox to have a white background
        setBackground(Color.white);
    }

    /**
     * Each name becomes a popup item for non-directory entries, with action command CUSTOMLF|name
     * in local mode or CUSTOMRF|name otherwise.
     */
    public void addFileCustomAction(String cmd)
    {
        fileCustomActions.addElement(cmd);
    }

    /**
     * Each name becomes a popup item for directory entries, with action command CUSTOMLD|name in
     * local mode or CUSTOMRD|name otherwise.
     */
    public void addDirCustomAction(String cmd)
    {
        dirCustomActions.addElement(cmd);
    }

    /**
     * Popup items, key releases, clicks and drops all reach this listener through fireActionEvent.
     */
    public synchronized void addActionListener(ActionListener l)
    {
        actionListener = l;
        newEventsOnly = true;
    }

    public synchronized void addItemListener(ItemListener l)
    {
        itemListener = l;
        newEventsOnly = true;
    }

    /**
     * Overrides the panel's own registration: the listener is not attached to the panel through
     * AWT and only gets the events mouseMoved and mouseDragged forward, with screen coordinates.
     */
    public synchronized void addMouseMotionListener(MouseMotionListener l)
    {
        mouseMotionListener = l;
        newEventsOnly = true;
    }

    public synchronized void removeItemListener(ItemListener l)
    {
        itemListener = null;
    }

    /**
     * Popup menu items deliver their clicks here; they are re-fired with this panel as source and
     * the item's action command, for example DELETE or CUSTOMRF|zip.
     */
    public void actionPerformed(ActionEvent e)
    {
        fireActionEvent(new ActionEvent(this, 0,
                e.getActionCommand()));
    }

    protected void fireActionEvent(ActionEvent e)
    {
        if (actionListener != null)
        {
            actionListener.actionPerformed(e);
        }
    }

    /**
     * Re-fires any item change as a SELECTED event whose id is the selected entry index and whose
     * item is this panel.
     */
    public void itemStateChanged(ItemEvent e)
    {
        fireItemEvent(new ItemEvent(this, getSelectedIndex(), this, ItemEvent.SELECTED));
    }

    protected void fireItemEvent(ItemEvent e)
    {
        if (itemListener != null)
        {
            itemListener.itemStateChanged(e);
        }
    }

    /**
     * Stores the path separator used by setItems and showPopupMenu.
     */
    public void addEntry(String separator)
    {
        this.separator = separator;
    }

    public void setFolderIcon(Image icon)
    {
        folderIcon = icon;
    }

    /**
     * This image is the icon for entries marked ???.
     */
    public void setFolderOpenIcon(Image icon)
    {
        rootIcon = icon;
    }

    public void setShortcutIcon(Image icon)
    {
        shortcutIcon = icon;
    }

    public void setFileIcon(Image icon)
    {
        fileIcon = icon;
    }

    public void setSpecialIcon(Image icon)
    {
        specialIcon = icon;
    }

    public void setJpegIcon(Image icon)
    {
        jpegIcon = icon;
    }

    public void setGifIcon(Image icon)
    {
        gifIcon = icon;
    }

    public void setBmpIcon(Image icon)
    {
        bmpIcon = icon;
    }

    public void setFloppyIcon(Image icon)
    {
        floppyIcon = icon;
    }

    /**
     * This image is the icon for entries marked ?? except drive a:, which gets floppyIcon.
     */
    public void setVolumeIcon(Image icon)
    {
        driveIcon = icon;
    }

    public void setComputerIcon(Image icon)
    {
        computerIcon = icon;
    }

    public void setDesktopIcon(Image icon)
    {
        desktopIcon = icon;
    }

    public void setDocumentsIcon(Image icon)
    {
        myDocsIcon = icon;
    }

    public void setHomeIcon(Image icon)
    {
        homeIcon = icon;
    }

    public void setNetHoodIcon(Image icon)
    {
        netHoodIcon = icon;
    }

    /**
     * setItems reads this pane to set the scroll step; registering it as a drop target also lets
     * drops on the empty area below the rows reach drop().
     */
    public void setScrollPane(JScrollPane sp)
    {
        scrollPane = sp;
        new DropTarget(scrollPane, this);
    }

    /**
     * In detailed view this counts rows, so a selected header row is included.
     */
    public int getSelectedCount()
    {
        return mainList.getSelectedIndices().length;
    }

    /**
     * Rebuilds all rows from items, each of the form name<size<date; the name may carry a ? marker
     * prefix, a path-like prefix ending in | that sets the indent, and a trailing slash,
     * backslash, * or % that marks a directory or special entry.
     */
    public void setItems(Vector items)
    {
        entries = items;
        rowLabels = new Vector();
        removeAll();
        // Columns and headers are built only when there is something to list; an empty listing
        // shows the bare name list even in detailed view.
        if (detailedView && items.size() != 0)
        {
            sizeLabels = new Vector();
            dateLabels = new Vector();
            // The header texts come from messages, so setProperties must have been called first.
            nameHeader = new FileLabel(messages.getProperty("HEADER.FILENAME"));
            nameHeader.setIconVisible(false);
            nameHeader.setHorizontalAlignment(FileLabel.CENTER);
            nameHeader.setBackground(new Color(230, 230, 230));
            sizeHeader = new FileLabel(messages.getProperty("HEADER.SIZE"));
            sizeHeader.setIconVisible(false);
            sizeHeader.setHorizontalAlignment(FileLabel.CENTER);
            sizeHeader.setBackground(new Color(230, 230, 230));
            dateHeader = new FileLabel(messages.getProperty("HEADER.DATE"));
            dateHeader.setIconVisible(false);
            dateHeader.setHorizontalAlignment(FileLabel.CENTER);
            dateHeader.setBackground(new Color(230, 230, 230));

            mainList.removeMouseMotionListener(this); // added by the last listing in this view
            mainList.addMouseMotionListener(this);
            dateList = new JList();
            dateList.setCellRenderer(new FileCellRenderer());
            dateList.setSelectionBackground(new Color(0, 0, 150));
            dateList.setSelectionForeground(Color.white);
            dateList.addMouseListener(this);
            dateList.addMouseMotionListener(this);
            dateList.addKeyListener(this);
            dateList.setFixedCellHeight(rowHeight);
            new DropTarget(dateList, this);
            sizeList = new JList();
            sizeList.setCellRenderer(new FileCellRenderer());
            sizeList.setSelectionBackground(new Color(0, 0, 150));
            sizeList.setSelectionForeground(Color.white);
            sizeList.addMouseListener(this);
            sizeList.addMouseMotionListener(this);
            sizeList.addKeyListener(this);
            sizeList.setFixedCellHeight(rowHeight);
            new DropTarget(sizeList, this);
            // Left-aligned flow with no gaps places the three lists side by side at their
            // preferred widths.
            setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            // Each header is added first so it becomes row 0 of its column; entries follow from
            // row 1.
            rowLabels.addElement(nameHeader);
            sizeLabels.addElement(sizeHeader);
            dateLabels.addElement(dateHeader);
            add(mainList);
            add(sizeList);
            add(dateList);
        } else
        {
            setLayout(new BorderLayout());
            add(mainList);
        }
        // Each item needs three tokens split on <, or nextToken throws NoSuchElementException; for
        // example "ab|notes.txt<12 KB<x" gives name ab|notes.txt, size 12 KB and date x.
        for (int i = 0; i < items.size(); i++)
        {
            String item = (String) items.elementAt(i);
            StringTokenizer st = new StringTokenizer(item, "<");
            String filename = st.nextToken();
            String size = st.nextToken();
            String date = st.nextToken();
            FileLabel label = null;
            boolean root = false;
            boolean plainText = false;
            boolean drive = false;
            // Directory status is read before any marker prefix is cut, from a trailing slash or
            // backslash.
            boolean isDir = filename.endsWith(
                    "/") || filename.endsWith("\\") ? true : false;
            boolean myDocs = false;
            boolean desktop = false;
            boolean home = false;
            boolean netHood = false;
            int prefixLength = 0;
            // Markers are tested longest first, because ??? starts with ?? and every marker starts
            // with ?; only the leading ? or ?? or ??? is cut, so ?DESKTOP leaves DESKTOP... for
            // the indent count.
            if (filename.startsWith("???"))
            {
                filename = filename.substring(3, filename.length());
                root = true;
            } else if (filename.startsWith("??"))
            {
                drive = true;
                filename = filename.substring(2, filename.length());
            } else if (filename.startsWith("?DESKTOP"))
            {
                desktop = true;
                filename = filename.substring(1, filename.length());
            } else if (filename.startsWith("?HOME"))
            {
                home = true;
                filename = filename.substring(1, filename.length());
            } else if (filename.startsWith("?MYDOCS"))
            {
                myDocs = true;
                filename = filename.substring(1, filename.length());
            } else if (filename.startsWith("?NETHOOD"))
            {
                netHood = true;
                filename = filename.substring(1, filename.length());
            } else if (filename.startsWith("?"))
            {
                plainText = true;
                filename = filename.substring(1, filename.length());
            }
            // Special places show localized text from messages rather than the file name; the name
            // only sets the indent.
            if (desktop)
            {
                label = new FileLabel(messages.getProperty("LABEL.DESKTOP"), desktopIcon);
                prefixLength = getPrefixLength(filename);
                label.setIndent(prefixLength);
            } else if (myDocs)
            {
                label = new FileLabel(messages.getProperty("LABEL.MYDOCS"), myDocsIcon);
                prefixLength = getPrefixLength(filename);
                label.setIndent(prefixLength);
            } else if (home)
            {
                label = new FileLabel(messages.getProperty("LABEL.HOME"), homeIcon);
                prefixLength = getPrefixLength(filename);
                label.setIndent(prefixLength);
            } else if (netHood)
            {
                label = new FileLabel(messages.getProperty("LABEL.NETHOOD"), netHoodIcon);
                prefixLength = getPrefixLength(filename);
                label.setIndent(prefixLength);
            } else if (plainText)
            {
                prefixLength = getPrefixLength(filename);
                label = new FileLabel(currentPath, computerIcon);
                label.setIndent(prefixLength);
            } else if (drive)
            {
                prefixLength = getPrefixLength(filename);
                StringTokenizer st2 = new StringTokenizer(filename, separator);
                while (st2.hasMoreTokens())
                {
                    filename = st2.nextToken();
                }
                filename = filename.substring(filename.lastIndexOf("|") + 1,
                        filename.length());
                if (filename.toLowerCase().equals("a:"))
                {
                    label = new FileLabel(filename, floppyIcon);
                } else
                {
                    label = new FileLabel(filename, driveIcon);
                }
                label.setIndent(prefixLength);
            } else if (root)
            {
                prefixLength = getPrefixLength(filename);
                StringTokenizer st2 = new StringTokenizer(filename, separator);
                while (st2.hasMoreTokens())
                {
                    filename = st2.nextToken();
                }
                label = new FileLabel(filename, rootIcon);
                label.setIndent(prefixLength);
            } else
            {
                // The label text is the part after the last |, and for directories, * and %
                // entries the final marker character is dropped too; ab|docs/ shows docs with
                // folderIcon and indent 3.
                prefixLength = getPrefixLength(filename);
                if (isDir)
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length() - 1), folderIcon);
                } else if (filename.endsWith("*"))
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length() - 1), specialIcon);
                } else if (filename.endsWith("%"))
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length() - 1), specialIcon);
                } else if (jpegIcon != null && (filename.toLowerCase().endsWith(".jpg") || filename.toLowerCase().endsWith(".jpeg")))
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length()), jpegIcon);
                } else if (gifIcon != null && filename.toLowerCase().endsWith(".gif"))
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length()), gifIcon);
                } else if (bmpIcon != null && filename.toLowerCase().endsWith(".bmp"))
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length()), bmpIcon);
                } else
                {
                    label = new FileLabel(filename.substring(filename.lastIndexOf("|") + 1, filename.length()), fileIcon);
                }
                label.setIndent(prefixLength);
            }
            // Rows take the panel's colours; the lists' own selection colours paint selected rows.
            label.setBackground(getBackground());
            label.setForeground(getForeground());
            rowLabels.addElement(label);
            // One size label and one date label are added per entry, keeping the three lists the
            // same length so their rows line up.
            if (detailedView)
            {
                FileLabel sizeLabel = null, dateLabel = null;
                // Directories get a blank size cell; file sizes are padded with three spaces on
                // each side.
                if (!isDir)
                {
                    sizeLabel = new FileLabel("   " + size + "   ");
                } else
                {
                    sizeLabel = new FileLabel("   ");
                }
                sizeLabel.setIconVisible(false);
                sizeLabel.setHorizontalAlignment(FileLabel.RIGHT);
                sizeLabel.setBackground(getBackground());
                sizeLabel.setForeground(getForeground());
                sizeLabel.setBorder(new EmptyBorder(0, 5, 0, 5));
                dateLabel = new FileLabel(date);
                dateLabel.setIconVisible(false);
                dateLabel.setBackground(getBackground());
                dateLabel.setForeground(getForeground());
                dateLabel.setBorder(new EmptyBorder(0, 5, 0, 5));

                sizeLabels.addElement(sizeLabel);
                dateLabels.addElement(dateLabel);
            }
        }
        mainList.setListData(rowLabels);
        if (detailedView && items.size() != 0)
        {
            sizeList.setListData(sizeLabels);
            dateList.setListData(dateLabels);
        }
        // Selects the first ordinary entry; this must follow setListData so the label is in the
        // list.
        resetView();
        // The scroll step is the first row's preferred height plus one, so each wheel or arrow
        // step moves about one row; this needs scrollPane, or it throws NullPointerException.
        if (rowLabels.size() != 0)
        {
            int scrollUnit = ((FileLabel) rowLabels.elementAt(0)).getPreferredSize().height + 1;
            scrollPane.getVerticalScrollBar().setUnitIncrement(scrollUnit);
        }
    }

    /**
     * Builds a new AWT popup for the current selection and shows it at the event point on this
     * panel; each item's action command comes back through actionPerformed and is re-fired to the
     * listener.
     */
    public void showPopupMenu(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        // getItems skips the header row, so only entry rows count towards a multiple selection.
        boolean multiSelection = getItems().size() > 1 ? true : false;
        int[] selection = mainList.getSelectedIndices();
        // No menu when nothing is selected, or in detailed view when only the header row is
        // selected.
        if (selection.length == 0 || detailedView && getItems().size() == 0)
        {
            return;
        }
        // In local mode on a Windows shell the first three rows get no menu.
        if (windowsShell && localMode && (selection[0] == 0 || selection[0] == 1 ||
                selection[0] == 2))
        {
            return;
        }
        PopupMenu menu = new PopupMenu(messages.getProperty("POPUP.OPTIONS"));
        if (popupMenu != null)
        {
            remove(popupMenu); // the menu of the last right-click
        }
        add(popupMenu = menu);
        String item = "";
        if (!detailedView)
            item = getItem(selection[0]);
        else
            item = (String) getItems().elementAt(0); // the first selected entry; the header row is none
        // Only the name part before the first < decides which items are offered.
        StringTokenizer st = new StringTokenizer(item, "<");
        item = st.nextToken();
        // The parent entry (.. plus separator) gets no transfer items, and below no chmod, delete,
        // rename or properties items.
        if (!item.endsWith(".." + separator))
        {
            // Local listings offer upload (PUT), plus PUTAS for a single non-directory; remote
            // listings offer download (GET), plus GETAS for any non-directory selection.
            if (localMode && transferEnabled)
            {
                MenuItem transferItem = new MenuItem(messages.getProperty(
                        "POPUP.UPLOAD"));
                transferItem.setActionCommand("PUT");
                transferItem.addActionListener(this);
                menu.add(transferItem);
                if (!item.endsWith(separator) && !multiSelection)
                {
                    MenuItem transferAsItem = new MenuItem(messages.getProperty(
                            "POPUP.UPLOADAS"));
                    transferAsItem.setActionCommand("PUTAS");
                    transferAsItem.addActionListener(this);
                    menu.add(transferAsItem);
                }
            } else
            {
                if (transferEnabled)
                {
                    MenuItem transferItem = new MenuItem(messages.getProperty(
                            "POPUP.DOWNLOAD"));
                    transferItem.setActionCommand("GET");
                    transferItem.addActionListener(this);
                    menu.add(transferItem);
                    if (!item.endsWith(separator))
                    {
                        MenuItem transferAsItem = new MenuItem(messages.getProperty(
                                "POPUP.DOWNLOADAS"));
                        transferAsItem.setActionCommand("GETAS");
                        transferAsItem.addActionListener(this);
                        menu.add(transferAsItem);
                    }
                }
            }
        }
        // A single file gets OPEN (and OPENWITH on a Windows shell); a single directory gets
        // EXPLORE, plus Windows Explorer and command prompt items in local Windows mode.
        if (!multiSelection)
        {
            if (item.endsWith(separator) == false)
            {
                if (openEnabled)
                {
                    MenuItem openItem = new MenuItem(messages.getProperty(
                            "POPUP.OPEN"));
                    openItem.setActionCommand("OPEN");
                    openItem.addActionListener(this);
                    menu.add(openItem);
                    if (windowsShell)
                    {
                        MenuItem openWithItem = new MenuItem(messages.getProperty("POPUP.OPENWITH"));
                        openWithItem.setActionCommand("OPENWITH");
                        openWithItem.addActionListener(this);
                        menu.add(openWithItem);
                    }
                }
            } else
            {
                MenuItem openItem = new MenuItem(messages.getProperty(
                        "POPUP.EXPLORE"));
                openItem.setActionCommand("EXPLORE");
                openItem.addActionListener(this);
                menu.add(openItem);
                if (localMode && windowsShell)
                {
                    MenuItem exploreItem = new MenuItem(messages.getProperty(
                            "POPUP.WINDOWSEXPLORER"));
                    exploreItem.setActionCommand("WINDOWSEXPLORE");
                    exploreItem.addActionListener(this);
                    menu.add(exploreItem);
                    MenuItem cmdItem = new MenuItem(messages.getProperty(
                            "POPUP.COMMANDPROMPT"));
                    cmdItem.setActionCommand("COMMANDPROMPT");
                    cmdItem.addActionListener(this);
                    menu.add(cmdItem);
                }
            }
        }
        if (!item.endsWith(".." + separator))
        {
            if (chmodSupported && chmodEnabled)
            {
                MenuItem chmodItem = new MenuItem(messages.getProperty(
                        "POPUP.CHMOD"));
                chmodItem.setActionCommand("CHMOD");
                chmodItem.addActionListener(this);
                menu.add(chmodItem);
            }
            if (deleteEnabled)
            {
                MenuItem deleteItem = new MenuItem(messages.getProperty(
                        "POPUP.DELETE"));
                deleteItem.setActionCommand("DELETE");
                deleteItem.addActionListener(this);
                menu.add(deleteItem);
            }
            if (!multiSelection && renameEnabled)
            {
                MenuItem renameItem = new MenuItem(messages.getProperty(
                        "POPUP.RENAME"));
                renameItem.setActionCommand("RENAME");
                renameItem.addActionListener(this);
                menu.add(renameItem);
            }
            if (!multiSelection)
            {
                MenuItem propertiesItem = new MenuItem(messages.getProperty(
                        "POPUP.PROPERTIES"));
                propertiesItem.setActionCommand("PROPERTIES");
                propertiesItem.addActionListener(this);
                menu.add(propertiesItem);
            }
        }
        // Custom commands are prefixed by side and kind, so a remote file action named zip fires
        // CUSTOMRF|zip.
        String customLD = localMode ? "CUSTOMLD" : "CUSTOMRD";
        String customLF = localMode ? "CUSTOMLF" : "CUSTOMRF";
        if (!item.endsWith(separator))
        {
            for (int i = 0; i < fileCustomActions.size(); i++)
            {
                String c = fileCustomActions.elementAt(i).toString();
                MenuItem customItem = new MenuItem(c);
                customItem.setActionCommand(customLF + "|" + c);
                customItem.addActionListener(this);
                menu.add(customItem);
            }
        } else
        {
            for (int i = 0; i < dirCustomActions.size(); i++)
            {
                String c = dirCustomActions.elementAt(i).toString();
                MenuItem customItem = new MenuItem(c);
                customItem.setActionCommand(customLD + "|" + c);
                customItem.addActionListener(this);
                menu.add(customItem);
            }
        }
        // An AWT menu item labelled - is drawn as a separator line.
        menu.add(new MenuItem("-"));
        MenuItem selectItem = new MenuItem(messages.getProperty("POPUP.SELECTALL"));
        selectItem.setActionCommand("SELECTALL");
        selectItem.addActionListener(this);
        menu.add(selectItem);
        if (refreshEnabled)
        {
            MenuItem refreshItem = new MenuItem(messages.getProperty("POPUP.REFRESH"));
            refreshItem.setActionCommand("REFRESH");
            refreshItem.addActionListener(this);
            menu.add(refreshItem);
        }
        if (dirInfoEnabled)
        {
            MenuItem dirInfoItem = new MenuItem(messages.getProperty("POPUP.DIRINFO"));
            dirInfoItem.setActionCommand("DIRINFO");
            dirInfoItem.addActionListener(this);
            menu.add(dirInfoItem);
        }
        if (makeDirEnabled)
        {
            MenuItem mkdirItem = new MenuItem(messages.getProperty("POPUP.MAKEDIR"));
            mkdirItem.setActionCommand("MAKEDIR");
            mkdirItem.addActionListener(this);
            menu.add(mkdirItem);
        }
        if (changeDirEnabled)
        {
            MenuItem gotoItem = new MenuItem(messages.getProperty("POPUP.CHANGEDIR"));
            gotoItem.setActionCommand("CHANGEDIR");
            gotoItem.addActionListener(this);
            menu.add(gotoItem);
        }
        if (sortEnabled)
        {
            // NAME, SIZE and DATE are the same commands fired by clicking the column headers;
            // SORTEXTENSION is offered only here.
            Menu sortByMenu = new Menu(messages.getProperty("POPUP.SORTBY"));
            MenuItem sortNameItem = new MenuItem(messages.getProperty("POPUP.SORTNAME"));
            sortNameItem.setActionCommand("NAME");
            sortNameItem.addActionListener(this);
            sortByMenu.add(sortNameItem);
            MenuItem sortSizeItem = new MenuItem(messages.getProperty("POPUP.SORTSIZE"));
            sortSizeItem.setActionCommand("SIZE");
            sortSizeItem.addActionListener(this);
            sortByMenu.add(sortSizeItem);
            MenuItem sortDateItem = new MenuItem(messages.getProperty("POPUP.SORTDATE"));
            sortDateItem.setActionCommand("DATE");
            sortDateItem.addActionListener(this);
            sortByMenu.add(sortDateItem);
            MenuItem sortExtItem = new MenuItem(messages.getProperty("POPUP.SORTEXTENSION"));
            sortExtItem.setActionCommand("SORTEXTENSION");
            sortExtItem.addActionListener(this);
            sortByMenu.add(sortExtItem);
            menu.add(sortByMenu);
        }
        // Hidden-file toggle and SITE are offered only for remote listings.
        if (!localMode)
        {
            MenuItem showHiddenItem = new MenuItem(messages.getProperty("POPUP.SHOWHIDDEN"));
            showHiddenItem.setActionCommand("SHOWHIDDEN");
            showHiddenItem.addActionListener(this);
            menu.add(showHiddenItem);
            MenuItem sitecmdItem = new MenuItem(messages.getProperty("POPUP.SITE"));
            sitecmdItem.setActionCommand("SITE");
            sitecmdItem.addActionListener(this);
            menu.add(sitecmdItem);
        }
        menu.show(this, x, y);
    }

    /**
     * Skips the leading special entries (those starting with ?) and selects from the first
     * ordinary entry to the last; with entries ??C:, ?DESKTOP, a.txt, b/ that is rows 2 to 3, or 3
     * to 4 in detailed view.
     */
    public void selectAll()
    {
        int i;
        for (i = 0; i < entries.size(); i++)
        {
            if (!entries.elementAt(i).toString().startsWith("?"))
                break;
        }
        // rows follow the entries one down when the header row leads the detailed view
        int header = detailedView ? 1 : 0;
        mainList.setSelectionInterval(i + header, entries.size() - 1 + header);
        mainList.repaint();
    }

    /**
     * Before any listing, path is taken as the separator; afterwards the selection is cleared and
     * the entry whose name, as parsed by getItem, equals path is selected, if any.
     */
    public void setCurrentPath(String path)
    {
        if (rowLabels == null)
        {
            addEntry(path); // the separator
            return;
        }
        clear();
        for (int i = 0; i < entries.size(); i++)
        {
            if (getItem(i).equals(path) == true)
            {
                select(detailedView ? i + 1 : i); // rows follow the entries one down below the header row
                break;
            }
        }
    }

    /**
     * i is a row index; the label at that row is looked up by value, selected and scrolled into
     * view.
     */
    public void select(int i)
    {
        mainList.setSelectedValue(rowLabels.elementAt(i), true);
    }

    /**
     * Selects and focuses the first entry that does not start with ?, shifted by the header row in
     * detailed view; an empty listing leaves the selection alone.
     */
    public void resetView()
    {
        if (rowLabels.size() == 0)
        {
            return;
        }
        int i;
        for (i = 0; i < entries.size(); i++)
        {
            if (!entries.elementAt(i).toString().startsWith("?"))
                break;
        }
        // When every entry is special, row 2 is chosen in local Windows-shell mode, otherwise the
        // last entry; with four special entries and no Windows shell that is entry 3.
        if (i == entries.size())
        {
            if (localMode && windowsShell)
            {
                i = 2;
            } else
            {
                i = i - 1;
            }
        }
        if (detailedView)
        {
            i++; // the row of entry i, below the header row
        }
        select(i);
        ((JLabel) rowLabels.elementAt(i)).requestFocus();
    }

    /**
     * p is a screen point; subtracting the panel's screen position gives a point that is then
     * looked up in mainList.
     */
    public void selectFolderAt(Point p)
    {
        try
        {
            Point p2 = getLocationOnScreen();
            int x = p.x - p2.x;
            int y = p.y - p2.y;
            int i = mainList.locationToIndex(new Point(x, y));
            // The row index is turned back into an entry index for getItem.
            String filename = getItem(detailedView ? i - 1 : i);
            // select the directory under the given screen point
            if ((filename.endsWith("/") || filename.endsWith("\\")) &&
                    !filename.startsWith(".."))
            {
                select(i);
            }
        } catch (Exception ex)
        {
        }
    }

    /**
     * row is an entry index; returns the name part before the first <, cut after the last | if
     * there is one, otherwise after the last ?; ab|docs/<0<x gives docs/ and ??C:\<0<x gives C:\.
     */
    public String getItem(int row)
    {
        StringTokenizer st = new StringTokenizer((String) entries.elementAt(
                row), "<");
        String filename = st.nextToken();
        if (filename.indexOf("|") != -1)
        {
            return filename.substring(filename.lastIndexOf("|") + 1,
                    filename.length());
        } else
        {
            if (filename.indexOf("?") != -1)
            {
                return filename.substring(filename.lastIndexOf("?") + 1,
                        filename.length());
            } else
            {
                return filename;
            }
        }
    }

    /**
     * Returns an entry index, not a row index, so callers can pass it straight to getItem.
     */
    public int getSelectedIndex()
    {
        if (detailedView)
        {
            return Math.max(mainList.getSelectedIndex() - 1, -1); // -1: no entry row selected
        } else
        {
            return mainList.getSelectedIndex();
        }
    }

    /**
     * Returns the names of the selected entries in row order, parsed by getItem; the header row
     * adds no name, so a header-only selection yields an empty vector.
     */
    public Vector getItems()
    {
        int[] selection = mainList.getSelectedIndices();
        Vector items = new Vector();
        for (int i = 0; i < selection.length; i++)
        {
            if (detailedView)
            {
                if (selection[i] != 0)
                {
                    items.addElement(getItem(selection[i] - 1));
                }
            } else
            {
                items.addElement(getItem(selection[i]));
            }
        }
        return items;
    }

    public void clear()
    {
        mainList.clearSelection();
    }

    public Vector getDroppedPaths()
    {
        return droppedPaths;
    }

    /**
     * In detailed view a click on the header row of a column fires NAME, SIZE or DATE, the same
     * commands as the sort menu; elsewhere a double click fires an empty command, as Enter does in
     * keyReleased.
     */
    public void mouseClicked(MouseEvent e)
    {
        if (e.getSource() == mainList && mainList.locationToIndex(e.getPoint()) == 0 && detailedView)
        {
            fireActionEvent(new ActionEvent(this, e.getID(), "NAME"));
        } else if (e.getSource() == sizeList && sizeList.locationToIndex(e.getPoint()) == 0 && detailedView)
        {
            fireActionEvent(new ActionEvent(this, e.getID(), "SIZE"));
        } else if (e.getSource() == dateList && dateList.locationToIndex(e.getPoint()) == 0 && detailedView)
        {
            fireActionEvent(new ActionEvent(this, e.getID(), "DATE"));
        } else if (e.getClickCount() >= 2)
        {
            fireActionEvent(new ActionEvent(this, 0, ""));
        }
    }

    /**
     * Saves the selection before the press changes it, so a drag starting here can restore it in
     * dragOver and dragEnter.
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == mainList)
        {
            savedSelection = mainList.getSelectedIndices();
            // A right-click, or a press with Meta or Alt down, shows the popup; if the pressed row
            // is not already selected it becomes the only selection so the menu acts on it.
            if (rightClickEnabled && (e.getModifiers() == InputEvent.BUTTON3_MASK || e.isMetaDown() || e.isAltDown()))
            {
                if (!mainList.isSelectedIndex(mainList.locationToIndex(e.getPoint())))
                {
                    select(mainList.locationToIndex(e.getPoint()));
                }
                new SwingPopupMenuThread(this, e).start();
            } else
            {
                // Other presses report the selected entry index to the ItemListener.
                fireItemEvent(new ItemEvent(this, getSelectedIndex(), this,
                        ItemEvent.SELECTED));
            }
        }
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Registered only by detailed setItems; the header under the cursor turns blue and gets a hand
     * cursor, the other headers return to black.
     */
    public void mouseMoved(MouseEvent e)
    {
        if (e.getSource() == mainList)
        {
            if (mainList.locationToIndex(e.getPoint()) == 0)
            {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
                nameHeader.setForeground(Color.blue);
                sizeHeader.setForeground(Color.black);
                dateHeader.setForeground(Color.black);
                repaint();
            } else
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                nameHeader.setForeground(Color.black);
                sizeHeader.setForeground(Color.black);
                dateHeader.setForeground(Color.black);
                repaint();
            }
        } else if (e.getSource() == sizeList)
        {
            if (mainList.locationToIndex(e.getPoint()) == 0)
            {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
                sizeHeader.setForeground(Color.blue);
                nameHeader.setForeground(Color.black);
                dateHeader.setForeground(Color.black);
                repaint();
            } else
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                sizeHeader.setForeground(Color.black);
                nameHeader.setForeground(Color.black);
                dateHeader.setForeground(Color.black);
                repaint();
            }
        } else if (e.getSource() == dateList)
        {
            if (dateList.locationToIndex(e.getPoint()) == 0)
            {
                setCursor(new Cursor(Cursor.HAND_CURSOR));
                dateHeader.setForeground(Color.blue);
                nameHeader.setForeground(Color.black);
                sizeHeader.setForeground(Color.black);
                repaint();
            } else
            {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                dateHeader.setForeground(Color.black);
                nameHeader.setForeground(Color.black);
                sizeHeader.setForeground(Color.black);
                repaint();
            }
        }
        // Every move is forwarded with coordinates converted to the screen, since the source list
        // differs from this panel.
        fireMouseMoved(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
                toScreenPoint(e).x, toScreenPoint(e).y, e.getClickCount(), e.isPopupTrigger()));
    }

    /**
     * Drags with the right button, Meta or Alt are ignored; others set dragging and are forwarded
     * in screen coordinates.
     */
    public void mouseDragged(MouseEvent e)
    {
        if (e.getModifiers() != InputEvent.BUTTON3_MASK && !e.isMetaDown() && !e.isAltDown())
        {
            this.dragging = true;
            fireMouseDragged(new MouseEvent(this, e.getID(), e.getWhen(), e.getModifiers(),
                    toScreenPoint(e).x, toScreenPoint(e).y, e.getClickCount(), e.isPopupTrigger()));
        }
    }

    protected void fireMouseDragged(MouseEvent e)
    {
        if (mouseMotionListener != null)
        {
            mouseMotionListener.mouseDragged(e);
        }
    }

    protected void fireMouseMoved(MouseEvent e)
    {
        if (mouseMotionListener != null)
        {
            mouseMotionListener.mouseMoved(e);
        }
    }

    /**
     * Adds the source component's screen position to the event point; when the source is not on
     * screen the offset stays 0,0 and the point is returned unchanged.
     */
    Point toScreenPoint(MouseEvent e)
    {
        Point p = e.getPoint();
        Point p2 = new Point(0, 0);
        try
        {
            p2 = ((Component) e.getSource()).getLocationOnScreen();
        } catch (Exception ex)
        {
        }
        return new Point(p.x + p2.x, p.y + p2.y);
    }

    /**
     * Takes effect at the next setItems, which builds or drops the size and date columns.
     */
    public void setDetailedView(boolean b)
    {
        detailedView = b;
    }

    public boolean isDetailedView()
    {
        return detailedView;
    }

    public boolean isChmodEnabled()
    {
        return chmodEnabled;
    }

    public void setChmodAllowed(boolean b)
    {
        chmodEnabled = b;
    }

    public boolean isDeleteEnabled()
    {
        return deleteEnabled;
    }

    public void setDeleteEnabled(boolean b)
    {
        deleteEnabled = b;
    }

    public boolean isRenameEnabled()
    {
        return renameEnabled;
    }

    public void setRenameEnabled(boolean b)
    {
        renameEnabled = b;
    }

    public boolean isTransferEnabled()
    {
        return transferEnabled;
    }

    public void setTransferEnabled(boolean b)
    {
        transferEnabled = b;
    }

    public void setOpenEnabled(boolean b)
    {
        openEnabled = b;
    }

    public boolean isOpenEnabled()
    {
        return openEnabled;
    }

    /**
     * Type-ahead: for key codes from VK_A through 122, finds the next entry after the current one
     * whose lower-cased name starts with the typed character, then wraps round from entry 1 up to
     * the current position; with entry 3 selected and b typed, entries 4 onward are tried first.
     */
    public void keyPressed(KeyEvent e)
    {
        int keyCode = e.getKeyCode();
        if (keyCode >= KeyEvent.VK_A && keyCode <= 122)
        {
            char c[] = new char[]
            {

                e.getKeyChar()
            };
            String s = new String(c);
            int selection = getSelectedIndex() + 1;
            boolean found = false;
            for (int i = selection; i < entries.size(); i++)
            {
                if (getItem(i).toLowerCase().startsWith(s) == true)
                {
                    // The found entry index is shifted past the header row before it is used as a
                    // row.
                    select(detailedView ? i + 1 : i);
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                for (int i = 1; i <= selection && i < entries.size(); i++)
                {
                    if (getItem(i).toLowerCase().startsWith(s) == true)
                    {
                        select(detailedView ? i + 1 : i);
                        found = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delete and Backspace fire DELETE only when both the delete key and delete operations are
     * enabled; Enter fires an empty command, the same as a double click.
     */
    public void keyReleased(KeyEvent e)
    {
        if (e.getKeyCode() == KeyEvent.VK_DELETE ||
                e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
        {
            if (deleteKeyEnabled && deleteEnabled)
            {
                fireActionEvent(new ActionEvent(this, 0,
                        "DELETE"));
            }
        } else
        {
            if (e.getKeyCode() == KeyEvent.VK_ENTER)
            {
                fireActionEvent(new ActionEvent(this, 0, ""));
            }
        }
    }

    public void keyTyped(KeyEvent e)
    {
    }

    /**
     * Any drag entering one of the registered drop targets is accepted as a copy.
     */
    public void dragEnter(DropTargetDragEvent event)
    {
        System.out.println("drag enter target");
        event.acceptDrag(DnDConstants.ACTION_COPY);
    }

    public void dragExit(DropTargetEvent event)
    {
    }

    /**
     * Keeps the selection from the last mouse press while a drag passes over the lists, so
     * hovering does not change what is selected.
     */
    public void dragOver(DropTargetDragEvent event)
    {
        mainList.setSelectedIndices(savedSelection);

    }

    /**
     * A string drop, such as a row dragged from a list, records the drop point (in the target
     * component's coordinates) and fires DND; a file-list drop from outside fills droppedPaths and
     * fires DNDEXTERNAL; any other data or failure rejects the drop.
     */
    public void drop(DropTargetDropEvent event)
    {
        System.out.println(event.getSource());
        try
        {
            Transferable tr = event.getTransferable();
            if (tr.isDataFlavorSupported(DataFlavor.stringFlavor))
            {
                event.acceptDrop(DnDConstants.ACTION_MOVE);
                setDropPoint(event.getLocation());
                // The drop is completed before the event fires, so the listener runs after the
                // drag has ended.
                event.getDropTargetContext().dropComplete(true);
                fireActionEvent(new ActionEvent(this, 0, "DND"));
            } else if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
            {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                List fileList = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
                Iterator iterator = fileList.iterator();
                droppedPaths.clear();
                while (iterator.hasNext())
                {
                    File file = (File) iterator.next();
                    System.out.println(file.toString());
                    droppedPaths.addElement(file.toString());
                }
                event.getDropTargetContext().dropComplete(true);
                fireActionEvent(new ActionEvent(this, 0,
                        "DNDEXTERNAL"));
            } else
            {
                System.out.println("not supported");
                event.rejectDrop();
            }
        } catch (IOException exception)
        {
            exception.printStackTrace();
            System.err.println("Exception" + exception.getMessage());
            event.rejectDrop();
        } catch (UnsupportedFlavorException ufException)
        {
            ufException.printStackTrace();
            System.err.println("Exception" + ufException.getMessage());
            event.rejectDrop();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            System.err.println("Exception" + ex.getMessage());
            event.rejectDrop();
        }
    }

    public void dropActionChanged(DropTargetDragEvent event)
    {
    }

    /**
     * The dragged data is the selected row's toString(); a drag with no selection is only logged.
     */
    public void dragGestureRecognized(DragGestureEvent event)
    {
        Object o = mainList.getSelectedValue();
        if (o != null)
        {
            StringSelection text = new StringSelection(o.toString());

            // starts the drag with the selected entry's text
            dragSource.startDrag(event, DragSource.DefaultMoveDrop, text, this);
        } else
        {
            System.out.println("nothing was selected");
        }
    }

    public void dragDropEnd(DragSourceDropEvent event)
    {
    }

    /**
     * Records the position of the first row selected at the mouse press and restores that
     * selection once the drag begins.
     */
    public void dragEnter(DragSourceDragEvent event)
    {
        setDragging(true);
        setDragPoint(((FileLabel) rowLabels.elementAt(savedSelection[0])).getLocation());
        mainList.setSelectedIndices(savedSelection);
    }

    public void dragExit(DragSourceEvent event)
    {
    }

    public void dragOver(DragSourceDragEvent event)
    {
    }

    public void dropActionChanged(DragSourceDragEvent event)
    {
    }

    public void setChmodSupported(boolean chmodSupported)
    {
        this.chmodSupported = chmodSupported;
    }

    public boolean isChmodSupported()
    {
        return chmodSupported;
    }

    public void setDeleteKeyEnabled(boolean deleteKeyEnabled)
    {
        this.deleteKeyEnabled = deleteKeyEnabled;
    }

    public boolean isDeleteKeyEnabled()
    {
        return deleteKeyEnabled;
    }

    public void setLocalMode(boolean localMode)
    {
        this.localMode = localMode;
    }

    public boolean isLocalMode()
    {
        return localMode;
    }

    public void setWindowsShell(boolean windowsShell)
    {
        this.windowsShell = windowsShell;
    }

    public boolean isWindowsShell()
    {
        return windowsShell;
    }

    public void setRightClickEnabled(boolean rightClickEnabled)
    {
        this.rightClickEnabled = rightClickEnabled;
    }

    public boolean isRightClickEnabled()
    {
        return rightClickEnabled;
    }

    /**
     * Returns the number of characters up to and including the last |, used as the row indent;
     * ab|cd|f.txt gives 6 and a name with no | gives 0.
     */
    int getPrefixLength(String item)
    {
        if (item.indexOf("|") == -1)
        {
            return 0;
        } else
        {
            return item.substring(0, item.lastIndexOf("|") + 1).length();
        }
    }

    public void setDropPoint(java.awt.Point p)
    {
        this.dropPoint = p;
    }

    public void setDragPoint(java.awt.Point p)
    {
        this.dragPoint = p;
    }

    public java.awt.Point getDropPoint()
    {
        return dropPoint;
    }

    public java.awt.Point getDragPoint()
    {
        return dragPoint;
    }

    /**
     * Converts a byte count string to whole kilobytes by integer division, showing anything under
     * 1024 bytes (zero included) as 1 KB; 2048000 gives 2000, formatted with the default locale's
     * grouping, and a non-numeric string throws NumberFormatException.
     */
    public String formatSize(String sizeStr)
    {
        DecimalFormat df = new DecimalFormat();
        long size = Long.parseLong(sizeStr) / 1024;
        if (size == 0)
        {
            size = 1;
        }
        return df.format(size) + " KB";
    }

    /**
     * Sets the text shown for entries marked with a single ?; it applies to rows built by the next
     * setItems.
     */
    public void setLabel(String s)
    {
        currentPath = s;
    }

    public String getCurrentPath()
    {
        return currentPath;
    }

    /**
     * Always an empty array, whatever is selected; selections are read through getItems or
     * getSelectedIndex instead.
     */
    public Object[] getSelectedObjects()
    {
        return new Object[0];
    }

    /**
     * The localized texts for headers, special entries and popup items all come from this object.
     */
    public void setProperties(Properties messages)
    {
        this.messages = messages;
    }

    public Properties getMessages()
    {
        return messages;
    }

    public void setDropAllowed(boolean b)
    {
    }

    public void setDragging(boolean dragging)
    {
        this.dragging = dragging;
    }

    public boolean isDragging()
    {
        return dragging;
    }

    public void setShowDesktop(boolean b)
    {
        this.showDesktop = b;
    }

    public boolean isChangeDirEnabled()
    {
        return changeDirEnabled;
    }

    public void setChangeDirEnabled(boolean b)
    {
        changeDirEnabled = b;
    }

    public void setDirInfoEnabled(boolean b)
    {
        dirInfoEnabled = b;
    }

    public boolean isDirInfoEnabled()
    {
        return dirInfoEnabled;
    }

    public boolean isShowHidden()
    {
        return showHidden;
    }

    public void setMakeDirEnabled(boolean b)
    {
        makeDirEnabled = b;
    }

    public boolean isMakeDirEnabled()
    {
        return makeDirEnabled;
    }

    public boolean isRefreshEnabled()
    {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean b)
    {
        refreshEnabled = b;
    }

    public void setSortEnabled(boolean b)
    {
        sortEnabled = b;
    }

    public boolean isSortEnabled()
    {
        return sortEnabled;
    }
}
