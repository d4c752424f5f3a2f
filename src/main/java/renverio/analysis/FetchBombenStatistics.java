/*
 * Walks a fixed range of round numbers for one pool id and prints a '#'-separated line per usable
 * round: round, date, game type, game count, first prognosis value and every game's score joined
 * by ';'.
 */
package renverio.analysis;

import java.text.SimpleDateFormat;
import java.util.Vector;

import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.GameScore;
import renverio.data.PoolValueItem;
import renverio.data.SvSXML;
import renverio.util.Pair;

public class FetchBombenStatistics {

	public static void main(String[] args) {
		int pid = 30;
		SimpleDateFormat sdf = null;
		for (int round = 4858; round < 6400; round++)
		{
			Coupon c = SvSXML.getCoupon(pid, round);
			CouponScore cs = new CouponScore(c);
			Pair<Vector<PoolValueItem>, int[]> res = SvSXML.getLivePrognosis(cs);
			// The empty check guards the elementAt(0) read below; such a round is logged to stderr
			// and skipped.
			if (res.getFst().size() < 1)
			{
				System.err.println("ERR on " + round); continue;
			}
			
			// Only the first space-separated word of the first game's info counts: one starting
			// with "Fotb" becomes "Fotboll", anything else "Other".
			String gameType = c.getGames().elementAt(0).getGameInfo().trim().split(" ")[0];
			if (gameType.startsWith("Fotb"))
				gameType = "Fotboll";
			else
				gameType = "Other";
			// Skips rounds whose reported count differs from the coupon's game count, so each
			// printed line carries a full score list.
			if (cs.getNbrReported() != c.getNumGames())
			{
				System.err.println("WARN on " + round); continue;
			}
			
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			System.out.print(""+round + " # " + sdf.format(c.getDate())+" # "+ gameType +" # "+c.getNumGames()+" # "+res.getFst().elementAt(0).getValue()+ " # "+prtScore(cs.getGameScore(0)));
			for (int i = 1; i < c.getNumGames(); i++)
			{
				System.out.print(" ; "+prtScore(cs.getGameScore(i)));
			}
			System.out.println();
		}
	}

	/**
	 * A negative goal count on either side prints the fixed marker; otherwise 2 and 1 give "2-1".
	 */
	private static String prtScore(GameScore gs)
	{
		if (gs.getScore().getHome() < 0 || gs.getScore().getAway() < 0)
			return "Inställd";
		return ""+gs.getScore().getHome()+"-"+gs.getScore().getAway();
	}
	
}
