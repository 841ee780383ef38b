/*
 * Stand-in for the site's server-side HTTP-to-FTP gateway (the SerfoLocation URL that
 * unlimited.ftp.HttpFtpClient and the HTTP upload path of the transfer thread talk to). The real
 * gateway can't be had, so this one relays every request to the FTP server it names (h, prt, u, p,
 * descrambled with the key r) through commons-net, keeping one FTP session per sid, and answers in
 * the reply forms the client parses: FTP reply lines for commands (a last line starting with 5 is a
 * failure), SID=/PWD lines for LOGIN, raw (gzip when gz=true) bodies or HTTP 404 for
 * LIST/NLST/GET/GETRESUME, and ok / error ... for PUT/APPE chunks.
 *
 * Start (see README): java -cp target/classes:$(cat target/cp.txt) gateway.HttpFtpGateway PORT [https]
 * and use http(s)://127.0.0.1:PORT/gateway as SerfoLocation. With https it serves HTTPS with the key in
 * the keystore named by javax.net.ssl.keyStore / keyStorePassword, and CERTINFO describes its certificate.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class HttpFtpGateway
{
	/** One relayed FTP session; the FTP server keeps its working directory. */
	static class Session extends FTPClient
	{
		String loginReply;

		InputStream open(String command, String arg) throws IOException
		{
			return _retrieveFileStream(command, arg);
		}
	}

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	public static HttpFtpGateway start(int port) throws IOException
	{
		return start(port, false);
	}

	/** With https, the key is the one in the keystore that javax.net.ssl.keyStore names. */
	public static HttpFtpGateway start(int port, boolean https) throws IOException
	{
		HttpFtpGateway g = new HttpFtpGateway();
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		if (https) {
			try {
				char[] password = System.getProperty("javax.net.ssl.keyStorePassword", "").toCharArray();
				KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keys.init(KeyStore.getInstance(new java.io.File(System.getProperty("javax.net.ssl.keyStore")), password), password);
				SSLContext tls = SSLContext.getInstance("TLS");
				tls.init(keys.getKeyManagers(), null, null);
				HttpsServer s = HttpsServer.create(address, 0);
				s.setHttpsConfigurator(new HttpsConfigurator(tls));
				g.server = s;
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		} else {
			g.server = HttpServer.create(address, 0);
		}
		g.server.createContext("/", g::handle);
		g.server.setExecutor(Executors.newCachedThreadPool());
		g.server.start();
		return g;
	}

	/** The URL to give the applet as SerfoLocation. */
	public String getUrl()
	{
		return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/gateway";
	}

	public void stop()
	{
		server.stop(0);
		for (Session s : sessions.values()) close(s);
		sessions.clear();
	}

	public static void main(String[] args) throws IOException
	{
		HttpFtpGateway g = start(Integer.parseInt(args[0]), args.length > 1 && args[1].equals("https"));
		System.out.println("HTTP-to-FTP gateway stand-in at " + g.getUrl());
	}

	/** The inverse of the client's scramble: FtpApplet.decrypt. */
	static String descramble(String secret, String key)
	{
		if (key.equals("")) return secret;
		char[] k = key.toCharArray();
		char[] s = secret.toCharArray();
		for (int i = 0; i < s.length; i++) {
			int c = s[i] - k[i % k.length];
			while (c <= 32 || c > 126 || c == '"' || c == '\'') {
				if (c <= 32) c = 126 - Math.abs(32 - c);
				else if (c > 126) c -= 94;
				else c -= k[i % k.length];
			}
			s[i] = (char)c;
		}
		return new String(s);
	}

	private static Map<String, String> query(HttpExchange ex)
	{
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(name, URLDecoder.decode(value, Charset.defaultCharset()));
		}
		return q;
	}

	private static String get(Map<String, String> q, String name)
	{
		String v = q.get(name);
		return v == null ? "" : v;
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try {
			Map<String, String> q = query(ex);
			String c = get(q, "c");
			if (c.equals("CERTINFO")) {
				reply(ex, 200, text(certInfo(ex)));
			} else if (c.equals("LOGIN")) {
				reply(ex, 200, text(login(q)));
			} else if (c.equals("PUT") || c.equals("APPE")) {
				reply(ex, 200, text(upload(q, c, ex.getRequestBody().readAllBytes())));
			} else if (c.equals("LIST") || c.equals("NLST") || c.equals("GET") || c.equals("GETRESUME")) {
				byte[] data = download(q, c);
				if (data == null) {
					reply(ex, 404, new byte[0]);
				} else {
					if (get(q, "gz").equals("true")) data = gzip(data);
					reply(ex, 200, data);
				}
			} else {
				reply(ex, 200, text(command(q, c)));
			}
		} catch (Exception e) {
			reply(ex, 500, text("550 " + e + "\r\n"));
		}
	}

	/** The certificate this exchange was served with: subject, issuer and validity. */
	private static String certInfo(HttpExchange ex)
	{
		if (!(ex instanceof HttpsExchange)) return "Served over plain HTTP: no certificate.\r\n";
		X509Certificate c = (X509Certificate)((HttpsExchange)ex).getSSLSession().getLocalCertificates()[0];
		return "Subject: " + c.getSubjectX500Principal() + "\r\nIssuer: " + c.getIssuerX500Principal()
			+ "\r\nValid from: " + c.getNotBefore() + "\r\nValid until: " + c.getNotAfter() + "\r\n";
	}

	private static byte[] text(String s)
	{
		return s.getBytes(Charset.forName("ISO-8859-1"));
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException
	{
		ex.getRequestBody().readAllBytes();
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] gzip(byte[] data) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream z = new GZIPOutputStream(bytes);
		z.write(data);
		z.close();
		return bytes.toByteArray();
	}

	/** Connects and logs in to the FTP server the request names; null when refused. */
	private Session connect(Map<String, String> q) throws IOException
	{
		String key = get(q, "r");
		int port = get(q, "prt").equals("") ? 0 : Integer.parseInt(get(q, "prt"));
		Session s = new Session();
		s.setControlEncoding("UTF-8");
		s.connect(descramble(get(q, "h"), key), port == 0 ? 21 : port);
		s.login(descramble(get(q, "u"), key), descramble(get(q, "p"), key));
		s.loginReply = reply(s);
		if (!FTPReply.isPositiveCompletion(s.getReplyCode())) return s;
		s.setFileType(FTP.BINARY_FILE_TYPE);
		if (get(q, "psv").equals("0")) s.enterLocalActiveMode();
		else s.enterLocalPassiveMode();
		return s;
	}

	/** The last FTP reply, each line ended. */
	private static String reply(Session s)
	{
		return String.join("\r\n", s.getReplyStrings()) + "\r\n";
	}

	private static void close(Session s)
	{
		try {
			if (s.isConnected()) s.disconnect();
		} catch (IOException e) {
		}
	}

	private String login(Map<String, String> q) throws IOException
	{
		Session old = sessions.remove(get(q, "sid"));
		if (old != null) close(old);
		Session s;
		try {
			s = connect(q);
		} catch (IOException e) {
			return "530 Can't connect: " + e.getMessage() + "\r\n";
		}
		if (s.loginReply.charAt(0) != '2') {
			close(s);
			return s.loginReply.startsWith("5") ? s.loginReply : "530 " + s.loginReply;
		}
		byte[] id = new byte[8];
		random.nextBytes(id);
		String sid = String.format("%016x", new java.math.BigInteger(1, id));
		sessions.put(sid, s);
		s.pwd();
		return s.loginReply + "SID=" + sid + "\r\nPWD\r\n" + reply(s);
	}

	/** The sid's session; an unknown sid logs in again from u/p and goes to d. */
	private Session session(Map<String, String> q) throws IOException
	{
		String sid = get(q, "sid");
		Session s = sessions.get(sid);
		if (s != null) return s;
		if (sid.equals("")) throw new IOException("Not logged in");
		s = connect(q);
		if (s.loginReply.charAt(0) != '2') {
			close(s);
			throw new IOException("Not logged in");
		}
		if (!get(q, "d").equals("")) s.changeWorkingDirectory(get(q, "d"));
		sessions.put(sid, s);
		return s;
	}

	private String command(Map<String, String> q, String c) throws IOException
	{
		if (c.equals("TESTRESUME")) return "true\r\n";
		if (c.equals("QUIT")) {
			Session s = sessions.remove(get(q, "sid"));
			if (s != null) {
				synchronized (s) {
					s.logout();
					close(s);
				}
			}
			return "221 Goodbye.\r\n";
		}
		Session s = session(q);
		synchronized (s) {
			if (c.equals("CHDIR")) s.changeWorkingDirectory(get(q, "nd"));
			else if (c.equals("CDUP")) s.changeToParentDirectory();
			else if (c.equals("PWD")) s.pwd();
			else if (c.equals("SYST")) s.syst();
			else if (c.equals("NOOP")) s.noop();
			else if (c.equals("MKDIR")) s.makeDirectory(get(q, "nd"));
			else if (c.equals("RMDIR")) s.removeDirectory(get(q, "nd"));
			else if (c.equals("DELE")) s.deleteFile(get(q, "f"));
			else if (c.equals("RENAME")) s.rename(get(q, "of"), get(q, "nf"));
			else if (c.equals("SITE")) s.sendSiteCommand(get(q, "st"));
			else if (c.equals("QUOTE")) s.sendCommand(get(q, "qc"));
			else if (c.equals("ALLO")) s.allocate(Long.parseLong(get(q, "o")));
			else return "502 Command not implemented.\r\n";
			String reply = reply(s);
			// a 4xx reply is a failure too, and the client only takes a last line starting with 5 as one
			if (FTPReply.isNegativeTransient(s.getReplyCode())) reply += "550 " + c + " failed.\r\n";
			return reply;
		}
	}

	/** The listing or file bytes, or null when the FTP server refused them. */
	private byte[] download(Map<String, String> q, String c) throws IOException
	{
		Session s = session(q);
		synchronized (s) {
			InputStream in;
			if (c.equals("LIST")) in = s.open("LIST", null);
			else if (c.equals("NLST")) in = s.open("NLST", null);
			else {
				if (c.equals("GETRESUME")) s.setRestartOffset(Long.parseLong(get(q, "o")));
				in = s.retrieveFileStream(get(q, "f"));
			}
			if (in == null) return null;
			byte[] data = in.readAllBytes();
			in.close();
			return s.completePendingCommand() ? data : null;
		}
	}

	/** One POSTed chunk: PUT creates or truncates f, APPE appends. */
	private String upload(Map<String, String> q, String c, byte[] body) throws IOException
	{
		InputStream in = new ByteArrayInputStream(body);
		// with gz=true each chunk is a gzip member, and an empty file comes as an empty ZIP archive
		if (get(q, "gz").equals("true") && body.length > 0 && body[0] == 0x1f) in = new GZIPInputStream(in);
		else if (get(q, "gz").equals("true")) in = new ByteArrayInputStream(new byte[0]);
		Session s = session(q);
		synchronized (s) {
			boolean done = c.equals("PUT") ? s.storeFile(get(q, "f"), in) : s.appendFile(get(q, "f"), in);
			return done ? "ok" : "error " + s.getReplyString();
		}
	}
}
