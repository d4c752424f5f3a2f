/*
 * Checks that a coupon file written as a header line (name $ date $ id) followed by one save line
 * per game is read back by Coupon(File) with the same type, id, date and games. It also checks
 * that a missing file throws, and how a coupon built in code prints itself and finds its previous
 * id.
 */
package renverio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A coupon file as WebGetCoupons writes it (header line, one Game.toSaveStr line
 * per game) is read back by Coupon(File) with the same games.
 */
public class CouponFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void couponFileRoundTrip() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Vector<Game> games = new Vector<Game>();
		games.add(new Game("Malmö FF", "AIK", sdf.parse("2026-12-12 15:00"), "Fotboll Allsvenskan"));
		games.add(new Game("Real Madrid", "Barcelona", sdf.parse("2026-12-12 21:00"), "Fotboll La Liga"));
		// A game with no time and no info must also survive the round trip; its time stays null.
		games.add(new Game("foo", "bar", null, null));
		String text = "SuperToto Extra $ 12.12.2026 $ 1756\r\n";
		for (Game g : games) {
			text += g.toSaveStr() + "\r\n";
		}
		// the game block ends at the first line that is no game
		text += "-----\r\nNot $ a game\r\n";
		File f = tmp.newFile("SuperToto_Extra_2026-12-12-1756");
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));

		Coupon c = new Coupon(f);
		assertEquals(Coupon.SUPERTOTOEXTRA_ID, c.getType());
		assertEquals("1756", c.getId());
		assertEquals("2026-12-12", new SimpleDateFormat("yyyy-MM-dd").format(c.getDate()));
		assertEquals(games.size(), c.getNumGames());
		for (int i = 0; i < games.size(); i++) {
			Game g = c.getGames().elementAt(i);
			// Games are compared through their save string, time and text.
			assertEquals(games.elementAt(i).toSaveStr(), g.toSaveStr());
			assertEquals(games.elementAt(i).getAtTime(), g.getAtTime());
			assertEquals(games.elementAt(i).toString(), g.toString());
		}
		// The game info keeps its words, with the sport as the first.
		assertEquals("Fotboll", c.getGames().elementAt(0).getGameInfo().split(" ")[0]);
		assertNull(c.getGames().elementAt(2).getAtTime());
	}

	@Test(expected = IllegalArgumentException.class)
	public void missingCouponFileIsAnError() {
		// A file that does not exist must be refused with IllegalArgumentException.
		new Coupon(new File(tmp.getRoot(), "no such coupon"));
	}

	@Test
	public void couponFromTheWebShowsItsDateAndPreviousId() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Coupon c = new Coupon("Europatipset", "1231", sdf.parse("2026-12-19"), 2, 1231, -1, new Vector<Game>());
		assertEquals("Europatipset- 19.12.2026", c.toString());
		// With no earlier coupons in the list, the previous id is the date seven days before, in
		// year-month-day form.
		assertEquals("2026-12-12", c.getPreviousCouponId(new Vector<Coupon>()));
	}
}
