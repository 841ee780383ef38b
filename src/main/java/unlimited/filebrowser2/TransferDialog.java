/*
 * Binds a ProgressDialog to a TransferStatus it observes. Each notification shows either the
 * current file's figures or, when detailed, the overall figures with a file count. Once the status
 * reports stopped, the dialog unregisters, closes and beeps. The Cancel button and closing the
 * window both ask for confirmation, then unregister, request cancellation and dispose.
 */
package unlimited.filebrowser2;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Observable;
import java.util.Observer;
import unlimited.ftp.FtpApplet;
import unlimited.net.TransferStatus;

public class TransferDialog extends ProgressDialog implements Observer,ActionListener,WindowListener
{
	private TransferStatus transferStatus=null;
	private boolean detailed=false;
	private boolean cancelled=false;

	public TransferDialog(TransferStatus transferStatus,FtpApplet applet,Frame parent) {
		super(applet,parent);
		this.transferStatus=transferStatus;
		// Registered at construction, so updates can arrive before the dialog is shown.
		transferStatus.addObserver(this);
		addCancelListener(this);
		addWindowListener(this);

	}

	public TransferDialog(TransferStatus transferStatus,FtpApplet applet,Frame parent,boolean detailed) {
		super(applet,parent);
		this.transferStatus=transferStatus;
		transferStatus.addObserver(this);
		this.detailed=detailed;
		addCancelListener(this);
		addWindowListener(this);
	}


	public TransferDialog(TransferStatus transferStatus,FtpApplet applet,Frame parent,boolean detailed,boolean speedTime) {
		super(applet,parent,speedTime);
		this.transferStatus=transferStatus;
		transferStatus.addObserver(this);
		this.detailed=detailed;
		addCancelListener(this);
		addWindowListener(this);
	}

	public void stopTransfer()
	{
		// Only raises the flag; the transfer has to check it in order to stop.
		transferStatus.setCancelRequested(true);
	}


	public void update(Observable o, Object arg)
	{
		// Ignores notifications from any other observable.
		if(o==transferStatus)
		{
			if(!detailed)
			{
				setStatusText(transferStatus.getStatusText());
				setTotalBytes(transferStatus.getBytesTotal());
				updateProgress(transferStatus.getFilePercent(),transferStatus.getBytesDone(),transferStatus.getRate());
			} else
			{
				// Appends the file count, for example (3 of 10).
				setStatusText(transferStatus.getStatusText()+" ("+transferStatus.getFilesDone()+" of "+transferStatus.getFileCount()+")");
				setTotalBytes(transferStatus.getOverallBytesTotal());
				updateProgress(transferStatus.getOverallPercent(),transferStatus.getOverallBytesDone(),transferStatus.getAverageRate());
			}

			if(transferStatus.isStopped())
			{
				// Unregistered first, so no further update reaches the disposed dialog.
				transferStatus.deleteObserver(this);
				this.setVisible(false);
				this.hide();
				this.dispose();
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}


	public void actionPerformed(ActionEvent e)
	{
		// Nothing happens if the user declines the confirmation.
		if (e.getActionCommand() == "CANCEL" && Dialogs.askOkCancel(applet.getParentFrame(),"Confirm?","Are you sure you want to cancel this transfer?",true))
  	{
    	cancelled=true;
    	transferStatus.deleteObserver(this);
    	stopTransfer();
    	this.setVisible(false);
    	this.hide();
    	this.dispose();
  	}
	}

	public void windowActivated(WindowEvent e) { }

	public void windowClosed(WindowEvent e) { }

	public void windowClosing(WindowEvent e)
	{
		// Declining keeps the dialog open and the transfer running.
		if(Dialogs.askOkCancel(applet.getParentFrame(),"Confirm?","Are you sure you want to cancel this transfer?",true))
		{
			cancelled=true;
    	transferStatus.deleteObserver(this);
    	stopTransfer();
    	this.setVisible(false);
    	this.hide();
    	this.dispose();
		}
	}


	public void windowDeactivated(WindowEvent e) { }

	public void windowDeiconified(WindowEvent e) { }

	public void windowIconified(WindowEvent e) { }

	public void windowOpened(WindowEvent e) { }




}
