/*
 * Renders the FileLabels of the Swing file panel's lists. An unselected cell is the label itself
 * with its own colours (grey headers, hover colours set by the panel); a selected cell is a copy
 * in the list's selection colours, so the label keeps its own.
 */
package unlimited.filebrowser;

import java.awt.Component;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class FileCellRenderer implements ListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (value instanceof FileLabel && !isSelected) {
			return (FileLabel) value;
		}
		JLabel cell = new JLabel(String.valueOf(value));
		if (value instanceof FileLabel) {
			FileLabel label = (FileLabel) value;
			cell.setIcon(label.getIcon());
			cell.setHorizontalAlignment(label.getHorizontalAlignment());
			cell.setBorder(label.getBorder());
			cell.setFont(label.getFont());
		}
		cell.setOpaque(true);
		cell.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		cell.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return cell;
	}
}
