/*
 * Stacks visible children top to bottom, each stretched to the container's inner width at its
 * preferred height, with spacing between them. The size methods sum child heights, take the widest
 * child, and add the insets and spacing times the total child count.
 */
package unlimited.filebrowser2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalStackLayout implements LayoutManager
{
  /**
  * Spacing to put between the components.
	*/
  private int spacing = 0;

  public VerticalStackLayout()
  {
    this(0);
  }

  public VerticalStackLayout(int spacing)
  {
    if (spacing < 0)
    {
      // spacing was negative, just use a value of 0 instead
      spacing = 0;
    }
    this.spacing = spacing;
  }


	/**
	 * Keeps no per-component state; children are read from the parent on every call.
	 */
	public void addLayoutComponent(String name, Component comp) { }


  public void layoutContainer(Container parent)
  {
    Insets insets = parent.getInsets();
    int width = parent.getSize().width - insets.left - insets.right;
    int count = parent.getComponentCount();

    if (count == 0)
      return;

    int y = insets.top;
    int x = insets.left;

    for (int i = 0; i < count; ++i)
    {
      Component component = parent.getComponent(i);
      // Invisible children take no space and keep their old bounds.
      if (component.isVisible())
      {
        // With width 200, heights 20 and 30 and spacing 5, the children are placed at y 0 and y
        // 25.
        Dimension d = component.getPreferredSize();
        component.setBounds(x, y, width, d.height);
        y += d.height + spacing;
      }
    }
  }


  public Dimension minimumLayoutSize(Container parent)
  {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    int count = parent.getComponentCount();

    for (int i = 0; i < count; ++i)
    {
      Component component = parent.getComponent(i);
      if (component.isVisible())
      {
        Dimension d = component.getMinimumSize();
        width = Math.max(width, d.width);
        height += d.height;
      }
    }
    // spacing * count counts every child, visible or not, including a gap after the last one:
    // heights 20 and 30 with spacing 5 give 60.
    return new Dimension(width + insets.left + insets.right,
                         height + insets.top + insets.bottom + spacing * count);
  }


  public Dimension preferredLayoutSize(Container parent)
  {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    int count = parent.getComponentCount();

    for (int i = 0; i < count; ++i)
    {
      Component component = parent.getComponent(i);
      if (component.isVisible())
      {
        Dimension d = component.getPreferredSize();
        width = Math.max(width, d.width);
        height += d.height;
      }
    }
    return new Dimension(width + insets.left + insets.right,
                         height + insets.top + insets.bottom + spacing * count);
  }


	public void removeLayoutComponent(Component comp) { }

}
