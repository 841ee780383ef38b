/*
 * Abstract Observable contract for transfer progress: file and overall percentages, current and
 * average rate, byte and file counts, elapsed time for the file, status text, and stop and cancel
 * state. Subclasses implement every method.
 */
package unlimited.net;

import java.util.Observable;

public abstract class TransferStatus extends Observable {
  public abstract int getFilePercent();
  public abstract int getOverallPercent();
  public abstract double getRate();
  public abstract double getAverageRate();
  public abstract String getStatusText();
  public abstract long getBytesDone();
  public abstract boolean isStopped();
  public abstract long getBytesTotal();
  public abstract void setCancelRequested(boolean cancel);
  public abstract double getFileElapsedTime();
  public abstract boolean isCancelledByUser();
  public abstract int getFileCount();
  public abstract int getFilesDone();
  public abstract long getOverallBytesTotal();
  public abstract long getOverallBytesDone();
}
