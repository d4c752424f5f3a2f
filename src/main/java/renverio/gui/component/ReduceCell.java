package renverio.gui.component;
// SKELETON
import renverio.gui.panel.ReducePanel;
public class ReduceCell {
	public ReduceCell(ValuationCell vcell, OddsCell ocell, ValueCell vacell, ReducePanel owner) { }
	public double[][] getPctVal() { throw new UnsupportedOperationException("SKELETON"); }
	public void loadBetStat(String line) { throw new UnsupportedOperationException("SKELETON"); }
	public void loadValuation(String line) { throw new UnsupportedOperationException("SKELETON"); }
	public void setBetStat(double[] pct) { throw new UnsupportedOperationException("SKELETON"); }
	public void setValuation(double[] pct) { throw new UnsupportedOperationException("SKELETON"); }
	public void update(double payback, int numGames) { throw new UnsupportedOperationException("SKELETON"); }
}
