package renverio.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.SwingWorker;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import renverio.util.WebUtil;

/**
 * 
 * 
 * This SwingWorker fetches a list of all possible Sports and Countries
 * from BetBrain and keeps their URL links for further downloading.
 * 
 */
public class BetBrainSportsList extends SwingWorker<Void, Void> {
	
	/** The betbrain. */
	private String betbrain;
	
	/** The sports. */
	private HashMap<String, Vector<BetBrainCountry>> sports;

	/**
	 * Instantiates a new sports list. Provide storage for the parsed data.
	 */
	public BetBrainSportsList() {
		betbrain = "http://www.betbrain.com/";
		this.sports = new HashMap<String, Vector<BetBrainCountry>>();
	}

	/**
	 * Gets the sport countries.
	 * 
	 * @param sport
	 *            the sport ID
	 * @return vector of Countries
	 */
	public Vector<BetBrainCountry> getSportCountries(String sport) {
		// An unknown sport gets a new empty vector that is not stored. A known sport returns the
		// stored vector itself.
		if (this.sports.get(sport) != null) {
			return this.sports.get(sport);
		}
		return new Vector<BetBrainCountry>();
	}


	/* (non-Javadoc)
	 * @see javax.swing.SwingWorker#doInBackground()
	 */
	@Override
	protected Void doInBackground() throws Exception {
		/**
		 * Get all sports and countries from BetBrain.
		 */
		try {
			URL bb = new URL(betbrain);
			// This is the throttled variant, so the page load counts toward the daily limit.
			URLConnection con = BetBrainProxy.getSessionConnection(bb);
			DataInputStream dis = new DataInputStream(con.getInputStream());
			BufferedReader in = new BufferedReader(new InputStreamReader(dis, "UTF8"));
			// Passing true ignores a charset meta tag, so the parser does not stop on it while
			// reading the UTF-8 reader.
			new ParserDelegator().parse(in, new BetbrainSportsHandler(), true);
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	}

	/**
	 * This is an html parser that scans the Link containing page at
	 * BetBrain.com for the links that are needed for further downloading.
	 */
	private class BetbrainSportsHandler extends HTMLEditorKit.ParserCallback {

		/** The in country. */
		private boolean inSports, inSport, inCountry, inName;


		/** The cur sid. */
		private String curSport, curCountry, curLink, curId, curSId;
		
		/** The countries. */
		private Vector<BetBrainCountry> countries;

		/**
		 * Instantiates the handler.
		 */
		public BetbrainSportsHandler() {
			inName = false;
			inCountry = false;
			inSport = false;
			inSports = false;
			curSId = null;
			curId = null;
			curCountry = null;
			curLink = null;
			curSport = null;
			countries = null;
		}

		/* (non-Javadoc)
		 * @see javax.swing.text.html.HTMLEditorKit.ParserCallback#handleText(char[], int)
		 */
		@Override
		public void handleText(char[] data, int pos) {
			if (inName) {
				// new String(data) uses the whole array. Non-breaking spaces are removed after
				// trimming.
				curCountry = new String(data);
				curCountry = curCountry.trim().replaceAll("\u00A0", "");
				// countries is non-null here, because inName follows item-country, which needs
				// inSport, which is set only together with a new vector.
				if (curId != null && curSId != null && curCountry != null && curLink != null) {
					BetBrainCountry bbc = new BetBrainCountry(curId, curCountry, curLink, curSId);
					countries.add(bbc);
				}
				// State is reset after the first text whether or not a country was added, so later
				// text is never taken as a name.
				inName = false;
				inCountry = false;
				curId = null;
				curCountry = null;
				curLink = null;
			}
		}

		/**
		 * Handle the start of tags. Picks up sports, sport IDs and country
		 * links.
		 *
		 * @param t
		 *            the t
		 * @param a
		 *            the a
		 * @param pos
		 *            the pos
		 */
		@Override
		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
			if (WebUtil.tagEQ(t, a, HTML.Tag.DIV, HTML.Attribute.CLASS, "sport")) {
				inSports = true;

			}
			if (inSports && t == HTML.Tag.A && WebUtil.attrCS(a, HTML.Attribute.CLASS, "item-sport")) {
				inSport = true;
				// The previous sport is committed when the next one starts. Sports without
				// countries are not stored, and a repeated rel value overwrites the earlier entry.
				if (countries != null && curSport != null && countries.size() > 0) {
					sports.put(curSport, countries);
				}
				countries = new Vector<BetBrainCountry>();
				curSport = (String) a.getAttribute(HTML.Attribute.REL);
				// Reset so that a sport whose countries list has no id yields no countries.
				curSId = null;
			}
			if (inSport && WebUtil.tagEQ(t, a, HTML.Tag.UL, HTML.Attribute.CLASS, "countries")) {
				if (a.getAttribute(HTML.Attribute.ID) != null) {
					// Every "s_" is removed, e.g. "s_12" becomes "12".
					curSId = ((String) a.getAttribute(HTML.Attribute.ID)).replaceAll("s_", "");
				}
			}
			if (inSport && t == HTML.Tag.A && WebUtil.attrCS(a, HTML.Attribute.CLASS, "item-country")) {
				inCountry = true;
				inName = false;
				curLink = (String) a.getAttribute(HTML.Attribute.HREF);
				curId = (String) a.getAttribute(HTML.Attribute.ID);
			}
		}

		/**
		 * Handle end tags, change the booleans. The end of the page stores the
		 * last sport's countries.
		 * 
		 * @param t
		 *            the t
		 * @param pos
		 *            the pos
		 */
		@Override
		public void handleEndTag(HTML.Tag t, int pos) {
			// The country name is expected as the text after a closing span inside the country
			// anchor.
			if (inCountry && t == HTML.Tag.SPAN) {
				inName = true;
			}
			if (t == HTML.Tag.A) {
				inCountry = false;
			}
			// The last sport has no following item-sport, so it is stored only at </html>; without
			// that end tag it is lost.
			if (t == HTML.Tag.HTML && countries != null && curSport != null && countries.size() > 0) {
				sports.put(curSport, countries);
			}
		}

	}
}
