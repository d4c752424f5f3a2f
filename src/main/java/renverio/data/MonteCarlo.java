/*
 * Compares two estimates of how many pool rows were played on each listed outcome. For each
 * readable coupon file whose dated stat file exists, it reads the per-game sign percentages and
 * the total row count. It takes counts from the number after each stat line's dash. It then builds
 * one estimate by multiplying sign percentages and another by filling a simulated pool with
 * MonteCarloCoupon coupons for each parameter combination. Finally it prints per-row counts and
 * error sums.
 */
package renverio.data;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Vector;

import renverio.gui.panel.RowDisplay;
import renverio.util.FileOPs;

public final class MonteCarlo {

	private MonteCarlo() {}

	/**
	 * Folders holding the coupon files and the dated .stat files.
	 */
	private static String cDir = "C:\\Documents and Settings\\user\\My Documents\\JalleZa\\Coupons\\";
	private static String sDir = "C:\\Documents and Settings\\user\\My Documents\\JalleZa\\Topptipset\\SvtStat\\";

	/**
	 * Parameter grids: every combination of part single, average size, k and theta is simulated
	 * once per file.
	 */
	private static String[] files = { "Topptipset-70-61" };
	private static double[] partSingles = { 0.2d };
	private static int[] avgSizes = { 60 };
	private static double [] ks = { 2d };
	private static double [] thetas = { 1.5d };
	
	public static void main(String[] args) {
		MonteCarloCoupon mcc = new MonteCarloCoupon(8);
		for (String cp : files) {
			File tfile = new File(cDir + cp);
			if (tfile.canRead()) {
				Coupon c = new Coupon(tfile);
				System.out.println("File: " + cp);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				File dfile = new File(sDir + sdf.format(c.getDate()) + ".stat");
				if (dfile.canRead()) {
					// Each row of pcts holds the 1, X and 2 percentages for one game, as the
					// products below use them.
					double[][] pcts = SvSXML.getBetStat(c);
					for (int p = 0; p < pcts.length; p++) {
						System.out.println((p + 1) + ". "
								+ RowDisplay.givenWidth(pcts[p][0], 3) + "  "
								+ RowDisplay.givenWidth(pcts[p][1], 3) + "  "
								+ RowDisplay.givenWidth(pcts[p][2], 3));
					}
					int nrRows = SvSXML.numRowsSVS(c);
					if (nrRows > 0) {
						System.out.println("NrRows: " + nrRows + " pot: "
								+ (nrRows * 0.7d));
						String[] data = FileOPs.readFileRows(dfile);
						int[][] drows = new int[data.length][8];
						int[] pays = new int[data.length];
						int[] pctCalc = new int[data.length];
						for (int d = 0; d < data.length; d++) {
							double x = 1d;
							// 70% of the rows is taken as the pot and divided by the number after
							// the dash. For example, 10000 rows and 350 give round(7000/350) = 20,
							// while any number over twice the pot rounds to 0.
							pays[d] = (int) Math.round(nrRows * 0.7d
									/ Integer.parseInt(data[d]
											.split("-")[1].trim()));
							String[] tmp = data[d].split("-")[0].trim()
									.split(",");
							// Signs 1, X and 2 become digits 0, 1 and 2, read by foldRow with the
							// first game least significant. Any other token leaves digit 0 and the
							// product unchanged.
							for (int j = 0; j < tmp.length; j++) {
								if (tmp[j].equals("1")) {
									drows[d][j] = 0;
									x *= pcts[j][0] / 100d;
								}
								if (tmp[j].equals("X")) {
									drows[d][j] = 1;
									x *= pcts[j][1] / 100d;
								}
								if (tmp[j].equals("2")) {
									drows[d][j] = 2;
									x *= pcts[j][2] / 100d;
								}
							}
							// Count expected if games are independent. For example, eight games at
							// 50% with 10000 rows give round(0.5^8 × 10000) = 39.
							pctCalc[d] = (int) Math.round(x * nrRows);
						}
						mcc = new MonteCarloCoupon(8);
						mcc.setSignPct(pcts);
						for (double partSingle : partSingles) {
							mcc.setPartSingle(partSingle);
							for (int avgSize : avgSizes) {
								mcc.setAvgSize(avgSize);
								for (double k : ks) {
									for (double theta : thetas) {
										GammaDist dist = new GammaDist(k, theta);
										// Generate a Monte-Carlo system with
										// the same number of rows as the
										// coupon.
										int sysSize = 0;
										int nSys = 0;
										// 6561 is 3 to the 8th, one counter for every row number
										// eight games can produce.
										int[] sysRows = new int[6561];
										// Whole coupons are added until the pool holds nrRows
										// rows; the inner break cuts the last coupon short so the
										// total matches exactly.
										while (sysSize < nrRows) {
											mcc.generateCoupon(dist);
											Vector<Integer> sys = mcc
													.getCoupon();
											nSys++;
											for (int x : sys) {
												sysRows[x]++;
												if (++sysSize >= nrRows)
													break;
											}
										}
										System.out.println("System w. ("
												+ partSingle + ", " + avgSize
												+ ", " + k + ", " + theta
												+ ") created!");
										double errN = 0d;
										double errMc = 0d;
										int terrN = 0;
										int terrMc = 0;
										for (int ri = 0; ri < drows.length; ri++) {
											// a row paid more than twice the pot has no whole winner to compare with
											if (pays[ri] == 0)
												continue;
											int r = MonteCarloCoupon
													.foldRow(drows[ri]);
											// The percentage is computed in int arithmetic, so it
											// is truncated before Math.abs. The tot sums keep
											// their sign, so over- and under-estimates cancel.
											errN += Math
													.abs(100
															* (pctCalc[ri] - pays[ri])
															/ pays[ri]);
											errMc += Math
													.abs(100
															* (sysRows[r] - pays[ri])
															/ pays[ri]);
											terrN += (pctCalc[ri] - pays[ri]);
											terrMc += (sysRows[r] - pays[ri]);
											System.out
													.println("Row "
															+ r
															+ ":\n"
															+ "\t Correct: "
															+ pays[ri]
															+ "\t MC: "
															+ sysRows[r]
															+ "\t Normal: "
															+ pctCalc[ri]);
										}
										System.out.print("MC avg err: "
												+ (errMc / drows.length)
												+ "% N avg err: "
												+ (errN / drows.length)
												+ "%");
										System.out.println(" MC tot err: "
												+ terrMc + " N tot err: "
												+ terrN);
										System.out.println("NSys: " + nSys
												+ " avg size: " + (nrRows / nSys));
									}
								}
							}
						}
					}
				}
			}
		}
	}
}
