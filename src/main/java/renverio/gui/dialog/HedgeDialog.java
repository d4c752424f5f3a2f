/*
 * Searches the coupon for combinations of two or three game signs that few of the selected rows
 * cover. From these it greedily builds hedge options of one to six combinations and shows them as
 * buttons. The constructor copies in the rows, the valuations and the unchecked sign filters;
 * update runs doCalc, which fills the options map, then rebuilds one button row per option. Odds
 * and probabilities come from the valuations table, and optProb, hedgeShare and the two
 * presentation methods use them to price each option. Clicking an option shows its stake
 * breakdown; selecting it hands row filters and the hedge text to the owning ReduceDialog.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import renverio.data.Coupon;
import renverio.data.HedgeRow;
import renverio.data.RowFilter;
import renverio.data.ValueRow;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.RowDisplay;

public class HedgeDialog extends JDialog implements ActionListener,
		ChangeListener {

	private static final long serialVersionUID = 5841739902930016241L;

	private Vector<ValueRow> allRows;

	private Vector<ValueRow> selRows;

	/**
	 * Indexed by game, then by sign (0, 1, 2, printed by prSig as 1, X, 2); values are
	 * percentages, since prob divides them by 100.
	 */
	private double[][] valuations;

	/**
	 * One entry per selected row, each holding that row's sign for every game; doCalc scans it to
	 * count how often a combination is played.
	 */
	private int[][] selArr;

	/**
	 * Candidates are kept only when their odds are strictly above minOdds and strictly below
	 * MAXODDS.
	 */
	private double minOdds;

	/**
	 * Percentage of the selected rows a combination may appear in; doCalc turns it into a row
	 * count.
	 */
	private double maxPlay;

	private static final double MAXODDS = 75;

	private JPanel mainP;

	private JPanel selectP;

	private JPanel viewP;

	/**
	 * Keyed 1 to 6 by greedy step. The option at key i has at most i combinations, and fewer only
	 * when no extension scored above zero, for instance when there are no candidates.
	 */
	private HashMap<Integer, Vector<HedgeRow>> options;

	private JButton[] selBs;

	private JButton[] useBs;

	private JScrollPane viewJSP;

	private Coupon c;

	private ReduceDialog rd;

	/**
	 * True marks a game sign whose checkbox is unchecked; such signs never appear in a candidate.
	 */
	private boolean[][] filters;

	public HedgeDialog(ReduceDialog rd, Coupon c, Vector<ValueRow> allRows,
			Vector<ValueRow> selRows, double[][] valuations,
			JCheckBox[][] filters, double minOdds, double maxPlay) {
		super(rd, "Hedge possibilites", false);

		this.allRows = allRows;
		this.selRows = selRows;
		this.valuations = valuations;

		this.c = c;

		this.minOdds = minOdds;
		this.maxPlay = maxPlay;

		this.rd = rd;

		// Both setters must run before update, because doCalc reads filters and selArr; init must
		// also run first, because update fills selectP.
		setFilters(filters);
		setSelRows(selRows);

		init();
		update();
	}

	public void update() {
		doCalc();

		selectP.removeAll();
		selBs = new JButton[options.size()];
		useBs = new JButton[options.size()];

		// Keys start at 1 to match options; each button's action command carries the key as sel-i
		// or use-i, and actionPerformed parses it back.
		for (int i = 1; i <= options.size(); i++) {

			JButton sel = new JButton(i + " - "
					+ presentHedgeStr(options.get(i)));
			JButton use = new JButton("Select");

			sel.addActionListener(this);
			sel.setActionCommand("sel-" + i);

			use.addActionListener(this);
			use.setActionCommand("use-" + i);

			JPanel tmpP = GUIHelper.jpHorBoxLayout();
			tmpP.add(sel);
			tmpP.add(Box.createHorizontalGlue());
			tmpP.add(use);

			selectP.add(tmpP);

			selBs[i - 1] = sel;
			useBs[i - 1] = use;
		}

		viewP.removeAll();
	}

	private void init() {
		mainP = new JPanel(new BorderLayout());

		selectP = GUIHelper.jpVerBoxLayout();
		viewP = GUIHelper.jpVerBoxLayout();
		viewJSP = new JScrollPane(viewP);
		viewJSP.getVerticalScrollBar().setUnitIncrement(16);

		setContentPane(mainP);

		mainP.add(viewJSP, BorderLayout.CENTER);
		mainP.add(selectP, BorderLayout.NORTH);

		setSize(new Dimension(600, 800));
	}

	private void doCalc() {
		Vector<HedgeRow> candidates = new Vector<HedgeRow>();

		// The threshold is a row count: maxPlay 5 with 200 selected rows gives round(5 * .01 *
		// 200) = 10, so combinations found in more than 10 rows are dropped.
		int thresholdPlayed = (int) Math.round(maxPlay * .01 * selRows.size());

		System.out.println("Threshold: " + thresholdPlayed);

		// pairs
		for (int i = 0; i < valuations.length; i++) {
			for (int j = i + 1; j < valuations.length; j++) {
				for (int is = 0; is < 3; is++) {
					for (int js = 0; js < 3; js++) {
						// A sign pair that includes an unchecked sign is skipped before counting,
						// so it never becomes a candidate.
						if (filters[i][is] || filters[j][js])
							continue;
						// count how often the combination is played
						int played = 0;
						for (int x = 0; x < selArr.length; x++) {
							if (selArr[x][i] == is && selArr[x][j] == js)
								played++;
						}

						if (played > thresholdPlayed)
							continue;

						// Each combination is stored as one {game, sign} pair per leg, the form
						// that odds, prob, overlap and HedgeRow all take.
						int[][] tmp = new int[2][2];
						tmp[0][0] = i;
						tmp[1][0] = j;

						tmp[0][1] = is;
						tmp[1][1] = js;

						double odds = odds(tmp);

						if (odds > minOdds && odds < MAXODDS)
							candidates.add(new HedgeRow(tmp, played, odds,
									prob(tmp), c));
					}
				}
			}
		}

		// triples
		for (int i = 0; i < valuations.length; i++) {
			for (int j = i + 1; j < valuations.length; j++) {
				for (int k = j + 1; k < valuations.length; k++) {
					for (int is = 0; is < 3; is++) {
						for (int js = 0; js < 3; js++) {
							for (int ks = 0; ks < 3; ks++) {
								// check filters
								int played = 0;
								// Uses the same scan as the pairs, over every ascending game
								// triple and all 27 sign choices.
								if (filters[i][is] || filters[j][js]
										|| filters[k][ks])
									continue;
								for (int x = 0; x < selArr.length; x++) {
									if (selArr[x][i] == is
											&& selArr[x][j] == js
											&& selArr[x][k] == ks)
										played++;
								}

								if (played > thresholdPlayed)
									continue;

								int[][] tmp = new int[3][2];
								tmp[0][0] = i;
								tmp[1][0] = j;
								tmp[2][0] = k;
								tmp[0][1] = is;
								tmp[1][1] = js;
								tmp[2][1] = ks;
								double odds = odds(tmp);
								if (odds > minOdds && odds < MAXODDS)
									candidates.add(new HedgeRow(tmp, played,
											odds, prob(tmp), c));
							}
						}
					}
				}
			}
		}

		System.out.println("Found " + candidates.size()
				+ " hedge candidates ");

		// greedily extend the best option by one candidate per size
		options = new HashMap<Integer, Vector<HedgeRow>>();
		Vector<HedgeRow> best = new Vector<HedgeRow>();
		double maxProb;
		double tmpProb;

		// Each step tries appending every candidate to the previous best and keeps the extension
		// with the highest optProb; on a tie the first one found is kept.
		for (int i = 1; i < 7; i++) {

			maxProb = 0;
			for (Vector<HedgeRow> opt : allAddOne(candidates, best)) {
				tmpProb = optProb(opt);
				if (tmpProb > maxProb) {
					best = opt;
					maxProb = tmpProb;
				}
			}

			System.out.println(i + ". " + presentHedgeStr(best));
			options.put(i, best);
		}
	}

	private String presentHedgeStr(Vector<HedgeRow> hrs) {
		// Sorting reorders the stored option in place. hedgeShare depends on this order, so both
		// presentation methods sort first and their numbers agree.
		sortByOdds(hrs);

		double prob = optProb(hrs);

		String s = "Probability " + RowDisplay.givenWidth(prob, 3) + ", ";

		// share of the whole bet that the combinations take, each paying back the whole bet when it wins
		double share = hedgeShare(hrs);

		// For N selected rows, the hedge stake H solves H = share * (N + H). With N = 100 and
		// share 0.2 this gives 100 / (5 - 1) = 25, which is 0.2 of the 125 total.
		double totHedge = selRows.size() / ((1.0 / share) - 1.0);

		s += "hedge cost: " + RowDisplay.givenWidth(totHedge, 5);

		// Stake per percentage point of probability: a stake of 25 on a 20 percent option gives
		// 1.25.
		double costMeasure = totHedge / prob;
		s += ", " + RowDisplay.givenPrec(costMeasure, 2) + " SEK/%, ";

		// calc how often its played
		int played = 0;
		// Adds up the per-combination counts, so a row covered by two combinations counts twice.
		for (HedgeRow hr : hrs)
			played += hr.getPlayed();

		s += " cancels approx. " + played + " rows";

		return s;
	}

	private String presentHedge(Vector<HedgeRow> hrs) {
		sortByOdds(hrs);

		String s = "";
		s += "******************* Hedge (" + hrs.size()
				+ " combs.) *****************\n";

		double prob = optProb(hrs);

		s += "This hedge alternativ has probability: "
				+ RowDisplay.givenPrec(prob, 2) + "\n\n";

		// share of the whole bet that the combinations take, each paying back the whole bet when it wins
		double share = hedgeShare(hrs);

		double totHedge = selRows.size() / ((1.0 / share) - 1.0);
		double totBet = selRows.size() + totHedge;

		s += "To hedge you need to bet: " + RowDisplay.givenPrec(totHedge, 1)
				+ " on the combinations ("
				+ RowDisplay.givenPrec(totHedge / prob, 2) + " SEK/%)\n";

		// calc how often its played
		int played = 0;

		// Walks the sorted option once and prices each combination by the probability it adds over
		// the combinations before it.
		Vector<HedgeRow> partial = new Vector<HedgeRow>();
		double partialProb = 0.0;
		double diff = 0.0;
		for (HedgeRow hr : hrs) {
			played += hr.getPlayed();

			partial.add(hr);
			diff = optProb(partial) - partialProb;
			partialProb = optProb(partial);

			// Equals totBet * diff / (odds * prob), the same term hedgeShare sums, so the bets add
			// up to totHedge. A combination that adds its whole probability wins exactly totBet.
			double bet = totBet / (hr.getOdds() * hr.getProb() / diff);

			s += hr.toString() + "  Hedge: Bet " + RowDisplay.givenPrec(bet, 1)
					+ " (Wins " + RowDisplay.givenPrec(bet * hr.getOdds(), 1) +  ")\n\n";
		}

		s += "Combinations are played approx. " + played + " times\n";
		s += "****************************************************\n";

		return s;
	}

	/**
	 * Share of the whole bet that an option's combinations take when each one
	 * wins the whole bet back: the probability it adds to the option over its
	 * odds times probability.
	 */
	private double hedgeShare(Vector<HedgeRow> hrs) {
		Vector<HedgeRow> partial = new Vector<HedgeRow>();
		double partialProb = 0.0;
		double share = 0.0;
		for (HedgeRow hr : hrs) {
			partial.add(hr);
			// With one combination of probability 20 and odds 4, diff is 20 and the term is 20 /
			// (4 * 20) = 0.25. A later combination that overlaps earlier ones adds less than its
			// own probability, so its term is smaller.
			share += (optProb(partial) - partialProb) / (hr.getOdds() * hr.getProb());
			partialProb = optProb(partial);
		}
		return share;
	}

	private Vector<Vector<HedgeRow>> allAddOne(Vector<HedgeRow> cands,
			Vector<HedgeRow> start) {
		Vector<Vector<HedgeRow>> res = new Vector<Vector<HedgeRow>>();

		for (HedgeRow hr : cands) {
			// The clone keeps start unchanged and makes each extension a separate vector; with no
			// candidates the result is empty.
			Vector<HedgeRow> tmp = (Vector<HedgeRow>) start.clone();
			tmp.add(hr);
			res.add(tmp);
		}

		return res;
	}

	private Vector<Vector<HedgeRow>> allOptsSize(Vector<HedgeRow> cands,
			int size) {
		Vector<Vector<HedgeRow>> res = new Vector<Vector<HedgeRow>>();

		// fill first vector
		int ixs[] = new int[size];
		int[] limits = new int[size];

		// Needs cands.size() >= size. Indices start at the highest combination: size 2 over 4
		// candidates starts at [2, 3] and then yields [1, 3], [1, 2], [0, 3], [0, 2], [0, 1].
		for (int i = 0; i < size; i++)
			ixs[i] = limits[i] = cands.size() - (size - i - 1) - 1;

		while (true) {
			Vector<HedgeRow> tmp = new Vector<HedgeRow>();

			for (int j = 0; j < size; j++) {
				tmp.add(cands.elementAt(ixs[j]));
			}

			res.add(tmp);

			// Decrements the rightmost index that can stay above its left neighbour, or stay
			// nonnegative for the first index, and resets every index to its right to its limit.
			// Running off the front ends the loop.
			int i;
			// check increase
			for (i = size - 1; i >= 0; i--) {
				ixs[i]--;
				if ((i > 0 && ixs[i] > ixs[i - 1]) || (i == 0 && ixs[i] >= 0))
					break;

				ixs[i] = limits[i];
			}

			if (i == -1)
				break;

		}

		return res;
	}

	private void sortByOdds(Vector<HedgeRow> vec) {

		boolean changed = true;
		// Sorts ascending by odds in place, repeating full passes until one pass makes no swap.
		while (changed) {
			changed = false;
			for (int i = 0; i < vec.size() - 1; i++)
				for (int j = i + 1; j < vec.size(); j++) {
					if (vec.elementAt(i).getOdds() > vec.elementAt(j).getOdds()) {
						changed = true;
						HedgeRow tmp = vec.elementAt(i);
						vec.setElementAt(vec.elementAt(j), i);
						vec.setElementAt(tmp, j);
					}
				}
		}
	}

	private double odds(int[][] row) {
		double odds = 1;

		// Each leg's 100 / val is scaled by 0.95 raised to the number of legs. Valuations 40 and
		// 50 give a tax of 90.25 and odds of 2.256 * 1.805, about 4.07.
		double tax = 100 * Math.pow(0.95, row.length);

		for (int i = 0; i < row.length; i++) {
			double val = valuations[row[i][0]][row[i][1]];

			odds *= tax / val;
		}

		return odds;
	}

	private double prob(int[][] row) {
		double prob = 1;

		for (int i = 0; i < row.length; i++) {
			double val = valuations[row[i][0]][row[i][1]];

			prob *= (val / 100.0);
		}

		// Returns a percentage: valuations 40 and 50 give 20.
		return 100.0 * prob;
	}

	private double optProb(Vector<HedgeRow> opt) {
		double totProb = 0;

		for (HedgeRow hr : opt)
			totProb += hr.getProb();

		// Sums the probabilities, then subtracts the joint probability of every pair of
		// combinations that can both win. Pairs with conflicting signs on a shared game subtract
		// nothing. Only pairs are considered.
		if (opt.size() > 1)
			for (Vector<HedgeRow> pair : allOptsSize(opt, 2)) {
				int[][] overlap = overlap(pair.elementAt(0), pair.elementAt(1));

				if (overlap != null)
					totProb -= prob(overlap);

			}

		return totProb;
	}

	private int[][] overlap(HedgeRow hr1, HedgeRow hr2) {
		// Merges both combinations into one game-to-sign map, which is the event that both win:
		// {3:0, 5:1} and {5:1, 7:2} give {3:0, 5:1, 7:2}.
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

		for (int i = 0; i < hr1.getRow().length; i++)
			map.put(hr1.getRow()[i][0], hr1.getRow()[i][1]);

		for (int i = 0; i < hr2.getRow().length; i++)
			if (map.containsKey(hr2.getRow()[i][0])) {
				if (map.get(hr2.getRow()[i][0]) != hr2.getRow()[i][1])
					// conflict
					return null;
			}
			else
				// no conflict, add it
				map.put(hr2.getRow()[i][0], hr2.getRow()[i][1]);

		// map ok, use it
		int[][] res = new int[map.size()][2];
		int ind = 0;

		for (int game : map.keySet()) {
			res[ind][0] = game;
			res[ind++][1] = map.get(game);
		}
		return res;

	}

	/**
	 * Maps sign 0 to "1" and sign 1 to "X"; any other value prints "2".
	 */
	public static String prSig(int x) {
		if (x == 0)
			return "1";

		if (x == 1)
			return "X";
		else
			return "2";
	}

	/**
	 * @return the allRows
	 */
	public Vector<ValueRow> getAllRows() {
		return allRows;
	}

	/**
	 * @param allRows
	 *            the allRows to set
	 */
	public void setAllRows(Vector<ValueRow> allRows) {
		this.allRows = allRows;
	}

	/**
	 * @return the selRows
	 */
	public Vector<ValueRow> getSelRows() {
		return selRows;
	}

	/**
	 * @param selRows
	 *            the selRows to set
	 */
	public void setSelRows(Vector<ValueRow> selRows) {
		this.selRows = selRows;

		// Keeps selArr in step with selRows; doCalc counts plays only through selArr.
		selArr = new int[selRows.size()][];
		for (int i = 0; i < selRows.size(); i++)
			selArr[i] = selRows.elementAt(i).getRow();
	}

	public void setFilters(JCheckBox[][] jcFilters) {
		// The column count comes from the first row, so every row of checkboxes must have that
		// length.
		filters = new boolean[jcFilters.length][jcFilters[0].length];
		for (int i = 0; i < filters.length; i++)
			for (int j = 0; j < filters[i].length; j++)
				filters[i][j] = !jcFilters[i][j].isSelected();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {

		// The number after the dash is the options key set in update.
		if (ae.getActionCommand().startsWith("sel")) {
			int id = Integer.parseInt(ae.getActionCommand().split("-")[1]);

			JTextPane jtp = new JTextPane();
			jtp.setText(presentHedge(options.get(id)));

			viewP.removeAll();
			viewP.add(jtp);

			viewP.revalidate();

		}

		if (ae.getActionCommand().startsWith("use")) {
			int id = Integer.parseInt(ae.getActionCommand().split("-")[1]);

			// Clears the previous filters so only the chosen hedge's filters remain.
			rd.getRowFilterP().removeAllFilters();

			Vector<HedgeRow> hedge = options.get(id);

			rd.setHedge(hedge, presentHedge(hedge));

			// Adds one active filter per combination over all coupon games, with each leg's sign
			// set and max set to one less than the number of legs.
			for (HedgeRow hr : hedge) {
				RowFilter rf = new RowFilter(c.getNumGames());
				for (int i = 0; i < hr.getRow().length; i++)
					rf.setFilterSign(hr.getRow()[i][0], hr.getRow()[i][1]);

				rf.setActive(true);
				rf.setMax(hr.getRow().length - 1);

				rd.getRowFilterP().addFilter(rf);

			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	/**
	 * @param minOdds
	 *            the minOdds to set
	 */
	public void setMinOdds(double minOdds) {
		// Takes effect only on the next update.
		this.minOdds = minOdds;
	}

	/**
	 * @param maxPlay
	 *            the maxPlay to set
	 */
	public void setMaxPlay(double maxPlay) {
		// Takes effect only on the next update.
		this.maxPlay = maxPlay;
	}
}
