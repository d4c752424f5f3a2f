/*
 * Shows one game's score in a read-only, centered text field and frames it with a border chosen
 * from the numeric status code and the game's progress. refresh compares the new GameScore with
 * the stored one and keeps a copy of the new one. It then sets the text and background, and for
 * in-play states it installs a GameResultBorder. That border draws a prog-colored segment that
 * grows clockwise around the field: along the top, then down the right, then along the bottom,
 * then up the left as progress goes from 0 to 100. Progress is the game minute when it is
 * positive, and otherwise the minutes since the start date.
 */
package jalleza.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.border.LineBorder;

import jalleza.gui.UIConst;

import renverio.data.GameScore;

public class GameResultPanel extends JPanel {

	private static final long serialVersionUID = 931446630468846996L;
	
	private JTextField jtScore = null;
	private GameScore score;
	
	public GameResultPanel(GameScore score, int width, int height)
	{
		jtScore = new JTextField(4);
		// Because the copy is stored first, the refresh below compares the score with itself, so
		// changed is false and the text is not italic.
		this.score = score.mkCopy();
		// The font that refresh derives here is replaced by the font set a few lines below.
		refresh(score);
		jtScore.setPreferredSize(new Dimension(width,height));
		jtScore.setMaximumSize(new Dimension(width,height));
		jtScore.setHorizontalAlignment(SwingConstants.CENTER);
		jtScore.setFont(UIConst.F_SSBOLD14);
		jtScore.setEditable(false);
		jtScore.setBorder(new LineBorder(UIConst.getDARK3_C(), 1));
		setLayout(new BorderLayout());
		add(jtScore, BorderLayout.CENTER);
		setPreferredSize(new Dimension(width,height));
		setMaximumSize(new Dimension(width,height));
	}

	
	public void updateScore(GameScore newScore)
	{
		refresh(newScore);
	}
	
	private void refresh(GameScore newScore)
	{
		boolean changed = false;
		// changed marks a difference in home goals, away goals or status against the previously
		// shown score, and it turns the text bold italic at the end.
		if(score.getScore().getHome() != newScore.getScore().getHome() ||
				score.getScore().getAway() != newScore.getScore().getAway() ||
				score.getStatus() != newScore.getStatus()) changed = true;
		// This copy from mkCopy is what the next refresh compares against.
		score = newScore.mkCopy();
		
		int gprog = gameProgress(score.getGameMinute(), score.getStartsAt());
		
		// Text is shown only when both goal counts differ from -1, or when the status is 20;
		// otherwise the field shows "-".
		if( (score.getScore().getHome() != -1 && score.getScore().getAway() != -1) ||
				score.getStatus() == 20)
		{
			if(score.getStatus() == 31)
			{
				jtScore.setText("Canc.");
			}
			else jtScore.setText(score.toString());
			
			// Status 20 overrides any score text with "Post.", and status 5 or 32 append a marker,
			// so a score shown as "2-1" with status 32 becomes "2-1L".
			if(score.getStatus() == 20)
				jtScore.setText("Post.");
			
			if(score.getStatus() == 5) jtScore.setText(jtScore.getText() + "?");
			if(score.getStatus() == 32) jtScore.setText(jtScore.getText() + "L");
			
			jtScore.setOpaque(true);
			// Statuses 30 and 10 get a solid 5-pixel border instead of a progress border.
			if(score.getStatus() == 30)
			{
				jtScore.setBackground(UIConst.getBASE_C());
				this.setBorder(BorderFactory.createLineBorder(UIConst.getDARK2_C(), 5));
			}			
			else if(score.getStatus() == 10)
			{
				jtScore.setBackground(UIConst.getBASE_C());
				this.setBorder(BorderFactory.createLineBorder(UIConst.getDARK1_C(), 5));			
			}
			else if(score.getStatus() == 20 ||
					score.getStatus() == 31 ||
					score.getStatus() == 32 ||
					score.getStatus() == 5)
			{
				jtScore.setBackground(UIConst.SLIGHTLY_WRONG_C);
				this.setBorder(BorderFactory.createLineBorder(UIConst.WRONG_C, 5));			
			}
			//Paus
			else if(score.getStatus() == 3)
			{
				// Status 3 uses a fixed progress of 50, which fills the top and the right side.
				jtScore.setBackground(UIConst.getLIGHT4_C());
				this.setBorder(new GameResultBorder(50, score.getStatus()));
			}
				
			//första halvleken
			else if(score.getStatus() == 2)
			{
				jtScore.setBackground(UIConst.getLIGHT5_C());
				// In status 2, the computed progress is used only within 1 to 45; outside that, 37
				// is drawn.
				if(gprog > 0 && gprog <= 45)
					this.setBorder(new GameResultBorder(gprog, score.getStatus()));
				else
					this.setBorder(new GameResultBorder(37, score.getStatus()));
			}
				
			//andra halvleken
			else if(score.getStatus() == 4)
			{
				jtScore.setBackground(UIConst.getLIGHT3_C());
				// In status 4, progress is used only within 46 to 90, with 82 as the fallback.
				if(gprog > 45 && gprog <= 90)
					this.setBorder(new GameResultBorder(gprog, score.getStatus()));
				else
					this.setBorder(new GameResultBorder(82, score.getStatus()));
			}
				
			else
			{				
				// For other statuses, the background follows progress: below 50, exactly 50, or
				// above 50. A progress of 0 gives a flat gray frame.
				if(gprog > 0)
				{
					if(gprog == 50)
						jtScore.setBackground(UIConst.getLIGHT4_C());
					else if(gprog < 50)
						jtScore.setBackground(UIConst.getLIGHT5_C());
					else 
						jtScore.setBackground(UIConst.getLIGHT3_C());
					this.setBorder(new GameResultBorder(gprog, score.getStatus()));
				}
				else
				{
					jtScore.setBackground(Color.lightGray);
					this.setBorder(BorderFactory.createLineBorder(Color.lightGray, 5));
				}
			}
					
		}				
		else
			jtScore.setText("-");
		// The "-" placeholder is never italic, even when changed is true.
		if(changed && !jtScore.getText().equals("-"))
		{
			jtScore.setFont(jtScore.getFont().deriveFont(Font.BOLD | Font.ITALIC));
			jtScore.setForeground(Color.black);
		}
		else
		{
			jtScore.setFont(jtScore.getFont().deriveFont(Font.BOLD));
			jtScore.setForeground(Color.black);
		}
		
	}
	
	public JTextField getJT()
	{
		return this.jtScore;
	}
	
	private class GameResultBorder extends AbstractBorder {
		private static final long serialVersionUID = 8213557207647870674L;
		private int pct;
		private Color base, prog;
		
		/**
		 * The colors are fixed here, so every progress border uses the same two colors whatever
		 * the status.
		 */
		public GameResultBorder(int pct, int status)
		{
			this.pct = pct;
			base = UIConst.getLIGHT2_C();
			prog = UIConst.getDARK1_C();
		}
		
		@Override
		public Insets getBorderInsets(Component c, Insets i) {
        	// These are 5-pixel insets, which match the 2-pixel outline plus the 3-pixel progress
        	// bars drawn in paintBorder.
        	i.top = 5;
        	i.bottom = 5;
        	i.right = 5;
        	i.left = 5;            	
            return i;
		}

		@Override
		public Insets getBorderInsets(Component c)
		{
			return new Insets(5,5,5,5);
		}
		
		
		@Override
        public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
        	// Each quarter of pct maps one side. The filled length is side * (pct - start) * 4 /
        	// 100. For example, with width 60, iwidth is 56, and pct 10 fills 56 * 40 / 100 = 22
        	// pixels of the top.
        	int iwidth = width - 4, iheight = height - 10;
        	
        	if (pct < 25)
        	{
        		g.setColor(prog);
        		g.fillRect(x+5, y+2, (iwidth * pct * 4) / 100, 3);
        	    g.setColor(base);
        		g.fillRect(2 + (iwidth * pct * 4) / 100, y+2, iwidth - (iwidth * pct * 4) / 100, 3);
        		g.fillRect(x+width-5, y+5,  3, iheight);
        		g.fillRect(x+2, y + height-5,  iwidth, 3);
        		g.fillRect(x+2, y +2,  3, iheight + 3);        	        		
        	}
        	else if(pct <= 50)
        	{
        		g.setColor(prog);
        		g.fillRect(x+5,y + 2,  iwidth, 3);
        		g.fillRect(x+width-5, y + 5, 3, (iheight * (pct - 25) * 4) / 100);
        		g.setColor(base);
        		g.fillRect(x+width-5, y+5 + (iheight * (pct - 25) * 4) / 100,  3, iheight - (iheight * (pct - 25) * 4) / 100);   
        		g.fillRect(x+2, y + height-5,  iwidth, 3);
        		g.fillRect(x+2, y +2,  3, iheight + 3);
        	}
        	else if(pct <= 75)
        	{
        		g.setColor(prog);
        		g.fillRect(x+5, y+2,  iwidth, 3);
        		g.fillRect(x+width-5, y +5, 3, iheight);
        		g.fillRect(x+2 + (iwidth - (iwidth * (pct - 50) * 4) / 100),
        				y + height-5,  (iwidth * (pct - 50) * 4) / 100, 3);
        		g.setColor(base);
        		g.fillRect(x+2, y + height-5,  iwidth - (iwidth * (pct - 50) * 4) / 100, 3);
        		g.fillRect(x+2, y +2,  3, iheight + 3);        		
        	}
        	else
        	{
        		g.setColor(prog);
        		g.fillRect(x+5, y+2,  iwidth, 3);
        		g.fillRect(x+width-5, y +5, 3, iheight);
        		g.fillRect(x+2, y + height-5,  iwidth, 3);
        		g.fillRect(x+2, y +5 + iheight - (iheight * (pct - 75) * 4) / 100,  3,
        				(iheight * (pct - 75) * 4) / 100);
        		g.setColor(base);
        		g.fillRect(x+2, y +2,  3, 3 + iheight - (iheight * (pct - 75) * 4) / 100);
        	}
        	      		
        	// Two nested outline rectangles in the base color are drawn over the outer 2 pixels
        	// whatever the progress.
        	g.setColor(base);
        	g.drawRect(x, y, width-1, height-1);
        	g.drawRect(x+1,y+1,width-3,height-3);
        }
	}
	
	/**
	 * The game minute wins when it is positive. Otherwise, whole minutes since start map as
	 * follows: 0 to 49 stay as they are, 50 to 65 become 50, and 66 to 120 become minutes minus
	 * 15, capped at 100, so 80 minutes gives 65. A null start, a future start, or more than 120
	 * minutes gives 0.
	 */
	private int gameProgress(int gameMinute, Date gameStart)
	{
		if(gameMinute > 0) return gameMinute;
		
		if(gameStart == null) return 0;
    	GregorianCalendar gc1 = new GregorianCalendar();
    	GregorianCalendar gc2 = new GregorianCalendar();
    	gc2.setTime(gameStart);
    	long t1 = gc1.getTimeInMillis(); 
    	long t2 = gc2.getTimeInMillis();
    	long diff = (t1-t2);
    	diff = diff / 60000;
    	if(diff >= 0 && diff <= 120){
	    	if(diff < 50) return (int)diff;
	    	else if(diff >= 50 && diff <= 65) return 50;
	    	else if (diff > 65 && diff <= 120) return (int)Math.min(diff-15, 100);    	
    	}
    	return 0;
	}


}
