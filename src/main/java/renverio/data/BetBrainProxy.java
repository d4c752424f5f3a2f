package renverio.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;

import renverio.exceptions.BBConnectionLimit;

/**
 * The Class BetBrainProxy. Opens session connections to BetBrain and limits
 * the number of connections made.
 */
public final class BetBrainProxy {

	/**
	 * Instantiates a new bet brain proxy. ! Do not instantiate it ! It's a
	 * static class !
	 */
	private BetBrainProxy() {
	}

	/** The Constant SHORT_LIMIT. */
	private static final int SHORT_LIMIT = 7;
	
	/** The Constant MAX_CON_PER_SHORT. */
	private static final int MAX_CON_PER_SHORT = 2;
	
	/** The Constant MAX_CON_PER_DAY. */
	private static final int MAX_CON_PER_DAY = 1000;
	
	/** The Constant MSEC_PER_SEC. */
	private static final int MSEC_PER_SEC = 1000;
	
	/** The Constant MSEC_PER_DAY. */
	private static final int MSEC_PER_DAY = 24 *60 * 60 * 1000;
	
	/** The cookie. */
	private static String cookie;
	
	/** The Constant BBSTAT_KEY. */
	private static final String BBSTAT_KEY = "USER_BBSTAT_FILE";
	
	/** The bbstat file. */
	private static File bbstatFile;

	/**
	 * Save conn data.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static void saveConnData() throws IOException {
		// Persists the timestamps so the daily count survives a restart. It does nothing until a
		// first connection has set up the stat file.
		writeBBStat();
	}

	/** The timestamps. */
	private static Vector<Long> timestamps = null;

	/** The last ts. */
	private static long[] lastTs = new long[MAX_CON_PER_SHORT];
	
	/** The prefs. */
	private static Preferences prefs;

	/**
	 * Gets the session connection without throttling.
	 * 
	 * @param u
	 *            the URL
	 * @return the session connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws BBConnectionLimit
	 *             the BB connection limit
	 */
	public static URLConnection getUnthrottledSessionConnection(URL u) throws IOException, BBConnectionLimit {
		// This path skips the barrier, so it neither waits nor counts toward the short window or
		// the daily limit.
		return getSessionConnection(u, 4, false);
	}

	/**
	 * Gets the session connection.
	 * 
	 * @param u
	 *            the URL
	 * @return the session connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws BBConnectionLimit
	 *             the BB connection limit
	 */
	public static URLConnection getSessionConnection(URL u) throws IOException, BBConnectionLimit {
		return getSessionConnection(u, 4, true);
	}

	/**
	 * Opens a connection with the session cookie. If the response is empty,
	 * waits, fetches a new cookie and retries.
	 *
	 * @param u
	 *            The URL
	 * @param n
	 *            Retries left
	 * @param limit
	 *            whether the connection barrier is applied
	 * @return the session connection
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws BBConnectionLimit
	 *             the BB connection limit
	 */
	private static URLConnection getSessionConnection(URL u, int n, boolean limit) throws IOException,
			BBConnectionLimit {
		// A null timestamps means the stat file has not been loaded yet, so loading happens on the
		// first connection.
		if (timestamps == null) {
			initBBStat();
		}
		// A null cookie (the header fetch failed) or one shorter than 5 characters triggers a
		// fresh fetch.
		if (cookie == null || cookie.length() < 5) {
			cookie = getJSessionCookie();
		}
		URLConnection con = u.openConnection();
		con.setRequestProperty("Cookie", cookie);
		// The barrier runs after opening but before connect, so a blocked call sleeps or throws
		// before any request is sent.
		if (limit)
			connectionBarrier();
		con.connect();
		// if connect with cookie returns nothing, do it again with a new cookie

		if (con.getContentLength() == 0 && n > 0) {
			con.getInputStream().close();
			try {
				// Delays: n=4 gives 200+1000+0 = 1200 ms, n=3 gives 4200 ms, n=2 gives 7200 ms,
				// n=1 gives 10200 ms.
				Thread.sleep(200 + MSEC_PER_SEC * (5 - n) + 2 * MSEC_PER_SEC * (4 - n)); // wait longer on each retry
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.println("Retry " + n);
			cookie = getJSessionCookie();
			// A throttled retry passes the barrier again and counts as another connection.
			return getSessionConnection(u, n - 1, limit);
		}
		return con;
	}

	/**
	 * Inits the BBSTat.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private static void initBBStat() throws IOException {
		// get the stat file path from the preferences, create a new file if none is stored or it is gone
		prefs = Preferences.userRoot().node("/renverio/data/BetBrainProxy");
		String s = prefs.get(BBSTAT_KEY, "");
		// If no path is stored, or the stored file is gone, a new temp file is created and its
		// path saved, so later runs reuse it.
		if (s.equals("") || !new File(s).isFile()) {
			bbstatFile = File.createTempFile("BBProxyData", ".txt");
			prefs.put(BBSTAT_KEY, bbstatFile.getAbsolutePath());
		} else
			bbstatFile = new File(s);
		readBBStat();
	}

	/**
	 * Read BBStat. From BBStat file, reads the connection timestamps of the last 24 hours.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private static void readBBStat() throws IOException {
		// Every line must be a decimal long; other text throws NumberFormatException. Entries 24 h
		// old or older are dropped on load.
		BufferedReader in = new BufferedReader(new FileReader(bbstatFile));
		String tmp = null;
		long now = now();
		timestamps = new Vector<>();
		try {
			while ((tmp = in.readLine()) != null) {
				long ts = Long.parseLong(tmp);
				if (now - ts < MSEC_PER_DAY) {
					timestamps.add(ts);
				}
			}
		} finally {
			in.close();
		}

	}

	/**
	 * Connection barrier.
	 *
	 * @throws BBConnectionLimit
	 *             the BB connection limit
	 */
	private static void connectionBarrier() throws BBConnectionLimit {
		/*
		 * Use token algorithm with the limits.
		 */
		long now = now();
		boolean ok = false;
		for (int i = 0; i < MAX_CON_PER_SHORT; i++) {
			// There are two slots. A slot is free when its last use is more than (7+1)*1000 = 8000
			// ms ago, so at most two connections pass per 8 s.
			if (now - lastTs[i] > (SHORT_LIMIT + 1) * MSEC_PER_SEC) {
				lastTs[i] = now;
				ok = true;
				break;
			}
		}
		if (ok) {
			// Old entries are pruned only once the list reaches 1000. If 1000 remain within 24 h
			// after pruning, BBConnectionLimit is thrown and nothing is added.
			if (timestamps.size() >= MAX_CON_PER_DAY) {
				for (int i = 0; i < timestamps.size(); i++) {
					if (now - timestamps.get(i).longValue() > MSEC_PER_DAY) {
						timestamps.remove(i);
						i--;
					}
				}

				if (timestamps.size() >= MAX_CON_PER_DAY) {
					throw new BBConnectionLimit();
				} else {
					timestamps.add(now);
				}
			} else {
				timestamps.add(now);
			}
			System.out.println("There are now " + timestamps.size() + " connections made in the last 24 hours.");
		} else {
			System.out.println("Too many connections in the last " + SHORT_LIMIT + " seconds... Backing off!");
			try {
				// Both slots are busy, so slot 0 was used at most 8000 ms ago and the sleep is at
				// least 1000 ms. Example: used 3000 ms ago gives 9000-3000 = 6000 ms.
				Thread.sleep(SHORT_LIMIT * MSEC_PER_SEC + 2 * MSEC_PER_SEC - (now - lastTs[0]));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			connectionBarrier();

		}

	}

	/**
	 * Write BBStat.
	 *
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private static void writeBBStat() throws IOException {
		if (bbstatFile != null) {
			// Overwrites the file with the current list, which may still hold entries older than
			// 24 h; they are filtered on the next load.
			BufferedWriter out = new BufferedWriter(new FileWriter(bbstatFile, false));
			for (long l : timestamps) {
				out.append("" + l + "\n");
			}
			out.close();
		}
		return;
	}

	/**
	 * Now.
	 * 
	 * @return the current date in ms, from 1970
	 */
	public static long now() {
		return new Date().getTime();
	}

	/**
	 * Gets the JSESSION cookie from the response headers of the BetBrain start page.
	 *
	 * @return The cookie as string
	 */
	private static String getJSessionCookie() {
		try {
			// read session token from header
			URL u = new URL("http://www.betbrain.com:80/");
			URLConnection con = u.openConnection();
			String s;
			for (int i = 0; (s = con.getHeaderField(i)) != null; i++) {
				// stop when the session id token is found
				if (s.contains("JSESSION")) {
					// Header values come without names, so this returns the text of the first
					// header containing "JSESSION" up to its first ";".
					return s.split(";")[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// Returns null when no such header exists. The next getSessionConnection then fetches
		// again.
		return null;
	}

}
