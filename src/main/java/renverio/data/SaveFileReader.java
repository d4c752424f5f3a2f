package renverio.data;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import renverio.gui.component.SignLabel;
import renverio.gui.component.ValuationCell;
import renverio.util.FileOPs;

/**
 * Reads a saved coupon file. Each has* flag tells which getters hold data, and the rest stay null.
 */
public class SaveFileReader {
	
	private double[][] valData,betData;
	private String cid;
	private Date atDate;
	private Game[] games;	
	private int[][]playedRows;
	private int[] toppMulFactors;
	private int type,svsRound,svsPid;
	private boolean hasRows,hasGames,hasData,hasHedge,isSvs;
	private Vector<HedgeRow> hedge;
	
	public SaveFileReader(final String f){
		this(new File(f));
	}
	
	public SaveFileReader(final File f){
		this(f, new Coupon(f));
	}
	
	public SaveFileReader(final File f, final Coupon c){
		
		toppMulFactors = null;
		hedge = null;
		hasHedge = false;
		isSvs = false;
		hasGames = false;
		hasRows = false;
		
		if(f==null)return;
		
		String[] rows = FileOPs.readFileRows(f);
		if(rows==null)return;
		// Blank lines are dropped first, so every positional index below counts only non-empty
		// lines.
		rows = removeEmptyLines(rows);
		
		if(CustomFileFilter.isRwx(f) 
				&& c.getType()==Coupon.TOPPTIPSET_ID) readTopptipset(rows,c);
		else readGenericSave(rows, c);
		
	}
	
	private void readGenericSave(final String[] rows, final Coupon c){
		
		isSvs = c.isSVS();
		atDate = c.getDate();
		type = c.getType();
		cid = c.getId();
		
		if(c.getDate()==null){
			tryParseDate(rows[0]);
			if(atDate!=null)c.setDate(atDate);
		}
		
		int index = 1;
		if(rows.length<=index) return;
		
		if(c.getType()==Coupon.BOMBEN_ID){
			return;
		}
				
		// -> next line is the games / valuations
		int ix=index;
		// Valuation lines have more than five space-separated fields, and their count sets the
		// number of games.
		while(ix<rows.length && rows[ix].split(" ").length>5){
			ix++;
		}
		int numGames = ix - index;
		
		if(rows[index].split(" ").length>5){
			valData = new double[numGames][3];
			betData = new double[numGames][3];
			hasData = true;
			for(int i=0; i<numGames; i++){
				ValuationCell tmpVC = new ValuationCell(rows[index+i]);
				double[][] pctVals = tmpVC.getValues();
				for(int j=0; j<3; j++){
					// Percentages are stored as fractions, e.g. 45 becomes 0.45.
					valData[i][j] = pctVals[0][j]/100;
					betData[i][j] = pctVals[1][j]/100;
				}
			}
			index+=numGames;
		}
		
		if(rows.length<=index)return;
		
		if(rows[index].startsWith("Rows"))index++;
		
		playedRows = parseRows(rows,index,numGames);
		hasRows = true;
		
	}
	
	private static int[][] parseRows(final String[] rows, final int index, final int nGames){
		
		if(index>=rows.length)return null;
		
		// Rows are sized to nGames, so a row longer than that does not fit.
		int[][] tmpPlayedRows = new int[rows.length-index][nGames];
		for(int i=0;i+index<rows.length; i++){

			String[] lst = rows[i+index].trim().split(",");
			int adj=0;
			// A first token that is not a sign is treated as a row label and skipped.
			if(SignLabel.string2sign(lst[0])==-1)adj=1;
			// with no valuation lines the game count is that of the row
			if(nGames==0)tmpPlayedRows[i]=new int[lst.length-adj];
			
			for(int j=adj; j<lst.length; j++){
				tmpPlayedRows[i][j-adj]=SignLabel.string2sign(lst[j]);
			}
			
		}
		
		return tmpPlayedRows;
		
	}
	
	private void readTopptipset(final String[] rows, final Coupon c){
		
		isSvs = true;
		if(c.getDate()==null){
			tryParseDate(rows[0]);
			if(atDate!=null)c.setDate(atDate);
		}
		svsPid = c.getSVSId();
		svsRound = SvSXML.getRoundForSVSCoupon(c);
		atDate = c.getDate();
		type = c.getType();
		cid = c.getId();
		
		int index = 1;
		if(rows.length<=index) return;
		
		if(rows[1].split("\\$").length>1){
			// => next 8 lines have the games
			games = new Game[8];
			hasGames = true;
			for(int i=0; i<8; i++){
				games[i] = new Game(rows[1+i]);
			}
			index=10;
		}
		
		if(rows.length<=index)return;
		
		if(rows[index].split(" ").length>5){
			// => next 8 lines is the valuation data
			valData = new double[8][3]; 
			betData = new double[8][3];
			hasData = true;
			for(int i=0;i<8;i++){
				ValuationCell tmpVC = new ValuationCell(rows[index+i]);
				double[][] pctVals = tmpVC.getValues();
				for(int j=0;j<3; j++){
					betData[i][j] = pctVals[1][j]/100;
					valData[i][j] = pctVals[0][j]/100;
				}
			}
			// Nine, not eight, so the line after the valuations is skipped as well.
			index+=9;
		}
		
		if(rows.length<=index)return;
		
		// A hedge line, if any, comes before the first ----- line
		int ix=index;
		while(ix<rows.length && !rows[ix].startsWith("-----")){ix++;}
		
		// Without a ----- line no hedge is read, and rows start at index.
		if(ix<rows.length){
			if(index!=ix){
				hasHedge = true;
				// Only the first line before ----- is parsed. Entries are split by ';' and each
				// has the form a-b,a-b:x:y.
				String[] hedges = rows[index].split(";");
				hedge = new Vector<HedgeRow>();
				for(String h: hedges){
					String[] tmp = h.split(":");
					String[] tmpGames = tmp[0].split(",");
					int[][] row = new int[tmpGames.length][2];
					for( int j=0; j<row.length; j++){
						String[] tmp2 = tmpGames[j].split("-");
						row[j][0] = Integer.parseInt(tmp2[0]);
						row[j][1] = Integer.parseInt(tmp2[1]);
					}
					HedgeRow hr = 
						new HedgeRow(row,0,Double.parseDouble(tmp[1]),Double.parseDouble(tmp[2]),c);
					hedge.add(hr);
				}
			}
			index=ix+1;
		}
		
		if(rows.length<=index)return;
		
		playedRows = new int[rows.length-index][8];
		toppMulFactors = new int[playedRows.length];
		hasRows = true;
		for(int i=0;i+index<rows.length; i++){

			String[] lst = rows[i+index].trim().split(",");
			
			// first element might be a multiplication factor!
			if(!lst[0].matches("(1|X|2)")){
				// The factor defaults to 1. The text after the first character is parsed as the
				// factor, and text that does not parse keeps 1.
				toppMulFactors[i]=1;
				if(lst[0].length()>1){
					int mul=1;
					try{
						mul=Integer.parseInt(lst[0].substring(1));
					}catch(NumberFormatException e){}
					toppMulFactors[i]=mul;
				}
				String[] tmp2 = new String[lst.length-1];
				System.arraycopy(lst, 1, tmp2, 0, tmp2.length);
				lst = tmp2;
			}			
			
			for(int j=0; j<lst.length; j++){
				playedRows[i][j]=SignLabel.string2sign(lst[j]);
			}
			
		}
		
	}
	
	private void tryParseDate(final String row){
		
		SimpleDateFormat sdf;
		String[] tmp = row.split("\\$");
		// Each '$'-separated part after the first is tried with the default pattern, then
		// dd.M.yyyy, then yyyy-M-dd. The first success wins, and if none succeed atDate is left
		// unchanged.
		for(int i=1; i<tmp.length; i++){
			sdf = new SimpleDateFormat();
			try {
	    		atDate = sdf.parse(tmp[i].trim());
	    		return;
	    	} catch (ParseException e) {
	    		sdf = new SimpleDateFormat("dd.M.yyyy");
	        	try {
	        		atDate = sdf.parse(tmp[i].trim());
	        		return;
	        	} catch (ParseException e1) {
	        		sdf = new SimpleDateFormat("yyyy-M-dd");
	        		try {
	        			atDate = sdf.parse(tmp[i].trim());
	        			return;
	        		} catch (ParseException e2) {}
	        	}
	    	}
		}
	}
	
	public double[][] getValuations(){
		return valData;
	}
	
	public double[][] getBetstats(){
		return betData;
	}
	
	public Date getAtDate(){
		return atDate;
	}
	
	public Game[] getGames(){
		return games;
	}
	
	public String getCid(){
		return cid;
	}
	
	public int[][] getPlayedRows(){
		return playedRows;
	}
	
	public int getType(){
		return type;
	}
	
	public int getSvsRound(){
		return svsRound;
	}
	
	public int getSvsPid(){
		return svsPid;
	}
	
	public boolean hasRows(){
		return hasRows;
	}
	
	public boolean hasGames(){
		return hasGames;
	}
	
	public boolean hasData(){
		return hasData;
	}
	
	public boolean hasHedge(){
		return hasHedge;
	}
	
	public boolean isSvs(){
		return isSvs;
	}
	
	public String infoString(){
		String s = "Id: "+cid;
		if(isSvs)s+=", is Svs";
		if(hasData)s+=", has data";
		if(hasGames)s+=", has games";
		if(hasRows) s+=", has "+playedRows.length+" rows";
		return s;
	}
	
	public static String[] removeEmptyLines(final String[] rows){
		int empty = 0;
		for(int i=0; i<rows.length; i++){
			if(rows[i].length()==0)empty++;
		}
		// The same array is returned when nothing is removed. Lines holding only whitespace are
		// kept.
		if(empty==0)return rows;
		String[] res = new String[rows.length-empty];
		int j=0;
		for(int i=0; i<rows.length; i++){
			if(rows[i].length()>0)res[j++]=rows[i];
		}
		return res;
	}
	
	public int[] getToppMulFactors(){
		return toppMulFactors;
	}
	
	public Vector<HedgeRow> getHedge(){
		return hedge;
	}
	
}
