package renverio.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Handling a 'BombenData*.zip' file.
 * 
 */
public class BombenDataFile {

	/** The product ID. */
	private int productId;

	/** The drawID. */
	private int drawId;

	/** The sales. */
	private int sales;

	/** The number of combinations. */
	private int combinations;

	/** Closed writing sales data to file if true. */
	private boolean closed;

	/** Time of sales data from file. */
	private Date atTime;

	/** The file on disk. */
	private File file;

	/** The read ok. */
	private boolean readOk;

	/**
	 * Instantiates a new BDF instance.
	 * 
	 * @param f
	 *            The file on disk
	 */
	public BombenDataFile(File f) {
		this.file = f;
		readOk = false;
		// A missing file gives a null reader, so the NullPointerException below is caught and
		// readOk stays false.
		BufferedReader in = getBDFReader();
		try {
			String[] a;
			// The first line needs six ";"-separated key=value fields in this order: product,
			// draw, time, closed flag, sales, combinations.
			String line1 = in.readLine();

			a = line1.split(";");
			if (a.length == 6) {
				productId = Integer.parseInt(a[0].split("=")[1]);
				drawId = Integer.parseInt(a[1].split("=")[1]);
				sales = Integer.parseInt(a[4].split("=")[1]);
				combinations = Integer.parseInt(a[5].split("=")[1]);
				// Only exactly "False" means open; anything else, including "false", counts as
				// closed.
				if (a[3].split("=")[1].equals("False")) {
					closed = false;
				} else {
					closed = true;
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				atTime = sdf.parse(a[2].split("=")[1]);
				// Set last, so only a fully parsed line counts. After an exception, earlier fields
				// may already be set.
				readOk = true;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Checks if a given File is a complete zip file.
	 * 
	 * @param f
	 *            Bombendata.zip file
	 * @return true, if is f a complete zip file
	 */
	public static boolean isCompleteZipFile(File f) {
		try {
			// Opening succeeds only if the zip directory is readable, which a truncated download
			// fails.
			new ZipFile(f);
			return true;
		} catch (ZipException ze) {
			return false;
		} catch (IOException ie) {
			return false;
		}
	}

	/**
	 * Gets the {@link BufferedReader} from the BombenDataFile.
	 * 
	 * @return the bDF reader
	 */
	public BufferedReader getBDFReader() {
		if (file.isFile()) {
			try {
				ZipFile zfile = new ZipFile(file);
				// Only the first entry is read, decoded with the default charset.
				ZipEntry zentry = zfile.entries().nextElement();
				InputStreamReader isr = new InputStreamReader(zfile.getInputStream(zentry));
				return new BufferedReader(isr);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Try it again with a normal file
				try {
					// Fallback for a file that is not a zip: it is read as plain text.
					InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
					return new BufferedReader(isr);
				} catch (FileNotFoundException e) {
					return null;
				}

			}
		} else {
			return null;
		}
	}

	/**
	 * Gets the draw ID.
	 * 
	 * @return the draw ID
	 */
	public int getDrawId() {
		return drawId;
	}

	/**
	 * Gets the sales.
	 * 
	 * @return the sales
	 */
	public int getSales() {
		return sales;
	}

	/**
	 * Gets the combinations (number of different Bomben bets).
	 * 
	 * @return the combinations
	 */
	public int getCombinations() {
		return combinations;
	}

	/**
	 * Gets the at time.
	 * 
	 * @return the at time
	 */
	public String getAtTime() {
		// The year is dropped. atTime is null unless the header line parsed, so call this only
		// when isReadOk is true.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm:ss");
		return sdf.format(atTime);
	}

	/**
	 * Checks if is true if all the data was read successfully.
	 * 
	 * @return true, if is read ok
	 */
	public boolean isReadOk() {
		return readOk;
	}

	/**
	 * Gets the product ID.
	 * 
	 * @return the product ID
	 */
	public int getProductId() {
		return productId;
	}

	/**
	 * Checks if the draw was closed according to the BombenDataFile.
	 * 
	 * @return true, if BombenDataFile is closed
	 */
	public boolean isClosed() {
		return closed;
	}

}
