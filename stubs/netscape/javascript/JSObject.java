/*
 * Stand-in for the browser's JavaScript bridge (netscape.javascript.JSObject), which the browser's Java
 * plug-in hands to applets. It holds only what the applet calls: the window, its document, and
 * document.cookie, kept in memory for the life of the JVM with document.cookie's meaning.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSObject
{
	private static final JSObject window = new JSObject(new JSObject(null));

	private final JSObject document;
	private final Map<String, String> cookies = new LinkedHashMap<String, String>();

	private JSObject(JSObject document)
	{
		this.document = document;
	}

	public static JSObject getWindow(Applet applet)
	{
		return window;
	}

	/** The window has "document"; the document has "cookie", read as "a=b; c=d". */
	public Object getMember(String name)
	{
		if (document != null)
			return "document".equals(name) ? document : null;
		if (!"cookie".equals(name))
			return null;
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> cookie : cookies.entrySet())
		{
			if (text.length() > 0)
				text.append("; ");
			text.append(cookie.getKey()).append('=').append(cookie.getValue());
		}
		return text.toString();
	}

	/** Setting document.cookie to "a=b; expires=..." stores or replaces cookie a. */
	public void setMember(String name, Object value)
	{
		if (document != null || !"cookie".equals(name))
			return;
		String pair = String.valueOf(value).split(";")[0];
		int eq = pair.indexOf('=');
		if (eq > 0)
			cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
	}
}
