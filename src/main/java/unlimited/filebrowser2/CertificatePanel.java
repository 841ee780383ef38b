/*
 * Shows the server certificate text (HttpFtpClient.getCertInfo) in a read-only, scrolling
 * TextArea.
 */
package unlimited.filebrowser2;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;

public class CertificatePanel extends Panel {

	public CertificatePanel(String certInfo) {
		setLayout(new BorderLayout());
		TextArea text = new TextArea(certInfo == null ? "" : certInfo, 5, 30, TextArea.SCROLLBARS_BOTH);
		text.setEditable(false);
		add(text, BorderLayout.CENTER);
	}
}
