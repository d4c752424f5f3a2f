package renverio.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Vector;

import org.junit.Test;

import jalleza.data.CalcPctWinTask2;
import jalleza.data.RowScore;
import renverio.savefile.BombenSaveFile;

/** Win chances against small cases counted by hand. */
public class CalcPctWinTaskTest {

	/**
	 * A coupon of n games with placeholder teams and dates; the tests below depend only on how
	 * many games it holds.
	 */
	private static Coupon coupon(int n) {
		Vector<Game> games = new Vector<Game>();
		for (int i = 0; i < n; i++)
			games.add(new Game("A" + i, "B" + i, new Date(), ""));
		return new Coupon("Test", "1", new Date(), 0, 0, 0, games);
	}

	/** values[game][0] is the valuation, [1] the bet statistics (which must not count). */
	private static double[][][] values(double[]... valuations) {
		// Every game's bet statistics are fixed at .9/.05/.05, far from any valuation used, so
		// chances computed from them would miss the expected numbers.
		double[][][] v = new double[valuations.length][][];
		for (int i = 0; i < v.length; i++)
			v[i] = new double[][] { valuations[i], { 0.9, 0.05, 0.05 } };
		return v;
	}

	/**
	 * Runs the task on the calling thread and requires every value to be present before the four
	 * chances are returned.
	 */
	private static double[] run(CalcPctWinTask t) throws Exception {
		t.run();
		assertTrue(t.hasAllNeededValues());
		return t.get();
	}

	@Test
	public void winChances() throws Exception {
		double[][][] v = values(new double[] { 0.5, 0.3, 0.2 }, new double[] { 0.6, 0.3, 0.1 });
		// one row 1-1: both right .5*.6, one wrong .5*.4+.5*.6, both wrong .5*.4
		assertArrayEquals(new double[] { 30, 50, 20, 0 },
				run(new CalcPctWinTask(coupon(2), v, new int[][] { { 0, 0 } })), 1e-9);
		// rows 1-1 and 1-X: an outcome counts once per level, in every level some row reaches
		// 2 right: 11, 1X; 1 right: 11, 1X, 12, X1, 21, XX, 2X; 0 right: X1, X2, 21, 22, XX, 2X
		assertArrayEquals(new double[] { 45, 95, 50, 0 },
				run(new CalcPctWinTask(coupon(2), v, new int[][] { { 0, 0 }, { 0, 1 } })), 1e-9);
		// game 0 finished as 1: row 1-1 has it right, row X-X has it wrong
		int[][] rows = { { 0, 0 }, { 1, 1 } };
		// 2 right: game 1 = 1 (.6); 1 right: game 1 = X or 2 with row 1, X with row 2 (.4);
		// 0 right: game 1 = 1 or 2 with row 2 (.7)
		assertArrayEquals(new double[] { 60, 40, 70, 0 },
				run(new CalcPctWinTask(coupon(2), v, rows, new int[] { 1, 0 }, new int[] { 10, 0 })), 1e-9);
		// The finished results must not be written into the caller's rows: row 2 is still X-X
		// afterwards.
		assertArrayEquals("the rows given stay as they were", new int[] { 1, 1 }, rows[1]);
		// a valuation that is not a distribution (a sum above 1.2) is missing
		CalcPctWinTask t = new CalcPctWinTask(coupon(1), values(new double[] { 1, 1, 1 }), new int[][] { { 0 } });
		t.run();
		assertFalse(t.hasAllNeededValues());
		// JalleZa's task on a save file that is not a regular one has no chances to give
		CalcPctWinTask2 b = new CalcPctWinTask2(new BombenSaveFile(coupon(1)), null, new RowScore[0]);
		b.run();
		assertFalse(b.hasAllNeededValues());
		assertArrayEquals(new double[4], b.get(), 0);
	}
}
