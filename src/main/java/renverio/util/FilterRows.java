/*
 * Removes from file A every row that contains any row of file B as a substring, and writes the
 * kept rows to file C. The first row of each file is treated as a header: A's header is copied,
 * B's is ignored, and the printed counts leave it out. Output is UTF-8 with CRLF line ends and
 * holds at most MAX_ROWS data rows.
 */
package renverio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

public final class FilterRows
{

	private static final String BASE_DIR = "H:\\Dropbox\\SuperKoll\\Save\\";
	/**
	 * Default file A, filter file B and output file C, in that order.
	 */
	private static final String[] FILES = { "STR_120114_26000_posEW_slh_min100K.rws", "STR_120114_6000_maxEW.rws", "STR_120114_20000_posEW_slh_min100K.rws" };
	/**
	 * Cap on data rows written. The result vector also holds the header, hence the comparison with
	 * MAX_ROWS + 1 below.
	 */
	private static final int MAX_ROWS = 20000;

	private FilterRows ()
	{
	}

	/**
	 * Drop the rows of <code>fileA</code> that contain a row of <code>fileB</code> and write the remaining rows to <code>fileC</code>
	 * @param args paths of fileA, fileB and fileC; defaults are used when fewer than three are given
	 */
	public static void main (String[] args)
	{
		String fileA;
		String fileB;
		String fileC;
		if (args.length < 3) {
			fileA = BASE_DIR + FILES[0];
			fileB = BASE_DIR + FILES[1];
			fileC = BASE_DIR + FILES[2];
		} else {
			fileA = args[0];
			fileB = args[1];
			fileC = args[2];
		}
		purgeRows(fileA, fileB, fileC);
	}
	
	
	private static void purgeRows (final String fileA, final String fileB, final String fileC)
	{
		final String[] fileArows = readFile(new File(fileA));
		final String[] fileBrows = readFile(new File(fileB));
		System.out.println(fileA + " has " + (fileArows.length - 1) + " rows.");
		System.out.println(fileB + " has " + (fileBrows.length - 1) + " rows.");
		Vector<String> resRows = new Vector<String>();
		resRows.add(fileArows[0]);
		boolean keep;
		int filtered = 0;
		for (int i = 1; i < fileArows.length; i++) {
			keep = true;
			for (int j = 1; j < fileBrows.length; j++) {
				// Matching is by substring, so a short row of B drops every longer row of A that
				// contains it.
				if (fileArows[i].contains(fileBrows[j])) {
					keep = false;
					break;
				}
			}
			// The cap is checked before adding. Once the header plus MAX_ROWS rows are stored, the
			// loop stops, and later rows are neither kept nor counted as filtered.
			if (resRows.size() >= MAX_ROWS + 1)
				break;
			if (keep)
				resRows.add(fileArows[i]);
			if (!keep)
				filtered ++;
		}
		System.out.println("Filtered " + filtered + " rows.");
		try {
		    final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(fileC)), "UTF8"));
		    for (final String s: resRows) {
			    // Rows read with readLine carry no "\n", so each row gets "\r\n" appended.
			    if (s.contains("\n"))
			    	bw.append(s);
			    else
			    	bw.append(s + "\r\n");
		    }
			bw.close();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		System.out.println("Resulting file with: " + (resRows.size() - 1) + " rows");
	}
	

	
	public static String[] readFile (final File f)
	{
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
			return readFile(br);
		} catch (final Exception e) {
			// Any failure to open or decode the file returns null instead of throwing.
			return null;
		}
	}
		
	/**
	 * Returns every line without its terminator. Unlike FileOPs.readFileRows, no byte order mark
	 * is removed from the first line.
	 */
	public static String[] readFile (final BufferedReader br)
	{
		final Vector<String> v = new Vector<String>();
		try {
			String line;
			while((line = br.readLine()) != null) {
				v.add(line);
			}
			br.close();
		} catch (final IOException ex) {
			return null;
		}
		String[] res = new String[v.size()];
		res = v.toArray(res);
		return res;
	}
}
