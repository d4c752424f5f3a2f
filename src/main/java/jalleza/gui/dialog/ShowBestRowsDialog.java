package jalleza.gui.dialog;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JFrame;

import jalleza.data.RowScore;

import renverio.data.CouponScore;
import renverio.data.GameScore;
import renverio.savefile.RegularSaveFile;

/**
 * JalleZa's window of the best rows: up to 100 rows, best first, each sign
 * marked right, wrong or open, with the row's score and its payout if the open
 * games go its way. The view is Renverio's best rows dialog.
 */
public class ShowBestRowsDialog extends InfoDialog {

	private static final long serialVersionUID = 4209472213694185611L;

	private static final int MAX_ROWS = 100;

	private RowScore[] rowScores;
	private double[][] betstats;
	private double[] wins;
	private int playedRows;

	/**
	 * Creates the hidden window.
	 *
	 * @param parent JalleZa's main window.
	 * @param rows the rows of the save file.
	 * @param savF the save file.
	 */
	public ShowBestRowsDialog(JFrame parent, int[][] rows, RegularSaveFile savF) {
		super(parent, rows, savF.getCoupon(), "B\u00e4sta rader");
		setLocation(620, 400);
		betstats = savF.getBetstats();
		rowScores = new RowScore[rows.length];
		for (int i = 0; i < rows.length; i++) {
			// Each RowScore is built once and rescored on every update.
			rowScores[i] = new RowScore(rows[i], coupon.isSVS());
		}
		mainP.setLayout(new BorderLayout());
		// An empty score of the coupon gives the window content before the first endUpdate.
		couponScore = new CouponScore(coupon);
		doUpdate();
		setSize(800, 620);
	}

	/**
	 * Sets the pool data that the payouts are reckoned from.
	 *
	 * @param wins the pot of each prize level, most rights first.
	 * @param playedRows the number of rows played on the coupon.
	 */
	public void setCouponData(double[] wins, int playedRows) {
		this.wins = wins;
		this.playedRows = playedRows;
	}

	@Override
	public void doUpdate() {
		for (RowScore rs : rowScores) {
			rs.calc(couponScore);
		}
		// This reorders rowScores itself, best first, and the next update sorts from that order.
		Arrays.sort(rowScores, Collections.reverseOrder());
		int n = Math.min(MAX_ROWS, rowScores.length);
		int[][][] showRows = new int[n][coupon.getNumGames()][2];
		int[] showScores = new int[n];
		double[] pay = new double[n];
		for (int j = 0; j < n; j++) {
			int[] row = rowScores[j].getRow();
			for (int i = 0; i < row.length; i++) {
				GameScore gs = couponScore.getGameScore(i);
				showRows[j][i][0] = row[i];
				// The second value is 2 for a game not started, 0 when the sign is right by the
				// current score, and 1 when it is wrong.
				showRows[j][i][1] = !gs.isStarted() ? 2 : gs.correct(row[i]) ? 0 : 1;
			}
			showScores[j] = rowScores[j].getScore();
			pay[j] = payout(row);
		}
		// Renverio's dialog is only built for its content pane, which moves into mainP; the dialog
		// itself is then disposed.
		renverio.gui.dialog.ShowBestRowsDialog view = new renverio.gui.dialog.ShowBestRowsDialog(null, coupon, showRows,
				showScores, pay, null);
		mainP.removeAll();
		mainP.add(view.getContentPane(), BorderLayout.CENTER);
		view.dispose();
		mainP.revalidate();
		mainP.repaint();
	}

	/**
	 * The payout of a row when the games not yet ended go its way: its prize
	 * level's pot shared with the played rows that, by the bet statistics, have
	 * as many rights.
	 */
	private double payout(int[] row) {
		// -1 means no pool data has been set yet.
		if (wins == null)
			return -1.0;
		int wrongs = couponScore.confirmedWrongs(row);
		// With more confirmed wrongs than prize levels, the row wins nothing.
		if (wrongs >= wins.length)
			return 0.0;
		// share[k] is the chance that a played row has k wrongs, built up one game at a time. For
		// example, right-chances of 0.5 and then 0.8 give [0.4, 0.5, 0.1].
		double[] share = new double[row.length + 1]; // share of the rows with k wrong
		share[0] = 1.0;
		for (int i = 0; i < row.length; i++) {
			GameScore gs = couponScore.getGameScore(i);
			int sign = row[i];
			// On an ended game the row has wrong, the sign that came in counts as the right one.
			// Games not ended are taken to go the row's way.
			if (gs.isEnded() && !gs.correct(sign))
				for (sign = 0; sign < 2 && !gs.correct(sign); sign++);
			double p = betstats[i][sign] / 100.0;
			// k counts down so that share[k - 1] still holds the value from before this game.
			for (int k = i + 1; k > 0; k--)
				share[k] = share[k] * p + share[k - 1] * (1.0 - p);
			share[0] *= p;
		}
		// The pot of the level is split between this row and the expected number of other rows
		// with as many wrongs. For example, a pot of 100000 with 10000 played rows and a share of
		// 0.0009 means 9 others, so the payout is 10000.
		return wins[wrongs] / (1.0 + playedRows * share[wrongs]);
	}
}
