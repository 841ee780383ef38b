/*
 * Shows transfer progress in four stacked rows: bytes with speed and time left (or bytes alone), a
 * drawn progress bar, a status line and a Cancel button. Callers set totalBytes and statusText,
 * then call updateProgress. It clamps the percent, formats sizes and speed, estimates the time
 * left, widens the dialog to fit the status and redraws the bar. paint renders the bar off-screen
 * and copies it onto the Graphics it is given, which the update methods take from the bar canvas.
 */
package unlimited.filebrowser2;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import unlimited.ftp.FtpApplet;

public class ProgressDialog extends Dialog
{
  /**
   * Negative means unknown; updateProgress clamps it to at most 100.
   */
  int percent=0;
  String statusText="";
  long bytesTransferred=0;
  /**
   * Speed in KB/s as the text of a double, such as 12.345.
   */
  String speedText="0";
  String extraText="";
  long totalBytes=0;
  int margin=0;
  int spacing=0;

  Label timeLabel;
 	Label bytesLabel;
  Label speedLabel;
  Label statusLabel;


  /**
   * Drawn only by explicit paint calls that pass its Graphics.
   */
  Canvas progressBar = new Canvas();

  FtpApplet applet=null;
  Button cancelButton=null;

  public void addCancelListener(ActionListener listener)
  {
  	// The button's action command is CANCEL.
  	cancelButton.addActionListener(listener);
  }

  public ProgressDialog(FtpApplet applet,Frame parent)
  {
  	// Shows speed and time by default.
  	this(applet,parent,true);
  }

  public ProgressDialog(FtpApplet applet,Frame parent,boolean speedTime)
  {

    super(parent);
    this.applet=applet;

    this.setLayout(new GridLayout(4,1));
    this.setBackground(Color.lightGray);
    this.setResizable(false);

    this.setTitle("0%");

    // The label text comes from the applet settings key DIALOG.CANCEL.
    cancelButton = new Button(applet.getSettings().getProperty("DIALOG.CANCEL"));
    cancelButton.setActionCommand("CANCEL");

    bytesLabel= new Label(""+bytesTransferred,Label.CENTER);
    speedLabel= new Label(speedText+".0 KB/s",Label.CENTER);

    statusLabel= new Label("",Label.CENTER);
    timeLabel= new Label("",Label.CENTER);

    // panel for cancel button panel and status label
    Panel lowerPanel = new Panel(new GridLayout(2,1));
    lowerPanel.add(statusLabel);
    Panel buttonPanel=new Panel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(cancelButton);
    lowerPanel.add(buttonPanel);


    Panel statsPanel=null;
    // Without speedTime only the bytes label is shown, though the speed and time labels are still
    // updated.
    if(speedTime)
    {
	    statsPanel=new Panel(new GridLayout(1,3));
	    statsPanel.add(bytesLabel);
	    statsPanel.add(speedLabel);
	    statsPanel.add(timeLabel);
  	} else
  	{
	    statsPanel=new Panel(new GridLayout(1,1));
	    statsPanel.add(bytesLabel);
  	}

    // Room for the 203 by 16 bar drawn at offset 5,5.
    progressBar.setSize(215,25);
    Panel progressPanel=new Panel(new FlowLayout(FlowLayout.CENTER,10,0));
    progressPanel.add(progressBar);


    // Fills the four rows of the 4 by 1 grid in order.
    this.add(statsPanel);
    this.add(progressPanel);
    this.add(statusLabel);
    this.add(buttonPanel);

    this.pack();

    // Width fixed at 350, height taken from pack.
    this.setSize(350,this.getSize().height);

	// A parent at x 0 is treated as unplaced, so the dialog is centered on the screen instead of
	// over the parent, with a 150 px left offset either way.
	if(parent.getLocation().x!=0)
    	this.setLocation(parent.getLocation().x+(parent.getSize().width/2-150),parent.getLocation().y+(parent.getSize().height/2-this.getSize().height/2));
	else
		this.setLocation((parent.getToolkit().getScreenSize().width/2)-150,
                     parent.getToolkit().getScreenSize().height/2-this.getSize().height/2);

    this.setResizable(false);
  }

  /**
   * speed is in KB/s; a percent above 100 is clamped before the title shows it.
   */
  public void updateProgress(int percent,long bytesTransferred,double speed)
  {
  	this.percent=percent;
  	this.bytesTransferred=bytesTransferred;
    if(this.percent>100)
      this.percent=100;

    statusLabel.setText(statusText);

    if(this.percent<0)
      this.setTitle("Transferring");
    else
      this.setTitle(this.percent+"%");

    bytesLabel.setText(formatSize(bytesTransferred)+" of "+formatSize(totalBytes));


    // calculate speed
    speedText=""+speed;
    // Keeps one decimal digit: 12.345 shows 12.3 KB/s. Infinity and NaN contain no dot and end up
    // as unknown.
    if(speedText.indexOf(".")>-1)
    	speedLabel.setText(speedText.substring(0,speedText.indexOf(".")+2)+" KB/s");
    else if(speed!=0 && !speedText.equals("Infinity") && !speedText.equals("NaN"))
    	speedLabel.setText(speedText+" KB/s");
    else
    	speedLabel.setText("unknown");

		// calculate time left
    int secondsLeft=(int)((totalBytes-bytesTransferred)/1024.0/speed);
	int minutes = secondsLeft/60;
	int seconds = secondsLeft%60;
	int hours=minutes/60;
	minutes=minutes%60;

	// A zero, infinite or NaN speed, or an unknown total, makes the estimate meaningless.
	if(speedText.equals("Infinity") || speedText.equals("0.0") || totalBytes<=0 || speedText.equals("NaN"))
	{
		timeLabel.setText("unknown");
	}
	else
	{
		
		if(hours>0)
			timeLabel.setText(hours+" hour "+minutes+" min");
		else if(hours==0 && minutes==0 && seconds<1)
			timeLabel.setText(" < 1 sec");
		else
			timeLabel.setText(minutes+" min "+seconds+" sec");
	}

	// widen the dialog if the status text doesn't fit
	int statusTextWidth=statusLabel.getFontMetrics(statusLabel.getFont()).stringWidth(statusText);

	// Above 350 px, the dialog grows to the status width plus 20; otherwise it returns to 350. The
	// size is set only when it differs, which avoids repeated validate calls.
	if(statusTextWidth>350 && this.getSize().width!=statusTextWidth+20)
	{
		this.setSize(statusTextWidth+20,this.getSize().height);
		this.validate();
	}
	else if(statusTextWidth<=350 && this.getSize().width!=350)
	{
		this.setSize(350,this.getSize().height);
		this.validate();
	}

	// Redraws the bar on the canvas at once.
	paint(progressBar.getGraphics());
  }


	public void updateSpeed(int percent,double speed)
  {
  	this.percent=percent;
    statusLabel.setText(statusText);

    if(this.percent<0)
      this.setTitle("Transferring");
    else
      this.setTitle(percent+"%");

    // Unlike updateProgress, shows the raw byte count and does not clamp the percent.
    bytesLabel.setText(""+bytesTransferred);

    // calculate speed
    speedText=""+speed;
    if(speedText.indexOf(".")>-1)
    	speedLabel.setText(speedText.substring(0,speedText.indexOf(".")+2)+" KB/s");
    else
    	speedLabel.setText(speedText+" KB/s");

    paint(progressBar.getGraphics());
  }


  public void updatePercent(int percent)
  {
  	this.percent=percent;
    statusLabel.setText(statusText);

    if(this.percent<0)
      this.setTitle("Transferring");
    else
      this.setTitle(percent+"%");

    bytesLabel.setText(""+bytesTransferred);

    // Reuses the speed stored by setSpeed or by the last update.
    if(speedText.indexOf(".")>-1)
    	speedLabel.setText(speedText.substring(0,speedText.indexOf(".")+2)+" KB/s");
    else
    	speedLabel.setText(speedText+" KB/s");

    paint(progressBar.getGraphics());
  }

  public void setBytesTransferred(long bytes)
  {
  	bytesTransferred=bytes;
  }

  public void setSpeed(double speed)
  {
  	speedText=""+speed;
  }

  public void setTotalBytes(long bytes)
  {
  	totalBytes=bytes;
  }

  public boolean isComplete()
  {
    // True only at exactly 100.
    if(percent==100)
      return true;
    else
      return false;
  }

	public void reset()
  {
    // Clears percent, bytes and speed but keeps totalBytes.
    percent=0;
    if(percent<0)
      this.setTitle("Transferring");
    else
      this.setTitle(percent+"%");
    setBytesTransferred(0);
    setSpeed(0.0);
    statusLabel.setText("");
    paint(progressBar.getGraphics());
  }

  public void setStatusText(String text)
  {
  	statusText=text;
  	statusLabel.setText(text);
  }



  public void paint(Graphics g)
  {
    // Each call allocates a fresh 203 by 16 image.
    Image image=createImage(203,16);
    Graphics g2 = image.getGraphics();

    g2.setColor(Color.white);
    g2.fill3DRect(0,0,204,16,false);
    g2.setColor(Color.black);
    g2.setFont(new Font(g2.getFont().getName(),Font.PLAIN,14));

	if(percent<0)
		g2.drawString("unknown",96,12);
	else
    	g2.drawString(percent+"%",96,12);

    // XOR mode inverts the label where the fill covers it. The fill is 2 px per percent, so 100%
    // is 200 px wide, and a negative percent draws no fill.
    g2.setXORMode(Color.white);
    g2.setColor(Color.blue);
    g2.fillRect(2,1,percent*2,14);

    g.drawImage(image,5,5,this);
    g2.dispose();
  }

  public int getMargin()
  {
    return margin;
  }

  public void setMargin(int margin)
  {
    this.margin=margin;
  }

  public int getSpacing()
  {
    return spacing;
  }

  public void setSpacing(int spacing)
  {
    this.spacing=spacing;
  }


	public String formatSize(long bytes)
  {
    String amount="";
    // Integer division truncates, and anything below 1 KB shows as 1KB.
    long kilobytes=bytes/1024;

    if(kilobytes==0)
      kilobytes=1;

    double megabytes = kilobytes / 1024.0;
    // 500,000 bytes is 488 KB; 1,572,864 bytes is 1536 KB, shown as 1.5MB.
    if (megabytes < 1.0)
    {
        amount=new DecimalFormat().format(kilobytes)+"KB";
    }
    else
    {
        amount=new DecimalFormat("#.#").format(megabytes)+"MB";
    }

    return amount;
  }


}
