/*
 * Stand-in for the real web hosts that the project names (svenskaspel.se,
 * poolbets.hs.llnwd.net, www.betbrain.com, Betfair, www.totopot.com, goalwire.com,
 * livescore.com), which these machines cannot reach. Not part of the program: one
 * small server on this machine, HTTP on port 80 and HTTPS on port 443, that answers
 * by the Host header from data files under stubs/data (read again on each request).
 * The programs reach it through the hosts file stubs/hosts and trust its
 * self-signed certificate through target/standin/truststore.p12.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in server: dispatches each request by its Host header (port stripped)
 * to the handler registered for that host in {@link #HOSTS}; unknown hosts get 404.
 */
public final class StandIn {

	/** Password of the key store and the trust store. */
	public static final String PASSWORD = "changeit";

	/** Folder of the generated key store and trust store. */
	public static final File CERT_DIR = new File("target/standin");

	/** The hosts answered, one line per host. */
	static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();
	static {
		HOSTS.put("localhost", new Alive());
		HOSTS.put("svenskaspel.se", new SvenskaSpel());
		HOSTS.put("www.betbrain.com", new BetBrain());
		HOSTS.put("site.soccer.betfair.com", new Betfair());
		HOSTS.put("uk.site.sports.betfair.com", new Betfair());
		HOSTS.put("poolbets.hs.llnwd.net", new Unibet());
		HOSTS.put("www.totopot.com", new TotoPot());
		HOSTS.put("goalwire.com", new LiveScores(true));
		HOSTS.put("livescore.com", new LiveScores(false));
	}

	private static boolean started = false;

	private StandIn()
	{
		// Locked class
	}

	/**
	 * Starts the stand-in and keeps it running.
	 *
	 * @param args not used
	 * @throws Exception if it cannot start
	 */
	public static void main(String[] args) throws Exception
	{
		start();
		System.out.println("Stand-in listening on http://localhost:80 and https://localhost:443, data in " + dataDir());
	}

	/**
	 * Starts the stand-in in this JVM unless it is running already (here or in
	 * another process of this checkout on the same ports). Call it before the first HTTPS use.
	 */
	public static synchronized void startOnce()
	{
		if (started)
			return;
		try {
			start();
		} catch (BindException e) {
			if (!isRunning())
				throw new IllegalStateException("Ports 80/443 are taken by something other than the stand-in", e);
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot start the stand-in", e);
		}
	}

	private static synchronized void start() throws Exception
	{
		makeCertificate();
		// answer at once: without it each reply waits on the client's delayed ACK (about 70 ms)
		System.setProperty("sun.net.httpserver.nodelay", "true");
		InetAddress lo = InetAddress.getLoopbackAddress();
		HttpHandler dispatch = new Dispatcher();

		HttpServer http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
		HttpsServer https = HttpsServer.create();
		try {
			https.bind(new InetSocketAddress(lo, 443), 50);
		} catch (IOException e) {
			http.stop(0);
			throw e;
		}
		https.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
		for (HttpServer s : new HttpServer[] {http, https})
		{
			s.createContext("/", dispatch);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			s.start();
		}
		started = true;
	}

	/** True when a stand-in answers on port 80. */
	private static boolean isRunning()
	{
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), 80)) {
			OutputStream out = s.getOutputStream();
			out.write("GET / HTTP/1.0\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			String reply = new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
			return reply.contains(Alive.TEXT);
		} catch (IOException e) {
			return false;
		}
	}

	private static SSLContext serverContext() throws Exception
	{
		KeyStore ks = keyStore();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * Makes the self-signed certificate (all names of stubs/hosts as SANs) with
	 * keytool when it is missing, and the trust store holding just it.
	 */
	private static synchronized void makeCertificate() throws Exception
	{
		File ks = new File(CERT_DIR, "keystore.p12");
		if (!ks.exists()) {
			CERT_DIR.mkdirs();
			StringBuilder san = new StringBuilder("SAN=dns:localhost");
			for (String h : hostNames())
				san.append(",dns:").append(h);
			keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=Stand-in for the web hosts", "-ext", san.toString(),
					"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
		}
		writeTrustStore(keyStore().getCertificate("standin"));
	}

	private static KeyStore keyStore() throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(CERT_DIR, "keystore.p12"))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		return ks;
	}

	private static void writeTrustStore(Certificate cert) throws Exception
	{
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		ts.setCertificateEntry("standin", cert);
		CERT_DIR.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(CERT_DIR, "truststore.p12"))) {
			ts.store(out, PASSWORD.toCharArray());
		}
	}

	/** The host names of stubs/hosts (next to the data folder's default place). */
	private static List<String> hostNames() throws IOException
	{
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(new File("stubs/hosts").toPath()))
		{
			String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++)
				if (!parts[i].equals("localhost"))
					names.add(parts[i]);
		}
		return names;
	}

	private static void keytool(String... args) throws IOException, InterruptedException
	{
		String home = System.getenv("JAVA_HOME");
		if (home == null || !new File(home, "bin/keytool").exists())
			home = System.getProperty("java.home");
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(home, "bin/keytool").getPath());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0)
			throw new IOException("keytool failed: " + out);
	}

	// ---- helpers for the host handlers ----

	/**
	 * The data folder: system property standin.data, default stubs/data.
	 *
	 * @return the folder
	 */
	public static File dataDir()
	{
		return new File(System.getProperty("standin.data", "stubs/data"));
	}

	/**
	 * A data file, by its path relative to the data folder.
	 *
	 * @param path e.g. "svenskaspel/draws.txt"
	 * @return the file
	 */
	public static File data(String path)
	{
		return new File(dataDir(), path);
	}

	/**
	 * The lines of a data file, read now (UTF-8).
	 *
	 * @param path relative to the data folder
	 * @return the lines
	 * @throws IOException if unreadable
	 */
	public static List<String> lines(String path) throws IOException
	{
		return Files.readAllLines(data(path).toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * The query parameters of a request (URL-decoded, UTF-8); the last value wins.
	 *
	 * @param ex the request
	 * @return name to value, in order
	 */
	public static Map<String, String> query(HttpExchange ex)
	{
		return params(ex.getRequestURI().getRawQuery());
	}

	/**
	 * Parameters in the form name=value&amp;... (a query or a form body; URL-decoded, UTF-8); the last value wins.
	 *
	 * @param q the raw text, or null
	 * @return name to value, in order
	 */
	public static Map<String, String> params(String q)
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		if (q == null)
			return m;
		for (String kv : q.split("&"))
		{
			int eq = kv.indexOf('=');
			try {
				m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return m;
	}

	/**
	 * Sends a complete answer and closes the exchange.
	 *
	 * @param ex the request
	 * @param code HTTP status
	 * @param type Content-Type
	 * @param body the bytes
	 * @throws IOException on a write error
	 */
	public static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Sends a text answer with status 200.
	 *
	 * @param ex the request
	 * @param type the media type, e.g. "text/html"
	 * @param text the text
	 * @param cs its encoding
	 * @throws IOException on a write error
	 */
	public static void send(HttpExchange ex, String type, String text, Charset cs) throws IOException
	{
		send(ex, 200, type + "; charset=" + cs.name(), text.getBytes(cs));
	}

	/** Dispatches by the Host header. */
	private static final class Dispatcher implements HttpHandler {
		@Override
		public void handle(HttpExchange ex) throws IOException
		{
			try {
				String host = ex.getRequestHeaders().getFirst("Host");
				host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
				HttpHandler h = HOSTS.get(host);
				if (h == null)
					send(ex, 404, "text/plain", ("No stand-in for host " + host).getBytes(StandardCharsets.UTF_8));
				else
					h.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} catch (Exception e2) {
					// headers already sent
				}
			} finally {
				ex.close();
			}
		}
	}

	/** Answers on localhost that this is the stand-in (used by startOnce). */
	private static final class Alive implements HttpHandler {
		static final String TEXT = "Renverio web stand-in";

		@Override
		public void handle(HttpExchange ex) throws IOException
		{
			send(ex, "text/plain", TEXT, StandardCharsets.UTF_8);
		}
	}
}
