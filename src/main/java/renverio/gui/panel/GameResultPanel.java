/*
 * Builds a fixed-size, read-only score box for one game, whose text, background and border depend
 * on the game's status code. Statuses 2 and 4, and codes matched by no branch, derive a 0-100
 * progress value from the start time with gameProgress. GameResultBorder then draws that value as
 * a band filling clockwise round the box, while the other statuses use a plain coloured line
 * border. The text field is the panel's only child and is exposed through getJT.
 */
package renverio.gui.panel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.AbstractBorder;
import javax.swing.border.LineBorder;

import renverio.util.GUIConst;

public class GameResultPanel extends JPanel {

	private static final long serialVersionUID = 931446630468846996L;
	
	private JTextField jtScore = null;
	
	public GameResultPanel(int[] score, int status, Date gameStart, int width, int height, boolean changed){
		// gprog stays 0 for statuses that use a plain border. A -1 on either side means no score;
		// outside status 20 that yields a bare "-" field with no colour or border set.
		int gprog = 0;
		// status 20 is a postponed game, 31 a cancelled one
		if( (score[0]==-1||score[1]==-1) && status!=20)
			this.jtScore = new JTextField("-", 4);
		else{
			if(status==31)
				this.jtScore = new JTextField("Canc.",4);
			else
				this.jtScore = new JTextField(score[0]+" - "+score[1],4);
			
			// Status 20 with a missing score shows "Post.", while status 20 with a real score
			// keeps the numbers.
			if((score[0]==-1||score[1]==-1) && status==20)
				this.jtScore.setText("Post.");	
			// Markers are appended to the score, so status 5 shows for example "2 - 1?" and status
			// 32 shows "2 - 1L".
			if(status==5)
				this.jtScore.setText(this.jtScore.getText()+"?");
			if(status==32)
				this.jtScore.setText(this.jtScore.getText()+"L");
			
			this.jtScore.setOpaque(true);
			
			if(status==30){
				this.jtScore.setBackground(GUIConst.getDARK1_C());
				this.setBorder(BorderFactory.createLineBorder(GUIConst.getDARK2_C(),5));
			}
			else if(status == 10){
				this.jtScore.setBackground(GUIConst.getDARK1_C());
				this.setBorder(BorderFactory.createLineBorder(GUIConst.getDARK1_C(),5));
			}
			else if(status == 20 || status == 31 || status == 32 || status == 5){
				this.jtScore.setBackground(GUIConst.SLIGHTLY_WRONG_C);
				this.setBorder(BorderFactory.createLineBorder(GUIConst.WRONG_C,5));
			}else if(status == 3){
				this.jtScore.setBackground(GUIConst.getLIGHT4_C());
				// 50 is the value gameProgress gives during the break, so the band ends at the
				// bottom-right corner, with the top and right sides filled.
				this.setBorder(new GameResultBorder(50,status));
			}else if(status == 2){
				this.jtScore.setBackground(GUIConst.getLIGHT5_C());
			
				gprog = gameProgress(gameStart);
				// A clock value is kept only within 1-45; outside that range the band is drawn at
				// a fixed 37.
				if(gprog<=0 || gprog>45)
					gprog = 37;
				this.setBorder(new GameResultBorder(gprog,status));
			}else if (status == 4){
				this.jtScore.setBackground(GUIConst.getLIGHT3_C());
				
				gprog = gameProgress(gameStart);
				// Only clock values from 46 to 90 are accepted here; otherwise a fixed 82 is used.
				if(gprog<=45 || gprog>90)
					gprog = 82;
				this.setBorder(new GameResultBorder(gprog,status));
			}else{
				gprog = gameProgress(gameStart);
				// Codes not matched above rely on the clock alone. Exactly 50 gets the break
				// colour, lower and higher values get two other light colours, and a result of 0
				// falls back to grey with a plain border.
				if(gprog>0){
			
					if(gprog==50)		this.jtScore.setBackground(GUIConst.getLIGHT4_C());
					else if(gprog<50)	this.jtScore.setBackground(GUIConst.getLIGHT5_C());
					else				this.jtScore.setBackground(GUIConst.getLIGHT3_C());
					this.setBorder(new GameResultBorder(gprog,status));
					
				}
				else{
					this.jtScore.setBackground(Color.lightGray);
					this.setBorder(BorderFactory.createLineBorder(Color.lightGray,5));
				}
			}
	
		}
		
		this.jtScore.setPreferredSize(new Dimension(width,height));
		this.jtScore.setMaximumSize(new Dimension(width,height));
		this.jtScore.setHorizontalAlignment(JTextField.CENTER);
		this.jtScore.setFont(GUIConst.F_SSBOLD14);
		this.jtScore.setEditable(false);
		this.jtScore.setBorder(new LineBorder(GUIConst.getDARK3_C(), 1));
		
		// A changed result is highlighted in blue, but the "-" placeholder never is.
		if(changed && !this.jtScore.getText().equals("-")){
			this.jtScore.setForeground(Color.blue);
		}
			
		
		
	
		this.setLayout(new BorderLayout());
		
		this.add(this.jtScore,BorderLayout.CENTER);
	
		// Panel and field share one preferred and maximum size, so box layouts keep the score box
		// fixed.
		this.setPreferredSize(new Dimension(width,height));
		this.setMaximumSize(new Dimension(width,height));
			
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
		// Whole minutes after integer division: 30 minutes gives 30, 55 gives 50, and 80 gives 80
		// - 15 = 65. From 116 to 120 minutes the cap holds it at 100, and times before kick-off or
		// past 120 minutes return 0.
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
	
	/**
	 * Paints a 3-pixel progress band inside 5-pixel insets, framed by two 1-pixel outline
	 * rectangles; pct is read on a 0-100 scale.
	 */
	private class GameResultBorder extends AbstractBorder{
		
		private static final long serialVersionUID = 8213557207647870674L;

		private int pct;
		private Color base, prog;
		
		public GameResultBorder(int pct, int status){
			this.pct = pct;
			this.base = GUIConst.getLIGHT2_C();
			this.prog = GUIConst.getDARK1_C();
		}
		
		/**
		 * This overload writes into the caller's Insets object instead of allocating a new one.
		 */
		public Insets getBorderInsets(Component c,       
				   Insets borderInsets)
		{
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

			// Within each quarter, (pct - start) * 4 / 100 is the filled fraction of that side,
			// and multiplying before dividing keeps integer precision. For example, pct 10 on an
			// iwidth of 96 fills 96 * 10 * 4 / 100 = 38 pixels of the top.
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
				// In the last quarter the left side fills from the bottom upward, closing the loop
				// at the top-left corner.
				g.fillRect(x+2, y+5+iheight-iheight*(pct-75)*4/100, 3, iheight*(pct-75)*4/100);
				g.setColor(this.base);
				g.fillRect(x+2, y+2, 3, 3+iheight-iheight*(pct-75)*4/100);
			}
			// The outline rectangles are drawn last, in the base colour, whatever the progress.
			g.setColor(this.base);
			g.drawRect(x, y, width-1, height-1);
			g.drawRect(x+1, y+1, width-3,height-3);
			
		}
	}
	
}
