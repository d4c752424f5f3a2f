package renverio.data;
// SKELETON
import java.util.Date;
public class GameScore {
	public GameScore(int home, int away, int status, Date startsAt) { }
	public GameScore(Date startsAt) { }
	public boolean correct(int sign) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isEnded() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isReported() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isStarted() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean update(int status) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean update(int home, int away, int status, int gameMinute) { throw new UnsupportedOperationException("SKELETON"); }
	public int getGameMinute() { throw new UnsupportedOperationException("SKELETON"); }
	public int getStatus() { throw new UnsupportedOperationException("SKELETON"); }
	public Date getStartsAt() { throw new UnsupportedOperationException("SKELETON"); }
	public GameScore mkCopy() { throw new UnsupportedOperationException("SKELETON"); }
	public Score getScore() { throw new UnsupportedOperationException("SKELETON"); }
}
