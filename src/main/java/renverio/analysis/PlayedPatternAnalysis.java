/*
 * For each save file in a fixed directory, builds a placeholder 14-game coupon carrying the file's
 * coupon id and date. It then fetches results, coupon info and bet statistics through three
 * workers and estimates, game by game, how many rows share the played outcomes of the first ten
 * games. It compares those estimates with the true counts read from the result's multi-values and
 * prints a colon-separated table under the header from main.
 */
package renverio.analysis;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JLabel;

import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.Game;
import renverio.data.PoolValueItem;
import renverio.data.SaveFileReader;
import renverio.data.WebBetStat;
import renverio.data.WebCouponInfo;
import renverio.data.WebResult;

public class PlayedPatternAnalysis {

	private static final String dir = "C:\\Documents and Settings\\User\\My Documents\\JalleZa\\DataAnalyze\\PlayedAnalysis";
	
	public static void main(String[] args) {
		System.out.println("Sign:1:X:2::Est. rows:Est. rows min:Est. rows max:True rows");
		for (File f : (new File(dir)).listFiles())
		{
			SaveFileReader sfr = new SaveFileReader(f);
			fetchFor(sfr);
		}
	}

	/**
	 * On any fetch exception it prints the trace and returns with no output, so one bad file does
	 * not stop the loop in main.
	 */
	private static void fetchFor(SaveFileReader sfr) {
		Coupon c = null;
		
		Vector<Game> games = new Vector<Game>();
		for (int i=0; i<14; i++)
			games.add(new Game("foo", "foo",null,null));
		// Pool set to SuperToto by default
		c = new Coupon(games, "SuperToto", sfr.getCid(), sfr.getAtDate(), Coupon.SUPERTOTO_ID, null, null, 0, new int[4], 0.10, 0, 0, 0, 50000);
		CouponScore cs = new CouponScore(c);
		
		WebResult wr = new WebResult(cs, null);
		WebCouponInfo wci = new WebCouponInfo(c);
		WebBetStat wbs = new WebBetStat(c, new JLabel());
		int[][] results = null;
		double[][] final_betstats = null;

		
		/* Run getting from web */
		try
		{
			// Each worker is started and then read with get before the next one is started.
			wr.execute();
			results = wr.get();
			//cs is updated too...
			
			results = cs.getScores();
			wci.execute();
			wci.get();
			wbs.execute();
			final_betstats = wbs.get();	
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Failed to fetch results");
			return;
		}
		
		final int nrRows = wci.getNrRows();
		
		// Gives each of the first ten games an outcome index: 0 when the first value is larger, 1
		// when equal, 2 when smaller. The same index picks the bet-share column and is printed as
		// 1, X or 2.
		int[] mini_row = new int[10];
		/* Run minimum row computations */
		for (int i=0; i<10; i++)
		{
			if (results[i][0] > results[i][1])
				mini_row[i] = 0;
			if (results[i][0] == results[i][1])
				mini_row[i] = 1;
			if (results[i][0] < results[i][1])
				mini_row[i] = 2;
		}
		int[][] estimated_rows = new int[10][3];
		// The three values are running products of each game's outcome share, so estimate i covers
		// games 0..i. With shares 50% and 40% and nrRows 10000, the estimates are 5000 and then
		// 2000. Min and max move each share by half a percentage point: 0.495*0.395 gives 1955 and
		// 0.505*0.405 gives 2045.
		double slh = 1;
		double max_slh = 1;
		double min_slh = 1;
		for (int i=0; i<10; i++)
		{
			slh *= (final_betstats[i][mini_row[i]]/100); //  /100 means percent
			min_slh *= (final_betstats[i][mini_row[i]]/100 - 0.005); //  /100 means percent
			max_slh *= (final_betstats[i][mini_row[i]]/100 + 0.005); //  /100 means percent
			
			estimated_rows[i][0] = (int)Math.round(slh * nrRows);
			estimated_rows[i][1] = (int)Math.round(min_slh * nrRows);
			estimated_rows[i][2] = (int)Math.round(max_slh * nrRows);
		}
		
		/* Run script check */
		/* WebResultStuff */
		Vector<Vector<PoolValueItem>> mvals = wr.getMultiValues();
		// After the reversal, the first element of each of the first ten entries gives a true row
		// count, so at least ten entries must be present.
		Collections.reverse(mvals);
		int[] true_rows = new int[10]; 
		for (int i=0; i<10; i++)
		{
			true_rows[i] = mvals.elementAt(i).firstElement().getNumrows();
		}
		
		// Skip coupons where the true row counts of the first levels repeat
		for (int i=0; i<3; i++)
		{
			if (true_rows[i] == true_rows[i+1])
			{
				return;
			}
		}
		
		// The eight colons place nrRows under the last header column, "True rows".
		System.out.println(""+sfr.getCid() +"::::::::"+nrRows);
		// Only five of the ten computed games are printed. Each line holds the sign, three shares
		// as fractions, an empty field, three estimates and the true count, matching the header.
		for (int i=0; i<5; i++)
		{
			if (mini_row[i] == 0)
				System.out.print("1:");
			if (mini_row[i] == 1)
				System.out.print("X:");
			if (mini_row[i] == 2)
				System.out.print("2:");
			
			for (int j=0; j<3; j++)
			{
				System.out.print(final_betstats[i][j]/100+":");
			}
			System.out.print(":");
			for (int j=0; j<3; j++)
			{
				System.out.print(estimated_rows[i][j]+":");
			}
			System.out.print(true_rows[i]);
			
			System.out.println("");
		}
		
		System.out.println("");

	}

}
