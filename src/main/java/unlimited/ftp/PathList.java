/*
 * Keeps an ordered list of FtpEntry objects for one path, with the separator inferred from that
 * path's text. Entries live in a Vector and are added, spliced, removed and read by position.
 */
package unlimited.ftp;

import java.util.Enumeration;
import java.util.Vector;

public class PathList
{
  Vector       entries   = new Vector();
  String      separator = "/";
  String      path      = "";

  public PathList(String path_)
  {
    path      = path_;
    // Windows-style paths use a backslash separator
    separator = path_.indexOf("\\") != -1 ? "\\" : "/" ;
  }
  public FtpEntry entryAt(int index)
  {
    return (FtpEntry)entries.elementAt(index);
  }
  public void         insertEntry(FtpEntry e, int index)
  {
    entries.insertElementAt(e, index);
  }
  public void         insertEntries(PathList p, int index)
  {
    // Index advances after each insert, so p keeps its order; inserting [a,b] at 1 into [x,y]
    // gives [x,a,b,y].
    for (int i = 0; i < p.entryCount(); i++)
      entries.insertElementAt(p.entryAt(i), index++);
  }
  public void         addEntry   (FtpEntry e)
  {
    entries.addElement(e);
  }
  public void         removeEntry (int index)
  {
    entries.removeElementAt(index);
  }
  public int          entryCount()
  {
    return entries.size();
  }
  public String toString()
  {
    String s = "";
    
    for(int i = 0; i < entryCount() ; i++)
    {
     // One line per entry; an empty list yields "".
     s = s + entries.elementAt(i).toString() + "\n"; 
    }
    
    return s;
  }
  public String getSeparator()
  {
    return separator;
  }
  public String       getPath()
  {
    return path;
  }
  public void         setPath(String p)
  {
    // The separator is not recomputed here.
    path = p;
  }
  public void         setSeparator(String p)
  {
    separator = p;
  }
  public Enumeration  getEntries()
  {
    return entries.elements();
  }
}
