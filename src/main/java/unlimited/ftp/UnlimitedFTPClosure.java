package unlimited.ftp;

/**
 * The auto-connect thread of UnlimitedFTP.start: connects (dialog or password prompt) while
 * start returns and the applet paints.
 */
class UnlimitedFTPClosure extends Thread {

	UnlimitedFTP applet;

	UnlimitedFTPClosure(UnlimitedFTP applet) {
		this.applet = applet;
	}

	public void run() {
		applet.connect();
	}
}
