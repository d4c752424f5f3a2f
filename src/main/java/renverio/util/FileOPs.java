package renverio.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.Vector;

import renverio.data.Coupon;

public final class FileOPs
{

	
	private FileOPs ()
	{
	}
	
	/**
	 * Write file in UTF-8
	 * @param f
	 * @param data
	 */
	public static void writeFile (final File f, final String data)
	{
		// Errors are only printed, so callers get no sign that the file was not written.
		try {
		    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			osw.append(data);
			osw.close();
		} catch (FileNotFoundException e) {
			System.err.println("Could not open " + f.getAbsolutePath());
		} catch (IOException e) {
			System.err.println("Failed to write " + f.getAbsolutePath());
		}
	}
	
	/**
	 * Read file in UTF8 default
	 * @param f 
	 * @return
	 */
	public static String readFile (final File f)
	{
		// "UTF8" is Java's alias for the UTF-8 charset.
		return readFile(f, "UTF8");
	}
	
	/**
	 * Read file with encoding
	 * @param f
	 * @param enc
	 * @return contents of file <code>f</code>
	 * @throws UncheckedIOException when <code>f</code> cannot be opened or read
	 */
	public static String readFile (final File f, final String enc)
	{
		// Unlike readFileRows, this throws UncheckedIOException for an unreadable file instead of
		// returning null.
		try {
			String[] rows = readFileRows(new BufferedReader(new InputStreamReader(new FileInputStream(f), enc)));
			if (rows == null)
				throw new IOException("Failed to read " + f.getAbsolutePath());
			return concat(rows);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	
	/**
	 * Every row gets a trailing '\n', including the last, so files with CRLF endings come back
	 * with LF endings.
	 */
	private static String concat (String[] strs)
	{
		StringBuffer res = new StringBuffer();
		for (String str: strs) {
			res.append(str).append('\n');
		}
		return res.toString();
	}
	
	/**
	 * Any failure, including a missing file or an unknown encoding, yields null.
	 */
	public static String[] readFileRows (final File f, final String enc)
	{
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(f), enc));
			return readFileRows(br);
		} catch (final Exception e) {
			return null;
		}
	}
	
	
	/**
	 * Read file as String Array using UTF8 Encoding default
	 * @param f
	 * @return contents of <code>f</code>
	 */
	public static String[] readFileRows (final File f)
	{
		return readFileRows(f, "UTF8");
	}
	
	/**
	 * Closes the reader. An empty file gives an empty array. The BOM is stripped only when there
	 * are at least two rows, so a one-row file keeps it.
	 */
	public static String[] readFileRows (final BufferedReader br)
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
		if (res.length > 1)
			res[0] = Coupon.removeBOM(res[0]);
		return res;
	}
}
