/*
 * Shows one row per game of a coupon, each with an exclude checkbox, a valuation cell, an odds
 * cell and a value cell, and gathers the three cells into a ReduceCell kept in rcells at the
 * game's index. newCoupon builds those rows and sets the coupon, cells and checkboxes, so it must
 * run before the other methods that read them. Button commands arrive at actionPerformed: payback
 * updates are pushed to every cell, and Calc asks for outcomes of checked games, runs the setup
 * dialog, waits for the threaded row calculation and opens ReduceDialog on its rows. The getters
 * read each cell's percentages back into per-game arrays of three.
 */
package renverio.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import renverio.data.CalcRowTaskThreaded;
import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.ValueRow;
import renverio.gui.RenverioGUI;
import renverio.gui.component.GUIHelper;
import renverio.gui.component.OddsCell;
import renverio.gui.component.ReduceCell;
import renverio.gui.component.ValuationCell;
import renverio.gui.component.ValueCell;
import renverio.gui.dialog.FetchBetStatDialog;
import renverio.gui.dialog.FetchValuationDialog;
import renverio.gui.dialog.FilterDialog;
import renverio.gui.dialog.PredictExcludedGames;
import renverio.gui.dialog.ReduceDialog;
import renverio.gui.dialog.ReduceDialogSetup;
import renverio.savefile.RegularSaveFile;
import renverio.savefile.SaveFile;
import renverio.util.FileOPs;
import renverio.util.GUIConst;

/**
 * Listens to its own buttons and is also handed to each ReduceCell it creates.
 */
public class ReducePanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = -112094168876207778L;
    private RenverioGUI sgui;
    private ReduceDialogSetup setup;
    private Coupon coupon;
    private Vector<ReduceCell> rcells;
    private JPanel mainP;
    private JPanel topP;
    /**
     * Read and written only through isChanged and setChanged within this class.
     */
    private boolean changed = false;
    private JCheckBox[] excludeBoxes;
    /**
     * Ascending indices of the checked games, or null when none are checked; reset by newCoupon
     * and at the start of each Calc.
     */
    private int[] exclGames = null;
    /**
     * Outcomes chosen in PredictExcludedGames for the games in exclGames, or null when no game is
     * excluded.
     */
    private int[] exclOutcomes = null;
    /**
     * Handle to the row calculation started by the setup dialog; displayReduceDialog blocks on its
     * result.
     */
    private CalcRowTaskThreaded crt;
    private Vector<ValueRow> valrows;
    private Vector<int[]> selrows = null;
    private JTextField jtPayback;
    /**
     * Last payback parsed successfully; starts at 0 and is replaced by the coupon's payback in
     * newCoupon.
     */
    private double payback;
        
    public ReducePanel(RenverioGUI sgui)
    {
	this.sgui = sgui;
	setLayout(new BorderLayout());
	mainP = new JPanel();
	add(mainP,BorderLayout.CENTER);

	topP = GUIHelper.jpHorBoxLayout();
	add(topP,BorderLayout.NORTH);
	topP.add(Box.createHorizontalGlue());
	JButton jb = new JButton("Calculate row values");
	jb.addActionListener(this);
	jb.setActionCommand("Calc");
	topP.add(jb);


	JLabel jl = new JLabel("Payback:");
	topP.add(Box.createHorizontalStrut(15));
	topP.add(jl);
	jtPayback = new JTextField("",4);
	GUIHelper.setSize(jtPayback, new Dimension(40, 27));
	topP.add(Box.createHorizontalStrut(5));
	topP.add(jtPayback);
	payback = 0.0;
	jb = new JButton("Update payback");
	jb.addActionListener(this);
	jb.setActionCommand("Update");
	topP.add(Box.createHorizontalStrut(10));
	topP.add(jb);

	jb = new JButton("Calculate row values from file");
	jb.addActionListener(this);
	jb.setActionCommand("CalcFile");


	jb = new JButton("Apply filter for valuation");
	jb.addActionListener(this);
	jb.setActionCommand("Filter");
	topP.add(Box.createHorizontalStrut(25));
	topP.add(jb);

	topP.add(Box.createHorizontalGlue());

	JLabel valHelp = new JLabel("Valuation",SwingConstants.CENTER);
	valHelp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,GUIConst.VAL_C,GUIConst.VAL_SHD_C),BorderFactory.createEmptyBorder(2,3,2,3)));
	valHelp.setBackground(GUIConst.getTxtBgC());
	valHelp.setOpaque(true);

	JLabel statHelp = new JLabel("Bet statistics",SwingConstants.CENTER);
	statHelp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,GUIConst.BS_C,GUIConst.BS_SHD_C),BorderFactory.createEmptyBorder(2,3,2,3)));
	statHelp.setBackground(GUIConst.getTxtBgC());
	statHelp.setOpaque(true);

	JPanel colHelp = GUIHelper.jpVerBoxLayout();
	GUIHelper.setSize(valHelp, new Dimension(90,17));
	GUIHelper.setSize(statHelp, new Dimension(90,17));
	colHelp.add(valHelp);
	colHelp.add(Box.createVerticalStrut(2));
	colHelp.add(statHelp);
	GUIHelper.setSize(colHelp,new Dimension(92,36));
	topP.add(colHelp);
	
    }   

    /**
     * Replaces every row, so exclusions, cells and checkbox states from a previous coupon are
     * dropped.
     */
    public void newCoupon(RegularSaveFile savF)
    {
	Coupon c = savF.getCoupon();
	coupon = c;
	payback = c.getPayback();
	jtPayback.setText(""+payback);
	mainP.removeAll();
	// One column, one grid row per game.
	mainP.setLayout(new GridLayout(c.getNumGames(),1));
	rcells = new Vector<ReduceCell>();
	String games[] = new String[c.getNumGames()];

	// When the save file holds data, each game's string carries its three valuations followed by
	// its three bet statistics, each at one decimal.
	if (savF.hasData())
	    {
		for (int i=0; i<games.length; i++)
		    {
			// six numbers in games[i]
			games[i] = ""+RowDisplay.givenPrec(savF.getValuations()[i][0],1)+" "+
			    RowDisplay.givenPrec(savF.getValuations()[i][1],1)+" "+
			    RowDisplay.givenPrec(savF.getValuations()[i][2],1)+" "+
			    RowDisplay.givenPrec(savF.getBetstats()[i][0],1)+" "+
			    RowDisplay.givenPrec(savF.getBetstats()[i][1],1)+" "+
			    RowDisplay.givenPrec(savF.getBetstats()[i][2],1);
		    }
	    }
	else
	    {
		// Without saved data every cell starts from six zeros.
		for (int i=0; i<c.getNumGames(); i++)
		    games[i] = "0 0 0 0 0 0";
	    }
			 
			     
	excludeBoxes = new JCheckBox[c.getNumGames()];
	exclGames = null;
	exclOutcomes = null;
	
	for (int i=0; i<c.getNumGames(); i++)
	    {
		JPanel gameP = GUIHelper.jpVerBoxLayout();
		JLabel game = new JLabel(c.getGames().elementAt(i).toString());
		JLabel gameinfo = new JLabel(c.getGames().elementAt(i).getInfo());
		Font labelFont = UIManager.getFont("Label.font");
		game.setFont(labelFont.deriveFont(Font.BOLD,14f));
		gameinfo.setFont(labelFont.deriveFont(Font.ITALIC,10f));
		gameP.add(Box.createVerticalGlue());
		gameP.add(game);
		gameP.add(Box.createVerticalStrut(1));
		gameP.add(gameinfo);
		gameP.add(Box.createVerticalGlue());

		// alternating colors
		Color bgCol = GUIConst.getBg1C();
		// Even rows use the first background and odd rows the second, so game 0 gets bg1, game 1
		// bg2, game 2 bg1.
		if ((i%2==1))
		    bgCol = GUIConst.getBg2C();

		ValuationCell vcell = new ValuationCell(games[i]);
		OddsCell ocell = new OddsCell(bgCol);
		ValueCell vacell = new ValueCell(bgCol);

		// Position in rcells equals the game index i; the loaders, setters and getters all rely on
		// this.
		rcells.add(new ReduceCell(vcell,ocell,vacell,this));

		excludeBoxes[i] = new JCheckBox();
		excludeBoxes[i].setToolTipText("Exclude from analysis");
		
		JPanel jp = GUIHelper.jpHorBoxLayout();
		jp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		jp.setBackground(bgCol);
		excludeBoxes[i].setBackground(bgCol);
		gameP.setBackground(bgCol); // same background as the row panel
		

		jp.add(Box.createHorizontalStrut(5));
		jp.add(excludeBoxes[i]);
		jp.add(Box.createHorizontalStrut(3));
		jp.add(gameP);
		jp.add(Box.createHorizontalGlue());
		jp.add(vcell);
		jp.add(Box.createHorizontalStrut(8));
		jp.add(ocell);		
		jp.add(Box.createHorizontalStrut(8));
		jp.add(vacell);
		mainP.add(jp);
	    }
    }

    
    public boolean isChanged()
    {
	return changed;
    }
    
    public void setChanged(boolean changed)
    {
	this.changed = changed;
    }

    /**
     * Line i of the file goes to cell i; a file with fewer lines leaves later games untouched, one
     * with more lines makes elementAt throw once past the last game.
     */
    private void loadValuation(File f)
    {
	String[] input = FileOPs.readFileRows(f);
	for (int i=0; i<input.length; i++)
	    rcells.elementAt(i).loadValuation(input[i]);
    }
    
    private void loadBetStat(File f)
    {
	String[] input = FileOPs.readFileRows(f);
	for (int i=0; i<input.length; i++)
	    rcells.elementAt(i).loadBetStat(input[i]);
    }
    
    /**
     * Applies vals[i] to game i with no check on the values, unlike setValuation.
     */
    public void setBetStat(double[][] vals)
    {
        for (int i=0; i<vals.length; i++) rcells.elementAt(i).setBetStat(vals[i]);
    }

    /**
     * Skips any game whose three values are all zero or below, so its current valuation stays;
     * {0,0,0} is skipped while {0,0,0.5} is applied.
     */
    public void setValuation(double[][] vals)
    {
        for (int i=0; i<vals.length; i++)
	{
	    if ((vals[i][0] > 0) || (vals[i][1] > 0) || (vals[i][2] > 0))
	        rcells.elementAt(i).setValuation(vals[i]);
	}
    }

    /**
     * Stores the current valuation and bet statistic percentages with the coupon; the last three
     * arguments are passed as null.
     */
    private RegularSaveFile mkSaveFile(File f)
    {
	return new RegularSaveFile(f,coupon,getValuationPct(),getBetStatPct(),null,null,null);
    }

    
    /**
     * For each game, index 0 holds valuation and index 1 bet statistics as fractions, so a cell
     * percentage of 45.0 becomes 0.45.
     */
    public double[][][] getSlhValues()
    {
	double[][][] slhValues = new double[coupon.getNumGames()][2][3];

	for (int i=0; i<slhValues.length; i++)
	    {
		double[][] pctVals = rcells.elementAt(i).getPctVal();
		for (int j=0; j<3; j++)
		    {
			slhValues[i][0][j] = pctVals[0][j]/100.0;
			slhValues[i][1][j] = pctVals[1][j]/100.0;
		    }
	    }
	return slhValues;
    }

    

    /**
     * Copies the first percentage row (valuation) of every cell, unscaled.
     */
    public double[][] getValuationPct()
    {
	double[][] valuation = new double[coupon.getNumGames()][3];
	for (int i=0; i<valuation.length; i++)
	    {
		double[][] pctVals = rcells.elementAt(i).getPctVal();
		for (int j=0; j<3; j++)
		    valuation[i][j] = pctVals[0][j];
	    }
	return valuation;
    }
    
    /**
     * Same as getValuationPct but copies the second row, the bet statistics.
     */
    public double[][] getBetStatPct()
    {
	double[][] betstat = new double[coupon.getNumGames()][3];
	for (int i=0; i<betstat.length; i++)
	    {
		double[][] pctVals = rcells.elementAt(i).getPctVal();
		for (int j=0; j<3; j++)
		    betstat[i][j] = pctVals[1][j];
	    }
	return betstat;
    }


    private void fetchBetStat()
    {
	FetchBetStatDialog fbsd = new FetchBetStatDialog(sgui, coupon);
	fbsd.start(); 
    
    }

    private void fetchValuation(int where)
    {
	FetchValuationDialog fvd = new FetchValuationDialog(sgui, coupon, where);
	fvd.start();
    }


    public void actionPerformed(ActionEvent e)
    {
        // The commands are tested one after another rather than with else, but each string matches
        // at most one block.
        if (e.getActionCommand().equals("Save"))
	    {
		JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
		jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
		jfc.setSelectedFile(new File(coupon.getDefaultFileName()+".rwsx"));
		int retVal = jfc.showSaveDialog(sgui);
		if (retVal == JFileChooser.APPROVE_OPTION)
		    {   
			// Closing the confirmation or answering No returns before anything is written.
			if (SaveFile.checkForOverwrite(jfc.getSelectedFile()))
			    {
				int res = JOptionPane.showConfirmDialog(this,"You are about to overwrite previously saved rows in\n"+jfc.getSelectedFile()+",\n do you want to continue?\n","Overwrite existing file?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
				if ((res == JOptionPane.CLOSED_OPTION) || (res == JOptionPane.NO_OPTION))
				    return;
			    }
			System.out.println("Save to file:"+jfc.getSelectedFile());
			sgui.maybeSetSaveDir(jfc.getSelectedFile());
			RegularSaveFile rsavF = mkSaveFile(jfc.getSelectedFile());
			rsavF.writeToFile();
		    }
	    }

	if (e.getActionCommand().equals("LoadV"))
	    {
		JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
		int retVal = jfc.showOpenDialog(sgui);
		if (retVal == JFileChooser.APPROVE_OPTION)
		    {   
			System.out.println("load from file:"+jfc.getSelectedFile());
			sgui.maybeSetSaveDir(jfc.getSelectedFile());
			loadValuation(jfc.getSelectedFile());
		    }
	    }
	if (e.getActionCommand().equals("LoadBS"))
	    {
		JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
		int retVal = jfc.showOpenDialog(sgui);
		if (retVal == JFileChooser.APPROVE_OPTION)
		    {   
			System.out.println("load from file:"+jfc.getSelectedFile());
			sgui.maybeSetSaveDir(jfc.getSelectedFile());
			loadBetStat(jfc.getSelectedFile());
		    }
	    }
	// Parsing happens before the loop, so bad text throws before any cell is touched and both
	// payback and the cells keep their old values.
	if (e.getActionCommand().equals("Update"))
	    {
		try {
		    payback = Double.parseDouble(jtPayback.getText());

		    for (int i=0; i<coupon.getNumGames(); i++)
			rcells.elementAt(i).update(payback,coupon.getNumGames());
		}
		catch (NumberFormatException nfe) {}
	    }

	if (e.getActionCommand().equals("Filter"))
	    {
		// valuation percentages per game
		double tmp[][] = new double[coupon.getNumGames()][3];
		// Each row is cloned so the filter dialog gets its own arrays rather than the cells' ones.
		for (int i=0; i<tmp.length; i++)
		    tmp[i] = rcells.elementAt(i).getPctVal()[0].clone();
		
		FilterDialog fd = new FilterDialog(sgui, coupon, tmp);

		fd.setVisible(true);
	    }

	if (e.getActionCommand().equals("fetchBetStat"))
	    {
		fetchBetStat();
	    }

	if (e.getActionCommand().equals("fetchValuation"))
	    {
		// The chosen index (0, 1 or 2) is passed on as the source; closing the dialog yields
		// JOptionPane.CLOSED_OPTION, -1, which is passed on as well.
		Object[] options = {"BetFair","BetBrain Odds","BetBrain Markets"};
		int n = JOptionPane.showOptionDialog(sgui,
						     "Select where valuations should be fetched?",
						     "Valuation options",
						     JOptionPane.YES_NO_CANCEL_OPTION,
						     JOptionPane.QUESTION_MESSAGE,
						     null,
						     options,
						     options[2]);
		fetchValuation(n);
	    }

	if (e.getActionCommand().equals("Calc"))
	    {
		// Counts first so exclGames can be allocated at its exact size before it is filled.
		int nExcluded = 0;
		for (int i=0; i<coupon.getNumGames(); i++)
		    if (excludeBoxes[i].isSelected()) nExcluded++;
		exclGames = null;
		exclOutcomes = null;

		if (nExcluded > 0)
		    {
			int ind = 0;
			exclGames= new int[nExcluded];
			for (int i=0; i<coupon.getNumGames(); i++)
			    if (excludeBoxes[i].isSelected())
				exclGames[ind++] = i;
			
			PredictExcludedGames peg = new PredictExcludedGames(sgui,coupon,exclGames);

			// Height grows 25 pixels per excluded game, e.g. two games give 100 + 50 = 150.
			peg.setPreferredSize(new Dimension(610,100+exclGames.length*25));
			peg.setMinimumSize(new Dimension(610,100+exclGames.length*25));
			peg.setLocationRelativeTo(sgui);
			peg.setVisible(true);

			// Cancelling ends the whole calculation; exclGames keeps the indices just collected
			// while exclOutcomes stays null.
			if (peg.isCancelled())
			    return;
			exclOutcomes = peg.getOutcomes();
		    }		

		setup = new ReduceDialogSetup(sgui,sgui.getTheCoupon(),exclGames);
		setup.setPreferredSize(new Dimension(700,350));
		setup.setMinimumSize(new Dimension(700,350));
		setup.setLocationRelativeTo(sgui);
		setup.setVisible(true);
		// Rows are shown only when the setup dialog reports it finished and so provides a
		// calculation handle.
		if (setup.isFinished())
		    {
			crt = setup.getCrt(); // get CalcRowTaskThreaded handle 
			displayReduceDialog();
		    }
	    }

    }

    /**
     * get() blocks until the calculation ends; an interruption or a failure in the task returns
     * quietly without showing anything.
     */
    private void displayReduceDialog()
    {
	try {
	    valrows = crt.get();
	}
	catch (InterruptedException ie) { return; }
	catch (ExecutionException ee) { return; }
	

	// Shows at most the requested number of rows, e.g. 500 requested with 320 computed gives 320.
	int last = Math.min(setup.getGenRows(),valrows.size());
	Vector<ValueRow> genRows = new Vector<ValueRow>(valrows.subList(0,last));
	// The clone lets excluded games be removed without changing this panel's coupon; with
	// exclGames {2,5}, game 2 is removed, then 5-1 = 4, because the earlier removal shifted game 5
	// down one place.
	Coupon c = coupon.clone();

	// remove excluded games, shifting indices for each game already removed
	if (exclGames != null)
	    for (int i=0; i<exclGames.length; i++)
		c.removeGame(exclGames[i]-i);
	        
	
	// The dialog is given the trimmed coupon together with the exclusions and the current
	// percentages of all games.
	ReduceDialog rd = new ReduceDialog(sgui,genRows,c,setup,crt.isAllowNegEV(),crt.getPosRows(),crt.getThreshRows(),exclGames,exclOutcomes,getValuationPct(),getBetStatPct());
	rd.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	GUIHelper.setSize(rd,new Dimension(1080,768));

	// Memory is logged before and after the calculation's resources are released, which happens
	// before the dialog is shown.
	CalcRowTaskThreaded.checkMem("Before disposeCRT", 0);
	setup.disposeCRT();
	CalcRowTaskThreaded.checkMem("After disposeCRT", 0);
	
	// The dialog is disposed as soon as setVisible returns, and the setup reference is cleared.
	rd.setVisible(true);
	setup = null; 
	rd.dispose();
	rd = null;

	CalcRowTaskThreaded.checkMem("After setup = null", 0);
    }

    public double getPayback()
    {
	return payback;
    }
    
    public void setSelrows(Vector<int[]> selrows)
    {
	this.selrows = selrows;
    }
    
    public Vector<ReduceCell> getRcells()
    {
	return rcells;
    }

    public Coupon getCoupon()
    {
	return coupon;
    }

}
