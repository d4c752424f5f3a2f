package renverio.gui.panel;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import renverio.data.BombenRow;
import renverio.util.GUIConst;

///////////////////////////////////////
/**
 * Display the selected bombenrows
 */
///////////////////////////////////////

public class BombenRowDisplay extends JPanel {
	private static final long serialVersionUID = 6096652486235154798L;
	/**
	 * The vector is kept by reference, not copied, so each display() call rereads whatever it
	 * holds at that time.
	 */
	private Vector<BombenRow> selrows;
	private int numRows, showRows, games, dispRows, maxRows;
	private boolean withBreak;
	private JPanel leftP, rightP;
	/**
	 * Default constructor
	 * @param selrows    Vector with selected rows
	 * @param games      Number of games
	 * @param showRows   Number of rows to show in display
	 */
	public BombenRowDisplay(Vector<BombenRow> selrows, int games, int showRows){
		this.selrows = selrows;
		this.games= games;
		// The constructor argument is the cap; the showRows field is recomputed on every display()
		// as min(row count, cap).
		this.maxRows = showRows;
		display();

		
	}
	/**
	 * Generate new display (call whenever the row data change)
	 */
	public void display(){
		// Clears the old children so repeated calls rebuild the panel instead of appending to it.
		this.removeAll();
		this.setLayout(new BoxLayout(this,BoxLayout.X_AXIS)); 
		this.setPreferredSize(new Dimension(460,650));
		this.setBorder(new LoweredBorder());
		numRows = selrows.size();
		showRows = Math.min(numRows, maxRows);
		// When there are more rows than the cap, an extra "..." row splits the list into a head
		// and a tail.
		withBreak = (showRows!=numRows);
		dispRows = showRows;
		if (withBreak) dispRows++;
		// Grid has one more row than dispRows for the header line.
		leftP = new JPanel(new GridLayout(dispRows+1,1));
		leftP.setPreferredSize(new Dimension(260,580));
		rightP = new JPanel(new GridLayout(dispRows+1,1));
		rightP.setPreferredSize(new Dimension(200,580));
		this.add(leftP);
		this.add(rightP);
		JPanel tmpLeft = new JPanel(new GridLayout(1,games));
		JPanel tmpRight = new JPanel(new GridLayout(1,3));
		for (int i=0; i<games; i++){	
			JLabel jb = new JLabel((i+1)+".",SwingConstants.CENTER);
			jb.setFont(GUIConst.F_SSBOLD14);
			jb.setPreferredSize(new Dimension(40,20));
			tmpLeft.add(jb);
		}
		leftP.add(tmpLeft);
		tmpRight.add(strLabel("Value",50,26,SwingConstants.CENTER));
		tmpRight.add(strLabel("Prob.",50,26,SwingConstants.CENTER));
		tmpRight.add(strLabel("Exp. win",50,26,SwingConstants.CENTER));
		rightP.add(tmpRight);
		
		for (int j=0; j<dispRows; j++){	
			BombenRow br;
			Color bg = GUIConst.getBg1C();
			if ((j%2)!=0) bg = GUIConst.getBg2C();
			tmpLeft = new JPanel(new GridLayout(1,games));
			tmpRight = new JPanel(new GridLayout(1,3));
			tmpLeft.setBackground(bg);
			tmpRight.setBackground(bg);
			// The first (showRows+1)/2 entries come from the start and the rest from the end. With
			// 10 rows and cap 5, dispRows is 6: rows 0-2, "..." at j=3, then j=4 and j=5 map to
			// 10-(6-4)=8 and 9.
			if (withBreak && j>=(showRows+1)/2){
				if (j==(showRows+1)/2){
					for (int k=0; k<games; k++){	
						tmpLeft.add(strLabel("...",40,20,SwingConstants.CENTER));
						// The right side has three columns, so it gets at most three markers.
						if (k<3) tmpRight.add(strLabel("...",50,20,SwingConstants.CENTER));
					}
					leftP.add(tmpLeft);
					rightP.add(tmpRight);
					continue;
				} else {
					br = selrows.elementAt(numRows-(dispRows-j)); 
				}
			} else {
				br = selrows.elementAt(j);
			}
			
			for (int i=0; i<games; i++){	
				// Each game uses two consecutive entries of the row array, shown as a pair.
				JLabel jb = new JLabel(br.getRow()[2*i]+" - "+br.getRow()[2*i+1],SwingConstants.CENTER);
				jb.setFont(GUIConst.F_SSBOLD14);
				jb.setPreferredSize(new Dimension(40,20));
				tmpLeft.add(jb);
			}
			if (BombenRow.isSortBySafeEW()) tmpRight.add(valLabel(br.getBetOddsSafe(), 1)); else tmpRight.add(valLabel(br.getValue(), 1));
			// Probability is scaled by 1000 before display, so 0.0004567 shows as 0.457.
			tmpRight.add(valLabel(1e3*br.getSlh(), 3));
			if (BombenRow.isSortBySafeEW()) tmpRight.add(valLabel(br.getExpWinSafe(), 3)); else tmpRight.add(valLabel(br.getExpWin(), 3));
			leftP.add(tmpLeft);
			rightP.add(tmpRight);
		}
 
		
		this.revalidate();
	}
	/**
	 * Value to label, given precision
	 * @param val value
	 * @param prec precision
	 * @return formatted label
	 */
	private JLabel valLabel(double val, int prec){
		JLabel jb = new JLabel(givenPrec(val,prec),SwingConstants.CENTER);
		jb.setPreferredSize(new Dimension(50,26));
		return jb;
	}
	/**
	 * Make a label with given text and preferred size
	 * @param s text
	 * @param w width
	 * @param h height
	 * @param align alignment
	 * @return label
	 */
	private JLabel strLabel(String s, int w, int h, int align){
		JLabel jb = new JLabel(s,align);
		jb.setPreferredSize(new Dimension(w,h));
		return jb;
	}
	/**
	 * format double as string for prescribed width
	 * @param x		value
	 * @param w		width
	 * @return		formated string
	 */
	public static String givenWidth(double x, int w){
		DecimalFormat form = new DecimalFormat();
		// Integer digits minus one, clamped at 0, so values below 1, zero and negatives add no
		// '#'.
		int dig = Math.max(0,(int)Math.floor(Math.log10(x)));
		String pat ="";
		for (int i=0; i<dig; i++) pat+="#";
		pat+="0";
		if (dig<w) pat+=".";
		// With x=123.456 and w=4, dig is 2, the pattern is "##0.##" and the output is "123.46";
		// once dig reaches w, no fraction is kept.
		for (int i=0; i<(w-dig); i++) pat+="#";
		form.applyPattern(pat);
		// DecimalFormat uses the default locale's separator; replacing ',' forces a dot.
		return form.format(x).replace(",", ".");
	}
	/**
	 * format double as string with given precision
	 * @param x		value
	 * @param w		precision
	 * @return		formatted string
	 */
	public static String givenPrec(double x, int w){
		DecimalFormat form = new DecimalFormat();
		String pat="#0.";
		// w=3 gives "#0.000", so 2.5 becomes "2.500".
		for (int i=0; i<w; i++) pat+="0";
		form.applyPattern(pat);
		return form.format(x).replace(",", ".");
	}
	
}
