/*
 * Decides whether a row of signs passes, in one of two modes fixed at construction. A sign filter
 * counts the positions where a row equals its per-position sign and accepts counts within [min,
 * max]. A single-rows filter encodes each listed row as a base-3 long with RowWrapper, keeps them
 * sorted and rejects exactly those rows. getMiniView draws a small Swing panel for whichever mode
 * is in use.
 */
package renverio.data;

import com.sun.java.swing.plaf.nimbus.LoweredBorder;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import renverio.gui.component.GUIHelper;
import renverio.gui.component.RotatedLabel;
import renverio.gui.component.SubtleSquareBorder;
import renverio.util.GUIConst;

public class RowFilter {

	/**
	 * Wanted sign per position; -1 marks a position with no sign, as counted by getNSet.
	 */
	private int[] filter;
	/**
	 * Inclusive bounds on the number of matching positions; both start at 0, so a fresh sign
	 * filter passes only rows that match nowhere.
	 */
	private int min, max;
	private int rowLength;
	private boolean active;
	private boolean rowsFilter;
	/**
	 * Encoded rows, sorted so passes can binary-search them.
	 */
	private long[] sortedSingleRows;
	
	public RowFilter(final int[] filter){
		this(filter,false);
	}
	
	public RowFilter(final int[] filter, final boolean active){
		this.filter = filter; max = 0; min = 0; this.active = active; rowsFilter = false;
	}
	
	public RowFilter(final int size){
		filter = new int[size];
		for(int i=0; i<size; i++)filter[i] = -1;
		max = 0; min=0; active = false; rowsFilter = false;
	}
	
	/**
	 * Every listed row is taken to share the first row's length.
	 */
	public RowFilter(final int[][] singleRows){
		sortedSingleRows = new long[singleRows.length];
		int ix=0;
		for(int[] row: singleRows){
			sortedSingleRows[ix++] = RowWrapper.row2long(row);
		}
		Arrays.sort(sortedSingleRows);
		// With an empty list rowLength stays 0, so only empty rows reach the search, and they
		// pass.
		if(singleRows.length>0)rowLength = singleRows[0].length;
		rowsFilter = true;
	}
	
	public boolean passes(final int[] row){
		if(rowsFilter){
			
			if(row.length!=rowLength)return false;
			
			long lRow = RowWrapper.row2long(row);
			// A negative search result means the row is not listed, so listed rows fail and all
			// others pass.
			if(Arrays.binarySearch(sortedSingleRows, lRow) < 0)return true;
			
			return false;
		}
		
		// Example: filter {0,-1,2} and row {0,1,2} match at two positions, so n is 2 and the row
		// passes only if min <= 2 <= max.
		if(row.length!=filter.length)return false;
		int n=0;
		for(int i=0; i<row.length; i++){
			if(row[i]==filter[i])n++;
		}
		if(n>=min && n<=max)return true;
		return false;
	}
	
	public void setFilterSign(final int row, final int sign){
		if(row>=0 && row<filter.length)filter[row]=sign;
	}
	
	public int getMin() {
		return min;
	}
	public void setMin(int min) {
		this.min = min;
	}
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	
	public int getNSet(){
		int n=0;
		for(int i=0; i<filter.length; i++){
			if(filter[i]>-1)n++;
		}
		return n;
	}
	
	public boolean isActive(){
		return active;
	}
	
	public boolean getActive(){
		return active;
	}
	public void setActive(final boolean active){
		this.active = active;
	}
	
	public JPanel getMiniView(){
		if(rowsFilter)return getMiniViewSingle();
		else return getMiniViewFilter();
	}
	
	private JPanel getMiniViewSingle(){
		JPanel jp = GUIHelper.jpVerBoxLayout();
		RotatedLabel rl = new RotatedLabel("Filter w. "+sortedSingleRows.length+" single rows...");
		rl.setDirection(RotatedLabel.Direction.VERTICAL_DOWN);
		jp.add(GUIHelper.verCenterSingleComponent(rl));
		jp.setBorder(new LoweredBorder());
		jp.setBackground(GUIConst.getLIGHT4_C());
		return jp;
	}

	private JPanel getMiniViewFilter(){
		JPanel jp = GUIHelper.jpVerBoxLayout();
		GUIHelper.setSize(jp, 52, 20*filter.length);
		jp.setBorder(new SubtleSquareBorder(true));
		for(int i=0; i<filter.length; i++){
			JPanel rowP = GUIHelper.jpHorBoxLayout();
			Font f = GUIConst.F_SSBOLD10;
			JLabel jb1 = new JLabel("1",JLabel.CENTER); jb1.setFont(f); jb1.setOpaque(true);
			JLabel jbX = new JLabel("X",JLabel.CENTER); jbX.setFont(f); jbX.setOpaque(true);
			JLabel jb2 = new JLabel("2",JLabel.CENTER); jb2.setFont(f); jb2.setOpaque(true);
			JLabel jbN = new JLabel(i+"",JLabel.CENTER); jbN.setFont(f); jbN.setOpaque(true);
			
			// Signs 0, 1 and 2 highlight the labels 1, X and 2; -1 leaves all three plain.
			switch(filter[i]){
			case 0: jb1.setBackground(GUIConst.getDARK1_C()); break;			
			case 1: jbX.setBackground(GUIConst.getDARK1_C()); break;			
			case 2: jb2.setBackground(GUIConst.getDARK1_C()); break;			
			}
			// Colours by whether this position index lies within [min, max].
			if(min<=i && max>=i)jbN.setBackground(Color.green.brighter());
			else jbN.setBackground(Color.red.brighter());
						
			rowP.add(jb1); rowP.add(Box.createHorizontalStrut(2));
			rowP.add(jbX); rowP.add(Box.createHorizontalStrut(2));
			rowP.add(jb2); rowP.add(Box.createHorizontalStrut(5));
			rowP.add(jbN); 
			
			jp.add(rowP);
		}
		return jp;
	}
	
}
