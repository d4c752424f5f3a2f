/*
 * Shows a statistics dialog with three side-by-side panels: pool sizes and valuation of the
 * coupon, how many rows currently have each score, and win chances computed by a background task.
 * doUpdate rescores every row against the inherited couponScore, sorts the rows best first,
 * computes the current value and then rebuilds the panels. setCouponData and setValuesData only
 * store data, which appears at the next doUpdate. The win-chance task reports progress and its
 * result back through propertyChange, and a new task starts only once the previous one is done.
 */
package jalleza.gui.dialog;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import jalleza.data.CalcPctWinTask2;
import jalleza.data.RowScore;

import renverio.data.Coupon;
import renverio.data.PoolValueItem;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.RowDisplay;
import renverio.savefile.SaveFile;

public class StatisticsDialog extends InfoDialog implements PropertyChangeListener {

	private static final long serialVersionUID = 8966427943156777755L;

	private JPanel rowStatP;
	private JPanel couponStatP;
	private JPanel pctStatP;
	
	private int numrows;
	private int totalBet;
	private int bestRowScore;
	/**
	 * Live outcome per game, given by setValuesData; calcValue checks each entry against
	 * couponScore.
	 */
	private int currentLiveRow[];
	
	private SaveFile savF;
	private RowScore[] rowScores;

	private Vector<PoolValueItem> currValues;
	
	private JProgressBar jprog;
	private CalcPctWinTask2 cpwt;
	/**
	 * Pool size per score level, index 0 being the top score; while null the pool section is left
	 * out.
	 */
	private double [] wins;
	/**
	 * Starts at -1; calcValue and displayCouponStats act only on 1 (forecast value) and 2 (value
	 * from decided games).
	 */
	private int valueStatus;
	private int playedRows;
	private double currValue;
	private boolean valueWarn;
	
	/**
	 * Builds one RowScore per row; init then lays out the panels and starts the first win-chance
	 * task before any scores are calculated.
	 */
	public StatisticsDialog(JFrame parent, int rows[][], SaveFile savF) {
		super(parent, rows, savF.getCoupon(), "Statistik");
		setLocation(620, 50);

		numrows = rows.length;
		totalBet = savF.getCost();
		bestRowScore = 0;

		rowScores = new RowScore[numrows];
		for (int i = 0; i < numrows; i++) {
			rowScores[i] = new RowScore(rows[i], coupon.isSVS());
		}
		currValues = null;
		valueStatus = -1;
		
		this.savF = savF;
		
		init();
		setSize(700, 340);
	}

	@Override
	public void doUpdate() {
		for (int i = 0; i < numrows; i++) {
			rowScores[i].calc(couponScore);
		}
		// Sorting best first puts the top score at index 0, so afterwards the rowScores order no
		// longer matches the rows array.
		Arrays.sort(rowScores, Collections.reverseOrder());

		bestRowScore = numrows > 0 ? rowScores[0].getScore() : 0;
		
		// calcValue must run after the rescoring loop because it counts rows by their fresh
		// scores.
		calcValue();
		
		displayStats();
	}

	private void init() {
		couponStatP = GUIHelper.jpVerBoxLayout();
		couponStatP.setBorder(GUIHelper.titledBorder("Kupongstatistik"));
		couponStatP.add(new JLabel(""));      // Trick for correct borders etc
		couponStatP.add(Box.createVerticalGlue());
		couponStatP.setPreferredSize(new Dimension(249, 300));

		rowStatP = GUIHelper.jpVerBoxLayout();
		rowStatP.setBorder(GUIHelper.titledBorder("Radstatistik"));
		rowStatP.add(new JLabel(""));      // Trick for correct borders etc
		rowStatP.add(Box.createVerticalGlue());
		rowStatP.setPreferredSize(new Dimension(209, 300));

		pctStatP = GUIHelper.jpVerBoxLayout();
		pctStatP.setBorder(GUIHelper.titledBorder("Vinstchans"));
		pctStatP.add(new JLabel(""));      // Trick for correct borders etc
		pctStatP.add(Box.createVerticalGlue());
		pctStatP.setPreferredSize(new Dimension(209, 300));

		mainP.setLayout(new BoxLayout(mainP, BoxLayout.X_AXIS));
		mainP.add(couponStatP);	
		mainP.add(Box.createHorizontalStrut(4));
		mainP.add(rowStatP);
		mainP.add(Box.createHorizontalStrut(4));
		mainP.add(pctStatP);
		mainP.setBorder(new LoweredBorder());
		initPctWinCalc();
	}

	private void displayStats() {
		displayRowStats();
		repaint();
		displayCouponStats();
		// If the previous task is still running no new one starts, so the shown percentages come
		// from that running task.
		initPctWinCalc();
	}

	private void initPctWinCalc() {
		// Only start a new calculation when no earlier one is still running
		if (cpwt == null || cpwt.isDone()) {
			pctStatP.removeAll();

			jprog = new JProgressBar();
			jprog.setStringPainted(true);

			GUIHelper.setSize(jprog, new Dimension(180, 20));
			pctStatP.add(GUIHelper.horCenterSingleComponent(jprog));
			pctStatP.add(Box.createVerticalStrut(8));
			pctStatP.add(GUIHelper.horCenterSingleComponent(new JLabel("Calculation in progress...", SwingConstants.CENTER))); 

			cpwt = new CalcPctWinTask2(savF, couponScore, rowScores);
			// The listener is added before execute so the task's progress and state events reach
			// propertyChange.
			cpwt.addPropertyChangeListener(this);
			cpwt.execute();
		}
	}
	
	/**
	 * Two optional sections: the pool part needs wins from setCouponData and the valuation part
	 * needs currValues from setValuesData.
	 */
	private void displayCouponStats() {
		String curr;
		JLabel warn;
		JLabel valLabel;
		
		Coupon c = savF.getCoupon();
		couponStatP.removeAll();
		
		if (wins != null) {
			couponStatP.add(new JLabel("Totalt " + playedRows + " rader"));
			couponStatP.add(Box.createVerticalStrut(7));
			couponStatP.add(new JLabel("Pottstorlek: "));
			couponStatP.add(Box.createVerticalStrut(3));

			curr = " SEK";
			// The three listed coupon types are shown in euro, all others in SEK.
			if (c.getType() == Coupon.SUPERTOTOEXTRA_ID || c.getType() == Coupon.SUPERTOTO_ID || c.getType() == Coupon.TOTOPOT_ID) {
				curr = " \u20ac";
			}
			JPanel pctP2 = new JPanel(new GridLayout(0, 2));

			for (int i = 0; i < wins.length; i++) {
				// Index i maps to numGames - i correct, so with 13 games wins[0] is labelled 13
				// and wins[1] 12.
				pctP2.add(new JLabel("Antal rätt " + (c.getNumGames() - i) + ":"));
				pctP2.add(new JLabel(RowDisplay.givenPrec(wins[i], 1) + curr, SwingConstants.RIGHT));
			}
			pctP2.setAlignmentX(Component.LEFT_ALIGNMENT);
			pctP2.setMaximumSize(new Dimension(200, 200));
			couponStatP.add(pctP2);
			couponStatP.add(Box.createVerticalStrut(11));
			couponStatP.add(Box.createVerticalGlue());
		}

		if (currValues != null) {
			
			// With status 2 the warning means the valuation list has too few rights, otherwise
			// that the forecast does not match the live row.
			if (valueWarn) {
				warn = null;
				if (valueStatus == 2) {
					warn = new JLabel("Varning, felaktig värdering!?");
				} else {
					warn = new JLabel("Sv.Spel prognos ej aktuell!");
				}
				warn.setForeground(Color.RED);
				couponStatP.add(warn);
			}
			
			curr = " SEK";
			if (c.getType() == Coupon.SUPERTOTOEXTRA_ID || c.getType() == Coupon.SUPERTOTO_ID || c.getType() == Coupon.TOTOPOT_ID) {
				curr = " \u20ac";
			}

			if (valueStatus == 2) {
				valLabel = new JLabel("Värde (avgjorda matcher): " + RowDisplay.givenPrec(currValue, 1) + curr);
				couponStatP.add(valLabel);
			} else if (valueStatus == 1) {		
				valLabel = new JLabel("Värde: " + RowDisplay.givenPrec(currValue, 1) + curr);
				couponStatP.add(valLabel);
			}
			
			couponStatP.add(Box.createVerticalStrut(5));
			JPanel finvP = new JPanel(new BorderLayout());
			JPanel finvP1 = new JPanel(new GridLayout(0, 1));
			JPanel finvP2 = new JPanel(new GridLayout(0, 1));
			JPanel finvP3 = new JPanel(new GridLayout(0, 1));
			for (PoolValueItem pvi : currValues) {
				finvP1.add(new JLabel(pvi.getRights() + " rätt:"));
				finvP2.add(new JLabel(RowDisplay.givenPrec(pvi.getValue(), 2) + curr, SwingConstants.RIGHT));
				finvP3.add(new JLabel("(" + pvi.getNumrows() + ")", SwingConstants.RIGHT));
			}
			finvP.add(finvP1, BorderLayout.WEST);
			finvP.add(finvP2, BorderLayout.CENTER);
			finvP.add(finvP3, BorderLayout.EAST);
			finvP3.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));
			finvP.setAlignmentX(Component.LEFT_ALIGNMENT);
			GUIHelper.setSize(finvP, 270, 100);
			
			// The value grid is built in any case but added only when the list has items.
			if (currValues.size() > 0) {
				couponStatP.add(finvP);
			}

			couponStatP.add(Box.createVerticalGlue());
		}
	}
	
	private void displayRowStats() {
		rowStatP.removeAll();

		JLabel nr = new JLabel("Antal rader: " + numrows);
		rowStatP.add(nr);

		// The stake line appears only when cost differs from row count, e.g. 64 rows costing 128.
		if (totalBet != numrows) {
			nr = new JLabel("Total insats: " + totalBet + " kr");
			rowStatP.add(nr);
		}
		rowStatP.add(Box.createVerticalStrut(9));

		if (numrows > 0) {
			JLabel br = new JLabel("Antal rätt just nu: " + bestRowScore);
			rowStatP.add(br);
			rowStatP.add(Box.createVerticalStrut(7));

			// Counts from the best score down to 0 and skips empty levels; scores 10,10,9,7 give
			// lines for 10 (2), 9 (1) and 7 (1), with no line for 8.
			for (int i = bestRowScore; i >= 0; i--) {
				int x = 0;
				for (int j = 0; j < rowScores.length; j++) {
					if (rowScores[j].getScore() == i) {
						x++;
					}
				}
				if (x > 0) {
					JLabel jl = new JLabel("Antal rader med " + i + " rätt: " + x);
					rowStatP.add(jl);
				}
			}
		}

		rowStatP.add(Box.createVerticalGlue());
		rowStatP.revalidate();
		rowStatP.repaint();
	}
	
	/**
	 * Only stores the data; for statuses 1 and 2 values must be non-null, since calcValue iterates
	 * it at the next doUpdate.
	 */
	public void setValuesData(Vector<PoolValueItem> values, int status, int currentLiveRow[]) {
		currValues = values;
		valueStatus = status;
		this.currentLiveRow = currentLiveRow;
	}
	
	public void setCouponData(double ws[], int pRws) {
		wins = ws;
		playedRows = pRws;
	}
	
	/**
	 * Status 2 sums, per value item, the number of rows whose reported score equals its rights
	 * times its value; with items 12→200 and 13→5000 and row scores 12, 11, 11 the value is 200.
	 * Status 1 on SVS coupons adds each item's value once per row with matching current score.
	 */
	private void calcValue() {
		Coupon c = savF.getCoupon();

		if (valueStatus == 2) {
			currValue = 0;
			if (numrows > 0) {
				int nrInValue = 0;
				int nrRep = couponScore.getNbrReported();

				for (PoolValueItem pvi : currValues) {
					if (pvi.getRights() > nrInValue) {
						nrInValue = pvi.getRights();
					}
					int x = 0;
					for (int i = 0; i < rowScores.length; i++) {
						if (rowScores[i].getRepScore() == pvi.getRights()) {
							x++;
						}
					}
					// Only real money if full payout, or values higher than minPayout
					if (nrRep < c.getNumGames() || (pvi.getValue() >= c.getMinPayout())) {
						currValue += x * pvi.getValue(); 
					}
				}
				
				// Warns when the highest rights in the valuation list is below the number of
				// reported games.
				if (nrInValue < nrRep) {
					valueWarn = true;
				} else {
					valueWarn = false;
				}
			}
		} else if (c.isSVS()) {
			valueWarn = false;
			if (currentLiveRow != null) {
				for (int i = 0; i < currentLiveRow.length; i++) {
					// Any game whose live outcome is not correct per couponScore sets the warning.
					if (!couponScore.getScore(i).correct(currentLiveRow[i])) {
						valueWarn = true;
					}
				}
			} else {		// without currentLiveRow the forecast can't be verified
				valueWarn = true;
			}

			if (valueStatus == 1) {
				currValue = 0;
				for (PoolValueItem pvi : currValues) {
					for (int i = 0; i < rowScores.length; i++) {
						if (pvi.getRights() == rowScores[i].getScore()) {
							if (pvi.getValue() >= c.getMinPayout()) {
								currValue += pvi.getValue();
							}
						}
					}
				}
			}
		}
	}
    
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		double[] pct;		 
		
		// SwingWorker sends "progress" and "state" events, so any other event is treated as a
		// state change.
		if ( "progress" == pce.getPropertyName() ) {
			int progress = ((Integer)pce.getNewValue()).intValue();
			jprog.setValue(progress);
		} else {
			// Four zeros stay as the result if get throws.
			pct = new double[4];
			
			if (((SwingWorker.StateValue)pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
				try {
					pct = cpwt.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				
				pctStatP.removeAll();
				// Percentages are shown only when the task had every value it needed, labelled
				// from numGames downward as in the pool section.
				if (cpwt.hasAllNeededValues()) {
					JPanel pctP2 = new JPanel(new GridLayout(0, 2));
					
					for(int i = 0; i < pct.length; i++) {
						pctP2.add(new JLabel("Score " + (coupon.getNumGames() - i) + ":"));
						pctP2.add(new JLabel(RowDisplay.givenPrec(pct[i], 3) + "%", SwingConstants.RIGHT));
					}
					pctStatP.add(pctP2);
				} else {
					JPanel jp = new JPanel();
					jp.add(new JLabel("Valuation missing for calculation"));
					pctStatP.add(jp);
				}
				pctStatP.revalidate();
			}
		}
	}
}
