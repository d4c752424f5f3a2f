/*
 * Paints one game's score as centred text inside a white circle with a grey inner ring, the circle
 * fitted to the smaller side of the panel. The constructor turns the score pair into the displayed
 * string and also puts it in a text field that getJT returns. The class also holds a gameProgress
 * helper that maps minutes since kick-off to 0-100. It also holds a GameResultBorder that draws
 * such a value as a band around a rectangle.
 */
package renverio.gui.panel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;

import renverio.util.GUIConst;

public class GameResultPanelRound extends JPanel {

	private static final long serialVersionUID = 931446630468846996L;
	
	private JTextField jtScore;
	
	private String score;
	
	private int gType;
	private int gProg;
	
	private int status;
	private Date gStart;
	
	private ScorePanel spanel;
	
	public GameResultPanelRound(ScorePanel parent, int[] scores, int status, Date gStart, int type, int size){
		// A -1 on either side gives "-"; otherwise, for example, {2, 1} becomes "2 - 1".
		if(!(scores[0]==-1||scores[1]==-1))
			score = scores[0]+" - "+scores[1];
		else
			score = "-";
		this.jtScore = new JTextField(score);
			
		this.gStart = gStart;
		
		this.gType = type;
		this.spanel = parent;
		
		// Requests a square, but paintComponent copes with other shapes by centring the circle.
		this.setPreferredSize(new Dimension(size,size));
	
	}
	
	@Override
	protected void paintComponent(Graphics g){
		
		int width = this.getWidth();
		int height = this.getHeight();
		// One pixel is taken off so the oval's outline fits inside the bounds, and the padding
		// centres the circle on the longer axis. A 60x40 panel gives size 39, xpad 10 and ypad 0.
		int size = Math.min(width,height)-1;
		int xpad = (width-size)/2;
		int ypad = (height-size)/2;
		g.setColor(Color.white);
		g.fillOval(xpad, ypad, size,size);
		g.setColor(Color.LIGHT_GRAY);
		// The grey ring sits 4 pixels inside the filled circle on every side.
		g.drawOval(xpad+4, ypad+4, size-8,size-8);
		g.setFont(GUIConst.F_SSBOLD14);
		FontMetrics fm = g.getFontMetrics();
		
		int sWidth = fm.stringWidth(score);
		int sHeight = (int)Math.round(fm.getStringBounds(score, g).getHeight());
		g.setColor(Color.black);
		System.out.println("sW "+sWidth+"  sH "+(sHeight));
		int sx = width/2-sWidth/2;
		// drawString takes a baseline, so placing it a third of the text height below the centre
		// line roughly centres the glyphs vertically.
		int sy = height/2+sHeight/3;
		
		g.drawString(score, sx, sy);
	}

	
	
	public JTextField getJT(){
		return this.jtScore;
	}
	
	// Minutes since kick-off mapped to a 0-100 progress value; the break counts as 50
	private int gameProgress(Date gameStart){
		
		if(gameStart==null)
			return 0;
		GregorianCalendar gc1 = new GregorianCalendar();
		GregorianCalendar gc2 = new GregorianCalendar();
		gc2.setTime(gameStart);
		long t1 = gc1.getTimeInMillis();
		long t2 = gc2.getTimeInMillis();
		// Integer minutes: 20 minutes after kick-off gives 20, 60 gives 50 for the break, and 100
		// gives 85. Any value from 116 to 120 is capped at 100.
		long diff = t1-t2;
		diff = diff/(1000*60);
		if(diff<0 || diff>120)
			return 0;
		else if(diff<50)
			return (int)diff;
		else if(diff>=50 && diff <=65)
			return 50;
		else if(diff>65 && diff <= 120)
			return (int)Math.min((diff-15),100);
		else return 0;
	}
	
	private class GameResultBorder extends AbstractBorder{
	
		private static final long serialVersionUID = 8213557207647870674L;

		private int pct, status;
		private Color base, prog;
	
		public GameResultBorder(int pct, int status){
			this.pct = pct;
			this.status = status;
			// Fixed RGB colours for the unfilled and filled parts of the band.
			this.base = new Color(150,150,250);
			this.prog = new Color(110,110,160);
		}
	
		public Insets getBorderInsets(Component c,      
			   Insets borderInsets)
		{
			// Same fixed 5-pixel insets as the other overload, written into the caller's object.
			borderInsets.top=5;
			borderInsets.bottom=5;
			borderInsets.right=5;
			borderInsets.left=5;
			return borderInsets;
		}
		
		public Insets getBorderInsets(java.awt.Component c)
		{
			return new Insets(5,5,5,5);
		}
		
		// Progress runs clockwise around the border, one side per quarter
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height){

			// iwidth and iheight are the lengths the band may fill. With pct 60 and iwidth 96, the
			// bottom band covers 96 * 10 * 4 / 100 = 38 pixels from its right end, since the third
			// quarter runs right to left.
			int iwidth = width - 4;
			int iheight = height - 10;
			if(pct<25){
				g.setColor(this.prog);
				g.fillRect(x+5, y+2, iwidth*pct*4/100, 3);
				g.setColor(this.base);
				g.fillRect(2+iwidth*pct*4/100, y+2, iwidth-iwidth*pct*4/100, 3);
				g.fillRect(x+width-5, y+5, 3, iheight);
				g.fillRect(x+2, y+height-5, iwidth, 3);
				g.fillRect(x+2, y+2, 3, iheight+3);
			}else if(pct<=50){
				// At pct 50 the right side is full, since iheight * 25 * 4 / 100 equals iheight.
				g.setColor(this.prog);
				g.fillRect(x+5, y+2, iwidth, 3);
				g.fillRect(x+width-5, y+5, 3, iheight*(pct-25)*4/100);
				g.setColor(this.base);
				g.fillRect(x+width-5, y+5+iheight*(pct-25)*4/100, 3, iheight-iheight*(pct-25)*4/100);
				g.fillRect(x+2, y+height-5, iwidth, 3);
				g.fillRect(x+2, y+2, 3, iheight+3);
			}else if(pct<=75){
				g.setColor(this.prog);
				g.fillRect(x+5, y+2, iwidth, 3);
				g.fillRect(x+width-5, y+5, 3, iheight);
				g.fillRect(x+2+(iwidth-iwidth*(pct-50)*4/100), y+height-5, iwidth*(pct-50)*4/100, 3);
				g.setColor(this.base);
				g.fillRect(x+2, y+height-5, iwidth-iwidth*(pct-50)*4/100, 3);
				g.fillRect(x+2, y+2, 3, iheight+3);
			}else{
				g.setColor(this.prog);
				g.fillRect(x+5, y+2, iwidth, 3);
				g.fillRect(x+width-5, y+5, 3, iheight);
				g.fillRect(x+2, y+height-5, iwidth, 3);
				g.fillRect(x+2, y+5+iheight-iheight*(pct-75)*4/100, 3, iheight*(pct-75)*4/100);
				g.setColor(this.base);
				g.fillRect(x+2, y+2, 3, 3+iheight-iheight*(pct-75)*4/100);
			}
			g.setColor(this.base);
			g.drawRect(x, y, width-1, height-1);
			g.drawRect(x+1, y+1, width-3,height-3);
			
		}
	}
	
}
