/*
 * Runs an after-the-round analysis of a coupon in a dialog. The user enters extra pot money and a
 * jackpot. A SwingWorker then loads the stored valuations and bet fractions, fetches coupon
 * statistics and the correct scores over the web, and a CalcRowTaskThreaded ranks the rows. The
 * dialog listens to property changes from both workers, and the incalc flag tells which worker
 * sent an event; the first worker's DONE starts the second. Each step records success in oks,
 * which drives the task list and gates setupAnalysis. The result view shows where the correct row
 * ranked, estimated versus real counts of winning rows, and a running profit graph that the filter
 * panel can narrow.
 */
package renverio.gui.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import renverio.data.CalcRowTaskThreaded;
import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.PoolValueItem;
import renverio.data.RowWrapper;
import renverio.data.ValueRow;
import renverio.data.WebCouponInfo;
import renverio.data.WebResult;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.GraphPanel;
import renverio.gui.panel.RowDisplay;
import renverio.gui.panel.VRSelectionPanel;
import renverio.savefile.RegularSaveFile;
import renverio.util.GUIConst;

public class AnalysisDialog extends JDialog implements
		PropertyChangeListener, ActionListener {

	/**
	 * Runs the three loading steps in order on a worker thread and announces each through
	 * setProgress so propertyChange can highlight the matching task; each step sets its own oks
	 * slot, and a failed step does not stop the later ones.
	 */
	private class TasksInBackground extends SwingWorker<Void, Void> {

		public TasksInBackground()
		{

		}

		protected Void doInBackground() throws Exception {

			loadSaveFile();
			getCouponStats();
			getCorrectScores();

			return null;
		}

		private void loadSaveFile()
		{
			this.setProgress(0);
			// Index [game][1][outcome] holds the bet fraction and [game][0][outcome] the
			// valuation; both are stored as percentages and scaled to 0..1 here, so 42 becomes
			// 0.42.
			slhValues = new double[c.getNumGames()][2][3];
			for(int i=0; i<slhValues.length; i++) {
				for(int j=0; j<3; j++) {
					slhValues[i][1][j] = savF.getBetstats()[i][j]/100.0;
					slhValues[i][0][j] = savF.getValuations()[i][j]/100.0;
				}
			}
			oks[0] = true;
		}

		private void getCouponStats()
		{

			this.setProgress(1);
			
			WebCouponInfo wci = new WebCouponInfo(c);
			wci.execute();

			try {
				// Blocks this worker thread until the coupon info worker finishes; any exception
				// marks task 1 as failed and leaves nrRows unset.
				wci.get();
			}
			catch(Exception e) {
				e.printStackTrace();
				oks[1] = false;
				return;
			}

			nrRows = wci.getNrRows();
			wci.getRowPrice();
			oks[1] = true;
		}

		private void getCorrectScores()
		{

			this.setProgress(2);
			
			CouponScore cs = new CouponScore(c);
			WebResult wr = new WebResult(cs, sgui.getConf().getAliasFile());
			wr.execute();

			try {
				// Waits for the web result; results ends up holding the scores from cs, one [home,
				// away] pair per game, which is how setupAnalysis reads them.
				results = wr.get();
				results = cs.getScores();
			}
			catch(Exception e) {
				e.printStackTrace();
				oks[2] = false;
				return;
			}
			
			// One payout item per prize level; payout reads index 0 as the level for a fully
			// correct row.
			values = wr.getValues();
			oks[2] = true;
		}
	}

	private static final long serialVersionUID = 7017105554133493578L;

	private static final String[] TASKS = new String[] {
		"Load data from save-file",
		"Retreive coupon statistics",
		"Retreive correct scores",
		"Calculate all data"
	};

	private Coupon c;

	private RegularSaveFile savF;
	private RenverioGUI sgui;

	private CalcRowTaskThreaded crt;
	private Vector<ValueRow> valrows;
	private Vector<PoolValueItem> values;

	private JTextField emJTF;
	private JTextField jpJTF;

	private int nrRows;
	private String curr;

	/**
	 * Filled by the background task and handed to the row calculation and the error estimates.
	 */
	private double[][][] slhValues;
	private int[][] results;

	private JPanel rootP;
	private JPanel mainP;
	private JPanel buttonP;
	private JPanel textP;
	private JPanel analysisP;
	private VRSelectionPanel vrFilterP;
	private JPanel[] taskPs;
	private JProgressBar jpb;

	private JButton close;

	/**
	 * Parsed from the text fields on Start.
	 */
	private int extraMoney, jackpot;

	private String dynamicAnalysis;
	private JTextArea dynstatJTA;
	private int rowsPassingFilter;
	private String staticAnalysis;
	
	/**
	 * The correct row encoded by RowWrapper from theRowArrs, where each game is 0 for a home win,
	 * 1 for a draw and 2 for an away win.
	 */
	private long theRow;
	private int[] theRowArrs;
	/**
	 * 1-based rank of the correct row among the rows counted.
	 */
	private int indTheVR;

	/**
	 * One success flag per TASKS entry; index 3 is the row calculation.
	 */
	private boolean[] oks;

	/**
	 * False while the fetch worker runs and true once the calculation has started; propertyChange
	 * uses it to route events.
	 */
	private boolean incalc;
	private GraphPanel graphP;

	/**
	 * Shows only the input form; nothing is loaded until Start is pressed.
	 */
	public AnalysisDialog(RenverioGUI sgui, RegularSaveFile savF)
	{
		super(sgui, "Analysis");

		this.c = savF.getCoupon();
		this.savF = savF;
		this.sgui = sgui;

		setLocationRelativeTo(sgui);

		this.setSize(new Dimension(340, 160));

		JButton start = new JButton("Start");
		start.addActionListener(this);
		start.setActionCommand("Start");

		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(this);
		cancel.setActionCommand("Cancel");

		JLabel emLabel = new JLabel("Extra money into pot:", SwingConstants.RIGHT);
		GUIHelper.setSize(emLabel, 150, 30);

		JLabel jpLabel = new JLabel("Jackpot (single winner):", SwingConstants.RIGHT);
		GUIHelper.setSize(jpLabel, 150, 30);

		emJTF = new JTextField("0", 12);
		GUIHelper.setSize(emJTF, 100, 30);

		jpJTF = new JTextField("0", 12);
		GUIHelper.setSize(jpJTF, 100, 30);

		rootP = GUIHelper.jpVerBoxLayout();
		rootP.add(Box.createVerticalStrut(8));
		rootP.add(GUIHelper.horEvenLayout(emLabel, emJTF));
		rootP.add(Box.createVerticalStrut(8));
		rootP.add(GUIHelper.horEvenLayout(jpLabel, jpJTF));
		rootP.add(Box.createVerticalGlue());
		rootP.add(GUIHelper.horEvenLayout(start, cancel));
		rootP.add(Box.createVerticalStrut(8));

		setContentPane(rootP);
		rootP.revalidate();
	}


	/**
	 * Swaps the form for the task list and starts the fetch worker, with this dialog as listener
	 * so its progress and DONE events reach propertyChange.
	 */
	private void fetchData()
	{
		this.setSize(new Dimension(600, 480));
		// oks starts all false, so tasks that have not run yet show "not ok".
		oks = new boolean[TASKS.length];
		incalc = false;

		mainP = new JPanel(new GridLayout(0,1));
		rootP = new JPanel();
		rootP.setLayout(new BorderLayout());
		rootP.add(mainP, BorderLayout.CENTER);
		this.setContentPane(rootP);
		rootP.revalidate();

		createAllTasks();

		TasksInBackground tasks = new TasksInBackground();
		tasks.addPropertyChangeListener(this);
		tasks.execute();
	}


	/**
	 * Runs after the row calculation finishes and builds the result view from results, slhValues,
	 * nrRows, values and the sorted valrows.
	 */
	private void setupAnalysis()
	{
		boolean allOk = true;
		for(int i=0; i<oks.length; i++) {
			if(!oks[i]) {
				allOk = false;
			}
		}

		// Any failed task aborts with a message and hides the dialog.
		if(!allOk) {
			JOptionPane.showConfirmDialog(
				this,
				"Could not load all data necessary for analysis, sorry!",
				"Error in Analysis",
				JOptionPane.OK_CANCEL_OPTION
			);

			this.setVisible(false);
			return;
		}
		
		setLocation(0,0);

		this.curr = " \u20ac";
		if(this.c.isSVS()) this.curr = " SEK";

		// Compares home and away goals: a 2-1 score gives 0, 1-1 gives 1 and 0-3 gives 2.
		theRowArrs = new int[this.results.length];
		for(int i=0; i<this.results.length; i++) {
			if(this.results[i][0] > this.results[i][1]) theRowArrs[i] = 0;
			if(this.results[i][0] == this.results[i][1]) theRowArrs[i] = 1;
			if(this.results[i][0] < this.results[i][1]) theRowArrs[i] = 2;
		}
		theRow = RowWrapper.row2long(theRowArrs);

		// Estimated number of played rows with 0, 1, 2 and 3 errors
		double[] estRows = new double[4];
		double[] pfS = new double[4];

		// The product of the bet fractions on the correct outcomes estimates the share of played
		// rows that are fully correct.
		double pfs = 1.0;
		for(int i=0; i<theRowArrs.length; i++) pfs *= this.slhValues[i][1][theRowArrs[i]];
		estRows[0] = pfs;

		// Each error level divides out a correct game's fraction and multiplies in its complement,
		// over increasing indices so each set of wrong games counts once. With two games at 0.5
		// and 0.4, the shares are 0.2 with no error, 0.2+0.3=0.5 with one error and 0.3 with two,
		// summing to 1.
		for(int j=0; j<theRowArrs.length; j++) {
			pfS[1] = pfs/this.slhValues[j][1][theRowArrs[j]] * (1-this.slhValues[j][1][theRowArrs[j]]);
			estRows[1] += pfS[1];
			for(int k=j+1; k<theRowArrs.length; k++) {
				pfS[2] = pfS[1]/this.slhValues[k][1][theRowArrs[k]] * (1-this.slhValues[k][1][theRowArrs[k]]);
				estRows[2] += pfS[2];
				for(int l=k+1; l<theRowArrs.length; l++) {
					estRows[3] += pfS[2]/this.slhValues[l][1][theRowArrs[l]] * (1-this.slhValues[l][1][theRowArrs[l]]);
				}
			}
		}

		// Turns shares into row counts, so 0.2 of 10000 played rows becomes 2000.
		for(int i=0; i<estRows.length; i++) {
			estRows[i] *= nrRows;
		}

		// Linear search over the ranked rows; indTheVR ends as the 1-based rank when the row is
		// found.
		ValueRow theVr = null;
		indTheVR = 0;
		for(ValueRow vr : valrows) {
			indTheVR++;
			if(vr.getRowNbr() == theRow) {
				theVr = vr;
				break;
			}
		}

		rowsPassingFilter = valrows.size();
		staticAnalysis = "";
		dynamicAnalysis = "";

		String estimateAnalysis = "";
		String payoutAnalysis = "";

		// The static text and both lists are built only when the correct row is among the
		// calculated rows; estRows[i] is paired with the payout level at the same index.
		if(theVr != null) {
			dynamicAnalysis += "The correct row was the "+indTheVR+" ranked row (of "+valrows.size()+")\n";
			staticAnalysis += "The correct row had an expected win of: "
					+RowDisplay.givenPrec(theVr.getExpWin(),2)
					+this.curr;

			payoutAnalysis = "Payouts:";
			for(PoolValueItem pvi : this.values) {
				payoutAnalysis += "\n - "+pvi.toString()+curr;
			}

			estimateAnalysis += "Number of times the row was played:";
			for(int i=0; i<this.values.size(); i++)
				estimateAnalysis += "\n - Our estimation "+RowDisplay.givenPrec(estRows[i],2)+", the real value: "+this.values.elementAt(i).getNumrows();
		}

		mainP.removeAll();

		// Placeholder axes; drawGraph replaces the data at the end of this method.
		double[] xs = {0, 100};
		double[] ys = {0, 100};

		graphP = new GraphPanel(500, 500, xs, ys);
		mainP.setLayout(new BorderLayout());
		mainP.add(graphP, BorderLayout.CENTER);

		analysisP = GUIHelper.jpHorBoxLayout();
		vrFilterP = new VRSelectionPanel(c.isTopptipset());
		// The first ranking text ignores this filter and counts all rows until Update is pressed.
		vrFilterP.onlyPositiveRows();
		GUIHelper.setSize(vrFilterP, 420, 90);
		JPanel filterP = GUIHelper.jpVerBoxLayout();
		filterP.add(vrFilterP);
		filterP.add(Box.createVerticalGlue());

		dynstatJTA = new JTextArea(dynamicAnalysis+staticAnalysis, 2, 80);

		textP = new JPanel(new BorderLayout());
		textP.add(dynstatJTA, BorderLayout.NORTH);

		JTextArea payoutJTA = new JTextArea(payoutAnalysis, 5, 30);
		JTextArea estimateJTA = new JTextArea(estimateAnalysis, 5, 40);
		textP.add(GUIHelper.horEvenLayout(payoutJTA, estimateJTA));

		analysisP.add(filterP);
		analysisP.add(Box.createHorizontalGlue());
		analysisP.add(textP);

		mainP.add(analysisP, BorderLayout.SOUTH);

		close = new JButton("Close");
		close.setActionCommand("close");
		close.addActionListener(this);
		close.setBorder(new EmptyBorder(5,5,5,5));

		JButton update = new JButton("Update");
		update.setActionCommand("update");
		update.addActionListener(this);

		buttonP = GUIHelper.jpHorBoxLayout ();
		buttonP.add(Box.createHorizontalGlue());
		buttonP.add(update);
		buttonP.add(Box.createHorizontalGlue());
		buttonP.add(close);
		buttonP.add(Box.createHorizontalGlue());
		rootP.add(buttonP, BorderLayout.SOUTH);

		setSize(new Dimension(1024,768));
		rootP.revalidate();

		drawGraph();
	}

	/**
	 * Plots running profit along the ranked rows that pass the filter, as if they were bought in
	 * rank order: each row costs the row price and adds its payout against the correct row. With a
	 * price of 1 and payouts 0, 0, 50, the points are -1, -2, 47. A point is taken whenever ind
	 * reaches next, and with step 1 that is every passing row.
	 */
	private void drawGraph()
	{
		double rcost = c.getRowPrice();
		double win = 0;
		int step = 1;
		int next = 0;
		int ind = 0;
		Vector<Double> xs = new Vector<Double>();
		Vector<Double> ys = new Vector<Double>();

		for(ValueRow vr : valrows) {
			if(vrFilterP.passFilter(vr)) {
				win -= rcost;
				win += payout(vr);

				if(next == ind) {
					xs.add((double)ind);
					ys.add(win);
					next += step;
				}
				ind++;
			}
		}

		// GraphPanel takes primitive arrays, so the boxed vectors are copied.
		double[] xsa = new double[xs.size()];
		ind = 0;
		for(double x : xs) xsa[ind++] = x;
		double[] ysa = new double[ys.size()];
		ind = 0;
		for(double y : ys) ysa[ind++] = y;

		graphP.setData(xsa, ysa);
	}

	/**
	 * Counts the games where vr matches the correct row; a score above numGames minus getWin pays
	 * the level at index numGames minus score. With 13 games and getWin 3, scores 11 to 13 pay
	 * values at index 2 to 0, and lower scores pay 0.
	 */
	private double payout(ValueRow vr)
	{
		int score = 0;
		for(int i=0; i<theRowArrs.length; i++) {
			if(theRowArrs[i] == vr.getRow()[i])
				score++;
		}
		if(score > c.getNumGames()-c.getWin()) {
			PoolValueItem pvi = values.get(c.getNumGames()-score);
			return pvi.getValue();
		} else {
			return 0;
		}
	}

	/**
	 * Runs on Update. It ranks the correct row only among rows passing the current filter and
	 * keeps counting after a match so rowsPassingFilter is the full total, then refreshes the text
	 * and graph.
	 */
	private void updateStatistics()
	{
		// Same descending order as after the calculation, using the ordering chosen by
		// ValueRow.setSortByExpWin.
		Collections.sort(valrows, Collections.reverseOrder());

		ValueRow theVr = null;
		indTheVR = 0;
		rowsPassingFilter = 0;
		for(ValueRow vr : valrows) {
			if(vrFilterP.passFilter(vr)) {
				rowsPassingFilter++;
				if(vr.getRowNbr() == theRow) {
					theVr = vr;
					indTheVR = rowsPassingFilter;
				}
			}
		}

		if(theVr != null) {
			dynamicAnalysis = "The correct row was the "+indTheVR+" ranked row (of "+rowsPassingFilter+")\n";
		} else {
			dynamicAnalysis = "The correct row was not within the "+rowsPassingFilter+" rows passing the filter\n";
		}

		dynstatJTA.setText(dynamicAnalysis+staticAnalysis);
		drawGraph();
		rootP.revalidate();
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		if ("progress" == pce.getPropertyName()) {
			int progress = (Integer) pce.getNewValue();
			if(this.incalc) {
				this.jpb.setValue(progress);
			} else {
				jpb = new JProgressBar();
				jpb.setIndeterminate(true);
				switch(progress) {
					case 0: highlightTask(0, jpb); break;
					case 1: highlightTask(1, jpb); break;
					case 2: highlightTask(2, jpb); break;
				}
			}
		} else if(((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
			if(this.incalc) {
				oks[3] = true;
				try {
					valrows = crt.get();
				} catch(Exception e) {
					e.printStackTrace();
					oks[3] = false;
				}

				if(oks[3]) Collections.sort(valrows, Collections.reverseOrder());
				setupAnalysis();
			} else {
				jpb = new JProgressBar();
				highlightTask(3, jpb);

				// Uses the loaded slhValues, nrRows and the jackpot from the form, with the other
				// inputs from the coupon; incalc is set before execute so this worker's events
				// reach the calculation branch.
				crt = new CalcRowTaskThreaded(
					slhValues,
					nrRows,
					0,
					c.getPayback(),
					c.getRowPrice(),
					jackpot,
					0,
					c.getMinPayout(),
					c.getWinPlan(),
					c.getExtraMoneys(),
					true,
					c.isWinPotsSliding(),
					false
				);

				crt.addPropertyChangeListener(this);

				ValueRow.setSortByExpWin();
				this.incalc = true;
				crt.execute();
			}
		}
	}

	/**
	 * Rebuilds every task row so only task x shows the bar and "in progress", while the others
	 * show their oks state.
	 */
	private void highlightTask(int x, JProgressBar newJpb)
	{
		taskPs = new JPanel[TASKS.length];
		mainP.removeAll();

		for(int i=0; i<TASKS.length; i++) {
			if(i == x) {
				taskPs[i] = createTaskP(i, newJpb, true);
			} else {
				taskPs[i] = createTaskP(i, null, false);
			}
			mainP.add(taskPs[i]);
		}
		mainP.revalidate();
		rootP.revalidate();
	}

	private void createAllTasks()
	{
		taskPs = new JPanel[TASKS.length];
		mainP.removeAll();

		for(int i=0; i<TASKS.length; i++) {
			taskPs[i] = createTaskP(i, null, false);
			mainP.add(taskPs[i]);
		}
		mainP.revalidate();
	}

	/**
	 * Builds one row of the task list: label, optional bar, and a status taken from oks unless
	 * inProg is true.
	 */
	private JPanel createTaskP(int i, JProgressBar bar, boolean inProg)
	{
		JPanel taskP = GUIHelper.jpHorBoxLayout();
		JLabel taskL = new JLabel(TASKS[i]);
		taskL.setFont(GUIConst.F_SBOLD14);
		taskP.add(Box.createHorizontalStrut(5));
		taskP.add(taskL);
		taskP.add(Box.createHorizontalGlue());

		if(bar != null) {
			taskP.add(bar);
			taskP.add(Box.createHorizontalStrut(5));
		}

		JLabel statusL = new JLabel();
		statusL.setFont(GUIConst.F_SBOLD14);
		if(inProg) {
			statusL.setText("... in progress");
			taskP.setBackground(GUIConst.getLIGHT5_C());
		} else {
			if(oks[i]) {
				statusL.setText("... ok");
			} else {
				statusL.setText("... not ok");
			}
			taskP.setBackground(GUIConst.getLIGHT3_C());
		}

		taskP.add(statusL);
		taskP.setPreferredSize(new Dimension(460,50));
		return taskP;
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		// Close empties the row vector before disposing.
		if(ae.getActionCommand().equals("close")) {
			valrows.removeAllElements();
			this.dispose();
		} else if(ae.getActionCommand().equals("Start")) {
			extraMoney = 0;
			jackpot = 0;

			// A non-numeric entry leaves the value at 0.
			try { extraMoney = Integer.parseInt(emJTF.getText()); } catch(Exception e) { }
			try { jackpot = Integer.parseInt(jpJTF.getText()); } catch(Exception e) { }

			// Extra money is set on the coupon before loading, while the jackpot is only kept for
			// the calculation.
			c.setExtraMoney(extraMoney, 0);
			fetchData();
		} else if(ae.getActionCommand().equals("Cancel")) {
			this.dispose();
		} else if(ae.getActionCommand().equals("update")) {
			updateStatistics();
		}
	}
}
