package renverio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JLabel;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIn;

/**
 * The Svenska Spel results and played-combinations rules that Renverio's
 * follow-up and Bomben jobs rest on, against the web stand-in.
 */
public class SvsWebDataTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStandIn() {
		StandIn.startOnce();
	}

	/** A round being played: result page for finished games, live service for the rest and the prognosis. */
	@Test
	public void resultsOfARoundBeingPlayed() throws Exception {
		File alias = tmp.newFile("alias.txt");
		// One alias line; the results must still match every game with it in place.
		Files.write(alias.toPath(), "Inter => Internazionale\n".getBytes("UTF-8"));
		CouponScore cs = new CouponScore(SvSXML.getCoupon(2, 1230));
		WebResult wr = new WebResult(cs, alias.getPath());
		wr.execute();
		// SwingWorker.get waits for the work to end and rethrows any failure from it.
		wr.get();
		// game 7 is live: the live-score pages give its minute (90', second half)
		int[] status = {30, 30, 30, 30, 30, 32, 4};
		int[][] score = {{3, 1}, {2, 0}, {1, 1}, {0, 1}, {2, 2}, {1, 0}, {1, 0}};
		for (int i = 0; i < status.length; i++) {
			assertEquals("game " + i, status[i], cs.getStatus(i));
			assertEquals("game " + i, score[i][0], cs.getScore(i).getHome());
			assertEquals("game " + i, score[i][1], cs.getScore(i).getAway());
		}
		// Four payout levels; the top one is 13 rights worth about 184220, matched to within half
		// a unit.
		assertEquals(4, wr.getValues().size());
		assertEquals(13, wr.getValues().get(0).getRights());
		assertEquals(184220, wr.getValues().get(0).getValue(), 0.5);
	}

	/** A finished game whose result cell is still empty: the update reads the games around it. */
	@Test
	public void resultPageWithAnEmptyResultCell() throws Exception {
		File dir = tmp.newFolder("data", "svenskaspel");
		Files.write(new File(dir, "stryktipset-4999.txt").toPath(), ("product = Stryktipset\nproduct_id = 1\n"
				+ "round = 4999\nclosing = 2026-12-12 15:59:00\nopen = no\nturnover = 1000\n"
				+ "game = Premier League | 2026-12-12 16:00:00 | Arsenal | Chelsea | 40 30 30 | 2-1 | final\n"
				+ "game = Premier League | 2026-12-12 16:00:00 | Everton | Liverpool | 40 30 30 | | final\n"
				+ "game = Premier League | 2026-12-12 16:00:00 | Fulham | Brentford | 40 30 30 | 0-2 | final\n"
				+ "payout = 13 | 2 | 1000\n").getBytes("UTF-8"));
		// Points standin.data at this test's folder; it is cleared in finally so later tests do
		// not see it.
		System.setProperty("standin.data", dir.getParent());
		try {
			CouponScore cs = new CouponScore(SvSXML.getCoupon(1, 4999));
			WebResult wr = new WebResult(cs, null);
			wr.execute();
			wr.get();
			// The games on each side of the empty cell still get final status and their 2-1 and
			// 0-2.
			assertEquals(30, cs.getStatus(0));
			assertEquals(2, cs.getScore(0).getHome());
			assertEquals(30, cs.getStatus(2));
			assertEquals(2, cs.getScore(2).getAway());
		} finally {
			System.clearProperty("standin.data");
		}
	}

	/** The played-combinations zip: downloaded as bytes with state events only; a missing draw is no file. */
	@Test
	public void playedCombinationsFile() throws Exception {
		String url = "https://svenskaspel.se/cas/getfile.aspx?file=playedcombinations&productid=7&drawid=";
		File dest = new File(tmp.getRoot(), "pc_p7_d5122.zip");
		Set<String> events = new HashSet<String>();
		HttpFileReader hr = new HttpFileReader(url + 5122, dest.getPath(), new JLabel());
		// Every property name fired is recorded; over both downloads only "state" may appear.
		hr.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		hr.execute();
		hr.get();
		assertTrue(hr.gotFileOk());
		BombenDataFile bdf = new BombenDataFile(dest);
		assertTrue(bdf.isReadOk());
		assertTrue(bdf.isClosed());
		assertEquals(5122, bdf.getDrawId());
		assertEquals(46, bdf.getSales());
		assertEquals(8, bdf.getCombinations());

		File none = new File(tmp.getRoot(), "pc_p7_d9999.zip");
		hr = new HttpFileReader(url + 9999, none.getPath(), new JLabel());
		hr.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		hr.execute();
		hr.get();
		assertFalse(hr.gotFileOk());
		// A draw the service lacks leaves no file behind, not even an empty one.
		assertFalse(none.exists());
		// Property change events reach listeners later on the event thread; the pause lets the
		// last ones arrive before the set is checked.
		Thread.sleep(200);
		assertEquals(java.util.Collections.singleton("state"), events);
	}
}
