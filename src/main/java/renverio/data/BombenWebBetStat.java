/*
 * Computes, for each game, the percentage of played rows that put each goal count from 0 to 10 on
 * the home side and on the away side. It downloads the draw's played-combinations file through
 * HttpFileReader and counts goals from it. When the download, the draw-id check, the first price
 * or the sales check fails, both the stats and the row count come from SvSXML instead. Status text
 * goes to the label through invokeLater, off this worker thread.
 */
package renverio.data;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import renverio.gui.RenverioGUI;
import renverio.util.FileOPs;

public class BombenWebBetStat extends SwingWorker<double[][][],Void>{
	
	/**
	 * Indexed [game][goals][0 for home, 1 for away], in percent.
	 */
	private double[][][] stats;
	/**
	 * Number of played rows reported by whichever source succeeded; 0 until then.
	 */
	private int nrRows;
	private double rowPrice;
	private Coupon c;
	private JLabel label;
	private RenverioGUI sgui;
	
	public BombenWebBetStat(RenverioGUI sgui, Coupon c, JLabel label)
	{
		stats = new double[c.getNumGames()][11][2];
		nrRows = 0;
		rowPrice = 0.0;
		this.c = c;
		this.label = label;
		this.sgui = sgui;
	}
	
	
	@Override
	protected double[][][] doInBackground() throws Exception {
		
		// Always look into the file
		SwingUtilities.invokeLater(() -> label.setText("Connecting..."));
		File dir = new File(sgui.getFileDir());
		// The file name carries the draw round, so each round is saved to its own file.
		String dest = dir.getAbsolutePath()+"/"+"pc_p7_d"+c.getSVSRound()+".zip"; 
		String src = "https://svenskaspel.se/cas/getfile.aspx?file=playedcombinations&productid=7&drawid="+c.getSVSRound();
		HttpFileReader hread = new HttpFileReader(src,dest,label);
		hread.execute();
		// Blocks until the download worker ends; gotFileOk then reports whether the file arrived.
		hread.get();
		
		if (hread.gotFileOk())
		{
			if (calcStatsFromFile(dest)) // Also checks match between file and coupon 
				return stats;
		} 
		SwingUtilities.invokeLater(() -> label.setText("Data calculation failed, using backup..."));
		// The short pauses keep each status text on screen before the next one replaces it.
		Thread.sleep(500);
			
		// If anything goes wrong, fetch data from the old source
		SwingUtilities.invokeLater(() -> label.setText("Connecting..."));
		Thread.sleep(200);
		stats = SvSXML.getBombenBetStat(c);
		nrRows = SvSXML.numRowsSVS(c);
		
		return stats;
		
	}

	public double[][][] getStats() {
		return stats;
	}

	private boolean calcStatsFromFile(String sfile)
	{
		// Returns false and leaves stats unchanged on a read failure, a draw-id mismatch, a
		// non-numeric first field, or a count total that differs from the reported sales.
		BombenDataFile bdf = new BombenDataFile(new File(sfile));
		if (! bdf.isReadOk())
			return false;
		
		if (bdf.getDrawId()!=c.getSVSRound())
			return false;
		
		// Read rows
		String[] rows = FileOPs.readFileRows(bdf.getBDFReader());
		
		// Establish portion size
		int base = 0;
		try
		{
			// rows[0] is never read; base comes from the first field of rows[1], and the count
			// loop also starts at rows[1].
			base = Integer.parseInt(rows[1].split(";")[0]);
		} catch (NumberFormatException nfe)
		{
			return false; // Corrupt file
		}

		// Counter
		int[][][] nstats = new int[stats.length][stats[0].length][stats[0][0].length];
		
		// Read counts
		for (int i=1;i<rows.length;i++)
		{
			double odds = Double.parseDouble(rows[i].split(";")[0]);
			// Each row's count is base divided by its own first field, rounded; e.g. base 120 and
			// field 40 give 3.
			int n = (int) Math.round(base/odds); // Count of this row/ticket
			String[] row = rows[i].split(";")[1].split(",");
			for (int j=0;j<c.getNumGames();j++)
			{
				// Fields come in home,away pairs per game, and the goal values index the 11 slots
				// directly.
				int home = Integer.parseInt(row[j*2]);
				int away = Integer.parseInt(row[j*2+1]);
				nstats[j][home][0] += n;
				nstats[j][away][1] += n;
			}
		}
		
		double tot = bdf.getSales();
		
		// Count total sales
		int check = 0;
		// Each row adds its count to exactly one home slot of game 0, so these slots together hold
		// the total row count to compare with sales.
		for (int i=0;i<11;i++)
			check += nstats[0][i][0];
				
		if (check != bdf.getSales())
		{
			System.out.println("Warning: "+check+" !="+bdf.getSales());  	
			return false;
		}
			
		
		// Calculate prob. for each game
		for (int i=0;i<c.getNumGames();i++)
			for (int j=0;j<11;j++)
			{
				// tot is a double, so the division keeps fractions; e.g. 30 of 1200 rows gives
				// 2.5.
				stats[i][j][0] = 100.0*(nstats[i][j][0]/tot);
				stats[i][j][1] = 100.0*(nstats[i][j][1]/tot);
			}
		nrRows = bdf.getSales(); // Correct if file is un-altered
		return true;
	}
	
	public int getNrRows()
	{
		return nrRows;
	}

	public double getRowPrice() {
		return rowPrice;
	}
	
}
