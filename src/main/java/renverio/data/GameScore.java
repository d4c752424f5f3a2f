package renverio.data;

import java.util.Date;

/**
 * The score and status of one game as the result sources report it.
 * <p>
 * Status codes: 0 not started (or unknown), 2 first half, 3 half time,
 * 4 second half, 5 after extra time or penalties, 10 ended (live source),
 * 20 postponed, 30 official result, 31 cancelled, 32 result drawn by lot ("L").
 * 30, 31 and 32 come from the pool operator and are never overwritten by a
 * live status. A cancelled game counts every sign as correct.
 */
public class GameScore {

	private Score score;
	private int status;
	private int gameMinute;
	private Date startsAt;

	/**
	 * A score with the given goals and status.
	 */
	public GameScore(int home, int away, int status, Date startsAt) {
		this.score = Score.mk(home, away);
		this.status = status;
		this.startsAt = startsAt;
	}

	/**
	 * A game with no score yet (-1 - -1), not started.
	 */
	public GameScore(Date startsAt) {
		this(-1, -1, 0, startsAt);
	}

	/**
	 * Takes a reported score, unless it is a live one and an official result is known.
	 * @return whether score, status or minute changed
	 */
	public boolean update(int home, int away, int status, int gameMinute) {
		// A live status (below 30) never replaces an operator result, but a new operator status
		// (30 and up) always goes through, so an official result can still be corrected. Nothing
		// is stored in that case.
		if (isReported() && status < 30) {
			return false;
		}
		// Compared before the fields are overwritten, so this is measured against the old values.
		boolean changed = home != score.getHome() || away != score.getAway()
				|| status != this.status || gameMinute != this.gameMinute;
		score = Score.mk(home, away);
		this.status = status;
		this.gameMinute = gameMinute;
		return changed;
	}

	/**
	 * Takes a reported status (e.g. postponed), keeping the score.
	 * @return whether the status changed
	 */
	public boolean update(int status) {
		// Score and minute stay the same, so only the status can differ. After an operator result,
		// a live status is still ignored.
		return update(score.getHome(), score.getAway(), status, gameMinute);
	}

	/**
	 * @return whether the sign (0 = 1, 1 = X, 2 = 2) is correct now; false before the game starts
	 */
	public boolean correct(int sign) {
		// A cancelled game counts every sign as correct, even with no score (-1 - -1).
		if (status == 31) {
			return true;
		}
		return isStarted() && score.correct(sign);
	}

	/**
	 * @return whether the game has started (or has a result)
	 */
	public boolean isStarted() {
		// Postponed (20) counts as not started, while the operator codes 30 to 32 count as
		// started.
		return status != 0 && status != 20;
	}

	/**
	 * @return whether the game is over (live or official)
	 */
	public boolean isEnded() {
		return status == 10 || isReported();
	}

	/**
	 * @return whether the pool operator has reported the result
	 */
	public boolean isReported() {
		return status >= 30;
	}

	/**
	 * @return the played minute, 0 when unknown
	 */
	public int getGameMinute() {
		return gameMinute;
	}

	/**
	 * @return the status code
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return the kick-off time, or null
	 */
	public Date getStartsAt() {
		return startsAt;
	}

	/**
	 * @return the goals, -1 - -1 when no score is known
	 */
	public Score getScore() {
		return score;
	}

	/**
	 * @return an independent copy
	 */
	public GameScore mkCopy() {
		GameScore copy = new GameScore(score.getHome(), score.getAway(), status, startsAt);
		// Set here because no constructor takes the minute.
		copy.gameMinute = gameMinute;
		return copy;
	}

	/**
	 * @return the score text, "home - away"
	 */
	@Override
	public String toString() {
		return score.toString();
	}
}
