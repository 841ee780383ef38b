/*
 * Drives a two-pane file transfer applet, with the local file system on the left and a remote
 * server on the right, on top of UnlimitedFTPLite and its shared `client` object. `initialize`
 * turns applet parameters into the flag fields and option vectors. It pushes transfer, socket and
 * exclude settings into `client`, then loads the language strings. `buildMainPanel` and
 * `createFileTrees` read those flags to assemble the AWT layout. `start` sets the starting
 * directories and may launch an auto-connect thread. The listener methods then map each mouse,
 * key, item and action event onto `client` calls and list refreshes. The flags and vectors must be
 * filled before the panel is built, because layout decisions and list menus are taken from them
 * only once.
 */
package unlimited.ftp;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import unlimited.filebrowser2.AboutDialog;
import unlimited.filebrowser2.CertificatePanel;
import unlimited.filebrowser2.ClassicFileView;
import unlimited.filebrowser2.Dialogs;
import unlimited.filebrowser2.FileListPanel;
import unlimited.filebrowser2.ScrollContainer;
import unlimited.filebrowser2.StatusIcon;
import unlimited.filebrowser2.VerticalStackLayout;
import unlimited.net.SizeFormatter;

/**
 * Acts as the single mouse, motion, key, item and action listener for every button, icon, path
 * field and file view it creates. Each handler tells its sources apart by comparing `getSource()`
 * with the stored component references, or by action command strings.
 */
public class UnlimitedFTP extends UnlimitedFTPLite
    implements MouseMotionListener, MouseListener, KeyListener {
    
    /**
     * Lists the roots from `client.getRoots()` on Windows or Mac only; elsewhere it is created but
     * never filled or shown. After each local directory change it is re-selected to
     * `client.getCurrentDrive()` so the chooser matches the current drive.
     */
    Choice driveChoice;
  
    /** Hosts Allowed */	    
    Vector allowedHosts = new Vector();
    
	/**
	 * Joined with `appVersion` (and `buildDate` when usable) into `fullAppTitle` in `initialize`,
	 * and used again in the about dialog title.
	 */
	String productName = "UnlimitedFTP Pro";
    /**
     * Appended to the title only when it does not begin with "#"; otherwise the title ends at the
     * version.
     */
    String buildDate = "12/03/2004 1332";

    /** Settings read by loadSettings; the initial values are the parameter defaults. */
    boolean classicFileList = false;
    /**
     * Passed unchanged to `client.synchronize`; the `syncpriority` parameter yields 1 only for
     * "remote" in any case, and every other value yields 0.
     */
    int syncPriority = 0; //0 local, 1 remote
    boolean incremental = false;
    boolean incDateTime = false;
    /**
     * Parsed from `timezonecomp`; a non-numeric value falls back to 0. `start` passes it to
     * `client.setTimezone`.
     */
    int timezoneComp = 0;
    /**
     * "true" shows the default side buttons and "false" hides the column and disables the matching
     * list menu actions. Any other value is read in `buildMainPanel` as a comma list of 1/0 flags,
     * seven for the local side and eight for the remote side.
     */
    String localOptions = "true";
    String remoteOptions = "true";
    /**
     * When true, `start` adds every component of the initial local and remote paths as excludes,
     * and `disconnect` keeps the start directory instead of clearing it.
     */
    boolean lockInitialDir = false;
    boolean showHelpButton = true;
    boolean showPutButton = true;
    boolean showGetButton = true;
    boolean showConnectButton = true;
    boolean showDisconnectButton = true;
    boolean showSyncButton = true;
    boolean showAboutButton = true;
    boolean showLocalList = true;
    boolean showRemoteList = true;
    /**
     * When true, activating a plain file entry transfers it, provided that list's transfer flag is
     * still enabled after the button panel is built.
     */
    boolean doubleClickTransfer = true;
    /**
     * When true, `start` selects every local entry right after the first listing.
     */
    boolean selectAllLocal = false;
    /**
     * Handed to `client.setUploadDir` in `loadSettings`, even when it is empty.
     */
    String createDirOnConnect = "";
    boolean enableRightClick = true;
    /**
     * Switches on the column headers of both FileListPanels, and is passed inverted to
     * `client.setShowSizeDate` in `start`.
     */
    boolean showSizeAndDate = false;
    boolean showSizeInKB = true;
    boolean showCustomButtons = false;
    boolean showLocalAddressBar = true;
    boolean showRemoteAddressBar = true;
    boolean enableDoubleClick = true;
    boolean enableKeyboardShortcuts = true;
    /**
     * `resumeAuto` and `resumeDisabled` let `askOkCancel` answer the resume question without a
     * dialog: true for auto, false for disabled. When both are false the dialog is shown.
     */
    boolean resumeAuto = false;
    boolean resumeDisabled = false;
    /**
     * Comma-separated `extensions` parameter, trimmed; an empty parameter leaves it empty.
     * `initialize` passes it to `client.setExtensions`.
     */
    Vector extensions = new Vector();
    /**
     * Trimmed entries of `asciiExtensions`; when that parameter is absent a built-in list of
     * text-type extensions is used. `initialize` passes the vector to `client.setAsciiExtensions`.
     */
    Vector asciiExtensions = new Vector();

    /** Set by loadDefaults */
    String charsetName = "UTF-8";
    /**
     * Set from `bufsizeget` in `loadDefaults` and passed to `client.setTransferBufferSize` in
     * `initialize`, after `loadSettings` has already passed the same parameter.
     */
    int bufferSize = 256;
    /**
     * Passed to `client.setFilterPattern` each time `start` runs with `started` set.
     */
    String startFilter = "";

    /** Custom options, "label|url[|target]" each, from the CUSTOM* parameters */
    Vector localCustomFileOptions = new Vector();
    Vector localCustomDirOptions = new Vector();
    Vector remoteCustomFileOptions = new Vector();
    Vector remoteCustomDirOptions = new Vector();
    /**
     * Keys are command strings that custom buttons may fire directly. `buildCustomButtons` checks
     * each option's second field here; a registered command replaces the generic CUSTOMLD/CUSTOMRD
     * routing.
     */
    Hashtable registeredCommands = new Hashtable();

    /**
     * Created only when the matching address bar is shown; otherwise it stays null and the
     * identity checks against `getSource()` in the mouse handlers simply never match.
     */
    StatusIcon localCdupIcon;
    StatusIcon remoteCdupIcon;

    /** Drag and drop between the lists */
    boolean dropEnabled = true;
    /**
     * Set by `mouseDragged` once a drag between the lists begins, and cleared by the DROP handling
     * in `actionPerformed` whether or not a transfer starts.
     */
    boolean dragging = false;
    /**
     * Last drag position reported by the event; `mouseDragged` uses it both to pick the folder in
     * the other list and to place the no-drop window.
     */
    Point dropPoint;
    /**
     * Small borderless window showing a "no" image while a drag is outside the target list. It is
     * created lazily and hidden on mouse move, release and after every action. A drop disposes it
     * and resets it to null, so the next drag builds a new one.
     */
    Window popupWindow = null;
    PopupMenu logPopup = null; // the log area's menu, replaced on each right-click
    /**
     * Set when `start` launches AutoConnectThread, so the later `autoConnect` check in `start`
     * does not call `connect` a second time.
     */
    boolean autoConnectStarted = false;
	    
  /**
   * Reads every layout and behaviour switch through `getParam` and sends transfer options straight
   * to `client`. Most switches compare with "true" ignoring case, but `encrypt`, `autoreconnect`
   * and `lockinitialdir` need exactly lowercase "true". The extension, ASCII-extension and host
   * vectors are appended to, never cleared, so a second call adds duplicate entries.
   */
  public void loadSettings(){
	  // `new Boolean(String)` is true only for "true" in any case; every other string, including
	  // an empty one, gives false.
	  client.setPreserveModificationTime(new Boolean(getParam("preserveModificationTime","false")).booleanValue());
	  
      // The put buffer defaults to 512 and the get buffer to 256. `new Integer` throws
      // NumberFormatException on a non-numeric value, and nothing here catches it, unlike the
      // `timezonecomp` parse further down.
      client.setBufferSize(new Integer(getParam("bufsizeput","512")));
      client.setTransferBufferSize(new Integer(getParam("bufsizeget","256")).intValue());
	  
      if (getParam("encrypt","false").equals("true")) {
          encryptedParams = true;
      } 
      else {
          encryptedParams = false;
      }
      
      cryptKey = getParam("ek","");
	  
	  // The classic list view is honoured only on platforms other than Windows and Mac; on those
	  // two the FileListPanel view is always used.
	  if (getParam("CLASSICFILELIST","false").equalsIgnoreCase("true") && !isWindows() && !isMac()) {
	      classicFileList = true;
	  }
	  else {
	      classicFileList = false;
	  }
	  
      if (getParam("syncpriority","local").equalsIgnoreCase("remote")) {
			syncPriority = 1;
	  }
		else { 
			syncPriority = 0;
		}

      if (getParam("incremental","false").equalsIgnoreCase("true")) {
			incremental = true;
      }
      else {
			incremental = false; 
      }

      if (getParam("incdatetime","false").equalsIgnoreCase("true")) {
		incDateTime = true;
      }
      else {
			incDateTime = false;
      }
	
      // A value such as "abc" throws inside `parseInt`, and the catch sets 0; "-5" parses to -5.
      try {
		  timezoneComp = Integer.parseInt(getParam("timezonecomp","0"));
      }
      catch (Exception exc) {
		  timezoneComp = 0;
      }
			
      // Only "false" (any case) switches the side button columns to VerticalStackLayout; any other
      // value keeps the stretched GridLayout.
      if (getParam("strechButtons","true").equalsIgnoreCase("false")) {
		  useGridLayout = false;
      }
      else {
		  useGridLayout = true;
      }
      
      // Turns on the info panel above the ASCII/BINARY choice, and the name/size/date updates in
      // `itemStateChanged`.
      if (getParam("showFileInfoBar","false").equalsIgnoreCase("true")) {
      	showInfoBar = true;
      }
      else {
	    showInfoBar = false;
      }
      
      localOptions = getParam("localoptions","true");
      remoteOptions = getParam("remoteoptions","true");
      
      // Kept as a string; `buildMainPanel` places the log area only when it equals "true" exactly,
      // case included.
      showLogPanel = getParam("DISPLAY","true");
      
      // With anything other than exact "true", a lost connection is not reconnected silently: the
      // mouse and action handlers ask through `askOkCancel` first.
      if (getParam("autoreconnect","true").equals("true")) {
          reconnectAllowed = true;
      }
      else {
          reconnectAllowed = false;
      }
      
      if (getParam("lockinitialdir","false").equals("true")) {
          lockInitialDir = true;
      }
      else {
          lockInitialDir = false;
      }
      
      if (getParam("showHelpButton", "true").equalsIgnoreCase("true")) {
		  showHelpButton = true;
      }
      else {
		  showHelpButton = false;
      }
            
      if (getParam("showPutButton", "true").equalsIgnoreCase("true")) {
		  showPutButton = true;
      }
      else {
		  showPutButton = false;
      }
      
      if (getParam("showGetButton", "true").equalsIgnoreCase("true")) {
		showGetButton = true;
      }
      else {
		  showGetButton = false;
      }
            
      if (getParam("showConnectButton", "true").equalsIgnoreCase("true")) {
		  showConnectButton = true;
      }
      else {
		  showConnectButton = false;
      }
            
      if (getParam("showDisconnectButton", "true").equalsIgnoreCase("true")) {
		  showDisconnectButton = true;
      }
      else {
		  showDisconnectButton = false;
      }
      
      if (getParam("showSyncButton", "true").equalsIgnoreCase("true")) {
		showSyncButton = true;
      }
      else {
		showSyncButton = false;
      }
      
      // The About button is forced on while the applet is unlicensed, whatever the parameter says.
      if (getParam("showAboutButton", "true").equalsIgnoreCase("true") || !licensed) {
		  showAboutButton = true;
      }
      else {
		  showAboutButton = false;
      }
      
      if (getParam("showLocalList", "true").equalsIgnoreCase("true")) {
		  showLocalList = true;
      }
      else {
		  showLocalList = false;
      }
            
      if (getParam("showRemoteList", "true").equalsIgnoreCase("true")) {
		  showRemoteList = true;
      }
      else {
		  showRemoteList = false;
      }
      
      if (getParam("doubleClickTransfer","true").equalsIgnoreCase("true")) {
  	      doubleClickTransfer = true;
      }
      else {
  	    doubleClickTransfer = false;
      }
      
      if (getParam("selectalllocal","false").equalsIgnoreCase("true")) {
			selectAllLocal = true;
      }
      else {			
		  selectAllLocal = false;
      } 
	  
      String par = getParam("selectallremote","false");
      System.out.println("select all "+par);
      if (par.equalsIgnoreCase("true")) {
		  selectAllRemote = true;
      }
      else {			
		  selectAllRemote = false;
      }  
      
      // `autoupload` and `autodownload` only set the inherited pending flags here; no transfer
      // starts in this method.
      if (getParam("autoupload","false").equalsIgnoreCase("true")) {
			pendingUpload = true;
      }
      else {			
		  pendingUpload = false;
      } 
      
      if (getParam("autodownload","false").equalsIgnoreCase("true")) {
			pendingDownload = true;
      }
      else {			
		  pendingDownload = false;
      } 
      
      if (getParam("autoallo","false").equalsIgnoreCase("true")) {
			client.setAutoAllocate(true);
      }
      else {			
		  client.setAutoAllocate(false);
      } 
      
      if (getParam("confirmOverwrite","true").equalsIgnoreCase("true")) 
	  		askBeforeOverwrite = true;
      else			
	  		askBeforeOverwrite = false;
      
      remoteHeaderText = getParam("remoteheader","");
      createDirOnConnect = getParam("createdirectoryonconnect","");
      // The `createdirectoryonconnect` value is kept in a field and also given to the client as
      // its upload directory.
      client.setUploadDir(createDirOnConnect);
      
      if (getParam("enablerightclick","true").equalsIgnoreCase("true")) 
	  		enableRightClick = true;
      else			
	  		enableRightClick = false;
      
      if (getParam("showsizeanddate", "false").equalsIgnoreCase("true")) {
	        showSizeAndDate = true;
      }
      else {
	        showSizeAndDate = false;
      }
      
      // Each `Boolean` wrapper is unboxed into the field; only "true" in any case yields true. For
      // example "yes" gives false.
      showSizeInKB = new Boolean(getParam("showSizeInKB", "true"));
      showStatusBar = new Boolean(getParam("showStatusBar", "false"));
      showCustomButtons = new Boolean(getParam("showCustomButtons", "false"));
      confirmTransfers = new Boolean(getParam("confirmTransfer", "false"));
      client.setDeleteOnCancel(new Boolean(getParam("deleteoncancel","false")));
       
      showLocalAddressBar = new Boolean(getParam("showlocaladdressbar", "true"));
      showRemoteAddressBar = new Boolean(getParam("showremoteaddressbar", "true"));
      enableDoubleClick = new Boolean(getParam("enabledoubleclicktransfers", "true"));
      
      if (getParam("enablekeyboardshortcuts","true").equalsIgnoreCase("true")) 
	  		enableKeyboardShortcuts = true;
      else			
	  		enableKeyboardShortcuts = false;
	
	 // `enableResume` has three states: "auto" makes `askOkCancel` answer the resume question with
	 // yes, "false" makes it answer no, and any other value leaves the question to the user.
	 String enableResume = getParam("enableResume","true");
	 
	 if (enableResume.equalsIgnoreCase("auto")) {
	 	resumeAuto = true;
	 }
	 else if (enableResume.equalsIgnoreCase("false")) {
	    resumeAuto = false;
	    resumeDisabled = true;
	 }
	 else {
	 	resumeAuto = false;
	 }
	 
	 // The HTTP resume switch is separate from `enableResume`: it goes straight to the client and
	 // does not affect `askOkCancel`.
	 client.setResumeEnabled(new Boolean(getParam("enableHTTPResume", "true")));
            
      // Split on commas and trimmed, so "zip, exe" adds "zip" and "exe". Empty tokens between
      // double commas are skipped by StringTokenizer.
      String sExtensions = getParam("extensions","");
      StringTokenizer strtok = new StringTokenizer(sExtensions,",");
      while (strtok.hasMoreElements())   {
          extensions.addElement(strtok.nextToken().trim());
      }
      
      String sAsciiExtensions = getParam("asciiExtensions","txt,html,htm,java,js,css,xml,wml,bas,pl,sh,hdml");
      strtok = new StringTokenizer(sAsciiExtensions,",");
      while (strtok.hasMoreElements())   {
          asciiExtensions.addElement(strtok.nextToken().trim());    
      }		    
      
      // Same comma-and-trim parsing; an absent parameter leaves `allowedHosts` empty before it
      // reaches `client.setHostsAllowed`.
      String hosts = getParam("hostsAllowed","");
      strtok = new StringTokenizer(hosts,",");
      while (strtok.hasMoreElements())   {
          allowedHosts.addElement(strtok.nextToken().trim()); 
      }		
    }
    
    /**
     * Builds the bottom button row as a single GridLayout row of seven cells. Every hidden button
     * is replaced by an empty Label, so the visible buttons keep their column positions. Hiding
     * Put or Get also clears the matching transfer flag, which `buildMainPanel` later pushes into
     * the file lists.
     */
    public Panel buildButtonPanel(){
	
		Panel buttonPanel = new Panel();
      
		// One row of seven cells; each branch below adds exactly seven components to fill it.
		buttonPanel.setLayout(new GridLayout(1, 7, 2, 2));
	
		// In the compact form used with `autoConnect`, the Connect and Disconnect cells are always
		// blank labels, because `start` handles connecting on its own.
		if (!autoConnect){
	    
			if (showHelpButton){
				buttonPanel.add(helpButton);
			} else {
				buttonPanel.add(new Label());         
			}
	    
			if (showConnectButton) {
	    	    buttonPanel.add(connectButton);
	    	}
	    	else {
	    	    buttonPanel.add(new Label());
	    	}
	    
			if (showPutButton){
				buttonPanel.add(putButton);
			}else {
				buttonPanel.add(new Label());
				// Clearing `localTransferEnabled` also blocks double-click uploads from the local
				// list, since that path checks the same flag.
				localTransferEnabled = false;
			}
	    
			if (showSyncButton) {
	    	    buttonPanel.add(syncButton);
	    	}
	    	else {
	    	    buttonPanel.add(new Label());
	    	}
	    
			if (showGetButton)	{
				buttonPanel.add(getButton);
			}	else {
				buttonPanel.add(new Label());
				remoteTransferEnabled = false;
			}
	    
			if (showDisconnectButton) {
	    	    buttonPanel.add(disconnectButton);
	    	}
	    	else {
	    	    buttonPanel.add(new Label());
	    	}
	    
			if (showAboutButton) {
	        	buttonPanel.add(aboutButton);
	    	}
	    	else {
	        	buttonPanel.add(new Label());
	    	}
	    	
		} else { //Compact Layout
	    
			if (showHelpButton){
				buttonPanel.add(helpButton);
			} else {
				buttonPanel.add(new Label());         
			}
		    
			// Fixed blank cell where Connect would sit in the full layout.
			buttonPanel.add(new Label());
	    
			if (showPutButton) {   
				buttonPanel.add(putButton);
			}else {
				buttonPanel.add(new Label());
				localTransferEnabled = false;
			}
	    
			if (showSyncButton) {
	    	    buttonPanel.add(syncButton);
	    	}
	    	else {
	    	    buttonPanel.add(new Label());
	    	}
	    
			if (showGetButton)	{
				buttonPanel.add(getButton);
			}	else {
				buttonPanel.add(new Label());
				remoteTransferEnabled = false;
			}
	    
			// Fixed blank cell where Disconnect would sit in the full layout.
			buttonPanel.add(new Label());   
	    
			if (showAboutButton) {
				buttonPanel.add(aboutButton);
			}	else {
				buttonPanel.add(new Label());
			}
	    
		}
	
		return buttonPanel;
    }
    
    /**
     * Assembles the whole interface and returns it without adding it to the applet. The result has
     * a header with the banner and labels, address bars, the two file views with their side button
     * columns, the transfer-mode radio group, an optional info bar, the log and the bottom button
     * rows. It reads the flags from `loadSettings` and the vectors from `loadCustomOptions`, so
     * both must run first. The enable flags are pushed into the file views at the end, because the
     * option parsing and `buildButtonPanel` may clear them on the way.
     */
    public Panel buildMainPanel(){
		Panel UFTPPanel;
		// the server mode is queried a second time unless it is 2
		int platform = client.getPlatformType();
		if (platform != 2){
			client.getPlatformType();
		}
		// A fresh list is made here, before `createButtons`; the loop further down styles and
		// wires every entry it holds.
		buttonList = new Vector();
    
		localPathField = new TextField(12);
		localPathField.setBackground(Color.white);
		localPathField.addActionListener(this);
    
		// Four rows by 95 columns with only a vertical scrollbar. The mouse listener lets
		// `mousePressed` show the right-click menu that clears the log.
		logArea = new TextArea("", 4, 95, TextArea.SCROLLBARS_VERTICAL_ONLY);
		logArea.setEditable(false);
		logArea.setBackground(Color.white);
		logArea.setFont(new Font("Courier",Font.PLAIN,11));
		logArea.addMouseListener(this);
    
		localInfoLabel = new Label("",Label.CENTER);
	
		remoteInfoLabel = new Label("",Label.CENTER);
    
		localLabel = new Label(strings.getProperty("LABEL.LOCALFILESYSTEM"), Label.CENTER);
		remoteLabel = new Label(strings.getProperty("LABEL.NOHOST"),Label.CENTER);
	
		localLabel.setForeground(headerTextColor);
		remoteLabel.setForeground(headerTextColor);
	
		localLabel.setBackground(headerBackground);
		remoteLabel.setBackground(headerBackground);
	
		localLabel.setFont(new Font("helvetica", Font.BOLD, 12));
		remoteLabel.setFont(new Font("helvetica", Font.BOLD, 12));
	
		remotePathField = new TextField(12);
		remotePathField.setBackground(Color.white);
		remotePathField.addActionListener(this);
		localPathField.addMouseListener(this);
		remotePathField.addMouseListener(this);
    
		createFileTrees();
		createButtons();
    
		UFTPPanel = new Panel(new BorderLayout(5,5)); 		
    	
		Panel headerPanel = new Panel(new BorderLayout());
		Panel headerBottomPanel = new Panel(new GridLayout(1,2,5,5)); 
		Panel headerTopPanel = new Panel(new GridLayout(1,2,5,5));
		Panel localPanelLeft = new Panel(new BorderLayout(5,5));
    	
		Panel localButtonPanel;
		// The grid has seven rows on the local side and eight on the remote side, where the SITE
		// button is the extra entry; custom option lists resize the grid below.
		if (useGridLayout){
			localButtonPanel = new Panel(new GridLayout(7,1,5,5));
		}
		else { 
			localButtonPanel = new Panel(new VerticalStackLayout(5));
		}
    	
		Panel remotePanelLeft = new Panel(new BorderLayout(5,5));
	
		Panel remoteButtonPanel;
		if (useGridLayout){
			remoteButtonPanel = new Panel(new GridLayout(8,1,5,5));
		}
		else { 
			remoteButtonPanel = new Panel(new VerticalStackLayout(5));
		}    
		
		Panel localAddressPanel = new Panel(new BorderLayout(2,2));
		Panel remoteAddressPanel = new Panel(new BorderLayout(2,2));
        	
		String[] roots = client.getRoots();
		
		driveChoice = new Choice();
		driveChoice.setBackground(drivesBackground);
		driveChoice.setForeground(drivesForeground);
    	
		// The drive chooser is filled and attached only on Windows or Mac, and it is placed at the
		// left of the local address bar only when that bar is shown.
		if (client.isWindows() || client.isMac()) {
			for (int i = 0; i < roots.length; i++)
			driveChoice.add(roots[i]);
			driveChoice.select(localPathField.getText());
			driveChoice.addItemListener(this);
			driveChoice.addMouseListener(this);
			if (showLocalAddressBar){
				localAddressPanel.add(driveChoice,BorderLayout.WEST);
			}
		}
    	
		// The GridBag wrapper, with horizontal fill and a weight of 1, stretches the path field
		// across the bar but keeps its preferred height. A BorderLayout centre slot would stretch
		// it vertically too.
		if (showLocalAddressBar){
    	    GridBagConstraints constraints = new GridBagConstraints();
    	    constraints.fill = GridBagConstraints.HORIZONTAL;
    	    constraints.weightx = 1.0;
        
    	    Panel wrapperPanel = new Panel(new GridBagLayout());
    	    wrapperPanel.add(localPathField,constraints);
        
    	    localAddressPanel.add(wrapperPanel,BorderLayout.CENTER);
    	    localCdupIcon = new StatusIcon(loadImage("/images/cdup.gif"));
        	localCdupIcon.addMouseListener(this);
    	    Panel localCdupPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    	    localCdupPanel.add(localCdupIcon);
    	    localAddressPanel.add(localCdupPanel, BorderLayout.EAST);
		}
    	
		if (showRemoteAddressBar){
		    GridBagConstraints constraints = new GridBagConstraints();
		    constraints.fill = GridBagConstraints.HORIZONTAL;
		    constraints.weightx = 1.0;
        
		    Panel wrapperPanel = new Panel(new GridBagLayout());
		    wrapperPanel.add(remotePathField,constraints);
        
		    remoteAddressPanel.add(wrapperPanel,BorderLayout.CENTER);
		    remoteCdupIcon = new StatusIcon(loadImage("/images/cdup.gif"));
		    remoteCdupIcon.addMouseListener(this);
		    Panel cdupPanelWrapper = new Panel(new FlowLayout(FlowLayout.CENTER));
		    cdupPanelWrapper.add(remoteCdupIcon);
		    remoteAddressPanel.add(cdupPanelWrapper, BorderLayout.EAST);
		}
    	
		// Lets the hover handlers change the cursor over the security icon, and lets
		// `mousePressed` open the certificate dialog from it.
		securityIcon.addMouseListener(this);
    	
		// On Mac, buttons take the panel background instead of `buttonBackground`. Every button
		// gets action, mouse (hover colours, status text) and motion listeners.
		for (int x = 0; x < buttonList.size(); x++){
	    	Button current = (Button)buttonList.elementAt(x);
	    	if (client.isMac()){
	        	current.setBackground(parseColor(background));
	    	} else {
	        	current.setBackground(buttonBackground);
	    	}
	    	current.setForeground(buttonTextColor);
	    	current.addActionListener(this);
	    	current.addMouseListener(this);
	    	current.addMouseMotionListener(this);
		}

		// When an address bar is hidden, a blank label takes its slot so the two-column header
		// keeps each label above its own list.
		Panel labelHeaderPanel = new Panel(new GridLayout(1,2));
    
		if (showLocalList) {
			if (showLocalAddressBar){
				labelHeaderPanel.add(localLabel);
			} else {
				labelHeaderPanel.add(new Label());
			}
		}
    
		if (showRemoteList) {
			if (showRemoteAddressBar){
				labelHeaderPanel.add(remoteLabel);
			} else {
				labelHeaderPanel.add(new Label());
			}
		}
    
		Panel mainTopPanel = new Panel(new BorderLayout());
	
		if (licensed == false) {
			mainTopPanel.add(randomBanner(),BorderLayout.CENTER);
		}
    
		if (showLocalAddressBar || showRemoteAddressBar)  {
			mainTopPanel.add(labelHeaderPanel,BorderLayout.SOUTH);
		}
	
		headerPanel.add(mainTopPanel,BorderLayout.CENTER); 

		if (showLocalList) {
		headerTopPanel.add(localAddressPanel);
		}
	
		if (showRemoteList) {
		headerTopPanel.add(remoteAddressPanel);
		}
    
		// A custom list is read in a fixed order: delete, view, dirinfo, refresh, rename,
		// changedir, makedir, and "1" shows that button. For example "1,0,1,1,0,1,1" shows five
		// buttons and also disables open and rename in the list menu. A list with fewer than seven
		// tokens makes `nextToken` throw, and the catch resets the value to "true".
		if ((!localOptions.equals("true")) && (!localOptions.equals("false"))){//Customize button order
	    	try {
	        	int optionCount;
	        
	        	if (useGridLayout){
	            	// With the grid layout, the row count equals the number of "1" flags, so no
	            	// empty rows appear under the shown buttons.
	            	optionCount = countOccurrences(localOptions, "1");
	                localButtonPanel = new Panel(new GridLayout(optionCount, 1, 5, 5));
	        	}
				StringTokenizer strtok = new StringTokenizer(localOptions, ",");
                String next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localDeleteButton); else localDeleteEnabled = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localViewButton); else localOpenEnabled = false; 
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localDirInfoButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localRefreshButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localRenameButton); else localRenameEnabled = false; 
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localChangeDirButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localMakeDirButton);
        	}
	    	catch (Exception e) { 
	        	localOptions = "true"; //fall back to the defaults on a malformed value
	    	}
		} 
    	// This also runs after the catch above has reset a malformed list to "true".
    	if (localOptions.equals("true")) { 
            
	        localButtonPanel.add(localDeleteButton);
	        localButtonPanel.add(localViewButton);
	        localButtonPanel.add(localDirInfoButton);
	        localButtonPanel.add(localRefreshButton);
	        localButtonPanel.add(localRenameButton);

            localButtonPanel.add(localChangeDirButton);
            localButtonPanel.add(localMakeDirButton);
    	} else if (localOptions.equals("false")) {
	        localDeleteEnabled = false;
	        localRenameEnabled = false;
	        localOpenEnabled = false;
    	}
	
		// The classic view is a component itself, while FileListPanel sits inside the scroll panel
		// that `createFileTrees` built.
		if (classicFileList) {
	    		localPanelLeft.add((Component)localTree,BorderLayout.CENTER);    
		}
		else {
	    		localPanelLeft.add(localTreePanel,BorderLayout.CENTER);
		}
    	
    	if (!localOptions.equals("false")) {
			localPanelLeft.add(localButtonPanel,BorderLayout.WEST);
		}
	
		// Remote lists take eight tokens, the eighth being SITE. A "0" there also clears
		// `remoteChmodAllowed`, which removes permission changes from the remote list.
		if ((!remoteOptions.equals("true")) && (!remoteOptions.equals("false"))) { //Customize button order
	    	try {
	        	int optionCount;
	        	if (useGridLayout){
	            	optionCount = countOccurrences(remoteOptions, "1");
	            	remoteButtonPanel = new Panel(new GridLayout(optionCount, 1, 5, 5));
	        	}
				StringTokenizer strtok = new StringTokenizer(remoteOptions, ",");
                String next =  strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteDeleteButton); else remoteDeleteEnabled = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteViewButton); else remoteOpenEnabled = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteDirInfoButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteRefreshButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteRenameButton); else remoteRenameEnabled = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteChangeDirButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteMakeDirButton);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(siteButton); else remoteChmodAllowed = false;  
	    	}
	    	catch (Exception e) {
	        	remoteOptions = "true"; //fall back to the defaults on a malformed value
	    	}
		}
	
		if (remoteOptions.equals("true")) {   
	        remoteButtonPanel.add(remoteDeleteButton);//defaults
	        remoteButtonPanel.add(remoteViewButton);
	        remoteButtonPanel.add(remoteDirInfoButton);
	        remoteButtonPanel.add(remoteRefreshButton);
	        remoteButtonPanel.add(remoteRenameButton);
	        remoteButtonPanel.add(remoteChangeDirButton);
	        remoteButtonPanel.add(remoteMakeDirButton);
	        remoteButtonPanel.add(siteButton);
		}
	
		else if (remoteOptions.equals("false")) {
	        remoteDeleteEnabled = false;
	        remoteRenameEnabled = false;
	        remoteChmodAllowed = false;
	        remoteOpenEnabled = false;
		}
	
		if (classicFileList) {
	    		remotePanelLeft.add((Component)remoteTree,BorderLayout.CENTER);    
		}
		else {
	    		remotePanelLeft.add(getRemotePanel(),BorderLayout.CENTER);
		}
    	
		// Same test as `equals("false")`: any value other than "false" keeps the button column.
		if (remoteOptions.compareTo("false") != 0) {
			remotePanelLeft.add(remoteButtonPanel,BorderLayout.EAST);
		}
    
		if (showLocalList) {
    		headerBottomPanel.add(localPanelLeft);
		}
			
		if (showRemoteList) {
    		headerBottomPanel.add(remotePanelLeft);
		}		
	
		Panel transferPanel = new Panel();
		
		transferGroup = new CheckboxGroup();
		
		// On a Mac platform that is not Unix-based, the radios read TEXT/DATA and a MACBINARY
		// radio is added. Elsewhere they read ASCII/BINARY and the MACBINARY box is created but
		// never placed.
		if (client.isMac() && !client.isUnixPlatform()) {
			asciiCheckbox = new Checkbox("TEXT",transferGroup, false);
		}
		else {
			asciiCheckbox = new Checkbox("ASCII",transferGroup, false);	
		}
				
		asciiCheckbox.setForeground(asciiBinaryTextColor);
		
		if (client.isMac() && !client.isUnixPlatform()) {
			binaryCheckbox = new Checkbox("DATA",transferGroup, true);
		}
		else {
			binaryCheckbox = new Checkbox("BINARY",transferGroup, true);
		}
		
		binaryCheckbox.setForeground(asciiBinaryTextColor);
		
		autoCheckbox = new Checkbox("MACBINARY", transferGroup, false);
		autoCheckbox.setForeground(asciiBinaryTextColor);
		
		transferPanel.add(asciiCheckbox);
		transferPanel.add(binaryCheckbox);
		
		if (client.isMac() && !client.isUnixPlatform()) {
			transferPanel.add(autoCheckbox);
		}
			
		asciiCheckbox.addMouseListener(this);
		binaryCheckbox.addMouseListener(this);
		
		// When `transferMode` is 3, MACBINARY is preselected only if the client reports platform
		// type 3, and BINARY otherwise. Any unknown mode also falls back to BINARY.
		if (transferMode == MODE_ASCII) {
			asciiCheckbox.setState(true);
		}
		
		else if (transferMode == MODE_BINARY) {
			binaryCheckbox.setState(true);
		}
		
		else if (transferMode == 3) {
		
			if (client.getPlatformType() == 3) {
				autoCheckbox.setState(true);
			}
			else {
				binaryCheckbox.setState(true);
			}
		}
		
		else { //set default
			binaryCheckbox.setState(true);
		}
	
		// The status icon always starts with the disconnected image; the shown `disconnect` resets
		// it to the same image.
		statusIcon = new StatusIcon(loadImage("/images/disconnected.gif"));	
		
		Panel bottomPanel = new Panel(new VerticalStackLayout());
		
		if (showCustomButtons) {
	    	bottomPanel.add(buildCustomButtons(0));		
		}
	
		bottomPanel.add(buildButtonPanel());
		if (showStatusBar) {
	    	bottomPanel.add(buildStatusPanel());
		}
		
		// The file views receive the enable flags only now, after the option lists and
		// `buildButtonPanel` had their chance to clear them. This keeps the right-click actions in
		// line with the buttons actually shown.
		remoteTree.setChmodAllowed(remoteChmodAllowed);
		remoteTree.setOpenEnabled(remoteOpenEnabled);
		remoteTree.setDeleteEnabled(remoteDeleteEnabled);
		remoteTree.setRenameEnabled(remoteRenameEnabled);
		remoteTree.setTransferEnabled(remoteTransferEnabled);
		
		localTree.setDeleteEnabled(localDeleteEnabled);
		localTree.setRenameEnabled(localRenameEnabled);
		localTree.setOpenEnabled(localOpenEnabled);
		localTree.setTransferEnabled(localTransferEnabled);
		
		// With `transferMode` equal to MODE_AUTO on a platform type other than 3, the ASCII/BINARY
		// group is hidden.
		if (client.getPlatformType() != 3 && transferMode == MODE_AUTO) {
			showAsciiBinary = false;
		}
	
		Panel transferWrapper = new Panel(new BorderLayout());
		
		if (showAsciiBinary) {
			transferWrapper.add(transferPanel, BorderLayout.SOUTH);
		}
	
		if (showInfoBar) {
	    	transferWrapper.add(buildInfoPanel(), BorderLayout.NORTH);
		}
	
		Panel mainPanel = new Panel(new BorderLayout());
		mainPanel.add(headerTopPanel,BorderLayout.NORTH); 
		mainPanel.add(headerBottomPanel,BorderLayout.CENTER); 
		mainPanel.add(transferWrapper,BorderLayout.SOUTH);
	
		// The log area appears only when the DISPLAY parameter is exactly "true"; otherwise the
		// south panel holds just the button rows.
		if (showLogPanel.compareTo("true") == 0) {
	    	logPanel = new Panel(new BorderLayout());
	    	logPanel.add(logArea,BorderLayout.CENTER);
	    	logPanel.add(bottomPanel,BorderLayout.SOUTH);
		}
		else {
	    	logPanel = new Panel(new GridLayout(1,1));
	    	logPanel.add(bottomPanel,BorderLayout.SOUTH);
		}
    
		UFTPPanel.add(headerPanel, BorderLayout.NORTH);
		UFTPPanel.add(mainPanel, BorderLayout.CENTER);
		UFTPPanel.add(logPanel,BorderLayout.SOUTH);
    
		// Only the applet's own layout is set here; the caller must place the returned panel.
		setLayout(new BorderLayout());
		UFTPPanel.setBackground(parseColor(background));
    
		return UFTPPanel;
    }
    
    /**
     * Does real work only when `started` is set. It configures the client's protocol, filter, sort
     * and size display, and writes the title and runtime details to the log. It then applies the
     * locked-directory excludes, moves to the initial local directory and lists it, and may launch
     * the auto-connect thread. When `started` is false it either opens the rejection page in the
     * same frame or shows an error message.
     */
    public void start() {
	
		if (started){		
	    	int platform = client.getPlatformType();
	    	if (platform != 2){
				client.getPlatformType();
			}
	    
	    	client.setMode(protocol);
	    	client.setFilterPattern(startFilter);
	    	// `showSizeAndDate` is passed inverted.
	    	client.setShowSizeDate(!showSizeAndDate);
			client.setSortField(sortMode);
			
			System.out.println("Starting "+fullAppTitle + " on " + client.getOsDescription()); 
			System.out.println("Executing with "+System.getProperty("java.vendor")+" -- Java(tm) "+System.getProperty("java.version"));
	    	
			onMessage(fullAppTitle+"\n");

			onMessage(client.getOsDescription()+"\n"+System.getProperty("java.vendor")+" -- Java(tm) "+System.getProperty("java.version"));		

			// A build string is logged for platform type 1 and the `mrj.version` property for type
			// 3; other types log neither.
			if (client.getPlatformType() == 1){
				onMessage(" build " + getVmBuild());
	    	}

			if (client.getPlatformType() == 3){
				onMessage(" MRJ " + System.getProperty("mrj.version"));
			}
	    	
			onMessage("\n");	    	
	    
			// When there is neither a status nor a host address, the log says the applet is
			// running on the local file system.
			if (lastStatus.equals("") && hostAddress.equals("")){
				onMessage("Running on local file system. ");
			} else {
				onMessage(lastStatus+"("+hostAddress+") ");
			}
	    	
			if (	licensed == false) {
				onMessage("Un-Licensed."+"  Non-Commercial use only.\n");
			}
			else if (licensed == true) {
				onMessage("Licensed."+"\n");
			}
	    
			client.setStartDir(initialRemoteDir);
			client.setLockInitialDir(lockInitialDir);
	    
			// The excludes are built from the path the session starts in: HOME, DESKTOP and ROOT
			// are resolved through the client, and any other value is used as written. Every path
			// component is added as an exclude. For example "C:\data\web" adds "C:*", "c:*",
			// "data" and "web".
			if (client.isLockInitialDir())	{

				String location = "";
				
				if (initialLocalDir.equals("HOME")){
					location = client.getSpecialDirPath(1);
				}
				else if (initialLocalDir.equals("DESKTOP")){
					location = client.getSpecialDirPath(0);
				}
				else if (initialLocalDir.equals("ROOT")){
					location = client.getSpecialDirPath(2);
				}
				else {
					location = initialLocalDir;
				}
				
				StringTokenizer strtok = new StringTokenizer(location, "/\\");
				while (strtok.hasMoreElements()) {
		    		String etok = strtok.nextElement().toString();
		    		//exclude drive entries
		    		if (etok.length() == 2 && etok.endsWith(":")) {
		        		etok += "*"; //add asterisk for use as filter pattern
		        		client.addExclude(etok.toUpperCase());
		        		client.addExclude(etok.toLowerCase());
		        		updateDriveList(false);
		    		}
		    		else {
		        		client.addExclude(etok);
		    		} 
				}
				
				// The remote start path is split the same way; "/pub/site" excludes "pub" and
				// "site".
				StringTokenizer strtok1 = new StringTokenizer(initialRemoteDir, "/\\");
				while (strtok1.hasMoreElements()) {
		    		client.addExclude(strtok1.nextElement().toString());
				}
			}
	    
	    	//Set special folder on startup if enabled
	 		if (initialLocalDir.equals("HOME")){	 	
	 			client.changeToSpecialDir(1);
	 		}
			else if (initialLocalDir.equals("DESKTOP")){
				client.changeToSpecialDir(0);
			}
			
			else if (initialLocalDir.equals("ROOT")){
				client.changeToSpecialDir(2);
			}	
			
			else if (initialLocalDir.equals("MYDOCS")){
				client.changeToSpecialDir(3);
			}
			else if (!initialLocalDir.equals("")){
				client.changeDirectory(initialLocalDir);
			}
	    
			// A backslash separator marks Windows-style paths, so the drive chooser is moved to
			// the drive just entered.
			if (client.getLocalSeparator().equals("\\")) {
	    		driveChoice.select(client.getCurrentDrive());
			}
	    
			client.setIncremental(incremental);
			client.setIncDateTime(incDateTime);
			client.setTimezone(timezoneComp);
	    	client.setAutoReconnect(reconnectAllowed);
			
			localPathField.setText(client.getLocalPath());
	   	
			refreshLocal();
			
			// `isAutoLogin` already requires `autoConnect`, so the thread is started exactly when
			// `autoConnect` is true. Setting `autoConnectStarted` keeps the direct `connect` below
			// from also running.
			if (isAutoConnect() || isAutoLogin()) {
				autoConnectStarted = true;
				new AutoConnectThread(this).start();
			}
			
			if (selectAllLocal){
				localTree.selectAll();
			}
	    
			updateButtonStates();
	    
			if (autoConnect && !autoConnectStarted){ //the thread above connects already
				connect();
			}
	    
			repaint();
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	
		else {
	    	// When the signed applet was refused, a non-empty `rejectedURL` is loaded in the same
	    	// frame in place of the error message.
	    	if (!appletAccepted){
				if (	!rejectedURL.equals("")){
					showPageInFrame(rejectedURL,"_self");
				}
				else {
					showMessage("Error", "Signed applet rejected by user.");
				}
			}
		}
	}
	
   	boolean isFtpEnabled() {
   		return supportsProtocol("FTP");
   	}

   	/** True when the protocol chosen by useSerfo is the one named, or auto (2) */
   	boolean supportsProtocol(String name) {
   		// The index follows `protocol`: 0 FTP, 1 HTTP, 2 AUTO, 3 SFTP, 4 FTPS, so protocol 3
   		// matches "sftp" in any case. Protocol 2 matches every name. A value outside 0 to 4 throws
   		// ArrayIndexOutOfBoundsException unless it is 2.
   		String[] names = {"FTP", "HTTP", "AUTO", "SFTP", "FTPS"};
   		return protocol == 2 || names[protocol].equalsIgnoreCase(name);
   	}

   	/** Protocol (useSerfo) and the secure icon, before buildMainPanel needs them */
   	public void setupUi() {
   		configureServer();
   	}

   	/** The connection, colour, retry and proxy parameters that Lite's initialize reads */
   	public void loadDefaults() {
   		// Retry settings are loaded before `retryWait` is handed to the client, so the delay
   		// reflects the parameter. A non-numeric `bufsizeget` throws NumberFormatException out of
   		// this method.
   		loadCommonSettings();
   		loadCredentials();
   		loadRetrySettings();
   		client.setRetryDelay(retryWait);
   		client.setDebug(debug);
   		configureProxy();
   		bufferSize = new Integer(getParam("bufsizeget","256")).intValue();
   	}

   	/** The layout switches keep their field defaults until loadSettings reads them */
   	public void loadLayout() {
   	}

   	/** No plug-ins are loaded */
   	public void loadPlugins() {
   	}

   	/** Saved state is read by client.loadSavedState and the cookies by loadCommonSettings/loadCredentials */
   	public void restoreSession() {
   	}

   	/** AUTOCONNECT */
   	public boolean isAutoConnect() {
   		return autoConnect;
   	}

   	/** Connect logs in without its dialog: AUTOCONNECT with user and host given */
   	public boolean isAutoLogin() {
   		// Both user name and host must be non-empty in addition to `autoConnect`.
   		return autoConnect && !userName.equals("") && !serverHost.equals("");
   	}

   	public boolean isMac() {
   		return client.isMac();
   	}

   	public boolean isWindows() {
   		return client.isWindows();
   	}
    
	/**
	 * Runs the setup in a fixed order. It builds the title and points the client at the user's
	 * home directory, then runs `setupUi`, `loadDefaults`, `loadLayout` and `loadSettings` so
	 * every field is final. After that it copies those fields into the client and loads excludes,
	 * session state, language strings and socket options. Last it registers commands and reads the
	 * custom options, both of which `buildCustomButtons` and `createFileTrees` need later.
	 */
	public void initialize() {
	
		int platform = client.getPlatformType();
    	if (platform != 2){
			client.getPlatformType();
		}
	
		if (!buildDate.startsWith("#")){
	    	fullAppTitle = productName + " " + appVersion + " " + buildDate;
		}
		else {
	    	fullAppTitle = productName + " " + appVersion;
		}
	
		// The home directory is only a starting point; `start` may switch to the directory named
		// by the initial local directory setting.
		client.changeDirectory(System.getProperty("user.home"));
		client.setLocalSeparator(System.getProperty("file.separator"));
		client.setOsDescription(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		client.setListener(this);
	
		//Define UI (Images, Colors, & Fonts)
		setupUi();
		
		//Load Default Values
		loadDefaults();
	
		loadLayout();
		loadSettings();
	
		// These are copied only after `loadSettings`, so the client gets the parsed values and not
		// the field defaults.
		client.setMaxRetries(maxRetries);
		client.setCharsetName(charsetName);
    	client.setTransferBufferSize(bufferSize);
    	client.setShowSizeInKB(showSizeInKB);
    
    	//Set Extensions
    	client.setExtensions(extensions);
		client.setAsciiExtensions(asciiExtensions);
		client.setHostsAllowed(allowedHosts);
		
		// `exclude` is split on commas and trimmed. With `invertexclude` set to "true", the client
		// receives the inverted flag for this list.
		String sExc = getParam("exclude", "");
        StringTokenizer st = new StringTokenizer(sExc, ",");
        while (st.hasMoreElements()) {
            client.addExclude(st.nextToken().trim());
		}
		client.setInvertExclude(new Boolean(getParam("invertexclude","false")).booleanValue());
	
		client.initSession();
		client.loadSavedState();
	
		// The language key picks a resource such as "/lang_de.txt", looked up on the class path
		// first. If that lookup or load throws, the file is fetched from the code base address
		// joined with the same name. If both fail the stack trace is printed and the strings stay
		// as they were.
		String langKey = getParam("language", "en");
		String langFile = "/lang_" + langKey  + ".txt"; 
		try {
		    DataInputStream dis = new DataInputStream(( getClass().getResourceAsStream( langFile  )));
		    strings.load(dis);
		    dis.close();
		} catch (Exception exc) {
		    //custom location
		    try {
		    	String lfloc = getCodeBase().toString() + langFile;
	    	    URL langUrl = new URL(lfloc);
	    	    InputStream in = langUrl.openConnection().getInputStream();
	    	    strings.load(in);
	    	    in.close();
			} catch (Exception redirectEx) {
		    	redirectEx.printStackTrace();
			}
		}
	
		// A non-numeric `solinger` or `sotimeout` becomes -1. A bad `connecttimeout` is ignored,
		// leaving the client's timeout unchanged; that parameter defaults to 20000.
		try {
	           String sLinger = getParam("solinger", "-1");
	           client.setSoLinger(Integer.parseInt(sLinger));
	    }
	    catch (Exception e) {
	       client.setSoLinger(-1);
	    }
	        
	    try {
	        String stimeout = getParam("sotimeout", "-1");
	        client.setSoTimeout(Integer.parseInt(stimeout));
	    }
	    catch (Exception e) {
	        client.setSoTimeout(-1);
	    }
	    
	    try {
	        String ctimeout = getParam("connecttimeout", "20000");
	        client.setConnectTimeout(Integer.parseInt(ctimeout));
	    }
	    catch (Exception e) {
	    }
	    
	    // `registerCommands` must run before the custom buttons are built, because
	    // `buildCustomButtons` checks each command with `isRegisteredCommand`.
	    loadPlugins();
	    registerCommands();
		loadCustomOptions();
		restoreSession();
	}
	
    /**
     * Any plain mouse movement over a listened component hides the no-drop window left over from a
     * drag.
     */
    public void mouseMoved(MouseEvent me) {
      if (popupWindow != null){
  	  	popupWindow.hide();
  		popupWindow.setVisible(false);    
      }
    } 
    
    /**
     * Drag feedback between the two FileListPanel views. As the pointer moves, the folder under it
     * in the opposite list is selected and that list's screen rectangle is tested. Inside the
     * rectangle a resize cursor is shown; outside it the no-drop window follows the pointer.
     * Classic lists, or a layout missing either list, get no drag handling.
     */
    public void mouseDragged(MouseEvent me) {
      if (classicFileList) return;
      
      if (canDrag() && (me.getSource() == localTree || me.getSource() == remoteTree)) {
      	dragging = true;
	 	     
	 	    dropPoint = me.getPoint();
	 	    Rectangle currentRect = null;
	 	    
	 	    if (me.getSource() == localTree){
	 			remoteTree.selectFolderAt(dropPoint);
	 			currentRect = new Rectangle(remoteTreePanel.getLocationOnScreen(),new Dimension(remoteTreePanel.getSize().width,remoteTreePanel.getSize().height));
	 		} else {
	 			localTree.selectFolderAt(dropPoint);
	 			currentRect = new Rectangle(localTreePanel.getLocationOnScreen(),new Dimension(localTreePanel.getSize().width,localTreePanel.getSize().height));
	 		}	 		
			
	 		if (currentRect.contains(dropPoint)){
	 			if (popupWindow != null) popupWindow.hide();
                setCursor (new Cursor(Cursor.E_RESIZE_CURSOR));

	 		} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if (popupWindow == null){
 					// Built once on first use, owned by the parent frame, with a white background
 					// and a 24×24 size.
 					popupWindow = new Window(getParentFrame());
 					popupWindow.setBackground(Color.white); 	 		
                    popupWindow.add(new StatusIcon(loadImage("/images/no.gif")));
                    popupWindow.setSize(24,24);	
	 			}
	 			
	 			popupWindow.setLocation(dropPoint);
	 			if (!popupWindow.isShowing()){ 			    
	  				popupWindow.show();
	  			}
	 		}
	    } 
	}
    
    /**
     * F5 refreshes whichever list has focus. Delete and Backspace delete the selection in that
     * list. Nothing happens when keyboard shortcuts are disabled.
     */
    public void keyPressed(KeyEvent ke) {
        if (enableKeyboardShortcuts) {
            if (ke.getKeyCode() == KeyEvent.VK_F5) {//Refresh

                if (ke.getSource() == localTree) {
                    refreshLocal();
                }
                else if (ke.getSource() == remoteTree) {
                    client.uncache(client.getWorkingDirectory(false)); //drop the cached listing, as the Refresh button does
                    refreshRemoteList();
                }
            }

            else if (ke.getKeyCode() == KeyEvent.VK_DELETE || ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {//Delete

                if (ke.getSource() == localTree) {
                    deleteLocal();
                }
                else if (ke.getSource() == remoteTree) {
                    deleteRemote();
                }
            }
        }
    }
    
    public void keyReleased(KeyEvent ke) {
    }
	
	public void keyTyped(KeyEvent ke) {
	}
	
	/**
	 * Uploads the whole local selection, but only its first entry is renamed, to the name the user
	 * types. The prompt is prefilled with the last path component, so "/home/a/report.txt" with
	 * "/" as separator offers "report.txt". A busy client returns silently. Not being connected,
	 * or having nothing selected, shows an error. A cancelled or empty name starts nothing.
	 */
	public void uploadAs() {
	    
	    if (client.isBusy()) return;
	    
	    if (!client.isConnected()) {
	    	Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);
	  		return;
	    }
	    
	    Vector selectedVec = getLocalSelection(true);
	
	    if (selectedVec.size() == 0) {
	    	Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	  		return;
	    }
	
	    String selectedItem = selectedVec.elementAt(0).toString();
	    String selectedFilename = selectedItem.substring(selectedItem.lastIndexOf(client.getLocalSeparator())+1);
	      
	    String newName = Dialogs.askTextWithValue(getParentFrame(), strings.getProperty("POPUP.UPLOADAS"), 
		 strings.getProperty("HEADER.FILENAME"), selectedFilename, false, true);
	     
	    if (newName == null || newName.equals("")){
	    	return;
	    }	    
	
	    Hashtable renameMap = new Hashtable();
	     
	    // The map is keyed by the selection element itself, so the client must look it up with
	    // that same entry.
	    renameMap.put(selectedVec.elementAt(0),newName);
	     
	    client.setRenameMap(renameMap);
	
	    try {
			client.startUpload(selectedVec);
	    } catch (Exception uex){uex.printStackTrace();}
	    
	}
	
    public boolean isRegisteredCommand(String cmd) {
        return registeredCommands.containsKey(cmd);
    }
    
	/**
	 * Called near the end of every `actionPerformed` that gets past the busy check, after the
	 * built-in handling and before the cursor reset and reconnect check.
	 */
	public void handleAction(ActionEvent e) {
	    /** Hook for additional command handling; does nothing here **/
	}
    
	/**
	 * Rebuilds the local view from `client.buildRootListing()`, updates the path field and re-lays
	 * out the panel. On Windows or Mac it also re-selects the drive chooser so it matches the
	 * client's current drive.
	 */
	public void refreshLocal() {
	    int platform = client.getPlatformType();
	    if (platform != 2){
			client.getPlatformType();
		}
	    
	    Vector result = client.buildRootListing();
	    localPathField.setText(client.getLocalPath());
	    localTree.setItems(result);
	    localTreePanel.validate();
	    if (client.isWindows() || client.isMac()){
	    	driveChoice.select(client.getCurrentDrive());
	    }
	}
	
	/**
	 * These two commands let a custom button carry "MKDIR_LOCAL" or "MKDIR_REMOTE" as its command,
	 * which `actionPerformed` turns into `makeLocalDir` or `makeRemoteDir`.
	 */
	public void registerCommands(){
		registeredCommands.put("MKDIR_LOCAL", "MKDIR_LOCAL");
		registeredCommands.put("MKDIR_REMOTE", "MKDIR_REMOTE");
	}
   
   /**
    * Shows name, size and date for the first selected local entry. A path ending in a backslash,
    * or one that File reports as a directory, is shown without size. The size appears both
    * formatted by SizeFormatter and as a raw byte count. The name is the last token after
    * splitting on both slash kinds, so "C:\docs\a.txt" shows "a.txt". An empty selection does
    * nothing.
    */
   public void showLocalProperties(){
		int platform = client.getPlatformType();
		if (platform != 2){
			client.getPlatformType();
		}
		
		Vector selected = getLocalSelection(false);
		if (selected.size() !=0){
			String chosen = selected.elementAt(0).toString();
			boolean isDir = false;
			String sizeText = "";
			String dateText = "";
			String sizeField = "";
			sizeField = "" + client.getLocalSize(chosen);
			sizeText = SizeFormatter.parseSize(sizeField);
				
			if (chosen.endsWith("\\")  || new File(chosen).isDirectory()){
				isDir = true;
			}
        	// The pattern prints month-day-two-digit-year, then 24-hour hours and minutes.
        	dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getLocalDate(chosen)); 
        	StringTokenizer strtok = new StringTokenizer(chosen,"\\/");
		 	while (strtok.hasMoreTokens()){
		   		chosen = strtok.nextToken();
		 	}
		 	if (!isDir){
			 	Dialogs.showMessage(getParentFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
			 	+ strings.getProperty("HEADER.SIZE")+":  " + sizeText + " (" + sizeField + " bytes)" + "\n"
			 	+ strings.getProperty("HEADER.DATE")+":  " + dateText, true);
		 	} else {
			 	Dialogs.showMessage(getParentFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
			 	+ strings.getProperty("HEADER.DATE")+":  " + dateText, true);
		 	}
		}
    }
    
	/**
	 * Same dialog for the first remote selection. A trailing "/" marks a directory and is removed
	 * before size and date are fetched, so the lookup uses the bare path.
	 */
	public void showRemoteProperties(){
		Vector s = getRemoteSelection(false);
		if (s.size() !=0){
			String chosen = s.elementAt(0).toString();
			boolean isDir = false;
			if (chosen.endsWith("/")){
				isDir = true;
				chosen = chosen.substring(0, chosen.length() -1);
			}
			String sizeText = "";
			String dateText = "";
			String sizeField = "";
			sizeField = "" + client.getRemoteSize(chosen);
			sizeText = SizeFormatter.parseSize(sizeField);
			
        	dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getRemoteDate(chosen));
        	StringTokenizer strtok = new StringTokenizer(chosen, "\\/");
            while (strtok.hasMoreTokens()) {
                chosen = strtok.nextToken();
            }
		 	if (!isDir){
			 	Dialogs.showMessage(getParentFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
				 + strings.getProperty("HEADER.SIZE")+":  " + sizeText + " (" + sizeField + " bytes)" + "\n" 
			 	 + strings.getProperty("HEADER.DATE")+":  " + dateText, true);
			} else {
			 	Dialogs.showMessage(getParentFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
			 	 + strings.getProperty("HEADER.DATE")+":  " + dateText, true);
		 	}
		}
    }
    
    /**
     * Undoes the hover effect: buttons get their normal colours back, icons restore the default
     * cursor, and the browser status line goes back to the version text.
     */
    public void mouseExited(MouseEvent me) {
        String source = me.getSource().toString();
        if (buttonList.contains(me.getSource())){
            Component target = (Component)me.getSource();
            try {
                ((Button)target).setBackground(buttonBackground);
                ((Button)target).setForeground(buttonTextColor);
            }
            catch (Exception e) {
                return;
            }

        }

        if (me.getSource() == localCdupIcon) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        if (me.getSource() == remoteCdupIcon) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        if (me.getSource() == securityIcon) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        getAppletContext().showStatus(appVersion);
    }

    /**
     * A right-click on the log is detected only when the modifiers equal BUTTON3_MASK exactly, so
     * a right-click with a modifier key held is ignored. Any previous menu is removed first, so
     * only one stays attached. Its item fires CLEARDISPLAY, which `actionPerformed` handles. After
     * any press, a lost connection triggers a reconnect, either automatically or after the user
     * agrees, starting in the last working directory.
     */
    public void mousePressed(MouseEvent me) {
        if (me.getSource() == logArea && me.getModifiers() == MouseEvent.BUTTON3_MASK) {
            if (logPopup != null) logArea.remove(logPopup);
            PopupMenu menu = logPopup = new PopupMenu(strings.getProperty("POPUP.OPTIONS"));
            logArea.add(menu);

            MenuItem item = new MenuItem(strings.getProperty("POPUP.CLEARFTPMESSAGES"));

            item.setFont(new Font("Arial", Font.PLAIN, 12));

            item.setActionCommand("CLEARDISPLAY");
            item.addActionListener(this);
            menu.add(item);

            menu.show(logArea, me.getX(), me.getY());
        }

        if (me.getSource() == localCdupIcon) {
            // The local up-arrow moves to the parent directory and, on Windows or Mac, syncs the
            // drive chooser before relisting.
            client.navigateUp();
            if (client.isWindows() || client.isMac()) {
                String s = client.getCurrentDrive();
                driveChoice.select(s);
            }

            refreshLocal();
        }

        else if (me.getSource() == remoteCdupIcon) {
            // The remote up-arrow calls `goBack` and then relists.
            client.goBack();
            refreshRemoteList();
        }

        else if (me.getSource() == securityIcon && protocol == 1) {
            Dialog certDialog = new Dialog(getParentFrame(), "Certificate Information");
            certDialog.setLayout(new BorderLayout());
            certDialog.add(new CertificatePanel(client.getCertInfo()), BorderLayout.CENTER);

            CloseWindowButton ok = new CloseWindowButton(this, strings.getProperty("DIALOG.OK"));

            Panel bottomPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
            bottomPanel.add(ok);
            certDialog.add(bottomPanel, BorderLayout.SOUTH);

            certDialog.setSize(200, 150);

            certDialog.setLocation((getToolkit().getScreenSize().width / 2) - (certDialog.getSize().width / 2),
                (getToolkit().getScreenSize().height / 2) - (certDialog.getSize().height / 2));

            certDialog.show();
        }

        // Checked on every press, so any click after a drop in the connection can start a
        // reconnect.
        if (client.isLostConnection()) {
            if (reconnectAllowed || askOkCancel(strings.getProperty("DIALOG.RECONNECT.TITLE"),
                        strings.getProperty("DIALOG.RECONNECT.MESSAGE"))) {
                client.setStartDir(client.getWorkingDirectory(false));
                connect();
            }
        }
    }

    /**
     * Hovering a button shows its label in the browser status line and switches to the hover
     * colours. Any other component shows the version text. Both up-arrows, and the security icon
     * when protocol is 1, get a hand cursor.
     */
    public void mouseEntered(MouseEvent me) {
        if (buttonList.contains(me.getSource())){
            Component target = (Component)me.getSource();
            try {
                getAppletContext().showStatus (((Button)target).getLabel());
            }
            catch (Exception e) {
                return;
            }

            target.setBackground(buttonHoverBackground);
            target.setForeground(buttonHoverTextColor);
        }

        else {
            getAppletContext().showStatus(appVersion);
        }

        if (me.getSource() == localCdupIcon) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        if (me.getSource() == remoteCdupIcon) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        if (me.getSource() == securityIcon && protocol == 1) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * Releasing the mouse hides the no-drop window whether or not a drop happened.
     */
    public void mouseReleased(MouseEvent me) {
        if (popupWindow != null){
  	  		popupWindow.hide();
  			popupWindow.setVisible(false);
  		}
   	}
   
   public void mouseClicked(MouseEvent me) {
   }
    
	/**
	 * Starts the Windows "explorer" program with the first selected local path as its own
	 * argument. Any failure to launch is ignored silently.
	 */
	public void openInExplorer(){
	    int platform = client.getPlatformType();
	    if (platform != 2){
			client.getPlatformType();
		}
	    Vector selectedVec = getLocalSelection(false);

	    if (selectedVec.size() == 0) {
			Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	   		return;
		}
		  
		if (selectedVec != null && selectedVec.size() > 0){
		    String selItem = (String)selectedVec.elementAt(0);
		    try {
		    	 Runtime.getRuntime().exec(new String[] {"explorer", selItem});
		     } catch (Exception e){}
		}
    }
    
	/**
	 * Handles the drive chooser and selection changes in either list; all of it is ignored while
	 * the client is busy. When the chooser is changed but the drive cannot be entered, Windows
	 * re-selects the current drive and shows an error, while Mac re-selects it silently. With the
	 * info bar on, the list's first item is turned into a full path and its name, size and date
	 * are shown. Any exception blanks the label.
	 */
	public void itemStateChanged(ItemEvent ie) {
	    if (client.isBusy()) return;
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    if (ie.getItemSelectable() == driveChoice){
			if (client.changeDirectory(driveChoice.getSelectedItem())){
				refreshLocal();
				localPathField.setText(client.getLocalPath());
			} 
		
			else if (client.isWindows()){
				driveChoice.select(client.getCurrentDrive());
				showMessage(strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.DRIVE"));
			} 
			else if (client.isMac()){
			driveChoice.select(client.getCurrentDrive());
			}
		
	    }
		else if (ie.getItemSelectable() == localTree && showInfoBar){
		    try {
		    Vector items = localTree.getItems();
		    String currentPath = client.getLocalPath();
			// A separator is added only if missing, so "/home/u" and "/home/u/" both give
			// "/home/u/"; an item "notes.txt" then becomes "/home/u/notes.txt".
			if (!currentPath.endsWith(client.getLocalSeparator())){
				currentPath += client.getLocalSeparator();
			}
			
			if (items.size() !=0){
			    String chosen = items.elementAt(0).toString();
			    if (chosen.endsWith(client.getLocalSeparator())){
			    	chosen = chosen.substring(0, chosen.length() - 1);
				}
				if (!chosen.startsWith(client.getLocalSeparator())) {
			        chosen = currentPath + chosen;
				}
				String sizeText = "";

				if (client.isShowSizeInKB()){
			    	sizeText = SizeFormatter.parseSize("" + client.getLocalSize(chosen));
				}
				else {
				sizeText = "" + client.getLocalSize(chosen);
				}
				
				String dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getLocalDate(chosen));
				StringTokenizer strtok = new StringTokenizer(chosen,"\\/");
			 	while (strtok.hasMoreTokens()){
			   		chosen = strtok.nextToken();
			 	}
			 	localInfoLabel.setText(chosen + "   " + sizeText + "   " + dateText);			 
			}
		    }
		    catch (Exception e){
			localInfoLabel.setText("");
		    }
		}
		
		else if (ie.getItemSelectable() == remoteTree && showInfoBar) {
		    try {
		    Vector items = remoteTree.getItems();
		    String currentPath = client.getWorkingDirectory(false);

			if (!currentPath.endsWith(client.getRemoteSeparator())){
				currentPath += client.getRemoteSeparator();
			}
			if (items.size() !=0){
			    String chosen = items.elementAt(0).toString();
			    if (chosen.endsWith(client.getRemoteSeparator())){
			      chosen = chosen.substring(0, chosen.length() -1);
			    }
			    if (!chosen.startsWith(client.getRemoteSeparator())){
				  chosen = currentPath + chosen;
				}
				
				// Remote entries can end in "*", which is removed before the size and date lookup.
				chosen = chosen.endsWith("*") ? chosen.substring(0, chosen.length() -1) : chosen;		     
					
				String sizeText = "";

				if (client.isShowSizeInKB()){
			    		sizeText = SizeFormatter.parseSize("" + client.getRemoteSize(chosen));
				}
				else {
					sizeText = "" + client.getRemoteSize(chosen);
				}
				
				String dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getRemoteDate(chosen));
				StringTokenizer strtok = new StringTokenizer(chosen, "\\/");
			 	while (strtok.hasMoreTokens()){
			   		chosen = strtok.nextToken();
			 	}
			 	remoteInfoLabel.setText(chosen + "   " + sizeText + "   " + dateText);			 
			}	
		    }
		    catch (Exception e){
				remoteInfoLabel.setText("");		   	
		    }
		}
	    updateButtonStates();   
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
    
	/**
	 * Central dispatcher for every action event; nothing runs while the client is busy. In order
	 * it handles help, log clearing, the four custom command kinds, about, the path fields, then
	 * remote list commands and local list commands. After that come connect and disconnect, the
	 * individual buttons and the `handleAction` hook. It ends with cursor and popup cleanup, an
	 * optional reconnect and a button state refresh. Most checks are separate ifs, so the blocks
	 * are tested one after another against the same event.
	 */
	public void actionPerformed(ActionEvent ae) {
	    
	    if (client.isBusy()) return;
	    
	    String source = ae.getSource().toString();
	    
	    // A click ends the hover state, so the button's normal colours are restored before the
	    // action runs.
	    if (buttonList.contains(ae.getSource())){
	        Component target = (Component)ae.getSource();
	        target.setBackground(buttonBackground);
	        target.setForeground(buttonTextColor);
	    }
	    
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    
	    if (ae.getSource() == helpButton) {
		openHelp();
	    }
	    
	    if (ae.getActionCommand().equals("CLEARDISPLAY")){
		logArea.setText("");
	    }
	    
	    // The command has the form "CUSTOMRD|label". The first option whose text starts with that
	    // label is looked up, and a later match overrides an earlier one. The option's URL gets
	    // the selected remote path as the `uftpdiritem` query value. For example "Stats|stats.cgi"
	    // with "/www/img/" selected opens "stats.cgi?uftpdiritem=/www/img/" in "_self".
	    if (ae.getActionCommand().startsWith("CUSTOMRD")){
		
		int selectedIndex = remoteTree.getSelectedIndex();
		
		String selectedFile = "";
		if (selectedIndex !=-1){
		    selectedFile = remoteTree.getItem(selectedIndex);
		}
		
		StringTokenizer strtok = new StringTokenizer(ae.getActionCommand(), "|");
		strtok.nextToken(); //Skip CUSTOMRD
		String menuItem = strtok.nextToken(); //Get label of extra button
		
		String mval = "";
		
		for (int y = 0; y < remoteCustomDirOptions.size(); y++) {
		    String testval = remoteCustomDirOptions.elementAt(y).toString();
		    if (testval.startsWith(menuItem)) {
			mval = testval;
		    }
		}
		
		StringTokenizer strtok1 = new StringTokenizer(mval, "|");
		strtok1.nextToken(); //Skip label
		String cmd = strtok1.nextToken(); //Get command to run
		
		String target = "_self";
		if (strtok1.hasMoreTokens()) {
		    target = strtok1.nextToken();
		}
		
		// A relative entry is joined to the working directory; an entry that already starts with
		// the separator is used as it is.
		if (!selectedFile.startsWith(client.getRemoteSeparator())) {
		    selectedFile = client.getWorkingDirectory(false) + client.getRemoteSeparator() + selectedFile;
		}
		
		// An existing query string is extended with "&", otherwise a new one is started with "?".
		if (cmd.indexOf("?") != -1) {
		    cmd += "&uftpdiritem="+selectedFile; 
		} 
		else {
		    cmd += "?uftpdiritem="+selectedFile; 
		}       	  
		
        showUrl(cmd, target);
		
	    }
	    
	    else if (ae.getActionCommand().startsWith("CUSTOMRF")) {
		
		int selectedIndex = remoteTree.getSelectedIndex();
		
		String selectedFile = "";
		if (selectedIndex !=-1){
		    selectedFile = remoteTree.getItem(selectedIndex);
		}
		
		StringTokenizer strtok = new StringTokenizer(ae.getActionCommand(), "|");
		strtok.nextToken(); //Skip CUSTOMRF
		String menuItem = strtok.nextToken(); //Get label of extra button
		
		String mval = "";
		
		for (int y = 0; y < remoteCustomFileOptions.size(); y++) {
		    String testval = remoteCustomFileOptions.elementAt(y).toString();
		    if (testval.startsWith(menuItem)) {
			mval = testval;
		    }
		}
		
		StringTokenizer strtok1 = new StringTokenizer(mval, "|");
		strtok1.nextToken(); //Skip label
		String cmd = strtok1.nextToken(); //Get command to run
		
		String target = "_self";
		if (strtok1.hasMoreTokens()) {
		    target = strtok1.nextToken();
		}
		
		// File options always prefix the working directory and separator, unlike the directory
		// branch above.
		selectedFile = client.getWorkingDirectory(false) + client.getRemoteSeparator() + selectedFile;
		if (cmd.indexOf("?") != -1) {
		    cmd += "&uftpfileitem="+selectedFile; 
		} 
		else {
		    cmd += "?uftpfileitem="+selectedFile; 
		}
		
		showUrl(cmd, target);
		
	    }
	    
	    else if (ae.getActionCommand().startsWith("CUSTOMLD")){
		String selectedFile = "";
		int selectedIndex = localTree.getSelectedIndex();
		if (selectedIndex > -1) {
		    selectedFile = localTree.getItem(selectedIndex);
		}
		
		StringTokenizer strtok = new StringTokenizer(ae.getActionCommand(), "|");
		strtok.nextToken(); //Skip CUSTOMLD
		String menuItem = strtok.nextToken(); //Get label of extra button
		
		String mval = "";
		
		for (int y = 0; y < localCustomDirOptions.size(); y++) {
		    String testval = localCustomDirOptions.elementAt(y).toString();
		    if (testval.startsWith(menuItem)) {
			mval = testval;
		    }
		}
		
		StringTokenizer strtok1 = new StringTokenizer(mval, "|");
		strtok1.nextToken(); //Skip label
		String cmd = strtok1.nextToken(); //Get command to run
		
		String target = "_self";
		if (strtok1.hasMoreTokens()) {
		    target = strtok1.nextToken();
		}
		
		// MYDOCS and DESKTOP entries, and paths that are already absolute, are sent as they are;
		// anything else is joined to the current local path.
		if (!selectedFile.startsWith(client.getLocalSeparator()) 
		&& !selectedFile.equals("MYDOCS")
		&& !selectedFile.equals("DESKTOP")) {
		    selectedFile = client.getLocalPath() + client.getLocalSeparator() + selectedFile;
		}
		
		if (cmd.indexOf("?") != -1) {
		    cmd += "&uftpdiritem="+selectedFile; 
		} 
		else {
		    cmd += "?uftpdiritem="+selectedFile; 
		}
		
		showUrl(cmd, target);
		
	    }
	    
	    else if (ae.getActionCommand().startsWith("CUSTOMLF")){
		String selectedFile = "";
		int selectedIndex = localTree.getSelectedIndex();
		if (selectedIndex > -1) {
		    selectedFile = localTree.getItem(selectedIndex);
		}
		
		StringTokenizer strtok = new StringTokenizer(ae.getActionCommand(), "|");
		strtok.nextToken(); //Skip CUSTOMLF
		String menuItem = strtok.nextToken(); //Get label of extra button
		
		String mval = "";
		
		for (int y = 0; y < localCustomFileOptions.size(); y++) {
		    String testval = localCustomFileOptions.elementAt(y).toString();
		    if (testval.startsWith(menuItem)) {
			mval = testval;
		    }
		}
		
		StringTokenizer strtok1 = new StringTokenizer(mval, "|");
		strtok1.nextToken(); //Skip label
		String cmd = strtok1.nextToken(); //Get command to run
		
		String target = "_self";
		if (strtok1.hasMoreTokens()) {
		    target = strtok1.nextToken();
		}
		
		selectedFile = client.getLocalPath() + client.getLocalSeparator() + selectedFile;
		
		if (cmd.indexOf("?") != -1) {
		    cmd += "&uftpfileitem="+selectedFile; 
		} 
		else {
		    cmd += "?uftpfileitem="+selectedFile; 
		}	
		
		showUrl(cmd, target);
		
	    }
	    
	    if (ae.getSource() == aboutButton) {
            showAboutDialog();
	    }	
	    	    
	    // Enter in the local path field tries to change there. On failure the field is reset to
	    // the client's current path, so no invalid text is left showing.
	    if (ae.getSource() == localPathField) {
		if (client.changeDirectory(localPathField.getText())){
		    if (client.isWindows() || client.isMac()){
			driveChoice.select(client.getCurrentDrive());
		    }
		    
		    refreshLocal();
		} else {
		    
		    localPathField.setText(client.getLocalPath());
		}
	    }
		
		// If the remote change fails, the field shows the working directory again, or just the
		// separator when that directory is empty.
		if (ae.getSource() == remotePathField) {
		    if (client.changeRemoteDirectory(remotePathField.getText())){
			refreshRemoteList();
		    } else {
			
			String cDir = client.getWorkingDirectory(false);
			if (cDir.equals("")){
			   cDir = client.getRemoteSeparator();
			}
			
			remotePathField.setText(cDir);
		    }
		}	    

	    if (ae.getActionCommand().equals("GET")) {
			downloadSelected();
	    }

	    else if (ae.getActionCommand().equals("GETAS"))	{
			downloadAs();
	    }

	    else if (ae.getSource() == remoteTree && !ae.getActionCommand().equals("DND") && !ae.getActionCommand().equals("DNDEXTERNAL") && !ae.getActionCommand().startsWith("CUSTOM")){
	  
		   	String selItem = "";
	        int selectedIndex = remoteTree.getSelectedIndex();
	        if (selectedIndex != -1){
	            selItem = remoteTree.getItem(selectedIndex);
	        }       
		   
			// A drop from the remote list onto the local list downloads the selection. When the
			// drop lands on a local folder, the download goes into that folder: with local path
			// "C:\work\" and folder "img\", the pending path becomes "C:\work\img". A drop outside
			// the local list transfers nothing, and `dragging` is cleared in both cases.
			if (ae.getActionCommand().equals("DROP")){
				if (dragging && canDrag() && showGetButton){
					if (popupWindow != null){
						popupWindow.hide();
  						popupWindow.setVisible(false);
  						popupWindow.dispose();
  						popupWindow = null;
					}
					Rectangle currentRect = new Rectangle(localTreePanel.getLocationOnScreen(),
						new Dimension(localTreePanel.getSize().width, localTreePanel.getSize().height));
					Point myPoint = remoteTree.getDropPoint();
					
					if (currentRect.contains(myPoint)){
 						localTree.selectFolderAt(myPoint);
					
						int sel = localTree.getSelectedIndex();
		    			if (sel != -1){
						  
							String selFile = localTree.getItem(sel);
							selFile = selFile.substring(0,selFile.length()-1);

							String localPath = client.getLocalPath();
							if (localPath.endsWith(client.getLocalSeparator())){
							   localPath = localPath.substring(0, localPath.length() -1);
							}
							client.setPendingPath(localPath + client.getLocalSeparator() + selFile);
						}
						
						downloadSelected();
					}
					dragging = false;
				}
			}

			else if (ae.getActionCommand().equals("CHMOD")){                            
			changePermissions();
	    	}
	    
	    	else if (ae.getActionCommand().equals("DELETE")) {
	   			deleteRemote();
	    	}
        
	    	else if (ae.getActionCommand().equals("PROPERTIES")) {
	   			showRemoteProperties();
	    	}
        
			else if (ae.getActionCommand().equals("SELECTALL")) {
			    remoteTree.selectAll();
	    	}
     	
	    	else if (ae.getActionCommand().equals("REFRESH")) {
	   			client.uncache(client.getWorkingDirectory(false)); //drop the cached listing, as the Refresh button does
	   			refreshRemoteList();
	    	}
     	
		 	else if (ae.getActionCommand().equals("MAKEDIR")) {
	   			makeRemoteDir();
	    	}

	    	else if (ae.getActionCommand().equals("CHANGEDIR")) {
	   			changeRemoteDir();
	    	}
	    
	    	else if (ae.getActionCommand().equals("SITE")){
	   			changeSite();
	    	} 
        	     
		    else if(ae.getActionCommand().equals("DIRINFO")){
	    		saveRemoteDirInfo();
	    	}
	
	    	else if (ae.getActionCommand().equals("NAME")){
			// Sort codes are name 0, size 1, date 2 and extension 3. The cached listing is dropped
			// so the new order is visible after the refresh.
			client.setSortField(0);
			client.uncache(client.getWorkingDirectory(false)); //the cached listing keeps the old order
			refreshRemoteList();
	    	}
		
	    	else if (ae.getActionCommand().equals("DATE")){
			client.setSortField(2);
			client.uncache(client.getWorkingDirectory(false)); //the cached listing keeps the old order
			refreshRemoteList();
	    	}

	    	else if (ae.getActionCommand().equals("SIZE")){
			client.setSortField(1);
			client.uncache(client.getWorkingDirectory(false)); //the cached listing keeps the old order
			refreshRemoteList();
	    	}
			else if (ae.getActionCommand().equals("SHOWHIDDEN")){
			client.setShowHiddenFiles(true);
			client.uncache(client.getWorkingDirectory(false)); //the cached listing was filtered without them
			refreshRemoteList();
			}
		
			else if (ae.getActionCommand().equals("SORTEXTENSION")){
			client.setSortField(3);
			client.uncache(client.getWorkingDirectory(false)); //the cached listing keeps the old order
			refreshRemoteList();
			}        
	    		
	    	else if (ae.getActionCommand().equals("RENAME")){
	   			renameRemote();
	    	}
	    	
	    	else if (ae.getActionCommand().equals("OPEN")){
			openRemoteFile(false);
	    	}

		else if (ae.getActionCommand().equals("OPENWITH")){//Open With
			openRemoteFile(true);
		}    

            else if (ae.getActionCommand().equals("EXPLORE")){
		// EXPLORE enters a directory entry: "../" goes back, and a name ending in the separator is
		// entered without that separator. A file entry does nothing here.
		if (selItem.equals(".." + client.getRemoteSeparator())){
		    client.goBack();
		    refreshRemoteList();
		} else if (selItem.endsWith(client.getRemoteSeparator())){
		    selItem = selItem.substring(0,selItem.length()-1);
		    client.changeRemoteDirectory(selItem);
		    refreshRemoteList();
		}
            }

            else if (selItem.startsWith("..")) {
                client.goBack();
                refreshRemoteList();
            }	    	

	    else if (selItem.startsWith("|")){
		// A path written with "|" in place of the separator is converted before changing
		// directory; with "/" as separator, "|pub|www" becomes "/pub/www".
		selItem = selItem.replace('|', client.getRemoteSeparator().charAt(0));
		client.changeRemoteDirectory(selItem);
		refreshRemoteList();
	    }

	    else if (selItem.endsWith(client.getRemoteSeparator())) { 
		selItem = selItem.substring(0,selItem.length()-1);
		client.changeRemoteDirectory(selItem);
		refreshRemoteList();
	    }

	    else if (selItem.endsWith("*")) { 
		// Entries ending in "*" are entered as directories once the asterisk is removed.
		selItem = selItem.substring(0,selItem.length()-1);
		client.changeRemoteDirectory(selItem);
		refreshRemoteList();
	    }
		
		else if (selItem.endsWith(client.getRemoteSeparator() + "%")) {
		// A name ending in the separator followed by "%" is passed to the client unchanged.
		client.changeRemoteDirectory(selItem);
		refreshRemoteList();
	    }

	    else if (doubleClickTransfer && remoteTransferEnabled) { 
		downloadSelected();
	    }
				
	}
    
	//Upload
    
	if (ae.getActionCommand().equals("PUT")) {
	    uploadSelected();
	}
    
	else if (ae.getActionCommand().equals("PUTAS")) {
	    uploadAs();
	}
	    
	    else if (ae.getSource() == localTree && !ae.getActionCommand().equals("DND") && !ae.getActionCommand().equals("DNDEXTERNAL") && !ae.getActionCommand().startsWith("CUSTOM")){
	  
	    String selItem = "";
	    int selectedIndex = localTree.getSelectedIndex();
	    if (selectedIndex > -1){
	      selItem = localTree.getItem(selectedIndex);
	    }	    
			
			// A drop from the local list onto the remote list uploads the selection. A remote
			// entry ending in the separator under the drop point becomes the target directory;
			// otherwise the upload goes to the current remote directory. A drop outside the remote
			// list uploads nothing.
			if (ae.getActionCommand().equals("DROP")){
				if (dragging && canDrag() && showPutButton){
					if (popupWindow != null){
						popupWindow.hide();
  						popupWindow.setVisible(false);
  						popupWindow.dispose();
  						popupWindow = null;
					}
					Rectangle currentRect = new Rectangle(remoteTreePanel.getLocationOnScreen(),
						new Dimension(remoteTreePanel.getSize().width, remoteTreePanel.getSize().height));
					Point myPoint = localTree.getDropPoint();
					if (currentRect.contains(myPoint)){
						remoteTree.selectFolderAt(myPoint);
						int sel = remoteTree.getSelectedIndex();
		    			if (sel != -1){
							String selFile = remoteTree.getItem(sel);
							
							if (selFile.endsWith(client.getRemoteSeparator())){
								client.setPendingDirName(selFile);
							}
						}
						
						uploadSelected();
					}
					dragging = false;
				}
			}

			else if (ae.getActionCommand().equals("DELETE")) {
	   			deleteLocal();
	    	}
	    
	    	else if (ae.getActionCommand().equals("RENAME")) {
	   			renameLocal();
	    	}
        
	    	else if (ae.getActionCommand().equals("PROPERTIES")) {   		
	   			showLocalProperties();
	    	}
        
	    	else if (ae.getActionCommand().equals("SELECTALL")) {
			localTree.selectAll();
	    	}
        
	    	else if (ae.getActionCommand().equals("REFRESH")) {
	   			refreshLocal();
	    	}
        
	    	else if (ae.getActionCommand().equals("MAKEDIR")) {
	   			makeLocalDir();
	    	}
	    
	    	else if (ae.getActionCommand().equals("CHANGEDIR")) {
	   			changeLocalDir();
	    	}

	    	else if (ae.getActionCommand().equals("DIRINFO")) {
	   			saveLocalDirInfo();
	    	}
        
		else if (ae.getActionCommand().equals("NAME")){
			client.setSortField(0);
			refreshLocal();
	    	}

	    	else if (ae.getActionCommand().equals("DATE")){
			client.setSortField(2);
			refreshLocal();
	    	}

	    	else if (ae.getActionCommand().equals("SIZE")){
			client.setSortField(1);
			refreshLocal();
	    	}

		else if (ae.getActionCommand().equals("SORTEXTENSION")){
			client.setSortField(3);
			refreshLocal();
			}    
        	else if (ae.getActionCommand().equals("OPEN")){
			openLocalFile(false);
	    	}

		else if (ae.getActionCommand().equals("OPENWITH")){
			openLocalFile(true);
		}
		
		else if (ae.getActionCommand().equals("WINDOWSEXPLORE")){
			openInExplorer();
		}

		else if (ae.getActionCommand().equals("COMMANDPROMPT")){
			openCommandPrompt();
		}

            else if (ae.getActionCommand().equals("EXPLORE")){
		// Local EXPLORE: "..\" (or "../") goes up one level; a directory entry is joined to the
		// current path with exactly one separator between them.
		if (selItem.equals(".." + client.getLocalSeparator())){
		    client.navigateUp();
		    refreshLocal();
		} else if (selItem.endsWith(client.getLocalSeparator())){
		    selItem = selItem.substring(0,selItem.length()-1);
		    String localPath = client.getLocalPath();
		    if (localPath.endsWith(client.getLocalSeparator())){
		   	localPath = localPath.substring(0, localPath.length() -1);
		    }
		    client.changeDirectory(localPath + client.getLocalSeparator() + selItem);
		    if (client.isWindows() || client.isMac()){
			driveChoice.select(client.getCurrentDrive());
		    }
		    refreshLocal();
		}
            }

            else if (selItem.equals("DESKTOP")) {
                client.changeToSpecialDir(0);
                if (client.isWindows() || client.isMac()) {
                    driveChoice.select(client.getCurrentDrive());
                }

                refreshLocal();
            }

            else if (selItem.equals("MYDOCS")) {
                client.changeToSpecialDir(3);
                if (client.isWindows() || client.isMac()) {
                    driveChoice.select(client.getCurrentDrive());
                }

                refreshLocal();
            }
            
             else if (selItem.equals("HOME")) {
                client.changeToSpecialDir(1);
                if (client.isWindows() || client.isMac()) {
                    driveChoice.select(client.getCurrentDrive());
                }

                refreshLocal();
            }
            
             else if (selItem.equals("NETHOOD")) {
                client.changeToSpecialDir(4);
                refreshLocal();
            }
	    
	    else if (selItem.startsWith(client.getLocalSeparator())){
		client.changeDirectory(selItem);
		if (client.isWindows() || client.isMac()){
		    driveChoice.select(client.getCurrentDrive());
		}
		refreshLocal();
	    }
	    
	    else if (selItem.endsWith(client.getLocalSeparator())) { 
		selItem = selItem.substring(0,selItem.length()-1);
		String localPath = client.getLocalPath();
		if (localPath.endsWith(client.getLocalSeparator())){	
		 localPath = localPath.substring(0, localPath.length() -1);
		} 		
		client.changeDirectory(localPath + client.getLocalSeparator() + selItem);
		if (client.isWindows() || client.isMac()){
		    driveChoice.select(client.getCurrentDrive());
		}
		refreshLocal();
	    } else if (doubleClickTransfer && localTransferEnabled){ 
		uploadSelected();
	    }}
	    
	    // CONNECT is ignored while the client reports it is logged in.
	    if (ae.getActionCommand().equals("CONNECT") && !client.loggedIn) { 	    	
	   		connect();
	    }
      	    
	    if (ae.getActionCommand().equals("DISCONNECT")) {
	   		disconnect();
	    }

	    // main and option buttons
	    if (ae.getSource() == putButton) {
	    	uploadSelected();
	    }
	    
	    if (ae.getSource() == getButton) {
	    	downloadSelected();
	    }
	    
	    if (ae.getSource() == localDeleteButton) {
	   		deleteLocal();
	    }
	    
	    if (ae.getSource() == localViewButton) {
	   		openLocalSelected();
	    }
	    
	    if (ae.getSource() == localDirInfoButton) {
	   		saveLocalDirInfo();
	    }
	    
	    if (ae.getSource() == localRefreshButton) {
	   		refreshLocal();
	    }
	    
	    if (ae.getSource() == localRenameButton) {
	   		renameLocal();
	    }
        
	    if (ae.getSource() == localChangeDirButton) {
	   		changeLocalDir();
	    }
	    
	    if (ae.getActionCommand().equals("MKDIR_LOCAL")) {
	   			makeLocalDir();
	    }
	    	    
	    if (ae.getSource() == remoteDeleteButton) {
	   		deleteRemote();
	    }
	    
	    // The cache is dropped only when a working directory exists, so this button does nothing
	    // before the first connection.
	    if (ae.getSource() == remoteRefreshButton) {
	   		String currentRDir = client.getWorkingDirectory(false);
	   		if (currentRDir != null) {
		   		client.uncache(currentRDir);
		   		refreshRemoteList();
	   		}
	    }
	    
	    // View opens the remote selection only when the first item is not a directory, that is,
	    // when it does not end in the separator.
	    if (ae.getSource() == remoteViewButton) {
                Vector items = remoteTree.getItems();
                if (items.size() > 0 && !items.elementAt(0).toString().endsWith(client.getRemoteSeparator())) {
                    openRemoteSelected();
                }
		}
	    
	    if (ae.getSource() == remoteRenameButton) {
	   		renameRemote();
	    }
	  
	    if (ae.getSource() == remoteDirInfoButton) {
	   		saveRemoteDirInfo();
	    }
	    
	    if (ae.getSource() == remoteChangeDirButton) {
	   		changeRemoteDir();
	    }
	    
	    if (ae.getActionCommand().equals("MKDIR_REMOTE")) {
	   		makeRemoteDir();
	    }	    
	    	    
	    if (ae.getSource() == siteButton) {
                changeSite();
	    }
	    
	    if (ae.getSource() == syncButton) {
	   		synchronize();
	    }
	    
	    handleAction(ae);
	    
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	    if (popupWindow != null){
  	  	popupWindow.hide();
  		popupWindow.setVisible(false);
  	    }
  	    
  	    //Reconnect here as nested actions could disconnect
  	    if (client.isLostConnection() && (reconnectAllowed
  	    		|| !reconnectAllowed && askOkCancel(strings.getProperty("DIALOG.RECONNECT.TITLE"), strings.getProperty("DIALOG.RECONNECT.MESSAGE")))) {
  	    	// Reconnecting resumes in the directory that was current when the connection dropped.
  	    	client.setStartDir(client.getWorkingDirectory(false));
  	    	connect();
  	    }
  	    // Runs after every dispatched action, so the buttons reflect the connection and selection
  	    // state the action left behind.
  	    updateButtonStates();
  	}
  	
  	/**
  	 * Turns the local and remote directory options into bottom-row buttons; file options become
  	 * list menu entries in `createFileTrees` instead. Each entry is "label|command". A registered
  	 * command is fired as it is, so "New folder|MKDIR_LOCAL" triggers `makeLocalDir`. Otherwise
  	 * the button fires "CUSTOMLD|label" or "CUSTOMRD|label", which `actionPerformed` resolves back
  	 * to the URL. Layout mode 0 centres the buttons with 5-pixel gaps; other modes keep the Panel
  	 * default FlowLayout.
  	 */
  	public Panel buildCustomButtons (int layoutMode) {
		Panel customPanel = new Panel();
		if (layoutMode == 0) customPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		for (int x = 0; x < localCustomDirOptions.size(); x++) {
			String mval = (String)localCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
			// Passing "|" as the delimiter from the first token on keeps spaces inside labels, so
			// "My tool|x.cgi" gives the label "My tool". An entry without "|" and a command makes
			// the second `nextToken` throw.
			String label = strtok.nextToken("|");
			String command = strtok.nextToken("|");
			Button b = new Button(label);
    		if (!isRegisteredCommand(command)) {	
		    	b.setActionCommand("CUSTOMLD|"+label);
			}
			else {
				b.setActionCommand(command);
			}
    		b.addActionListener(this);
    		b.setBackground(buttonBackground);
    		b.setForeground(buttonTextColor);
    		b.addMouseListener(this);
    		b.addMouseMotionListener(this);
    		customPanel.add(b);
		}
		
		for (int x = 0; x < remoteCustomDirOptions.size(); x++) {
			String mval = (String)remoteCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
			String label = strtok.nextToken("|");
			String command = strtok.nextToken("|");
			Button b = new Button(label);
    		if (!isRegisteredCommand(command)) {	
		    	b.setActionCommand("CUSTOMRD|"+label);
			}
			else {
				b.setActionCommand(command);
			}
    		b.addActionListener(this);
    		b.setBackground(buttonBackground);
    		b.setForeground(buttonTextColor);
    		b.addMouseListener(this);
    		b.addMouseMotionListener(this);
    		customPanel.add(b);
		}
		
	return customPanel;
	}
	
	/**
	 * Opens a Windows command prompt in the first selected local folder. It writes a one-line
	 * batch file named command.bat into the client's temp directory, replacing any earlier one,
	 * and hands it to the shell's file handler, which runs it. No selection shows an error; any
	 * write or launch failure is only printed.
	 */
	public void openCommandPrompt(){
	    int platform = client.getPlatformType();
	    if (platform != 2){
			client.getPlatformType();
		}
	    Vector selectedVec = getLocalSelection(false);

	    if (selectedVec.size() == 0) {
			Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	   		return;
		}
		  
		if (selectedVec != null && selectedVec.size() > 0){
		    
		    String selItem = (String)selectedVec.elementAt(0);
		    // On Windows, a bare drive such as "C:" gets a backslash so that `pushd` goes to that
		    // drive's root.
		    if (client.isWindows() && selItem.length() == 2){
		    	selItem += "\\";
			}
		    
		    try {
		    // writes a batch file that opens a prompt in the selected folder
		    String commandPath = client.getTempDir() + client.getLocalSeparator() + "command.bat";
		    FileOutputStream fostream = new FileOutputStream(commandPath);
		    fostream.write(new String("cmd.exe /k pushd \"" + selItem + "\"").getBytes());
		    fostream.close();
		    Runtime.getRuntime().exec(new String[] {"rundll32.exe", "url.dll,FileProtocolHandler", commandPath});
		    
		    } catch (Exception e){e.printStackTrace();}
		}
    }
	
	/**
	 * Asks for a permission value, such as "755", and applies it to the whole remote selection
	 * through `client.startChmod`. The method returns silently when the client is busy or not
	 * connected, or when the selection is null. An empty selection shows an error. A cancelled or
	 * empty answer changes nothing.
	 */
	public void changePermissions() {
  
  		if (client.isBusy() || !client.isConnected()){
  			return;
  		}

	 	Vector selectedVec = getRemoteSelection(false);

 		if (selectedVec == null) {
  		return;
	 	}
 		if (selectedVec.size() == 0) {
	  		Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	  		return;
 		}
       	
		String chmod = 	Dialogs.askText(getParentFrame(), strings.getProperty("DIALOG.CHMOD.TITLE"), strings.getProperty("DIALOG.CHMOD.MESSAGE"), false, true);
		if (selectedVec.size() != 0 && chmod != null && !chmod.equals("")){
			try {
				client.startChmod(selectedVec, chmod);
			} catch (Exception ftpx){
				ftpx.printStackTrace();
			} 
		}
   	}
   	
   	/**
   	 * Dragging needs both lists visible and `dropEnabled` set.
   	 */
   	public boolean canDrag() {
   		return (showLocalList && showRemoteList && dropEnabled);
   	}
   	
   	/**
   	 * Synchronization runs only while connected and idle, in the direction chosen by
   	 * `syncPriority`.
   	 */
   	public void synchronize() {
   	  
  		if (client.isBusy() || !client.isConnected()){
	 		return;
  		}

		client.synchronize(syncPriority);
	}   	
	   	
   	public void refreshVolumes() {
   	    updateDriveList(true);
   	}
    
    /**
     * Compares the number of roots with the chooser's entries; equal counts change nothing, and
     * platforms other than Windows and Mac are skipped. With more roots, the root not yet listed
     * is appended (the last one found, if several), and when `offerNewVolume` is set the user may
     * switch to it. With fewer roots, the chooser is rebuilt and the view moves to a surviving
     * root. On Windows with more than one root that is the second one, so roots "A:\" and "C:\"
     * move to "C:\".
     */
    public void updateDriveList(boolean offerNewVolume) {
   	    if (client.isWindows() || client.isMac()){
            String roots[] = client.getRoots();
   	    
    	    if (roots.length > driveChoice.countItems()) { //added disk      
        		String newVolume = "";
	    		Vector currentVolumes = new Vector();
	    		for (int v = 0; v < driveChoice.countItems(); v++) {
	        		currentVolumes.addElement(driveChoice.getItem(v));  
	    		}
	    
	    		for (int i = 0; i < roots.length; i++) {
	        		if (!currentVolumes.contains(roots[i])) {
	        		    newVolume = roots[i];
	        		}
	    		} 
	    
	    		driveChoice.add(newVolume);
	    		validate();
	    
	    		if (offerNewVolume && askOkCancel(strings.getProperty("DIALOG.NEWVOLUME.TITLE"),
	                                          strings.getProperty("DIALOG.NEWVOLUME.MESSAGE"))) {
					driveChoice.select(newVolume);
		    		client.changeDirectory(newVolume);
		    		refreshLocal();
	    		} 
	    		else {
	        		// When the new volume is declined or not offered, the chooser goes back to the
	        		// current drive, upper-cased to match the root entries.
	        		driveChoice.select(client.getCurrentDrive().toUpperCase());
	    		}
    		} 
    		else if (roots.length < driveChoice.countItems()) { //removed drive
	    		driveChoice.removeAll();
	    
	    		for (int i = 0; i < roots.length; i++) {
	        		driveChoice.add(roots[i]);
			}
	    
	    		validate();
	    
	    		if (client.isWindows() && roots.length > 1) {
	        		driveChoice.select(roots[1]);
	        		client.changeDirectory(roots[1]);
	    		}
	    		else {
	                driveChoice.select(roots[0]);
	                client.changeDirectory(roots[0]);
				}
        
			refreshLocal();
	    }
	}}
    
	/**
	 * Creates the two file views and the panels that hold them. The classic form is used when
	 * `classicFileList` is set; otherwise two FileListPanels are built with icons, a scroll
	 * container, right-click, sort and delete-key settings, local or remote mode, and the custom
	 * option entries. Both views then start at the separator path and report actions, item
	 * changes, keys and drags to this object. It needs the custom option vectors filled first,
	 * because their labels are copied in here.
	 */
	public void createFileTrees(){
	
		if (classicFileList){
	    	localTree = new ClassicFileView();
			remoteTree = new ClassicFileView();
	    
			localTreePanel = new Panel(new BorderLayout());
            localTreePanel.add( (Component)localTree);
    
			remoteTreePanel = new Panel(new BorderLayout());
			remoteTreePanel.add( (Component)remoteTree);
        
	    	if (client.isMac()){
	        	localTree.setLabel(strings.getProperty("LABEL.FINDER"));
	    	} else {
	        	localTree.setLabel(strings.getProperty("LABEL.MYCOMPUTER"));
	    	}
	    	localTree.setProperties(strings);
	    	remoteTree.setProperties(strings);
	    
		} else {
	    	localTree = new FileListPanel();	    

            ((FileListPanel) localTree).setFolderIcon(loadImage("/images/folder.gif"));
            ((FileListPanel) localTree).setFolderOpenIcon(loadImage("/images/folderopen.gif"));
	    
	    	if (client.isMac()){
           		((FileListPanel)localTree).setComputerIcon(loadImage("/images/finder.gif"));
		   	} else {
	        	((FileListPanel)localTree).setComputerIcon(loadImage("/images/computer.gif"));
	    	}
	    
           ((FileListPanel)localTree).setVolumeIcon(loadImage("/images/volume.gif"));        
           ((FileListPanel) localTree).setFileIcon(loadImage("/images/file.gif"));
           ((FileListPanel)localTree).setSpecialIcon(loadImage("/images/link.gif"));
           ((FileListPanel)localTree).setHostIcon(loadImage("/images/cdup.gif").getScaledInstance(18,15,Image.SCALE_FAST));
           ((FileListPanel)localTree).setDesktopIcon(loadImage("/images/desktop.gif"));
           ((FileListPanel)localTree).setDocumentsIcon(loadImage("/images/mydocs.gif"));
           ((FileListPanel)localTree).setFloppyIcon(loadImage("/images/floppy.gif"));
           ((FileListPanel)localTree).setHomeIcon(loadImage("/images/home.gif"));
           ((FileListPanel)localTree).setNetHoodIcon(loadImage("/images/network.gif"));
	    
	    ScrollContainer localScroll = new ScrollContainer();
	    localScroll.setBackground(Color.white);
	    localScroll.addComponent ( (Component)localTree);
           localScroll.add ( (Component)localTree);
           ((FileListPanel)localTree).setScrollContainer(localScroll);
           ((FileListPanel)localTree).setRightClickEnabled(enableRightClick);
	    ((FileListPanel)localTree).setKeyDeleteEnabled(enableKeyboardShortcuts);
           ((FileListPanel)localTree).setChmodEnabled(false);
           ((FileListPanel)localTree).setLocalMode(true);
	    
                localTree.setProperties(strings);
	    
	    	if (client.isMac()){
	        	localTree.setLabel(strings.getProperty("LABEL.FINDER"));
		    } else {
	        	localTree.setLabel(strings.getProperty("LABEL.MYCOMPUTER"));
		    }
	    
           ((FileListPanel)localTree).setHeaderEnabled(showSizeAndDate);
	    
	    // Each custom file option adds its label (the text before the first "|") as a list menu
	    // entry; directory options are registered as directory entries.
	    for (int x = 0; x < localCustomFileOptions.size(); x++) {
			String mval = (String)localCustomFileOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                localTree.addEntry(strtok.nextToken("|"));
           }
	    	    
	    for (int x = 0; x < localCustomDirOptions.size(); x++) {
			String mval = (String)localCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                ((FileListPanel)localTree).addCustomDirOption(strtok.nextToken("|"));
            }
	    	    
	    remoteTree = new FileListPanel();
           ((FileListPanel)remoteTree).setFolderIcon(loadImage("/images/folder.gif"));
           ((FileListPanel)remoteTree).setFolderOpenIcon(loadImage("/images/folderopen.gif"));
           ((FileListPanel)remoteTree).setComputerIcon(loadImage("/images/computer.gif"));
           ((FileListPanel) remoteTree).setFileIcon(loadImage("/images/file.gif"));
           ((FileListPanel)remoteTree).setSpecialIcon(loadImage("/images/link.gif"));
           ((FileListPanel)remoteTree).setHostIcon(loadImage("/images/cdup.gif").getScaledInstance(18,15,Image.SCALE_FAST));
           ((FileListPanel)remoteTree).setRightClickEnabled(enableRightClick);
	    ((FileListPanel)remoteTree).setSortEnabled(true);
	    ((FileListPanel)remoteTree).setKeyDeleteEnabled(enableKeyboardShortcuts);
	    
	    ScrollContainer remoteScroll = new ScrollContainer();
	    remoteScroll.setBackground(Color.white);
	    remoteScroll.addComponent ( (Component)remoteTree);
           ((FileListPanel)remoteTree).setScrollContainer(remoteScroll);
           ((FileListPanel)remoteTree).setChmodEnabled(true);
           ((FileListPanel)remoteTree).setLocalMode(false);
           ((FileListPanel)remoteTree).setHeaderEnabled(showSizeAndDate);
           remoteTree.setProperties(strings);

	    for (int x = 0; x < remoteCustomFileOptions.size(); x++) {
			String mval = (String)remoteCustomFileOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                remoteTree.addEntry(strtok.nextToken("|"));
           }
	    	    
	    for (int x = 0; x < remoteCustomDirOptions.size(); x++) {
			String mval = (String)remoteCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                ((FileListPanel)remoteTree).addCustomDirOption(strtok.nextToken("|"));
            }
	    
	    /**
	     * For Windows Mode
	     */
	    if (client.getLocalSeparator().equals("\\")){
            ((FileListPanel) localTree).setWindowsMode(true);
            ((FileListPanel) remoteTree).setWindowsMode(true);
           }
            
	    localTreePanel = new Panel(new BorderLayout());
            localTreePanel.add(localScroll);
	
	    remoteTreePanel = new Panel(new BorderLayout());
            remoteTreePanel.add(remoteScroll);
        }
    	    
    	// Both views start at the root separator path until the first listing replaces their
    	// contents.
    	localTree.setCurrentPath(client.getLocalSeparator());
    	   	
	localTree.addActionListener(this);
	localTree.addItemListener(this);
	localTree.addKeyListener(this);
        localTree.addMouseMotionListener(this);
	
	remoteTree.setCurrentPath(client.getRemoteSeparator());
	
	remoteTree.addActionListener(this);
	remoteTree.addItemListener(this);
	remoteTree.addKeyListener(this);
	remoteTree.addMouseMotionListener(this);
    }
    
    /**
     * Intercepts only the question whose title equals the localized resume title, answering true
     * for auto and false for disabled. Every other question, and the resume question when neither
     * flag is set, goes to the inherited dialog.
     */
    public boolean askOkCancel(String title, String message) {
        if ((resumeAuto || resumeDisabled) && strings.getProperty("DIALOG.RESUME.TITLE").equals(title)) return resumeAuto;
        return super.askOkCancel(title, message);
    }
    
    /**
     * Puts the interface back into its offline state: nonsecure and disconnected icons, empty
     * remote info and path, an empty remote list and the no-host label. Then it disconnects the
     * client. Unless the initial directory is locked, the start directory is cleared so the next
     * connection begins at the server default. The disconnection is also written to the log.
     */
    public void disconnect() {
	
		int platform = client.getPlatformType();
		if (platform != 2){
			client.getPlatformType();
		}
	
		securityIcon.setIcon(loadImage("/images/nonsecure.gif"));
		securityIcon.repaint();
	
		statusIcon.setIcon(loadImage("/images/disconnected.gif"));
		
		statusIcon.repaint();
		remoteInfoLabel.setText("");
		statusLabel.setText(strings.getProperty("MESSAGE.DISCONNECTED"));
	
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	
		client.disconnect();
	    
	   	if (!lockInitialDir){
			client.setStartDir("");
		}
	
		remoteLabel.setText(strings.getProperty("LABEL.NOHOST"));
		
		remotePathField.setText("");
		remoteTree.setItems(new Vector());
		connected = false;
		
		onMessage(strings.getProperty("MESSAGE.DISCONNECTED")+"\n");
    }
    
    /**
     * Remote counterpart of `uploadAs`. The whole remote selection is downloaded, but only the
     * first entry is renamed, to the name typed. The prompt offers the last component after the
     * remote separator, so "/pub/a.zip" offers "a.zip". Busy returns silently, not connected or no
     * selection shows an error, and an empty or cancelled name starts nothing.
     */
    public void downloadAs() {
   	    if (client.isBusy()) return;
            
            if (!client.isConnected()) {
                Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);
                return;
            }
    	    
	    Vector selectedVec = getRemoteSelection(true);

	    if (selectedVec.size() == 0) {
	    	Dialogs.showMessage(getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
				return;
	    }

	    String selectedItem = selectedVec.elementAt(0).toString();
	    String selectedFilename = selectedItem.substring(selectedItem.lastIndexOf(client.getRemoteSeparator())+1);
	    
            String newName = Dialogs.askTextWithValue(getParentFrame(), strings.getProperty("POPUP.DOWNLOADAS"),
                strings.getProperty("HEADER.FILENAME"), selectedFilename, false, true);

	    if (newName == null || newName.equals("")){
		return;	    	    	
	    }	

	    Hashtable renameMap = new Hashtable();
	    renameMap.put(selectedVec.elementAt(0), newName);		    
	     
	    client.setRenameMap(renameMap);

	    try {
		client.startDownload(selectedVec);		
	    	} catch (Exception ex){ex.printStackTrace();}
    	}
    
    /**
     * Fills the four custom option vectors from comma-separated parameters. CUSTOMFILEOPTIONS and
     * CUSTOMREMOTEFILEOPTIONS both append to the remote file list, and CUSTOMDIROPTIONS and
     * CUSTOMREMOTEDIROPTIONS to the remote directory list. Because entries are split on commas,
     * "Edit|edit.php|_blank,View|view.php" gives two entries, and a comma inside a URL would split
     * it. Absent parameters add nothing.
     */
    public void loadCustomOptions() {
		String customFileOpt = getParam("CUSTOMFILEOPTIONS","");  
    	StringTokenizer strtok = new StringTokenizer(customFileOpt, ",");	
    	while (strtok.hasMoreTokens()) {
			String cval = strtok.nextToken();
			remoteCustomFileOptions.addElement(cval);
    	}
	    
	    String customDirOpt = getParam("CUSTOMDIROPTIONS","");  
    	StringTokenizer strtok1 = new StringTokenizer(customDirOpt, ",");	
    	while (strtok1.hasMoreTokens()) {
			String cval = strtok1.nextToken();
			remoteCustomDirOptions.addElement(cval);
    	}
    	
	    customFileOpt = getParam("CUSTOMREMOTEFILEOPTIONS","");  
    	strtok = new StringTokenizer(customFileOpt, ",");	
    	while (strtok.hasMoreTokens()) {
			String cval = strtok.nextToken();
			remoteCustomFileOptions.addElement(cval);
    	}
	    
	    customDirOpt = getParam("CUSTOMREMOTEDIROPTIONS","");  
    	strtok1 = new StringTokenizer(customDirOpt, ",");	
    	while (strtok1.hasMoreTokens()) {
			String cval = strtok1.nextToken();
			remoteCustomDirOptions.addElement(cval);
    	}
    	    
    	customFileOpt = getParam("CUSTOMLOCALFILEOPTIONS","");  
    	strtok = new StringTokenizer(customFileOpt, ",");	
    	while (strtok.hasMoreTokens()) {
			String cval = strtok.nextToken();
			localCustomFileOptions.addElement(cval);
    	}
	    
	    customDirOpt = getParam("CUSTOMLOCALDIROPTIONS","");  
    	strtok1 = new StringTokenizer(customDirOpt, ",");	
    	while (strtok1.hasMoreTokens()) {
			String cval = strtok1.nextToken();
			localCustomDirOptions.addElement(cval);
    	}
    }
    
    /**
     * Opens a URL in the named browser target through the applet context. Any error, such as a
     * malformed URL, is written to the log as its message and printed as a stack trace.
     */
    void showUrl(String url, String target) {
        try {
                    URL outurl = null;
                    // Any text starting with "http", including "https" addresses, is used as an
                    // absolute URL.
                    if (url.startsWith("http")) {
                        outurl = new URL(url);
                    }
                    else { //relative to the code base, or to its host when it starts with "/"
                        outurl = new URL(getCodeBase(), url);
                    }
                    
                    System.out.println(outurl.toString());
                    getAppletContext().showDocument(outurl, target);
                }
                catch (Exception murlex) {
                    onMessage(murlex.getMessage());
                    murlex.printStackTrace();
                }            
    }
    
    /**
     * The title is the localized about title followed by the product name; `appVersion` and the
     * applet context are passed on with an OK button bound to this applet.
     */
    public void showAboutDialog() {
        AboutOkButton ok = new AboutOkButton(this, strings.getProperty("DIALOG.OK"));
        
        String title = strings.getProperty("DIALOG.ABOUT.TITLE")+" "+ productName + " ";
        new AboutDialog(getParentFrame(),title,productName, appVersion, ok, getAppletContext());
    }
    
}
