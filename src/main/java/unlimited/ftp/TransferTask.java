/*
 * Runs one upload batch on its own thread. run expands the chosen paths into files, maps each one
 * to a remote path under the base directory, creates missing remote folders and applies or asks
 * for the overwrite choice. It then copies each file through a TransferThread that it starts and
 * joins before moving to the next. Progress from that thread reaches this object's observers
 * through update, and the getters combine the running file's counters with completedBytes and
 * totalBytes. When the loop ends, run resets the client's shared pending, remap and busy state and
 * drops cached listings that the upload made stale.
 */
package unlimited.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import unlimited.net.TransferStatus;
import unlimited.transfer.TransferThread;

/**
 * Uploads local files and folders into the current remote directory (plus the pending
 * directory). Mode 0 overwrites remote files, mode 1 keeps them, -1 asks.
 * The getters follow TransferJob's meaning, as read by the transfer dialog.
 */
public class TransferTask extends TransferStatus implements Runnable, Observer {
  /**
   * Shared with the client, whose busy, remapTable, knownDirs and listingCache this task reads and
   * resets.
   */
  FtpClient2 ftp;
  Vector localFiles;
  int mode = -1;
  TransferThread currentTransfer;
  boolean cancelRequested;
  boolean cancelledByUser;
  int fileCount;
  int fileIndex;
  long totalBytes;
  long completedBytes;
  long startTime;

  public TransferTask(FtpClient2 ftp, Vector localFiles) {
    this.ftp = ftp;
    this.localFiles = localFiles;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  /** makes the remote folder dir below remoteBase, its missing parents first */
  void makeRemoteDir(String dir, String remoteBase) {
    // Recurses to the parent first, so parents are created before children. With remoteBase "/up"
    // and dir "/up/a/b", the call for "/up" stops because it is not longer than the base, then
    // "/up/a" and "/up/a/b" are made in that order. Recording each folder in knownDirs makes later
    // calls for the same folder return at once.
    if (dir.length() > remoteBase.length() && !ftp.knownDirs.containsKey(dir)) {
      makeRemoteDir(dir.substring(0, dir.lastIndexOf(ftp.getRemoteSeparator())), remoteBase);
      // createRemoteDir runs only when ensureParentCached returns false for dir.
      if (!ftp.ensureParentCached(dir)) {
        ftp.createRemoteDir(dir);
      }
      ftp.knownDirs.put(dir, "");
    }
  }

  /** makes the remote copy of the local folder dir and of each folder below it, empty ones included */
  void makeRemoteDirs(File dir, String base, String remoteBase) {
    makeRemoteDir(ftp.remotePathFor(dir.getPath(), base, remoteBase), remoteBase);
    File[] subs = dir.listFiles();
    // listFiles can return null for an unreadable folder, which simply ends the loop.
    for (int i = 0; subs != null && i < subs.length; i++) {
      if (subs[i].isDirectory()) {
        makeRemoteDirs(subs[i], base, remoteBase);
      }
    }
  }

  public void run() {
    FtpListener listener = ftp.listener;
    String remoteBase = ftp.getCurrentDirectory();
    if (!ftp.getPendingDir().equals("")) {
      // A pending directory name is resolved against the current directory and becomes the base
      // for all targets.
      remoteBase = ftp.remotePathFor(ftp.getPendingDir(), "", remoteBase);
    }
    // folders are expanded; each file keeps its path relative to the local directory
    Vector files = new Vector();
    Vector targets = new Vector();
    String base = ftp.getLocalPath();
    for (int i = 0; i < localFiles.size(); i++) {
      String path = localFiles.elementAt(i).toString();
      Vector all = ftp.listFiles(path);
      for (int j = 0; j < all.size(); j++) {
        String f = all.elementAt(j).toString();
        files.addElement(f);
        targets.addElement(ftp.remotePathFor(f, base, remoteBase));
        // Sizes are summed before any copy starts, so the overall percent has a fixed denominator.
        totalBytes += new File(f).length();
      }
      if (new File(path).isDirectory()) {
        // Folders are made here as well, so empty ones are created even though they yield no
        // files.
        makeRemoteDirs(new File(path), base, remoteBase);
      }
    }
    fileCount = files.size();
    startTime = new Date().getTime();
    listener.showProgress(this);
    // Mode 0 maps to answer 2 and mode 1 to answer 3. Answer 1 or 3 skips a file and any other
    // answer uploads it. Answer 2 or 3 from the dialog is then kept for every later file.
    int overwrite = mode == 0 ? 2 : mode == 1 ? 3 : -1;
    boolean hasError = false;
    for (int i = 0; i < files.size() && !cancelRequested; i++) {
      String local = files.elementAt(i).toString();
      String remote = targets.elementAt(i).toString();
      if (ftp.remapTable.containsKey(local)) {
        // Only the file name part is replaced; the remote folder stays the same.
        remote = remote.substring(0, remote.lastIndexOf(ftp.getRemoteSeparator()) + 1) + ftp.remapTable.get(local);
      }
      fileIndex++;
      try {
        // Math.max keeps the root: for "/a.txt" with separator "/", lastIndexOf is 0 and dir
        // becomes "/" instead of an empty string.
        String dir = remote.substring(0, Math.max(1, remote.lastIndexOf(ftp.getRemoteSeparator())));
        makeRemoteDir(dir, remoteBase);
        if (ftp.ensureParentCached(remote)) {
          int answer = overwrite;
          if (answer == -1) {
            answer = listener.askOverwrite(listener.getSettings().getProperty("DIALOG.OVERWRITE.TITLE"),
              remote + " " + listener.getSettings().getProperty("DIALOG.OVERWRITE.MESSAGE"));
            if (answer == 2 || answer == 3) {
              overwrite = answer;
            }
          }
          if (answer == 1 || answer == 3) {
            // Skipped files count as done so the overall percent still reaches 100.
            completedBytes += new File(local).length();
            continue;
          }
        }
        ftp.busy = true;
        long size = new File(local).length();
        if (ftp.autoAllocate) {
          // With autoAllocate set, ALLO is sent with the local size before the remote file is
          // opened.
          ftp.client.allocate(size);
        }
        BufferedOutputStream out = (BufferedOutputStream) ftp.openRemoteOutput(remote);
        if (ftp.client instanceof HttpFtpClient) {
          // the tunnel posts the file in chunks to the URL that openRemoteOutput built
          HttpFtpClient http = (HttpFtpClient) ftp.client;
          // This constructor does not keep out, so the data goes only to the tunnel URL, and
          // setFtp must follow before the thread starts.
          currentTransfer = new TransferThread(new File(local).getName(), size, 0,
            new BufferedInputStream(new FileInputStream(local)), out, http.getUrl(), http.isPsStatus());
          currentTransfer.setFtp(ftp);
        } else {
          currentTransfer = new TransferThread(new File(local).getName(), size, 0,
            new BufferedInputStream(new FileInputStream(local)), out);
        }
        currentTransfer.setBufferSize(ftp.bufferSize);
        currentTransfer.addObserver(this);
        Thread t = new Thread(currentTransfer);
        t.start();
        // Joining makes files go one at a time; meanwhile the thread's notifications come back
        // through update.
        t.join();
        if (ftp.client instanceof FtpProtocol) {
          ((FtpProtocol) ftp.client).readTransferReply();
        }
        listener.onMessage(ftp.client.takeReplies());
        // Added even when the transfer failed, so completedBytes counts what was actually sent.
        completedBytes += currentTransfer.getBytesDone();
        if (currentTransfer.hasError()) {
          throw new java.io.IOException("transfer error");
        }
        listener.onMessage((cancelRequested ? "Cancelled transfer" : "Done transfering " + currentTransfer.getFileName()) + ".  Transferred "
          + currentTransfer.getBytesDone() + " bytes in " + ftp.formatDuration(currentTransfer.getElapsedTime()) + "\n");
      } catch (Exception e) {
        hasError = true;
        listener.onMessage("Error transferring file: " + local + "\n");
        listener.onError(e);
      }
      // busy is cleared after every file that reaches the upload step, whether it succeeded or
      // failed.
      ftp.busy = false;
    }
    currentTransfer = null;
    // cancelledByUser remembers whether a stop came before the end; cancelRequested is then set to
    // true so isStopped reports that the batch is over.
    cancelledByUser = cancelRequested;
    cancelRequested = true;
    ftp.setPendingDirName("");
    ftp.remapTable.clear();
    ftp.busy = false;
    ftp.uncache(ftp.getCurrentDirectory());
    // each folder written into was listed before its files were there
    Object[] listed = ftp.listingCache.keySet().toArray();
    for (int i = 0; i < listed.length; i++) {
      // The separator is appended so the base folder itself also matches: with remoteBase "/up",
      // both "/up" and "/up/a" are dropped.
      if ((listed[i] + ftp.getRemoteSeparator()).startsWith(remoteBase)) {
        ftp.uncache(listed[i].toString());
      }
    }
    notifyProgress();
    if (hasError) {
      listener.showMessage(listener.getSettings().getProperty("DIALOG.ERROR.TITLE"),
        listener.getSettings().getProperty("DIALOG.ERROR.TRANSFER"));
    }
    ftp.fireRemoteChanged();
  }

  void notifyProgress() {
    setChanged();
    notifyObservers();
  }

  /**
   * Runs on the TransferThread's thread and passes its progress on to this task's observers.
   */
  public void update(Observable o, Object arg) {
    notifyProgress();
  }

  public boolean isStopped() {
    return cancelRequested;
  }

  public void setCancelRequested(boolean cancel) {
    cancelRequested = cancel;
    // Also stops the running file, which notices at its next buffer.
    if (currentTransfer != null) {
      currentTransfer.setStopped(cancel);
    }
  }

  public boolean isCancelledByUser() {
    return cancelledByUser;
  }

  public String getStatusText() {
    return currentTransfer != null ? currentTransfer.getFileName() : "";
  }

  public long getBytesDone() {
    return currentTransfer != null ? currentTransfer.getBytesDone() : 0;
  }

  public long getBytesTotal() {
    return currentTransfer != null ? currentTransfer.getBytesTotal() : 0;
  }

  public double getFileElapsedTime() {
    return currentTransfer != null ? currentTransfer.getElapsedTime() : 0;
  }

  public int getFilePercent() {
    return currentTransfer != null ? currentTransfer.getPercent() : 0;
  }

  public double getRate() {
    return currentTransfer != null ? currentTransfer.getRate() : 0;
  }

  public double getAverageRate() {
    // KiB per second since run began: 2048 KiB done after 4 seconds gives 512.
    return (getOverallBytesDone() / 1024.0) / ((new Date().getTime() - startTime) / 1000.0);
  }

  public int getFileCount() {
    return fileCount;
  }

  public int getFilesDone() {
    return fileIndex;
  }

  /** bytes done over all files */
  public long getOverallBytesDone() {
    // Once a cancel is requested, the running file's bytes are no longer added.
    return completedBytes + (currentTransfer != null && !cancelRequested ? currentTransfer.getBytesDone() : 0);
  }

  /** total bytes */
  public long getOverallBytesTotal() {
    return totalBytes;
  }

  /** overall percent */
  public int getOverallPercent() {
    // An empty batch reports 100; 300 of 1200 bytes gives 25.
    return totalBytes == 0 ? 100 : (int) Math.round(getOverallBytesDone() * 100.0 / totalBytes);
  }
}
