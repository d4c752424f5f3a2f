/*
 * Modal dialog that collects the parameters for reducing a system, fills them with defaults from
 * the Coupon and runs the row calculation as a background task. Ok parses every text field into
 * its member and copies the reduce panel's values, minus the excluded games, into redValues. It
 * then builds a CalcRowTaskThreaded from them, starts it and shows a progress bar fed by the
 * task's property changes. When the task reports DONE the dialog sets finished and hides, which
 * returns control to the code that showed it. That code then reads isFinished, isCanceled, getCrt
 * and the parameter getters, and disposeCRT releases the task afterwards.
 */
package renverio.gui.dialog;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import renverio.data.CalcRowTaskThreaded;
import renverio.data.Coupon;
import renverio.data.ValueRow;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;

@SuppressWarnings("restriction")
public class ReduceDialogSetup extends JDialog implements ActionListener, PropertyChangeListener {
	
	private static final long serialVersionUID = 1044644511892636303L;
	/**
	 * Set only by Cancel; finished is set only when the task reaches DONE.
	 */
	private boolean canceled = false;
	private boolean finished = false;
	private CalcRowTaskThreaded crt;
	private RenverioGUI sgui;
	private Coupon c;
	private JTextField jtfTotRows, jtfGenRows, jtfSelRows, jtfThresh, jtfCashback, jtfRowprice, jtfJackpot;
	/**
	 * Parsed copies of the text fields; each keeps its previous value when its field does not
	 * parse, and totRows starts at zero.
	 */
	private int totRows, genRows, selRows, jackpot;
	private double thresh, cashback, rowprice;
	private JTextField[] jtfSs, jtfEms;
	private double[] ss;
	private int[] ems, exclGames;
	private JCheckBox negEV, quickCalc;
	private JProgressBar jprog;
	private JPanel bottomP;
	/**
	 * Per-game values handed to the task, shaped [game][2][3]; this is the same array as values
	 * when no games are excluded.
	 */
	private double[][][] redValues;
	private double[][][] values;
	
	/**
	 * exclGames may be null; otherwise it lists the coupon game indices to leave out of redValues.
	 */
	public ReduceDialogSetup(RenverioGUI sgui, Coupon c, int[] exclGames) {
		super(sgui, "Setup parameters - Reduce system", true);
		this.sgui = sgui;
		this.c = c;
		this.exclGames = exclGames;
		this.setLayout(new BorderLayout());
		JPanel topP = GUIHelper.jpHorBoxLayout();
		topP.setBorder(BorderFactory.createEmptyBorder(5, 1, 1, 1));
		
		JButton ok = new JButton("Reduce system");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		JButton cancel = new JButton("Cancel");
		cancel.setActionCommand("cancel");
		cancel.addActionListener(this);
		topP.add(Box.createHorizontalGlue());
		topP.add(ok);
		topP.add(Box.createHorizontalStrut(20));
		topP.add(cancel);
		topP.add(Box.createHorizontalGlue());
		add(topP, BorderLayout.NORTH);
		JPanel mainP = GUIHelper.jpHorBoxLayout();
		JPanel leftP = GUIHelper.jpVerBoxLayout();
		
		jtfTotRows = new JTextField();
		JPanel tmp = setupJtfField(jtfTotRows, c.getPlayedRows() + "", "Total rows played: ");
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		
		if(c.getType() == Coupon.BOMBEN_ID)		// Default rows to generate:
			genRows = 100000;
		else
			genRows = 50000;
		jtfGenRows = new JTextField();
		tmp = setupJtfField(jtfGenRows, genRows + "", "Rows to generate: ");
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		
		selRows = 500;
		jtfSelRows = new JTextField();
		tmp = setupJtfField(jtfSelRows, selRows + "", "Rows to select: ");
		// On Topptipset the number of rows to select stays fixed at the default 500.
		if(c.isTopptipset())
			jtfSelRows.setEditable(false);
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		
		thresh = 0.0;
		if(c.getNumGames() > 11)	// More than 11 games: default threshold 0.01
			thresh = 0.01;
		jtfThresh = new JTextField();
		tmp = setupJtfField(jtfThresh, thresh + "", "Calc. threshold: ");
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		
		rowprice = c.getRowPrice();
		jtfRowprice = new JTextField();
		tmp = setupJtfField(jtfRowprice, c.getRowPrice() + "", "Price per row: ");
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		
		cashback = 0.0;
		jtfCashback = new JTextField();
		tmp = setupJtfField(jtfCashback, cashback + "", "Cash-back per row: ");
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		
		jackpot = c.getJackpot();
		jtfJackpot = new JTextField();
		tmp = setupJtfField(jtfJackpot, jackpot+"", "Jackpot (single on " + c.getNumGames() + "): ");
		leftP.add(tmp);
		leftP.add(Box.createVerticalStrut(3));
		leftP.add(Box.createVerticalGlue());
		
		JPanel rightP = GUIHelper.jpVerBoxLayout();
		JPanel inRightP = GUIHelper.jpVerBoxLayout();
		
		// The win plan and extra money arrays must have at least four entries, one for each pot
		// row built below.
		ss = c.getWinPlan();
		ems = c.getExtraMoneys();
		jtfSs = new JTextField[4];
		jtfEms = new JTextField[4];
		Dimension jtfDim = new Dimension(50, 25);	// dimension of the jtf-fields on this panel
		int gap = 8;				// standard space between components
		for(int i = 0; i < 4; i++) {
			tmp = GUIHelper.jpHorBoxLayout();
			jtfSs[i] = new JTextField(ss[i] + "", 5);
			GUIHelper.setSizeUp(jtfSs[i], jtfDim);
			jtfEms[i] = new JTextField(ems[i] + "", 5);
			GUIHelper.setSizeUp(jtfEms[i], jtfDim);
			// Row i stands for the pot at numGames - i correct, so a 13-game coupon shows 13, 12,
			// 11 and 10.
			JLabel jb = new JLabel("Fraction into pot " + (c.getNumGames() - i) + ": ", JLabel.TRAILING);
			jb.setPreferredSize(new Dimension(120, 20));
			tmp.add(Box.createHorizontalGlue());
			tmp.add(jb);
			tmp.add(Box.createHorizontalStrut(gap));
			tmp.add(jtfSs[i]);
			jb = new JLabel("Extra money: ", JLabel.TRAILING);
			jb.setPreferredSize(new Dimension(90, 20));
			tmp.add(Box.createHorizontalStrut(5));
			tmp.add(jb);
			tmp.add(Box.createHorizontalStrut(gap));
			tmp.add(jtfEms[i]);
			tmp.add(Box.createHorizontalGlue());
			inRightP.add(tmp);
			inRightP.add(Box.createVerticalStrut(3));
		}
		inRightP.setBorder(new LoweredBorder());
		rightP.add(inRightP);
		rightP.add(Box.createVerticalStrut(5));

		// Negative expected wins are allowed by default only on Topptipset.
		negEV = new JCheckBox("Allow negative EW's ", false);
		if(c.getType() == Coupon.TOPPTIPSET_ID)
			negEV.setSelected(true);
		quickCalc = new JCheckBox("Quick calculation", false);
		tmp = GUIHelper.horEvenLayout(negEV, quickCalc);
		rightP.add(tmp);
		rightP.add(Box.createVerticalStrut(3));
		rightP.add(Box.createVerticalGlue());
		
		leftP.setPreferredSize(new Dimension(250, 190));
		rightP.setPreferredSize(new Dimension(350, 190));
		leftP.setMaximumSize(new Dimension(250, 190));
		rightP.setMaximumSize(new Dimension(350, 190));
		GUIHelper.setSize(leftP, 260, 200);
		GUIHelper.setSize(rightP, 400, 200);
		
		mainP.setBorder(BorderFactory.createEtchedBorder());
		mainP.add(leftP);
		mainP.add(rightP);
		mainP.setBorder(new LoweredBorder());

		tmp = new JPanel();
		tmp.add(mainP);
		add(tmp, BorderLayout.CENTER);
		// Left empty here; Ok later adds the progress bar to it.
		bottomP = GUIHelper.jpHorBoxLayout();
		bottomP.setPreferredSize(new Dimension(300, 40));
		bottomP.setMinimumSize(new Dimension(300, 40));
		bottomP.setBorder(BorderFactory.createEtchedBorder());
		
		tmp = new JPanel();
		tmp.add(bottomP);
		add(tmp, BorderLayout.SOUTH);
}

	/**
	 * Builds one centred row holding a right-aligned 140 by 20 label and a text field preset to
	 * jtfInit and sized up to 55 by 25.
	 */
	@SuppressWarnings("unused")
	private JPanel setupJtfField(JTextField jtf, String jtfInit, String jbInit) {
		Dimension jtfDim = new Dimension(55, 25);	// dimension of the jtf-fields on this panel
		Dimension jbDim = new Dimension(140, 20);		// dimension of the jb-fields
		int jtfLen = 6;
		int gap = 8;
		JPanel tmp = GUIHelper.jpHorBoxLayout();
		jtf.setText(jtfInit);
		jtf.setColumns(6);
		GUIHelper.setSizeUp(jtf, jtfDim);
		JLabel jb = new JLabel(jbInit, JLabel.TRAILING);
		jb.setPreferredSize(jbDim);

		tmp.add(Box.createHorizontalGlue());
		tmp.add(jb);
		tmp.add(Box.createHorizontalStrut(gap));
		tmp.add(jtf);
		tmp.add(Box.createHorizontalGlue());
		return tmp;
	}
	
	public void actionPerformed(ActionEvent ae) {
		// The Ok button is disabled at once so a second click cannot start another task while this
		// one runs.
		if(ae.getActionCommand().equals("ok")) {
			((JButton) ae.getSource()).setEnabled(false);
			setFields();
			// The task gets only the included games' values; payback comes from the reduce panel,
			// and minimum payout and sliding pots come from the coupon.
			crt = new CalcRowTaskThreaded(redValues, totRows, thresh, sgui.getReducePanel().getPayback(), rowprice, jackpot,
					cashback, c.getMinPayout(), ss, ems, negEV.isSelected(), c.isWinPotsSliding(), quickCalc.isSelected());
			crt.addPropertyChangeListener(this);
			// Called before execute so this static ValueRow setting is in place before the task
			// starts.
			ValueRow.setSortByExpWin();
			crt.execute();

			// The bar can be created after execute because SwingWorker delivers its property
			// changes on the event thread, so none reaches propertyChange before this handler
			// returns.
			jprog = new JProgressBar(0, 100);
			jprog.setStringPainted(true);
			bottomP.add(Box.createHorizontalGlue());
			bottomP.add(new JLabel("Calculating rows: "));
			bottomP.add(jprog);
			bottomP.add(Box.createHorizontalGlue());
			bottomP.revalidate();
		}
		if(ae.getActionCommand().equals("cancel")) {
			// Cancel only marks the dialog and hides it; this handler does not touch a task that
			// is already running.
			canceled = true;
			this.setVisible(false);
		}
	}
	
	/**
	 * Copies every text field into its member and rebuilds redValues; a field that fails to parse
	 * leaves its member unchanged, so bad input falls back to the last good or default value.
	 */
	private void setFields() {
		try { totRows = Integer.parseInt(jtfTotRows.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { genRows = Integer.parseInt(jtfGenRows.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { selRows = Integer.parseInt(jtfSelRows.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { thresh = Double.parseDouble(jtfThresh.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		// The loop stops at the first bad entry, so pots before it take the new values and the
		// rest keep their old ones.
		try { for(int i = 0; i < 4; i++)ss[i] = Double.parseDouble(jtfSs[i].getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { for(int i = 0; i < 4; i++)ems[i] = Integer.parseInt(jtfEms[i].getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { cashback = Double.parseDouble(jtfCashback.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { rowprice = Double.parseDouble(jtfRowprice.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		try { jackpot = Integer.parseInt(jtfJackpot.getText()); }
		catch(NumberFormatException e) { /* OK, old value is reused */ }
		// values is read fresh from the reduce panel on each Ok.
		values = sgui.getReducePanel().getSlhValues();
		redValues = values;
		// Skip values of excluded games, if any such are specified:
		if(exclGames != null) {
			// exclGames must be ascending, without duplicates and within range, since the loop
			// compares i only with the next unmatched entry. Example: with 5 games and exclGames
			// {1, 3}, games 0, 2 and 4 are copied into rows 0, 1 and 2 of redValues.
			redValues = new double[values.length - exclGames.length][2][3];
			int ind = 0, ind2 = 0;				// ind is index of excluded games, ind2 is index of included
			for(int i = 0; i < values.length; i++) {
				if(ind < exclGames.length && exclGames[ind] == i)
					ind++;
				else {
					redValues[ind2][0][0] = values[i][0][0];
					redValues[ind2][0][1] = values[i][0][1];
					redValues[ind2][0][2] = values[i][0][2];
					redValues[ind2][1][0] = values[i][1][0];
					redValues[ind2][1][1] = values[i][1][1];
					redValues[ind2][1][2] = values[i][1][2];
					ind2++;
				}
			}
		}
	}
	
	public boolean isCanceled() { return canceled; }
	
	/**
	 * Handles the running task's events: progress values fill the bar, and any other event is read
	 * as a state change.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		if("progress" == pce.getPropertyName()) {
			int progress = (Integer) pce.getNewValue();
			jprog.setValue(progress);
		}
		else if(((SwingWorker.StateValue) pce.getNewValue()).equals(SwingWorker.StateValue.DONE)) {
			// Hiding the modal dialog on DONE lets the caller continue, and finished tells it the
			// task has reached DONE.
			finished = true;
			this.setVisible(false);
		}
	}
	
	/**
	 * Requires a task started by Ok; afterwards getCrt returns null.
	 */
	public void disposeCRT() {
		crt.nullify();
		crt = null;
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public CalcRowTaskThreaded getCrt() { return crt; }
	
	/**
	 * These getters return the values parsed at the last Ok, or the constructor defaults before
	 * any Ok; getSs returns the member array itself.
	 */
	public int getSelRows() { return selRows; }
	
	public double getThresh() { return thresh; }
	
	public int getGenRows() { return genRows; }
	
	public double[] getSs() { return ss; }
	
	/**
	 * Replaces the array that getSs returns and that the next Ok fills and passes to a new task.
	 */
	public void setSs(double[] ss) { this.ss = ss; }
	
	public double getRowprice() { return this.rowprice; }
}
