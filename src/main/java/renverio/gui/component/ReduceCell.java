package renverio.gui.component;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import renverio.gui.panel.ReducePanel;

/**
 * Joins the three cells of one game in the ReducePanel: the ValuationCell
 * (valuation and bet statistics in percent), the OddsCell and the ValueCell,
 * and keeps the last two current whenever the percentages or the payback change.
 * <p>
 * The odds of a sign are 100/valuation% (what the valuation says it is worth)
 * and payback^(1/numGames) * 100/betstat% (what the pool pays for it per game,
 * the pool's payback spread over the games of a row); the ValueCell shows their
 * relative difference, the expected gain of the sign.
 */
public class ReduceCell implements PropertyChangeListener {

	private ValuationCell vcell;
	private OddsCell ocell;
	private ValueCell vacell;
	private ReducePanel owner;

	/**
	 * @param vcell the game's valuation and bet statistics
	 * @param ocell the game's odds
	 * @param vacell the game's values
	 * @param owner the panel that holds the payback and the coupon
	 */
	public ReduceCell(ValuationCell vcell, OddsCell ocell, ValueCell vacell, ReducePanel owner) {
		this.vcell = vcell;
		this.ocell = ocell;
		this.vacell = vacell;
		this.owner = owner;
		vcell.addPropertyChangeListener("valuationChange", this);
		refresh();
	}

	/**
	 * @return [0][sign] valuation in percent, [1][sign] bet statistics in percent
	 */
	public double[][] getPctVal() {
		return vcell.getValues();
	}

	/**
	 * @param line a line of a valuation file: three percentages
	 */
	public void loadValuation(String line) {
		vcell.loadValuation(line);
		refresh();
	}

	/**
	 * @param line a line of a bet statistics file: three percentages
	 */
	public void loadBetStat(String line) {
		vcell.loadBetStat(line);
		refresh();
	}

	/**
	 * @param pct the valuation of 1, X and 2 in percent
	 */
	public void setValuation(double[] pct) {
		vcell.setValuation(pct);
		refresh();
	}

	/**
	 * @param pct the bet statistics of 1, X and 2 in percent
	 */
	public void setBetStat(double[] pct) {
		vcell.setBetStat(pct);
		refresh();
	}

	/**
	 * Recomputes the odds and the values.
	 *
	 * @param payback the part of the stakes that the pool pays back
	 * @param numGames the number of games of the coupon
	 */
	public void update(double payback, int numGames) {
		double[][] pct = vcell.getValues();
		double gamePayback = Math.pow(payback, 1.0 / numGames);
		double[][] odds = new double[2][3];
		for (int j = 0; j < 3; j++) {
			if (pct[0][j] > 0.0)
				odds[0][j] = 100.0 / pct[0][j];
			if (pct[1][j] > 0.0)
				odds[1][j] = gamePayback * 100.0 / pct[1][j];
		}
		ocell.setOdds(odds);
		vacell.updateCell(odds);
	}

	private void refresh() {
		update(owner.getPayback(), owner.getCoupon().getNumGames());
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		refresh();
	}
}
