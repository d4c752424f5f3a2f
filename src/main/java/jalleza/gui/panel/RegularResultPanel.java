/*
 * Main result view for a regular coupon: a four-button toolbar above one GamePanel per game, with
 * a statistics dialog and a best-rows dialog built from the save file's rows. Reload starts
 * WebCouponInfo and WebResult with execute, and tells both dialogs and the title pane that an
 * update has begun. When WebResult reports DONE through propertyChange, its values and the coupon
 * info go to the dialogs, the game panels are refreshed from couponScore, and the update is ended.
 * While webResult is non-null, further reload presses do nothing. The newfile button hands a
 * chosen file back to the main GUI.
 */
package jalleza.gui.panel;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import jalleza.data.RowsPercent;
import jalleza.gui.JalleZaGUI;
import jalleza.gui.UIConst;
import jalleza.gui.component.TitlePane;
import jalleza.gui.dialog.ShowBestRowsDialog;
import jalleza.gui.dialog.StatisticsDialog;

import renverio.data.Coupon;
import renverio.data.CouponScore;
import renverio.data.CustomFileFilter;
import renverio.data.Game;
import renverio.data.PoolValueItem;
import renverio.data.WebCouponInfo;
import renverio.data.WebResult;
import renverio.gui.component.GUIHelper;
import renverio.savefile.RegularSaveFile;

public class RegularResultPanel extends JPanel implements ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = -4052699695592965731L;
	
	private static final String reloadIcon = "/jalleza/images/Refresh32.png";
	private static final String newFileIcon = "/jalleza/images/Paste32.png";
	private static final String statisticsIcon = "/jalleza/images/Ruler32.png";
	private static final String bestRowsIcon = "/jalleza/images/Pools32.png";
	
	private RegularSaveFile savF = null;
	private CouponScore couponScore;
	private JButton reloadButton, newFileButton, statisticsButton, bestRowsButton;
	private JPanel buttonPanel, gamePanel;
	private StatisticsDialog statDialog;
	private ShowBestRowsDialog bestDialog;
	
	private TitlePane titlePaneMainGUI;
	
	private JalleZaGUI sgui;
	
	/**
	 * Index ix is the game's position in the coupon, which is the same index refreshScores passes
	 * to couponScore.getGameScore.
	 */
	private GamePanel[] gamePanels;
	private double[][] rowsPercent;
	private int[][] rows;
	
	/**
	 * This stays null when couponStatus is 2.
	 */
	private int[] currentLiveRow;
	private int couponStatus;
		
	/**
	 * A non-null value means a reload is running, and propertyChange resets it to null when that
	 * reload finishes.
	 */
	private WebResult webResult;
	private WebCouponInfo wci;
	/**
	 * calcWins reads only the first element.
	 */
	private Vector<PoolValueItem> currentValues;
	
	public RegularResultPanel(JalleZaGUI sgui, TitlePane titleP, RegularSaveFile savF)
	{
		this.sgui = sgui;
		titlePaneMainGUI = titleP;
		this.savF = savF;
		Coupon coupon = savF.getCoupon();
		if(savF.hasRows()) {
			rows = savF.getRows();
		}
		// refreshScores later reads per-game scores from this object, which reload clears and
		// hands to WebResult.
		couponScore = new CouponScore(coupon);
		setupButtons();		
		setupGames();
		
		
		setLayout(new BorderLayout());
		add(buttonPanel, BorderLayout.NORTH);
		add(gamePanel, BorderLayout.CENTER);
		setOpaque(false);
		
		// The panel has no parent yet at this point, so getRoot gives no window and the dialogs
		// get no owner frame. The statistics dialog is shown at once, while the best-rows dialog
		// waits for its button.
		statDialog = new StatisticsDialog((JFrame)SwingUtilities.getRoot(this), rows, savF);		
		statDialog.setVisible(true);
		
		AWTUtilities.setWindowOpaque(statDialog, false);

		bestDialog = new ShowBestRowsDialog((JFrame)SwingUtilities.getRoot(this), rows, savF);
		AWTUtilities.setWindowOpaque(bestDialog, false);
	}
	
	private void setupGames()
	{
		Coupon c = savF.getCoupon();
		if(c == null) return;		
		rows = savF.getRows();
		// This gives one row of percentages per game, and each row goes to that game's GamePanel.
		rowsPercent = RowsPercent.calcForRows(rows, c.getNumGames());
		gamePanel = GUIHelper.jpVerBoxLayout();
		gamePanels = new GamePanel[c.getNumGames()];
		int ix = 0;
		for(Game g: c.getGames())
		{
			gamePanels[ix] = new GamePanel(g, rowsPercent[ix], savF.getBetstats()[ix], savF.getValuations()[ix], bgColor(ix));
			gamePanel.add(gamePanels[ix]);
			ix++;
		}
	}
	
	private void openStatisticsDialog()
	{
		statDialog.setVisible(true);
	}
	
	private void openBestRowsDialog()
	{
		bestDialog.setVisible(true);
	}

	private Color bgColor(int ix)
	{
		// Even indexes use Bg1 and odd indexes use Bg2, so adjacent game rows alternate colors.
		if(ix % 2 == 0) return UIConst.getBg1C();
		else return UIConst.getBg2C();
	}
	
	private void setupButtons()
	{
		reloadButton = setupButton(reloadIcon, "reload", "Uppdatera resultat");
		newFileButton = setupButton(newFileIcon, "newfile", "Ladda ny kupong"); 
		statisticsButton = setupButton(statisticsIcon, "statistics", "Statistik");
		bestRowsButton = setupButton(bestRowsIcon, "bestrows", "Visa b\u00e4sta rader");
		
					
		// The buttons are laid out left to right as new file, statistics, best rows, reload.
		JPanel innerButtonPanel = GUIHelper.horEvenLayout(new JComponent[]{newFileButton,
				statisticsButton, bestRowsButton, reloadButton}, UIConst.getLIGHT2_C());
		buttonPanel = GUIHelper.verCenterSingleComponent(GUIHelper.horCenterSingleComponent(
				innerButtonPanel, UIConst.getLIGHT2_C()), UIConst.getLIGHT2_C());	
		buttonPanel.setBackground(UIConst.getLIGHT2_C());
		GUIHelper.setSize(innerButtonPanel, 350, 42);
	}
	
	private JButton setupButton(String src, String actionCmd, String toolTip)
	{
		JButton button = new JButton(new ImageIcon(getClass().getResource(src)));
		button.setActionCommand(actionCmd);
		// All four buttons share this listener, and actionPerformed tells them apart by action
		// command.
		button.addActionListener(this);
		button.setToolTipText(toolTip);
		GUIHelper.setSize(button, 32, 32);
		button.setFocusPainted(false);
		return button;
	}
	
	private void refreshScores()
	{
		for(int ix = 0; ix < gamePanels.length; ix++)
			gamePanels[ix].updateScore(couponScore.getGameScore(ix));			
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getActionCommand().equals("reload"))
		{
			if(webResult == null){
				// wci is created on the first reload and reused on later ones.
				if(wci == null) wci = new WebCouponInfo(savF.getCoupon());
				wci.execute();
				// The constructor always sets couponScore, so after construction this normally
				// clears the previous updates instead of building a new object.
				if(couponScore == null) couponScore = new CouponScore(savF.getCoupon());
				else couponScore.clearUpdates();
				webResult = new WebResult(couponScore, null);				
				webResult.addPropertyChangeListener(this);
				webResult.execute();					
				// Each start here is paired with the endUpdate and stopUpdate calls in
				// propertyChange's finally block.
				statDialog.startUpdate();
				bestDialog.startUpdate();
				titlePaneMainGUI.startUpdate();
			}
		}
		else if(ae.getActionCommand().equals("statistics"))
			openStatisticsDialog();
		else if(ae.getActionCommand().equals("bestrows"))
			openBestRowsDialog();
		else if(ae.getActionCommand().equals("newfile"))
		{
			JFileChooser jfc = new JFileChooser(sgui.getSaveDir());
			jfc.setFileFilter(new CustomFileFilter(CustomFileFilter.FIL_ROWXS));
			int retVal = jfc.showOpenDialog(this);
			// Both dialogs are hidden only when a file is approved, and then the main GUI loads
			// that file.
			if(retVal == JFileChooser.APPROVE_OPTION) {
				statDialog.setVisible(false);
				bestDialog.setVisible(false);
				sgui.setSaveDir(jfc.getSelectedFile());
				sgui.reloadFile(jfc.getSelectedFile());
			}				
		}
		
	}

	
	
	/**
	 * The first pool value's number of rows times its value replaces wins[0] when it is larger, so
	 * 3 rows at 120.0 turn a wins[0] of 200 into 360. The array is changed in place.
	 */
	private double[] calcWins(double[] wins)
	{
		if(wins != null && currentValues != null && currentValues.size() > 0)
		{
			double d = currentValues.elementAt(0).getNumrows() * currentValues.elementAt(0).getValue();
			if(d > wins[0]) wins[0] = d;
		}
		return wins;
	}
		
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Events from any other source, or from a finished and discarded worker, are ignored.
		if(pce.getSource().equals(webResult))
		{
			if(((SwingWorker.StateValue)pce.getNewValue()).equals(SwingWorker.StateValue.DONE))
			{
				try {
					// get() surfaces a failure in WebResult as an ExecutionException before any of
					// its data is read.
					webResult.get();
					currentValues = webResult.getValues();
					couponStatus = webResult.getValueStatus();
					currentLiveRow = null;
					if(couponStatus != 2)
						currentLiveRow = webResult.getLivePrognosisRow(); 
					if(currentValues != null) {
						statDialog.setValuesData(currentValues, couponStatus, currentLiveRow);
					}
					// This waits at most 5 seconds for the coupon info. A timeout skips the coupon
					// data for both dialogs but still runs the finally block.
					double[] wins = wci.get(5, TimeUnit.SECONDS);
					wins = calcWins(wins);
					int playedRows = wci.getNrRows();
					statDialog.setCouponData(wins, playedRows);					
					bestDialog.setCouponData(wins, playedRows);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} finally {
					// This runs even after a failure, so the game panels show whatever couponScore
					// holds and every started update is ended.
					refreshScores();
					statDialog.endUpdate(couponScore);
					bestDialog.endUpdate(couponScore);
					titlePaneMainGUI.stopUpdate();
				}				
				// Clearing the worker is what allows the next reload press to start a new update.
				webResult = null;
			}
		}
	}

	/**
	 * This only raises both dialogs above other windows and does not make them visible.
	 */
	public void setFocus()
	{
		statDialog.toFront();
		bestDialog.toFront();
	}
}
