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

public class UnlimitedFTP extends UnlimitedFTPLite
    implements MouseMotionListener, MouseListener, KeyListener {
    
    Choice driveChoice;
  
    /** Hosts Allowed */	    
    Vector allowedHosts = new Vector();
    
	String productName = "UnlimitedFTP Pro";
    String buildDate = "12/03/2004 1332";
	    
  public void loadSettings(){
	  client.setPreserveModificationTime(new Boolean(getParam("preserveModificationTime","false")).booleanValue());
	  
      client.setBufferSizePut(new Integer(getParam("bufsizeput","512")));
      client.setBufferSizeGet(new Integer(getParam("bufsizeget","256")).intValue());
	  
      if (getParam("encrypt","false").equals("true")) {
          encryptEnabled = true;
      } 
      else {
          encryptEnabled = false;
      }
      
      encryptKey = getParam("ek","");
	  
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
	
      try {
		  timezoneComp = Integer.parseInt(getParam("timezonecomp","0"));
      }
      catch (Exception exc) {
		  timezoneComp = 0;
      }
			
      if (getParam("strechButtons","true").equalsIgnoreCase("false")) {
		  stretchButtons = false;
      }
      else {
		  stretchButtons = true;
      }
      
      if (getParam("showFileInfoBar","false").equalsIgnoreCase("true")) {
      	showFileInfoBar = true;
      }
      else {
	    showFileInfoBar = false;
      }
      
      localOptions = getParam("localoptions","true");
      remoteOptions = getParam("remoteoptions","true");
      
      displayEnabled = getParam("DISPLAY","true");
      
      if (getParam("autoreconnect","true").equals("true")) {
          autoReconnect = true;
      }
      else {
          autoReconnect = false;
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
      
      if (getParam("autoupload","false").equalsIgnoreCase("true")) {
			autoUpload = true;
      }
      else {			
		  autoUpload = false;
      } 
      
      if (getParam("autodownload","false").equalsIgnoreCase("true")) {
			autoDownload = true;
      }
      else {			
		  autoDownload = false;
      } 
      
      if (getParam("autoallo","false").equalsIgnoreCase("true")) {
			client.setAutoAllocate(true);
      }
      else {			
		  client.setAutoAllocate(false);
      } 
      
      if (getParam("confirmOverwrite","true").equalsIgnoreCase("true")) 
	  		confirmOverwrite = true;
      else			
	  		confirmOverwrite = false;
      
      remoteHeader = getParam("remoteheader","");
      createDirOnConnect = getParam("createdirectoryonconnect","");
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
      
      showSizeInKB = new Boolean(getParam("showSizeInKB", "true"));
      showStatusBar = new Boolean(getParam("showStatusBar", "false"));
      showCustomButtons = new Boolean(getParam("showCustomButtons", "false"));
      confirmTransfer = new Boolean(getParam("confirmTransfer", "false"));
      client.setDeleteOnFail(new Boolean(getParam("deleteoncancel","false")));
       
      showLocalAddressBar = new Boolean(getParam("showlocaladdressbar", "true"));
      showRemoteAddressBar = new Boolean(getParam("showremoteaddressbar", "true"));
      enableDoubleClick = new Boolean(getParam("enabledoubleclicktransfers", "true"));
      
      if (getParam("enablekeyboardshortcuts","true").equalsIgnoreCase("true")) 
	  		enableKeyboardShortcuts = true;
      else			
	  		enableKeyboardShortcuts = false;
	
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
	 
	 client.setResumeEnabled(new Boolean(getParam("enableHTTPResume", "true")));
            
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
      
      String hosts = getParam("hostsAllowed","");
      strtok = new StringTokenizer(hosts,",");
      while (strtok.hasMoreElements())   {
          allowedHosts.addElement(strtok.nextToken().trim()); 
      }		
    }
    
    public Panel buildButtonPanel(){
	
		Panel buttonPanel = new Panel();
      
		buttonPanel.setLayout(new GridLayout(1, 7, 2, 2));
	
		if (!compactLayout){
	    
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
				putEnabled = false;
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
				getEnabled = false;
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
		    
			buttonPanel.add(new Label());
	    
			if (showPutButton) {   
				buttonPanel.add(putButton);
			}else {
				buttonPanel.add(new Label());
				putEnabled = false;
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
				getEnabled = false;
			}
	    
			buttonPanel.add(new Label());   
	    
			if (showAboutButton) {
				buttonPanel.add(aboutButton);
			}	else {
				buttonPanel.add(new Label());
			}
	    
		}
	
		return buttonPanel;
    }
    
    public Panel buildMainPanel(){
		Panel UFTPPanel;
		// the server mode is queried a second time unless it is 2
		int ms = client.getServerMode();
		if (ms != 2){
			client.getServerMode();
		}
		buttons = new Vector();
    
		localPathField = new TextField(12);
		localPathField.setBackground(Color.white);
		localPathField.addActionListener(this);
    
		messageArea = new TextArea("", 4, 95, TextArea.SCROLLBARS_VERTICAL_ONLY);
		messageArea.setEditable(false);
		messageArea.setBackground(Color.white);
		messageArea.setFont(new Font("Courier",Font.PLAIN,11));
		messageArea.addMouseListener(this);
    
		localInfoLabel = new Label("",Label.CENTER);
	
		remoteInfoLabel = new Label("",Label.CENTER);
    
		localFsLabel = new Label(strings.getProperty("LABEL.LOCALFILESYSTEM"), Label.CENTER);
		noHostLabel = new Label(strings.getProperty("LABEL.NOHOST"),Label.CENTER);
	
		localFsLabel.setForeground(labelForeground);
		noHostLabel.setForeground(labelForeground);
	
		localFsLabel.setBackground(labelBackground);
		noHostLabel.setBackground(labelBackground);
	
		localFsLabel.setFont(new Font("helvetica", Font.BOLD, 12));
		noHostLabel.setFont(new Font("helvetica", Font.BOLD, 12));
	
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
		if (stretchButtons){
			localButtonPanel = new Panel(new GridLayout(7,1,5,5));
		}
		else { 
			localButtonPanel = new Panel(new VerticalStackLayout(5));
		}
    	
		Panel remotePanelLeft = new Panel(new BorderLayout(5,5));
	
		Panel remoteButtonPanel;
		if (stretchButtons){
			remoteButtonPanel = new Panel(new GridLayout(8,1,5,5));
		}
		else { 
			remoteButtonPanel = new Panel(new VerticalStackLayout(5));
		}    
		
		Panel localAddressPanel = new Panel(new BorderLayout(2,2));
		Panel remoteAddressPanel = new Panel(new BorderLayout(2,2));
        	
		String[] roots = client.getRoots();
		
		driveChoice = new Choice();
		driveChoice.setBackground(choiceBackground);
		driveChoice.setForeground(choiceForeground);
    	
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
    	
		if (showLocalAddressBar){
    	    GridBagConstraints t0 = new GridBagConstraints();
    	    t0.fill = GridBagConstraints.HORIZONTAL;
    	    t0.weightx = 1.0;
        
    	    Panel wrapperPanel = new Panel(new GridBagLayout());
    	    wrapperPanel.add(localPathField,t0);
        
    	    localAddressPanel.add(wrapperPanel,BorderLayout.CENTER);
    	    localCdupIcon = new StatusIcon(loadImage("/images/cdup.gif"));
        	localCdupIcon.addMouseListener(this);
    	    Panel localCdupPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
    	    localCdupPanel.add(localCdupIcon);
    	    localAddressPanel.add(localCdupPanel, BorderLayout.EAST);
		}
    	
		if (showRemoteAddressBar){
		    GridBagConstraints t0 = new GridBagConstraints();
		    t0.fill = GridBagConstraints.HORIZONTAL;
		    t0.weightx = 1.0;
        
		    Panel wrapperPanel = new Panel(new GridBagLayout());
		    wrapperPanel.add(remotePathField,t0);
        
		    remoteAddressPanel.add(wrapperPanel,BorderLayout.CENTER);
		    remoteCdupIcon = new StatusIcon(loadImage("/images/cdup.gif"));
		    remoteCdupIcon.addMouseListener(this);
		    Panel cdupPanelWrapper = new Panel(new FlowLayout(FlowLayout.CENTER));
		    cdupPanelWrapper.add(remoteCdupIcon);
		    remoteAddressPanel.add(cdupPanelWrapper, BorderLayout.EAST);
		}
    	
		secureIcon.addMouseListener(this);
    	
		for (int x = 0; x < buttons.size(); x++){
	    	Button current = (Button)buttons.elementAt(x);
	    	if (client.isMacOs()){
	        	current.setBackground(colorOf(background));
	    	} else {
	        	current.setBackground(buttonBackground);
	    	}
	    	current.setForeground(buttonForeground);
	    	current.addActionListener(this);
	    	current.addMouseListener(this);
	    	current.addMouseMotionListener(this);
		}

		Panel labelHeaderPanel = new Panel(new GridLayout(1,2));
    
		if (showLocalList) {
			if (showLocalAddressBar){
				labelHeaderPanel.add(localFsLabel);
			} else {
				labelHeaderPanel.add(new Label());
			}
		}
    
		if (showRemoteList) {
			if (showRemoteAddressBar){
				labelHeaderPanel.add(noHostLabel);
			} else {
				labelHeaderPanel.add(new Label());
			}
		}
    
		Panel mainTopPanel = new Panel(new BorderLayout());
	
		if (licensed == false) {
			mainTopPanel.add(buildHeaderPanel(),BorderLayout.CENTER);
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
    
		if ((!localOptions.equals("true")) && (!localOptions.equals("false"))){//Customize button order
	    	try {
	        	int optionCount;
	        
	        	if (stretchButtons){
	            	optionCount = countOptions(localOptions, "1");
	                localButtonPanel = new Panel(new GridLayout(optionCount, 1, 5, 5));
	        	}
				StringTokenizer strtok = new StringTokenizer(localOptions, ",");
                String next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localDeleteBtn); else localShowFiles = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localMkdirBtn); else localShowFolders = false; 
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localDirInfoBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localRefreshBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localRenameBtn); else localShowSizes = false; 
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localChdirBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) localButtonPanel.add(localExtraBtn);
        	}
	    	catch (Exception e) { 
	        	localOptions = "true"; //fall back to the defaults on a malformed value
	    	}
		} 
    	if (localOptions.equals("true")) { 
            
	        localButtonPanel.add(localDeleteBtn);
	        localButtonPanel.add(localMkdirBtn);
	        localButtonPanel.add(localDirInfoBtn);
	        localButtonPanel.add(localRefreshBtn);
	        localButtonPanel.add(localRenameBtn);

            localButtonPanel.add(localChdirBtn);
            localButtonPanel.add(localExtraBtn);
    	} else {
	        localShowFiles = false;
	        localShowSizes = false;
	        localShowFolders = false;
    	}
	
		if (classicFileList) {
	    		localPanelLeft.add((Component)localView,BorderLayout.CENTER);    
		}
		else {
	    		localPanelLeft.add(localPanel,BorderLayout.CENTER);
		}
    	
    	if (!localOptions.equals("false")) {
			localPanelLeft.add(localButtonPanel,BorderLayout.WEST);
		}
	
		if ((!remoteOptions.equals("true")) && (!remoteOptions.equals("false"))) { //Customize button order
	    	try {
	        	int optionCount;
	        	if (stretchButtons){
	            	optionCount = countOptions(remoteOptions, "1");
	            	remoteButtonPanel = new Panel(new GridLayout(optionCount, 1, 5, 5));
	        	}
				StringTokenizer strtok = new StringTokenizer(remoteOptions, ",");
                String next =  strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteDeleteBtn); else remoteShowFiles = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteOpenBtn); else remoteShowFolders = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteInfoBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteCurrentBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteRenameBtn); else remoteShowSizes = false;
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteChdirBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteExtraBtn);
                next = strtok.nextToken();
	        	if (next.equals("1")) remoteButtonPanel.add(remoteSiteBtn); else remoteShowHidden = false;  
	    	}
	    	catch (Exception e) {
	        	remoteOptions = "true"; //fall back to the defaults on a malformed value
	    	}
		}
	
		if (remoteOptions.equals("true")) {   
	        remoteButtonPanel.add(remoteDeleteBtn);//defaults
	        remoteButtonPanel.add(remoteOpenBtn);
	        remoteButtonPanel.add(remoteInfoBtn);
	        remoteButtonPanel.add(remoteCurrentBtn);
	        remoteButtonPanel.add(remoteRenameBtn);
	        remoteButtonPanel.add(remoteChdirBtn);
	        remoteButtonPanel.add(remoteExtraBtn);
	        remoteButtonPanel.add(remoteSiteBtn);
		}
	
		else if (remoteOptions.equals("false")) {
	        remoteShowFiles = false;
	        remoteShowSizes = false;
	        remoteShowHidden = false;
	        remoteShowFolders = false;
		}
	
		if (classicFileList) {
	    		remotePanelLeft.add((Component)remoteView,BorderLayout.CENTER);    
		}
		else {
	    		remotePanelLeft.add(buildRemoteTree(),BorderLayout.CENTER);
		}
    	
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
		
		if (client.isMac() && !client.isUnixPlatform()) {
			asciiBox = new Checkbox("TEXT",transferGroup, false);
		}
		else {
			asciiBox = new Checkbox("ASCII",transferGroup, false);	
		}
				
		asciiBox.setForeground(radioForeground);
		
		if (client.isMac() && !client.isUnixPlatform()) {
			binaryBox = new Checkbox("DATA",transferGroup, true);
		}
		else {
			binaryBox = new Checkbox("BINARY",transferGroup, true);
		}
		
		binaryBox.setForeground(radioForeground);
		
		macBinaryBox = new Checkbox("MACBINARY", transferGroup, false);
		macBinaryBox.setForeground(radioForeground);
		
		transferPanel.add(asciiBox);
		transferPanel.add(binaryBox);
		
		if (client.isMac() && !client.isUnixPlatform()) {
			transferPanel.add(macBinaryBox);
		}
			
		asciiBox.addMouseListener(this);
		binaryBox.addMouseListener(this);
		
		if (transferMode == 0) {
			asciiBox.setState(true);
		}
		
		else if (transferMode == 1) {
			binaryBox.setState(true);
		}
		
		else if (transferMode == 3) {
		
			if (client.getServerMode() == 3) {
				macBinaryBox.setState(true);
			}
			else {
				binaryBox.setState(true);
			}
		}
		
		else { //set default
			binaryBox.setState(true);
		}
	
		disconnectedIcon = new StatusIcon(loadImage("/images/disconnected.gif"));	
		
		Panel bottomPanel = new Panel(new VerticalStackLayout());
		
		if (showCustomButtons) {
	    	bottomPanel.add(buildCustomButtons(0));		
		}
	
		bottomPanel.add(buildButtonPanel());
		if (showStatusBar) {
	    	bottomPanel.add(buildStatusPanel());
		}
		
		remoteView.setShowHidden(remoteShowHidden);
		remoteView.setShowFolders(remoteShowFolders);
		remoteView.setShowFiles(remoteShowFiles);
		remoteView.setShowSizes(remoteShowSizes);
		remoteView.setShowDates(getEnabled);
		
		localView.setShowFiles(localShowFiles);
		localView.setShowSizes(localShowSizes);
		localView.setShowFolders(localShowFolders);
		localView.setShowDates(putEnabled);
		
		if (client.getServerMode() != 3 && transferMode == 2) {
			showTransferPanel = false;
		}
	
		Panel transferWrapper = new Panel(new BorderLayout());
		
		if (showTransferPanel) {
			transferWrapper.add(transferPanel, BorderLayout.SOUTH);
		}
	
		if (showFileInfoBar) {
	    	transferWrapper.add(buildHeaderPanel2(), BorderLayout.NORTH);
		}
	
		Panel mainPanel = new Panel(new BorderLayout());
		mainPanel.add(headerTopPanel,BorderLayout.NORTH); 
		mainPanel.add(headerBottomPanel,BorderLayout.CENTER); 
		mainPanel.add(transferWrapper,BorderLayout.SOUTH);
	
		if (displayEnabled.compareTo("true") == 0) {
	    	displayPanel = new Panel(new BorderLayout());
	    	displayPanel.add(messageArea,BorderLayout.CENTER);
	    	displayPanel.add(bottomPanel,BorderLayout.SOUTH);
		}
		else {
	    	displayPanel = new Panel(new GridLayout(1,1));
	    	displayPanel.add(bottomPanel,BorderLayout.SOUTH);
		}
    
		UFTPPanel.add(headerPanel, BorderLayout.NORTH);
		UFTPPanel.add(mainPanel, BorderLayout.CENTER);
		UFTPPanel.add(displayPanel,BorderLayout.SOUTH);
    
		setLayout(new BorderLayout());
		UFTPPanel.setBackground(colorOf(background));
    
		return UFTPPanel;
    }
    
    public void start() {
	
		if (started){		
	    	int ms = client.getServerMode();
	    	if (ms != 2){
				client.getServerMode();
			}
	    
	    	client.setMode(mode);
	    	client.setFilterPattern(startFilter);
	    	client.setShowSizeDate(!showSizeAndDate);
			client.setSortOption(sortOption);
			
			System.out.println("Starting "+title + " on " + client.getHost()); 
			System.out.println("Executing with "+System.getProperty("java.vendor")+" -- Java(tm) "+System.getProperty("java.version"));
	    	
			log(title+"\n");

			log(client.getHost()+"\n"+System.getProperty("java.vendor")+" -- Java(tm) "+System.getProperty("java.version"));		

			if (client.getServerMode() == 1){
				log(" build " + getBuildNumber());
	    	}

			if (client.getServerMode() == 3){
				log(" MRJ " + System.getProperty("mrj.version"));
			}
	    	
			log("\n");	    	
	    
			if (hostName.equals("") && hostDescription.equals("")){
				log("Running on local file system. ");
			} else {
				log(hostName+"("+hostDescription+") ");
			}
	    	
			if (	licensed == false) {
				log("Un-Licensed."+"  Non-Commercial use only.\n");
			}
			else if (licensed == true) {
				log("Licensed."+"\n");
			}
	    
			client.setStartDir(startDir);
	    
			if (client.isUsingStartLocation())	{

				String location = "";
				
				if (startLocation.equals("HOME")){
					location = client.getSpecialDirPath(1);
				}
				else if (startLocation.equals("DESKTOP")){
					location = client.getSpecialDirPath(0);
				}
				else if (startLocation.equals("ROOT")){
					location = client.getSpecialDirPath(2);
				}
				else {
					location = startLocation;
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
				
				StringTokenizer strtok1 = new StringTokenizer(startDir, "/\\");
				while (strtok1.hasMoreElements()) {
		    		client.addExclude(strtok1.nextElement().toString());
				}
			}
	    
	    	//Set special folder on startup if enabled
	 		int match_100 = 1;
	 		if (startLocation.equals("HOME")){	 	
	 			client.setSpecialFolder(1);
	 		}
			else if (startLocation.equals("DESKTOP")){
				client.setSpecialFolder(0);
			}
			
			else if (startLocation.equals("ROOT")){
				client.setSpecialFolder(2);
			}	
			
			else if (startLocation.equals("MYDOCS")){
				client.setSpecialFolder(3);
			}
			else if (!startLocation.equals("")){
				client.setLocalDir(startLocation);
			}
	    
			if (client.getLocalSeparator().equals("\\")) {
	    		driveChoice.select(client.getCurrentDrive());
			}
	    
			client.setLockInitialDir(lockInitialDir);
			client.setIncremental(incremental);
			client.setIncDateTime(incDateTime);
			client.setTimezone(timezoneComp);
	    	client.setAutoReconnect(autoReconnect);
			
			localPathField.setText(client.getLocalPath());
	   	
			refreshLocal();
			
			if (isAutoConnect() || isAutoLogin()) {
				autoConnectStarted = true;
				new UnlimitedFTPClosure(this).start();
			}
			
			if (selectAllLocal){
				localView.refresh();
			}
	    
			updateStatus();
	    
			if (compactLayout){
				connectSession();
			}
	    
			repaint();
			setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	
		else {
	    	if (!signed){
				if (	!redirectUrl.equals("")){
					navigateTo(redirectUrl,"_self");
				}
				else {
					showError("Error", "Signed applet rejected by user.");
				}
			}
		}
	}
	
   	boolean isFtpEnabled() {
   		return supportsProtocol("FTP");
   	}
    
	public void initialize() {
	
		int ms = client.getServerMode();
    	if (ms != 2){
			client.getServerMode();
		}
	
		if (!buildDate.startsWith("#")){
	    	title = productName + " " + version + " " + buildDate;
		}
		else {
	    	title = productName + " " + version;
		}
	
		client.setUserHome(System.getProperty("user.home"));
		client.setFileSeparator(System.getProperty("file.separator"));
		client.setOsInfo(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		client.setListener(this);
	
		//Define UI (Images, Colors, & Fonts)
		setupUi();
		
		//Load Default Values
		loadDefaults();
	
		loadLayout();
		loadSettings();
	
		client.setMaxRetries(maxRetries);
		client.setCharsetName(charsetName);
    	client.setBufferSizeGet(bufferSize);
    	client.setShowSizeInKB(showSizeInKB);
    
    	//Set Extensions
    	client.setExtensions(extensions);
		client.setAsciiExtensions(asciiExtensions);
		client.setHostsAllowed(allowedHosts);
		
		String sExc = getParam("exclude", "");
        StringTokenizer st = new StringTokenizer(sExc, ",");
        while (st.hasMoreElements()) {
            client.addExclude(st.nextToken().trim());
		}
		client.setInvertExclude(new Boolean(getParam("invertexclude","false")).booleanValue());
	
		client.finishSetup();
		client.loadSavedState();
	
		String langKey = getParam("language", "en");
		String langFile = "/lang_" + langKey  + ".txt"; 
		try {
		    DataInputStream dis = new DataInputStream(( getClass().getResourceAsStream( langFile  )));
		    strings.load(dis);
		} catch (Exception exc) {
		    //custom location
		    try {
		    	String lfloc = getCodeBase().toString() + langFile;
	    	    URL langUrl = new URL(lfloc);
	    	    strings.load(langUrl.openConnection().getInputStream());
			} catch (Exception redirectEx) {
		    	redirectEx.printStackTrace();
			}
		}
	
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
	    
	    loadPlugins();
	    registerCommands();
		loadCustomOptions();
		restoreSession();
	}
	
    public void mouseMoved(MouseEvent me) {
      if (popupWindow != null){
  	  	popupWindow.hide();
  		popupWindow.setVisible(false);    
      }
    } 
    
    public void mouseDragged(MouseEvent me) {
      if (classicFileList) return;
      
      if (canDrag() && (me.getSource() == localView || me.getSource() == remoteView)) {
      	dragging = true;
	 	     
	 	    dropPoint = me.getPoint();
	 	    Rectangle currentRect = null;
	 	    
	 	    if (me.getSource() == localView){
	 			((FileListPanel)remoteView).setScrollPosition(dropPoint);
	 			currentRect = new Rectangle(remotePanel.getLocationOnScreen(),new Dimension(remotePanel.getSize().width,remotePanel.getSize().height));
	 		} else {
	 			((FileListPanel)localView).setScrollPosition(dropPoint);
	 			currentRect = new Rectangle(localPanel.getLocationOnScreen(),new Dimension(localPanel.getSize().width,localPanel.getSize().height));
	 		}	 		
			
	 		if (currentRect.contains(dropPoint)){
	 			popupWindow.hide();
                setCursor (new Cursor(Cursor.E_RESIZE_CURSOR));

	 		} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				if (popupWindow == null){
 					popupWindow = new Window(getFrame());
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
    
    public void keyPressed(KeyEvent ke) {
        if (enableKeyboardShortcuts) {
            if (ke.getKeyCode() == KeyEvent.VK_F5) {//Refresh

                if (ke.getSource() == localView) {
                    refreshLocal();
                }
                else if (ke.getSource() == remoteView) {
                    refreshRemote();
                }
            }

            else if (ke.getKeyCode() == KeyEvent.VK_DELETE || ke.getKeyCode() == KeyEvent.VK_BACK_SPACE) {//Delete

                if (ke.getSource() == localView) {
                    deleteLocal();
                }
                else if (ke.getSource() == remoteView) {
                    deleteRemote();
                }
            }
        }
    }
    
    public void keyReleased(KeyEvent ke) {
    }
	
	public void keyTyped(KeyEvent ke) {
	}
	
	public void uploadAs() {
	    
	    if (client.isBusy()) return;
	    
	    if (!client.isConnected()) {
	    	Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);
	  		return;
	    }
	    
	    Vector selectedVec = getLocalSelection();
	
	    if (selectedVec.size() == 0) {
	    	Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	  		return;
	    }
	
	    String selectedItem = selectedVec.elementAt(0).toString();
	    String selectedFilename = selectedItem.substring(selectedItem.lastIndexOf(client.getLocalSeparator())+1);
	      
	    String ux = Dialogs.showSaveAs(getFrame(), strings.getProperty("POPUP.UPLOADAS"), 
		 strings.getProperty("HEADER.FILENAME"), selectedFilename, false, true);
	     
	    if (ux == null || ux.equals("")){
	    	return;
	    }	    
	
	    Hashtable renameMap = new Hashtable();
	     
	    renameMap.put(selectedVec.elementAt(0),ux);
	     
	    client.setRenameMap(renameMap);
	
	    try {
			client.startUpload(selectedVec);
	    } catch (Exception uex){uex.printStackTrace();}
	    
	}
	
    public boolean isRegisteredCommand(String cmd) {
        return registeredCommands.containsKey(cmd);
    }
    
	public void handleAction(ActionEvent e) {
	    /** Hook for additional command handling; does nothing here **/
	}
    
	public void refreshLocal() {
	    int ms = client.getServerMode();
	    if (ms != 2){
			client.getServerMode();
		}
	    
	    Vector result = client.getLocalListing();
	    localPathField.setText(client.getLocalPath());
	    localView.setItems(result);
	    localPanel.validate();
	    if (client.isWindows() || client.isMac()){
	    	driveChoice.select(client.getCurrentDrive());
	    }
	}
	
	public void registerCommands(){
		registeredCommands.put("MKDIR_LOCAL", "MKDIR_LOCAL");
		registeredCommands.put("MKDIR_REMOTE", "MKDIR_REMOTE");
	}
   
   public void showLocalProperties(){
		int ms = client.getServerMode();
		if (ms != 2){
			client.getServerMode();
		}
		
		Vector selected = getLocalSelection();
		if (selected.size() !=0){
			String chosen = selected.elementAt(0).toString();
			boolean isDir = false;
			String sizeText = "";
			String size2 = "";
			String dateText = "";
			String sizeField = "";
			sizeField = "" + client.getLocalSize(chosen);
			sizeText = SizeFormatter.parseSize(sizeField);
				
			if (chosen.endsWith("\\")  || new File(chosen).isDirectory()){
				isDir = true;
			}
        	dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getLocalModified(chosen)); 
        	StringTokenizer strtok = new StringTokenizer(chosen,"\\/");
		 	while (strtok.hasMoreTokens()){
		   		chosen = strtok.nextToken();
		 	}
		 	if (!isDir){
			 	Dialogs.showMessage(getFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
			 	+ strings.getProperty("HEADER.SIZE")+":  " + sizeText + " (" + sizeField + " bytes)" + "\n"
			 	+ strings.getProperty("HEADER.DATE")+":  " + dateText, true);
		 	} else {
			 	Dialogs.showMessage(getFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
			 	+ strings.getProperty("HEADER.DATE")+":  " + dateText, true);
		 	}
		}
    }
    
	public void showRemoteProperties(){
		Vector s = getRemoteSelection();
		if (s.size() !=0){
			String chosen = s.elementAt(0).toString();
			boolean isDir = false;
			if (chosen.endsWith("/")){
				isDir = true;
				chosen = chosen.substring(0, chosen.length() -1);
			}
			String sizeText = "";
			String size2 = "";
			String dateText = "";
			String sizeField = "";
			sizeField = "" + client.getRemoteSize(chosen);
			sizeText = SizeFormatter.parseSize(sizeField);
			
        	dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getRemoteModified(chosen));
        	StringTokenizer strtok = new StringTokenizer(chosen, "\\/");
            while (strtok.hasMoreTokens()) {
                chosen = strtok.nextToken();
            }
		 	if (!isDir){
			 	Dialogs.showMessage(getFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
				 + strings.getProperty("HEADER.SIZE")+":  " + sizeText + " (" + sizeField + " bytes)" + "\n" 
			 	 + strings.getProperty("HEADER.DATE")+":  " + dateText, true);
			} else {
			 	Dialogs.showMessage(getFrame(),strings.getProperty("POPUP.PROPERTIES"), 
				 strings.getProperty("HEADER.FILENAME")+":  " + chosen + "\n" 
			 	 + strings.getProperty("HEADER.DATE")+":  " + dateText, true);
		 	}
		}
    }
    
    public void mouseExited(MouseEvent me) {
        String source = me.getSource().toString();
        if (buttons.contains(me.getSource())){
            Component target = (Component)me.getSource();
            try {
                ((Button)target).setBackground(buttonBackground);
                ((Button)target).setForeground(buttonForeground);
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

        if (me.getSource() == secureIcon) {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        getAppletContext().showStatus(version);
    }

    public void mousePressed(MouseEvent me) {
        if (me.getSource() == messageArea && me.getModifiers() == MouseEvent.BUTTON3_MASK) {
            PopupMenu mf = new PopupMenu(strings.getProperty("POPUP.OPTIONS"));
            messageArea.add(mf);

            MenuItem item = new MenuItem(strings.getProperty("POPUP.CLEARFTPMESSAGES"));

            item.setFont(new Font("Arial", Font.PLAIN, 12));

            item.setActionCommand("CLEARDISPLAY");
            item.addActionListener(this);
            mf.add(item);

            mf.show(messageArea, me.getX(), me.getY());
        }

        if (me.getSource() == localCdupIcon) {
            client.navigateUp();
            if (client.isWindows() || client.isMac()) {
                String s = client.getCurrentDrive();
                driveChoice.select(s);
            }

            refreshLocal();
        }

        else if (me.getSource() == remoteCdupIcon) {
            client.goBack();
            refreshRemote();
        }

        else if (me.getSource() == secureIcon && mode == 1) {
            Dialog certDialog = new Dialog(getFrame(), "Certificate Information");
            certDialog.setLayout(new BorderLayout());
            certDialog.add(new CertificatePanel(client.getCertInfo()), BorderLayout.CENTER);

            UnlimitedFTPClosure2 ok = new UnlimitedFTPClosure2(this, strings.getProperty("DIALOG.OK"));

            Panel bottomPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
            bottomPanel.add(ok);
            certDialog.add(bottomPanel, BorderLayout.SOUTH);

            certDialog.setSize(200, 150);

            int center_x = 0;
            int center_y = 0;

            certDialog.setLocation((getToolkit().getScreenSize().width / 2) - (certDialog.getSize().width / 2),
                (getToolkit().getScreenSize().height / 2) - (certDialog.getSize().height / 2));

            certDialog.show();
        }

        if (autoReconnect && client.needsReconnect()) {
            if (confirm(strings.getProperty("DIALOG.RECONNECT.TITLE"),
                        strings.getProperty("DIALOG.RECONNECT.MESSAGE"))) {
                client.setStartDir(client.getCurrentDirectory2(false));
                connectSession();
            }
        }
    }

    public void mouseEntered(MouseEvent me) {
        if (buttons.contains(me.getSource())){
            Component target = (Component)me.getSource();
            try {
                getAppletContext().showStatus (((Button)target).getLabel());
            }
            catch (Exception e) {
                return;
            }

            target.setBackground(buttonHoverBackground);
            target.setForeground(buttonHoverForeground);
        }

        else {
            getAppletContext().showStatus(version);
        }

        if (me.getSource() == localCdupIcon) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        if (me.getSource() == remoteCdupIcon) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        if (me.getSource() == secureIcon && mode == 1) {
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    public void mouseReleased(MouseEvent me) {
        if (popupWindow != null){
  	  		popupWindow.hide();
  			popupWindow.setVisible(false);
  		}
   	}
   
   public void mouseClicked(MouseEvent me) {
   }
    
	public void openInExplorer(){
	    int ms = client.getServerMode();
	    if (ms != 2){
			client.getServerMode();
		}
	    Vector selectedVec = getLocalSelection();

	    if (selectedVec.size() == 0) {
			Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	   		return;
		}
		  
		Process oProc = null;

		if (selectedVec != null && selectedVec.size() > 0){
		    String selItem = (String)selectedVec.elementAt(0);
		    try {
		    	 Runtime.getRuntime().exec(new String[] {"explorer", selItem});
		     } catch (Exception e){}
		}
    }
    
	public void itemStateChanged(ItemEvent ie) {
	    if (client.isBusy()) return;
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    if (ie.getItemSelectable() == driveChoice){
			if (client.setLocalDrive(driveChoice.getSelectedItem())){
				refreshLocal();
				localPathField.setText(client.getLocalPath());
			} 
		
			else if (client.isWindows()){
				driveChoice.select(client.getCurrentDrive());
				showError(strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.DRIVE"));
			} 
			else if (client.isMac()){
			driveChoice.select(client.getCurrentDrive());
			}
		
	    }
		else if (ie.getItemSelectable() == localView && showFileInfoBar){
		    try {
		    Vector items = localView.getItems();
		    String currentPath = client.getLocalPath();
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

				String sizeField = "";
				if (client.isShowProgress()){
			    	sizeText = SizeFormatter.parseSize(client.getLocalSize(chosen));
				}
				else {
				sizeText = "" + client.getLocalSize(chosen);
				}
				
				String dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getLocalModified(chosen));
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
		
		else if (ie.getItemSelectable() == remoteView && showFileInfoBar) {
		    try {
		    Vector items = remoteView.getItems();
		    String currentPath = client.getCurrentDirectory2(false);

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
				
				chosen = chosen.endsWith("*") ? chosen.substring(0, chosen.length() -1) : chosen;		     
					
				String sizeText = "";

				String sizeField = "";
				if (client.isShowProgress()){
			    		sizeText = SizeFormatter.parseSize(client.getRemoteSize(chosen));
				}
				else {
					sizeText = "" + client.getRemoteSize(chosen);
				}
				
				String dateText = new SimpleDateFormat("MM-dd-yy HH:mm").format(client.getRemoteModified(chosen));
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
	    updateStatus();   
	    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
    
	public void actionPerformed(ActionEvent ae) {
	    
	    if (client.isBusy()) return;
	    
	    String source = ae.getSource().toString();
	    
	    if (buttons.contains(ae.getSource())){
	        Component target = (Component)ae.getSource();
	        target.setBackground(buttonBackground);
	        target.setForeground(buttonForeground);
	    }
	    
	    setCursor(new Cursor(Cursor.WAIT_CURSOR));
	    
	    if (ae.getSource() == helpButton) {
		showHelp();
	    }
	    
	    if (ae.getActionCommand().equals("CLEARDISPLAY")){
		messageArea.setText("");
	    }
	    
	    if (ae.getActionCommand().startsWith("CUSTOMRD")){
		
		int selectedIndex = remoteView.getSelectedIndex();
		
		String selectedFile = "";
		if (selectedIndex !=-1){
		    selectedFile = remoteView.getItem(selectedIndex);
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
		
		if (!selectedFile.startsWith(client.getRemoteSeparator())) {
		    selectedFile = client.getCurrentDirectory2(false) + client.getRemoteSeparator() + selectedFile;
		}
		
		if (cmd.indexOf("?") != -1) {
		    cmd += "&uftpdiritem="+selectedFile; 
		} 
		else {
		    cmd += "?uftpdiritem="+selectedFile; 
		}       	  
		
        showUrl(cmd, target);
		
	    }
	    
	    else if (ae.getActionCommand().startsWith("CUSTOMRF")) {
		
		int selectedIndex = remoteView.getSelectedIndex();
		
		String selectedFile = "";
		if (selectedIndex !=-1){
		    selectedFile = remoteView.getItem(selectedIndex);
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
		
		selectedFile = client.getCurrentDirectory2(false) + client.getRemoteSeparator() + selectedFile;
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
		int selectedIndex = localView.getSelectedIndex();
		if (selectedIndex > -1) {
		    selectedFile = localView.getItem(selectedIndex);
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
		int selectedIndex = localView.getSelectedIndex();
		if (selectedIndex > -1) {
		    selectedFile = localView.getItem(selectedIndex);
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
	    	    
	    if (ae.getSource() == localPathField) {
		if (client.setLocalDir(localPathField.getText())){
		    if (client.isWindows() || client.isMac()){
			driveChoice.select(client.getCurrentDrive());
		    }
		    
		    refreshLocal();
		} else {
		    
		    localPathField.setText(client.getLocalPath());
		}
	    }
		
		if (ae.getSource() == remotePathField) {
		    if (client.changeRemoteDirectory(remotePathField.getText())){
			refreshRemote();
		    } else {
			
			String cDir = client.getCurrentDirectory2 (false);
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

	    else if (ae.getSource() == remoteView && !ae.getActionCommand().equals("DND") && !ae.getActionCommand().equals("DNDEXTERNAL")){
	  
		   	String selItem = "";
	        int selectedIndex = remoteView.getSelectedIndex();
	        if (selectedIndex != -1){
	            selItem = remoteView.getItem(selectedIndex);
	        }       
		   
			if (ae.getActionCommand().equals("DROP")){
				if (dragging && canDrag() && showGetButton){
					popupWindow.hide();
  					popupWindow.setVisible(false);
  					popupWindow.dispose();
  					popupWindow = null;
					Rectangle currentRect = new Rectangle(localPanel.getLocationOnScreen(),
						new Dimension(localPanel.getSize().width, localPanel.getSize().height));
					Point myPoint = remoteView.getScrollPosition();
					
					if (currentRect.contains(myPoint)){
 						((FileListPanel)localView).setScrollPosition(myPoint);
					
						int sel = localView.getSelectedIndex();
		    			if (sel != -1){
						  
							String selFile = localView.getItem(sel);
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
			    remoteView.refresh();
	    	}
     	
	    	else if (ae.getActionCommand().equals("REFRESH")) {
	   			refreshRemote();
	    	}
     	
		 	else if (ae.getActionCommand().equals("MAKEDIR")) {
	   			makeDirRemote();
	    	}

	    	else if (ae.getActionCommand().equals("CHANGEDIR")) {
	   			changeRemoteDir();
	    	}
	    
	    	else if (ae.getActionCommand().equals("SITE")){
	   			siteCommand();
	    	} 
        	     
		    else if(ae.getActionCommand().equals("DIRINFO")){
	    		showRemoteDirInfo();
	    	}
	
	    	else if (ae.getActionCommand().equals("NAME")){
			client.setSortField(0);
			refreshRemote();
	    	}
		
	    	else if (ae.getActionCommand().equals("DATE")){
			client.setSortField(2);
			refreshRemote();
	    	}

	    	else if (ae.getActionCommand().equals("SIZE")){
			client.setSortField(1);
			refreshRemote();
	    	}
			else if (ae.getActionCommand().equals("SHOWHIDDEN")){
			client.setShowHiddenFiles(true);
			refreshRemote();
			}
		
			else if (ae.getActionCommand().equals("SORTEXTENSION")){
			client.setSortField(3);
			refreshRemote();
			}        
	    		
	    	else if (ae.getActionCommand().equals("RENAME")){
	   			renameRemote();
	    	}
	    	
	    	else if (ae.getActionCommand().equals("OPEN")){
			openLocal(false);
	    	}

		else if (ae.getActionCommand().equals("OPENWITH")){//Open With
			openLocal(true);
		}    

            else if (ae.getActionCommand().equals("EXPLORE")){
		if (selItem.equals(".." + client.getRemoteSeparator())){
		    client.goBack();
		    refreshRemote();
		} else if (selItem.endsWith(client.getRemoteSeparator())){
		    selItem = selItem.substring(0,selItem.length()-1);
		    client.changeRemoteDirectory(selItem);
		    refreshRemote();
		}
            }

            else if (selItem.startsWith("..")) {
                client.goBack();
                refreshRemote();
            }	    	

	    else if (selItem.startsWith("|")){
		selItem = selItem.replace('|', client.getRemoteSeparator().charAt(0));
		client.changeRemoteDirectory(selItem);
		refreshRemote();
	    }

	    else if (selItem.endsWith(client.getRemoteSeparator())) { 
		selItem = selItem.substring(0,selItem.length()-1);
		client.changeRemoteDirectory(selItem);
		refreshRemote();
	    }

	    else if (selItem.endsWith("*")) { 
		selItem = selItem.substring(0,selItem.length()-1);
		client.changeRemoteDirectory(selItem);
		refreshRemote();
	    }
		
		else if (selItem.endsWith(client.getRemoteSeparator() + "%")) {
		client.changeRemoteDirectory(selItem);
		refreshRemote();
	    }

	    else if (doubleClickTransfer && getEnabled) { 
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
	    
	    else if (ae.getSource() == localView && !ae.getActionCommand().equals("DND") && !ae.getActionCommand().equals("DNDEXTERNAL")){
	  
	    String selItem = "";
	    int selectedIndex = localView.getSelectedIndex();
	    if (selectedIndex > -1){
	      selItem = localView.getItem(selectedIndex);
	    }	    
			
			if (ae.getActionCommand().equals("DROP")){
				if (dragging && canDrag() && showPutButton){
					popupWindow.hide();
  					popupWindow.setVisible(false);
  					popupWindow.dispose();
  					popupWindow = null;
					Rectangle currentRect = new Rectangle(remotePanel.getLocationOnScreen(),
						new Dimension(remotePanel.getSize().width, remotePanel.getSize().height));
					Point myPoint = localView.getScrollPosition();
					if (currentRect.contains(myPoint)){
						remoteView.setScrollPosition(myPoint);
						int sel = remoteView.getSelectedIndex();
		    			if (sel != -1){
							String selFile = remoteView.getItem(sel);
							
							if (selFile.endsWith(client.getRemoteSeparator())){
								client.setDropTarget(selFile);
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
			localView.refresh();
	    	}
        
	    	else if (ae.getActionCommand().equals("REFRESH")) {
	   			refreshLocal();
	    	}
        
	    	else if (ae.getActionCommand().equals("MAKEDIR")) {
	   			makeDirLocal();
	    	}
	    
	    	else if (ae.getActionCommand().equals("CHANGEDIR")) {
	   			changeLocalDir();
	    	}

	    	else if (ae.getActionCommand().equals("DIRINFO")) {
	   			showLocalDirInfo();
	    	}
        
		else if (ae.getActionCommand().equals("NAME")){
			client.setLocalSortField(0);
			refreshLocal();
	    	}

	    	else if (ae.getActionCommand().equals("DATE")){
			client.setLocalSortField(2);
			refreshLocal();
	    	}

	    	else if (ae.getActionCommand().equals("SIZE")){
			client.setLocalSortField(1);
			refreshLocal();
	    	}

		else if (ae.getActionCommand().equals("SORTEXTENSION")){
			client.setLocalSortField(3);
			refreshLocal();
			}    
        	else if (ae.getActionCommand().equals("OPEN")){
			openRemote(false);
	    	}

		else if (ae.getActionCommand().equals("OPENWITH")){
			openRemote(true);
		}
		
		else if (ae.getActionCommand().equals("WINDOWSEXPLORE")){
			openInExplorer();
		}

		else if (ae.getActionCommand().equals("COMMANDPROMPT")){
			openCommandPrompt();
		}

            else if (ae.getActionCommand().equals("EXPLORE")){
		if (selItem.equals(".." + client.getLocalSeparator())){
		    client.navigateUp();
		    refreshLocal();
		} else if (selItem.endsWith(client.getLocalSeparator())){
		    selItem = selItem.substring(0,selItem.length()-1);
		    String localPath = client.getLocalPath();
		    if (localPath.endsWith(client.getLocalSeparator())){
		   	localPath = localPath.substring(0, localPath.length() -1);
		    }
		    client.setLocalDir(localPath + client.getLocalSeparator() + selItem);
		    if (client.isWindows() || client.isMac()){
			driveChoice.select(client.getCurrentDrive());
		    }
		    refreshLocal();
		}
            }

            else if (selItem.equals("DESKTOP")) {
                client.setSpecialFolder(0);
                if (client.isWindows() || client.isMac()) {
                    driveChoice.select(client.getCurrentDrive());
                }

                refreshLocal();
            }

            else if (selItem.equals("MYDOCS")) {
                client.setSpecialFolder(3);
                if (client.isWindows() || client.isMac()) {
                    driveChoice.select(client.getCurrentDrive());
                }

                refreshLocal();
            }
            
             else if (selItem.equals("HOME")) {
                client.setSpecialFolder(1);
                if (client.isWindows() || client.isMac()) {
                    driveChoice.select(client.getCurrentDrive());
                }

                refreshLocal();
            }
            
             else if (selItem.equals("NETHOOD")) {
                client.setSpecialFolder(4);
                refreshLocal();
            }
	    
	    else if (selItem.startsWith(client.getLocalSeparator())){
		client.setLocalDir(selItem);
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
		client.setLocalDir(localPath + client.getLocalSeparator() + selItem);
		if (client.isWindows() || client.isMac()){
		    driveChoice.select(client.getCurrentDrive());
		}
		refreshLocal();
	    } else if (doubleClickTransfer && putEnabled){ 
		uploadSelected();
	    }}
	    
	    if (ae.getActionCommand().equals("CONNECT") && !client.loggedIn) { 	    	
	   		connectSession();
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
	    
	    if (ae.getSource() == localDeleteBtn) {
	   		deleteLocal();
	    }
	    
	    if (ae.getSource() == localMkdirBtn) {
	   		localAction();
	    }
	    
	    if (ae.getSource() == localDirInfoBtn) {
	   		showLocalDirInfo();
	    }
	    
	    if (ae.getSource() == localRefreshBtn) {
	   		refreshLocal();
	    }
	    
	    if (ae.getSource() == localRenameBtn) {
	   		renameLocal();
	    }
        
	    if (ae.getSource() == localChdirBtn) {
	   		changeLocalDir();
	    }
	    
	    if (ae.getActionCommand().equals("MKDIR_LOCAL")) {
	   			makeDirLocal();
	    }
	    	    
	    if (ae.getSource() == remoteDeleteBtn) {
	   		deleteRemote();
	    }
	    
	    if (ae.getSource() == remoteCurrentBtn) {
	   		String currentRDir = client.getCurrentDirectory2(false);
	   		if (currentRDir != null) {
		   		client.setRemoteFolder(currentRDir);
		   		refreshRemote();
	   		}
	    }
	    
	    if (ae.getSource() == remoteOpenBtn) {
                Vector items = remoteView.getItems();
                if (items.size() > 0 && !items.elementAt(0).toString().endsWith(client.getRemoteSeparator())) {
                    openSelectedDirectory();
                }
		}
	    
	    if (ae.getSource() == remoteRenameBtn) {
	   		renameRemote();
	    }
	  
	    if (ae.getSource() == remoteInfoBtn) {
	   		showRemoteDirInfo();
	    }
	    
	    if (ae.getSource() == remoteChdirBtn) {
	   		changeRemoteDir();
	    }
	    
	    if (ae.getActionCommand().equals("MKDIR_REMOTE")) {
	   		makeDirRemote();
	    }	    
	    	    
	    if (ae.getSource() == remoteSiteBtn) {
                siteCommand();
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
  	    if (client.needsReconnect() && (autoReconnect
  	    		|| !autoReconnect && confirm(strings.getProperty("DIALOG.RECONNECT.TITLE"), strings.getProperty("DIALOG.RECONNECT.MESSAGE")))) {
  	    	client.setStartDir(client.getCurrentDirectory2(false));
  	    	connectSession();
  	    }
  	    updateStatus();
  	}
  	
  	public Panel buildCustomButtons (int layoutMode) {
		Panel customPanel = new Panel();
		if (layoutMode == 0) customPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		for (int x = 0; x < localCustomDirOptions.size(); x++) {
			String mval = (String)localCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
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
    		b.setForeground(buttonForeground);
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
    		b.setForeground(buttonForeground);
    		b.addMouseListener(this);
    		b.addMouseMotionListener(this);
    		customPanel.add(b);
		}
		
	return customPanel;
	}
	
	public void openCommandPrompt(){
	    int ms = client.getServerMode();
	    if (ms != 2){
			client.getServerMode();
		}
	    Vector selectedVec = getLocalSelection();

	    if (selectedVec.size() == 0) {
			Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	   		return;
		}
		  
		Process oProc = null;

		if (selectedVec != null && selectedVec.size() > 0){
		    
		    String selItem = (String)selectedVec.elementAt(0);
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
	
	public void changePermissions() {
  
  		if (client.isBusy() || !client.isConnected()){
  			return;
  		}

	 	Vector selectedVec = getRemoteSelection();

 		if (selectedVec == null) {
  		return;
	 	}
 		if (selectedVec.size() == 0) {
	  		Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
	  		return;
 		}
       	
		String chmod = 	Dialogs.showInput(getFrame(), strings.getProperty("DIALOG.CHMOD.TITLE"), strings.getProperty("DIALOG.CHMOD.MESSAGE"), false, true);
		if (selectedVec.size() != 0 && chmod != null && !chmod.equals("")){
			try {
				client.chmodRemote(selectedVec, chmod);
			} catch (Exception ftpx){
				ftpx.printStackTrace();
			} 
		}
   	}
   	
   	public boolean canDrag() {
   		return (showLocalList && showRemoteList && dropEnabled);
   	}
   	
   	public void synchronize() {
   	  
  		if (client.isBusy() || !client.isConnected()){
	 		return;
  		}

		client.setSyncPriority(syncPriority);
	}   	
	   	
   	public void refreshVolumes() {
   	    updateDriveList(true);
   	}
    
    public void updateDriveList(boolean justUpdate) {
   	    if (client.isWindows() || client.isMac()){
            String rts[] = client.getRoots();
   	    
    	    if (rts.length > driveChoice.countItems()) { //added disk      
        		String newVolume = "";
	    		Vector currentVolumes = new Vector();
	    		for (int v = 0; v < driveChoice.countItems(); v++) {
	        		currentVolumes.addElement(driveChoice.getItem(v));  
	    		}
	    
	    		for (int i = 0; i < rts.length; i++) {
	        		if (!currentVolumes.contains(rts[i])) {
	        		    newVolume = rts[i];
	        		}
	    		} 
	    
	    		driveChoice.add(newVolume);
	    		validate();
	    
	    		if (justUpdate && confirm(strings.getProperty("DIALOG.NEWVOLUME.TITLE"),
	                                          strings.getProperty("DIALOG.NEWVOLUME.MESSAGE"))) {
					driveChoice.select(newVolume);
		    		client.setLocalDrive(newVolume);
		    		refreshLocal();
	    		} 
	    		else {
	        		driveChoice.select(client.getCurrentDrive().toUpperCase());
	    		}
    		} 
    		else if (rts.length < driveChoice.countItems()) { //removed drive
	    		driveChoice.removeAll();
	    
	    		for (int i = 0; i < rts.length; i++) {
	        		driveChoice.add(rts[i]);
			}
	    
	    		validate();
	    
	    		if (client.isWindows()) {
	        		driveChoice.select(rts[1]);
	        		client.setLocalDrive(rts[1]);
	    		}
	    		else {
	                driveChoice.select(rts[0]);
	                client.setLocalDrive(rts[0]);
				}
        
			refreshLocal();
	    }
	}}
    
	public void createFileTrees(){
	
		if (classicFileList){
	    	localView = new ClassicFileView();
			remoteView = new ClassicFileView();
	    
			localPanel = new Panel(new BorderLayout());
            localPanel.add( (Component)localView);
    
			remotePanel = new Panel(new BorderLayout());
			remotePanel.add( (Component)remoteView);
        
	    	if (client.isMac()){
	        	localView.setLabel(strings.getProperty("LABEL.FINDER"));
	    	} else {
	        	localView.setLabel(strings.getProperty("LABEL.MYCOMPUTER"));
	    	}
	    	localView.setProperties(strings);
	    	remoteView.setProperties(strings);
	    
		} else {
	    	localView = new FileListPanel();	    

            ((FileListPanel) localView).setFolderIcon(loadImage("/images/folder.gif"));
            ((FileListPanel) localView).setFolderOpenIcon(loadImage("/images/folderopen.gif"));
	    
	    	if (client.isMac()){
           		((FileListPanel)localView).setComputerIcon(loadImage("/images/finder.gif"));
		   	} else {
	        	((FileListPanel)localView).setComputerIcon(loadImage("/images/computer.gif"));
	    	}
	    
           ((FileListPanel)localView).setVolumeIcon(loadImage("/images/volume.gif"));        
           ((FileListPanel) localView).setFileIcon(loadImage("/images/file.gif"));
           ((FileListPanel)localView).setSpecialIcon(loadImage("/images/link.gif"));
           ((FileListPanel)localView).setHostIcon(loadImage("/images/cdup.gif").getScaledInstance(18,15,Image.SCALE_FAST));
           ((FileListPanel)localView).setDesktopIcon(loadImage("/images/desktop.gif"));
           ((FileListPanel)localView).setDocumentsIcon(loadImage("/images/mydocs.gif"));
           ((FileListPanel)localView).setFloppyIcon(loadImage("/images/floppy.gif"));
           ((FileListPanel)localView).setHomeIcon(loadImage("/images/home.gif"));
           ((FileListPanel)localView).setNetHoodIcon(loadImage("/images/network.gif"));
	    
	    ScrollContainer localScroll = new ScrollContainer();
	    localScroll.setBackground(Color.white);
	    localScroll.addComponent ( (Component)localView);
           localScroll.add ( (Component)localView);
           ((FileListPanel)localView).setScrollContainer(localScroll);
           ((FileListPanel)localView).setRightClickEnabled(enableRightClick);
	    ((FileListPanel)localView).setKeyDeleteEnabled(enableKeyboardShortcuts);
           ((FileListPanel)localView).setChmodEnabled(false);
           ((FileListPanel)localView).setLocalMode(true);
	    
                ((FileListPanel)localView).setProperties(strings);
	    
	    	if (client.isMac()){
	        	localView.setLabel(strings.getProperty("LABEL.FINDER"));
		    } else {
	        	localView.setLabel(strings.getProperty("LABEL.MYCOMPUTER"));
		    }
	    
           ((FileListPanel)localView).setShowSizeAndDate(showSizeAndDate);
	    
	    for (int x = 0; x < localCustomFileOptions.size(); x++) {
			String mval = (String)localCustomFileOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                ((FileListPanel)localView).addCustomFileOption(strtok.nextToken("|"));
           }
	    	    
	    for (int x = 0; x < localCustomDirOptions.size(); x++) {
			String mval = (String)localCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                ((FileListPanel)localView).addCustomDirOption(strtok.nextToken("|"));
            }
	    	    
	    remoteView = new FileListPanel();
           ((FileListPanel)remoteView).setFolderIcon(loadImage("/images/folder.gif"));
           ((FileListPanel)remoteView).setFolderOpenIcon(loadImage("/images/folderopen.gif"));
           ((FileListPanel)remoteView).setComputerIcon(loadImage("/images/computer.gif"));
           ((FileListPanel) remoteView).setFileIcon(loadImage("/images/file.gif"));
           ((FileListPanel)remoteView).setSpecialIcon(loadImage("/images/link.gif"));
           ((FileListPanel)remoteView).setHostIcon(loadImage("/images/cdup.gif").getScaledInstance(18,15,Image.SCALE_FAST));
           ((FileListPanel)remoteView).setRightClickEnabled(enableRightClick);
	    ((FileListPanel)remoteView).setSortDescending(true);
	    ((FileListPanel)remoteView).setKeyDeleteEnabled(enableKeyboardShortcuts);
	    
	    ScrollContainer sc = new ScrollContainer();
	    sc.setBackground(Color.white);
	    sc.addComponent ( (Component)remoteView);
           ((FileListPanel)remoteView).setScrollContainer(sc);
           ((FileListPanel)remoteView).setChmodEnabled(true);
           ((FileListPanel)remoteView).setLocalMode(false);
           ((FileListPanel)remoteView).setShowSizeAndDate(showSizeAndDate);
           ((FileListPanel)remoteView).setProperties(strings);

	    for (int x = 0; x < remoteCustomFileOptions.size(); x++) {
			String mval = (String)remoteCustomFileOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                ((FileListPanel)remoteView).addCustomFileOption(strtok.nextToken("|"));
           }
	    	    
	    for (int x = 0; x < remoteCustomDirOptions.size(); x++) {
			String mval = (String)remoteCustomDirOptions.elementAt(x);
			StringTokenizer strtok = new StringTokenizer(mval);
                ((FileListPanel)remoteView).addCustomDirOption(strtok.nextToken("|"));
            }
	    
	    /**
	     * For Windows Mode
	     */
	    if (client.getLocalSeparator().equals("\\")){
            ((FileListPanel) localView).setWindowsMode(true);
            ((FileListPanel) remoteView).setWindowsMode(true);
           }
            
	    localPanel = new Panel(new BorderLayout());
            localPanel.add(localScroll);
	
	    remotePanel = new Panel(new BorderLayout());
            remotePanel.add(sc);
        }
    	    
    	localView.setCurrentPath(client.getLocalSeparator());
    	   	
	localView.addActionListener(this);
	localView.addItemListener(this);
	localView.addKeyListener(this);
        localView.addMouseMotionListener(this);
	
	remoteView.setCurrentPath(client.getRemoteSeparator());
	
	remoteView.addActionListener(this);
	remoteView.addItemListener(this);
	remoteView.addKeyListener(this);
	remoteView.addMouseMotionListener(this);
    }
    
    public void disconnect() {
	
		int ms = client.getServerMode();
		if (ms != 2){
			client.getServerMode();
		}
	
		secureIcon.setIcon(loadImage("/images/nonsecure.gif"));
		secureIcon.repaint();
	
		disconnectedIcon.setIcon(loadImage("/images/disconnected.gif"));
		
		disconnectedIcon.repaint();
		remoteInfoLabel.setText("");
		statusLabel.setText(strings.getProperty("MESSAGE.DISCONNECTED"));
	
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	
		client.disconnect();
	    
	   	if (!lockInitialDir){
			client.setStartDir("");
		}
	
		noHostLabel.setText(strings.getProperty("LABEL.NOHOST"));
		
		remotePathField.setText("");
		remoteView.setItems(new Vector());
		remoteLoaded = false;
		
		log(strings.getProperty("MESSAGE.DISCONNECTED")+"\n");
    }
    
    public void downloadAs() {
   	    if (client.isBusy()) return;
            
            if (!client.isConnected()) {
                Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);
                return;
            }
    	    
	    Vector selectedVec = getRemoteSelection();

	    if (selectedVec.size() == 0) {
	    	Dialogs.showMessage(getFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);
				return;
	    }

	    String selectedItem = selectedVec.elementAt(0).toString();
	    String selectedFilename = selectedItem.substring(selectedItem.lastIndexOf(client.getRemoteSeparator())+1);
	    
            String ux = Dialogs.showSaveAs(getFrame(), strings.getProperty("POPUP.DOWNLOADAS"),
                strings.getProperty("HEADER.FILENAME"), selectedFilename, false, true);

	    if (ux == null || ux.equals("")){
		return;	    	    	
	    }	

	    Hashtable renameMap = new Hashtable();
	    renameMap.put(selectedVec.elementAt(0), ux);		    
	     
	    client.setRenameMap(renameMap);

	    try {
		client.startDownload(selectedVec);		
	    	} catch (Exception ex){ex.printStackTrace();}
    	}
    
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
    
    void showUrl(String url, String target) {
        try {
                    URL outurl = null;
                    if (url.startsWith("http")) {
                        outurl = new URL(url);
                    }
                    else if (url.startsWith("/")) {
                        outurl = new URL(getCodeBase().getProtocol() + "://" + getCodeBase().getHost() + ":" + getCodeBase().getPort() + url);
                    }
                    else {
                        outurl = new URL(getCodeBase().toString() + "//" + url);
                    }
                    
                    System.out.println(outurl.toString());
                    getAppletContext().showDocument(outurl, target);
                }
                catch (Exception murlex) {
                    log(murlex.getMessage());
                    murlex.printStackTrace();
                }            
    }
    
    public void showAboutDialog() {
        Dialog dw = null;
        UnlimitedFTPClosure3 ok = new UnlimitedFTPClosure3(this, strings.getProperty("DIALOG.OK"));
        
        String title = strings.getProperty("DIALOG.ABOUT.TITLE")+" "+ productName + " ";
        new AboutDialog(getFrame(),title,productName, version, ok, getAppletContext());
    }
    
}
