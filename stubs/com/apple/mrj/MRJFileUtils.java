/*
 * Stand-in for Apple's MRJ toolkit (com.apple.mrj.MRJFileUtils) of the classic Mac OS Java runtime.
 * openURL hands the URL to the desktop's browser, as MRJ did.
 */
package com.apple.mrj;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class MRJFileUtils
{
	public static void openURL(String url) throws IOException
	{
		try
		{
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (URISyntaxException | UnsupportedOperationException e)
		{
			throw new IOException(e.toString());
		}
	}
}
