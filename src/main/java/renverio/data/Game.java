package renverio.data;
// SKELETON
import java.util.Date;
public class Game {
	public Game(String line) { throw new UnsupportedOperationException("SKELETON"); }
	public Game(String teamA, String teamB, Date atTime, String gameInfo) { }
	public Game(JSONData jGame) { throw new UnsupportedOperationException("SKELETON"); }
	public String gameWithDate() { throw new UnsupportedOperationException("SKELETON"); }
	public String getGameInfo() { throw new UnsupportedOperationException("SKELETON"); }
	public String getInfo() { throw new UnsupportedOperationException("SKELETON"); }
	public String getTeamA() { throw new UnsupportedOperationException("SKELETON"); }
	public String getTeamB() { throw new UnsupportedOperationException("SKELETON"); }
	public String toSaveStr() { throw new UnsupportedOperationException("SKELETON"); }
	public String toShortString() { throw new UnsupportedOperationException("SKELETON"); }
	public Date getAtTime() { throw new UnsupportedOperationException("SKELETON"); }
	public JSONData toJSON() { throw new UnsupportedOperationException("SKELETON"); }
}
