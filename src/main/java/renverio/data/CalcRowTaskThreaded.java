/*
 * Computes, for every combination of outcomes 0, 1 or 2 over all positions, the expected net value
 * of betting that row against a main pot and three secondary pots that pay rows differing from the
 * outcome in one, two or three positions, and returns the rows worth playing sorted in descending
 * order. doInBackground first fills per-row value and bet probabilities by recursion, then runs
 * two parallel passes through calcForRow. The first pass stores expected play counts per row and
 * pot in expPlay; the second reads those counts for neighboring rows to price each row, so the
 * first pass must end before the second starts. Work is split into index ranges handed out by
 * WorkCoordinator, and the threads share the progress counter, the valrows Vector and the posRows
 * and threshRows totals, the last two updated under the object lock. Row indices are base-3
 * numbers with position 0 as the most significant digit, the same order that calcRowSlh, nextRow
 * and the start-index decoding use.
 */
package renverio.data;

import java.util.Collections;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 *
 * Threaded version of implementation, using SwingWorker.
 */
public class CalcRowTaskThreaded extends SwingWorker<Vector<ValueRow>, Void> {

	/**
	 * Number of rows a worker processes between pushes of its row count into the shared progress
	 * total; the first push of each interval carries zero.
	 */
	private static final int PBAR_UPDATE_FREQ = 20000;
	
	/**
	 * If a row's own expected plays fall below this while sliding is on, each secondary level
	 * draws from the pot one index lower and is gated by the shifted shares in sss[1].
	 */
	private static final double SLIDE_THRESHOLD = 0.2;
	/**
	 * Divisor turning System.nanoTime differences into milliseconds for the debug timings.
	 */
	private static final double NSECS_PER_MSEC = 1000 * 1000;
	private static final int KB_BYTES = 1024;
	
	/**
	 * Pot 0 pays the exact row; pots 1, 2 and 3 pay rows that differ from the outcome in exactly
	 * one, two or three positions, and expPlay holds one block of numVals entries per pot.
	 */
	private static final int PRICE_POOLS = 4;

	/**
	 * Row indices per job; since numVals is a power of 3 it is never a multiple of this, so
	 * calcForRow always adds one shorter final job.
	 */
	private static final int COMP_UNIT_SIZE = 50000;
	
	// Type of calculation that will be done
	private static final int CALC_EXP_PAY = 1;
	/**
	 * Selects the second pass in CalcForRow.run, which needs every expPlay entry written by the
	 * CALC_EXP_PAY pass.
	 */
	private static final int CALC_ROW_VALUE = 2;

	/**
	 * Class for sharing work between different threads.
	 */
	private class WorkCoordinator {
		
		/**
		 * Parallel arrays: job i covers row indices from startVs[i] inclusive to endVs[i]
		 * exclusive.
		 */
		private int[] startVs;
		private int[] endVs;
		
		/**
		 * Index of the next job to hand out; only read and advanced inside the synchronized
		 * getNextJob.
		 */
		private int nextJob = 0;
		
		public WorkCoordinator(int[] startValues, int[] endValues) {
			startVs = startValues;
			endVs = endValues;
		}

		/**
		 * Get next job to be done.
		 * @return job-number, -1 if no more or the task is cancelled
		 */
		public synchronized int getNextJob() {
			// Jobs go out in increasing order, each exactly once across all threads; once the
			// SwingWorker is cancelled no further jobs are issued, but intervals already taken run
			// to their end.
			if (nextJob < startVs.length && !isCancelled()) {
				nextJob++;
				return nextJob - 1;
			}
			return -1;
		}

		public int getStartValue(int i) {
			return startVs[i];
		}

		public int getEndValue(int i) {
			return endVs[i];
		}
		
	}

	/**
	 * Inner class, for creating objects used for
	 * running by thread.
	 */
	private class CalcForRow implements Runnable {

		private int sRow;
		private int eRow;
		
		private int id;

		private int type;
		
		private WorkCoordinator wc;

		/**
		 * Creates an instance.
		 * @param wc
		 * @param i
		 * @param type
		 */
		public CalcForRow(WorkCoordinator wc, int i, int type) {
			this.wc = wc;
			this.id = i;
			this.type = type;
		}

		/**
		 * What to do when thread runs.
		 */
		@Override
		public void run() {
			int job;
			// Each thread keeps taking intervals until the coordinator returns -1, so faster
			// threads take more jobs and the pass ends only when all intervals are claimed.
			while ((job = wc.getNextJob()) >= 0) {

				if (debugOn)
					System.out.println("Thread "+id+" starting job "+job);

				sRow = wc.getStartValue(job);
				eRow = wc.getEndValue(job);
				// Any type other than the two pass constants prints an error and leaves that
				// interval unprocessed.
				switch (type) {
				case CALC_EXP_PAY:
					calcExpPayInterval(sRow, eRow);
					break;
				case CALC_ROW_VALUE:
					calcRowValuesInterval(sRow, eRow);
					break;
				default:
					System.err.println("Type ("+type+" is neither EXP_PAY or "
							+ " ROW_VALUE!?");
				}

			}

			return;
		}

	}

	/**
	 * Number of rows expected to be played in total; multiplies each bet probability into an
	 * expected play count.
	 */
	private int totPlayedRows;
	/**
	 * Rows kept with positive expected value, summed from every worker under the object lock.
	 */
	private int posRows;
	/**
	 * Rows whose own expected play count exceeded calcThresh, summed the same way.
	 */
	private int threshRows;

	/**
	 * A row is evaluated only if its own expected number of plays, expPlay[row], is above this.
	 */
	private double calcThresh;
	
	private double bestOption;
	
	/**
	 * Entry k*numVals + r is the expected number of played rows hitting pot k if r is the outcome,
	 * for k from 0 to 3; an entry set to 0 means that pot's payout would fall under minPayout.
	 */
	private float[] expPlay;

	/**
	 * Pot size per price pool, fixed by the constructor.
	 */
	private double[] pots;

	/**
	 * Product over positions of the bet probabilities of the row's outcomes, indexed by row;
	 * rowProbVal uses the value probabilities instead.
	 */
	private double[] rowProbBet;
	private double[] rowProbVal;
	
	/**
	 * Share of the pool per pot; a level of secondary rows is skipped when its share is not
	 * positive.
	 */
	private double[] ss;
	
	/**
	 * Indexed [position][0 for value probability, 1 for bet probability][outcome 0, 1 or 2];
	 * invValues refers to the same arrays.
	 */
	private double [][][] values;
	private double [][][] invValues;
	
	/**
	 * Write cursor for calcRowSlh, which must start at 0 so that rows land at their base-3 index.
	 */
	private int numCalc;
	/**
	 * A Vector, so worker threads can add rows concurrently; sorted descending before being
	 * returned.
	 */
	private Vector<ValueRow> valrows;
	private int numVals;
	/**
	 * Rows processed so far over both passes, out of 2*numVals.
	 */
	private int progress;
	/**
	 * Place value of position 0 in a row index, numVals / 3.
	 */
	private int maxFac;
	
	private double rowPrice;
	private double cashback;
	private double minPayout;
	private boolean allowNegEV;
	private boolean quickCalc;
	private boolean isSliding;
	
	/**
	 * Used memory reported by the last checkMem call; stays 0 unless debugOn.
	 */
	private long lastMem;

	public CalcRowTaskThreaded(double[][][] valueNums, int totPlayRows,
			double calcThresh, double payPerc, double rowPrice, int jackpot,
			double cashback, double minPayout, double[] ss, int [] ems,
			boolean allowNegEV, boolean isSliding, boolean quick) {
				
		values = valueNums;
		totPlayedRows = totPlayRows;
		this.calcThresh = calcThresh;
		this.rowPrice = rowPrice;
		this.cashback = cashback;
		this.minPayout = minPayout;
		this.ss = ss;
		this.allowNegEV = allowNegEV;
		this.isSliding = isSliding;
		quickCalc = quick;
		
		lastMem = checkMem("Initializing CalcRowTaskThreaded 1", 0);

		posRows = 0;
		threshRows = 0;
		
		// Calculate pot for each price pool
		pots = new double[PRICE_POOLS];
		// Pot i is its fixed part ems[i] plus share ss[i] of the paid-out stake; e.g. 100000 rows
		// at price 1 with payPerc 0.65 and ss[0] 0.4 add 26000.
		for (int i = 0; i < PRICE_POOLS; i++)
			pots[i] = ems[i] + totPlayedRows * rowPrice * payPerc * ss[i];
		
		// bestOption becomes the larger of jackpot and the main pot.
		if (pots[0] < jackpot)
			bestOption = jackpot;
		else
			bestOption = pots[0];
		
		numCalc = 0;
		numVals = 1;
		// One factor 3 per position; e.g. 13 positions give 1594323 rows.
		for (int i = 0; i < values.length; i++)
			numVals *= 3;
		
		// For n positions this is 3^(n-1), the weight of position 0, the most significant digit of
		// a row index.
		maxFac = numVals / 3;
		valrows = new Vector<ValueRow>();

		lastMem = checkMem("Initializing CalcRowTaskThreaded 2", lastMem);

		// Same arrays as values, not a copy.
		invValues = values;

		// The probability arrays and expPlay are allocated once per row index, so memory grows
		// threefold per extra position.
		rowProbBet = new double[numVals];
		rowProbVal = new double[numVals];
		// 4 price pools
		expPlay = new float[numVals * PRICE_POOLS];
		progress = 0;
		setProgress(0);

		lastMem = checkMem("End of initializing CalcRowTaskThreaded", lastMem);

	}

	/**
	 * Synchronized updating of progressbar.
	 * @param i
	 */
	private synchronized void updateProgress(int i) {
		// Synchronized because every worker adds to the same counter; each pass contributes
		// numVals rows, so after the first pass the bar shows 50.
		progress += i;
		setProgress((int) (100.0 * ((double) progress / (2*numVals))));		
	}

	
	/**
	 * Calculate probabilities (value as well as betting) for all rows.
	 * 
	 * @param betP
	 * @param valP
	 * @param ind
	 *            current position in row
	 */
	private void calcRowSlh(double betP, double valP, int ind, int stop) {
		// Depth-first recursion choosing outcome 0, 1, then 2 at each position, so rows are
		// written in increasing base-3 order and numCalc equals each row's index; e.g. with 2
		// positions, index 3 holds outcomes 1,0.
		if (ind == stop) {
			rowProbVal[numCalc] = valP;
			rowProbBet[numCalc++] = betP;
		} else {
			// Bet probability comes from invValues[ind][1], value probability from
			// invValues[ind][0].
			calcRowSlh(betP * invValues[ind][1][0], valP
					* invValues[ind][0][0], ind + 1, stop);
			calcRowSlh(betP * invValues[ind][1][1], valP
					* invValues[ind][0][1], ind + 1, stop);
			calcRowSlh(betP * invValues[ind][1][2], valP
					* invValues[ind][0][2], ind + 1, stop);
		}
	}

	
	/**
	 * Calculate next row (components)
	 */
	private void nextRow(int [] curRow) {
		// Base-3 increment from the last position, matching the index order of calcRowSlh; e.g.
		// 0,2,2 becomes 1,0,0, and 2,2,2 wraps to all zeros.
		for (int i = curRow.length - 1; i >= 0; i--) {
			if (curRow[i] != 2) {
				curRow[i]++;
				break;
			} else
				curRow[i] = 0;
		}
	}
	
	
	/**
	 * Pretty-print memory
	 */
	public static String prMem(long mem) {
		// Exactly 1024 still prints as bytes, 2048 gives "2 kB", and megabytes are truncated by
		// integer division.
		if (mem <= KB_BYTES)
			return mem + " B ";
		else if (mem > KB_BYTES && mem < KB_BYTES * KB_BYTES)
			return (mem / KB_BYTES) + " kB ";
		else 
			return (mem / KB_BYTES / KB_BYTES) + " MB ";
	}

	/**
	 * Gates all console output and the memory checks; a static flag shared by every instance.
	 */
	private static boolean debugOn = false;
	
	/**
	 * Method used from task that check memory-usage (debug-purpose).
	 */
	public static long checkMem(String msg, long lastUsedMem) {
		// Reports memory and the change since lastUsedMem, then requests garbage collection and
		// returns the used memory after it; with debugOn false nothing runs and 0 comes back.
		if (debugOn) {
			Runtime r = Runtime.getRuntime();
			long freeMem = r.freeMemory();
			long usedMem = r.totalMemory() - freeMem;
			System.out.println(msg + "::");
			System.out.println("  Used memory: " + prMem(usedMem) +
					"  Free memory: " + prMem(freeMem));
			// A zero lastUsedMem, as from the first call, skips the difference line.
			if (lastUsedMem > 0)
				if (lastUsedMem > usedMem)
					System.out.println(" Memory usage reduced by " + prMem(lastUsedMem - usedMem));
				else
					System.out.println(" Memory usage increased by " + prMem(usedMem - lastUsedMem));
			r.gc();
			long freeMemGC = r.freeMemory();
			long usedMemGC = r.totalMemory() - freeMemGC;
			System.out.println("  Used memory after GC: " + prMem(usedMemGC) +" i.e. "
					+ prMem(freeMemGC - freeMem) + " was released");
			return usedMemGC;
		}
		
		return 0;
	}

	/**
	 * Called from Task when done
	 */
	public void nullify() {
		// Drops the largest array, numVals*4 floats, once results no longer depend on it.
		expPlay = null; // Free memory
	}

    @Override
    protected Vector<ValueRow> doInBackground() throws Exception {

    	if (debugOn)
    		System.out.println("Calculate row values statistics:");
    	
    	long t1, t2, t3;
    	t1 = System.nanoTime();

    	// Store the probability for each row...
    	lastMem = checkMem("Before calcRowSlh", lastMem);
    	// Single-threaded: fills rowProbBet and rowProbVal for every row before any worker reads
    	// them.
    	calcRowSlh(1.0, 1.0, 0, invValues.length);
    	lastMem = checkMem("Between calcRowSlh and calcExpPay", lastMem);
    	// Resets the cursor so a later calcRowSlh call would again start at row 0.
    	numCalc = 0;

    	t2 = System.nanoTime();

    	// calcForRow blocks until all its threads have joined, so every expPlay entry exists
    	// before the second pass reads entries of neighboring rows.
    	calcForRow(CALC_EXP_PAY);
    	
    	lastMem = checkMem("After calcExpPay", lastMem);
    	t3 = System.nanoTime();
    	
    	if (debugOn)
    		System.out.println("Time calculate slh per row     : " + ((t2-t1)/NSECS_PER_MSEC) + " ms.");
    	
    	if (debugOn)
    		System.out.println("Time calculate wins per row    : " + ((t3-t2)/NSECS_PER_MSEC) + " ms.");

    	t2 = System.nanoTime();

    	// Reads expPlay of other rows and appends rows to valrows from several threads.
    	calcForRow(CALC_ROW_VALUE);

    	lastMem = checkMem("After calcRowValues", lastMem);
    	t3 = System.nanoTime();
    	// Reverse natural order of ValueRow, so the highest-ranked row comes first.
    	Collections.sort(valrows, Collections.reverseOrder());
		long t4 = System.nanoTime();
		
    	if (debugOn)
    		System.out.println("Time to construct rows + values: "
        			+ ((t3-t2)/NSECS_PER_MSEC) + " ms.\nTime to sort rows              : "
        			+ ((t4-t3)/NSECS_PER_MSEC) + " ms.\nTotal time                     : "
        			+ ((t4-t1)/NSECS_PER_MSEC) + " ms.\nReturned number of rows        : "
        			+ valrows.size()); 

    	return valrows;
    }

	/**
	 * Calculates number of plays, winnings, and thereby
	 * expected value of a certain row.
	 * @param row
	 * @param curRow
	 * @param pvTots
	 * @param ews
	 * @param pvs
	 * @param pfs
	 * @param sss
	 * @param usingSlides
	 * @return expected winnings
	 */
	private double calcExpectedWinnings(int row, int [] curRow, double [] pvTots,
			double [] ews, double [] pvs, double [] pfs, double [][] sss,
			boolean usingSlides) {

		// pfs[1..3] are only cleared here; later steps read pfs[0] alone.
		pfs[3] = pfs[2] = pfs[1] = 0;
		pvs[3] = pvs[2] = pvs[1] = 0;
		pvs[0] = rowProbVal[row];
		pfs[0] = rowProbBet[row];
		int slideInd = 0;
		// Allocate expected winnings for main row
		ews[0] = pvs[0] * pots[0] / (1 + Math.ceil(pfs[0] * totPlayedRows));
		// See if slidePot is used.
		if (usingSlides) {
			// Below 0.2 expected plays, level k pays from pots[k-1] and is gated by sss[1][k],
			// which holds ss[k-1].
			if (pfs[0] * totPlayedRows < SLIDE_THRESHOLD)
				slideInd = 1;
		}
		
		// Values for component rows
		pvTots[1] = 0;
		pvTots[2] = 0;
		pvTots[3] = 0;
		
		// Expected winnings for component rows
		ews[3] = 0;
		ews[2] = 0;
		ews[1] = 0;

		// Place value of position j; starts at maxFac for position 0 and is divided by 3 after
		// each j.
		int fac13 = maxFac;
		// Each level runs only if its share is positive, and deeper levels are nested inside, so a
		// zero share at level 1 also skips levels 2 and 3.
		if (sss[slideInd][1] > 0.0) {

			// First level -- one deviating position
			for (int j = 0; j < curRow.length; j++) {

				// Computes pvs[0] / p * (1 - p), with p the value probability of the row's own
				// outcome at position j.
				pvs[1] = pvs[0] * (1.0/invValues[j][0][curRow[j]] - 1);
				pvTots[1] += pvs[1];

				double pv13a;
				int tmp13a;
				double pv13b;
				int tmp13b;

				// The two alternative outcomes at position j give two weights and two row indices;
				// e.g. with 3 positions, row 1,0,2 is index 11, and for j = 0 (fac13 9) the
				// alternatives are index 2 (0,0,2) and index 20 (2,0,2).
				if (curRow[j] == 0) {

					pv13a = pvs[1] * invValues[j][0][1];
					tmp13a = row + fac13;
					pv13b = pvs[1] * invValues[j][0][2];
					tmp13b = row + 2*fac13;

				} else if (curRow[j] == 1) {

					pv13a = pvs[1] * invValues[j][0][0];
					tmp13a = row - fac13;
					pv13b = pvs[1] * invValues[j][0][2];
					tmp13b = row + fac13;

				} else {

					pv13a = pvs[1] * invValues[j][0][0];
					tmp13a = row - 2*fac13;
					pv13b = pvs[1] * invValues[j][0][1];
					tmp13b = row - fac13;

				}

				// Add expected value for component rows that where played...
				if (expPlay[tmp13a + numVals] > 0) {
					ews[1] += pv13a * pots[1-slideInd]
					        / (1 + expPlay[tmp13a + numVals]);
				}

				if (expPlay[tmp13b + numVals] > 0) {
					ews[1] += pv13b * pots[1-slideInd]
					        / (1 + expPlay[tmp13b + numVals]);
				}

				// Place value of the first k after j, e.g. 3 for j = 0 with 3 positions; divided
				// by 3 per k.
				int fac12 = fac13 / 3;
				if (sss[slideInd][2] > 0.0) {
					// Second level -- two deviating positions
					for (int k = j + 1; k < curRow.length; k++) {

						// Same factor form as level 1, using the row's own outcome at position k
						// and applied to both level-1 branches.
						double tmp0 = 1.0/invValues[k][0][curRow[k]] - 1;
						double pv12a = pv13a * tmp0;
						double pv12b = pv13b * tmp0;

						pvTots[2] += pv12a + pv12b;

						double pv12aa;
						int tmp12aa;
						double pv12ab;
						int tmp12ab;
						double pv12ba;
						int tmp12ba;
						double pv12bb;
						int tmp12bb;
						
						// Both level-1 branches are extended by the two alternatives at k, giving
						// four indices that differ from row at j and k.
						if (curRow[k] == 0) {

							pv12aa = pv12a * invValues[k][0][1];
							tmp12aa = tmp13a + fac12;
							pv12ab = pv12a * invValues[k][0][2];
							tmp12ab = tmp13a + 2 * fac12;

							pv12ba = pv12b * invValues[k][0][1];
							tmp12ba = tmp13b + fac12;
							pv12bb = pv12b * invValues[k][0][2];
							tmp12bb = tmp13b + 2 * fac12;

						} else if (curRow[k] == 1) {

							pv12aa = pv12a * invValues[k][0][0];
							tmp12aa = tmp13a - fac12;
							pv12ab = pv12a * invValues[k][0][2];
							tmp12ab = tmp13a + fac12;

							pv12ba = pv12b * invValues[k][0][0];
							tmp12ba = tmp13b - fac12;
							pv12bb = pv12b * invValues[k][0][2];
							tmp12bb = tmp13b + fac12;

						} else {

							pv12aa = pv12a * invValues[k][0][0];
							tmp12aa = tmp13a - 2 * fac12;
							pv12ab = pv12a * invValues[k][0][1];
							tmp12ab = tmp13a - fac12;

							pv12ba = pv12b * invValues[k][0][0];
							tmp12ba = tmp13b - 2 * fac12;
							pv12bb = pv12b * invValues[k][0][1];
							tmp12bb = tmp13b - fac12;

						}

						// Offset 2*numVals selects the level-2 block.
						if (expPlay[tmp12aa + 2 * numVals] > 0) {
							ews[2] += pv12aa
									* pots[2-slideInd]
									/ (1 + expPlay[tmp12aa + 2
											* numVals]);
						}

						if (expPlay[tmp12ab + 2 * numVals] > 0) {
							ews[2] += pv12ab
									* pots[2-slideInd]
									/ (1 + expPlay[tmp12ab + 2
											* numVals]);
						}

						if (expPlay[tmp12ba + 2 * numVals] > 0) {
							ews[2] += pv12ba
									* pots[2-slideInd]
									/ (1 + expPlay[tmp12ba + 2
											* numVals]);
						}

						if (expPlay[tmp12bb + 2 * numVals] > 0) {
							ews[2] += pv12bb
									* pots[2-slideInd]
									/ (1 + expPlay[tmp12bb + 2
											* numVals]);
						}

						// Place value of the first l after k, divided by 3 per l.
						int fac11 = fac12 / 3;
						// quickCalc skips level 3 whatever its share.
						if (sss[slideInd][3] > 0.0 && !quickCalc) {
							// Third level -- three deviating positions
							for (int l = k + 1; l < curRow.length; l++) {

								tmp0 = 1.0/invValues[l][0][curRow[l]] - 1;
								double pv11aa = pv12aa * tmp0;
								double pv11ab = pv12ab * tmp0;
								double pv11ba = pv12ba * tmp0;
								double pv11bb = pv12bb * tmp0;

								pvTots[3] += pv11aa + pv11ab + pv11ba + pv11bb;

								double pv11aaa;
								int tmp11aaa;
								double pv11aab;
								int tmp11aab;
								double pv11aba;
								int tmp11aba;
								double pv11abb;
								int tmp11abb;
								double pv11baa;
								int tmp11baa;
								double pv11bab;
								int tmp11bab;
								double pv11bba;
								int tmp11bba;
								double pv11bbb;
								int tmp11bbb;
								
								// Eight rows result, one per combination of alternatives at j, k
								// and l.
								if (curRow[l] == 0) {

									pv11aaa = pv11aa * invValues[l][0][1];
									tmp11aaa = tmp12aa + fac11;
									pv11aab = pv11aa * invValues[l][0][2];
									tmp11aab = tmp12aa + 2 * fac11;

									pv11aba = pv11ab * invValues[l][0][1];
									tmp11aba = tmp12ab + fac11;
									pv11abb = pv11ab * invValues[l][0][2];
									tmp11abb = tmp12ab + 2 * fac11;

									pv11baa = pv11ba * invValues[l][0][1];
									tmp11baa = tmp12ba + fac11;
									pv11bab = pv11ba * invValues[l][0][2];
									tmp11bab = tmp12ba + 2 * fac11;

									pv11bba = pv11bb * invValues[l][0][1];
									tmp11bba = tmp12bb + fac11;
									pv11bbb = pv11bb * invValues[l][0][2];
									tmp11bbb = tmp12bb + 2 * fac11;

								} else if (curRow[l] == 1) {

									pv11aaa = pv11aa * invValues[l][0][0];
									tmp11aaa = tmp12aa - fac11;
									pv11aab = pv11aa * invValues[l][0][2];
									tmp11aab = tmp12aa + fac11;

									pv11aba = pv11ab * invValues[l][0][0];
									tmp11aba = tmp12ab - fac11;
									pv11abb = pv11ab * invValues[l][0][2];
									tmp11abb = tmp12ab + fac11;

									pv11baa = pv11ba * invValues[l][0][0];
									tmp11baa = tmp12ba - fac11;
									pv11bab = pv11ba * invValues[l][0][2];
									tmp11bab = tmp12ba + fac11;

									pv11bba = pv11bb * invValues[l][0][0];
									tmp11bba = tmp12bb - fac11;
									pv11bbb = pv11bb * invValues[l][0][2];
									tmp11bbb = tmp12bb + fac11;

								} else {

									pv11aaa = pv11aa * invValues[l][0][0];
									tmp11aaa = tmp12aa - 2 * fac11;
									pv11aab = pv11aa * invValues[l][0][1];
									tmp11aab = tmp12aa - fac11;

									pv11aba = pv11ab * invValues[l][0][0];
									tmp11aba = tmp12ab - 2 * fac11;
									pv11abb = pv11ab * invValues[l][0][1];
									tmp11abb = tmp12ab - fac11;

									pv11baa = pv11ba * invValues[l][0][0];
									tmp11baa = tmp12ba - 2 * fac11;
									pv11bab = pv11ba * invValues[l][0][1];
									tmp11bab = tmp12ba - fac11;

									pv11bba = pv11bb * invValues[l][0][0];
									tmp11bba = tmp12bb - 2 * fac11;
									pv11bbb = pv11bb * invValues[l][0][1];
									tmp11bbb = tmp12bb - fac11;

								}

								// Offset 3*numVals selects the level-3 block.
								if (expPlay[tmp11aaa + 3 * numVals] > 0) {
									ews[3] += pv11aaa
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11aaa + 3
													* numVals]);
								}

								if (expPlay[tmp11aab + 3 * numVals] > 0) {
									ews[3] += pv11aab
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11aab + 3
													* numVals]);
								}

								if (expPlay[tmp11aba + 3 * numVals] > 0) {
									ews[3] += pv11aba
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11aba + 3
													* numVals]);
								}

								if (expPlay[tmp11abb + 3 * numVals] > 0) {
									ews[3] += pv11abb
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11abb + 3
													* numVals]);
								}

								if (expPlay[tmp11baa + 3 * numVals] > 0) {
									ews[3] += pv11baa
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11baa + 3
													* numVals]);
								}

								if (expPlay[tmp11bab + 3 * numVals] > 0) {
									ews[3] += pv11bab
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11bab + 3
													* numVals]);
								}

								if (expPlay[tmp11bba + 3 * numVals] > 0) {
									ews[3] += pv11bba
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11bba + 3
													* numVals]);

								}

								if (expPlay[tmp11bbb + 3 * numVals] > 0) {
									ews[3] += pv11bbb
											* pots[3-slideInd]
											/ (1 + expPlay[tmp11bbb + 3
													* numVals]);
								}
								fac11 /= 3;
							}
						}
						fac12 /= 3;
					}
				}
				fac13 /= 3;
			}
		}
		
		// pvTots[0] carries the row's own value probability; pvTots[1..3] hold the summed level
		// factors.
		pvTots[0] = pvs[0];
		// Net expected value: cashback plus the expected shares of all four pots, minus the stake.
		return cashback + ews[0] + ews[1] + ews[2] + ews[3] - rowPrice;
	}


	public int getPosRows() {
		return posRows;
	}

	public int getThreshRows() {
		return threshRows;
	}

	
	/**
	 * Returns true if also negative EV rows has been returned.
	 */
	public boolean isAllowNegEV() {
		return allowNegEV;
	}

	
	/**
	 * First step -- expected number of plays for each row and
	 * its component rows.
	 * 
	 * @param start
	 *            first row index (inclusive)
	 * @param end
	 *            last row index (exclusive)
	 */
	private void calcExpPayInterval(int start, int end) {

		int nr = 0;
		int index;

		// rwS[k] accumulates the bet-probability mass of rows that differ in exactly k positions;
		// pfS holds the running product for the current branch.
		double[] rwS = new double[PRICE_POOLS];
		double[] pfS = new double[PRICE_POOLS-1];

		int[] curRow = new int[values.length];
		// Set the row components matching the start index
		index = start;
		// Decodes start into digits with the last position least significant; e.g. 11 with 3
		// positions gives 1,0,2.
		for (int i = 0; i < curRow.length; i++) {
			curRow[curRow.length - 1 - i] = index % 3;
			index /= 3;
		}

		for (index = start; index < end; index++) {

			// Pushes every 20000 rows; the first iteration pushes 0 and the call after the loop
			// pushes the remainder, so each interval adds exactly end - start.
			if (((index - start) % PBAR_UPDATE_FREQ) == 0) {
				updateProgress(nr);
				nr = 0;
			}
			nr++;

			// Reset row play frequencies...
			pfS[PRICE_POOLS-2] = 0;
			pfS[PRICE_POOLS-3] = 0;
			rwS[PRICE_POOLS-1] = 0;
			rwS[PRICE_POOLS-2] = 0;
			rwS[PRICE_POOLS-3] = 0;

			rwS[0] = pfS[0] = rowProbBet[index];

			// One deviating position
			for (int i = 0; i < curRow.length; i++) {

				// Divides out the row's own bet probability at i and multiplies by the mass of the
				// other two outcomes there, 1 minus that probability.
				pfS[1] = pfS[0] / invValues[i][1][curRow[i]]
						* (1 - invValues[i][1][curRow[i]]);
				rwS[1] += pfS[1];

				// Two deviating positions
				for (int j = i + 1; j < curRow.length; j++) {

					pfS[2] = pfS[1] / invValues[j][1][curRow[j]]
							* (1 - invValues[j][1][curRow[j]]);
					rwS[2] += pfS[2];

					// Three deviating positions
					for (int k = j + 1; k < curRow.length; k++) {

						// Level 3 is summed directly, since no deeper product is needed.
						rwS[3] += pfS[2] / invValues[k][1][curRow[k]]
								* (1 - invValues[k][1][curRow[k]]);

					}

				}

			}

			// Value 0 is main market value
			expPlay[index] = (float) (rwS[0] * totPlayedRows);
			// Multiplying by totPlayedRows turns probability mass into an expected count.
			expPlay[index + numVals] = (float) (rwS[1] * totPlayedRows);
			// A count of 0 gives an infinite or NaN ratio, the comparison is false, and the entry
			// stays 0 either way.
			if ((pots[1] / expPlay[index + numVals]) < minPayout)
				expPlay[index + numVals] = 0; // No bet possible
			expPlay[index + 2 * numVals] = (float) (rwS[2] * totPlayedRows);
			if ((pots[2] / expPlay[index + 2 * numVals]) < minPayout)
				expPlay[index + 2 * numVals] = 0; // No bet possible
			expPlay[index + 3 * numVals] = (float) (rwS[3] * totPlayedRows);

			if ((pots[3] / expPlay[index + 3 * numVals]) < minPayout)
				expPlay[index + 3 * numVals] = 0; // No bet possible

			// ... and next in nondecreasing order
			nextRow(curRow);

		}

		// Pushes the rows left since the last multiple of 20000.
		updateProgress(nr);
	}


	/**
	 * Second step -- expected value for this row.
	 */
	private void calcRowValuesInterval(int start, int end) {

		int nr = 0;
		int index;
		// Local counters avoid locking per row and are merged once at the end.
		int tRows = 0;
		int pRows = 0;
		
		int[] curRow = new int[values.length];
		// Set the row components matching the start index
		index = start;
		for (int i = 0; i < curRow.length; i++) {
			curRow[curRow.length - 1 - i] = index % 3;
			index /= 3;
		}

		double[] ews = new double[PRICE_POOLS];
		double[] pvs = new double[PRICE_POOLS];
		double[] pvTots = new double[PRICE_POOLS];
		double[] pfS = new double[PRICE_POOLS];

		double [][] sss = new double[2][PRICE_POOLS];
		sss[0] = ss;
		// With sliding on, sss[1][k] = ss[k-1] for k from 1 to 3 and sss[1][0] stays 0; without
		// sliding, slideInd is always 0, so sss[1] is never read.
		if (isSliding) {
			for (int i = 0; i < PRICE_POOLS-1; i++)
				sss[1][i+1] = ss[i]; // 0 will not be used!
		} else
			sss[1] = ss;

		// Scales rowProbVal to a per-thousand figure for ValueRow.
		int promille = 1000;
		
		for (index = start; index < end; index++) {

			if (((index - start) % PBAR_UPDATE_FREQ) == 0) {
				updateProgress(nr);
				nr = 0;
			}
			nr++;

			// Do I play this row?
			if (expPlay[index] > calcThresh) {

				// Counts rows that pass calcThresh, whatever their value.
				tRows++;
				
				// ews, pvs, pvTots and pfS are reused for every row of this interval and
				// overwritten by each call.
				double ew = calcExpectedWinnings(index, curRow, pvTots,
							ews, pvs, pfS, sss, isSliding);

				// Negative rows are kept only when allowNegEV is set; pRows still counts only
				// positive ones.
				if (ew > 0 || allowNegEV) {
					if (ew > 0)
						pRows++;

					// First argument is pots[0] divided by one plus the rounded-up expected plays,
					// without the value probability.
					ValueRow vr = new ValueRow(pots[0] / (1.0 + Math.ceil(expPlay[index]))
							, promille * rowProbVal[index], index, curRow.length);
					
					// Clones, because the arrays are overwritten for the next row.
					vr.setExpWin(ew, ews.clone(), pvTots.clone());

					valrows.add(vr);

				}

			}

			nextRow(curRow);
		}
		
		updateProgress(nr);

		// Counters are shared by all worker threads
		synchronized (this) {
			// Same monitor as updateProgress.
			threshRows += tRows;
			posRows += pRows;
		}
	}

	/**
	 * Start work in threads.
	 */
	private void calcForRow(int type) throws InterruptedException {
		
		// Keeps one processor spare when more than two exist; e.g. 8 processors run 7 threads, 2
		// run 2.
		int numProcs = Runtime.getRuntime().availableProcessors();
		if (numProcs > 2)
			numProcs--;

		// Ceiling division: 1594323 rows give 31 full jobs plus one of 44323 rows, 32 in all.
		int numJobs = numVals / COMP_UNIT_SIZE;
		if (numVals % COMP_UNIT_SIZE != 0)
			numJobs++;

		int nextValue = 0;
		int i = 0;
		
		int[] startValues = new int[numJobs];
		int[] endValues = new int[numJobs];
		// The strict comparison leaves the last, shorter interval to the branch below.
		while (nextValue + COMP_UNIT_SIZE < numVals) {
			startValues[i] = nextValue;
			endValues[i] = nextValue + COMP_UNIT_SIZE;
			nextValue += COMP_UNIT_SIZE;
			i++;
		}
		// Add possible extra
		if (numVals % COMP_UNIT_SIZE != 0) {
			startValues[i] = nextValue;
			endValues[i] = numVals;
		}
		
		// A new coordinator per pass, so the job counter starts at 0 each time.
		WorkCoordinator wc = new WorkCoordinator(startValues, endValues);
		
		Thread [] threads = new Thread[numProcs];
		for (i = 0; i < numProcs; i++) {
			// Each thread gets a 1-based id for debug output and runs until no job remains.
			threads[i] = new Thread(new CalcForRow(wc, i+1, type));
			threads[i].start();
		}
		
		// join blocks until each worker finishes; an interrupt while waiting propagates as
		// InterruptedException out of doInBackground.
		for (i = 0; i < numProcs; i++)
			threads[i].join();
	}

}
