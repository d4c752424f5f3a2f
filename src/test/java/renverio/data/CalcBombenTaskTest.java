/*
 * Checks CalcBombenTask on two-game cases small enough to count by hand. coupon() gives two null
 * games and a played-row count, pct() pads goal shares to eleven entries, and bets() copies the
 * same home and away shares into both games. Each task runs through execute and get, and the
 * assertions trace the pot, play counts, odds and expected wins back to these inputs. The sort
 * order is a static setting of BombenRow, so each test sets it before it runs a task.
 */
package renverio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingWorker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Rules of CalcBombenTask: enumeration up to the maximums, the filter,
 * values, ordering and the exact play counts of a played-combinations file.
 */
public class CalcBombenTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Coupon coupon(int playedRows) {
		Vector<Game> games = new Vector<Game>();
		games.add(null);
		games.add(null);
		Coupon c = new Coupon("Bomben", "1", null, 30, 1234, 1, games);
		// The played rows times the payback 0.6 give the pot, e.g. 1000 played rows give 600.
		c.setPlayedRows(playedRows);
		return c;
	}

	/** Goal shares 0..10 in percent, the first ones given. */
	private static double[] pct(double... first) {
		double[] v = new double[11];
		System.arraycopy(first, 0, v, 0, first.length);
		return v;
	}

	private static double[][][] bets(double[] home, double[] away) {
		double[][][] b = new double[2][11][2];
		for (int g = 0; g < 2; g++)
			for (int i = 0; i < 11; i++) {
				b[g][i][0] = home[i];
				b[g][i][1] = away[i];
			}
		return b;
	}

	@Test
	public void filteredRowsAreValuedAndSortedBestFirst() throws Exception {
		// 2 games, at most 1 goal each side: 16 rows, at most two 1:s -> 11 pass
		int[] lows = new int[11];
		int[] highs = {4, 2, 4, 4, 4, 4, 4, 4, 4, 4, 4};
		double[][] valHome = {pct(50, 50), pct(40, 60)};
		double[][] valAway = {pct(50, 50), pct(50, 50)};
		// With bet shares 0.8 for no goal and 0.2 for one, a row with two 1:s is played 1000 * 0.2
		// * 0.2 * 0.8 * 0.8 = 25.6 times, and 600 / 25.6 = 23.4375; a single 1 is played 102.4
		// times, about 5.9 in odds, below the 15 given, so its odds are 0.
		double[][][] betData = bets(pct(80, 20), pct(80, 20));
		// pot 600: two 1:s are played 25.6 times (odds 23.4375), one 1 pays < 15 (odds 0)
		CalcBombenTask t = new CalcBombenTask(coupon(1000), new int[] {1, 1}, new int[] {1, 1}, betData,
				new double[2][11][11], valHome, valAway, null, new BombenFilter(lows, highs),
				0.6, 0, 15, 0, false);
		final Vector<Object> events = new Vector<Object>();
		t.addPropertyChangeListener(e -> events.add(e.getNewValue()));
		BombenRow.setSortByEW();
		t.execute();
		Vector<BombenRow> rows = t.get();
		// Of the 11 rows that pass, only the six with exactly two 1:s have odds, so only they are
		// kept.
		assertEquals(600, t.potSize(), 1e-9);
		assertEquals(11, t.getPassRows());
		assertEquals(6, t.getPosRows());
		assertEquals(6, rows.size());
		for (int i = 0; i < 3; i++) {
			assertEquals(1, rows.get(i).getRow()[2]);
			// The row probability is 0.5 * 0.5 * 0.6 * 0.5 = 0.075 when the third score is 1,
			// giving 0.075 * 600 / 25.6 - 1; the safe value adds this row itself, 26.6.
			assertEquals(0.075 * 600 / 25.6 - 1, rows.get(i).getExpWin(), 1e-9);
			assertEquals(0.075 * 600 / 26.6 - 1, rows.get(i).getExpWinSafe(), 1e-9);
		}
		for (int i = 3; i < 6; i++)
			assertEquals(0.05 * 600 / 25.6 - 1, rows.get(i).getExpWin(), 1e-9);
		long end = System.currentTimeMillis() + 5000;
		// Property change events reach listeners on the event thread after get has returned, so
		// they are polled for up to five seconds.
		while (!events.contains(SwingWorker.StateValue.DONE) && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertTrue(events.contains(100));
		assertTrue(events.contains(SwingWorker.StateValue.DONE));

		// Negative rows allowed: all 11, sorted by probability when asked
		t = new CalcBombenTask(coupon(1000), new int[] {1, 1}, new int[] {1, 1}, betData,
				new double[2][11][11], valHome, valAway, null, new BombenFilter(lows, highs),
				0.6, 0, 15, 0, true);
		// Sorted by probability, the four rows with the third score 1 and at most one other 1 come
		// first at 0.075.
		BombenRow.setSortBySlh();
		t.execute();
		rows = t.get();
		// Reset to the expected-win order, since the setting is static and outlives this test.
		BombenRow.setSortByEW();
		assertEquals(11, rows.size());
		for (int i = 0; i < 4; i++)
			assertEquals(0.075, rows.get(i).getValSlh(), 1e-9);
		for (int i = 1; i < rows.size(); i++)
			assertTrue(rows.get(i - 1).getValSlh() >= rows.get(i).getValSlh());
	}

	@Test
	public void exactPlayCountsFromPlayedCombinationsFile() throws Exception {
		File f = tmp.newFile("pc_p7_d1234.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(f));
		zos.putNextEntry(new ZipEntry("pc.txt"));
		// A header with the sales and a count of three lines, each line a play count and the four
		// scores it covers.
		zos.write(("productId=7;drawId=1234;time=2026-12-10 12:00:00;closed=False;sales=10;combinations=3\n"
				+ "6000;1,0,0,0\n1200;0,0,0,0\n1500;1,1,1,1\n").getBytes("UTF-8"));
		zos.close();
		BombenDataFile bdf = new BombenDataFile(f);
		int[] highs = {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4};
		double[][] val = {pct(50, 50), pct(50, 50)};
		// Bet statistics say nothing: the file's counts decide
		CalcBombenTask t = new CalcBombenTask(coupon(0), new int[] {1, 1}, new int[] {1, 1},
				new double[2][11][2], null, val, val, bdf, new BombenFilter(new int[11], highs),
				0.6, 0, 15, 100, true);
		BombenRow.setSortByEW();
		t.execute();
		Vector<BombenRow> rows = t.get();
		assertEquals(16, rows.size());
		assertEquals(1, t.getNumRowsForRow("1000"));
		assertEquals(5, t.getNumRowsForRow("0000"));
		assertEquals(4, t.getNumRowsForRow("1111"));
		assertEquals(0, t.getNumRowsForRow("0101"));
		// Pot is sales 10 * payback 0.6 plus the 100 given: 106.
		assertEquals(10 * 0.6 + 100, t.potSize(), 1e-9);
		for (BombenRow br : rows) {
			String key = "" + br.getRow()[0] + br.getRow()[1] + br.getRow()[2] + br.getRow()[3];
			int n = t.getNumRowsForRow(key);
			// Every row's share, odds and safe odds follow from its count in the file alone, with
			// one play as the least divisor for the odds.
			assertEquals(n / 10.0, br.getBetSlh(), 1e-9);
			assertEquals(106.0 / Math.max(n, 1), br.getBetOdds(), 1e-9);
			assertEquals(106.0 / (n + 1), br.getBetOddsSafe(), 1e-9);
		}
		// Unplayed rows pay the whole pot and come first; 0-0,0-0 pays 21.2 and is last
		assertEquals(106.0 / 16 - 1, rows.firstElement().getExpWin(), 1e-9);
		// An unplayed row pays 106 and has probability 1/16, giving 106 / 16 - 1; the 0-0,0-0 row
		// is played 5 times, 106 / 5 = 21.2.
		assertEquals(21.2 / 16 - 1, rows.lastElement().getExpWin(), 1e-9);
	}
}
