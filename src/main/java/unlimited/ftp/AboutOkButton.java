package unlimited.ftp;

/**
 * OK button of the About dialog: closes the window it sits in, as the certificate dialog's does.
 */
class AboutOkButton extends CloseWindowButton {

	AboutOkButton(UnlimitedFTP applet, String label) {
		super(applet, label);
	}
}
