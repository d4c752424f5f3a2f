package renverio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The update rules that CouponScore and the result panels rest on.
 */
public class GameScoreTest {

	@Test
	public void updateRules() {
		Coupon c = new Coupon("Stryktipset", "1.4321", null, 1, 4321, -1, new java.util.Vector<Game>());
		c.getGames().add(new Game("A", "B", null, null));
		c.getGames().add(new Game("C", "D", null, null));
		c.getGames().add(new Game("E", "F", null, null));
		CouponScore cs = new CouponScore(c);
		int[] row = {0, 1, 2};

		// not started: no score, no sign correct
		assertEquals(-1, cs.getScore(0).getHome());
		assertFalse(cs.getGameScore(0).correct(0) || cs.getGameScore(0).correct(1) || cs.getGameScore(0).correct(2));
		assertFalse(new GameScore(0, 0, 0, null).correct(1));

		// live 2-1 counts, then the official 1-1 is not overwritten by a late live 2-1
		cs.update(0, 2, 1, 4, 70);
		// Row 1-X-2 against a live 2-1 in game 0: sign 1 is right, so the score is 1, but no game
		// has ended.
		assertEquals(1, cs.score(row));
		assertEquals(0, cs.endedScore(row));
		cs.update(0, 1, 1, 30);
		// Once the game is reported with status 30, a status-10 live update is refused and changes
		// nothing.
		assertFalse(cs.getGameScore(0).update(2, 1, 10, 0));
		assertEquals("1 - 1", cs.getGameScore(0).toString());
		assertEquals(30, cs.getStatus(0));
		assertTrue(cs.getGameScore(0).isReported());

		// a cancelled game counts every sign as correct
		cs.update(1, 0, 0, 31);
		assertTrue(cs.getGameScore(1).correct(0) && cs.getGameScore(1).correct(2));
		// Game 1 is cancelled and counts for every sign, and game 2 has no score, so only game 0
		// is wrong.
		assertEquals(1, cs.confirmedWrongs(row)); // only game 0 (1-1 against sign 1)
		assertEquals(1, cs.reportedScore(row));

		// postponed: not started, and a copy is independent
		cs.update(2, 20);
		assertFalse(cs.getGameScore(2).isStarted());
		GameScore copy = cs.getGameScore(2).mkCopy();
		assertFalse(cs.getGameScore(2).update(20));
		assertTrue(cs.getGameScore(2).update(0, 2, 30, 0));
		// The copy keeps status 20 after the original has moved on to 30.
		assertEquals(20, copy.getStatus());
		// With game 2 at 0-2, all three games are reported.
		assertEquals(3, cs.getNbrReported());
	}
}
