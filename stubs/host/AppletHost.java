/*
 * Stand-in for the browser's part in running an applet (the page, the Java plug-in and its
 * AppletContext). It opens a Frame, creates the applet class named on the command line, hands it an
 * AppletStub and AppletContext, calls init() and start(), and stop() and destroy() when the window
 * closes. Parameters come from a file of NAME=VALUE lines (names match case-insensitively, as in an
 * applet tag). The code base is a file: URL of the working directory, unless the system property
 * applet.codebase names another. showDocument prints the URL it was asked to show.
 *
 * Usage: java ... host.AppletHost unlimited.ftp.UnlimitedFTPLite lite.params
 */
package host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class AppletHost implements AppletStub, AppletContext
{
	private final Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final URL codeBase;
	private Applet applet;

	public AppletHost(Map<String, String> parameters) throws MalformedURLException
	{
		this.parameters.putAll(parameters);
		String base = System.getProperty("applet.codebase");
		codeBase = base != null ? new URL(base) : new File(System.getProperty("user.dir")).toURI().toURL();
	}

	public static void main(String[] args) throws Exception
	{
		Properties file = new Properties();
		if (args.length > 1)
			try (InputStream in = new FileInputStream(args[1]))
			{
				file.load(in);
			}
		Map<String, String> parameters = new TreeMap<String, String>();
		for (String name : file.stringPropertyNames())
			parameters.put(name, file.getProperty(name));
		open(args[0], parameters);
	}

	/** Creates the applet in a Frame and runs it, as the browser does; returns the running applet. */
	public static Applet open(String className, Map<String, String> parameters) throws Exception
	{
		final AppletHost host = new AppletHost(parameters);
		final Applet applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		host.applet = applet;
		applet.setStub(host);
		final Frame frame = new Frame(className);
		frame.add(applet);
		frame.setSize(host.size("WIDTH", 800), host.size("HEIGHT", 600));
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				applet.stop();
				applet.destroy();
				frame.dispose();
			}
		});
		applet.init();
		frame.setVisible(true);
		frame.validate();
		applet.start();
		return applet;
	}

	private int size(String name, int fallback)
	{
		try
		{
			return Integer.parseInt(parameters.get(name));
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return codeBase;
	}

	public URL getCodeBase()
	{
		return codeBase;
	}

	public String getParameter(String name)
	{
		return parameters.get(name);
	}

	public AppletContext getAppletContext()
	{
		return this;
	}

	public void appletResize(int width, int height)
	{
	}

	public AudioClip getAudioClip(URL url)
	{
		return null;
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name)
	{
		return applet;
	}

	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.singletonList(applet));
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status)
	{
	}

	public void setStream(String key, InputStream stream) throws IOException
	{
	}

	public InputStream getStream(String key)
	{
		return null;
	}

	public Iterator<String> getStreamKeys()
	{
		return Collections.<String>emptyIterator();
	}
}
