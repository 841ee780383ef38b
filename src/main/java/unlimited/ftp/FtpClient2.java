/*
 * Adds job-level operations on top of the inherited FTP connection: viewing remote files,
 * recursive collection of remote paths, deletes, permission changes, downloads, synchronization
 * and local directory listings. Long-running work is wrapped in inner Runnable classes started on
 * new threads, which share the outer busy flag, the listing, size, date and known-directory
 * caches, the aliases table, pendingPath and the listener used for messages and dialogs. A
 * download flows from DownloadJob, which expands patterns and directories through collectFiles and
 * may drop up-to-date files with filterNewer, into TransferJob, which maps each remote path to a
 * local one, settles resume and overwrite questions and runs one TransferThread per file.
 */
package unlimited.ftp;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import unlimited.transfer.TransferThread;
import unlimited.archive.Browser;
import unlimited.archive.Sorter;
import unlimited.net.ModelState;
import unlimited.net.TransferStatus;

/**
 * FTP client subclass extended with local filesystem helpers.
 */
public class FtpClient2 extends FtpConnection {
  /** Properties of file path aliases */
  Properties aliases = new Properties();
  /**
   * Buffer and char-buffer size given to each TransferThread on the default branch of both
   * download loops; runDownload uses 1024 on Unix platforms and runSimpleDownload uses 0x100 on
   * platform type 3 outside OS X instead.
   */
  private int transferBufferSize = 256;
  /**
   * Remote directory that TransferJob.run changes into before transferring; an empty string means
   * no change. It is cleared when that change fails, and runDownload navigates up and clears it
   * once the loop ends.
   */
  private String pendingPath = "";


  /**
   * Opens a remote file.
   */
  public void openRemoteFile(String path) {
    // Same as openRemoteFileWith with the default browser rather than the "open as" dialog.
    openRemoteFileWith(path, false);
  }


  /**
   * Opens a remote file.
   */
  public void openRemoteFileWith(String path, boolean useOpenAsDialog) {
    // The download and launch run in a ViewTask on a new thread, so this returns at once and any
    // failure reaches the user only through the listener.
    Thread t = new Thread(new ViewTask(path, useOpenAsDialog));
    t.start();
  }


  /**
   * Opens a local file using the default browser.
   */
  public void launchFile(String localFile) {
    launchFileWith(localFile, false);
  }


  /**
   * Opens a local file, either in the default browser or with an "open as" dialog.
   */
  public void launchFileWith(String localFile, boolean useOpenAsDialog) {
    // BrowserTask does no transfer; it only hands the existing local path to Browser on a
    // background thread.
    Thread t = new Thread(new BrowserTask(localFile, useOpenAsDialog));
    t.start();
  }


  /**
   * Only the cached listing of the current directory is dropped, so the next listing of it is
   * fetched again; the size, date and known-directory caches stay as they are.
   */
  public void evictCurrentDirectory() {
    listingCache.remove(getCurrentDirectory());
  }


  /**
   * Does nothing.
   */
  public void reset() {
  }


  /*
   * LOCAL JOBS
   */
  public boolean renameFile(String oldFile, String newFile) {
    if (getPlatformType() == 2 ||
      getPlatformType() == 3) {
    }
    // File.renameTo reports failure by returning false rather than throwing, and its behaviour,
    // for example when the target exists, depends on the platform.
    File oldf = new File(oldFile);
    return oldf.renameTo(new File(newFile));
  }


  /*
   * REMOTE JOBS
   */
  /**
   * Renames a remote file.
   */
  public boolean renameRemoteFile(String from, String to) {
    // Unless serverType is 2, both source and target must lie under browseLimit; for example with
    // browseLimit "/home/u", renaming "/home/u/a" to "/tmp/a" is refused with a message and
    // returns false before any command is sent.
    if (serverType != 2 && (!from.startsWith(browseLimit) || !to.startsWith(browseLimit))) {
      listener.onMessage(listener.getSettings().getProperty("MESSAGE.BROWSING.LIMIT") + " " + browseLimit + "\n");
      return false;
    }

    if (serverType == 2) {
      // For serverType 2 only the text starting two characters after the last single quote is
      // kept, so a made-up "ABC' DEF" becomes "DEF".
      from = from.substring(from.lastIndexOf("'") + 2);
      to = to.substring(to.lastIndexOf("'") + 2);
    }

    // The busy flag keeps this from issuing a command while another job uses the control
    // connection; when busy or disconnected the rename is not attempted and false is returned.
    if (isConnected() && !busy) {
      try {
        busy = true;
        client.rename(from, to);
        listener.onMessage(client.getLastCommand() + "\n");
        listener.onMessage(client.takeReplies());
        busy = false;
        // A rename can change any directory listing, size, date or directory status, so every
        // cache is cleared rather than only the affected entries.
        modifiedCache.clear();
        sizeCache.clear();
        knownDirs.clear();
        listingCache.clear();
        return true;
      } catch (Exception ev) {
        // busy is reset on failure as well, otherwise later operations would keep returning early;
        // the server replies are still echoed so the user sees why the rename failed.
        busy = false;
        listener.onMessage(client.getLastCommand() + "\n");
        listener.onMessage(client.takeReplies());
        return false;
      }
    } else {
      return false;
    }
  }


  /**
   * knownDirs holds paths already identified as directories; DownloadJob uses this to add the
   * separator to a bare name so collectFiles will recurse into it.
   */
  boolean isKnownDir(String f) {
    return (knownDirs.containsKey(f));
  }


  /**
   * Shorthand for the recursive collection with directory expansion turned on; the recursion in
   * collectFilesRecursive calls back here, so nested directories are always expanded.
   */
  Vector collectFiles(String file, ModelState ms) throws Exception {
    return collectFilesRecursive(file, ms, true);
  }


  /**
   * Returns a flat Vector of remote paths in three cases: an alias ending in separator plus "%" is
   * resolved and its listing recursed, a directory path ending in the separator is added and then
   * recursed when expandDirs is set, and anything else is added as a file if its extension passes
   * includeTypes. Loops stop early once ms reports a cancel request, leaving a partial result.
   */
  Vector collectFilesRecursive(String file, ModelState ms, boolean expandDirs) throws Exception {
    // Only the text before the first '<' is used, so "/a/b.txt<12" becomes "/a/b.txt"; an empty
    // string or one starting with '<' makes nextToken throw NoSuchElementException.
    file = new StringTokenizer(file, "<").nextToken();

    Vector names = new Vector();
    // Any path containing ".." followed by the remote separator, such as "/a/../b" with "/",
    // yields an empty Vector and is never listed or transferred.
    if (file.indexOf(".." + getRemoteSeparator()) == -1) {

      if (file.endsWith(getRemoteSeparator() + "%")) {
        // The working directory is saved so it can be restored with changeRemoteDirectory after
        // the alias target is listed; the plain-directory branch below relies on goBack instead.
        String previousDir = getWorkingDirectory(false);
        // The key must have an entry in aliases; a missing entry leaves alias null and the
        // following endsWith throws NullPointerException.
        String alias = aliases.getProperty(file);
        if (alias.endsWith(getRemoteSeparator())) {
          alias = alias.substring(0, alias.length() - 1);
        }

        if (changeRemoteDirectory(alias)) {
          Vector files = retryListing();
          for (int i = 0; i < files.size() && !ms.isCancelRequested(); i++) {
            String entryName = files.elementAt(i).toString();
            // Entries starting with "?" are not treated as names and are skipped, as in every
            // other listing loop in this class.
            if (entryName.startsWith("?")) {
              continue;
            }

            // Only the part after the last "|" is the entry name, so "x|y|notes.txt" becomes
            // "notes.txt".
            if (entryName.indexOf("|") != -1) {
              entryName = entryName.substring(entryName.lastIndexOf("|") + 1, entryName.length());
            }

            // Each child path is built from the resolved alias, not from the "%" key, so the
            // collected paths are real remote paths.
            names = appendAll(names, collectFiles(alias + getRemoteSeparator() + entryName, ms));
          }
          changeRemoteDirectory(previousDir);
        }
      }

      else if (file.endsWith(getRemoteSeparator()) && expandDirs) {
        // The directory itself is added before its contents, so a parent always precedes its
        // children in the result; TransferJob relies on entries ending in the separator to create
        // local directories before files inside them arrive.
        names.addElement(file);
        String alias = file;
        if (alias.endsWith(getRemoteSeparator())) {
          alias = alias.substring(0, alias.length() - 1);
        }
        if (changeRemoteDirectory(alias)) {
          Vector files = retryListing();
          for (int i = 0; i < files.size() && !ms.isCancelRequested(); i++) {
            String entryName = files.elementAt(i).toString();
            if (entryName.startsWith("?")) {
              continue;
            }
            if (entryName.indexOf("|") != -1) {
              entryName = entryName.substring(entryName.lastIndexOf("|") + 1, entryName.length());
            }
 
            names = appendAll(names, collectFiles(alias + getRemoteSeparator() + entryName, ms));
          }
          // goBack undoes the changeRemoteDirectory above; it runs only when that change
          // succeeded, keeping the working directory balanced across the recursion.
          goBack();
        }

      }

      else {
        // An empty includeTypes accepts every file; otherwise the file's extension must be in the
        // set, so "report.pdf" passes only if "pdf" is listed.
        if (includeTypes.size() == 0 || includeTypes.contains(getExtension(file))) {
          names.addElement(file);
        }
      }
    }
    return names;
  }


  /**
   * Counts the non-directory entries of location by entering it, listing it and returning to the
   * previous directory; if the change fails the count is 0.
   */
  public int countFiles(String location) {
    int num = 0;
    String previousDir = getWorkingDirectory(false);
    // An empty working directory is replaced by the remote separator so the return trip has a
    // valid target.
    if (previousDir.compareTo("") == 0) {
      previousDir = getRemoteSeparator();
    }

    Vector files = new Vector();
    if (changeRemoteDirectory(location)) {
      files = retryListing();
      changeRemoteDirectory(previousDir);
    }
    for (int i = 0; i < files.size(); i++) {
      // An entry is a directory when its name, taken before any '<', ends with the remote
      // separator; only the others are counted.
      if (!new StringTokenizer(files.elementAt(i).toString(), "<").nextToken().endsWith(getRemoteSeparator())) {
        num++;
      }
    }
    return num;
  }
  

  public void synchronize(int mode) {
    // The mode is passed on to SyncJob, which treats 0 and 1 differently when onlyNewer is set and
    // passes it to TransferJob.decideOverwrite and TransferTask.
    SyncJob job = new SyncJob(mode);
    Thread t = new Thread(job);
    t.start();
  }


  /**
   * Lists the contents of the current directory.
   */
  public Vector listEntries() {
    // Both helpers return getRemoteListing, so the result currently does not depend on serverType.
    if (serverType == 2) {
      return listEntriesAlt();
    } else {
      return listEntriesDefault();
    }
  }

  private Vector listEntriesAlt() {
    return getRemoteListing();
  }
  
  private Vector listEntriesDefault() {
	    return getRemoteListing();
  }


  /**
   * Returns a detailed list of files in the
   * current local directory.
   */
  public Vector listDetailedEntries() {
    if (getPlatformType() == 2 ||
      getPlatformType() == 3) {
    }
    // On Windows the "\" pseudo-directory lists drive roots from getRoots; otherwise each entry
    // becomes a line holding the modification time, a size or "<DIR>" right-aligned in 12
    // characters, and the name, in the order given by Sorter.
    File file = null;
    Vector names = new Vector();
    String fileLen = "";
    if (isWindows() && localDirFile.toString().equals("\\")) {
      String dirs[] = getRoots();
      for ( int i = 0; i < dirs.length; i++ ) {
        names.addElement(dirs[i]);
      }
    }

    else {
      String dirName;
      String fileNames[];

      // On platform type 0 with a non-"/" separator, a three-character path such as "C:\" is cut
      // back to "C:" and listed through listDosDir instead of File.list.
      if (getLocalSeparator().compareTo("/") != 0
      	  && localDirFile.toString().length() == 3
      	  && getPlatformType() == 0) {
  	    dirName = 
		  localDirFile.
      	  toString(). 
          substring(0, localDirFile.
          toString().
          lastIndexOf(getLocalSeparator()));

	    fileNames = listDosDir(dirName);
    	} else {
      	  dirName = localDirFile.toString();
      	  // File.list returns null when localDirFile is not a readable directory, so localDirFile
      	  // must name one; fileNames.length would throw otherwise.
      	  fileNames = localDirFile.
          list();
      	}

      	// A separator is appended when missing so dirName plus an entry name forms a full path,
      	// for example "C:" becomes "C:\" before "a.txt" is added.
      	if (!dirName.endsWith(getLocalSeparator())) {
        	dirName += getLocalSeparator();
      	}

      	// Sorter yields an index array; names are visited through it, so fileNames itself keeps
      	// its original order.
      	int[] sorted = Sorter.createSortedIndex(fileNames);
      	for ( int i = 0; i < fileNames.length; i++ ) {
        	file = new File(dirName + fileNames[sorted[i]]);
        	String fileName = file.getName() + "";
        	fileLen = file.length() + "";

        	if (file.isDirectory()) {
		  fileLen = "<DIR>";
        	}

        	// The size is left-padded to 12 characters so columns line up; 512 becomes nine spaces
        	// followed by "512", and directories show "<DIR>" padded the same way.
        	while (fileLen.length() < 12) {
		  fileLen = " " + fileLen;
        	}

        	// The pattern gives two-digit month, day and year, then 12-hour time and an AM/PM
        	// marker; a new formatter is built for each entry.
        	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yy hh:mmaa");
        	names.addElement(sdf.format(new Date(file.lastModified())) +
             	 		"     " + fileLen + "     " +
                 		fileName);
      	}
      }
    return names;
  }


  /**
   * Returns the names of the files in the
   * current local directory.
   */
  public Vector listNames() {
    if (getPlatformType() == 2 ||
      getPlatformType() == 3) {
    }
    // Same root and DOS-drive handling as listDetailedEntries, but only the sorted entry names are
    // returned, without size or time.
    File file = null;
    Vector names = new Vector();
    String fileLen = "";
    if (isWindows() && localDirFile.toString().equals("\\")) {
      String dirs[] = getRoots();
      for ( int i = 0; i < dirs.length; i++ ) {
        names.addElement(dirs[i]);
      }
    }

    else {
      String dirName;
      String fileNames[];
      if (getLocalSeparator().compareTo("/") != 0
      	  && localDirFile.toString().length() == 3
      	  && getPlatformType() == 0) {
  	    dirName = 
    	   localDirFile.
           toString().
           substring(0, localDirFile.
           toString().
           lastIndexOf(getLocalSeparator()));

  	    // listDosDir is used for a three-character drive path, as in listDetailedEntries, so both
  	    // listings agree on what a drive root contains.
  	    fileNames = listDosDir(dirName);
      } else {
      	  dirName = localDirFile.toString();
      	  fileNames = localDirFile.
           list();
      }

      if (!dirName.endsWith(getLocalSeparator())) {
        dirName += getLocalSeparator();
      }

      int[] sorted = Sorter.createSortedIndex(fileNames);
      for ( int i = 0; i < fileNames.length; i++ ) {
        file = new File(dirName + fileNames[sorted[i]]);
        names.addElement(file.getName() + "");		  
      }
    }
    return names;
  }


  private String decodeMacBinary(String localFile) throws Exception {
    // MacBinary decoding is not performed; the path is returned unchanged
    return localFile;
  }


  /**
   * Returns null without starting anything when disconnected, busy or given an empty list;
   * otherwise it returns the running DeleteJob, which the caller can observe and cancel as a
   * ModelState.
   */
  public ModelState startDeleteJob(Vector filenames) {
    DeleteJob dj = null;
    if (!isConnected() || busy) {
      return dj;
    }

    if (filenames.size() == 0) {
      return dj;
    }
    try {
      dj = new DeleteJob(filenames);
      Thread t = new Thread(dj);
      t.start();

    } catch (Exception ev) {
      listener.onError(ev);
    }

    return dj;
  }


  /**
   * true only means the ChmodJob thread was started; per-file failures inside that job end its
   * loop and are not reported through this return value.
   */
  public boolean startChmod(Vector items, String mode) {
    if (!isConnected() || busy) {
      return false;
    }

    try {
      Thread t = new Thread(new ChmodJob(items, mode));
      t.start();
      busy = false;
    } catch (Exception ev) {
      busy = false;
      return false;
    }

    return true;
  }


  /**
   * Deletes a remote file, or a remote directory together with its contents.
   */
  private void deleteEntry(ModelState ms, String file) throws Exception {
    // Deletes one remote path: a file is deleted directly, with reconnect-and-retry for protocol
    // 1, while a directory is entered, emptied depth-first by recursion and then removed.
    // FtpException from the server is rethrown, and DeleteJob counts any thrown exception as an
    // error for the whole job.
    if (serverType == 2) {
      file = file.substring(file.lastIndexOf("'") + 2);
    }
    System.out.println(file);
    // A name ending in "%" is an alias display name; the real path is stored under the key with
    // "reverse" appended, and a missing entry throws NullPointerException from toString.
    if (file.endsWith("%")) {
      file = aliases.get(file + "reverse").toString();
    }
    // A trailing separator is trimmed for the limit check only, so "/home/u/" compares equal to a
    // browseLimit of "/home/u"; the comparison ignores case.
    String trimmed = file;
    if (trimmed.endsWith(getRemoteSeparator())) {
      trimmed = trimmed.substring(0, trimmed.length() - 1);
    }
    // the browse limit directory itself and anything outside it may not be deleted
    if (trimmed.startsWith(getRemoteSeparator())
        && (trimmed.toLowerCase().equals(browseLimit.toLowerCase())
        || !trimmed.toLowerCase().startsWith(browseLimit.toLowerCase()))) {
      listener.onMessage("Browsing is limited to " + browseLimit + " and it's sub-directories.\n");
      return;
    }
    // An empty path is silently ignored.
    if (!file.equals("")) {
      if (!file.endsWith(getRemoteSeparator()) && !ms.isCancelRequested()) {
        // attempts counts from 1, and for protocol 1 a failure retries while attempts is at most
        // 3, giving at most four tries: tries 1 to 3 reconnect and loop, the fourth failure stops.
        // Other protocols stop after the first non-FtpException failure, having reported it
        // through onError.
        int maxRetries = 3;
        int attempts = 0;
        boolean retry = true;
        while (retry) {
          attempts++;
          try {
            busy = true;
            client.deleteFile(file);
            listener.onMessage(client.getLastCommand() + "\n");
            listener.onMessage(client.takeReplies() + "\n");
            busy = false;
            retry = false;
            attempts = 0;
          } catch (FtpException fe) {
            listener.onMessage(client.takeReplies() + "\n");
            throw new FtpException("Unable to Delete File " + file);
          } catch (Exception ev) {
            listener.onError(ev);
            if (protocol == 1 && attempts <= maxRetries) {
              if (protocol == 1) {
                // For protocol 1 the connection is rebuilt in the current working directory and
                // the remote view refreshed before the next try.
                reconnect(getWorkingDirectory(false));
                fireRemoteChanged();
              }
              continue;
            }
            retry = false;
          }
        }
      } else if (!ms.isCancelRequested()) {
        if (file.endsWith(getRemoteSeparator())) {
          file = file.substring(0, file.length() - 1);
        }
        // Entering the directory is how its existence is checked; failure shows the server replies
        // and throws so the caller records an error.
        if (!changeRemoteDirectory(file)) {
          listener.onMessage(client.getLastCommand() + "\n");
          listener.onMessage(client.takeReplies() + "\n");
          throw new FtpException("Unable to Delete Directory " + file);
        }
        Vector items = retryListing();
        for (int i = 0; i < items.size() && !ms.isCancelRequested(); i++) {
          String entry = items.elementAt(i).toString();
          String entryName = new StringTokenizer(entry, "<").nextToken();
          if (entryName.startsWith("?")) {
            continue;
          }
          if (entryName.indexOf("|") != -1) {
            entryName = entryName.substring(entryName.lastIndexOf("|") + 1, entryName.length());
          }
          // Children are addressed from getCurrentDirectory because the working directory is now
          // the one being emptied; each child may itself be a directory and recurse.
          deleteEntry(ms, getCurrentDirectory() + getRemoteSeparator() + entryName);
        }
        // The directory is left again before it is removed, returning the working directory to
        // where it was before this call.
        goBack();
        // A cancel after the contents were processed leaves the now possibly non-empty directory
        // in place.
        if (!ms.isCancelRequested()) {
          try {
            busy = true;
            client.removeDirectory(file);
            // The removed directory is dropped from knownDirs so later downloads do not treat the
            // path as a directory.
            if (knownDirs.containsKey(file)) {
              knownDirs.remove(file);
            }
          } catch (FtpException fe) {
            throw new FtpException("Unable to Delete Directory " + file);
          }
          listener.onMessage(client.getLastCommand() + "\n");
          listener.onMessage(client.takeReplies() + "\n");
        }
        // busy is cleared and the directory's cached listing dropped even when cancelled, since
        // some children may already be gone.
        busy = false;
        uncache(file);
      }
    }
  }


  public void uncache(String dir) {
    // Only listingCache is touched; cached sizes and dates for entries under dir stay.
    if (listingCache.containsKey(dir)) {
      listingCache.remove(dir);
    }
  }


  public OutputStream openRemoteOutput(String path) throws IOException {
    // Binary or ASCII type is chosen per path by isBinaryTransfer; the command and replies are
    // echoed only when the switch call returns true.
    if (isBinaryTransfer(path) ? client.switchToBinary() : client.switchToAscii()) {
      listener.onMessage(client.getLastCommand() + "\n");
      listener.onMessage(client.takeReplies());
    }
    // The stream goes straight to the caller, who must close it; any pending replies are passed to
    // the listener first.
    BufferedOutputStream stream = client.openOutputStream(path);
    listener.onMessage(client.takeReplies());
    return stream;
  }


  public void startDownload(Vector files) {
    // DownloadJob resolves patterns and directories before any transfer, so the caller is not
    // blocked by the listing work.
    Thread t = new Thread(new DownloadJob(files));
    t.start();
  }


  public InputStream openRemoteInput(String path) throws IOException {
    // Unlike openRemoteOutput, reading always switches to binary regardless of the file's
    // extension.
    if (client.switchToBinary()) {
      listener.onMessage(client.getLastCommand() + "\n");
      listener.onMessage(client.takeReplies());
    }
    BufferedInputStream stream = client.openInputStream(path);
    listener.onMessage(client.takeReplies());
    return stream;
  }


  /** binary unless ASCII mode, or auto mode with an ASCII extension and the protocol not HTTP */
  boolean isBinaryTransfer(String file) {
    // Mode 0 always gives false; for example in mode 2 with "txt" in asciiTypes, "a.txt" is ASCII
    // over protocol 0 but binary over protocol 1, and "a.zip" is binary either way.
    return listener.getTransferMode() != 0
      && (getProtocol() == 1 || listener.getTransferMode() != 2 || !asciiTypes.contains(getExtension(file)));
  }

  private TransferThread openTransfer(String localFile, String remoteFile) throws IOException {
    if (getPlatformType() == 2 ||
      getPlatformType() == 3) {
    }
    // fileName is the last segment after the local separator and is only used as the
    // TransferThread's display name and in messages.
    String fileName = localFile.substring(localFile.lastIndexOf(getLocalSeparator()) + 1, localFile.length());
    long size = 0;
    TransferThread transfer = null;
    BufferedInputStream in = null;
    BufferedReader reader = null;
    try {
      // Binary transfers stream bytes into a FileOutputStream; ASCII transfers go through a reader
      // and FileWriter so line endings can follow the local platform.
      if (isBinaryTransfer(remoteFile)) {
        if (client.switchToBinary()) {
          listener.onMessage(client.getLastCommand() + "\n");
          listener.onMessage(client.takeReplies());
        }
        try {
          in = client.openInputStream(remoteFile);
          listener.onMessage(client.takeReplies());
          if (debug) {
            System.out.println("Successfully opened data connection.");
          }
        } catch (Exception ev) {
          if (debug) {
            System.out.println("Exception trying to open Data connection: ");
          }
          listener.onError(ev);
          if (debug) {
            System.out.println("Switching between active/passive...");
          }
          listener.onMessage(client.takeReplies());
          // After a failed data connection the passive setting is flipped on both this object and
          // the client and kept for later transfers; a second failure returns null and the caller
          // reports the file as failed.
          setPassive(!isPassive());
          client.setPassive(isPassive());
          try {
            in = client.openInputStream(remoteFile);
            listener.onMessage(client.takeReplies());
            if (debug) {
              System.out.println("Successfully opened data connection on 2nd attempt.");
            }
          } catch (Exception ev2) {
            listener.onMessage(client.takeReplies());
            if (debug) {
              System.out.println("Exception trying to open Data connection 2nd attempt: ");
            }
            listener.onError(ev2);
            if (debug) {
              System.out.println("Giving up on data connection for " + fileName);
            }
            return null;
          }
        }
        // The size only drives progress and percent values, so a failed lookup leaves it at 0 and
        // the transfer still proceeds.
        try {
          size = getRemoteSize(remoteFile);
        } catch (Exception ev) {
        }
        // FileOutputStream truncates any existing local file, which is why overwrite and resume
        // are settled by TransferJob before this is called.
        transfer = new TransferThread(fileName, size, 0, in, new BufferedOutputStream(new FileOutputStream(localFile)));
      } else {
        if (client.switchToAscii()) {
          listener.onMessage(client.getLastCommand() + "\n");
          listener.onMessage(client.takeReplies());
        }
        reader = client.openReader(remoteFile);
        client.takeReplies();
        try {
          size = getRemoteSize(remoteFile);
        } catch (Exception ev) {
          listener.onError(ev);
        }
        transfer = new TransferThread(fileName, size, 0, reader, new BufferedWriter(new FileWriter(localFile)));
      }
      // The final command and replies are echoed once the TransferThread is built; its thread is
      // started by TransferJob, not here.
      listener.onMessage(client.getLastCommand() + "\n");
      listener.onMessage(client.takeReplies());
    } catch (NullPointerException ev) {
      // On NullPointerException or IOException any opened input is closed and null returned; for
      // other exceptions the streams are closed but whatever transfer was already built is still
      // returned.
      if (in != null) {
        in.close();
      }
      if (reader != null) {
        reader.close();
      }
      listener.onMessage(ev.getMessage() + "\n");
      listener.onMessage(client.takeReplies());
      return null;
    } catch (IOException ev) {
      if (in != null) {
        in.close();
      }
      if (reader != null) {
        reader.close();
      }
      listener.onMessage(ev.getMessage() + "\n");
      listener.onMessage(client.takeReplies());
      return null;
    } catch (Exception ev) {
      if (in != null) {
        in.close();
      }
      if (reader != null) {
        reader.close();
      }
      listener.onMessage(client.takeReplies());
      listener.onError(ev);
      listener.onMessage(ev.toString() + "\n");
    }
    return transfer;
  }


  /**
   * Resume always uses binary mode: the server is asked to start at offset and the local file is
   * written from the same position, so bytes before offset are kept.
   */
  private TransferThread openResumeTransfer(String localFile, String remoteFile, long offset) throws IOException {
    if (getPlatformType() == 2 ||
      getPlatformType() == 3) {
    }
    String fileName = localFile.substring(localFile.lastIndexOf(getLocalSeparator()) + 1, localFile.length());
    long size = 0;
    TransferThread transfer = null;
    BufferedInputStream in = null;
    try {
      if (client.switchToBinary()) {
        listener.onMessage(client.getLastCommand() + "\n");
        listener.onMessage(client.takeReplies());
      }
      in = client.openResumeStream(remoteFile, offset);
      // The reply to the resume request is taken before getRemoteSize sends its own command, so it
      // is shown on its own after the size lookup.
      String reply = client.takeReplies();
      try {
        size = getRemoteSize(remoteFile);
      } catch (Exception ev) {
        listener.onError(ev);
      }
      listener.onMessage(reply);
      // RandomAccessFile in "rw" mode does not truncate; seeking to offset makes new bytes
      // overwrite from there, for example offset 4096 keeps the first 4096 bytes of the partial
      // file.
      RandomAccessFile file = new RandomAccessFile(localFile, "rw");
      file.seek(offset);
      transfer = new TransferThread(fileName, size, offset, in, file);
      listener.onMessage(client.getLastCommand() + "\n");
      listener.onMessage(client.takeReplies());
    } catch (NullPointerException ev) {
      listener.onMessage(client.takeReplies());
      return null;
    } catch (IOException ev) {
      if (in != null) {
        in.close();
      }
      listener.onMessage(client.takeReplies());
      return null;
    } catch (Exception ev) {
      listener.onMessage(client.takeReplies());
      listener.onError(ev);
      listener.onMessage(ev.toString() + "\n");
    }
    return transfer;
  }


  /**
   * Canonical paths resolve ".." and symbolic links before comparing, so "/dl/../etc/x" is judged
   * by where it really points.
   */
  private boolean isInsideLocalDir(String baseDir, String localFile) {
    try {
      String root = new File(baseDir).getCanonicalPath();
      String target = new File(localFile).getCanonicalPath();
      if (target.equals(root)) {
        return true;
      }
      // The separator is added before the prefix test so a root of "/home/u/dl" rejects
      // "/home/u/dl2/x"; an IOException from either path counts as outside.
      String prefix = root.endsWith(File.separator) ? root : root + File.separator;
      return target.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }


  private boolean existsLocal(String localFile) {
    if (getPlatformType() == 2 ||
      getPlatformType() == 3) {
    }
    return new File(localFile).exists();
  }


  /**
   * Removes the remote files whose local copies have the same size,
   * unless the remote file is newer when timestamps are checked.
   */
  private Vector filterNewer(Vector files) {
    // Each remote path is mirrored under the local root by dropping the working-directory prefix:
    // with working directory "/pub", remote "/pub/a/b.txt" and local root "C:\dl", the local name
    // is "C:\dl\a\b.txt".
    int length = getWorkingDirectory(false).length();
    for (int i = 0; i < files.size(); i++) {
      String remoteName = files.elementAt(i).toString();
      String mirrorName = remoteName.substring(length, remoteName.length());
      if (getLocalSeparator().compareTo("\\") == 0) {
        mirrorName = mirrorName.replace(getRemoteSeparator().charAt(0), '\\');
      }
      if (!mirrorName.startsWith(getLocalSeparator())) {
        mirrorName = getLocalSeparator() + mirrorName;
      }
      String localRoot = getLocalPath();
      if (localRoot.endsWith(getLocalSeparator())) {
        localRoot = localRoot.substring(0, localRoot.length() - 1);
      }
      String localName = localRoot + mirrorName;
      // Files of different size are always kept; only equal-size pairs are checked further and
      // removed unless the remote copy is newer.
      if (getRemoteSize(remoteName) == getLocalSize(localName)) {
        boolean newer = false;
        if (checkTimestamps) {
          // timeOffsetMinutes is turned into milliseconds, so 60 minutes shifts the remote time
          // back by 3,600,000 ms before comparing with the local time.
          long offset = 60000 * timeOffsetMinutes;
          Date remoteDate = getRemoteDate(remoteName);
          if (new Date(remoteDate.getTime() - offset).after(getLocalDate(localName))) {
            newer = true;
          }
        }
        if (!newer) {
          // The index steps back after removal so the element that moved into slot i is not
          // skipped.
          files.removeElementAt(i);
          i--;
        }
      }
    }
    return files;
  }


  public void setTransferBufferSize(int transferBufferSize) {
    this.transferBufferSize = transferBufferSize;
  }


  public int getTransferBufferSize() {
    return transferBufferSize;
  }


  public void setPendingPath(String pendingPath) {
    this.pendingPath = pendingPath;
  }


  public String getPendingPath() {
    return pendingPath;
  }


  /**
   * Downloads one remote file into tempFile through a TransferJob in single-file mode, waits for
   * it, moves the result to a file in the temp directory named after the remote file, then opens
   * it in a browser or the "open as" dialog.
   */
  class ViewTask implements Runnable {
    String remotePath;
    boolean useOpenAsDialog = false;


    public ViewTask(String location) {
      this(location, false);
    }


    public ViewTask(String location, boolean useOpenAsDialog) {
      remotePath = location;
      this.useOpenAsDialog = useOpenAsDialog;
    }


    public void run() {
      if (getPlatformType() == 2 ||
        getPlatformType() == 3) {
      }
      try {
        // A trailing "*" is stripped from the path before both the download and the local name use
        // it.
        if (remotePath.endsWith("*")) {
          remotePath = remotePath.substring(0, remotePath.length() - 1);
        }
        String localPath = tempFile.getAbsolutePath() + "";
        String localCopy = "";
        if (serverType == 2) {
          // The local copy is named after the remote file: the text after the quote form for
          // serverType 2, otherwise the last segment, so "/pub/a.pdf" becomes "a.pdf" in the temp
          // directory.
          localCopy = getTempDir() + getLocalSeparator() + remotePath.substring(remotePath.lastIndexOf("'") + 2);
        } else {
          localCopy = getTempDir() + getLocalSeparator() + remotePath.substring(remotePath.lastIndexOf(getRemoteSeparator()) + 1, remotePath.length());
        }

        // A trailing "%" from an alias display name is removed from the local file name.
        if (localCopy.endsWith("%")) {
          localCopy = localCopy.substring(0, localCopy.length() - 1);
        }
        Vector v = new Vector();
        v.addElement(remotePath);
        TransferJob job = new TransferJob(v);
        job.enableSingleFile();
        Thread t = new Thread(job);
        t.start();
        // join makes the rename and launch wait until the download has finished or been cancelled.
        t.join();

        if (!job.isCancelledByUser()) {
          // Any earlier copy is deleted first because renameFile uses File.renameTo, which may
          // fail when the target exists; the rename result is not checked.
          FtpClient2.this.deleteLocal(localCopy);
          FtpClient2.this.renameFile(localPath, localCopy);

          if (useOpenAsDialog) {
            if (!Browser.openWithOpenAsDialog(localCopy)) {
              listener.showMessage(
                listener.getSettings().getProperty(
                "DIALOG.ERROR.TITLE"),
              listener.getSettings().getProperty(
                "DIALOG.VIEW.ERROR"));
            }
          } else {
            // The applet context is passed only when the listener reports one, since the listener
            // is cast to Applet to obtain it.
            if (!Browser.open(localCopy,
              (listener.hasAppletContext() ? ((Applet) listener).getAppletContext() : (null)),
              getOsName())) {
              listener.showMessage(
                listener.getSettings().getProperty(
                "DIALOG.ERROR.TITLE"),
              listener.getSettings().getProperty("DIALOG.VIEW.ERROR"));
            }
          }
        }
      } catch (Exception ev) {
        listener.onError(ev);
      }
    }
  }


  /**
   * Opens an existing local file with Browser and shows the view-error dialog when Browser reports
   * failure; no transfer is involved.
   */
  class BrowserTask implements Runnable {
    String localPath;
    boolean useOpenAsDialog = false;


    public BrowserTask(String location) {
      this(location, false);
    }


    public BrowserTask(String location, boolean openAs) {
      localPath = location;
      useOpenAsDialog = openAs;
    }


    public void run() {
      if (getPlatformType() == 2 ||
        getPlatformType() == 3) {
      }
      if (useOpenAsDialog) {
        if (!Browser.openWithOpenAsDialog(localPath)) {
          listener.showMessage(listener.getSettings().getProperty("DIALOG.ERROR.TITLE"), listener.getSettings().getProperty("DIALOG.VIEW.ERROR"));
        }
      } else {
        if (!Browser.open(localPath,
          (listener.hasAppletContext() ? ((Applet) listener).getAppletContext() : (null)), getOsName())) {
          listener.showMessage(listener.getSettings().getProperty("DIALOG.ERROR.TITLE"), listener.getSettings().getProperty("DIALOG.VIEW.ERROR"));
        }
      }
    }
  }


  /**
   * Runs the transfer of a list of remote paths and acts as the progress model the listener shows:
   * it observes each TransferThread, keeps overall byte and file counts, and holds the overwrite
   * and resume decisions made during the run.
   */
  class TransferJob extends TransferStatus implements Runnable, Observer {
    Vector items;
    /**
     * The TransferThread for the file in progress, or null before the first file starts; progress
     * getters fall back to 0 or "" while it is null.
     */
    TransferThread currentTransfer;
    boolean cancelRequested;
    boolean singleFile;
    boolean overwriteDecided;
    boolean resumeTransfer;
    long resumeOffset;
    boolean cancelledByUser;
    /**
     * -1 means not decided yet; 2 and 3 are kept for the whole run and stop further prompts, 1 and
     * 3 skip an existing local file, and any other answer overwrites it.
     */
    int overwriteAction;
    int fileCount;
    int fileIndex;
    long totalBytes;
    long bytesDone;
    /**
     * Bytes of files already finished; the bytes of the file in progress are added to it in
     * notifyProgress.
     */
    long completedBytes;
    /**
     * Start of the run in milliseconds, moved forward in runDownload by each file's setup time so
     * getAverageRate counts only transfer time.
     */
    long startTime;
    /**
     * Bytes already present locally from resumed files; subtracted in getAverageRate so only bytes
     * moved in this run count.
     */
    long resumeBase;


    public boolean isCancelledByUser() {
      return cancelledByUser;
    }


    /**
     * While a file is running the job counts as stopped only once both the cancel flag is set and
     * that TransferThread has stopped.
     */
    public boolean isStopped() {
      if (currentTransfer != null) {
        return cancelRequested && currentTransfer.isStopped();
      } else {
        return cancelRequested;
      }
    }


    /**
     * Cancelling with a transfer active stops the thread and then rebuilds the control connection
     * through ReconnectTask, blocking the caller until that finishes; with no active transfer only
     * the flag is set.
     */
    public void setCancelRequested(boolean value) {
      cancelRequested = value;
      if (currentTransfer != null) {
        currentTransfer.setStopped(value);
        notifyProgress();

        // reconnect to reset the control connection
        listener.showBusy(
          listener.getSettings().getProperty(
          "DIALOG.BUSY.CANCELLING"));
        Thread t = new Thread(new ReconnectTask());
        t.start();
        try {
          t.join();
        } catch (Exception io) {
          listener.
            onError(io);
        }
        listener.hideBusy();
        fireLocalChanged();
      }
    }


    public String getStatusText() {
      if (currentTransfer != null) {
        return currentTransfer.getFileName();
      }
      return "";
    }


    public long getBytesDone() {
      if (currentTransfer != null) {
        return currentTransfer.getBytesDone();
      }
      return 0;
    }


    public long getBytesTotal() {
      if (currentTransfer != null) {
        return currentTransfer.getBytesTotal();
      }
      return 0;
    }


    public void enableSingleFile() {
      singleFile = true;
    }


    /**
     * 0 maps to 3, so existing local files are skipped without asking, while any other value maps
     * to 2, so they are overwritten without asking.
     */
    public void decideOverwrite(int value) {
      if (value == 0) {
        overwriteAction = 3;
      } else {
        overwriteAction = 2;
      }
      overwriteDecided = true;
    }


    public double getFileElapsedTime() {
      if (currentTransfer != null) {
        return currentTransfer.getElapsedTime();
      }
      return 0;
    }


    public int getFilePercent() {
      if (currentTransfer != null) {
        return currentTransfer.getPercent();
      }
      return 0;
    }


    public double getRate() {
      if (currentTransfer != null) {
        return currentTransfer.getRate();
      }
      return 0;
    }


    /**
     * Result is in KB per second; for example 2,097,152 bytes with resumeBase 0 over 4 seconds
     * gives 2048 / 4 = 512.
     */
    public double getAverageRate() {
      return ((double) (bytesDone - resumeBase) /
        1024) /
        ((new Date().getTime() - (double) startTime) /
        1000);
    }


    public int getFileCount() {
      return fileCount;
    }


    public int getFilesDone() {
      return fileIndex;
    }


    public long getOverallBytesDone() {
      return bytesDone;
    }


    public long getOverallBytesTotal() {
      return totalBytes;
    }


    public int getOverallPercent() {
      // For example 750 of 1000 bytes gives 75; with totalBytes 0 the division is NaN and
      // Math.round returns 0.
      return (int) Math.round(((double) bytesDone /
        totalBytes) * 100);
    }


    public void update(Observable obs, Object obj) {
      // Events from a TransferThread other than the current one are ignored, so a finished file's
      // thread cannot change the totals.
      if (obs == currentTransfer) {
        notifyProgress();
      }
    }


    public TransferJob(Vector items) {
      currentTransfer = null;
      cancelRequested = false;
      singleFile = false;
      overwriteDecided = false;
      resumeTransfer = false;
      resumeOffset = 0;
      cancelledByUser = false;
      overwriteAction = -1;
      fileCount = 0;
      fileIndex = 0;
      totalBytes = 0;
      bytesDone = 0;
      completedBytes = 0;
      startTime = 0;
      resumeBase = 0;
      this.items = items;
    }


    public void notifyProgress() {
      // Once stopped, only completed bytes count, so a cancelled file's partial bytes are not
      // added to the overall figure.
      if (currentTransfer != null && !isStopped()) {
        bytesDone = completedBytes +
          currentTransfer.getBytesDone();
      } else {
        bytesDone = completedBytes;
      }
      setChanged();
      notifyObservers();
    }


    public void run() {
      // When set, pendingPath is entered before any path is resolved; failing to enter it clears
      // it so the clean-up in runDownload does not navigate up.
      if (!pendingPath.equals("")) {
        if (!changeDirectory(pendingPath)) {
          pendingPath = "";
        }
      }

      // serverType 2 and 3 use the simpler loop, which maps each remote file straight into the
      // local directory without subdirectories; all other server types use runDownload.
      if (serverType == 2 || serverType == 3) {
        runSimpleDownload();
      }
      else {
        runDownload();
      }
    }


    /**
     * Downloads each item into the local directory under its bare name and stops at the first
     * failed file. It never sets fileCount, totalBytes or startTime, so overall percent and rate
     * values are not meaningful for this path.
     */
    public void runSimpleDownload() {
      boolean hasError = false;
      String here = getCurrentDirectory();
      if (here == null || connectionLost) {
        hasError = true;
      }

      else {
        listener.showProgress(this);
      }

      for ( int i = 0; i < items.size() && !hasError && !isStopped(); i++ ) {
        String remoteFile = items.elementAt(i).toString();

        if (serverType == 2) {
          // serverType 2 names keep the text two characters after the last quote; for serverType 3
          // the current directory and one separator are stripped, so with "/x" the path "/x/f.txt"
          // becomes "f.txt".
          remoteFile = remoteFile.substring(remoteFile.lastIndexOf("'") + 2);
        } else if (serverType == 3) {
          remoteFile = remoteFile.substring(here.length() + 1);
        }

        String mirrorName = "";
        try {
          mirrorName = remoteFile;

          String localDir = getLocalPath();
          if (!localDir.endsWith(getLocalSeparator())) {
            localDir = localDir + getLocalSeparator();
          }
          String localName = localDir + mirrorName;

          // In single-file mode the download goes to tempFile, and existing-file prompts are
          // skipped because hasOldFile is only acted on when singleFile is false.
          if (singleFile) {
            localName = tempFile.getAbsolutePath();
          }

          boolean hasOldFile = existsLocal(localName);
          if (hasOldFile && !singleFile) {
            if (hasResumeEntry(1, serverAddress, loginUser, localName, remoteFile)) {
              resumeOffset = getResumeOffset(
                1, serverAddress, loginUser, localName, remoteFile);
              // A saved resume offset is used only if it is nonzero and equals the current local
              // size, for example 4096 saved against a 4096-byte local file; any other case
              // restarts the file.
              if (resumeOffset == 0 || resumeOffset != getLocalSize(localName)) {
                resumeTransfer = false;
              } else {
                resumeTransfer = listener.askOkCancel(listener.getSettings().getProperty("DIALOG.RESUME.TITLE"),
                  localName.substring(
                  localName.lastIndexOf(
                  getLocalSeparator()) + 1, localName.length()) +
                  " is partially transferred.  Would you like to resume this transfer?");
              }

              try {
                // The resume entry is removed once read, whatever the answer, and a failure to
                // remove it is ignored.
                removeResumeEntry(
                  1,
                  serverAddress, loginUser, localName, remoteFile);
              } catch (Exception io) {	// do nothing
              }
            }
          }
          if (overwriteAction != 2 && overwriteAction != 3 && !singleFile && hasOldFile && !resumeTransfer) {
            overwriteAction = listener.askOverwrite(listener.getSettings().getProperty("DIALOG.OVERWRITE.TITLE"),
        		localName + " " + listener.getSettings().getProperty("DIALOG.OVERWRITE.MESSAGE"));
          }

          // Skipping leaves the existing local file untouched; a resumed file is never skipped
          // because resumeTransfer overrides the overwrite answer.
          if ((overwriteAction == 1 ||
              overwriteAction == 3) && hasOldFile && !resumeTransfer) {
          } else {
            try {
              busy = true;
              if (resumeTransfer) {
                // The resumed bytes are added to resumeBase before opening so the average rate
                // does not count them.
                resumeBase += resumeOffset;
                currentTransfer =
                  openResumeTransfer(localName, remoteFile, resumeOffset);
                resumeTransfer = false;
              } else {
                currentTransfer =
                  openTransfer(localName, remoteFile);
              }
              if (currentTransfer == null) {
                throw new Exception("Error occured during PUT");
              }
              // Platform type 3 outside OS X gets 0x100-sized buffers and a rate limit of 5120 on
              // the TransferThread; every other platform uses transferBufferSize.
              if (getPlatformType() == 3 && getOsName().indexOf("OS X") == -1) {
                currentTransfer.setBufferSize(0x100);
                currentTransfer.setCharBufferSize(0x100);
                currentTransfer.setRateLimit(5120);
              } else {
                currentTransfer.setBufferSize(transferBufferSize);
                currentTransfer.setCharBufferSize(transferBufferSize);
              }

              currentTransfer.addObserver(this);
              notifyProgress();
              Thread t = new Thread(currentTransfer);
              t.start();
              // join runs the file synchronously inside this job's thread, so files transfer
              // strictly one after another.
              t.join();
              long count = currentTransfer.getBytesDone();
              if (isStopped()) {
                cancelledByUser = true;
              }
              // A short count on a resumable transfer is recorded so the next run can offer to
              // resume from it.
              if (count != currentTransfer.getBytesTotal() &&
                  currentTransfer.canResume()) {
                saveResumeEntry(
                  1,
                  serverAddress, loginUser,
                  localName,
                  remoteFile, count);
              }
              if (currentTransfer.hasError()) {
                throw new IOException("transfer error");
              }

              String rate = currentTransfer.getRate() + "";
              String duration = formatDuration(currentTransfer.getElapsedTime());
              // The rate text keeps one digit after the decimal point, so "12.3456" becomes "12.3
              // KB/s".
              String rateText =
                rate.substring(0, rate.indexOf(".") + 2) +
                " KB/s";
              listener.onMessage("Done transfering " +
                	currentTransfer.getFileName() +
                	".  Transferred " +
                	currentTransfer.getBytesDone() +
                	" bytes in " +
                	currentTransfer.getElapsedTime() +
                	duration + rateText + "\n");
              busy = false;
            } catch (Exception e) {
              hasError = true;
              busy = false;
              listener.onMessage("Error transferring file: " +
                	remoteFile.substring(
                    	remoteFile.lastIndexOf(
                    	getRemoteSeparator()) + 1,
                    	remoteFile.length()) + "\n");
              listener.onError(e);
            }
          }
        } catch (Exception ex) {
          listener.onError(ex);
        }
      }
      // Setting cancelRequested after the loop makes isStopped true so observers see the job as
      // finished, and the final notifyProgress reports only completed bytes.
      cancelRequested = true;
      notifyProgress();
      // The error dialog is skipped when the connection was lost.
      if (hasError && !connectionLost) {
        listener.showMessage(
          listener.getSettings().getProperty(
          "DIALOG.ERROR.TITLE"),
          listener.getSettings().getProperty(
          "DIALOG.ERROR.TRANSFER"));
        hasError = false;
      }
      busy = false;
      fireLocalChanged();
    }


    /**
     * Downloads each collected path, recreating the remote tree under the local directory and
     * preparing the totals for the progress view. A failed file sets hasError and ends the loop;
     * paths outside the local directory are skipped or reported, resumable partial files are
     * recorded, and after the loop the connection state and pendingPath are settled.
     */
    public void runDownload() {
      boolean hasError = false;
      String here = getCurrentDirectory();
      if (here == null || connectionLost) {
        hasError = true;
      }

      else {
        listener.showProgress(this);
      }

      fileCount = items.size();
      // Total bytes and file count are fixed before the loop and drive getOverallPercent and the
      // file counter in the progress view.
      totalBytes = getRemoteTotalSize(items);
      startTime = new Date().getTime();
      for ( int i = 0; i < items.size() && !hasError; i++ ) {
        // fileIndex is raised before the stop check so it counts the file being worked on.
        fileIndex++;
        if (isStopped()) {
          break;
        }

        long mark = new Date().getTime();
        String remoteFile = items.elementAt(i).toString();
        // Alias names ending in "%" are replaced by the real path from aliases before mapping.
        if (remoteFile.endsWith("%")) {
          remoteFile = aliases.getProperty(remoteFile);
          if (!ensureParentCached(remoteFile)) {
          }
        }

        String mirrorName = "";
        if (remoteFile.endsWith(getRemoteSeparator())) {
          // Directory entries only create the local folder: with current directory "/pub" and
          // local root "C:\dl", "/pub/docs/" maps to "C:\dl\docs\", and the part up to the last
          // separator, "C:\dl\docs", is created.
          mirrorName = remoteFile.substring(here.length(), remoteFile.length());

          if (getLocalSeparator().compareTo("\\") == 0) {
            mirrorName = mirrorName.replace(getRemoteSeparator().charAt(0), '\\');
          }

          if (!mirrorName.startsWith(getLocalSeparator())) {
            mirrorName = getLocalSeparator() + mirrorName;
          }
          String localRoot = getLocalPath();
          if (localRoot.endsWith(getLocalSeparator())) {
            localRoot = localRoot.substring(0, localRoot.length() - 1);
          }

          String localName = localRoot + mirrorName;
          // Directories that would land outside the local path after canonicalisation are skipped
          // with a message rather than created.
          if (!isInsideLocalDir(getLocalPath(), localName)) {
            listener.onMessage("Skipping " + remoteFile + ": local path is outside " + getLocalPath() + "\n");
            continue;
          }
          String newFile = localName.substring(0, localName.lastIndexOf(getLocalSeparator()));
          createDirectory(newFile);
        }
        else {
          try {
            // The local relative name is the part under the current directory, or under the
            // current directory's alias target, and otherwise just the last path segment with its
            // leading separator.
            if (remoteFile.startsWith(here)) {
              mirrorName = remoteFile.substring(here.length(), remoteFile.length());
            } else if (remoteFile.startsWith(aliases.getProperty(here, here))) {
              mirrorName = remoteFile.substring(aliases.getProperty(here).length(), remoteFile.length());
            } else {
              mirrorName = remoteFile.substring(remoteFile
                .lastIndexOf(getRemoteSeparator()),
                remoteFile.length());
            }
            // A remapTable entry for the remote path overrides the computed relative name; the
            // table is cleared after the run.
            if (remapTable.containsKey(remoteFile)) {
              mirrorName = (String) remapTable.get(remoteFile);
            }

            if (getLocalSeparator().compareTo("\\") == 0) {
              mirrorName = mirrorName.replace(getRemoteSeparator().charAt(0), '\\');
            }
            if (!mirrorName.startsWith(getLocalSeparator())) {
              mirrorName = getLocalSeparator() + mirrorName;
            }
            String localRoot = getLocalPath();
            if (localRoot.endsWith(getLocalSeparator())) {
              localRoot = localRoot.substring(0, localRoot.length() - 1);
            }
            String localName = localRoot + mirrorName;
            // A file mapping outside the local path throws, which the outer catch reports before
            // moving to the next file; single-file mode is exempt because it writes to tempFile.
            if (!singleFile && !isInsideLocalDir(getLocalPath(), localName)) {
              throw new IOException("Local path is outside " + getLocalPath() + ": " + localName);
            }


            // in single-file mode, the temp file is used
            if (singleFile) {
              localName = tempFile.getAbsolutePath();
            }


            boolean hasOldFile = existsLocal(localName);
            if (hasOldFile && !singleFile) {
              if (hasResumeEntry(
                1,
                serverAddress, loginUser, localName, remoteFile)) {
                resumeOffset = getResumeOffset(
                  1, serverAddress, loginUser, localName, remoteFile);
                // Unlike runSimpleDownload, any nonzero saved offset is offered for resume without
                // comparing it to the local file size.
                if (resumeOffset == 0) {
                  resumeTransfer = false;
                } else {
                  resumeTransfer = listener.askOkCancel(listener.getSettings().getProperty("DIALOG.RESUME.TITLE"),
                    localName.substring(localName.lastIndexOf(getLocalSeparator()) + 1, localName.length()) +
                    " is partially transferred.  Would you like to resume this transfer?");
                }

                try {
                  removeResumeEntry(
                    1,
                    serverAddress, loginUser,
                    localName, remoteFile);
                } catch (Exception io) {	// do nothing
                }
              }
            }

            if (overwriteAction != 2 && overwriteAction != 3 && !singleFile && hasOldFile && !resumeTransfer) {
              overwriteAction = listener.askOverwrite(listener.getSettings().getProperty("DIALOG.OVERWRITE.TITLE"), localName + " " + listener.getSettings().getProperty("DIALOG.OVERWRITE.MESSAGE"));
            }

            if ((overwriteAction == 1 || overwriteAction == 3) && hasOldFile && !resumeTransfer) {
            } else {
              // The parent folder is created before opening, since FileOutputStream and
              // RandomAccessFile cannot create missing directories.
              String newFile = localName.substring(
                0, localName.lastIndexOf(
                getLocalSeparator()));
              createDirectory(newFile);
              try {
                busy = true;
                if (resumeTransfer) {
                  resumeBase += resumeOffset;
                  currentTransfer = openResumeTransfer(
                    	localName, remoteFile, resumeOffset);
                  resumeTransfer = false;
                } else {
                  currentTransfer = openTransfer(
                    localName, remoteFile);
                }

                if (currentTransfer == null) {
                  throw new Exception("Error occured during GET");
                }


                // Unix platforms use 1024-sized buffers; others use transferBufferSize.
                if (isUnixPlatform()) {
                  currentTransfer.setBufferSize(1024);
                  currentTransfer.setCharBufferSize(1024);
                } else {
                  currentTransfer.setBufferSize(transferBufferSize);
                  currentTransfer.setCharBufferSize(transferBufferSize);
                }

                currentTransfer.addObserver(this);
                notifyProgress();
                Thread t = new Thread(currentTransfer);
                t.start();
                // Adds the time spent since this file's loop iteration began, covering prompts and
                // connection setup, to startTime so it is left out of the average rate.
                startTime += (new Date().getTime()) - mark;
                t.join();
                long count = currentTransfer.getBytesDone();

                // if the user cancelled the transfer and delete options are turned on,
                // delete the file

                if (isStopped()) {
                  cancelledByUser = true;
                }
                // A cancelled file is deleted when deleteOnCancel is set; otherwise a short
                // resumable file is recorded for later resume.
                if (cancelledByUser && deleteOnCancel) {
                  new File(localName).delete();
                } else if (count != currentTransfer.getBytesTotal() && currentTransfer.canResume()) {
                  saveResumeEntry(
                    1,
                    serverAddress,
                    loginUser, localName, remoteFile, count);
                }
                if (currentTransfer.hasError()) {
                  throw new IOException("transfer error");
                }

                // For protocols 0 and 4 the closing reply of a completed data transfer is read
                // here, so the control connection has no reply left pending before the next
                // command.
                if (client != null && (protocol == 0 || protocol == 4)
                  && !currentTransfer.hasError() && !cancelledByUser) {
                  ((FtpProtocol) client).readTransferReply();
                  listener.onMessage(client.takeReplies());
                }
                // The file's bytes move into completedBytes so the next file's progress is added
                // on top of them.
                completedBytes += currentTransfer.getBytesDone();
                // The remote modification time is copied to the local file when preserveTime is
                // set and the file was not cancelled.
                if (preserveTime && !cancelledByUser) {
                  new File(localName).setLastModified(getRemoteDate(remoteFile).getTime());
                }
                String duration = formatDuration(currentTransfer.getElapsedTime());
                if (cancelledByUser) {
                  listener.onMessage("Cancelled transfer.  Transferred " +
                    currentTransfer.getBytesDone() + " bytes in " + duration);
                } else {
                  String rate = currentTransfer.getRate() + "";
                  listener.onMessage("Done transfering " +
                    currentTransfer.getFileName() +
                      	".  Transferred " +
                      	currentTransfer.getBytesDone() +
                      	" bytes in " +
                      	duration +
                      	rate.substring(0, rate.indexOf(".") + 2) +
                      	" KB/s" +
                      	"\n");
                }
                busy = false;

                if (isMacJvm() &&
                  listener.getTransferMode() == 3
                  && localName.endsWith(".bin")) {
                  listener.onMessage("Decoding " +
                    localName + " from MacBinary format\n");
                  try {
                    decodeMacBinary(localName);
                    listener.onMessage("Done.\n");
                  } catch (Exception en) {
                    listener.onError(en);
                    listener.onMessage("Failed.\n");
                  }
                }
              } catch (Exception e) {
                busy = false;
                hasError = true;
                listener.onError(e);
              }
            }

            // Protocol 4 waits half a second between files.
            if (protocol == 4) {
              Thread.sleep(500);
            }
          } catch (Exception ex) {
            listener.onError(ex);
          }
        }
      }
      // cancelRequested marks the job finished for observers, and remapTable is cleared so its
      // entries affect only this run.
      cancelRequested = true;
      remapTable.clear();
      // The directory entered from pendingPath is left again and the path cleared.
      if (!pendingPath.equals("")) {
        navigateUp();
        pendingPath = "";
      }
      notifyProgress();
      if (hasError && !connectionLost) {
        listener.showMessage(listener.getSettings().getProperty("DIALOG.ERROR.TITLE"), listener.getSettings().getProperty("DIALOG.ERROR.TRANSFER"));
        hasError = false;
      }
      busy = false;
      fireLocalChanged();

      // A lost connection is reported through fireConnectionLost unless autoReconnect is on and
      // the reconnect into the working directory succeeds.
      if (connectionLost && (!autoReconnect || !reconnect(
        getWorkingDirectory(false)))) {
        fireConnectionLost();
      }
    }
  }


  /**
   * Deletes a list of remote paths on its own thread while a cancellable busy dialog is shown. A
   * single entry containing "*" is first expanded against the current directory's listing;
   * afterwards every cache is cleared and the starting directory restored.
   */
  class DeleteJob extends ModelState implements Runnable {
    Vector files;
    boolean running;


    public boolean isValid() {
      return finished;
    }


    public boolean isRunning() {
      return cancelled;
    }


    public boolean isStopped() {
      return running;
    }

    boolean cancelled;
    boolean finished;
    boolean cancelRequested;


    public DeleteJob(Vector filenames) {
      files = null;
      running = false;
      cancelled = false;
      finished = false;
      cancelRequested = false;
      files = filenames;
    }


    public void setCancelRequested(boolean val) {
      cancelRequested = val;
    }


    public boolean isCancelRequested() {
      return cancelRequested;
    }


    public void notifyChanged() {
      setChanged();
      notifyObservers();
    }


    public void run() {
      // remember the current directory
      String here = currentDir;
      boolean hasError = false;
      running = true;
      notifyChanged();
      listener.showBusyWithCancel(this, listener.getSettings().getProperty("DIALOG.BUSY.DELETING"));

      if (files.size() == 1 && files.elementAt(0) . toString() . indexOf("*") != -1) {
        String toRemove = files.elementAt(0) . toString();
        files = new Vector();
        String pattern = "";
        if (toRemove.indexOf(getRemoteSeparator()) != -1) {
          pattern = toRemove.substring(toRemove.lastIndexOf(getRemoteSeparator()) + 1);
        } else {
          pattern = toRemove;
        }
        Vector items = null;

        try {
          items = retryListing();
          for (int i = 0; i < items.size() && !isCancelRequested(); i++) {
            String entryName = items.elementAt(i).toString();
            if (entryName.startsWith("?")) {
              continue;
            }

            if (entryName.indexOf("|") != -1) {
              entryName = entryName.substring(entryName.lastIndexOf("|") + 1, entryName.length());
            }

            // Listing entries are cut at '<' so only the name is matched and deleted.
            entryName = new StringTokenizer(entryName, "<").nextToken();
            if (matchesWildcard(entryName, pattern)) {
              files.addElement(entryName);
            }
          }
        } catch (Exception ev) {
          hasError = true;
          listener.onError(ev);
        }

      }
      // A failed entry sets hasError and the loop continues with the next one; only a cancel
      // request stops it.
      for ( int i = 0; i < files.size() && !cancelRequested; i++ ) {
        try {
          deleteEntry(this, files.elementAt(i).toString());
        } catch (Exception ev) {
          hasError = true;
        }
      }
      busy = false;
      // All caches are cleared because deletes inside subdirectories change listings other than
      // the current one.
      modifiedCache.clear();
      sizeCache.clear();
      knownDirs.clear();
      listingCache.clear();
      // The working directory saved at the start is restored, since deleteEntry moves through
      // subdirectories and may have stopped inside one.
      changeRemoteDirectory(here);
      finished = true;
      running = false;
      notifyChanged();
      listener.hideBusy();
      fireRemoteChanged();

      if (hasError) {
        listener.showMessage(listener.getSettings().getProperty("DIALOG.ERROR.TITLE"), listener.getSettings().getProperty("DIALOG.DELETE.ERROR"));
      }
    }
  }


  /**
   * Applies perms to each item through chmodRemote and stops at the first item that returns false,
   * then drops the current directory's cached listing and refreshes the remote view.
   */
  class ChmodJob implements Runnable {
    Vector items = null;
    String perms = "";


    public ChmodJob(Vector items, String perms) {
      this.items = items;
      this.perms = perms;
    }


    public void run() {
      boolean hasError = false;
      listener.showBusy(listener.getSettings().getProperty("DIALOG.BUSY.CHMOD"));
      for ( int i = 0; i < items.size(); i++ ) {
        String filename = items.elementAt(i).toString();
        if (!chmodRemote(filename, perms)) {
          break;
        }
      }

      listener.hideBusy();
      uncache(getCurrentDirectory());
      fireRemoteChanged();
    }
  }


  /**
   * Rebuilds the control connection: logs out, drops the client, connects again with the protocol
   * in use, logs in, restores passive mode and returns to the directory that was current before.
   */
  class ReconnectTask implements Runnable {
    public void run() {
      try {
        client.logout();
        client = null;
        busy = true;
        String dir = currentDir;
        // An empty current directory becomes the remote separator so changeDirectory has a valid
        // target.
        if (dir.compareTo("") == 0) {
          dir = getRemoteSeparator();
        }
        // reconnected stays false until connect and login have both been attempted.
        reconnected = false;

        if (getPlatformType() == 2 ||
          getPlatformType() == 3) {
        }

        try {
          try {
            // Protocols 0 and 2 use connectPlain, 4 uses connectFtps, 3 uses connectSftp and 1
            // uses connectHttpTunnel.
            if (getProtocol() == 0 || getProtocol() == 2) {
              connectPlain();
            } else if (getProtocol() == 4) {
              connectFtps();
            } else if (getProtocol() == 3) {
              connectSftp();
            } else if (getProtocol() == 1) {
              connectHttpTunnel();
            }
            client.takeReplies();
          } catch (NoRouteToHostException ev) {
            // Network-level failures are rethrown to the outer handler, which reports them and
            // disconnects.
            throw ev;
          } catch (UnknownHostException ev) {
            throw ev;
          } catch (ConnectException e) {
            throw e;
          }
          try {
            client.login(loginUser, loginPassword);
            System.out.println(client.takeReplies());
            client.takeReplies();
            client.setPassive(passiveMode);
          } catch (IOException io) {
            // A login IOException disconnects, and the steps that follow then fail into the outer
            // handler.
            disconnect();
          }

          client.takeReplies();
          reconnected = true;

          client.takeReplies();

          // The saved directory is entered again so later commands run where they did before the
          // reconnect.
          client.changeDirectory(dir);

          client.takeReplies();
          busy = false;
        } catch (Exception ex) {
          listener.onError(ex);
          disconnect();
        }
      } catch (Exception ex) {
        listener.onError(ex);
        busy = false;
      }
    }
  }


  /**
   * Expands the requested names into a complete list of remote files under a cancellable busy
   * dialog, then starts a TransferJob for them. Its own busy field shadows the outer one, so outer
   * state must be reached as FtpClient2.this.busy.
   */
  class DownloadJob extends ModelState implements Runnable {
    Vector paths;


    public boolean isValid() {
      return busy;
    }


    public boolean isRunning() {
      return failed;
    }


    public boolean isStopped() {
      return finished;
    }

    boolean cancelled;
    boolean finished;
    boolean failed;
    boolean busy;


    public DownloadJob(Vector v) {
      cancelled = false;
      finished = false;
      failed = false;
      busy = false;
      paths = v;
    }


    public void setCancelRequested(boolean val) {
      cancelled = val;
    }


    public boolean isCancelRequested() {
      return cancelled;
    }


    public void notifyChanged() {
      setChanged();
      notifyObservers();
    }


    public void run() {
      try {
        listener.showBusyWithCancel(this, listener.getSettings().getProperty("DIALOG.BUSY.GET"));

        // find the files to be downloaded and add these
        Vector names = new Vector();

        for ( int i = 0; i < paths.size() && !cancelled; i++ ) {
          String fileName = (String) paths.elementAt(i);

          // Matches from a pattern are prefixed with the working directory plus a separator, since
          // the listing gives bare names.
          String remotePath = getWorkingDirectory(false);
          if (!remotePath.endsWith(getRemoteSeparator())) {
            remotePath +=
              getRemoteSeparator();
          }

          // A name containing "*" is matched against the current listing, and only files are added
          // because entries ending in the separator are excluded.
          if (fileName.indexOf("*") != -1) {
            String pattern = "";
            if (fileName.indexOf(getRemoteSeparator())
                != -1) {
              pattern =
                fileName.substring(fileName.lastIndexOf(
                getRemoteSeparator()) + 1);
            } else {
              pattern = fileName;
            }
            Vector items = null;

            try {
              items = retryListing();
              for ( int j = 0; j < items.size() && !isCancelRequested(); j++ ) {
                String entryName = items.elementAt(j).toString();
                if (entryName.startsWith("?")) {
                  continue;
                }

                if (entryName.indexOf("|") != -1) {
                  entryName = entryName.substring(entryName.lastIndexOf("|") + 1, entryName.length());
                }

                entryName = new StringTokenizer(entryName, "<").nextToken();
                if (!entryName.endsWith(getRemoteSeparator()) && matchesWildcard(entryName, pattern)) {
                  names.addElement(remotePath +
                    entryName);
                }
              }
            } catch (Exception ev) {
              listener.onError(ev);
            }

          } else {
            // if the file is a directory, grab all the subdirectories
            // also.

            if (!fileName.endsWith(getRemoteSeparator())) {
              // A bare name already known as a directory gets the separator so collectFiles
              // expands it instead of treating it as a file.
              if (isKnownDir(fileName)) {
                fileName += getRemoteSeparator();
              }
            }

            names = appendAll(names, collectFiles(fileName, this));
          }
        }

        // With onlyNewer, files whose local copies match are removed before transfer.
        if (onlyNewer && !cancelled) {
          names = filterNewer(names);
        }

        listener.hideBusy();

        if (names.size() == 0) {
          listener.onMessage("No files to be downloaded.\n");
        }
        // FtpClient2.this.busy is the outer flag; no TransferJob starts while disconnected, busy
        // or cancelled.
        if (!isConnected() || FtpClient2.this.busy || cancelled) {
          ;
        }

        else {
          // The TransferJob is started but not joined, so this job ends while the download
          // continues.
          TransferJob job = new TransferJob(names);
          Thread t = new Thread(job);
          t.start();
        }

        if (cancelled) {
          listener.onMessage("Download Cancelled.");
        }
      } catch (Exception ev) {
        listener.onError(ev);
      }
    }
  }


  /**
   * Compares the current remote directory tree with the local directory, downloads the remote
   * files that should be restored, then passes the local files to a TransferTask with the same
   * mode.
   */
  class SyncJob extends ModelState implements Runnable {
    int mode;


    public boolean isValid() {
      return busy;
    }


    public boolean isRunning() {
      return failed;
    }


    public boolean isStopped() {
      return finished;
    }

    boolean cancelled;
    boolean finished;
    boolean failed;
    boolean busy;


    public SyncJob(int mode) {
      this.mode = 0;
      cancelled = false;
      finished = false;
      failed = false;
      busy = false;
      this.mode = mode;
    }


    public void setCancelRequested(boolean val) {
      cancelled = val;
    }


    public boolean isCancelRequested() {
      return cancelled;
    }


    public void notifyChanged() {
      setChanged();
      notifyObservers();
    }


    public void run() {
      try {
        listener.showBusyWithCancel(this, listener.getSettings().getProperty("DIALOG.BUSY.SYNC"));

        // build a list of remote files (absolute locations)
        Vector files = retryListing();
        Vector names = new Vector();
        String remoteDir = getCurrentDirectory();
        if (!remoteDir.endsWith(getRemoteSeparator())) {
          remoteDir += getRemoteSeparator();
        }

        // Every entry of the current remote listing, minus "?" entries and text up to the last
        // "|", is expanded through collectFiles.
        for ( int i = 0; i < files.size() && !cancelled; i++ ) {
          String entryName = (String) files.elementAt(i);
          if (entryName.startsWith("?")) {
            continue;
          }
          if (entryName.indexOf("|") != -1) {
            entryName = entryName.substring(entryName.lastIndexOf("|") + 1, entryName.length());
          }


          names = appendAll(names, collectFiles(remoteDir + entryName, this));
        }

        // now build a list of local files
        Vector localNames = buildRootListing();
        Vector localFiles = new Vector();
        String localDir = getLocalPath();
        if (!localDir.endsWith(getLocalSeparator())) {
          localDir += getLocalSeparator();
        }

        // Local entries get the same "?" and "|" handling before listFiles expands each one under
        // the local path.
        for ( int i = 0; i < localNames.size() && !cancelled; i++ ) {
          String localName = (String)localNames.elementAt(i);
          if (localName.startsWith("?")) {
              continue;
          }            
          if (localName.indexOf("|") != -1) {
            localName = localName.substring(localName.lastIndexOf("|") + 1, localName.length());
          }
          localFiles = appendAll(localFiles, listFiles(localDir + localName));
        }

        // In mode 1 with onlyNewer, remote files that match their local copies are dropped, and
        // local files whose remote counterpart ensureParentCached reports as present are removed
        // from the second list.
        if (onlyNewer && mode == 1 && !cancelled) {
          names = filterNewer(names);
          // next, filter out local files which also have remote files
          String remotePath = getCurrentDirectory();
          for ( int i = 0; i < localFiles.size() && !cancelled; i++ ) {
            String localFile = localFiles.elementAt(i).toString();
            String mirrorName = "";
            // The local root is stripped and backslashes become "/", so with local path "C:\dl"
            // the file "C:\dl\a\b.txt" becomes "/a/b.txt" and is appended to the current remote
            // directory.
            mirrorName = localFile.substring(getLocalPath().length(), localFile.length());
            if (getLocalSeparator().compareTo("\\") == 0) {
              mirrorName =
                mirrorName.replace(getLocalSeparator().
                charAt(0), '/');
            }
            if (!mirrorName.startsWith(getRemoteSeparator())) {
              mirrorName = getRemoteSeparator() + mirrorName;
            }
            String targetFile = remotePath + mirrorName;
            boolean oldFile = ensureParentCached(targetFile);
            if (oldFile) {
              localFiles.removeElementAt(i);
              i--;
            }
          }
        }

        // In mode 0 with onlyNewer, filterUpToDate prunes the local list and remote files that
        // already exist locally are dropped.
        if (onlyNewer && mode == 0 && !cancelled) {
          localFiles = filterUpToDate(localFiles);
          // next, filter out remote files which also have local files

          int remoteDirLength = getCurrentDirectory().length();
          for ( int i = 0; i < names.size() && !cancelled; i++ ) {
            String remoteFile = names.elementAt(i).toString();
            String mirrorName = "";
            // The remote path is mapped to the local side as in filterNewer: with current
            // directory "/pub" and local root "C:\dl", "/pub/a.txt" becomes "C:\dl\a.txt".
            mirrorName = remoteFile.substring(remoteDirLength, remoteFile.length());
            if (getLocalSeparator().compareTo("\\") == 0) {
              mirrorName =
                mirrorName.replace(getRemoteSeparator().
                charAt(0), '\\');
            }
            if (!mirrorName.startsWith(getLocalSeparator())) {
              mirrorName = getLocalSeparator() + mirrorName;
            }
            String localRoot = getLocalPath();
            if (localRoot.endsWith(getLocalSeparator())) {
              localRoot =
                localRoot.substring(0, localRoot.length() - 1);
            }
            String targetFile = localRoot + mirrorName;
            boolean oldFile = existsLocal(targetFile);
            if (oldFile) {
              names.removeElementAt(i);
              i--;
            }
          }
        }

        listener.hideBusy();

        if (names.size() == 0) {
          System.out.println("No files to be restored");
        } else {
          if (!isConnected() || FtpClient2.this.busy || cancelled) {
            ;
          } else {
            TransferJob job = new TransferJob(names);
            // Mode 0 makes the job skip existing local files and any other mode overwrites them,
            // with no prompt either way.
            job.decideOverwrite(mode);
            Thread t = new Thread(job);
            t.start();
            // join makes the download finish before the local files are handed on, so the two
            // passes never share the connection.
            t.join();
          }
        }

        if (localFiles.size() == 0) {
          System.out.println("No files to be transferred");
        } else if (!cancelled) {
          // TransferTask gets the outer client and the remaining local files and runs without
          // being joined.
          TransferTask tc = new TransferTask(FtpClient2.this, localFiles);
          tc.setMode(mode);
          Thread t = new Thread(tc);
          t.start();
        }

        if (cancelled) {
          listener.onMessage("Synchronization Cancelled.");
        }
      } catch (Exception ev) {
        listener.onError(ev);
      }
    }
  }
}
