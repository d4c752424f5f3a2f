/*
 * For one sport, gets its countries from the sports list, then for each country requests the
 * left-menu HTML and parses tournament links out of it. The result is a tree: a root named after
 * the sport, one child per country, and one check box node per league holding a LeagueEntry.
 * Progress text goes to the label through invokeLater, because this runs off the event thread.
 * Read the tree after the worker finishes.
 */
package renverio.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import renverio.gui.component.CheckBoxNode;
import renverio.gui.component.NamedVector;
import renverio.util.WebUtil;

/**
 * Fetches all the leagues for a specific sport.
 */
public class WebLeagueList extends SwingWorker<Void, Void>
{
	private String betbrainMain = "http://www.betbrain.com";
	private NamedVector node;
	private Vector<LeagueEntry> entries;
	private JLabel label;
	private String[] conf;
	private BetBrainSportsList bbsl;

	public WebLeagueList(JLabel label, String[] conf, BetBrainSportsList bbsl)
	{
		this.label = label;
		this.conf = conf;
		this.bbsl = bbsl;
	}

	public NamedVector getTreeNode()
	{
		return node;
	}

	public Vector<LeagueEntry> getEntries()
	{
		return entries;
	}

	@Override
	protected Void doInBackground() throws Exception
	{
		// Built here rather than in the constructor, so both getters return null before the worker
		// runs.
		entries = new Vector<>();
		// conf[0] is the sport's display name; conf[1] is the key for its countries.
		node = new NamedVector(conf[0]);
		Vector<BetBrainCountry> countries = bbsl.getSportCountries(conf[1]);
		System.out.println("There are "+countries.size()+" entries for "+conf[0]+" ("+conf[1]+")");
		if (countries.isEmpty())
			return null;
		for (BetBrainCountry bbc : countries)
		{
			NamedVector curNode = new NamedVector(bbc.getCountry());
			SwingUtilities.invokeLater(() -> label.setText("Fetching "+conf[0]+"-leagues for "+curNode+"..."));
			// The country node is added before its fetch, so a country whose request fails stays
			// in the tree with no leagues.
			node.add(curNode);
			try {
				// The region id loses its "l_" prefix, so "l_12" becomes "12".
				URL url = new URL(betbrainMain+"/leftMenuReq?disc="+bbc.getSportId()+"&region="+bbc.getId().replace("l_", ""));
				URLConnection conn = BetBrainProxy.getUnthrottledSessionConnection(url);
				DataInputStream in = new DataInputStream(conn.getInputStream());
				BufferedReader d = new BufferedReader(new InputStreamReader(in, "UTF8"));
				BetbrainSportsHandler bsh = new BetbrainSportsHandler();
				try {
					// true makes the parser ignore charset declarations inside the page.
					new ParserDelegator().parse(d, bsh, true);
				} finally {
					// The reader closes even if parsing throws.
					d.close();
				}
				Vector<BetBrainLeague> leagues = bsh.getLeagues();
				for (BetBrainLeague bbl : leagues)
					curNode.add(new CheckBoxNode(bbl.getLeague(), false, new LeagueEntry(conf[0], 
							bbc.getCountry(), bbl.getLeague(), bbl.getLink())));
			} 
			catch (MalformedURLException e) { }
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Records one league per anchor with class item-tournament, taking href and id from the tag
	 * and the name from the text that follows.
	 */
	private class BetbrainSportsHandler extends HTMLEditorKit.ParserCallback
	{
		private boolean inName = false;
		private String curLeague = null;
		private String curLink;
		private String curId = null;
		private Vector<BetBrainLeague> leagues;
		public BetbrainSportsHandler()
		{
			leagues = new Vector<>();
		}

		public void handleText(char[] data, int pos)
		{
			if (inName)
			{
				curLeague = new String(data);
				// Non-breaking spaces are removed as well as surrounding whitespace.
				curLeague = curLeague.trim().replaceAll("\u00A0", "");
				// A league is kept only if the anchor had both id and href. State resets after the
				// first text chunk either way, so only that chunk becomes the name.
				if (curId != null && curLink != null)
				{
					BetBrainLeague bbl = new BetBrainLeague(curId, curLeague, curLink);
					leagues.add(bbl);
				}
				inName = false;
				curId = null;
				curLeague = null;
				curLink = null;
			}}

		public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos)
		{
			if (WebUtil.tagEQ(t, a, HTML.Tag.A, HTML.Attribute.CLASS, "item-tournament"))
			{
				curLink = (String)a.getAttribute(HTML.Attribute.HREF);
				curId = (String)a.getAttribute(HTML.Attribute.ID);
				inName = true;
			}}

		public Vector<BetBrainLeague> getLeagues()
		{
			return leagues;
		}
	}
}
