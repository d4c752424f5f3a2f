/*
 * Computes, for each game on a coupon, the odds of every exact score and the percent chance of
 * each goal count for the home and away side, taking each game either from BetBrain correct-score
 * odds or from a database valuation, as its select list says. doInBackground first runs
 * ValuationLinks and/or WebValuation and waits for their results, then walks the games by index,
 * filling statScores, statHome and statAway at that index and publishing one BombenGameDataPanel
 * per game. process runs on the Swing event thread and passes each panel to the dialog. homeMax
 * and awayMax cap which goal counts are filled for each game.
 */
package renverio.data;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import renverio.gui.RenverioGUI;
import renverio.gui.component.BombenLeaugeSelectList;
import renverio.gui.dialog.BombenFetchValuationDialog;
import renverio.gui.panel.BombenGameDataPanel;
import renverio.util.Pair;

public class BombenValuation extends SwingWorker<double[][][], JPanel>{
	/**
	 * Goals 0 to 10 per side, so each stat dimension has 11 slots.
	 */
	private static final int N_BOMBEN_RES = 11;
	private double[][] statHome;
	private double[][] statAway;
	/**
	 * Per game, odds indexed [home goals][away goals]; cells past the game's limits are zero or
	 * left unwritten.
	 */
	private double[][][] statScores;
	private JLabel label;
	private Coupon c;
	private BombenFetchValuationDialog fvd;
	private BombenLeaugeSelectList[] blsls;
	private RenverioGUI sgui;
	private int[] awayMax;
	private int[] homeMax;

	/**
	 * doInBackground loops over blsls and indexes the coupon's games, homeMax and awayMax with the
	 * same index, so blsls must not be longer than any of them.
	 */
	public BombenValuation(RenverioGUI sgui, Coupon c, JLabel label, BombenLeaugeSelectList[] blsls, BombenFetchValuationDialog fvd, int[] homeMax, int[] awayMax)
	{
		statHome = new double[c.getNumGames()][N_BOMBEN_RES];
		statAway = new double[c.getNumGames()][N_BOMBEN_RES];
		statScores = new double[c.getNumGames()][N_BOMBEN_RES][N_BOMBEN_RES];
		this.label = label;
		this.c = c;
		this.fvd = fvd;
		this.sgui = sgui;
		this.blsls = blsls;
		this.awayMax = awayMax;
		this.homeMax = homeMax;
	}

	protected void process(List<JPanel> chunks) {
		for (JPanel jp : chunks)
			fvd.addGame(jp);
	}

	@Override
	protected double[][][] doInBackground() throws Exception {
		JPanel jp;

		try {
			URLConnection conn = null;
			URL url;

			boolean anyBetBrain = false;
			boolean anyDB = false;
			// Every list that is not BetBrain counts as database-sourced, so both flags can end up
			// true.
			for (int i=0;i<blsls.length;i++)
				if (blsls[i].isBetBrain())
					anyBetBrain = true;
				else
					anyDB = true; // At least one (or all) is from the database

			// Fetch links, only if at least one game uses BetBrain
			Vector<BetBrainLink> matches = null;
			if (anyBetBrain)
			{
				// execute followed by get blocks this background thread until the link worker
				// finishes; matches is read by the same game index as blsls.
				ValuationLinks vlinks = new ValuationLinks(sgui,c,label);
				vlinks.execute();
				matches = vlinks.get();
			}
			
			double[][] pcts = null;
			BombenDBValuation bdv = null;
			if (anyDB)
			{
				//Get Win Percentages
				WebValuation wv = new WebValuation(sgui,c,new JLabel());
				wv.execute();
				pcts = wv.get();

				// Create class for fetching/calculating valuations
				bdv = new BombenDBValuation(sgui.getConf());
			}

			// Cleared before the first panel of this run is published.
			fvd.clear();

			for (int i=0;i<blsls.length;i++)
			{
				if (blsls[i].isBetBrain())
				{
					BetBrainLink bbl = matches.elementAt(i);
					if (bbl != null)
					{
						url = new URL("http://www.betbrain.com/"+bbl.getLink().replaceFirst("/","")+"correct-score/full-time-excluding-overtime/?req=ajax");

						conn = BetBrainProxy.getSessionConnection(url);

						DataInputStream in = new DataInputStream( conn.getInputStream());
						try {
							BufferedReader d = new BufferedReader(new InputStreamReader(in));

							StringBuffer buf = new StringBuffer();
							String tmp = "";
							// Lines are joined with no separator; the parser splits the page on
							// ';' rather than on lines.
							while((tmp = d.readLine()) != null )
							{
								buf.append(tmp);
							}

							parseBetBrainGame(buf,i);
						} finally {
							in.close();
						}

						// Stats are shown only when parsing produced both 0-goal percentages;
						// parseBetBrainGame leaves them at zero when it found no odds.
						if (statHome[i][0]>0 && statAway[i][0]>0)
							jp = new BombenGameDataPanel(c.getGames().elementAt(i),statHome[i],statAway[i]);
						else
							jp = new BombenGameDataPanel(c.getGames().elementAt(i),null,null);
					} else
					{
						jp = new BombenGameDataPanel(c.getGames().elementAt(i),"No valuation data found for game!!");
					}

				} else // From database
				{
					// Fetch
					if (pcts[i][0]>0.0)
					{
						// Set up data (fetch)
						Pair<double[][], Double> res = bdv.getValuation(pcts[i], blsls[i]);

						// The first element is a [home][away] probability matrix, which
						// calcHomeAwayStats turns into odds and percentages.
						double[][] vals = res.getFst();

						// Sums up data
						calcHomeAwayStats(i, vals);

						// Publish
						jp = new BombenGameDataPanel(c.getGames().elementAt(i),statHome[i],statAway[i],res.getSnd());

					} else
						jp = null;
				}
				// One publish per game in game order, null for database games with no win
				// percentage.
				publish(jp);
			}

		} catch (MalformedURLException e ) {
		}
		catch (IOException t)
		{
			t.printStackTrace();
		}
		catch (Exception t) {
			t.printStackTrace();
		}

		// Exceptions above are only printed or ignored, so the returned array may be partly
		// filled.
		return statScores;
	}

	/**
	 * Fair odds per score are 1/p, e.g. p 0.125 for 1-0 gives 8.0, and a zero probability is
	 * stored as 1000. statHome[j] sums row j over allowed away goals and statAway[j] sums column j
	 * over allowed home goals, each times 100; entries past the limits are not written.
	 */
	private void calcHomeAwayStats(int i, double[][] vals) {
		// Set win odds of the scores up to the maximum goals
		for (int j=0;j<N_BOMBEN_RES;j++)
			for (int k=0;k<N_BOMBEN_RES;k++)
			{
				if (j<=homeMax[i] && k<=awayMax[i])
				{
					if (vals[j][k]>0.0)
						statScores[i][j][k] = 1/vals[j][k];
					else
						statScores[i][j][k] = 1000.0; // Above Q! :)
				} else
					statScores[i][j][k] = 0.0;
			}

		// Calculate Prob Home
		for (int j=0;j<=homeMax[i];j++)
		{
			statHome[i][j] = 0.0;
			for (int k=0;k<=awayMax[i];k++)
			{
				statHome[i][j]+=vals[j][k];
			}
			statHome[i][j] = 100.0*statHome[i][j];
		}

		// Calculate Prob Away
		for (int j=0;j<=awayMax[i];j++)
		{
			statAway[i][j] = 0.0;
			for (int k=0;k<=homeMax[i];k++)
				statAway[i][j] += vals[k][j];
			statAway[i][j] = 100.0*statAway[i][j];
		}
	}

	public double[][][] getStats()
	{
		return statScores;
	}

	public double[][] getStatHome() {
		return statHome;
	}

	public double[][] getStatAway() {
		return statAway;
	}

	// Take max value for each score
	private double calcMax(Vector<Double> v)
	{
		// Returns the highest collected odds for a score; with no odds, or none reaching 1.0, it
		// returns 1000, which later adds only 0.001 to totOdds.
		double mx = 0.0;
		double x;
		for (Double d : v)
		{
			x = d;
			if (x>mx)
				mx=x;
		}
		if (mx<1.0)
			return 1000.0;
		return mx;
	}

	/**
	 * Reads the page's ';'-separated statements: header cells register an outcome id with a score
	 * inside the limits, and odds cells add a price to a registered id's list. An odds cell whose
	 * id was not registered by an earlier header is skipped. Afterwards each score gets its
	 * highest price, and totOdds sums the implied probabilities 1/price to normalize the
	 * percentages.
	 */
	private void parseBetBrainGame(StringBuffer buf, int stInd) {
		// Id -> odds map
		HashMap<String, Vector<Double>> mapVals = new HashMap<String, Vector<Double>>();
		HashMap<String, int[]> mapScore = new HashMap<String, int[]>();

		// Parse Page
		String[] cmds = buf.toString().split(";");
		for (String cmd : cmds)
		{
			// Add score map
			if (cmd.contains("bH.add") && cmd.contains("addOutcomeHeaderCell"))
			{
				String id = cmd.trim().split("'")[3].split("_")[1];
				// id -- score
				int home = -1;
				int away = -1;
				String homeS = "";
				String awayS = "";
				try
				{
					// The score is read from the first double-quoted field as home-away; a missing
					// part leaves an empty string, so the parse below fails and keeps -1.
					homeS = cmd.trim().split("\\\"")[1].split("-")[0];
				}
				catch (ArrayIndexOutOfBoundsException aoe)
				{
					// No score
				}
				try
				{
					awayS = cmd.trim().split("\\\"")[1].split("-")[1];
				}
				catch (ArrayIndexOutOfBoundsException aoe)
				{
					// No score
				}

				try
				{
					home=Integer.parseInt(homeS);
				}
				catch (NumberFormatException nfe)
				{
					// No/F score
				}

				try
				{
					away=Integer.parseInt(awayS);
				}
				catch (NumberFormatException nfe)
				{
					// No/F score
				}
				// Scores that failed to parse or exceed the game's limits are never registered, so
				// their odds cells are dropped.
				if (home>=0 && home<=homeMax[stInd] && away>=0 && away<=awayMax[stInd])
				{
					mapVals.put(id, new Vector<Double>());
					int[] sc= new int[2];
					sc[0]=home;
					sc[1]=away;
					mapScore.put(id, sc);
				}
			}


			if (cmd.contains("rtf_1_") && cmd.contains("new OddsCell("))
			{
				String id = cmd.trim().split("_")[4].split("=")[0];
				if (mapVals.get(id)!=null)
				{
					double odds = -1.0;
					try {
						// The price is the ninth comma-separated argument; any failure leaves -1
						// and the cell is ignored.
						odds = Double.parseDouble(cmd.split("\\(")[1].split(",")[8]);
					} catch (Exception t) {}
					if (odds>=0)
						mapVals.get(id).add(odds);
				}

			}
		}

		// Parse collected data
		double mx;
		double totOdds = 0;

		for (String id : mapVals.keySet())
		{
			mx = calcMax(mapVals.get(id));
			int[] sc = mapScore.get(id);
			statScores[stInd][sc[0]][sc[1]] = mx;
			// Example: prices 2.0 and 4.0 for two scores give totOdds 0.5 + 0.25 = 0.75.
			totOdds = totOdds+1.0/mx;
		}
		// No odds for any score: no probabilities
		if (totOdds == 0)
			return;

		// Calculate Prob Home
		for (int j=0;j<=homeMax[stInd];j++)
		{
			statHome[stInd][j] = 0.0;
			for (int k=0;k<=awayMax[stInd];k++)
			{
				// Each score adds its implied percentage 100/odds, and odds of 1 or less (unfilled
				// cells are 0) add 0.1. Dividing by totOdds rescales, e.g. 100/2 / 0.75 ≈ 66.7.
				if (statScores[stInd][j][k]>1)
					statHome[stInd][j]+=100.0/statScores[stInd][j][k];
				else
					statHome[stInd][j] +=0.1;
			}
			statHome[stInd][j] = statHome[stInd][j]/totOdds;
		}

		// Calculate Prob Away
		for (int j=0;j<=awayMax[stInd];j++)
		{
			statAway[stInd][j] = 0.0;
			for (int k=0;k<=homeMax[stInd];k++)
				if (statScores[stInd][k][j]>1)
					statAway[stInd][j] += 100.0/statScores[stInd][k][j];
				else
					statAway[stInd][j] +=0.1;
			statAway[stInd][j] = statAway[stInd][j]/totOdds;
		}
	}
}
