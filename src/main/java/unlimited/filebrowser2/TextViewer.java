/*
 * A window holding one read-only, scrolling 30-row by 90-column TextArea; append adds to its end
 * and getText returns everything appended so far.
 */
package unlimited.filebrowser2;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window showing a text file; Browser appends the file's text and shows it.
 */
public class TextViewer extends Frame {
  TextArea text = new TextArea("", 30, 90, TextArea.SCROLLBARS_BOTH);

  public TextViewer() {
    setLayout(new BorderLayout());
    text.setEditable(false);
    add(text, BorderLayout.CENTER);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window disposes the frame; it is not only hidden.
        dispose();
      }
    });
    pack();
  }

  public void append(String s) {
    text.append(s);
  }

  public String getText() {
    return text.getText();
  }
}
