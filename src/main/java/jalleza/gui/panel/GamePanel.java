/*
 * Builds one horizontal row for a single game: a block with the game name and info, a three-cell
 * strip for indexes 0, 1 and 2, and a GameResultPanel with the score. The constructor starts from
 * a GameScore made of 0, 0, 0 and the game's time. updateScore passes a new score to the result
 * panel, stores it and rebuilds the strip, so the highlighted cell follows the latest score. Each
 * cell shows the row percentage above "valuation - betstat", and only the cell whose index
 * correctScore reports as correct is tinted.
 */
package jalleza.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import renverio.data.Game;
import renverio.data.GameScore;
import renverio.gui.component.CustRoundBorder;
import renverio.gui.component.GUIHelper;
import renverio.gui.panel.RowDisplay;
import renverio.util.GUIConst;

public class GamePanel extends JPanel {

	private static final long serialVersionUID = 8237514192710745963L;
	/**
	 * rowPercent, betstat and valuation are read at indexes 0 to 2 on every strip rebuild, so each
	 * needs at least three elements.
	 */
	private double[] rowPercent;
	private double[] betstat;
	private double[] valuation;
	private Game game;
	private Color bgColor;
	private GameResultPanel resultPanel;
	/**
	 * setupPctPanel reads this through isCorrect, and updateScore replaces it.
	 */
	private GameScore correctScore;
	private JPanel pctPanel;
	
	public GamePanel(Game game, double[] rowPercent, double[] betstat, double[] valuation, Color bgColor)
	{
		this.rowPercent = rowPercent;
		this.betstat = betstat;
		this.valuation = valuation;
		this.game = game;
		this.bgColor = bgColor;
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		setBackground(bgColor);
		// This must be set before setupPctPanel runs, because isCorrect reads it.
		correctScore = new GameScore(0,0,0,game.getAtTime());
		setupGame();
		// setupGame has already added the info block, so the children run left to right as info
		// block, strip, result panel.
		pctPanel = new JPanel();
		setupPctPanel();
		add(pctPanel);
		resultPanel = new GameResultPanel(correctScore, 60, 38);
		add(Box.createHorizontalStrut(2));
		add(GUIHelper.verCenterSingleComponent(resultPanel, bgColor));
		add(Box.createHorizontalStrut(2));
		setPreferredSize(new Dimension(550, 48));
	}
	
	// We can use this method to update score, but NOT remove a game.
	public void updateScore(GameScore newScore)
	{
		resultPanel.updateScore(newScore);
		correctScore = newScore;
		// The rebuild comes after the assignment so the highlight uses the new score rather than
		// the old one.
		setupPctPanel();
	}
	
	private void setupGame()
	{		
		JPanel gameP = GUIHelper.jpVerBoxLayout();
		JLabel gameLabel = new JLabel(game.toString());
		JLabel gameInfoLabel = new JLabel(game.getInfo());
		Font labelFont = UIManager.getFont("Label.font");
		gameLabel.setFont(labelFont.deriveFont(Font.BOLD, 14));
		gameInfoLabel.setFont(labelFont.deriveFont(Font.ITALIC, 10));
		gameP.add(gameLabel);
		gameP.add(Box.createVerticalStrut(1));
		gameP.add(gameInfoLabel);
		gameP.add(Box.createVerticalGlue());
		gameP.setBackground(bgColor);
		gameP.setPreferredSize(new Dimension(280, 35));
		gameP.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		add(gameP);
		
	}
	
	
	private void setupPctPanel()
	{		
		JPanel ones = mkPctPanel(rowPercent[0], isCorrect(0), valuation[0], betstat[0]);
		JPanel draws = mkPctPanel(rowPercent[1], isCorrect(1), valuation[1], betstat[1]);
		JPanel twos = mkPctPanel(rowPercent[2], isCorrect(2), valuation[2], betstat[2]);
		// The three cells are built before this, and removeAll lets repeated rebuilds replace the
		// old cells instead of appending three more.
		pctPanel.removeAll();
		pctPanel.setLayout(new GridLayout(1,3));		
		pctPanel.setBorder(new CustRoundBorder(Color.LIGHT_GRAY, 1, 1, 3));
		pctPanel.setBackground(bgColor);
		ones.setBackground(bgColor);
		draws.setBackground(bgColor);
		twos.setBackground(bgColor);
		pctPanel.add(ones);
		pctPanel.add(draws);
		pctPanel.add(twos);
		pctPanel.revalidate();
	}
	
	private boolean isCorrect(int sign)
	{
		return correctScore.correct(sign);
	}
	
	private JPanel mkPctPanel(double pct, boolean isCorrect, double valuation, double betstat)
	{
		JLabel jl1 = new JLabel(RowDisplay.givenPrec(pct, 1) + "%",SwingConstants.CENTER);
		jl1.setBackground(bgColor);
		jl1.setOpaque(true);
		JLabel jl2 = new JLabel(RowDisplay.givenPrec(valuation, 1) + " - " + RowDisplay.givenPrec(betstat, 1), SwingConstants.CENTER);	
		
		jl2.setFont(GUIConst.F_SSPLAIN9);
		jl2.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY));
		jl2.setBackground(bgColor);
		jl2.setOpaque(true);
		JPanel jp = new JPanel(new BorderLayout());
		jp.add(jl1, BorderLayout.CENTER);
		jp.add(jl2, BorderLayout.SOUTH);		
		
		// This strip holds only glue, but it takes the highlight color so the whole top of a
		// correct cell is tinted.
		JPanel hedgeP = GUIHelper.jpHorBoxLayout();
		hedgeP.add(Box.createHorizontalGlue());
		jp.add(hedgeP, BorderLayout.NORTH);
		// A correct cell is green with alpha scaled by pct when pct is above 0.01, and WRONG_C
		// when pct is 0.01 or less.
		if(isCorrect) {
			jl1.setBackground(mkColor(pct > 0.01,pct));
			jl2.setBackground(mkColor(pct > 0.01,pct));
			hedgeP.setBackground(mkColor(pct > 0.01,pct));
		}
		jp.setPreferredSize(new Dimension(55, 20));
		jp.setBorder(new CustRoundBorder(Color.LIGHT_GRAY, 1, 2, 3));		
		return jp;
	}
	
	private static Color mkColor(boolean green, double pct)
	{
		// The alpha grows with the percentage: pct 50 gives 30 + 97 = 127, and pct 100 gives 30 +
		// 195 = 225, so percentages up to 100 stay within 255.
		int a = 30 + (int)(1.95 * pct);
		if(green)
			return GUIConst.setAlpha(GUIConst.RIGHT_C, a);
		return GUIConst.WRONG_C;
	}
	
	
	
}
