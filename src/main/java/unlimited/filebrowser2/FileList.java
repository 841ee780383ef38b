/*
 * Shows a directory listing in an AWT List built from encoded entry strings and maps selected rows
 * back to entry names. setItems keeps the Vector of raw entries and adds exactly one row per
 * entry, so row i always matches element i; getEntryName and getSelectedEntries decode the raw
 * strings, not the shown text. A leading run of '?' marks special rows (root, tree level, desktop,
 * home, documents, current path), '|' characters set the indent, and anything from '<' on is
 * dropped. Control or Alt switches the list into multiple selection, and a mouse press without
 * them switches it back.
 */
package unlimited.filebrowser2;

import java.awt.Font;
import java.awt.Image;
import java.awt.List;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class FileList extends List implements KeyListener, MouseListener {
    
    private boolean shiftDown = false;
    private boolean ctrlDown = false;
    private int selectedIndex = -1;
    /**
     * Raw strings from setItems or the third constructor; getEntryName, selectAll and setCurrentPath
     * index it directly, so it must be set before any of them runs.
     */
    Vector entries = null;
    String currentPath ="";
    /**
     * Path separator used to recognise root entries and to split tree-level entries; replaced
     * through setSeparator.
     */
    String separator ="/";
    /**
     * Captions for the desktop, home and documents rows; must be set through setProperties before
     * setItems meets such an entry.
     */
    Properties labels;
    private boolean autoSelect = true;
    
    public FileList(){
        super();
        setMultipleMode(false);
        // A fixed-width font keeps the two-space indents of tree rows lined up.
        setFont(new Font("Courier",Font.PLAIN,12));
        addKeyListener(this);
        addMouseListener(this);
        
    }
    
    public FileList(int i){
        super(i);
        setMultipleMode(false);
        setFont(new Font("Courier",Font.PLAIN,12));
        addKeyListener(this);
        addMouseListener(this);
    }
    
    public FileList(int i, Vector v){
        super(i);
        setMultipleMode(false);
        setFont(new Font("Courier",Font.PLAIN,12));
        addKeyListener(this);
        addMouseListener(this);
        entries = v;
    }
    
    public void setProperties(Properties p){
        this.labels = p;
        
    }
    
    public Properties getLabels(){
        return labels;
        
    }
    
    /**
     * Replaces the separator used by setItems; it adds no row and touches no entry.
     */
    public void setSeparator(String s){
        separator = s;
        
    }
    
    public int getSelectedCount() {
        
        // Counts selected rows, not all rows.
        return super.getSelectedIndexes().length;
        
        
    }
    
    public String getEntryName(int i) {
        
        // Keeps the text before '<', then what follows the last '|', then what follows the last
        // '?'. E.g. "??||/usr/lib/<x" gives "??||/usr/lib/", then "/usr/lib/". An empty entry
        // string makes nextToken throw.
        String res = new StringTokenizer((String)entries.elementAt(i),"<").nextToken();
        if (res.indexOf("|") != -1)
            res = res.substring(res.lastIndexOf("|") + 1, res.length());
        if (res.indexOf("?") != -1)
            res = res.substring(res.lastIndexOf("?") + 1,res.length());
        return res;
        
    }
    
    public void deselectAll() {
        
        for (int i=0;i < super.getItems().length;i++)
            super.deselect(i);
        
    }
    
    public void selectAll() {
        
        // Leaves the list in multiple mode until the next mouse press without Control or Alt, then
        // selects every entry whose raw string does not begin with '?', i.e. plain files and
        // folders.
        super.setMultipleMode(true);
        for (int i=0; i < entries.size(); i++) {
            if (! entries.elementAt(i).toString().startsWith("?")) super.select(i);
        }
        
    }
    
    
    
    public void setCurrentPath(String s) {
        
        for (int i=0; i < entries.size(); i++) {
            // Compares against the whole raw string, prefixes and '<' part included, and selects
            // only the first exact match; in single mode this replaces the previous selection.
            if (((String)entries.elementAt(i)).compareTo(s) == 0) {
                super.select(i);
                break;
            }
        }
        
        
    }
    
    /**
     * Selects row 0, which after setItems is the first entry of the Vector.
     */
    public void resetView() {
        
        // select the first entry
        
        select(0);
        
        
    }
    
    public void setItems(Vector v) {
        String s, res;
        StringTokenizer tok;
        entries = v;
        // Hidden while rows are rebuilt so the list is not redrawn after each addItem.
        super.setVisible(false);
        super.removeAll();
        
        for (int i=0; i < v.size(); i++) {
            
            s = (String)v.elementAt(i);
            // Everything from the first '<' on is ignored for display.
            res = new StringTokenizer(s,"<").nextToken();
            
            boolean directory = res.endsWith("/") || res.endsWith("\\");
            boolean current = false;
            boolean depth = false;
            boolean home = false;
            boolean root = false;
            boolean mydocs = false;
            boolean desktop = false;
            
            // Longer prefixes are tested first because "???" also starts with "??" and "?". "???"
            // counts as root only when the entry ends with the separator; otherwise it falls to
            // the "??" branch, keeping one leading '?'.
            if (res.startsWith("???") && res.endsWith(separator)){
                res = res.substring(3,res.length());
                root = true;
            }
            else if (res.startsWith("??")) {
                res = res.substring(2,res.length());
                depth = true;
            }
            else if (res.startsWith("?DESKTOP")){
                res = res.substring(1,res.length());
                desktop = true;
            }
            else if (res.startsWith("?HOME")){
                res = res.substring(1,res.length());
                home = true;
            }
            else if (res.startsWith("?MYDOCS")){
                res = res.substring(1,res.length());
                mydocs = true;
            }
            else if (res.startsWith("?")){
                res = res.substring(1,res.length());
                current = true;
            }
            
            
            
            // Special folders show a fixed caption from labels instead of their path.
            if (desktop){
                super.addItem(labels.getProperty("LABEL.DESKTOP"));
            }
            else if (mydocs){
                super.addItem(labels.getProperty("LABEL.MYDOCS"));
                
            }
            else if (home){
                super.addItem(labels.getProperty("LABEL.HOME"));
            }
            else if (current){
                // Shows the path stored by setLabel, so setLabel must run before setItems for this
                // row to be current.
                super.addItem(getCurrentPath());
            }
            else if (depth) {
                // Shows only the last separator-delimited part under a "|-" branch. E.g.
                // "??||/usr/lib/" with separator "/" has indent 2 and last token "lib", giving "
                // |-lib".
                int indent = indentLevel(res);
                tok = new StringTokenizer(res,separator);
                while (tok.hasMoreTokens())
                    res = tok.nextToken();
                
                super.addItem(indent(indent)+"|-"+res);
                
            }
            else if (root) {
                // Splits on both slash kinds whatever the separator; "???/" with separator "/"
                // leaves "/", which yields no token and is shown as "|-/".
                int indent = indentLevel(res);
                tok = new StringTokenizer(res,"\\/");
                while (tok.hasMoreTokens())
                    res = tok.nextToken();
                
                super.addItem(indent(indent)+"|-"+res);
                
            }
            else {
                // Plain entries drop the '|' prefix and keep the rest: "||readme.txt" becomes "
                // readme.txt".
                int indent = indentLevel(res);
                super.addItem(indent(indent) + res.substring(res.lastIndexOf("|") + 1));
            }
            
            
        }
        super.setVisible(true);
    }
    
    
    public Vector getSelectedEntries() {
        int[] indexes = getSelectedIndexes();
        Vector v = new Vector(indexes.length);
        for (int i=0; i < indexes.length; i++) {
            
            v.addElement(getEntryName(indexes[i]));
        }
        return v;
    }
    
    
    
    public void selectFolderAt(Point p){
        
    }
    
    /**
     * Counts every character up to and including the last '|', not just the bars: "||a" gives 2,
     * "a|b|c" gives 4.
     */
    int indentLevel(String s){
        if (s.indexOf("|") == -1)
            return 0;
        else
            return s.substring(0,s.lastIndexOf("|") + 1).length();
        
    }
    
    /**
     * Two spaces per level, so level 3 gives six spaces.
     */
    String indent (int level){
        String res = "";
        for (int i=0; i< level; i++)
            res = res+"  ";
        return res;
    }
    
    /**
     * These view options are accepted and ignored; only setItems decides what the list shows.
     */
    public void setShowHidden(boolean b){}
    
    public void setShowFolders(boolean b){}
    
    public void setShowFiles(boolean b){}
    
    public void setShowSizes(boolean b){}
    
    public void setShowDates(boolean b){}
    
    public void setShowLinks(boolean b){}
    
    public void setMultiSelect(boolean b){}
    
    public void setDragEnabled(boolean b){}
    
    public void setSortDescending(boolean b){}
    
    public void setEditable(boolean b){}
    
    /**
     * Callers always get null here; selectFolderAt likewise ignores its argument.
     */
    public Point getDropPoint(){
        return null;
    }
    
    public void mouseClicked(MouseEvent e){}
    
    public void mouseEntered(MouseEvent e){}
    
    public void mouseExited(MouseEvent e){}
    
    /**
     * A plain click returns the list to single selection, which drops any multiple selection made
     * earlier.
     */
    public void mousePressed(MouseEvent e){
        if (!ctrlDown)
            setMultipleMode(false);
        
    }
    
    public void mouseReleased(MouseEvent e){
    }
    
    /**
     * Alt is treated exactly like Control: both switch on multiple selection at once.
     */
    public void keyPressed(KeyEvent e){
        if (e.getKeyCode() == KeyEvent.VK_SHIFT)
            shiftDown = true;
        else if (e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT) {
            ctrlDown =true;
            setMultipleMode(true);
        }
        
    }
    
    /**
     * Releasing Control or Alt only clears the flag; multiple mode stays until the next plain
     * mouse press.
     */
    public void keyReleased(KeyEvent e){
        if (e.getKeyCode() == KeyEvent.VK_SHIFT)
            shiftDown = false;
        if (e.getKeyCode() == KeyEvent.VK_CONTROL || e.getKeyCode() == KeyEvent.VK_ALT)
            ctrlDown =false;
        
    }
    
    public void keyTyped(KeyEvent e){}
    
    /**
     * Stores the current path shown by the '?' row in setItems; no visible label is changed.
     */
    public void setLabel(String s){
        this.currentPath = s;
    }
    
    public String getCurrentPath(){
        return currentPath;
        
    }
    
    public void setBusy(boolean b){}
    
    public void setFolderIcon(Image i){}
    
    public void setFileIcon(Image i){}
    
    public void setFolderOpenIcon(Image i){}
    
    public void setComputerIcon(Image i){}
    
    public void setVolumeIcon(Image i){}
    
    public void setDesktopIcon(Image i){}
    
    public void setDocumentsIcon(Image i){}
    
    public void setHomeIcon(Image i){}
    
    public void setFloppyIcon(Image i){}
    
    public void setShowCdUp(boolean b){}
    
    /**
     * Only records the flag in autoSelect.
     */
    public void setShowDesktop(boolean b){
        autoSelect = b;
    }
    
    
    
}
