/*
 * Defines the shared base for the applet's FTP front ends, which gets its settings from applet
 * parameters and from JVM system properties. Concrete subclasses supply the user-interface and
 * connection state through the abstract methods. The base class reads the transfer protocol,
 * proxy, retry and language settings, and it validates license keys against the page's host. It
 * also loads images and banner ads, resolves relative URLs against the code base, and posts logs.
 * Several methods share state through fields: the getParam lookups, strings (merged by
 * loadLanguage) and debug (set by loadRetrySettings and read by loadImage and the language
 * loaders).
 */
package unlimited.ftp;

import com.ms.util.SystemVersionManager;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Observer;
import java.util.StringTokenizer;
import unlimited.archive.Md5;
import unlimited.archive.StringScrambler;
import unlimited.filebrowser2.AdBanner;
import unlimited.filebrowser2.StatusIcon;
import unlimited.net.TransferStatus;

public abstract class FtpApplet extends Applet implements FtpListener, Observer
{
	/**
	 * Server-side endpoint location; configureServer turns a relative value into an absolute URL
	 * on the code base host.
	 */
	String serfoLocation = "";
	/**
	 * Protocol code chosen by configureServer: 0 FTP, 1 HTTP, 2 auto, 3 SFTP, 4 FTPS; an
	 * unrecognised useSerfo value leaves the default 0.
	 */
	int protocol = 0;
	StatusIcon securityIcon = null;
	boolean passiveMode;
	/**
	 * Cached IP of the code base host; checkLicense resolves it only while this is still empty, so
	 * it is looked up at most once when the lookup succeeds.
	 */
	String hostAddress = "";
	String domain = "";
	String lastStatus = "";
	String proxyUser = "";
	/**
	 * Set from DEBUG in loadRetrySettings. When true, initialize passes it to client.setDebug, stop
	 * prints a trace line and onMessage echoes each log message to standard output.
	 */
	boolean debug = false;
	String logUrl = "";
	boolean showServerName = true;
	String userName;
	/**
	 * Banner ad lines read by loadAds, each expected as "image|url" so randomBanner can split it.
	 */
	java.util.Hashtable settingsTable = new java.util.Hashtable();
	String initialLocalDir;
	/**
	 * Merged UI strings; loadLanguage fills it from the chosen language, then English fills any
	 * keys still missing.
	 */
	java.util.Properties strings = new java.util.Properties();
	private boolean remoteMode;
	/**
	 * Build threshold compared by redirectIfOldVm against getVmBuild.
	 */
	int minVmBuild = 3193;
	boolean autoDetectProxy = false;
	boolean socksProxy = false;
	boolean ftpProxy = false;
	String socksHost = null;
	String socksPort = null;
	String ftpProxyHost = null;
	String ftpProxyPort = null;
	boolean showTotalProgress = false;
	int serverPort;
	/**
	 * These initial values hold only until loadRetrySettings runs, which applies its own parameter
	 * defaults (1 retry, 3000 ms wait).
	 */
	int maxRetries = 5;
	long retryWait = 5000;
	String serverHost;
	String userPassword;
	private String path;
	java.util.Vector ads = new java.util.Vector();
	/** The ad server; the system property adserver points it elsewhere (tests and runs here use this machine). */
	static String adServer = System.getProperty("adserver", "http://www.vendor.example");
	String initialRemoteDir;
	boolean showRateAndTime = false;
	

	/**
	 * Appends each usable line of the ad list on the ad server to ads; on any read or network
	 * failure the stack trace is printed and ads keeps whatever lines were read before the error.
	 */
	public void loadAds()
	{				
		try {
 			if (isSunJvm() || isAppleJvm()) {
			}
			
			URL url = new URL(adServer + "/ads/ads.txt");
			java.net.URLConnection con = url.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String inputLine;
			String bannerSrc = "";
			
			//Read File Line By Line
			while ((inputLine = in.readLine()) != null) {
				inputLine = inputLine.trim();
				// Comment lines starting with '#' and blank lines are skipped after trimming.
				if (inputLine.startsWith("#") || inputLine.equals("")) continue;
				ads.addElement(inputLine);
			}
			
			in.close();
		}catch (Exception e){//Catch exception if any
			e.printStackTrace();
		}
	}

	/**
	 * Fallback banner used when randomBanner cannot build one from the ad list.
	 */
	public AdBanner defaultBanner()
	{
		return new AdBanner(this, adServer + "/images/bannertrans.gif", adServer + "/upload_zend/track.php?_n=19");
	}

	/**
	 * Picks one entry of ads at random and splits it on '|' into image and link; any failure,
	 * including an empty list, falls back to defaultBanner.
	 */
	public AdBanner randomBanner()
	{
		try {
 			if (isSunJvm() || isAppleJvm()) {
			}
			int size = ads.size();
			String bannerImg = "";
			String bannerUrl = "";
			java.util.Random r = new java.util.Random(System.currentTimeMillis());
			// Masking the sign bit keeps the value non-negative, so the modulo below yields a
			// valid index 0..size-1.
			int randomNum = r.nextInt() & 0x7fffffff;
			// With an empty ads list this divides by zero; the resulting ArithmeticException is
			// caught and the default banner is returned.
			int pos = (randomNum%size);
			String line = ads.elementAt(pos).toString();
			// A line with no '|' makes the second nextToken throw NoSuchElementException, which
			// also leads to the default banner.
			StringTokenizer st = new StringTokenizer(line, "|");
			bannerImg = st.nextToken();
			bannerUrl = st.nextToken();
			return new AdBanner(this, bannerImg, bannerUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultBanner();
	}

	/**
	 * Shifts each character up by the matching key character, cycling the key, then folds the
	 * result into printable ASCII 33..126 excluding both quote characters; decrypt reverses it.
	 * Example: 'A' (65) with key 'B' (66) gives 131, which is above 126, so 94 is subtracted to
	 * give 37 ('%'). An empty key returns the input unchanged.
	 */
	public static String encrypt(String secret, String key) {
		if (key.equals("")) return secret;

		char[] keyArray = key.toCharArray();
		char[] secretArray = secret.toCharArray();

		int i = 0;
		while (i < secretArray.length) {
			// The key index wraps with modulo, so a key shorter than the secret repeats.
			int secretChar = secretArray[i]
					+ keyArray[i%keyArray.length];



			// The loop exits only when the value is in 33..126 and is neither '"' nor '\'', so
			// every output character meets that rule; landing on a quote adds the key character
			// again and re-checks.
			while (secretChar <= 32 || secretChar > 126 || secretChar == '"' || secretChar == '\'')
			{
				if (secretChar <= 32)
					secretChar = 126 - Math.abs(32 - secretChar);
				else if (secretChar > 126)
					secretChar = secretChar - 94;
				else
					secretChar = secretChar + keyArray[i%keyArray.length];

			}

			secretArray[i] = (char)secretChar;
			i++;
		}


		return new String(secretArray);
	}


	/**
	 * Requests a garbage collection before the applet framework tears the applet down.
	 */
	public void destroy()
	{
		// release req'd resources here
		System.gc();
		super.destroy();
	}

	/**
	 * Inverse of encrypt: subtracts the key character and folds into the same printable range.
	 * Example: '%' (37) with key 'B' (66) gives -29, which is at most 32, so it becomes 126 - |32
	 * - (-29)| = 65 ('A'), which restores the original.
	 */
	public static String decrypt(String secret, String key) {
		if (key.equals("")) return secret;

		char[] keyArray = key.toCharArray();
		char[] secretArray = secret.toCharArray();

		int i = 0;
		while (i < secretArray.length) {
			int secretChar = secretArray[i]
					- keyArray[i%keyArray.length];

			// Mirrors the fold in encrypt, but a quote result subtracts the key character again
			// instead of adding it.
			while (secretChar <= 32 || secretChar > 126 || secretChar == '"' || secretChar == '\'')
			{
				if (secretChar <= 32)
					secretChar = 126 - Math.abs(32 - secretChar);
				else if (secretChar > 126)
					secretChar = secretChar - 94;
				else
					secretChar = secretChar - keyArray[i%keyArray.length];
			}

			secretArray[i] = (char)secretChar;
			i++;
		}


		return new String(secretArray);
	}

	/**
	 * Reads SerfoLocation and useSerfo into serfoLocation and protocol, and creates the security
	 * icon in its non-secure state.
	 */
	public void configureServer() {
		serfoLocation = getParam("SerfoLocation", "");

		if (!serfoLocation.equals("") && !serfoLocation.startsWith("http") && !serfoLocation.startsWith("https")) {
			URL base = getCodeBase();
			int port = base.getPort();

			if (port != -1)
				serfoLocation = base.getProtocol()
						+ "://" + base.getHost() + ":" + port
						+ serfoLocation;
			else
				serfoLocation = base.getProtocol()
						+ "://" + base.getHost()
						+ serfoLocation;
		}

		String s = getParam("useSerfo", "false");

		// 1 = HTTP, 0 = FTP, 3 = SFTP, 4 = FTPS, 2 = auto
		if (s.equalsIgnoreCase("true")
				|| s.equalsIgnoreCase("HTTP")) {
			protocol = 1;
		} else if (s.equalsIgnoreCase("ftp")
				|| s.equalsIgnoreCase("false")
				|| s.equalsIgnoreCase("FTP")) {
			protocol = 0;
		} else if (s.equalsIgnoreCase("sftp")
				|| s.equalsIgnoreCase("SFTP")) {
			protocol = 3;
		} else if (s.equalsIgnoreCase("ftps")
				|| s.equalsIgnoreCase("FTPS")) {
			protocol = 4;
		} else if (s.equalsIgnoreCase("auto")) {
			protocol = 2;
		}

		// loadImage blocks until the image is loaded, so this call waits for the icon.
		securityIcon = new StatusIcon(loadImage("/images/nonsecure.gif"));
	}

	/**
	 * Chooses the proxy from JVM properties when autodetectproxy is "true", otherwise from applet
	 * parameters; only the exact lower-case string "true" enables each flag.
	 */
	public void configureProxy()
	{
		// See if proxy auto-detection is requested
		if (getParam("autodetectproxy", "false").equals("true")) {
			autoDetectProxy = true;
		} else {
			autoDetectProxy = false;
		}
		
		// See if auto-detection is requested
		if (autoDetectProxy) {
			// Auto-detection requested, call method to detect settings
			detectProxySettings();
		} else {
			// Configure via params
			// See if this is a SOCKS proxy requested
		        if (getParam("socksproxy", "false").equals("true")) {
	        	        socksProxy = true;
			} else {
				socksProxy = false;
			}
			// See if this is an FTP proxy requested
			if (getParam("ftpproxy", "false").equals("true")) {
	        	        ftpProxy = true;
			} else {
				ftpProxy = false;
			}
			
			// SOCKS takes precedence: when both flags are set, the FTP proxy branch is never
			// reached.
			if (socksProxy) {
	        	        // Get params
				socksHost = getParam("socksProxyHost", null);
				socksPort = getParam("socksProxyPort", "1080");
				if (socksHost != null) {
					// SOCKS proxy settings supplied
					System.getProperties().put("socksProxyHost", socksHost);
		                        System.getProperties().put("socksProxyPort", socksPort);
					System.getProperties().put("proxySet", "true");
					System.out.println("Using SOCKS4 proxy");
					System.out.println("socksProxyHost: " + socksHost);
					System.out.println("socksProxyPort: " + socksPort);
		                } else {
					System.out.println("You must enter the SOCKS proxy server and port");
				}
			} else if (ftpProxy) {
	        	        // Get params
				ftpProxyHost = getParam("ftpProxyHost", null);
				ftpProxyPort = getParam("ftpProxyPort", null);
				if ((ftpProxyHost != null) && (ftpProxyPort != null)) {
					// FTP proxy settings supplied
		                        System.out.println("Using FTP proxy");
					System.out.println("ftpProxyHost: " + ftpProxyHost);
					System.out.println("ftpProxyPort: " + ftpProxyPort);
		                } else {
					System.out.println("You must enter the FTP proxy server and port");
				}
			}
		}
	}


	/**
	 * Reads proxy hosts and ports from system properties into the same fields configureProxy
	 * fills; a complete SOCKS pair wins over an FTP pair, and a pair with either half missing is
	 * ignored.
	 */
	public void detectProxySettings()
	{
		System.out.println("Auto-detecting proxy settings...");
		
		// Get properties for auto-detecting proxy
	        socksHost = System.getProperties().getProperty("socksProxyHost");
	        socksPort = System.getProperties().getProperty("socksProxyPort");
	        ftpProxyHost = System.getProperties().getProperty("ftpProxyHost");
	        ftpProxyPort = System.getProperties().getProperty("ftpProxyPort");

		// Check for SOCKS proxy first
		if ((socksHost != null) && (socksPort != null)) {
			// SOCKS proxy settings detected
			System.out.println("Detected SOCKS4 proxy");
			System.out.println("socksProxyHost: " + socksHost);
			System.out.println("socksProxyPort: " + socksPort);
		        socksProxy = true;
		        System.getProperties().put("proxySet", "true");
		}
		// Check for FTP proxy
		else if ((ftpProxyHost != null) && (ftpProxyPort != null))  {
			// FTP proxy settings detected
			System.out.println("Detected FTP proxy");
			System.out.println("ftpProxyHost: " + ftpProxyHost);
			System.out.println("ftpProxyPort: " + ftpProxyPort);
		        ftpProxy = true;
		} else {
			System.out.println("No proxy settings detected.");
		}
	}


	/**
	 * Joins os.name, os.version and os.arch with spaces; isMacOsX searches this string for "OS X".
	 */
	public String getOsDescription() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch");
	}


    public boolean isMacJvm() {
        return isAppleJvm();
    }
    

	public boolean isAppleJvmNotOsX() {
		return !isMacOsX() && isMacJvm();
	}


	/**
	 * Requires both an Apple JVM vendor and "OS X" in the OS description.
	 */
	public boolean isMacOsX() {
		return isMacJvm() && getOsDescription().indexOf("OS X") != -1;
	}


	public boolean isMacOsX102Plus() {
		return isMacOsX() && System.getProperty("os.version").compareTo("10.2.0") >= 0;
	}


    public boolean isAppleJvm() {

        return (System.getProperty("java.vendor").indexOf("Apple") != -1);
    }

	public String getMrjVersion()
	{
		return System.getProperty("mrj.version");
	}

	public boolean isSunJvm()
	{
		return System.getProperty("java.vendor").indexOf("Sun") != -1;
	}

	/**
	 * Compares version strings, not numbers. Example: "1.4.2".compareTo("1.4") is positive because
	 * the string is longer, so any 1.4.x release counts as above 1.4.
	 */
	public boolean isJavaAbove14()
	{
		return (isSunJvm() || isMacOsX102Plus()) && getJavaVersion().compareTo("1.4") > 0;
	}

	public boolean isJavaAbove15()
	{
		return (isSunJvm() || isMacOsX102Plus()) && getJavaVersion().compareTo("1.5") > 0;
	}

	public String getJavaVersion()
	{
		return System.getProperty("java.version");
	}

	public boolean isNetscape()
	{
		return System.getProperty("java.vendor").indexOf("Netscape") != -1;
	}

	public boolean isMicrosoftJvm()
	{
		return System.getProperty("java.vendor").indexOf("Microsoft") != -1;
	}



	/**
	 * Opens the errIEWinVM page in a new window when the build from getVmBuild is below
	 * minVmBuild; showPageInFrame does nothing if that parameter is empty.
	 */
	public void redirectIfOldVm()
	{
		String ieVmPage = getParam("errIEWinVM", "");

		if (Integer.parseInt(getVmBuild()) < minVmBuild) {
			showPageInFrame(ieVmPage, "_blank");
		}

	}

	public void printMemoryUsage()
	{
		System.out.println("Total memory: " + Runtime.getRuntime().totalMemory());
		System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());
	}

	/**
	 * Returns true if any supplied key is well formed, unexpired and matches this host. The method
	 * first builds a table of MD5 hex digests of the host IP and of each domain suffix, each
	 * followed by seed. Then it checks KEY, followed by KEY1, KEY2 and so on until a numbered
	 * parameter is missing.
	 */
	public boolean checkLicense(String seed)
	{
		domain = getCodeBase().getHost();

		if (hostAddress.equals(""))
			try {
				hostAddress = InetAddress.getByName(domain).getHostAddress();
			} catch (Exception e1) {
			}

		System.out.println("Running on domain: " + domain);
		System.out.println("Running on IP: " + hostAddress);

		java.util.Hashtable hashtable = new java.util.Hashtable();

		Md5 md5 = new Md5();
		byte[] digest = new byte[16];

		// Digest of IP plus seed, so a key bound to the server's address matches.
		md5.updateRange(hostAddress.getBytes(), 0, hostAddress.length());
		md5.updateRange(seed.getBytes(), 0, seed.length());
		String domainHash = Md5.toHex(md5.digest());

		hashtable.put(domainHash, domainHash);

		// Domain labels are collected in reverse order, so "ftp.example.com" becomes [com,
		// example, ftp].
		StringTokenizer st = new StringTokenizer(domain, ".");
		java.util.Vector domainParts = new java.util.Vector();
		while(st.hasMoreTokens())
		{
			domainParts.insertElementAt(st.nextToken(), 0);
		}

		String prefix = "";
		String cumulative = "";
		// Builds and hashes each growing suffix: "com", "example.com", "ftp.example.com". A key
		// issued for a parent domain therefore validates on its subdomains.
		for (int i = 0; i < domainParts.size(); i++)
		{
			cumulative = domainParts.elementAt(i) + prefix;

			md5 = new Md5();
			digest = new byte[16];

			md5.updateRange(cumulative.getBytes(), 0, cumulative.length());
			md5.updateRange(seed.getBytes(), 0, seed.length());

			domainHash = Md5.toHex(md5.digest());

			hashtable.put(domainHash, domainHash);

			prefix = "." + cumulative;
		}

		Calendar today = Calendar.getInstance();

		// Decoded key layout: day, checksum part 1, year, checksum part 2, month
		// The joined checksum parts must match a hash of the IP or a domain suffix

		String key = getParam("KEY", "");
		// Only a 38-character KEY is examined here; other lengths fall through to the numbered
		// keys.
		if (key.length() == 38)
		{
			// The key is upper-cased, passed through StringScrambler.substitute, and then sliced
			// into fixed fields: 2 day, 16 checksum, 2 year, 16 checksum, 2 month.
			String decodedKey = StringScrambler.substitute(key.toUpperCase());

			String dayKey = decodedKey.substring(0, 2);
			String checksum1 = decodedKey.substring(2, 18);
			String yearKey = decodedKey.substring(18, 20);
			String checksum2 = decodedKey.substring(20, 36);
			String monthKey = decodedKey.substring(36, 38);

			// Each date field is hex divided by 8. Example: day "A0" gives 160/8 = 20, and month
			// "30" gives 48/8 - 1 = 5, which is June in Calendar's zero-based months.
			int day = Integer.parseInt(dayKey, 16) / 8;
			int month = Integer.parseInt(monthKey, 16) / 8 - 1;
			int year = Integer.parseInt(yearKey, 16) / 8 + 2000;

			// An out-of-range field returns false at once, which ends the whole check, so later
			// numbered keys are not tried.
			if (day > 31)
				return false;

			if (month > 11)
				return false;

			if (year > 2030)
				return false;

			// Expiry is the last second of the decoded day. The other Calendar fields, such as
			// milliseconds, keep the current time's values.
			Calendar expiry = Calendar.getInstance();
			expiry.set(Calendar.DAY_OF_MONTH, day);
			expiry.set(Calendar.MONTH, month);
			expiry.set(Calendar.YEAR, year);
			expiry.set(Calendar.HOUR_OF_DAY, 23);
			expiry.set(Calendar.MINUTE, 59);
			expiry.set(Calendar.SECOND, 59);

			// The two 16-character halves join into a 32-character value, which must equal one of
			// the host digests built above.
			if (hashtable.containsKey(checksum1 + checksum2))
			{
				if (today.getTime().getTime() < expiry.getTime().getTime())
				{
					// The difference in day of year is only meaningful within one year, which is
					// why the warning below also requires the same year.
					int daysLeft = (expiry.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

					if (daysLeft <= 30 && daysLeft >= 1 && expiry.get(Calendar.YEAR) == today.get(Calendar.YEAR))
						System.out.println("The key \"" + key + "\" will expire in " + daysLeft + " days.  Please contact info@vendor.example to renew your key.");

					System.out.println("Key: " + key + " valid");
					return true;
				} else {
					System.out.println("Key: " + key + " not valid past " + expiry.getTime() + ".");
				}
			} else {
				System.out.println("Key: " + key + " not valid for your domain or IP");
			}
		}

	// Numbered keys KEY1, KEY2 and so on are read with getParameter directly, so the loop stops at
	// the first missing number; an empty value still runs the loop but matches no length branch.
	key = "";
	for (int i = 1; (key = getParameter("KEY" + i)) != null; i++)
	{
		if (key.length() == 38)
		{
			String decodedKey = StringScrambler.substitute(key.toUpperCase());

			String dayKey = decodedKey.substring(0, 2);
			String checksum1 = decodedKey.substring(2, 18);
			String yearKey = decodedKey.substring(18, 20);
			String checksum2 = decodedKey.substring(20, 36);
			String monthKey = decodedKey.substring(36, 38);

			int day = Integer.parseInt(dayKey, 16) / 8;
			int month = Integer.parseInt(monthKey, 16) / 8 - 1;
			int year = Integer.parseInt(yearKey, 16) / 8 + 2000;

			if (day > 31)
				return false;

			if (month > 11)
				return false;

			if (year > 2030)
				return false;

			Calendar expiry = Calendar.getInstance();
			expiry.set(Calendar.DAY_OF_MONTH, day);
			expiry.set(Calendar.MONTH, month);
			expiry.set(Calendar.YEAR, year);
			expiry.set(Calendar.HOUR_OF_DAY, 23);
			expiry.set(Calendar.MINUTE, 59);
			expiry.set(Calendar.SECOND, 59);

			if (hashtable.containsKey(checksum1 + checksum2))
			{

				if (today.getTime().getTime() < expiry.getTime().getTime())
				{
					int daysLeft = (expiry.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

					if (daysLeft <= 30 && daysLeft >= 1 && expiry.get(Calendar.YEAR) == today.get(Calendar.YEAR))
						System.out.println("The key \"" + key + "\" will expire in " + daysLeft + " days.  Please contact info@vendor.example to renew your key.");

					System.out.println("Key" + i + ": " + key + " valid");
					return true;
				} else {
					System.out.println("Key" + i + ": " + key + " not valid past " + expiry.getTime() + ".");
				}
			} else {
				System.out.println("Key" + i + ": " + key + " not valid for your domain or IP");
			}
		} else if (key.length() == 44)
		{
			// For a 44-character key, the first 6 characters form the seed "master" + prefix. The
			// remaining 38 characters are decoded like a normal key, but the checksum is compared
			// against MD5 of that seed plus seed, so it is not tied to the domain or IP.
			String keyPrefix = key.substring(0, 6);
			String seedString = "master" + keyPrefix;

			// From here key holds only the 38-character remainder, which is also the text printed
			// in the messages below.
			key = key.substring(6);

			String decodedKey = StringScrambler.substitute(key.toUpperCase());

			String dayKey = decodedKey.substring(0, 2);
			String checksum1 = decodedKey.substring(2, 18);
			String yearKey = decodedKey.substring(18, 20);
			String checksum2 = decodedKey.substring(20, 36);
			String monthKey = decodedKey.substring(36, 38);

			int day = Integer.parseInt(dayKey, 16) / 8;
			int month = Integer.parseInt(monthKey, 16) / 8 - 1;
			int year = Integer.parseInt(yearKey, 16) / 8 + 2000;

			if (day > 31)
				return false;

			if (month > 11)
				return false;

			if (year > 2030)
				return false;

			Calendar expiry = Calendar.getInstance();
			expiry.set(Calendar.DAY_OF_MONTH, day);
			expiry.set(Calendar.MONTH, month);
			expiry.set(Calendar.YEAR, year);
			expiry.set(Calendar.HOUR_OF_DAY, 23);
			expiry.set(Calendar.MINUTE, 59);
			expiry.set(Calendar.SECOND, 59);

			String challenge = checksum1 + checksum2;

			md5 = new Md5();
			digest = new byte[16];

			md5.updateRange(seedString.getBytes(), 0, seedString.length());
			md5.updateRange(seed.getBytes(), 0, seed.length());

			domainHash = Md5.toHex(md5.digest());

			if (challenge.equals(domainHash))
			{
				if (today.getTime().getTime() < expiry.getTime().getTime())
				{
					int daysLeft = (expiry.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR));

					if (daysLeft <= 30 && daysLeft >= 1 && expiry.get(Calendar.YEAR) == today.get(Calendar.YEAR))
						System.out.println("The key \"" + key + "\" will expire in " + daysLeft + " days.  Please contact info@vendor.example to renew your key.");

					System.out.println("Key" + i + ": " + key + " valid");
					return true;
				} else {
					System.out.println("Key" + i + ": " + key + " not valid past " + expiry.getTime() + ".");
				}
			} else {
				System.out.println("Key" + i + ": " + key + " not valid for your domain or IP");
			}

		}
	}

	// Reached when no key validated and no field was out of range.
	System.out.println("Invalid license key or no key present.  Contact this site's administrator.");

	return false;
	}

	public boolean showPage(String url) {
		if (url.equals("")) return false;

		try {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
				url = getCodeBase().toString() + url;
			}

			getAppletContext().showDocument(new URL(url));

			return true;

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Same as showPage, but targets the named browser frame or window such as "_blank".
	 */
	public boolean showPageInFrame(String url, String frame) {
		if (url.equals("")) return false;

		try {
			if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("file://")) {
				url = getCodeBase().toString() + url;
			}

			getAppletContext().showDocument(new URL(url), frame);

			return true;

		} catch (Exception e) {
			return false;
		}

	}

	public boolean hasUserHome()
	{
		try {
			if (isSunJvm() || isAppleJvm()) {
			}
			System.getProperty("user.home");
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the Windows drive roots present on the machine. A:\ is added without an existence
	 * check, and only B: to Z: are probed with File.exists.
	 */
	public String[] listDrives()
	{
		java.util.Vector v = new java.util.Vector();

		String[] drives = {"A:\\","B:\\","C:\\","D:\\","E:\\","F:\\","G:\\","H:\\","I:\\","J:\\","K:\\","L:\\","M:\\","N:\\","O:\\","P:\\","Q:\\","R:\\","S:\\","T:\\","U:\\","V:\\","W:\\","X:\\","Y:\\","Z:\\"};

		// add floppy drive
		v.addElement(drives[0]);

		for (int i = 1; i < drives.length; i++)
		{
			if (new File(drives[i]).exists())
			{
				v.addElement(drives[i]);
			}
		}

		// Copies the Vector into a String array sized to the drives found.
		String[] r = new String[v.size()];
		v.copyInto(r);
		return r;
	}

	public boolean hasAppletContext()
	{

		return true;
	}

	/**
	 * Subclasses supply the connection state and all user-facing dialogs, busy indicators and
	 * progress display that this base class relies on.
	 */
	public abstract boolean isBusy();

	public abstract boolean isConnected();

	public abstract boolean isAutoRefresh();

	public abstract void onMessage(String msg);

	public abstract void showMessage(String title, String message);

	public abstract void showBusy(String message);

	public abstract void showProgress(TransferStatus status);

	public abstract boolean askOkCancel(String title, String message);

	public abstract int askOverwrite(String title, String message);

	public abstract void hideBusy();

	public abstract int getTransferMode();

	/**
	 * Loads an image and blocks until the MediaTracker reports it complete. Outside remote mode it
	 * tries the jar or classpath first and falls back to the code base URL; in remote mode it uses
	 * the code base URL only.
	 */
	public Image loadImage(String name)
	{
		Image img = null;

		if (debug) System.out.println("loading image: " + name);

		if (!getRemoteMode()) {
			try {
 				// Sun JVMs load through the resource URL. Other JVMs read the resource bytes one
 				// at a time into memory and build the image from them, and a missing resource
 				// becomes an IOException that triggers the URL fallback.
 				if (isSunJvm()) {
					img = getImage(getClass().getResource(name));
				} else {
					InputStream is = getClass().getResourceAsStream(name);
					if (is == null) {
						throw new IOException(name + " not found");
					}
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int c;
					while((c = is.read()) >= 0)
						baos.write(c);
					is.close();
					img = getToolkit().createImage(baos.toByteArray());
				}
			} catch (Exception e2) {
				if (debug) System.out.println("can't find image in Jar file, getting image from URL");

				String url = null;

				try {
					url = getCodeBase().toString() + name;
					img = getImage(new URL(url));
				} catch (Exception e1) {
					e1.printStackTrace();
					System.out.println("can't find image from URL: " + getCodeBase().toString() + name);
				}
			}
		} else {
			try {
				String url = null;

				url = getCodeBase().toString() + name;
				img = getImage(new URL(url));
			} catch (Exception e1) {
				e1.printStackTrace();
				System.out.println("can't find image from URL: " + getCodeBase().toString() + name);
			}

		}

		if (debug) System.out.println("waiting for image to load");

		// Waiting on ID 0 makes the returned image fully loaded. An interrupt ends the wait early
		// and restores the thread's interrupt flag.
		MediaTracker mt = new MediaTracker(this);

		mt.addImage(img, 0);

		try {
			mt.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		if (debug) System.out.println("image loaded");

		return img;
	}

	/**
	 * Returns the applet parameter, or defaultValue when the parameter is absent or an empty
	 * string.
	 */
	public String getParam(String paramName, String defaultValue)
	{
		return (getParameter(paramName) != null
			&& getParameter(paramName).compareTo("") != 0 ?
				getParameter(paramName) : defaultValue);
	}


	public java.util.Properties getSettings() {
		return strings;
	}

	/**
	 * Accepts "r,g,b" decimal triples or six hex digits with an optional leading '#'. Example:
	 * "255,128,0" and "#FF8000" both give Color(255,128,0). Malformed input throws
	 * NumberFormatException or NoSuchElementException to the caller.
	 */
	public Color parseColor(String valor)
	{
		java.awt.Color cor = null;

		int r = 0;
		int g = 0;
		int b = 0;

		if (valor.indexOf(",") != -1)
		{
			StringTokenizer st = new StringTokenizer(valor, ",");

			r = Integer.parseInt(st.nextToken());
			g = Integer.parseInt(st.nextToken());
			b = Integer.parseInt(st.nextToken());
		} else {
			if (valor.startsWith("#"))
			{
				valor = valor.substring(1);
			}

			// The hex form reads exactly the first six characters in pairs; anything after them is
			// ignored.
			r = Integer.parseInt(valor.substring(0,2), 16);
			g = Integer.parseInt(valor.substring(2,4), 16);
			b = Integer.parseInt(valor.substring(4,6), 16);

		}

		cor = new java.awt.Color(r, g, b);

		return cor;
	}


	/**
	 * Gets microsoft VM build number.
	 */
	public String getVmBuild()
	{
		// Stays "0" when the Microsoft VM classes cannot be loaded, because every Throwable is
		// swallowed.
		String ver = "0";

		try {
			System.out.println("Loaded Microsoft VM detector");
			// Class.forName probes for the class first, so a missing class throws inside the try
			// before SystemVersionManager is used.
			Class c = Class.forName("com.ms.util.SystemVersionManager");

			ver = SystemVersionManager.getVMVersion().getProperty("BuildIncrement");
		} catch (Throwable ignored) {
		}

		return ver;
	}


	/**
	 * Walks up the AWT container chain to the nearest enclosing Frame; it returns null when none
	 * exists, for example when the applet is embedded in a browser.
	 */
	public Frame getParentFrame()
	{
		Container container = getParent();

		while(container != null && (container instanceof Frame) == false)
		{
			container = container.getParent();
		}

		return (Frame)container;
	}

	/**
	 * Returns the longest common directory prefix of the given file paths, using the platform
	 * separator. Example with "/": "/a/b/c.txt" and "/a/d/e.txt" give "/a".
	 */
	public String commonPrefix(java.util.Vector paths)
	{
		if (paths.size() == 0)
		{
			return "";
		}

		String prefix = "";

		int begin = 1;

		String separator = System.getProperty("file.separator");

		String aPath = (String)paths.elementAt(0);

		try {
			// The first path's parent directory is the starting prefix; a path without any
			// separator makes substring throw, and "\" is returned.
			prefix = aPath.substring(0, aPath.lastIndexOf(separator));
		} catch (Exception e) {
			return "\\";
		}

		for (int i = begin; i < paths.size(); i++)
		{
			aPath = (String)paths.elementAt(i);

			// The prefix is trimmed one directory at a time until the path starts with prefix +
			// separator. Running out of separators throws, and "\" is returned.
			if (!aPath.startsWith(prefix + separator))
			{
				while (true)
				{
					if (aPath.startsWith(prefix + separator))
					{
						break;

					} else {

						try {
							prefix = prefix.substring(0, prefix.lastIndexOf(separator));
						} catch (Exception e) {
							return "\\";
						}
					}
				}
			}

			// An empty prefix cannot shrink further, so the remaining paths are skipped. Example:
			// "/a/x" and "/b/y" give "".
			if (prefix.equals(""))
			{
				break;
			}

		}


		// A bare Windows drive such as "C:" gets its backslash back. Example: "C:\x\y.txt" and
		// "C:\z.txt" trim to "C:" and return "C:\".
		if (separator.equals("\\") && prefix.length() == 2)
		{
			prefix = prefix + "\\";
		}

		return prefix;
	}

	/**
	 * Reads logging, display and retry parameters. Boolean parameters are true only for a
	 * case-insensitive "true".
	 */
	public void loadRetrySettings()
	{
		debug = new Boolean(getParam("DEBUG", "false")).booleanValue();

		showServerName = new Boolean(getParam("showservername", "true")).booleanValue();
		showTotalProgress = new Boolean(getParam("totalProgress", "true")).booleanValue();
		logUrl = getParam("sendLogsToURL", "");
		// A non-numeric maxRetries or waitRetry parameter throws NumberFormatException out of this
		// method, which leaves the later fields unset.
		maxRetries = Integer.parseInt(getParam("maxRetries", "1"));
		retryWait = Long.parseLong(getParam("waitRetry", "3000"));

		showRateAndTime = new Boolean(getParam("showRateAndTimeRemaining", "true")).booleanValue();
	}

	/**
	 * Posts logText as a form field named logs to sendLogsToURL and echoes the server's response
	 * to standard output. It returns false when no URL is configured or when any step throws.
	 */
	public boolean sendLogs(String logText)
	{
		if (isSunJvm() || isAppleJvm()) {
		}

		if (logUrl.equals(""))
			return false;

		try {
			// A relative URL is resolved against the code base and stored back in logUrl, so later
			// calls reuse the absolute form.
			if (!logUrl.startsWith("http://") && !logUrl.startsWith("https://") && !logUrl.startsWith("file://")) {
				logUrl = getCodeBase().toString() + logUrl;
			}

			String content = "logs=" + URLEncoder.encode(logText);

			System.out.println("Sending logs to: " + logUrl);

			URL urlObj = new URL(logUrl);
			URLConnection connection = urlObj.openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setDefaultUseCaches(false);
			connection.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded");
			DataOutputStream output = new DataOutputStream(
					connection.getOutputStream());
			output.writeBytes(content);
			output.writeBytes("\r\n");
			output.flush();
			output.close();

			// Reading the response is what completes the exchange for URLConnection.
			InputStream in = connection.getInputStream();
			BufferedInputStream bin = new BufferedInputStream(in);
			int ch;

			while ((ch = bin.read()) != -1) {
				System.out.write(ch);
			}

			bin.close();

			// On Apple JVMs the connection is cast to HttpURLConnection and disconnected, which
			// throws ClassCastException into the catch if the URL was not HTTP.
			if (isAppleJvm()) {
				((HttpURLConnection)connection).disconnect();
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Log post failed.");
			return false;
		}


		return true;

	}

	/**
	 * Loads the English string file into a temporary table and copies in only the keys that
	 * strings lacks, so entries from the chosen language are never overwritten. Load errors are
	 * ignored, which leaves strings unchanged.
	 */
	private void loadDefaultLanguage()
	{
		String defaultLanguage = "en";

		if (debug)
			System.out.println("verifying language....");

		java.util.Properties props = new java.util.Properties();
		String file = "/lang_" + defaultLanguage + ".txt";

		try {
			if (debug)
				System.out.println("loading defaults....");

 			if (isSunJvm()) {
				URL url = getClass().getResource(file);

				URLConnection urlConn = url.openConnection();
				urlConn.setUseCaches(true);
				InputStream in = urlConn.getInputStream();
				props.load(in);
				in.close();
 			} else {
				if (debug)
					System.out.println("attempting to load language from jar file....");

				InputStream in = getClass().getResourceAsStream(file);
				props.load(in);
				in.close();
			}

		} catch (Exception e) {
		}

		// Merging per key keeps English as a fallback for strings that a translation leaves out.
		Enumeration enu = props.keys();
		while (enu.hasMoreElements())
		{
			Object key = enu.nextElement();

			if (!strings.containsKey(key))
			{
				strings.put(key, props.get(key));
			}

		}

	}



	/**
	 * Loads the language named by the language parameter into strings, then calls
	 * loadDefaultLanguage to fill gaps. English comes from the jar or classpath; any other
	 * language is fetched from the code base.
	 */
	public void loadLanguage()
	{
		String defaultLanguage = "en";
		String language = getParam("language", defaultLanguage);

		String file = "/lang_" + language + ".txt";

		if (debug)
			System.out.println("Loading language: " + file);

		try {
			// Properties.load overwrites existing keys, so a later load of the same keys replaces
			// earlier values.
			if (language.equals(defaultLanguage)) {
	 			if (isSunJvm()) {
					URL url = getClass().getResource(file);

					URLConnection urlConn = url.openConnection();
					urlConn.setUseCaches(true);
					InputStream in = urlConn.getInputStream();
					strings.load(in);
					in.close();
	 			} else {
					if (debug)
						System.out.println("attempting to load language from jar file....");
					InputStream in = getClass().getResourceAsStream(file);
					strings.load(in);
					in.close();
				}
			} else {
				String cb = getCodeBase().toString();
				String urlStr = cb + file;
				URL url = new URL(urlStr);

				InputStream in = url.openConnection().getInputStream();
				strings.load(in);
				in.close();
			}

		} catch (Exception e) {
			// Any failure above, including a missing resource, retries the same file from the code
			// base. A second failure only prints its stack trace.
			try {

				if (debug)
					System.out.println("attempting to load language from codebase....");
				String cb = getCodeBase().toString();
				String urlStr = cb + file;
				URL url = new URL(urlStr);

				InputStream in = url.openConnection().getInputStream();
				strings.load(in);
				in.close();

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Runs even when the chosen language failed to load, so strings always receives whatever
		// English keys the default file provides.
		loadDefaultLanguage();

	}

	/**
	 * Remote mode makes loadImage skip the jar lookup and fetch images from the code base only.
	 */
	public void setRemoteMode(boolean val)
	{
		remoteMode = val;
	}

	public boolean getRemoteMode()
	{
		return remoteMode;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String s) {
		path = s;
	}


}
