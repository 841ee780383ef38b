/*
 * A clickable entry that paints an optional image scaled into an iconWidth by iconHeight box,
 * followed by the last path segment of its text, with an optional subtitle, indent, right
 * alignment and border. It listens to its own mouse presses. A left press fires an ItemEvent
 * SELECTED whose id is rowIndex, and a second press within clickInterval seconds fires an
 * ActionEvent instead. getPreferredSize and paint both cut the text after its last backslash or
 * slash, ignoring one trailing separator, and both size the image through computeImageSize.
 * setSelected swaps the colors that paint uses.
 */
package unlimited.filebrowser2;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

public class IconItem extends ItemBase implements MouseListener, ItemSelectable
{
    Image cachedImage=null;
    String text="";
    Image image;
    int rowIndex=0;
    /**
     * Chained through AWTEventMulticaster so several listeners share one field; transient keeps
     * them out of serialized state.
     */
    transient ActionListener actionListener;
	transient ItemListener itemListener;
	/**
	 * Becomes true when any action or item listener is added.
	 */
	boolean newEventsOnly=false;
	boolean selected=false;
	/**
	 * Presses counted toward a double click; reset after a double click, a right press or a pause
	 * longer than clickInterval.
	 */
	int clickCount=0;
	/**
	 * Time of the previous press, in milliseconds since the epoch.
	 */
	long lastClickTime=0;
	/**
	 * In seconds, compared with elapsed milliseconds divided by 1000.
	 */
	double clickInterval=0.50;

	/**
	 * Box that larger images are scaled down into; the width is also the column reserved before
	 * the text.
	 */
	int iconHeight=16;
	int iconWidth=19;
	/**
	 * Last size computed by computeImageSize, -1 until it first runs.
	 */
	int imageWidth=-1;
	int imageHeight=-1;

	static final int ALIGN_LEFT=0;
	static final int ALIGN_RIGHT=1;

	int alignment=ALIGN_LEFT;


	String subtitle="";

	// item border
	private boolean bordered=false;

	//indentation
	int indent=0;
	/**
	 * Pixels per indent level: indent 2 shifts the image and text right by 20.
	 */
	int gap=10;

	Color background=Color.white;
	Color foreground=Color.black;

    /**
     * Width and height set the icon box, not the component size.
     */
    public IconItem(String text, Image image, int width, int height)
    {
		this.iconWidth=width;
		this.iconHeight=height;
	    this.text=text;
	    this.image = image;
	   	addMouseListener(this);
    }

	public IconItem(String label, Image image, int width, int height, String subtitle)
	{
		this.iconWidth=width;
		this.iconHeight=height;
		this.text=label;
		this.image = image;
		this.subtitle=subtitle;
		addMouseListener(this);
	}

	/**
	 * Text-only item with a subtitle; the icon box keeps its 19 by 16 default.
	 */
	public IconItem(String label, String subtitle)
	{
		this.text=label;
		this.subtitle=subtitle;
		this.image = null;
		addMouseListener(this);
	}

	/**
  	* Create an icon item with empty text and no graphic.
  	*/
	public IconItem()
	{
		this.text = "";
		this.image = null;
		addMouseListener(this);
	}

	/**
	 * Create an icon item with the text passed in.
	 */
	public IconItem(String s)
	{
		this.text = s;
		this.image = null;
		addMouseListener(this);
	}

	public IconItem(String s, boolean bordered)
	{
		this.bordered=bordered;
		this.text = s;
		this.image = null;
		addMouseListener(this);
	}

    /**
     * Create an icon item with the text passed in, and the image passed in.
     */
    public IconItem(String s, Image image)
    {
	    this.text = s;
	    this.image = image;
	   	addMouseListener(this);
    }


	public String getText()
	{
		return text;
	}

    public synchronized void addActionListener(ActionListener actionListener)
    {
	    this.actionListener = AWTEventMulticaster.add(this.actionListener,actionListener);
	    newEventsOnly=true;
    }

	protected void fireActionEvent(ActionEvent e)
	{
		// With no listener registered the event is dropped.
		if(actionListener!=null)
		{
			actionListener.actionPerformed(e);
		}
	}

	public synchronized void addItemListener(ItemListener l)
	{
		itemListener = AWTEventMulticaster.add(itemListener, l);
		newEventsOnly = true;
	}

	/**
	 * Remove the specified item listener so that it no longer receives
	 * item events from this object.
	 */
	public synchronized void removeItemListener(ItemListener l)
	{
		itemListener = AWTEventMulticaster.remove(itemListener, l);
	}




	/**
	 * With an image only the displayed path segment is measured; without one the whole text is.
	 * With no font the minimum size is returned.
	 */
	public Dimension getPreferredSize() {	
	  
		Font font = getFont();
		int height=0;
		int width=0;
		  
		if(image!=null && font!=null)
		{
			Dimension d=computeImageSize();
			// The row shrinks when the scaled image is more than 10 px shorter than the box:
			// iconHeight 32 with a 16 px image gives 26.
			int iconRowHeight=iconHeight;
			if(d.height<iconHeight-10)
				iconRowHeight=d.height+10;

			FontMetrics fm=getFontMetrics(getFont());
			int fontHeight=0;
			
			// A subtitle needs two text lines plus 6 px; otherwise one line plus 2 px.
			if(!subtitle.equals(""))
				fontHeight=((fm.getHeight()*2)+6);
			else
				fontHeight=fm.getHeight()+2;
			
			height=Math.max(iconRowHeight,fontHeight);
			
			// Used if measuring the text throws.
			int stringWidth=50;
			
			try
			{
				String trailingSeparator="";
				
				// The trailing separator is stripped so lastIndexOf finds the one before the last
				// name, then appended again, leaving text unchanged. For C:\dir\sub\ the index is
				// 7 and the measured part is sub\, separator included.
				if(text.endsWith("/") || text.endsWith("\\"))
				{
					trailingSeparator=text.substring(text.length()-1,text.length());
					text=text.substring(0,text.length()-1);
				}

				
				int index=-1;

				// lastIndexOf gives -1 when absent, so an index of 0 means no backslash and the
				// slash is tried next.
				index=text.lastIndexOf("\\")+1;

				if(index==0)
					index=text.lastIndexOf("/")+1;
				if(index==-1)
					index=0;
										
				text=text+trailingSeparator;
				
				stringWidth=iconWidth+fm.stringWidth(text.substring(index,text.length()))+4;
			}catch(Exception e)
			{
			}
			
			width=stringWidth+getIndentOffset();
			return new Dimension(width,height);
		}
		else if(image==null && font!=null)
		{ 
			FontMetrics fm=getFontMetrics(getFont());
		  
			int fontHeight=0;
			if(!subtitle.equals(""))
				fontHeight=((fm.getHeight()*2)+6);
			else
				fontHeight=fm.getHeight()+2;
			  
			height=Math.max(iconHeight,fontHeight);
			  
			// The whole text plus 6 px, since nothing is cut without an image.
			int stringWidth=6+fm.stringWidth(text);
			
			width=stringWidth+getIndentOffset();
			
			return new Dimension(width,height);
		}
		else
		{
			return getMinimumSize();
		}
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(18,15);
	}


	public Object[] getSelectedObjects() {
	  	// Always empty, even while selected.
	  	return new Object[0];
	}

	protected void fireItemEvent(ItemEvent e)
	{
		if(itemListener!=null)
		{
			itemListener.itemStateChanged(e);
		}
	}

	public void setRowIndex(int rowIndex)
	{
		// Sent as the id of the ItemEvent fired on a single press.
		this.rowIndex=rowIndex;
	}

	public int getRowIndex()
	{
		return rowIndex;
	}


	// set the text
	public void setText(String t)
	{
		// Repaints, but a new preferred size only takes effect at the next layout.
		text=t;
		repaint();
	}

	// get the graphic
	public Image getImage()
	{
		return image;
	}

	// set the graphic
	public void  setImage(Image image)
	{
		// No repaint here, unlike setText.
		this.image=image;
	}

	public void setAlignment(int alignment)
	{
		this.alignment=alignment;
	}

	public void mouseClicked(MouseEvent me)
	{
	}

	public void mousePressed(MouseEvent e)
	{
		// If more than clickInterval seconds passed since the previous press, that press no longer
		// counts toward a double click.
		if(clickCount>0 && (((double)new Date().getTime()-lastClickTime)/1000.0)>clickInterval)
			clickCount=0;

		lastClickTime=new Date().getTime();
		// Modifiers exactly equal to BUTTON3_MASK mark a right press, which clears the count. Left
		// presses at 0 s and 0.3 s give counts 1 and 2, firing SELECTED and then an ActionEvent.
		clickCount=e.getModifiers()==MouseEvent.BUTTON3_MASK ? 0 : clickCount+1;

		// ignore right-button presses
		if(clickCount==1 && e.getModifiers()!=MouseEvent.BUTTON3_MASK)
		{
			ItemEvent ev=new ItemEvent(this,rowIndex,this,ItemEvent.SELECTED);
			fireItemEvent(ev);
		}
		// check for double click
		else if(clickCount>=2 && e.getModifiers()!=MouseEvent.BUTTON3_MASK)
		{
			// Cleared so that a third quick press counts as a new first press.
			clickCount=0;
			ActionEvent ev = new ActionEvent(this, 0, "");
			fireActionEvent(ev);
		}
	}

	public void mouseReleased(MouseEvent me) { }

	public void mouseEntered(MouseEvent me) { }

	public void mouseExited(MouseEvent me) { }

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected=selected;

		if(selected)
		{
			// Dark blue with white text marks the selected state.
			background=new Color(0,0,100);
			foreground=Color.white;
		}
		else
		{
			background=Color.white;
			foreground=Color.black;
		}
		repaint();
	}

	public void invalidate()
	{
		  super.invalidate();
		  cachedImage=null;
	}

	int getIndentOffset()
	{
		return indent*gap;
	}

	/**
	 * Reshapes text as getPreferredSize does, but leaves the trailing separator out of what it
	 * draws.
	 */
	public void paint (Graphics g)
	{
		g.setColor(background);

		FontMetrics fm=getFontMetrics(g.getFont());
		int preferredHeight=getPreferredSize().height;

		// paint background
		g.fillRect(0,0,this.getSize().width,this.getSize().height);

		// paint image
		if(image!=null)
		{
			Dimension d=computeImageSize();
			// Centered in the icon column and aligned to the bottom edge: iconWidth 19 with a 15
			// px wide image gives x = 9 - 7 = 2, plus the indent.
			g.drawImage(image,(iconWidth/2-d.width/2)+getIndentOffset(),getSize().height-d.height,d.width,d.height,this);
		}

		// paint text
		g.setColor(foreground);
		
		String trailingSeparator="";
		int length=text.length();
		if(text.endsWith("/") || text.endsWith("\\"))
		{
			trailingSeparator=text.substring(text.length()-1,text.length());
			text=text.substring(0,text.length()-1);
			// length now ends before the separator: for C:\dir\sub\ length is 10 and index 7, so
			// sub is drawn.
			length=length-1;
		}
		
		int index=-1;

		if(text.lastIndexOf("\\")!=-1)
			index=text.lastIndexOf("\\")+1;
		else if(text.lastIndexOf("/")!=-1)
			index=text.lastIndexOf("/")+1;
		else
			index=0;
							
		text=text+trailingSeparator;

		// With a subtitle, the title sits above the vertical middle and the subtitle below it; the
		// subtitle is drawn for either alignment at iconWidth + 2, with no indent.
		if(!subtitle.equals(""))
		{
			if(alignment==ALIGN_LEFT)
				g.drawString(text.substring(index,length),iconWidth+2+getIndentOffset(),getSize().height/2-fm.getHeight()/2-1);
			else if(alignment==ALIGN_RIGHT)
				g.drawString(text.substring(index,length),getIndentOffset()+this.getSize().width-getPreferredSize().width,getSize().height/2-fm.getHeight()/2-1);
				g.drawString(subtitle,iconWidth+2,getSize().height/2+fm.getHeight());
		}
		else if(image!=null)
			g.drawString(text.substring(index,length),getIndentOffset()+iconWidth+2,getSize().height/2+fm.getHeight()/2-2);
		else if(alignment==ALIGN_LEFT)
		{
		 	g.drawString(text.substring(index,length),getIndentOffset()+3,getSize().height/2+fm.getHeight()/2-2);
		}
		else if(alignment==ALIGN_RIGHT)
		{
			// Starts at the width left over beyond the preferred width, so the text ends near the
			// right edge.
			g.drawString(text.substring(index,length),getIndentOffset()+this.getSize().width-getPreferredSize().width,getSize().height/2+fm.getHeight()/2-2);
		}

		// paint border
		if(bordered)
		{
			g.setColor(Color.black);
			// Drawn one pixel inside the size so the right and bottom edges stay visible.
			g.drawRect(0,0,this.getSize().width-1,this.getSize().height-1);
		}
	}


	/**
	 * Skips the default clear, because paint fills the whole area itself.
	 */
	public void update (Graphics g)
	{
			paint(g);
	}



	/**
	 * Scales the larger side to its box while keeping the aspect ratio: a 38 by 20 image in a 19
	 * by 16 box becomes 19 by 10. Images that already fit keep their size. While a size is still
	 * unknown, getWidth and getHeight return -1, which passes straight through.
	 */
	private Dimension computeImageSize()
	{
		if(image.getWidth(this)>iconWidth || image.getHeight(this)>iconHeight)
		{
			if(Math.max(image.getWidth(this),image.getHeight(this))==image.getWidth(this))
			{
				imageWidth=iconWidth;
				imageHeight=(int)(((double)iconWidth/(double)image.getWidth(this))*image.getHeight(this));
			}
			else
			{
				imageHeight=iconHeight;
				imageWidth=(int)(((double)iconHeight/(double)image.getHeight(this))*image.getWidth(this));
			}
		}
		else
		{
			imageWidth=image.getWidth(this);
			imageHeight=image.getHeight(this);
		}

		return new Dimension(imageWidth,imageHeight);
	}

	public void setBordered(boolean bordered)
	{
		this.bordered=bordered;
	}

	public boolean isBordered()
	{
		return bordered;
	}

	public int getIndent()
	{
		return indent;
	}

	public void setIndent(int indent)
	{
		this.indent=indent;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle=subtitle;
	}

	public int getIconWidth()
	{
		return iconWidth;
	}

	public void setIconWidth(int w)
	{
		iconWidth=w;
	}

	public int getIconHeight()
	{
		return iconHeight;
	}

	public void setIconHeight(int h)
	{
		iconHeight=h;
	}



}
