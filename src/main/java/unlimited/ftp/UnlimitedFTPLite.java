/*
 * Applet front end for a two-pane file transfer client: a local file list on the left, a remote
 * list on the right, button columns, a toolbar, an ASCII/binary chooser and a log area. init picks
 * a platform code and loads strings and licence state. initialize then reads applet parameters and
 * cookies into the FtpClient2 held in client, and buildMainPanel lays out the AWT components;
 * start positions the local list and may connect at once. Every button, path field and list event
 * goes to actionPerformed, which dispatches on the event source or action command to methods that
 * call client and then relist a pane. The client reports back through callbacks such as onMessage,
 * confirm and showProgress, while the Connection and TransferStatus objects notify update as
 * Observables; updateButtonStates runs after each event so only actions that fit the connection
 * state and list counts stay enabled.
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
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Vector;

import netscape.javascript.JSObject;

import session.Connection;
import unlimited.archive.Crypto;
import unlimited.archive.StringScrambler;
import unlimited.filebrowser2.AboutDialog;
import unlimited.filebrowser2.BusyDialog;
import unlimited.filebrowser2.ConnectDialog;
import unlimited.filebrowser2.Dialogs;
import unlimited.filebrowser2.FileListPanel;
import unlimited.filebrowser2.FileView;
import unlimited.filebrowser2.IconItem;
import unlimited.filebrowser2.ProgressDialog;
import unlimited.filebrowser2.ScrollContainer;
import unlimited.filebrowser2.StatusIcon;
import unlimited.filebrowser2.TransferDialog;
import unlimited.filebrowser2.VerticalStackLayout;
import unlimited.net.ModelState;
import unlimited.net.TransferStatus;

public class UnlimitedFTPLite extends FtpApplet   implements ActionListener, ItemListener
{
    String productName = "UnlimitedFTP Lite";
    String appVersion = "v2.8.2";  //$NON-NLS-1$
    /**
     * initialize appends this marker to the title only when it does not begin with '#'.
     */
    String timestampMarker = "#datetimestamp#"; //$NON-NLS-1$
    /**
     * Built once in initialize; start prints it to standard output and writes it as the first log
     * line.
     */
    String fullAppTitle = "";  //$NON-NLS-1$
    /**
     * Set from isLicensed in init. When false, ads are loaded, a banner is placed above the pane
     * labels, pending transfers in update are not started and start logs the non-commercial
     * notice.
     */
    boolean licensed = false;
    /**
     * Cleared together with started in init when hasUserHome fails, so that start only runs its
     * rejection branch.
     */
    boolean appletAccepted = true;
    /**
     * Taken from the rejectPermissionURL parameter; start opens it in the same frame when it is
     * not empty.
     */
    String rejectedURL = "";  //$NON-NLS-1$
   
    //ASCII/Binary
    public static final int MODE_ASCII = 0;
    public static final int MODE_BINARY = 1;
    public static final int MODE_AUTO = 2;
    
    //Sort Modes
    public static final int SORT_NONE = 0;
    public static final int SORT_NAME = 1;
    public int sortMode = SORT_NONE;  //sort or unsort

    /**
     * Holds the single busy dialog opened by showBusy or showBusyWithCancel; hideBusy
     * hides it, disposes it and sets this back to null.
     */
    BusyDialog busyDialog = null;

    //Settings
    public String statusVisible = "true";  //$NON-NLS-1$
    public String showButtons = "true";  //$NON-NLS-1$
    /**
     * When true, the per-pane button columns use a GridLayout with a fixed number of rows (7
     * local, 8 remote); when false, a VerticalStackLayout with 5-pixel gaps.
     */
    public boolean useGridLayout = true;
    public String defaultBackgroundRgb = "255,255,255";  //$NON-NLS-1$
    public String defaultTextRgb = "0,0,0";  //$NON-NLS-1$
    public String defaultButtonRgb = "200,200,200";  //$NON-NLS-1$
    public String defaultShadowRgb = "125,125,125";  //$NON-NLS-1$
    /**
     * When true, actionPerformed reconnects after a lost connection without asking, and update
     * retries the login while autoConnect is also set.
     */
    public boolean reconnectAllowed = false;
    /**
     * Set from the AUTOCONNECT parameter. start then connects immediately, connect skips its
     * dialog when user and host are known, the toolbar leaves out connect and disconnect, and
     * cookies are neither read for credentials nor written.
     */
    public boolean autoConnect = false;
    /**
     * These appearance switches are strings, not booleans; buildMainPanel shows the log area only
     * when showLogPanel is exactly "true".
     */
    public String showLogPanel = "true";  //$NON-NLS-1$
    /**
     * Holds one of the MODE_ codes; loadCommonSettings sets it from the ASCBIN parameter, and
     * getTransferMode reports it as the mode for the next transfer.
     */
    public int transferMode = MODE_ASCII;
    boolean showAsciiBinary = true;
    /**
     * Comma-separated RGB text from the BACKGROUND parameter. It is passed to parseColor for the
     * main panel and the default header background, and for the buttons when
     * client.useBackgroundColor is true.
     */
    public String background;
    public boolean useSystemColors = false;
    /**
     * From the enableCookies parameter; it gates the cookie fallbacks for user, server and port
     * and the cookie writes in connect.
     */
    public boolean enableCookies = true;
    /**
     * From ENCRYPTPARAMETERS; when set, loadCredentials passes user and password through
     * Crypto.decrypt and then cipher.unmunge, in that order.
     */
    public boolean encryptParameters = false;
    
    //Help
    public String helpLocation = ""; //$NON-NLS-1$

    /**
     * Cleared by disconnect.
     */
    public boolean connected = false;
    /**
     * Colours parsed from applet parameters in loadCommonSettings; buttonBackground and buttonTextColor
     * are also reapplied to a button each time it fires an action.
     */
    public Color buttonBackground,buttonHoverBackground,buttonHoverTextColor,buttonTextColor,headerTextColor,headerBackground,drivesForeground;
    public Color drivesBackground,asciiBinaryTextColor;

    //Optional components
    public boolean showLocalButtons = true;
    public boolean showRemoteButtons = true;
    public boolean showLocalTree = true;
    public boolean showRemoteTree = true;
    public boolean showLocalToolbar = true;
    public boolean showRemoteToolbar = true;
    public boolean showLocalLabels = true;
    /**
     * buildMainPanel reads the header and label switches and showInfoBar; the header switches also
     * decide whether each path field is placed.
     */
    public boolean showLocalHeader = true;
    public boolean showRemoteHeader = true;
    public boolean showLocalLabel = true;
    public boolean showRemoteLabel = true;
    public boolean showInfoBar = false;


    public boolean showStatusBar = true;
    public boolean showHiddenFiles  = false;

    public boolean allowOverwrite = false;
    public boolean resumeTransfers  = false;
    /**
     * answerYesToAll makes confirm return 0 without a dialog, and answerNoToAll makes it return 3
     * without a dialog.
     */
    boolean answerYesToAll  = false;
    boolean answerNoToAll  = false;
    boolean firstStart = true;
    int retryCount2 = 0;
    
    StatusIcon statusIcon  =  null; 
    
    // Local Tree Header
    Label titleLabel;
    Label localLabel;
    Label remoteLabel;
    Label localInfoLabel;
    Label remoteInfoLabel;
    /**
     * When not empty, remoteHeaderText replaces the host name in the remote header and view label,
     * and in the upload confirmation text.
     */
    String remoteHeaderText  = "";  //$NON-NLS-1$
    String savedLocalDir = "";  //$NON-NLS-1$
    TextField remotePathField;
    IconItem localPathView;
    TextField localPathField;
    IconItem remotePathView;

    StatusIcon localDirectoryMarker = null;
    StatusIcon remoteDirectoryMarker = null;
    
    /**
     * Status text; buildStatusPanel resets it to the localized disconnected message and update
     * sets the connected message.
     */
    Label statusLabel = new Label("Disconnected.");  //$NON-NLS-1$
    Choice connectionChoice;
    boolean choiceLoaded = false;
    boolean keepPartialFiles = false;
        
    // File Lists
    FileView localTree;
    Panel localTreePanel = null;
    /**
     * Both views are FileListPanel instances created in createTrees; the many casts to
     * FileListPanel rely on that.
     */
    FileView remoteTree;
    Panel remoteTreePanel = null;
    /**
     * Display flags copied into the views near the end of buildMainPanel, after createTrees has
     * created them.
     */
    boolean localTreeVisible = true;
    boolean remoteTreeVisible = true;
    boolean remoteDeleteEnabled  = true;
    boolean remoteRenameEnabled  = true;
    boolean remoteOpenEnabled = true;
    boolean remoteChmodAllowed = true;
    boolean localTransferEnabled = true;
    boolean remoteTransferEnabled = true;
    boolean localDeleteEnabled = true;
    boolean localRenameEnabled = true;
    boolean localOpenEnabled = true;
    boolean treesLocked  = false;
    
    // Buttons
    Button putButton;
    Button syncButton;
    Button getButton;
    Button connectButton;
    Button disconnectButton;

    Button localDeleteButton;
    Button localViewButton;
    Button localDirInfoButton;
    Button localRefreshButton;
    Button localRenameButton;

    Button localChangeDirButton;
    Button localMakeDirButton;
    Button unusedButton;

    Button remoteDeleteButton;
    Button remoteViewButton;
    Button remoteDirInfoButton;
    Button remoteRefreshButton;
    Button remoteRenameButton;
    Button remoteChangeDirButton;
    Button remoteMakeDirButton;
    Button siteButton;
    Button aboutButton;
    Button helpButton;


    // Log
    TextArea logArea;
    /**
     * Radio group for the transfer mode; getTransferMode reads asciiCheckbox whenever the mode is not
     * MODE_AUTO.
     */
    CheckboxGroup transferGroup;
    Checkbox asciiCheckbox;
    Checkbox binaryCheckbox;
    Checkbox autoCheckbox;


    ProgressDialog buttonBar;
    /**
     * Filled in createButtons. buildMainPanel walks it to colour every button and register the
     * listener, and actionPerformed uses it to tell button events from list and field events.
     */
    Vector buttonList;


    // layout
    Panel logPanel;

    // selections
    Vector localSelection = new Vector();
    Vector remoteSelection = new Vector();

    // Misc
    boolean transferActive  = false;
    boolean selectAllRemote = false;
    /**
     * update starts the matching transfer once the connection is no longer busy, but only when
     * exactly one of pendingUpload and pendingDownload is set and the copy is licensed.
     */
    boolean pendingUpload  = false;
    boolean pendingDownload  = false;
    /**
     * askBeforeOverwrite makes askOverwrite ask with a dialog instead of answering 0; confirmTransfers
     * makes uploadSelected and downloadSelected ask for approval of the destination first.
     */
    boolean askBeforeOverwrite = false;
    boolean confirmTransfers = false;

    String lastMessage  = "";  //$NON-NLS-1$

    //FTP Processor
    
    FtpClient2 client;
    
    /**
     * Returned by client.connect and observed by this class; update compares the notifying object
     * against it to tell connection events from transfer events.
     */
    Connection connection = null;
    /**
     * Set and observed by showProgress.
     */
    TransferStatus transferTask = null;
    
    // util for encryption
    StringScrambler cipher = new StringScrambler();
    
    /**
     * Cleared only in init when hasUserHome fails; while it is false, start does nothing except
     * the rejection handling.
     */
    boolean started = true;

    // Encryption
    boolean encryptedParams = false;
    /**
     * When encryptedParams is set and this is not, connect decrypts host, user and password with
     * cryptKey and then sets this flag, so a later connect does not decrypt the already decrypted
     * values a second time.
     */
    boolean decrypted = false;
    String cryptKey = "";  //$NON-NLS-1$
    
    // client console
    boolean consoleEnabled = true;
    
    boolean mouseDragging = false;
    Point lastClick = new Point();
    Window ownerWindow = null;
    boolean closing = false;
    boolean windowActive = true;
    Window dialogWindow  = null;
    boolean dialogOpen = false;
    Vector localItems = new Vector();
    Vector localDirInfo = new Vector();
    Vector remoteItems = new Vector();
    Vector remoteDirInfo = new Vector();
    Hashtable settingsTable2 = new Hashtable();
    
    /**
     * Must run first in init, because every later step calls through client.
     */
    void createClient()
    {
        client = new FtpClient2();
    }
    
    /**
     * Licence check for the key given to checkLicense; init stores the result in licensed.
     */
    boolean isLicensed()
    {
        return checkLicense("FTPLITE");  //$NON-NLS-1$
    }
    
    /**
     * Sets up the client, strings and licence state, then either builds the UI or marks the applet
     * as rejected. The platform checks run in the order shown, so a JVM that passes more than one
     * test gets the first matching code, and when none matches setPlatform is not called. The
     * chosen code later decides cookie handling, the Apple-only checkbox case and extra version
     * logging in start.
     */
    public void init()
    {
        createClient();
        
        // platform codes: 0 Netscape, 1 Microsoft, 2 Sun, 3 Apple
        if(isSunJvm())
        {
            client.setPlatform(2);
        }else if(isAppleJvm())
        {
            client.setPlatform(3);
        }
        else if(isMicrosoftJvm())
        {
            client.setPlatform(1);
        }
        else if(isNetscape())
        {
            client.setPlatform(0);
        }

        // Strings must be loaded before buildMainPanel, which takes every label and button text
        // from strings.
        loadLanguage();

        licensed=isLicensed();
        if(!licensed)
        {
            loadAds();
        }
        
        // Without a user home, set-up stops here: initialize and addMainPanel are skipped, and
        // start only takes its rejection branch.
        if(!hasUserHome())
        {
            rejectedURL = getParam("rejectPermissionURL","");  //$NON-NLS-1$  //$NON-NLS-2$
            appletAccepted = false;
            started = false;
            return;
        }
        // Only platform code 1 is passed to redirectIfOldVm.
        if(client.getPlatformType()==1)
        {
            redirectIfOldVm();
        }
        
        // initialize sets the colours, transfer mode and other fields that buildMainPanel reads,
        // so it must come first.
        initialize();
        addMainPanel();
    }
    
    /**
     * Fills userName with the user name and userPassword with the password, from the USER and PASS
     * parameters. Only the user falls back to the UFTP.user cookie, and only when the parameter is
     * empty, cookies are on and autoConnect is off; the password is never read from a cookie. With
     * encryptParameters set, the value found, cookie or parameter, passes through Crypto.decrypt
     * and then cipher.unmunge. loadCommonSettings must run first because it sets enableCookies,
     * autoConnect and encryptParameters.
     */
    public void loadCredentials()
    {
        userName = getParam("USER", "");  //$NON-NLS-1$  //$NON-NLS-2$
        if(userName.compareTo("")==0 && enableCookies && !autoConnect)  //$NON-NLS-1$
        {
            userName = getCookie("UFTP.user");  //$NON-NLS-1$
        }
        if(encryptParameters)
        {
            userName = Crypto.decrypt(userName);
            userName = cipher.unmunge(userName);
        }
        userPassword = getParam("PASS",  "");  //$NON-NLS-1$  //$NON-NLS-2$
        if(encryptParameters)
        {
            userPassword = Crypto.decrypt(userPassword);
            userPassword = cipher.unmunge(userPassword);
        }
    }
    
    /**
     * Reads the connection and appearance parameters into fields. Boolean parameters count as true
     * only when getParam returns exactly "true", so "TRUE" or "yes" gives false. SERVER goes to
     * serverHost with the same cookie fallback rule as the user name, REMOTEDIR to initialRemoteDir,
     * LOCALDIR to initialLocalDir, PORT to serverPort and PASSIVE to passiveMode.
     */
    public void loadCommonSettings()
    {
        // Encrypted params
        if(getParam("ENCRYPTPARAMETERS", "false").equals("true"))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        {
            encryptParameters = true;
        }else{
            encryptParameters = false;
        }

        if(getParam("AUTOCONNECT", "false").equals("true"))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        {
            autoConnect = true;
        }
        else
        {
            autoConnect = false;
        }
        if(getParam("enableCookies", "true").equals("true"))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        {
            enableCookies = true;
        }else{
            enableCookies = false;
        }
        serverHost = getParam("SERVER", "");  //$NON-NLS-1$  //$NON-NLS-2$
        if(serverHost.compareTo("")==0 && enableCookies && !autoConnect) serverHost = getCookie("UFTP.server");  //$NON-NLS-1$
        
        initialRemoteDir = getParam("REMOTEDIR", "");  //$NON-NLS-1$  //$NON-NLS-2$

        initialLocalDir = getParam("LOCALDIR", "");  //$NON-NLS-1$  //$NON-NLS-2$
        // PORT is parsed with the default "21". The UFTP.port cookie is used only when that text
        // is not a number and cookies are on; an empty or non-numeric cookie, or cookies off,
        // gives 21. For example, PORT="abc" with cookie UFTP.port=2121 yields 2121.
        try
        {
           serverPort = Integer.parseInt(getParam("PORT", "21"));
        }catch(Exception ex)
        {
            try{
               if(enableCookies)
               {
                   serverPort = Integer.parseInt(getCookie("UFTP.port"));
               }else{
                   serverPort = 21;
               }
            }catch(Exception ex2){serverPort = 21;}
        }
        // connect passes passiveMode to client.setPassive and uses it to prefill the connect
        // dialog's passive setting.
        if(getParam("PASSIVE", "true").equals("true"))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
            passiveMode = true;
        else
            passiveMode = false;

        background = getParam("BACKGROUND", "255,255,255");  //$NON-NLS-1$  //$NON-NLS-2$
        buttonBackground = parseColor(getParam("BUTTONBACKGROUND", "220,220,220"));  //$NON-NLS-1$  //$NON-NLS-2$
        buttonHoverBackground = parseColor(getParam("buttonColorOnMouseOver", "200,200,200"));  //$NON-NLS-1$  //$NON-NLS-2$
        buttonTextColor = parseColor(getParam("buttonTextColor", "0,0,0"));  //$NON-NLS-1$  //$NON-NLS-2$
        buttonHoverTextColor = parseColor(getParam("buttonTextColorOnMouseOver", "0,0,0"));  //$NON-NLS-1$  //$NON-NLS-2$
        headerTextColor = parseColor(getParam("headerTextColor", "0,0,255"));  //$NON-NLS-1$  //$NON-NLS-2$
        // The header background defaults to the BACKGROUND text, so background must be read before
        // this line.
        headerBackground =  parseColor(getParam("headerBackgroundColor", background));  //$NON-NLS-1$
        
        drivesForeground = parseColor(getParam("drivesForegroundColor", "0,0,0"));  //$NON-NLS-1$  //$NON-NLS-2$
        drivesBackground =  parseColor(getParam("drivesBackgroundColor", "255,255,255"));  //$NON-NLS-1$  //$NON-NLS-2$
        asciiBinaryTextColor = parseColor(getParam("ascBinTextColor", "0,0,0"));   //$NON-NLS-1$  //$NON-NLS-2$

        // Unknown ASCBIN values fall through to MODE_BINARY, the same result as the default "bin".
        String asciiBinMode = getParam("ASCBIN", "bin");  //$NON-NLS-1$  //$NON-NLS-2$
        if(asciiBinMode.equals("asc"))  //$NON-NLS-1$
        {
            transferMode = MODE_ASCII;
        }else if(asciiBinMode.equals("bin"))  //$NON-NLS-1$
        {
            transferMode = MODE_BINARY;
        }else if(asciiBinMode.equals("auto"))  //$NON-NLS-1$
        {
            transferMode = MODE_AUTO;
        }else{
            transferMode = MODE_BINARY;
        }
        if(getParam("showascbin", "true").equals("true")) showAsciiBinary = true;  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        else showAsciiBinary = false;
        
        helpLocation = getParam("helpLocation", "");  //$NON-NLS-1$  //$NON-NLS-2$

    }
    
    /**
     * Configures client from system properties and applet parameters. Order matters: loadCommonSettings
     * sets the flags that loadCredentials reads, loadRetrySettings fills maxRetries and retryWait
     * before they are passed on, and initSession and clearCaches run after debug and retries
     * are set. The socket settings fall back to -1 when missing or unparsable, and a bad
     * connecttimeout leaves the client's own value unchanged.
     */
    public void initialize()
    {
        // With the marker value assigned in its field, which begins with '#', the title is the
        // product name and version only.
        if(!this.timestampMarker.startsWith("#"))  //$NON-NLS-1$
        {
            fullAppTitle = productName + " " + appVersion + " " + timestampMarker;  //$NON-NLS-1$  //$NON-NLS-2$
        }else{
            fullAppTitle = productName + " " + appVersion;  //$NON-NLS-1$
        }
        client.changeDirectory(System.getProperty("user.home"));  //$NON-NLS-1$
        client.setLocalSeparator(System.getProperty("file.separator"));  //$NON-NLS-1$
        client.setOsDescription(System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));   //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
        
        client.setListener(this);
        
        // Unlike the socket values below, these two parses are not guarded, so a non-numeric
        // bufsizeput or bufsizeget throws NumberFormatException out of initialize.
        client.setBufferSize(new Integer(getParam("bufsizeput", "512")));  //$NON-NLS-1$  //$NON-NLS-2$
        client.setTransferBufferSize(new Integer(getParam("bufsizeget", "256")).intValue());  //$NON-NLS-1$  //$NON-NLS-2$
        
        loadCommonSettings();
        // The client ignores the Connect command while its autoConnect is set.
        client.autoConnect = autoConnect;
        // credentials
        loadCredentials();
        
        loadRetrySettings();
        // Protocol and gateway URL for the client, and the security icon of the status panel.
        configureServer();
        
        client.setMaxRetries(maxRetries);
        client.setRetryDelay(retryWait);
        
        client.setDebug(debug);

        client.initSession();
        client.clearCaches();
        
        // solinger goes to setSoLinger and sotimeout to setSoTimeout; a missing or invalid
        // value gives -1 for either.
        try{
            client.setSoLinger(Integer.parseInt(getParam("solinger", "-1")));  //$NON-NLS-1$  //$NON-NLS-2$
        }catch(Exception ex){client.setSoLinger(-1);}
        
        try{
            client.setSoTimeout(Integer.parseInt(getParam("sotimeout", "-1")));  //$NON-NLS-1$  //$NON-NLS-2$
        }catch(Exception ex){ client.setSoTimeout(-1);}
        
        try{
            client.setConnectTimeout(Integer.parseInt(getParam("connecttimeout", "20000")));  //$NON-NLS-1$  //$NON-NLS-2$
        }catch(Exception ex){}
        
        // set up proxy settings
        configureProxy();
    }
    
    /**
     * Reads the protocol and gateway URL as FtpApplet does and hands both to client, whose
     * getProtocol and getServerUrl update and the connection code read.
     */
    public void configureServer()
    {
        super.configureServer();
        client.setProtocol(protocol);
        client.setServerUrl(serfoLocation);
    }

    /**
     * Places the panel from buildMainPanel in the centre. buildMainPanel sets the applet's
     * BorderLayout before it returns, so that layout is in place when the CENTER constraint is
     * applied.
     */
    public void addMainPanel()
    {
        add(buildMainPanel(), BorderLayout.CENTER);
    }
   
    
    /**
     * Builds every component and nests them into one panel. The north strip holds the optional
     * licence banner and the two pane labels. The body holds the path fields, the side-by-side
     * local and remote panes with their button columns, and the transfer chooser. The south strip
     * holds the log and toolbar. createTrees and createButtons must run before the layout code,
     * which adds their fields directly.
     */
    public Panel buildMainPanel()
    {
        // Reset here because createButtons appends to it and the styling loop below walks it.
        buttonList = new Vector();   // List of standard buttons
        
        localPathField = new TextField(12);
        localPathField.setBackground(Color.white);
        // Pressing Enter in either path field reaches actionPerformed, which changes the directory
        // or restores the current path.
        localPathField.addActionListener(this);

        logArea = new TextArea( "", 4, 95, TextArea.SCROLLBARS_VERTICAL_ONLY);  //$NON-NLS-1$
        logArea.setEditable(false);
        logArea.setBackground(Color.white);
        logArea.setFont(new Font("Courier", Font.PLAIN, 11));  //$NON-NLS-1$

        localInfoLabel = new Label("", Label.CENTER); //$NON-NLS-1$
        remoteInfoLabel = new Label("", Label.CENTER); //$NON-NLS-1$
        localLabel = new Label(strings.getProperty("LABEL.LOCALFILESYSTEM"), Label.CENTER); //$NON-NLS-1$
        remoteLabel = new Label(strings.getProperty("LABEL.NOHOST"),  Label.CENTER); //$NON-NLS-1$
        localLabel.setForeground(headerTextColor);
        remoteLabel.setForeground(headerTextColor);
        localLabel.setBackground(headerBackground);
        remoteLabel.setBackground(headerBackground);
        localLabel.setFont( new Font("helvetica", Font.BOLD, 12) ); //$NON-NLS-1$
        remoteLabel.setFont( new Font("helvetica", Font.BOLD, 12) ); //$NON-NLS-1$

        remotePathField = new TextField(12);
        remotePathField.setBackground(Color.white);
        remotePathField.addActionListener(this);

        // set up the filesystem and file server browsing panels
        createTrees();
        
        // Main button panel
        createButtons();  // click events handled by this applet

        Panel mainPanel = new Panel( new BorderLayout(5, 5));
        Panel northPanel = new Panel( new BorderLayout() );
        Panel centerRow = new Panel( new GridLayout(1,2,5,5) );
        Panel headerPanel = new Panel( new GridLayout(1,2,5,5) );
        Panel localPanel = new Panel( new BorderLayout(5,5) );

        Panel localButtons;
        if(useGridLayout) localButtons = new Panel( new GridLayout(7,1,5,5) ); else localButtons = new Panel( new VerticalStackLayout(5) );
        Panel remotePanel = new Panel( new BorderLayout(5,5) );
        Panel remoteButtons;
        if(useGridLayout) remoteButtons = new Panel( new GridLayout(8,1,5,5) ); else remoteButtons = new Panel( new VerticalStackLayout(5) );

        Panel localFieldPanel =  new Panel( new BorderLayout(2,2) );
        Panel remoteFieldPanel =  new Panel( new BorderLayout(2,2) );
        
        // local field is expandable
        GridBagConstraints gbc = new GridBagConstraints();
        // Filling horizontally with weightx 1 makes the local path field stretch across the whole
        // width of its GridBagLayout cell.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;

        Panel gridPanel = new Panel(new GridBagLayout()); // field panel
        gridPanel.add(localPathField,gbc);
        
        localFieldPanel.add(gridPanel, BorderLayout.CENTER);
        
        gridPanel = new Panel( new GridBagLayout() ); // field panel
        gridPanel.add(remotePathField,gbc);

        remoteFieldPanel.add(remotePathField, BorderLayout.CENTER);
       
        Button button;

        // Colours every button from createButtons and registers this class for its clicks. With
        // client.useBackgroundColor true, buttons take the page background instead of
        // buttonBackground.
        for (int i=0; i < buttonList.size(); i++ )
        {
                button = (Button)buttonList.elementAt(i);
                if(client.useBackgroundColor())
                {
                    button.setBackground(parseColor(background));
                }else{
                    button.setBackground(buttonBackground);
                }
                button.setForeground(buttonTextColor);
                button.addActionListener(this);
        }

        // layout section
        Panel labelRow  = new Panel(new GridLayout(1, 2, 5, 5));
        Panel remoteLabelPanel  = new Panel( new BorderLayout( ) );
        remoteLabelPanel.add( remoteLabel, BorderLayout.CENTER);

        // The two-column label row gets a cell only for each header that is shown; when a header
        // is shown but its label is hidden, an empty Label keeps the column in place.
        if(showLocalHeader)
        {
            if(showLocalLabel)
            {
                labelRow.add(localLabel);
            }
            else
            {
                labelRow.add(new Label());
            }

        }
        if(showRemoteHeader)
        {
            if(showRemoteLabel)
            {
                 labelRow.add(remoteLabelPanel);
            }
            else
            {
                labelRow.add(new Label());
            }

        }
        

        Panel localTreeHolder = new Panel(new BorderLayout());
        // Unlicensed copies get a banner above the label row.
        if(!licensed)
        {
            localTreeHolder.add(randomBanner(),BorderLayout.CENTER);
        }
        // The label row is attached when either pane label is enabled.
        if(showLocalLabel || showRemoteLabel)
        {
              localTreeHolder.add(labelRow, BorderLayout.SOUTH);
        }
        

        northPanel.add(localTreeHolder,BorderLayout.CENTER);

        // Local Header
        if(showLocalHeader)headerPanel.add(localFieldPanel);
        if(showRemoteHeader)headerPanel.add(remoteFieldPanel);

        // Local Buttons
        localButtons.add( localDeleteButton );
        localButtons.add( localViewButton);
        localButtons.add( localDirInfoButton );
        localButtons.add( localRefreshButton );
        localButtons.add(  localRenameButton );
        localButtons.add( localChangeDirButton );
        localButtons.add( localMakeDirButton );

        // Local Tree
        localPanel.add(localTreePanel,BorderLayout.CENTER);
        // The local column holds 7 buttons and the remote column 8, matching the GridLayout row
        // counts chosen above.
        localPanel.add(localButtons,BorderLayout.WEST);

        // Remote Buttons
        remoteButtons.add( remoteDeleteButton );
        remoteButtons.add( remoteViewButton );
        remoteButtons.add( remoteDirInfoButton );
        remoteButtons.add( remoteRefreshButton );
        remoteButtons.add( remoteRenameButton );
        remoteButtons.add( remoteChangeDirButton );
        remoteButtons.add( remoteMakeDirButton );
        remoteButtons.add( siteButton );

        // Remote Tree
        remotePanel.add(getRemotePanel(),BorderLayout.CENTER);
        remotePanel.add(remoteButtons,BorderLayout.EAST);
        

        centerRow.add( localPanel );
        centerRow.add( remotePanel );

        Panel transferPanel = new Panel();
        transferGroup = new CheckboxGroup();
        
        // When isMacJvm is true and isOsX102 is false, the boxes are labelled TEXT and DATA
        // instead of ASCII and BINARY.
        if(client.isMacJvm() && !client.isOsX102())
        {
            asciiCheckbox = new Checkbox("TEXT", transferGroup, false); //$NON-NLS-1$
        }else{
            asciiCheckbox = new Checkbox("ASCII", transferGroup, false); //$NON-NLS-1$
        }
        asciiCheckbox.setForeground(asciiBinaryTextColor);
        if(client.isMacJvm() && !client.isOsX102())
        {
            binaryCheckbox = new Checkbox("DATA", transferGroup, true); //$NON-NLS-1$
        }else{
            binaryCheckbox = new Checkbox("BINARY", transferGroup, true); //$NON-NLS-1$
        }
        binaryCheckbox.setForeground(asciiBinaryTextColor);
        transferPanel.add(asciiCheckbox);
        transferPanel.add(binaryCheckbox);
        
        // Binary is already selected at construction. With the values loadCommonSettings can assign (0,
        // 1 or 2), only MODE_ASCII selects the ASCII box; MODE_BINARY and MODE_AUTO both end with
        // binary selected.
        if(transferMode == MODE_ASCII)
        {
            asciiCheckbox.setState(true);
        }
        else if(transferMode == MODE_BINARY)
        {
            binaryCheckbox.setState(true);
        }
        else if(transferMode == 3)
        {
            if(client.getPlatformType()==3)
            {
                autoCheckbox.setState(true);
            }
            else
            {
                binaryCheckbox.setState(true);
            }
        }else{
            binaryCheckbox.setState(true);
        }

        // Starts with the disconnected image; update swaps in the connected one.
        statusIcon = new StatusIcon(loadImage("/images/disconnected.gif"));

        Panel bottomButtons = new Panel(new VerticalStackLayout());
        bottomButtons.add(buildToolbar());
        if(showStatusBar) bottomButtons.add(buildStatusPanel());
        
        // The display flags are applied here because the views only exist once createTrees has
        // run.
        remoteTree.setChmodAllowed(remoteChmodAllowed);
        remoteTree.setOpenEnabled(remoteOpenEnabled);
        remoteTree.setDeleteEnabled(remoteDeleteEnabled);
        remoteTree.setRenameEnabled(remoteRenameEnabled);
        remoteTree.setTransferEnabled(remoteTransferEnabled);
        localTree.setDeleteEnabled(localDeleteEnabled);
        localTree.setRenameEnabled(localRenameEnabled);
        localTree.setOpenEnabled(localOpenEnabled);
        localTree.setTransferEnabled(localTransferEnabled);
        
        // Outside platform 3, MODE_AUTO hides the ASCII/binary chooser, since getTransferMode ignores
        // the boxes in that mode.
        if(client.getPlatformType()!=3 && transferMode == MODE_AUTO) showAsciiBinary = false;

        Panel transferHolder = new Panel(new BorderLayout());
        if(showAsciiBinary) transferHolder.add(transferPanel, BorderLayout.SOUTH);
        if(showInfoBar) transferHolder.add(buildInfoPanel(), BorderLayout.NORTH);
        
        Panel bodyPanel = new Panel(new BorderLayout());
        bodyPanel.add(headerPanel, BorderLayout.NORTH);
        bodyPanel.add(centerRow,BorderLayout.CENTER);
        bodyPanel.add(transferHolder,BorderLayout.SOUTH);

        // Only the exact text "true" shows the log area; any other value places the toolbar alone.
        if(showLogPanel.compareTo("true")==0)  //$NON-NLS-1$
        {
            logPanel = new Panel(new BorderLayout());
            logPanel.add(logArea,BorderLayout.CENTER);
            logPanel.add(bottomButtons, BorderLayout.SOUTH);
        }else{
            logPanel = new Panel(new GridLayout(1,1));
            logPanel.add(bottomButtons, BorderLayout.SOUTH);
        }
        mainPanel.add(northPanel,BorderLayout.NORTH);
        mainPanel.add(bodyPanel, BorderLayout.CENTER);
        mainPanel.add(logPanel,BorderLayout.SOUTH);


        // Sets the applet's own layout, which addMainPanel relies on for its BorderLayout.CENTER
        // constraint.
        setLayout( new BorderLayout() );

        mainPanel.setBackground(parseColor(background)); // user selected
        return mainPanel;
    }
   
    /**
     * Two centred labels side by side; buildMainPanel places this above the transfer chooser only
     * when showInfoBar is true.
     */
    public Panel buildInfoPanel()
    {
        Panel main = new Panel(new GridLayout(1,2,2,2));
        main.add(localInfoLabel);
        main.add(remoteInfoLabel);
        return main;
    }
    
    /**
     * Left-aligned row of the security icon, the connection icon and the status text, with the
     * text reset to the disconnected message. update later changes both icons and the text.
     */
    public Panel buildStatusPanel()
    {
        Panel statusPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        statusLabel.setText(strings.getProperty("MESSAGE.DISCONNECTED")); //$NON-NLS-1$
        statusPanel.add(securityIcon);
        statusPanel.add(statusIcon);
        statusPanel.add(statusLabel);
        return statusPanel;
    }
    
    /**
     * Six-cell toolbar. With autoConnect, the connect and disconnect cells become empty labels so
     * that help, put, get and about keep their grid positions.
     */
    public Panel buildToolbar()
    {
        Panel toolbar = new Panel();
        toolbar.setLayout(new GridLayout(1,6,2,2));
        
        if(!autoConnect)
        {
            toolbar.add( helpButton);
            toolbar.add( connectButton );
            toolbar.add(putButton);
            toolbar.add( getButton );
            toolbar.add( disconnectButton );
            toolbar.add( aboutButton );

        }else{
            toolbar.add( helpButton);
            toolbar.add( new Label() );
            toolbar.add(putButton);
            toolbar.add( getButton );
            toolbar.add( new Label() );
            toolbar.add( aboutButton );

        }
        
        return toolbar;
    }

    /**
     * Returns the holder panel built by createTrees; it is null if createTrees has not run yet.
     */
    public Panel getRemotePanel()
    {
        return remoteTreePanel;
    }

    /**
     * Creates every button with a localized label and appends it to buttonList, which must already
     * exist; buildMainPanel ensures that. Only connect, disconnect and the two make-directory
     * buttons get explicit action commands. actionPerformed matches all the other buttons by
     * comparing the source object.
     */
    public void createButtons()
    {

        putButton       = new Button(strings.getProperty("BUTTON.PUT")); //$NON-NLS-1$
        buttonList.addElement(putButton);
        
        syncButton       = new Button(strings.getProperty("BUTTON.SYNC")); //$NON-NLS-1$
        buttonList.addElement(syncButton);

        connectButton   = new Button(strings.getProperty("BUTTON.CONNECT"));  //$NON-NLS-1$
        connectButton.setActionCommand( "CONNECT" ); //$NON-NLS-1$
        buttonList.addElement(connectButton);

        disconnectButton = new Button(strings.getProperty("BUTTON.DISCONNECT")); //$NON-NLS-1$
        disconnectButton.setActionCommand( "DISCONNECT" ); //$NON-NLS-1$
        buttonList.addElement(disconnectButton);

        getButton       = new Button(strings.getProperty("BUTTON.GET")); //$NON-NLS-1$
        buttonList.addElement(getButton);

        localDeleteButton     = new Button(strings.getProperty("BUTTON.DELETE")); //$NON-NLS-1$
        buttonList.addElement(localDeleteButton);

        localViewButton       = new Button(strings.getProperty("BUTTON.VIEW")); //$NON-NLS-1$
        buttonList.addElement(localViewButton);

        localDirInfoButton = new Button(strings.getProperty("BUTTON.DIRINFO")); //$NON-NLS-1$
        buttonList.addElement(localDirInfoButton);

        localRefreshButton  = new Button(strings.getProperty("BUTTON.REFRESH")); //$NON-NLS-1$
        buttonList.addElement(localRefreshButton);

        localRenameButton     = new Button(strings.getProperty("BUTTON.RENAME")); //$NON-NLS-1$
        buttonList.addElement(localRenameButton);

        localChangeDirButton = new Button(strings.getProperty("BUTTON.CHANGEDIR")); //$NON-NLS-1$
        buttonList.addElement(localChangeDirButton);

        localMakeDirButton    = new Button(strings.getProperty("BUTTON.MAKEDIR")); //$NON-NLS-1$
        localMakeDirButton.setActionCommand("MKDIR_LOCAL"); //$NON-NLS-1$
        buttonList.addElement(localMakeDirButton);

        remoteDeleteButton=new Button(strings.getProperty("BUTTON.DELETE")); //$NON-NLS-1$
        buttonList.addElement(remoteDeleteButton);

        remoteViewButton= new Button(strings.getProperty("BUTTON.VIEW")); //$NON-NLS-1$
        buttonList.addElement(remoteViewButton);

        remoteDirInfoButton = new Button(strings.getProperty("BUTTON.DIRINFO")); //$NON-NLS-1$
        buttonList.addElement(remoteDirInfoButton);

        remoteRefreshButton = new Button(strings.getProperty("BUTTON.REFRESH")); //$NON-NLS-1$
        buttonList.addElement(remoteRefreshButton);

        remoteRenameButton =new Button(strings.getProperty("BUTTON.RENAME")); //$NON-NLS-1$
        buttonList.addElement(remoteRenameButton);

        remoteChangeDirButton = new Button(strings.getProperty("BUTTON.CHANGEDIR")); //$NON-NLS-1$
        buttonList.addElement(remoteChangeDirButton);

        remoteMakeDirButton    = new Button(strings.getProperty("BUTTON.MAKEDIR")); //$NON-NLS-1$
        remoteMakeDirButton.setActionCommand("MKDIR_REMOTE"); //$NON-NLS-1$
        buttonList.addElement(remoteMakeDirButton);

        siteButton       = new Button(strings.getProperty("BUTTON.SITE")); //$NON-NLS-1$
        buttonList.addElement(siteButton);

        aboutButton = new Button(strings.getProperty("BUTTON.ABOUT")); //$NON-NLS-1$
        buttonList.addElement(aboutButton);

        try
        {
            helpButton   =   new Button(strings.getProperty("BUTTON.HELP")); //$NON-NLS-1$
        }catch(Exception ex){}
        buttonList.addElement(helpButton);

    }
    
    /**
     * Creates the local and remote FileListPanel views and sets their icons and options. Each view
     * is wrapped in a ScrollContainer inside a BorderLayout holder and pointed at its root
     * separator. The local view runs in local mode with chmod off. The remote view has chmod on,
     * which update turns off again for client mode 2. Both views forward actions and item changes
     * to this class, which is how list clicks reach actionPerformed and itemStateChanged.
     */
    public void createTrees()
    {
        localTree = new FileListPanel();

        ((FileListPanel)localTree).setFolderIcon(loadImage("/images/folder.gif")); //$NON-NLS-1$
        ((FileListPanel)localTree).setFolderOpenIcon(loadImage("/images/folderopen.gif")); //$NON-NLS-1$
        if(client.isMacJvm())
        {
            ((FileListPanel)localTree).setComputerIcon(loadImage("/images/finder.gif"));  //$NON-NLS-1$
        }else{
            ((FileListPanel)localTree).setComputerIcon(loadImage("/images/computer.gif")); //$NON-NLS-1$
        }
        ((FileListPanel)localTree).setVolumeIcon(loadImage("/images/volume.gif"));  //$NON-NLS-1$
        ((FileListPanel)localTree).setFileIcon(loadImage("/images/file.gif")); //$NON-NLS-1$
        ((FileListPanel)localTree).setSpecialIcon(loadImage("/images/link.gif")); //$NON-NLS-1$
        ((FileListPanel)localTree).setHostIcon(loadImage("/images/cdup.gif").getScaledInstance(18, 15, Image.SCALE_FAST)); //$NON-NLS-1$
        ((FileListPanel)localTree).setDesktopIcon(loadImage("/images/desktop.gif"));  //$NON-NLS-1$
        ((FileListPanel)localTree).setDocumentsIcon(loadImage("/images/mydocs.gif")); //$NON-NLS-1$
        ((FileListPanel)localTree).setFloppyIcon(loadImage("/images/floppy.gif")); //$NON-NLS-1$
        ((FileListPanel)localTree).setHomeIcon(loadImage("/images/home.gif")); //$NON-NLS-1$
        ((FileListPanel)localTree).setNetHoodIcon(loadImage("/images/network.gif"));  //$NON-NLS-1$
        ScrollContainer localScroll = new ScrollContainer();
        localScroll.setBackground(Color.white);
        localScroll.addComponent((java.awt.Component)localTree);
        localScroll.add((java.awt.Component)localTree);
        ((FileListPanel)localTree).setScrollContainer(localScroll);
        ((FileListPanel)localTree).setRefreshEnabled(false);
        ((FileListPanel)localTree).setKeyDeleteEnabled(false);
        ((FileListPanel)localTree).setChmodEnabled(false);
        ((FileListPanel)localTree).setLocalMode(true);
        
        localTree.setProperties(strings);

        if(client.isMacJvm())
        {
            localTree.setLabel(strings.getProperty("LABEL.FINDER")); //$NON-NLS-1$
        }else{
            localTree.setLabel(strings.getProperty("LABEL.MYCOMPUTER")); //$NON-NLS-1$
        }
        localTree.setDropAllowed(false);
        
        ((FileListPanel)localTree).setHeaderEnabled(false);

        // Create a Remote Tree
        remoteTree = new FileListPanel();

        ((FileListPanel)remoteTree).setFolderIcon(loadImage("/images/folder.gif")); //$NON-NLS-1$
        ((FileListPanel)remoteTree).setFolderOpenIcon(loadImage("/images/folderopen.gif")); //$NON-NLS-1$
        ((FileListPanel)remoteTree).setComputerIcon(loadImage("/images/computer.gif")); //$NON-NLS-1$
        ((FileListPanel)remoteTree).setFileIcon(loadImage("/images/file.gif")); //$NON-NLS-1$
        ((FileListPanel)remoteTree).setSpecialIcon(loadImage("/images/link.gif")); //$NON-NLS-1$
        ((FileListPanel)remoteTree).setHostIcon(loadImage("/images/cdup.gif").getScaledInstance(18, 15, Image.SCALE_FAST)); //$NON-NLS-1$
        ((FileListPanel)remoteTree).setRefreshEnabled(false);
        ((FileListPanel)remoteTree).setSortEnabled(false);
        remoteTree.setDropAllowed(false);
        ((FileListPanel)remoteTree).setKeyDeleteEnabled(false);

        ScrollContainer remoteScroll = new ScrollContainer();
        remoteScroll.setBackground(Color.white);
        remoteScroll.addComponent((java.awt.Component)remoteTree);
        ((FileListPanel)remoteTree).setScrollContainer(remoteScroll);
        ((FileListPanel)remoteTree).setChmodEnabled(true);
        ((FileListPanel)remoteTree).setLocalMode(false);
        ((FileListPanel)remoteTree).setHeaderEnabled(false);
        remoteTree.setProperties(strings);
        // A backslash local separator switches both views to Windows mode, including the remote
        // one.
        if(client.getLocalSeparator().equals("\\"))  //$NON-NLS-1$
         {
               ((FileListPanel)localTree).setWindowsMode(true);
               ((FileListPanel)remoteTree).setWindowsMode(true);
         }

        localTreePanel = new Panel(new BorderLayout());
        localTreePanel.add(localScroll);
        remoteTreePanel = new Panel(new BorderLayout());
        remoteTreePanel.add(remoteScroll);
        // Each view starts at its side's separator, the root; start later moves the local view
        // through refreshLocalList.
        localTree.setCurrentPath(client.getLocalSeparator());   // start at the root
        localTree.addActionListener(this);
        localTree.addItemListener(this);
        remoteTree.setCurrentPath(client.getRemoteSeparator());
        remoteTree.addActionListener(this);
        remoteTree.addItemListener(this);
        
    }
    
    /**
     * Returns initialRemoteDir, which loadCommonSettings fills from REMOTEDIR and start passes to
     * client.setStartDir.
     */
    public String getDriveList()
    {
        return initialRemoteDir;
    }

    /**
     * Opens the about dialog over the parent frame, titled with DIALOG.ABOUT.TITLE plus the
     * product name; the dialog also receives the applet context.
     */
    public void showAboutDialog()
    {
        Button okButton = new Button(strings.getProperty("DIALOG.OK")); //$NON-NLS-1$
        String title = strings.getProperty("DIALOG.ABOUT.TITLE") + " " + productName + " ";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        new AboutDialog(this.getParentFrame(), title, productName, appVersion, okButton, getAppletContext());
    }

    /**
     * Second stage of start-up, run after init. When init completed, it logs version and licence
     * details, moves the local side to the LOCALDIR location, lists it, sets the button states
     * and, with autoConnect, connects at once. When init rejected the applet, it shows rejectedURL
     * in the same frame, or an error message when no URL was given.
     */
    public void start()
    {
        if(started)
        {
            // keepPartialFiles is inverted here: with its default of false, the client gets
            // setDeleteOnCancel(true).
            client.setDeleteOnCancel(!keepPartialFiles);
            System.out.println("Starting " + fullAppTitle + " on " + client.getOsDescription() );  //$NON-NLS-1$  //$NON-NLS-2$
            System.out.println("Executing with " + System.getProperty("java.vendor") +" -- Java(tm) " + System.getProperty("java.version"));  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
            
            onMessage(fullAppTitle + "\n"); //$NON-NLS-1$
            onMessage(client.getOsDescription() + "\n" + System.getProperty("java.vendor") +" -- Java(tm) " + System.getProperty("java.version"));  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
            if(client.getPlatformType()==1)  onMessage(" build " + getVmBuild());  //$NON-NLS-1$
            if(client.getPlatformType()==3)  onMessage(" MRJ " + System.getProperty("mrj.version"));  //$NON-NLS-1$  //$NON-NLS-2$
            onMessage("\n"); //$NON-NLS-1$
            
            // When lastStatus and hostAddress are both empty, the log says the applet runs on the
            // local file system; otherwise both values are logged, with the address in
            // parentheses.
            if (lastStatus.equals("") && hostAddress.equals("") ) //$NON-NLS-1$
            {
                onMessage("Running on local file system. "); //$NON-NLS-1$
            }else{

                onMessage(lastStatus + "(" + hostAddress + ") "); //$NON-NLS-1$ //$NON-NLS-2$
            }
        
            if(!licensed)
            {
                onMessage("Un-Licensed.  Non-Commercial use only.\n"); //$NON-NLS-1$
            }else if(licensed)
            {
                onMessage("Licensed.\n"); //$NON-NLS-1$
            }

            // Set up the local view where the user left off
            client.setStartDir(initialRemoteDir);

            // special dirs: 0 desktop, 1 home, 2 root, 3 my documents
            if(initialLocalDir.equals("HOME")) client.changeToSpecialDir(1);  //$NON-NLS-1$
            else if(initialLocalDir.equals("DESKTOP")) client.changeToSpecialDir(0);  //$NON-NLS-1$
            else if(initialLocalDir.equals("ROOT")) client.changeToSpecialDir(2);  //$NON-NLS-1$
            else if(initialLocalDir.equals("MYDOCS")) client.changeToSpecialDir(3);  //$NON-NLS-1$
            else if(!initialLocalDir.equals(""))  //$NON-NLS-1$
            {
                // Any other non-empty LOCALDIR is treated as a path. An empty one leaves the local
                // directory that initialize set from user.home.
                client.changeDirectory(initialLocalDir);
            }
            
            // The path field is filled from the client, so it shows the directory actually reached
            // even when changeDirectory failed.
            localPathField.setText(client.getLocalPath());

            refreshLocalList();
            updateButtonStates();
            
            // Auto-connect runs last, after the local list and button states are in place.
            if(autoConnect)
            {
                connect();
            }

            repaint();
            // Cursor type 0 is Cursor.DEFAULT_CURSOR.
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        else if(!appletAccepted)
        {
            if(!rejectedURL.equals(""))  //$NON-NLS-1$
            {
                // "_self" replaces the page that holds the applet.
                showPageInFrame(rejectedURL, "_self"); //$NON-NLS-1$
            }
            else
            {
                showMessage("Error", "Signed applet rejected by user.");  //$NON-NLS-1$  //$NON-NLS-2$
            }
        }
    }

    /**
     * Disconnects, hands the log text to sendLogs and calls destroy when isJavaAbove14 is true.
     * disconnect runs first, so its closing log message is part of the text that is sent. After
     * init rejected the applet no panel was built, so only destroy runs.
     */
    public void stop()
    {
        closing = false;
        if(debug) System.out.println("Destructor started...");  //$NON-NLS-1$
        if(started)
        {
            disconnect();
            sendLogs(logArea.getText());
        }
        
        if(isJavaAbove14())
        {
            destroy();
        }
    }

    /**
     * Maps client events to list updates: a remote-changed event relists the remote side, a
     * local-changed event relists the local side and a connection-lost event disconnects. Other
     * event types are ignored.
     */
    public void handleClientEvent(FtpEvent e)
    {
        if(e.getType()==FtpEvent.TYPE_REMOTE_CHANGED){
            refreshRemoteList();
        }else if(e.getType()==FtpEvent.TYPE_LOCAL_CHANGED){
            refreshLocalList();
        }else if(e.getType()==FtpEvent.TYPE_CONNECTION_LOST){
            disconnect();
        }
    }

    /**
     * Central dispatcher for buttons, path fields and both file views. The checks are separate if
     * statements, so one event can trigger more than one action. Each view branch is an if-else
     * chain keyed first on the action command and then on the text of the selected item. After
     * handling the event, it offers a reconnect if the client reports a lost connection, then
     * refreshes the button states.
     */
    public void actionPerformed(ActionEvent e)
    {
        // Any event that arrives while the client is busy is dropped before the cursor or button
        // colours change.
        if(client.isBusy()) return;
        
        String s = e.getSource().toString();
        // A clicked button is put back to its normal colours.
        if(buttonList.contains(e.getSource()))
        {
            Component source = (Component)e.getSource();
            source.setBackground(buttonBackground);
            source.setForeground(buttonTextColor);
        }
        // The wait cursor stays until the default cursor is restored near the end of this method.
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        
        if(e.getSource()==helpButton) openHelp();
        if(e.getSource()==aboutButton) showAboutDialog();

        // A typed path takes effect on Enter. If the client refuses it, the field is reset to the
        // current path, so the field never shows a directory that is not open.
        if(e.getSource()==localPathField)
        {
            if(client.changeDirectory(localPathField.getText()))
            {
                refreshLocalList();
            }else{
                localPathField.setText(client.getLocalPath());
            }
        }
        if(e.getSource()==remotePathField)
        {
            if(client.changeRemoteDirectory(remotePathField.getText()))
            {
                refreshRemoteList();
            }else{
                String workingDir = client.getWorkingDirectory(false);
                // An empty working directory is shown as the remote root separator.
                if(workingDir.equals("")) workingDir = client.getRemoteSeparator();
                remotePathField.setText(workingDir);
            }
        }
        
        if(e.getActionCommand().equals("GET"))
        {
            downloadSelected();
        }
        else if(e.getSource()==remoteTree)
        {
            
            String remoteItem = "";  //$NON-NLS-1$
            // Only the item at the selected index is inspected. An index of -1 gives an empty
            // string, which falls through to downloadSelected.
            int remoteIndex = remoteTree.getSelectedIndex();
            if(remoteIndex!=-1) remoteItem = remoteTree.getItem(remoteIndex);
            else remoteItem = "";  //$NON-NLS-1$
            // Commands from the view itself come first. After that the item text decides. A
            // leading ".." goes up. A leading '|' marks a path whose '|' characters become the
            // separator, so "|pub|in" with "/" becomes "/pub/in". A trailing separator or '*'
            // marks a directory whose last character is removed before entering it, so "docs*"
            // becomes "docs". A separator followed by '%' is entered as given. Any other item is
            // downloaded.
            if(e.getActionCommand().equals("DELETE"))
            {
                deleteRemote();
            }
            else if(e.getActionCommand().equals("RENAME"))
            {
                renameRemote();
            }
            else if(e.getActionCommand().equals("OPEN"))
            {
                openRemoteFile(false);
            }
            else if(remoteItem.startsWith(".."))  //$NON-NLS-1$
            {
                client.goBack();
                refreshRemoteList();
            }
            else if(remoteItem.startsWith("|"))  //$NON-NLS-1$
            {
                String dir = remoteItem.replace('|', client.getRemoteSeparator().charAt(0));
                client.changeRemoteDirectory(dir);
                refreshRemoteList();
            }
            else if(remoteItem.endsWith(client.getRemoteSeparator()))
            {
                String dir = remoteItem.substring(0, remoteItem.length()-1);
                client.changeRemoteDirectory(dir);
                refreshRemoteList();

            }else if(remoteItem.endsWith("*"))  //$NON-NLS-1$
            {
                String dir = remoteItem.substring(0, remoteItem.length()-1);
                client.changeRemoteDirectory(dir);
                refreshRemoteList();

            }
            else if(remoteItem.endsWith(client.getRemoteSeparator() + "%"))  //$NON-NLS-1$
            {
                client.changeRemoteDirectory(remoteItem);
                refreshRemoteList();
            }
            else
            {
                downloadSelected();
            }
            

        }
        
        if(e.getActionCommand().equals("PUT"))
        {
            uploadSelected();
        }
        else if(e.getSource()==localTree)
        {
            String localItem = "";  //$NON-NLS-1$
            int localIndex = localTree.getSelectedIndex();
            if(localIndex > -1)
            {
                localItem = localTree.getItem(localIndex);
            }
            else {localItem = "";}  //$NON-NLS-1$
            // As on the remote side, view commands come first. The sort commands set the client's
            // sort field (0 name, 1 size, 2 date) and relist. EXPLORE opens the parent entry or a
            // folder. The remaining checks look at the item text.
            if(e.getActionCommand().equals("DELETE"))
            {
                deleteLocal();
            }
            else if(e.getActionCommand().equals("RENAME"))
            {
                renameLocal();
            }
            // sort fields: 0 name, 1 size, 2 date
            else if(e.getActionCommand().equals("NAME"))
            {
                client.setSortField(0);
                refreshLocalList();
            }
            else if(e.getActionCommand().equals("DATE"))
            {
                client.setSortField(2);
                refreshLocalList();
            }
            else if(e.getActionCommand().equals("SIZE"))
            {
                client.setSortField(1);
                refreshLocalList();
            }
            else if(e.getActionCommand().equals("OPEN"))
            {
                openLocalFile(false);
            }
            else if(e.getActionCommand().equals("EXPLORE"))
            {
                if(localItem.equals(".." + client.getLocalSeparator()))  //$NON-NLS-1$
                {
                    client.navigateUp();
                    refreshLocalList();
                }
                else if(localItem.endsWith(client.getLocalSeparator()))
                {
                    // A folder item ends with the separator. That separator is removed and the
                    // name is appended to the current path, whose own trailing separator is
                    // removed first so it is not doubled: path C:\data\ and item reports\ give
                    // C:\data\reports.
                    String dir = localItem.substring(0, localItem.length()-1);
                    String currentPath = client.getLocalPath();
                    if(currentPath.endsWith(client.getLocalSeparator())) currentPath = currentPath.substring(0, currentPath.length()-1);
                    
                    client.changeDirectory(currentPath + client.getLocalSeparator() + dir);
                    refreshLocalList();
                }
            }
            // special dirs: 0 desktop, 1 home, 3 my documents, 4 network
            else if(localItem.equals("DESKTOP"))  //$NON-NLS-1$
            {
                client.changeToSpecialDir(0);
                refreshLocalList();
            }
            else if(localItem.equals("MYDOCS"))  //$NON-NLS-1$
            {
                client.changeToSpecialDir(3);
                refreshLocalList();
            }
            else if(localItem.equals("HOME"))  //$NON-NLS-1$
            {
                client.changeToSpecialDir(1);
                refreshLocalList();
            }
            else if(localItem.equals("NETHOOD"))  //$NON-NLS-1$
            {
                client.changeToSpecialDir(4);
                refreshLocalList();
            }
            else if(localItem.startsWith(client.getLocalSeparator()))
            {
                // An item starting with the separator is an absolute path and is entered as given.
                client.changeDirectory(localItem);
                refreshLocalList();
            }
            // given drive
            else if(localItem.endsWith(client.getLocalSeparator()))
            {
                String dir = localItem.substring(0, localItem.length()-1);
                String currentPath = client.getLocalPath();
                if(currentPath.endsWith(client.getLocalSeparator())) currentPath = currentPath.substring(0, currentPath.length()-1);
                client.changeDirectory(currentPath + client.getLocalSeparator() + dir);
                refreshLocalList();
            }
            else
            {
                // Any other item, such as a plain file name, is uploaded.
                uploadSelected();
            }
        }
        
        // The connect command is ignored while client.autoConnect is set.
        if(e.getActionCommand().equals("CONNECT") && !client.autoConnect) connect(); //$NON-NLS-1$ 
        if(e.getActionCommand().equals("DISCONNECT")) disconnect(); //$NON-NLS-1$
        if(e.getSource()==putButton) uploadSelected();
        if(e.getSource()==getButton) downloadSelected();
        if(e.getSource()==localDeleteButton) deleteLocal();
        if(e.getSource()==localViewButton) openLocalSelected();
        if(e.getSource()==localDirInfoButton) saveLocalDirInfo();
        if(e.getSource()==localRefreshButton) refreshLocalList();
        if(e.getSource()==localRenameButton) renameLocal();
        if(e.getSource()==localChangeDirButton)  changeLocalDir();
        if(e.getActionCommand().equals("MKDIR_LOCAL")) makeLocalDir(); //$NON-NLS-1$
        if(e.getSource()==remoteDeleteButton)  deleteRemote();
        // Refresh first calls uncache for the working directory, the same step that makeRemoteDir,
        // renameRemote and deleteRemote take before relisting. A null working directory skips the
        // refresh.
        if(e.getSource()==remoteRefreshButton)
        {
            String workingDir = client.getWorkingDirectory(false);
            if(workingDir!=null)
            {
                client.uncache(workingDir);
                refreshRemoteList();
            }
        }
        if(e.getSource()==remoteViewButton)
        {
            Vector selectedItems = remoteTree.getItems();
            // View runs only when the first listed item does not end with the remote separator,
            // since items ending that way are treated as directories throughout this class.
            if(selectedItems.size() > 0 && !selectedItems.elementAt(0).toString().endsWith(client.getRemoteSeparator()))
            {
                openRemoteSelected();
            }
        }
        if(e.getSource()==remoteRenameButton) renameRemote();
        if(e.getSource()==remoteDirInfoButton) saveRemoteDirInfo();
        if(e.getSource()==remoteChangeDirButton) changeRemoteDir();
        if(e.getActionCommand().equals("MKDIR_REMOTE")) makeRemoteDir(); //$NON-NLS-1$
        if(e.getSource()==siteButton)  changeSite();

        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        // With reconnectAllowed set, it reconnects without asking; otherwise the short-circuit
        // shows the dialog and reconnects only on OK. The working directory is stored with
        // setStartDir first, the same call connect uses for a path given with the host.
        if(client.isLostConnection() && (reconnectAllowed || !reconnectAllowed && askOkCancel(strings.getProperty("DIALOG.RECONNECT.TITLE"), strings.getProperty("DIALOG.RECONNECT.MESSAGE"))))  //$NON-NLS-1$  //$NON-NLS-2$
        {
            client.setStartDir(client.getWorkingDirectory(false));
            connect();
        }
        updateButtonStates();
    }
    
    /**
     * Any selection change in either view re-evaluates which buttons are enabled.
     */
    public void itemStateChanged(ItemEvent e)
    {
        updateButtonStates();
    }
    
    /**
     * Observer callback for the Connection from connect and the TransferStatus from
     * showProgress. When the connection is no longer busy, it shows the connected state in the
     * status bar, lists the remote side and starts a single pending transfer. While the connection is busy and both
     * autoConnect and reconnectAllowed are set, it retries the login. A transfer notification
     * closes the busy dialog. Button states are updated in every case.
     */
    public void update(Observable o, Object arg)
    {
        
        if(o==connection)
        {
            if(!connection.isBusy())
            {
               // protocol codes 1, 3 and 4 may run over SSL
               if(client.getProtocol()==1 && client.getServerUrl().startsWith("https"))  //$NON-NLS-1$
               {
                   securityIcon.setIcon(loadImage("/images/secure.gif"));  //$NON-NLS-1$
                   securityIcon.repaint();
               }
               if(client.getProtocol()==4 || client.getProtocol()==3)
               {
                   securityIcon.setIcon(loadImage("/images/secure.gif"));  //$NON-NLS-1$
                   securityIcon.repaint();
               }
               statusIcon.setIcon(loadImage("/images/connected.gif"));  //$NON-NLS-1$
               statusIcon.repaint();
               statusLabel.setText(strings.getProperty("MESSAGE.CONNECTED")); //$NON-NLS-1$
               refreshRemoteList();
               // Client mode 2 turns off the remote chmod option that createTrees enabled.
               if(client.getMode()==2) ((FileListPanel)remoteTree).setChmodEnabled(false);
               if(selectAllRemote) remoteTree.selectAll();
               // A pending transfer starts only when exactly one direction is pending and the copy
               // is licensed.
               if(pendingUpload && !pendingDownload && licensed)
               {
                    uploadSelected();
               }
               if(pendingDownload && !pendingUpload && licensed)
               {
                    downloadSelected();
               }

            }
            else if(autoConnect && reconnectAllowed && connection.isBusy())
            {
                // Credentials are reloaded from the parameters. A non-empty password clears
                // autoConnect, so the connect call below shows the connection dialog instead of
                // connecting directly.
                loadCredentials();
                if(!userPassword.equals("")) autoConnect = false;  //$NON-NLS-1$
                connect();
            }
        }
        else if(o==transferTask)
        {
            hideBusy();
            // isCancelledByUser is true once the user cancelled the task, which the transfer-cancelled
            // message reports.
            if(transferTask.isCancelledByUser())
            {
                Dialogs.showMessage(this.getParentFrame(), strings.getProperty("MESSAGE.CANCELLED"), strings.getProperty("MESSAGE.TRANSFERCANCELLED"), false);  //$NON-NLS-1$  //$NON-NLS-2$
            }
        }
        updateButtonStates();
    }
    
    /**
     * Gathers login details, checks them and starts a connection. With autoConnect and both user
     * and host known, it only asks for the password when it is empty; otherwise it shows the
     * connect dialog, prefilled from the fields, and copies the answers back. An empty user, an
     * empty host or port 0 stops with an error message. The returned Connection is observed, so
     * later state changes arrive in update.
     */
    public void connect()
        {
        boolean isReady = false;
        if(autoConnect && !this.userName.equals("") && !serverHost.equals("")) //$NON-NLS-1$
        {
            if(userPassword.compareTo("")==0)  //$NON-NLS-1$
            {
                userPassword =promptInput(this.getParentFrame(), strings.getProperty("DIALOG.PASSWORD.TITLE"), strings.getProperty("DIALOG.PASSWORD.MESSAGE"), true, true);   //$NON-NLS-1$  //$NON-NLS-2$
            }
            // promptInput returns null when the password prompt is cancelled, which leaves isReady
            // false and stops the connect.
            if(userPassword!=null) isReady = true;
        }else{
            ConnectDialog dialog = new ConnectDialog(this.getParentFrame());
            dialog.setUsername(this.userName);
            dialog.setPassword(userPassword);
            dialog.setHost(serverHost);
            dialog.setPort(serverPort);
            dialog.setPassive(passiveMode);
            // The answers are read back only after setVisible returns.
            dialog.setVisible(true);
            this.userName = dialog.getUsername();
            this.userPassword = dialog.getPassword();
            serverHost = dialog.getHost();
            serverPort = dialog.getPort();
            // Cookies for user, server and port are written only outside platform 3 and without
            // autoConnect, and setCookie itself also skips platforms 2 and 3. The password is
            // never stored in a cookie.
            if(enableCookies && client.getPlatformType()!=3 && !autoConnect)
            {
                setCookie("UFTP.user",this.userName);  //$NON-NLS-1$
                setCookie("UFTP.server",serverHost);  //$NON-NLS-1$
                setCookie("UFTP.port",serverPort+"");  //$NON-NLS-1$  //$NON-NLS-2$
            }
            
            passiveMode = dialog.isPassive();

            isReady  = dialog.isConfirmed();
            dialog.dispose();
        }

        if(isReady)
        {
             if(userName.compareTo("")==0  ) //$NON-NLS-1$
             {
                Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.ENTERUSER"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             }
             else
             {
                 if(serverHost.compareTo("")==0 ) //$NON-NLS-1$
                 {
                    Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.ENTERHOST"), true);  //$NON-NLS-1$  //$NON-NLS-2$
                 }
                 else
                 {
                     if(serverPort==0 )
                     {
                        Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.ENTERPORT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
                     }
                     else
                     {
                         // Client settings are reloaded before every connection attempt.
                         client.clearCaches();

                         // Runs at most once per applet instance, so a reconnect does not decrypt
                         // values that are already decrypted.
                         if(encryptedParams && !decrypted)
                         {
                             serverHost = decrypt(serverHost,cryptKey);
                             this.userName = decrypt(this.userName ,cryptKey);
                             this.userPassword = decrypt(this.userPassword ,cryptKey);
                             decrypted = true;
                         }
                         if(serverHost.startsWith("ftp://"))  //$NON-NLS-1$
                         {
                             serverHost = serverHost.substring("ftp://".length(), serverHost.length());  //$NON-NLS-1$
                         }
                         if(serverHost.indexOf("/") !=-1)  //$NON-NLS-1$
                         {
                             String pendingRootPath = serverHost.substring(serverHost.indexOf("/"), serverHost.length());  //$NON-NLS-1$
                             client.setStartDir(pendingRootPath);
                             serverHost = serverHost.substring(0, serverHost.indexOf("/"));  //$NON-NLS-1$
                         }
                        // The port goes to setPort and the passive flag to setPassive.
                        client.setHostName(serverHost);
                        client.setPort(serverPort);
                        client.setPassive(passiveMode);

                        // FTP proxy: log in as user@host through the proxy host
                        String user = this.userName;
                        if(ftpProxy && !socksProxy)
                        {
                            // Proxy login: the real host is added to the user name, host and port
                            // become the proxy's, an unparsable proxy port gives 21, and setPassive
                            // receives false.
                            user = this.userName + "@" + serverHost;  //$NON-NLS-1$
                            client.setHostName(ftpProxyHost);
                            try{client.setPort(Integer.parseInt(ftpProxyPort));}
                            catch(Exception ex)
                            {
                                client.setPort(21);
                            }
                            client.setPassive(false);
                        }

                        // Registering as an observer of the returned Connection is what lets
                        // update react to it.
                        connection = client.connect(user, userPassword);
                        connection.addObserver(this);
                     }
                 }
            }
        }
    }

    /**
     * Closes the session and clears all remote state shown in the UI: title, header label, path
     * field and list. The log then gets the disconnected message, which stop relies on so that the
     * message is included in sendLogs.
     */
    public void disconnect()
    {
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        client.disconnect();
        client.setStartDir("");  //$NON-NLS-1$
        remoteLabel.setText(strings.getProperty("LABEL.NOHOST")); //$NON-NLS-1$
        remotePathField.setText("");  //$NON-NLS-1$
        this.remoteTree.setItems(new Vector());
        connected = false;
        securityIcon.setIcon(loadImage("/images/nonsecure.gif"));  //$NON-NLS-1$
        statusIcon.setIcon(loadImage("/images/disconnected.gif"));  //$NON-NLS-1$
        statusLabel.setText(strings.getProperty("MESSAGE.DISCONNECTED")); //$NON-NLS-1$
        onMessage(strings.getProperty("MESSAGE.DISCONNECTED") + "\n"); //$NON-NLS-1$
    }

    /**
     * Same as getLocalSelection, without changing directories.
     */
    public Vector getSelectedLocalFiles() { return getLocalSelection(false); }
    
    /**
     * Turns the local view's items into full paths. Parent and current entries, the special
     * DESKTOP, HOME, MYDOCS and NETHOOD items and a bare backslash are skipped. Other names are
     * joined to the current path with exactly one separator, so "/home/u" and "a.txt" give
     * "/home/u/a.txt". An item that starts with the separator is taken as an absolute path and
     * returned alone at once, dropping any items gathered before it.
     */
    public Vector getLocalSelection(boolean changeDirs)
    {
        Vector selectedItems = localTree.getItems();
        Vector selection = new Vector();
        String currentDir = client.getLocalPath();
        if(!currentDir.endsWith(client.getLocalSeparator())) currentDir += client.getLocalSeparator();
        for(int i=0; i < selectedItems.size(); i++)
        {
            if(!selectedItems.elementAt(i).equals(".." + client.getLocalSeparator()) && !selectedItems.elementAt(i).equals("." + client.getLocalSeparator()))  //$NON-NLS-1$  //$NON-NLS-2$
            {
                String item = selectedItems.elementAt(i).toString();
                if(!item.equals("MYDOCS") && !item.equals("HOME") && !item.equals("DESKTOP") && !item.equals("NETHOOD") && !item.equals("\\"))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
		      {
                    if(item.startsWith(client.getLocalSeparator()))
                    {
                        // On Windows, the leading backslash of an absolute item is removed unless
                        // the item starts with two backslashes, so \C:\ becomes C:.
                        if(item.endsWith(client.getLocalSeparator())) item = item.substring(0, item.length()-1);
                        if(client.isWindows())
                        {
                            if(!item.startsWith("\\\\")) item = item.substring(1, item.length());  //$NON-NLS-1$
                        }
                        // With changeDirs, the client enters that path and then steps up, which
                        // leaves it in the item's parent.
                        if(changeDirs)
                        {
                            client.changeDirectory(item);
                            client.navigateUp();
                        }
                        selection.addElement(item);
                        return selection;
                    }else{
                        selection.addElement(currentDir + item);
                    }
	          }
	      }
        }
	  return selection;
    }
    
    /**
     * Same as getRemoteSelection, without changing directories.
     */
    public Vector getSelectedRemoteFiles()  { return getRemoteSelection(false); }
    
    /**
     * Remote counterpart of getLocalSelection. Items become full paths under the working
     * directory, and a trailing '*' is removed, so "docs*" under "/pub" gives "/pub/docs". An item
     * starting with the separator is returned alone. Returns null when the working directory is
     * null, and every caller checks for that before using the result.
     */
    public Vector getRemoteSelection(boolean changeDirs)
    {
        Vector selectedItems = remoteTree.getItems();
        Vector selection = new Vector();
        String currentDir  = client.getWorkingDirectory(false);
        if(currentDir==null) return null;
        if(!currentDir.endsWith(client.getRemoteSeparator())) currentDir += client.getRemoteSeparator();
        for(int i=0; i < selectedItems.size(); i++)
        {
            
            if(!selectedItems.elementAt(i).equals(".." + client.getRemoteSeparator()) && !selectedItems.elementAt(i).equals("." + client.getRemoteSeparator()))  //$NON-NLS-1$  //$NON-NLS-2$
            {
                String item = selectedItems.elementAt(i).toString();
                if(item.endsWith("*"))  //$NON-NLS-1$
                {
                    item = item.substring(0, item.length() - 1);
                }
                if(item.startsWith(client.getRemoteSeparator()))
                {
                    // single selection code
                    if(changeDirs)
                    {
                        // With changeDirs, the client enters the item and goes back, which leaves
                        // it in the item's parent.
                        client.changeRemoteDirectory(item);
                        client.goBack();
                    }
                    selection.addElement(item);
                    return selection;
                }else{
                    selection.addElement(currentDir + item);
                }
            }
        }
        return selection;
    }

    /**
     * Uploads the local selection to the current remote directory after checking that the client
     * is idle and connected and that something is selected. getLocalSelection(true) may move the
     * local directory to the parent of an absolute item first. Cancelling the confirmation clears
     * the pending directory name and uploads nothing. Exceptions from startUpload are only
     * printed.
     */
    public void uploadSelected()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
             Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             return;
        }
        
        Vector files = getLocalSelection(true /*=change dirs*/);
        if(files.size() == 0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            return;
        }


        if(confirmTransfers)
        {
            String host = "";  //$NON-NLS-1$
            if(!remoteHeaderText.equals("")) //$NON-NLS-1$
            {
                host = remoteHeaderText;
            }
            else
            {
                host = serverHost;
            }
            String dest;
            if(!client.getPendingDir().equals("")) //$NON-NLS-1$
            {
                // With separator "/", host "H", current directory "/pub" and pending directory
                // "new", the destination shown is "H/pub/new".
                dest = host + client.getCurrentDirectory() + client.getRemoteSeparator() + client.getPendingDir();
            }
            else
            {
                dest = host + client.getCurrentDirectory();
            }

            if(!Dialogs.askOkCancel(this.getParentFrame(), strings.getProperty("DIALOG.COMFIRMUPLOAD.TITLE"), strings.getProperty("DIALOG.COMFIRMUPLOAD.MESSAGE1") + " '" + dest + "'  " + strings.getProperty("DIALOG.COMFIRMUPLOAD.MESSAGE2"), true))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
            {
                client.setPendingDirName("");  //$NON-NLS-1$
                return;
            }

        }

        try{
            client.startUpload(files);
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Download counterpart of uploadSelected. The confirmation shows the pending local path when
     * one is set, otherwise the current local path; cancelling clears the pending path. Exceptions
     * from startDownload are only printed.
     */
    public void downloadSelected()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
             Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             return;
        }
        Vector files = getRemoteSelection(true /*=change dirs*/);
        if(files==null) return;
        if(files.size() == 0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            return;
        }

        if(confirmTransfers)
        {
            String dest = client.getLocalPath();
            if(!client.getPendingPath().equals("")) //$NON-NLS-1$
            {
                dest = client.getPendingPath();
            }

            if(client.isWindows() && dest.equals("\\") ) //$NON-NLS-1$
            {
                // On Windows, a bare backslash root is shown as C:\ in the question.
                dest = "C:\\";  //$NON-NLS-1$
            }

            if(!Dialogs.askOkCancel(this.getParentFrame(), strings.getProperty("DIALOG.COMFIRMDOWNLOAD.TITLE"), strings.getProperty("DIALOG.COMFIRMDOWNLOAD.MESSAGE1") + " '" + dest + "'  " + strings.getProperty("DIALOG.COMFIRMDOWNLOAD.MESSAGE2"), true))  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
            {
                client.setPendingPath("");  //$NON-NLS-1$
                return;
            }

        }
        try{
            client.startDownload(files);
        }catch(Exception ex){ex.printStackTrace();}
    }
    
   
    /**
     * Returns the mode for the next transfer: MODE_AUTO whenever transferMode is auto, otherwise
     * the mode of whichever box is selected.
     */
    public int getTransferMode()
    {
        if(transferMode==MODE_AUTO) return MODE_AUTO;
        if(asciiCheckbox.getState()) return MODE_ASCII;
        else return MODE_BINARY;
    }
    
    public void openRemoteSelected()
    {
        openRemoteFile(false);
    }
        
    /**
     * Opens the first selected remote file through client.openRemoteFileWith, passing useBuiltIn
     * on. A null selection returns quietly, an empty one shows an error, and a directory item
     * (ending in the separator) is skipped without a message.
     */
    public void openRemoteFile(boolean useBuiltIn)
    {
        
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
             Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             return;
        }
        Vector selected = getSelectedRemoteFiles();
        if(selected==null) return;
        if(selected.size()==0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else if(!client.isBusy() && selected.size() !=0  )
        {
            String srcPath = (String)selected.elementAt(0);
            // directories can't be opened
            if(!srcPath.endsWith(client.getRemoteSeparator()))
            {
                client.openRemoteFileWith(srcPath,useBuiltIn);
            }
        }
    }
    
    /**
     * Opens the first selected local item through client.launchFileWith, passing useBuiltIn on;
     * unlike the remote case, it needs no connection.
     */
    public void openLocalFile(boolean useBuiltIn)
    {
        Vector selected = getSelectedLocalFiles();
        if(selected.size()==0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
            if(selected != null && selected.size() > 0)
            {
                String srcPath = (String)selected.elementAt(0);
                client.launchFileWith(srcPath, useBuiltIn);
            }
        }
    }
    
    public void openLocalSelected()
    {
        openLocalFile(false);
    }

    /**
     * Shows remoteHeaderText as the remote header and view label when it is set, otherwise the host
     * held in serverHost.
     */
    public void updateRemoteView()
    {
            if(!remoteHeaderText.equals(""))
            {
                remoteLabel.setText(remoteHeaderText);
                remoteTree.setLabel(remoteHeaderText);
            }
            else
            {
                remoteLabel.setText(serverHost);
                remoteTree.setLabel(serverHost);

            }

    }
    
    /**
     * Prompts for a local directory. Input that does not exist as typed is taken as relative to
     * the current path, so path "/home/u" and input "docs" give "/home/u/docs". A failed change
     * shows an error. The list is refreshed either way, and a cancelled prompt changes nothing.
     */
    public void changeLocalDir()
    {
        String dest =promptInput(this.getParentFrame(), strings.getProperty("DIALOG.CHANGEDIR.LOCAL.TITLE"), strings.getProperty("DIALOG.CHANGEDIR.MESSAGE"), false, true);  //$NON-NLS-1$  //$NON-NLS-2$
        if(dest==null)
        {
            return;
        }
        File f = new File(dest);
        if(f.exists()==false) dest =  client.getLocalPath() + client.getLocalSeparator() + dest;
        if(!client.changeDirectory(dest))
        {
            showMessage(strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.CHANGEDIR.ERROR") + " " + dest);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
        }
        refreshLocalList();
    }

    /**
     * Prompts with the current remote directory as the default and changes to the answer. A failed
     * change is reported only while the connection is still up; a lost connection is left to the
     * reconnect offer in actionPerformed. The list is refreshed either way.
     */
    public void changeRemoteDir()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            return;
        }
        
        String currentDir = this.client.getWorkingDirectory(false);

        String dest = promptInputWithDefault(this.getParentFrame(), strings.getProperty("DIALOG.CHANGEDIR.REMOTE.TITLE"), strings.getProperty("DIALOG.CHANGEDIR.MESSAGE"), currentDir, false, true);  //$NON-NLS-1$  //$NON-NLS-2$
        if(dest==null)
        {
            return;
        }
        if(!client.changeRemoteDirectory(dest))
        {
            if(!client.isLostConnection()) 
            {
                showMessage(strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.CHANGEDIR.ERROR") + " " + dest);  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
            }
        }
        refreshRemoteList();
    }

    /**
     * Creates a directory named by the user inside the remote working directory. The working
     * directory is read before prompting, and the method stops if the connection is found lost at
     * that point. On success, the working directory is uncached and the list is reread, which shows
     * the new directory; a failure shows an error.
     */
    public void makeRemoteDir()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            return;
        }
        String workingDir = client.getWorkingDirectory(false);
        if(client.isLostConnection())
        {
            return;
        }
        String dest = promptInput(this.getParentFrame(), strings.getProperty("DIALOG.MAKEDIR.REMOTE.TITLE"), strings.getProperty("DIALOG.MAKEDIR.MESSAGE"), false, true);  //$NON-NLS-1$  //$NON-NLS-2$
        // Joins with exactly one separator: "/pub" and "new" give "/pub/new".
        if(!workingDir.endsWith(client.getRemoteSeparator())) workingDir += client.getRemoteSeparator();
        if(dest==null) return;
        if(client.createRemoteDir(workingDir + dest))
        {
            client.uncache(client.getWorkingDirectory(false));
            refreshRemoteList();
        }
        else
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.MAKEDIR.ERROR"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
    }

    /**
     * Rereads the remote working directory into the view and the path field; it needs an idle,
     * connected client. When listEntries returns null, the error is shown and the view keeps its
     * previous items.
     */
    public void refreshRemoteList()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
             Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             return;
        }
     
        updateRemoteView();
        
        Vector files = client.listEntries();

        String dir = client.getWorkingDirectory(false);
        // An empty working directory is shown as the separator.
        if(dir.equals("")) dir = client.getRemoteSeparator();
       
        if(files==null)
        {
            showMessage(strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.FILELISTING"));  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else{
            remotePathField.setText(dir);
            remoteTree.setItems(files);
        }
    }

    /**
     * Sends a command typed by the user through client.execute; cancelling the prompt sends
     * nothing.
     */
    public void changeSite()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
             Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             return;
        }
        String command = promptInput(this.getParentFrame(), strings.getProperty("DIALOG.SITE.TITLE"), strings.getProperty("DIALOG.SITE.MESSAGE"), false, true);  //$NON-NLS-1$  //$NON-NLS-2$
        if(command==null) return;
        client.execute(command);
    }

    // message handler
    /**
     *  Appends a system message to the log area, dropping the oldest
     *  text once the log grows too large.
     *
     * @param  msg  System message text.
     */
    public void onMessage(String msg)
    {
        // Size is measured in bytes of the platform default encoding, but the cut is made in
        // characters: a log of 26000 bytes loses its first 5000 characters before the new message
        // is appended.
        String log = logArea.getText();
        if(log.getBytes().length >= 25000)
        {
            String trimmedLog = log.substring(5000,log.length());
            logArea.setText(trimmedLog);
        }
        
        logArea.append(msg);
        if(debug) System.out.print(msg);

    }
    /**
     *  Error handler; errors are ignored.
     *
     * @param  t  Given exception stack
     */
    public void onError(Throwable t)
    {
        
        
    }

    /**
     * Opens helpLocation in a new window; loadCommonSettings defaults it to an empty string.
     */
    public void openHelp()
    {
        showPageInFrame(helpLocation,"_blank");  //$NON-NLS-1$
    }

    /**
     * OK/cancel question that returns true for OK; actionPerformed uses it for the reconnect
     * prompt.
     */
    public boolean askOkCancel(String title,String message)
    {
        return Dialogs.askOkCancel(this.getParentFrame(), title, message, true);
    }

    /**
     * Answers confirmation requests from the client. answerYesToAll returns 0 and answerNoToAll
     * returns 3, both without a dialog; otherwise the yes/no/all dialog's result is passed back.
     */
    public int confirm(String title, String message)
    {
        if(answerYesToAll)
        {
            return Dialogs.YES;
        }
        if(answerNoToAll) return Dialogs.NO_TO_ALL;
        return Dialogs.askYesNoAll(this.getParentFrame(), title, message, true);
    }
    
    /**
     * Returns 0 without asking unless askBeforeOverwrite is set.
     */
    public int askOverwrite(String title, String message)
    {
        if(askBeforeOverwrite)
        {
            return Dialogs.askYesNoAll2(this.getParentFrame(), title, message, true);
        }
        return Dialogs.YES;
    }
    
    
    /**
     * Shows a message dialog; this class uses it for error reports, such as a failed listing or a
     * failed directory change.
     */
    public void showMessage(String title, String message)
    {
        Dialogs.showMessage(this.getParentFrame(), title, message, false);
    }
    
    
    /**
     * Shows a busy dialog and the wait cursor; hideBusy closes the dialog. Only the latest dialog
     * is kept in busyDialog.
     */
    public void showBusy(String message)
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        busyDialog = new BusyDialog(this.getParentFrame(), loadImage("/images/busy.gif"), getSettings().getProperty("DIALOG.BUSY.TITLE"), message);  //$NON-NLS-1$  //$NON-NLS-2$
    }
    
    /**
     * Like showBusy, but the dialog gets a cancel button tied to state.
     */
    public void showBusyWithCancel(ModelState state, String message)
    {
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        busyDialog = new BusyDialog(state, this.getParentFrame(), loadImage("/images/busy.gif"), getSettings().getProperty("DIALOG.BUSY.TITLE"), message, true, getSettings().getProperty("DIALOG.CANCEL"));  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
    }
    
    /**
     * Ends a busy period: restores the default cursor and hides and disposes the busy dialog.
     * Because the field is then cleared, further calls only reset the cursor.
     */
    public void hideBusy()
    {        
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        if(busyDialog != null) 
        {
            busyDialog.setVisible(false);
            busyDialog.dispose();
            busyDialog = null;
        }
    }

    /**
     * Opens the transfer status window for a task and observes the task, so its notifications
     * reach update, which closes the busy dialog.
     */
    public void showProgress(TransferStatus task)
    {
        // display the task status window
        new TransferDialog(task,this,this.getParentFrame(),showTotalProgress).setVisible(true);
        transferTask = task;
        task.addObserver(this);
    }
    
    /**
     * Writes the client's remote directory information to dirinfo.txt in the temp directory, one
     * entry per line, then opens that local file with client.launchFile. Each call overwrites the
     * same file. A failure prints the stack trace and shows an error unless the connection is
     * lost.
     */
    public void saveRemoteDirInfo()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            return;
        }

        PrintWriter pw = null;
        try{
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String tempFile = client.getTempDir() + client.getLocalSeparator() + "dirinfo.txt";  //$NON-NLS-1$
            File f = new File(tempFile);
            pw = new PrintWriter(new FileWriter(f));
            Vector lines;
            lines = client.getRemoteListLines();

            for(int i=0; i<lines.size(); i++)
            {
                pw.println((String)lines.elementAt(i));
                
            }
            pw.flush();
            pw.close();
            client.launchFile(tempFile);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }catch(Exception ex){
            ex.printStackTrace();
            if(pw != null) pw.close();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if(!client.isLostConnection()) 
            {
                showMessage(strings.getProperty("DIALOG.ERROR.TITLE"),strings.getProperty("DIALOG.DIRINFO.ERROR"));  //$NON-NLS-1$  //$NON-NLS-2$
            }
       }
    }

    /**
     * Local counterpart: writes client.listDetailedEntries to the same dirinfo.txt and opens it.
     * Here a failure always shows the error.
     */
    public void saveLocalDirInfo()
    {
        try{
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String tempFile = client.getTempDir() + client.getLocalSeparator() + "dirinfo.txt";  //$NON-NLS-1$
            File f = new File(tempFile);
            PrintWriter pw = new PrintWriter(new FileWriter(f));
            Vector lines;
            lines = client.listDetailedEntries();
            
            for(int i=0; i<lines.size(); i++)
            {
                pw.println((String)lines.elementAt(i));
                
            }
            pw.flush();
            pw.close();
            client.launchFile(tempFile);
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }catch(Exception ex){
            ex.printStackTrace();
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            showMessage(strings.getProperty("DIALOG.ERROR.TITLE"),strings.getProperty("DIALOG.DIRINFO.ERROR"));  //$NON-NLS-1$  //$NON-NLS-2$
        }
    }

    /**
     * Deletes the local selection after a confirmation dialog, which is skipped when
     * client.isDeleteConfirmSkipped() returns true. Exceptions from deleteItems are only printed, and the list
     * is not refreshed here.
     */
    public void deleteLocal()
    {
        Vector files = getSelectedLocalFiles();
        if(files.size()==0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
            boolean confirmation = client.isDeleteConfirmSkipped();
            if(confirmation==false)
                 confirmation = Dialogs.askOkCancel(this.getParentFrame(), strings.getProperty("DIALOG.DELETE.TITLE"), strings.getProperty("DIALOG.DELETE.MESSAGE"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            if(files.size()!=0 && confirmation)
            {
                try{
                    client.deleteItems(files);
                }catch(Exception ex){ex.printStackTrace();}
            }
        }
    }

    /**
     * Deletes the remote selection after confirmation. uncache is called on the working directory
     * before startDeleteJob runs; exceptions are only printed.
     */
    public void deleteRemote()
    {
        if(client.isBusy()) return;
        if(!client.isConnected())
        {
             Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
             return;
        }
        Vector files = getSelectedRemoteFiles();
        if(files==null) return;
        if(files.size()==0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
            boolean confirmation = Dialogs.askOkCancel(this.getParentFrame(), strings.getProperty("DIALOG.DELETE.TITLE"), strings.getProperty("DIALOG.DELETE.MESSAGE"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            if(files.size() != 0 && confirmation)
            {
                try{
                    
                    client.uncache(client.getWorkingDirectory(false));
                    client.startDeleteJob(files);
                    
                }catch(Exception ex){ex.printStackTrace();}
            }
        }

    }

    /**
     * Rebuilds the local view from client.buildRootListing, updates the path field and validates
     * the holder panel so the new items are laid out.
     */
    public void refreshLocalList()
    {
        Vector entries = client.buildRootListing();
                
        localPathField.setText(client.getLocalPath());
        
        localTree.setItems(entries);
        
        // Force the tree panel to repaint itself
        this.localTreePanel.validate();

    }

    /**
     * Renames the first selected local item to a name typed by the user, placed in the current
     * local directory. The prompt is prefilled with the first item of the view. A success or
     * failure dialog follows, and the list is refreshed either way.
     */
    public void renameLocal()
    {
        Vector files = getSelectedLocalFiles();
        if(files.size()==0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
           if(files.size() ==0) return;
           String source = (String)files.elementAt(0);

           String newName;
           newName = promptInputWithDefault(this.getParentFrame(), strings.getProperty("DIALOG.RENAME.LOCAL.TITLE"), strings.getProperty("DIALOG.RENAME.MESSAGE"), localTree.getItems().elementAt(0).toString(), false, true);  //$NON-NLS-1$  //$NON-NLS-2$
           if(newName == null) return;

           String dir = this.client.getLocalPath();
           if(!dir.endsWith(client.getLocalSeparator())) dir += client.getLocalSeparator();
           if(client.renameFile(source, dir + newName))
           {
               Dialogs.showMessage( this.getParentFrame(), strings.getProperty("DIALOG.SUCCESS.TITLE"), strings.getProperty("DIALOG.RENAME.SUCCESS"), true);  //$NON-NLS-1$  //$NON-NLS-2$
           }
           else
           {
                Dialogs.showMessage( this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.RENAME.ERROR"), true);  //$NON-NLS-1$  //$NON-NLS-2$
           }
           refreshLocalList();
        }
    }

    /**
     * Remote counterpart of renameLocal. The new name is joined to the working directory with one
     * separator, so "/pub" and "b.txt" give "/pub/b.txt", and the working directory is uncached
     * before relisting.
     */
    public void renameRemote()
    {
        if(client.isBusy()) return;

        if(!client.isConnected())
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.NOTCONNECTED"), true);  //$NON-NLS-1$  //$NON-NLS-2$
            return;
        }
        Vector files = getSelectedRemoteFiles();
        if(files==null) return;
        if(files.size()==0)
        {
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.ERROR.SELECT"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
        else
        {
           if(files.size() ==0) return;
           String source = (String)files.elementAt(0);

           String newName;
           newName = promptInputWithDefault(this.getParentFrame(), strings.getProperty("DIALOG.RENAME.REMOTE.TITLE"), strings.getProperty("DIALOG.RENAME.MESSAGE"), remoteTree.getItems().elementAt(0).toString(),false, true);  //$NON-NLS-1$  //$NON-NLS-2$
           if(newName == null) return;

           String dir = this.client.getWorkingDirectory(false);
           if(!dir.endsWith(client.getRemoteSeparator())) dir += client.getRemoteSeparator();

           if(client.renameRemoteFile(source, dir + newName))
           {
               Dialogs.showMessage( this.getParentFrame(), strings.getProperty("DIALOG.SUCCESS.TITLE"), strings.getProperty("DIALOG.RENAME.SUCCESS"), true);  //$NON-NLS-1$  //$NON-NLS-2$
           }
           else
           {
                Dialogs.showMessage( this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.RENAME.ERROR"), true);  //$NON-NLS-1$  //$NON-NLS-2$
           }
           client.uncache(client.getWorkingDirectory(false));
           refreshRemoteList();
        }
             
    }
  
    /**
     * Text prompt with an empty default; callers treat a null answer as a cancellation.
     */
    public String promptInput(Frame frame, String title, String prompt, boolean isPassword, boolean modal)
    {
        return promptInputWithDefault(frame, title, prompt, "", isPassword, modal);  //$NON-NLS-1$
    }

    /**
     * Delegates to Dialogs.askTextWithValue with the given default text.
     */
    public String promptInputWithDefault(Frame frame, String title, String prompt, String defaultText, boolean isPassword, boolean modal)
    {
        return Dialogs.askTextWithValue(frame, title, prompt, defaultText, isPassword, modal);
    }

    /**
     * Creates a local directory named by the user in the current local path. On success, the list
     * is reread, which shows the new folder. A failure shows an error, and a cancelled prompt does
     * nothing.
     */
    public void makeLocalDir()
    {
        String dir = client.getLocalPath();
        String dest = promptInput(this.getParentFrame(), strings.getProperty("DIALOG.MAKEDIR.LOCAL.TITLE"), strings.getProperty("DIALOG.MAKEDIR.MESSAGE"), false, true);  //$NON-NLS-1$  //$NON-NLS-2$
        if(!dir.endsWith(client.getLocalSeparator())) dir += client.getLocalSeparator();
        
        if(dest==null) return;
        if(client.createDirectory(dir + dest))
        {
            refreshLocalList();
        }else{
            Dialogs.showMessage(this.getParentFrame(), strings.getProperty("DIALOG.ERROR.TITLE"), strings.getProperty("DIALOG.MAKEDIR.ERROR"), true);  //$NON-NLS-1$  //$NON-NLS-2$
        }
    }

  
    /**
     * Always false; the methods of this class check client.isBusy() instead.
     */
    public boolean isBusy()
    {
        return false;
    }

    /**
     * Always false; connection checks in this class go through client.isConnected().
     */
    public boolean isConnected()
    {
        return false;
    }


    /**
     * Always false, as is allowsRename below.
     */
    public boolean isAutoRefresh()
    {
        return false;
    }

    public boolean allowsRename()
    {
        return false;
    }

    // Cookies are not used on the Sun (2) and Apple (3) platforms
    public void setCookie(String name,String value)
    {
        if(client.getPlatformType()==2 || client.getPlatformType()==3) return;
        try{
            // Writes name=value through the page's document.cookie via the JSObject bridge, with
            // an expires attribute set one month ahead, for example "UFTP.port=21; expires="
            // followed by the date text. Any failure prints a message and is otherwise ignored.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            String dateString = "; expires=" + calendar.getTime().toString();  //$NON-NLS-1$
            String cookie = name + "=" + value + dateString;  //$NON-NLS-1$
            JSObject window;
            window = JSObject.getWindow(this);
            JSObject document = (JSObject)window.getMember("document");  //$NON-NLS-1$
            document.setMember("cookie", cookie);  //$NON-NLS-1$
        }
        catch(Exception ex)
        {
            System.out.println("Error setting cookie");  //$NON-NLS-1$
        }
    }

    /**
     * Reads document.cookie through the JSObject bridge. Returns "" on platforms 2 and 3, and "?"
     * when the cookie string is empty or cannot be read, so callers always get a string, though
     * one without any name=value pair.
     */
    public String getCookies()
    {
        if(client.getPlatformType()==2 || client.getPlatformType()==3) return "";  //$NON-NLS-1$
        try{
        JSObject doc = null;
        JSObject window  = JSObject.getWindow(this);
        doc= (JSObject)window.getMember("document");  //$NON-NLS-1$
        String cookie = (String)doc.getMember("cookie");  //$NON-NLS-1$
        if(cookie.length() > 0)
        {
            return cookie;
        }
        return "?";}   //$NON-NLS-1$
        catch(Exception ex)
        {
            ex.printStackTrace();
            return "?";   //$NON-NLS-1$
        }
    }

    /**
     * Extracts one value from the cookie string: the text after "name=" up to the next ';' or the
     * end. With "a=1; UFTP.port=2121; b=2" and "UFTP.port" it returns "2121". Returns "" when the
     * name is absent, including for the "?" and "" results of getCookies.
     */
    public String getCookie(String name)
    {
        String cookie = getCookies();
        String searchString = name + "=";   //$NON-NLS-1$
        int startingPosition, endingPosition;
        if (cookie.length() > 0) {
          startingPosition = cookie.indexOf(searchString);
          if (startingPosition != -1) {
            startingPosition +=  searchString.length();
            endingPosition = cookie.indexOf(";", startingPosition);  //$NON-NLS-1$
            if (endingPosition == -1)
                endingPosition = cookie.length();
            return  cookie.substring(startingPosition, endingPosition);
          }
        }
        return "";   //$NON-NLS-1$
    }
    
    // Support functions for DIRECTORY COMMANDER
    public String getDriveListText()
    {
       // Joins the root listing into one string, turning backslashes into slashes and adding '|'
       // after each entry, so entries C:\ and D:\ give "C:/|D:/|".
       Vector entries = client.buildRootListing();
       String text = "";   //$NON-NLS-1$
       for(int i=0; i < entries.size(); i++)
       {
           text += entries.elementAt(i).toString().replace('\\','/') + "|";   //$NON-NLS-1$
       }
       return text;
    }
    
    /**
     * Despite the parameter name, this changes the client's local directory. With a backslash
     * separator, slashes are converted and the text is trimmed, and then one trailing separator is
     * removed, so "C:/data/" becomes C:\data. Returns 1 on success and 0 on failure.
     */
    public int setRemoteDirectory(String directory)
    {
        if(client.getLocalSeparator().compareTo("\\")==0)
        {directory = directory.replace('/', '\\').trim();}
        if(directory.endsWith(client.getLocalSeparator())) directory = directory.substring(0, directory.length()-1);
        if(!client.changeDirectory(directory))
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * Local path with backslashes replaced by slashes, in the same form getDriveListText uses.
     */
    public String getLocalPathSlashes()
    {
        return client.getLocalPath().replace('\\','/');
    }
    
    /**
     * Moves the local directory up one level without relisting the view.
     */
    public void goToParentLocal()
    {
        client.navigateUp();
    }
    
    /**
     * Opens the local file at the given path through client.launchFile, the same call the dir-info
     * methods use.
     */
    public void openDirInfoFile(String path)
    {
        client.launchFile(path);
    }
    
    /**
     * Enables buttons from the connection state and the count each view reports. When
     * disconnected, only connect and the local buttons can be active. When connected, connect is
     * off, and disconnect and the remote directory actions are on. Put needs at least one local
     * item. Remote get and delete need at least one item, and remote view and rename need exactly
     * one. The local column follows the same zero, one or more rule whatever the connection state.
     */
    public void updateButtonStates()
    {
        final int equalToOne = 1;
        final int equalToZero = 0;
        
        int remoteCount = this.remoteTree.getSelectedCount();
        int localCount = this.localTree.getSelectedCount();
        
        // update main buttons
        if(!client.isConnected()) // disconnected
        {
            disconnectButton.setEnabled(false);
            connectButton.setEnabled(true);
            putButton.setEnabled(false);
            syncButton.setEnabled(false);
            getButton.setEnabled(false);
            remoteDeleteButton.setEnabled(false);
            remoteViewButton.setEnabled(false);
            remoteDirInfoButton.setEnabled(false);
            remoteRefreshButton.setEnabled(false);
            remoteRenameButton.setEnabled(false);
            remoteChangeDirButton.setEnabled(false);
            remoteMakeDirButton.setEnabled(false);
            siteButton.setEnabled(false);

        }
        else
        {
            // do connected logic here
            syncButton.setEnabled(true);

            if(localCount >= equalToOne)
            {
                putButton.setEnabled(true);
            }
            else
            {
                putButton.setEnabled(false);
            }

            connectButton.setEnabled(false);
            disconnectButton.setEnabled(true);
            remoteMakeDirButton.setEnabled(true);
            siteButton.setEnabled(true);
            remoteDirInfoButton.setEnabled(true);
            remoteRefreshButton.setEnabled(true);
            remoteChangeDirButton.setEnabled(true);
            // Exactly one enables all four remote buttons; more than one keeps get and delete but
            // not view or rename; zero disables all four.
            if(remoteCount == equalToOne)  // single select
            {
                getButton.setEnabled(true);
                remoteDeleteButton.setEnabled(true);
                remoteViewButton.setEnabled(true);
                remoteRenameButton.setEnabled(true);

            }
            else if(remoteCount > equalToOne)  // no file viewing
            {
                getButton.setEnabled(true);
                remoteDeleteButton.setEnabled(true);
                remoteViewButton.setEnabled(false);
                remoteRenameButton.setEnabled(false);
            }
            else if(remoteCount == equalToZero)  // nothing selected
            {
                getButton.setEnabled(false);
                remoteDeleteButton.setEnabled(false);
                remoteViewButton.setEnabled(false);
                remoteRenameButton.setEnabled(false);
            }
            
        }
        // update local buttons
        localDirInfoButton.setEnabled(true);
        localRefreshButton.setEnabled(true);
        localChangeDirButton.setEnabled(true);
        localMakeDirButton.setEnabled(true);
        
        if(localCount == equalToOne)
        {
              localRenameButton.setEnabled(true);
              localDeleteButton.setEnabled(true);
              localViewButton.setEnabled(true);
        }
        else if(localCount> equalToOne)  // no renaming
        {
              localRenameButton.setEnabled(false);
              localDeleteButton.setEnabled(true);
              localViewButton.setEnabled(false);
        }
        else if(localCount == equalToZero)  // nothing selected
        {
              localRenameButton.setEnabled(false);
              localDeleteButton.setEnabled(false);
              localViewButton.setEnabled(false);
        }
    }

    // Counts the non-overlapping occurrences of token in text
    static int countOccurrences(String text, String token)
    {
        // Each search restarts after the end of the previous match, so overlapping copies are not
        // counted: "aaaa" with "aa" gives 2.
        int count = 0;
        int index;
        for(int from = 0; (index = text.indexOf(token, from)) != -1; from = index + token.length())
        {
            count++;
        }
        return count;
    }
    
}
