/*
 * Checks that save files written by RegularSaveFile and BombenSaveFile come back from SaveFile.mk
 * as the same subclass with the same save string, and checks how FileOPs.readFile and JSONData
 * handle line breaks and string escapes. Each round-trip test builds a coupon with coupon(),
 * writes it into a new file in the temporary folder through writeAndRead, and then checks the
 * fields its file type holds. The TemporaryFolder rule gives each test a new folder, so file names
 * may repeat across tests.
 */
package renverio.savefile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import renverio.data.Coupon;
import renverio.data.Game;
import renverio.data.HedgeRow;
import renverio.data.JSONData;
import renverio.util.FileOPs;

/**
 * .rwsx files written by RegularSaveFile and BombenSaveFile are read back equal by SaveFile.mk.
 */
public class SaveFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Game i kicks off at hour "1" + i, so 8 games run from 10:00 to 17:00; a bombenNr of -1 is
	 * used for the coupons that are not Bomben.
	 */
	private static Coupon coupon(String name, int nGames, int bombenNr) throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Vector<Game> games = new Vector<Game>();
		for (int i = 0; i < nGames; i++) {
			games.add(new Game("Home " + i, "Away/" + i, sdf.parse("2026-12-12 1" + i + ":00"), "Fotboll Allsvenskan"));
		}
		return new Coupon(name, "", sdf.parse("2026-12-12 00:00"), 1, 4321, bombenNr, games);
	}

	/**
	 * Compares game 1 as well as the whole save string, so a coupon needs at least two games.
	 */
	private SaveFile writeAndRead(SaveFile savF, Class<?> expected) throws Exception {
		savF.writeToFile();
		SaveFile read = SaveFile.mk(savF.getFile());
		assertTrue(expected.isInstance(read));
		assertEquals(savF.savString(), read.savString());
		assertEquals(savF.getCoupon().getGames().elementAt(1).toSaveStr(),
				read.getCoupon().getGames().elementAt(1).toSaveStr());
		return read;
	}

	@Test
	public void regularSaveFileRoundTrip() throws Exception {
		Coupon c = coupon("Stryktipset", 3, -1);
		double[][] vals = {{50, 30, 20}, {40, 35, 25}, {10, 20, 70}};
		double[][] bets = {{55.5, 25, 19.5}, {33, 33, 34}, {5, 15, 80}};
		int[][] rows = {{0, 1, 2}, {2, 2, 0}};
		File f = tmp.newFile("STR_261212.rwsx");
		RegularSaveFile read = (RegularSaveFile) writeAndRead(
				new RegularSaveFile(f, c, vals, bets, rows, null, null), RegularSaveFile.class);
		// 4321 is the fourth value that coupon() passes to Coupon.
		assertEquals(4321, read.getCoupon().getSVSRound());
		assertArrayEquals(rows, read.getRows());
		// The doubles pass through text, so they are compared within 1e-9.
		assertArrayEquals(bets[0], read.getBetstats()[0], 1e-9);
	}

	@Test
	public void readFileKeepsLineBreaksAndTellsWhyItFailed() throws Exception {
		File f = tmp.newFile("two.txt");
		Files.write(f.toPath(), "{\"a\":1,\n\"b\":2}\n".getBytes(StandardCharsets.UTF_8));
		// The text must come back unchanged, with its inner and trailing newline.
		assertEquals("{\"a\":1,\n\"b\":2}\n", FileOPs.readFile(f));
		try {
			FileOPs.readFile(new File(tmp.getRoot(), "missing.rwsx"));
			// An AssertionError is not an UncheckedIOException, so the catch below lets it fail
			// the test.
			throw new AssertionError("no error");
		} catch (UncheckedIOException e) {
			assertTrue(e.getCause() instanceof FileNotFoundException);
		}
	}

	@Test
	public void jsonStringsKeepTheirEscapes() {
		// After Java unescapes the literal, the JSON holds "C:\\", which parses to C: followed by
		// one backslash.
		JSONData j = JSONData.parseTerm("{\"a\":\"C:\\\\\",\"b\":\"x\\ny \\u00e5\\\"\"}");
		assertEquals("C:\\", j.get("a").getStr());
		assertEquals("x\ny \u00e5\"", j.get("b").getStr());
		// toString must escape again, or this second parse would not match.
		JSONData again = JSONData.parseTerm(j.toString());
		assertEquals(j.get("a").getStr(), again.get("a").getStr());
		assertEquals(j.get("b").getStr(), again.get("b").getStr());
	}

	@Test
	public void hedgesSurviveTopptipsetSaveFile() throws Exception {
		Coupon c = coupon("Topptipset", 8, -1);
		int[][] rows = {{0, 1, 2, 0, 1, 2, 0, 1}};
		Vector<HedgeRow> hedge = new Vector<HedgeRow>();
		hedge.add(new HedgeRow(new int[][] {{1, 1}, {4, 2}}, 0, 12.5, 4.25, c));
		hedge.add(new HedgeRow(new int[][] {{0, 0}, {2, 2}, {7, 1}}, 0, 40.0, 1.5, c));
		File f = tmp.newFile("T_261212.rwsx");
		RegularSaveFile read = (RegularSaveFile) writeAndRead(
				new RegularSaveFile(f, c, null, null, rows, new int[] {3}, hedge), RegularSaveFile.class);
		assertEquals(2, read.getHedge().size());
		for (int i = 0; i < hedge.size(); i++) {
			assertArrayEquals(hedge.get(i).getRow(), read.getHedge().get(i).getRow());
			assertEquals(hedge.get(i).getOdds(), read.getHedge().get(i).getOdds(), 1e-9);
			assertEquals(hedge.get(i).getProb(), read.getHedge().get(i).getProb(), 1e-9);
		}
		assertEquals(3, read.getToppMulFactors()[0]);
	}

	@Test
	public void bombenSaveFileRoundTrip() throws Exception {
		Coupon c = coupon("Bomben", 2, 7);
		// Bomben keeps 11 values per game and an 11 by 11 score table.
		double[][] vals = new double[2][11];
		double[][] bets = new double[2][11];
		double[][][] score = new double[2][11][11];
		for (int i = 0; i < 11; i++) {
			vals[0][i] = i * 1.5;
			bets[1][i] = 11 - i;
			// Fills game 1's anti-diagonal; score[1][3][7] is 7.25 + 3 = 10.25, checked by the row
			// compared below.
			score[1][i][10 - i] = 7.25 + i;
		}
		int[][][] rows = {{{1, 0}, {2, 2}}, {{0, 3}, {10, 1}}};
		File f = tmp.newFile("B_261212_2A.rwsx");
		BombenSaveFile read = (BombenSaveFile) writeAndRead(new BombenSaveFile(f, c, new int[] {4, 5},
				new int[] {3, 4}, vals, vals, bets, bets, score, rows), BombenSaveFile.class);
		assertEquals(7, read.getCoupon().getBombenNr());
		assertArrayEquals(rows, read.getRows());
		assertArrayEquals(score[1][3], read.getValuationsScore()[1][3], 1e-9);
		// The coupon's default name matches the name the file was created with, less .rwsx.
		assertEquals("B_261212_2A", read.getCoupon().getDefaultFileName());
	}
}
