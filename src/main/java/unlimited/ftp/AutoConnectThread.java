package unlimited.ftp;

/**
 * The auto-connect thread of UnlimitedFTP.start: connects (dialog or password prompt) while
 * start returns and the applet paints.
 */
class AutoConnectThread extends Thread {

	UnlimitedFTP applet;

	AutoConnectThread(UnlimitedFTP applet) {
		this.applet = applet;
	}

	public void run() {
		applet.connect();
	}
}
