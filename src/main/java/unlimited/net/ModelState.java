/*
 * Abstract Observable state with cancel requests and running, stopped and validity queries;
 * subclasses supply all of the behaviour.
 */
package unlimited.net;

import java.util.Observable;

public abstract class ModelState extends Observable{
  public abstract void setCancelRequested(boolean cancel);
  public abstract boolean isCancelRequested();
  public abstract boolean isRunning();
  public abstract boolean isStopped();
  public abstract boolean isValid();
  public abstract void notifyChanged();
  
}
