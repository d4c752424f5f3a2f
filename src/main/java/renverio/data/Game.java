package renverio.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One game of a coupon: home team, away team, kick-off time and the raw
 * game info (e.g. "Fotboll Premier League"; its first word is the sport).
 * <p>
 * Save line (coupon files): <code>teamA $ teamB $ yyyy-MM-dd HH:mm $ info</code>,
 * an empty field for a missing date.
 * JSON: <code>{"teamA":..,"teamB":..,"date":"yyyy-MM-dd HH:mm","info":..}</code>,
 * no "date" for a missing date.
 */
public class Game {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm";

	private String teamA;
	private String teamB;
	private Date atTime;
	private String gameInfo;

	/**
	 * A game from its teams, kick-off time (may be null) and info (may be null).
	 */
	public Game(String teamA, String teamB, Date atTime, String gameInfo) {
		this.teamA = teamA;
		this.teamB = teamB;
		this.atTime = atTime;
		// A null info is kept as "", so the save line and the JSON never contain "null".
		this.gameInfo = gameInfo == null ? "" : gameInfo;
	}

	/**
	 * Parses a line written by {@link #toSaveStr()}.
	 * @throws IllegalArgumentException when the line is no game line
	 */
	public Game(String line) {
		// The limit -1 keeps an empty last field, so a line with empty info still splits into four
		// parts.
		String[] parts = line.split("\\$", -1);
		// Both team names are required; the date and info may be empty.
		if (parts.length != 4 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty()) {
			throw new IllegalArgumentException("Not a game line: " + line);
		}
		// Trimming undoes the spaces that toSaveStr writes around each '$'.
		teamA = parts[0].trim();
		teamB = parts[1].trim();
		atTime = parseDate(parts[2].trim());
		gameInfo = parts[3].trim();
	}

	/**
	 * Builds a game from the JSON made by {@link #toJSON()}.
	 */
	public Game(JSONData jGame) {
		// Missing keys give empty values rather than an exception, unlike the line form.
		teamA = jGame.containsKey("teamA") ? jGame.get("teamA").getStr() : "";
		teamB = jGame.containsKey("teamB") ? jGame.get("teamB").getStr() : "";
		atTime = jGame.containsKey("date") ? parseDate(jGame.get("date").getStr()) : null;
		gameInfo = jGame.containsKey("info") ? jGame.get("info").getStr() : "";
	}

	private static Date parseDate(String s) {
		// An empty date is null, the reverse of fmt writing "".
		if (s.isEmpty()) {
			return null;
		}
		try {
			// A new SimpleDateFormat is made each time, since one instance is not safe to share
			// between threads.
			return new SimpleDateFormat(DATE_FORMAT).parse(s);
		} catch (ParseException e) {
			// A bad date fails with IllegalArgumentException, like any other bad line.
			throw new IllegalArgumentException("Bad game date: " + s);
		}
	}

	private String fmt(String pattern) {
		return atTime == null ? "" : new SimpleDateFormat(pattern).format(atTime);
	}

	/**
	 * @return the game as one line of a coupon file
	 */
	public String toSaveStr() {
		return teamA + " $ " + teamB + " $ " + fmt(DATE_FORMAT) + " $ " + gameInfo;
	}

	/**
	 * @return the game as JSON, for the save files
	 */
	public JSONData toJSON() {
		JSONData jGame = new JSONData(JSONData.DICT);
		jGame.addDictElem("teamA", JSONData.mk(teamA));
		jGame.addDictElem("teamB", JSONData.mk(teamB));
		if (atTime != null) {
			jGame.addDictElem("date", JSONData.mk(fmt(DATE_FORMAT)));
		}
		jGame.addDictElem("info", JSONData.mk(gameInfo));
		return jGame;
	}

	/**
	 * @return the home team
	 */
	public String getTeamA() {
		return teamA;
	}

	/**
	 * @return the away team
	 */
	public String getTeamB() {
		return teamB;
	}

	/**
	 * @return the kick-off time, or null
	 */
	public Date getAtTime() {
		return atTime;
	}

	/**
	 * @return the raw game info: sport, then league
	 */
	public String getGameInfo() {
		return gameInfo;
	}

	/**
	 * @return the small info text shown under the team names: kick-off and info
	 */
	public String getInfo() {
		// trim drops the leading spaces when there is no date.
		return (fmt("EEE d/M HH:mm") + "  " + gameInfo).trim();
	}

	/**
	 * @return "Home - Away" followed by the kick-off time
	 */
	public String gameWithDate() {
		return (this + "  " + fmt("d/M HH:mm")).trim();
	}

	/**
	 * @return the label with each team name cut to at most 10 characters
	 */
	public String toShortString() {
		return shorten(teamA) + " - " + shorten(teamB);
	}

	private static String shorten(String team) {
		// For example, "Manchester United" becomes "Manchester".
		return team.length() > 10 ? team.substring(0, 10) : team;
	}

	/**
	 * @return the game's label, "Home - Away"
	 */
	@Override
	public String toString() {
		return teamA + " - " + teamB;
	}
}
