package renverio.savefile;

import java.io.File;
import java.io.IOException;

import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.JSONData;
import renverio.exceptions.ObjectCreationFailed;
import renverio.util.FileOPs;

/**
 * The abstract save-file.
 */
public abstract class SaveFile
{
	/**
	 * Constant which defines a regular save-file.
	 */
	public static final int REGULAR = 0;

	/**
	 * Constant which defines a Bomben save-file.
	 */
	public static final int BOMBEN = 1;

	/**
	 * The file.
	 */
	protected File file;

	/**
	 * The coupon.
	 */
	protected Coupon coupon;

	/**
	 * @return The type of save-file.
	 */
	public abstract int typeOf();

	/**
	 * @return The save-file in save-string format.
	 */
	public abstract String savString();

	/**
	 * @return The save-file in JSONData format.
	 */
	public abstract JSONData toJSON();

	/**
	 * Constructs the corresponding save-object for a save-file.
	 *
	 * @param saveFile A save-file.
	 * @return The corresponding save-object or null when failed.
	 */
	public static SaveFile mk(File saveFile)
	{
		// The file is parsed here only to choose the subclass by coupon type, and the chosen
		// constructor reads and parses it again.
		SaveFile savF = null;
		JSONData jData = JSONData.parseTerm(FileOPs.readFile(saveFile));
		// Returns null when the file cannot be parsed, has no coupon key, or the coupon cannot be
		// built.
		if(jData == null) return savF;
		if(!jData.containsKey("coupon")) return savF;
		Coupon c = parseCoupon(jData.get("coupon"), saveFile);
		if(c != null)
		{
			if(c.getType() == Coupon.BOMBEN_ID) savF = new BombenSaveFile(saveFile);
			else savF = new RegularSaveFile(saveFile);
		}
		return savF;
	}

	/**
	 * Getter.
	 *
	 * @return The file.
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * Setter.
	 *
	 * @param f The file.
	 */
	public void setFile(File f)
	{
		file = f;
	}

	// parses a coupon from a JSONData
	protected static Coupon parseCoupon(JSONData jCoupon, File file)
	{
		// A failed Coupon construction is absorbed and reported as null, so callers must check for
		// null.
		Coupon c = null;
		try
		{
			c = new Coupon(jCoupon, file);
		}
		catch(ObjectCreationFailed ocf)
		{
		}
		return c;
	}

	/**
	 * Getter.
	 *
	 * @return The coupon.
	 */
	public Coupon getCoupon()
	{
		return coupon;
	}

	/**
	 * Setter.
	 *
	 * @param coupon A coupon.
	 */
	public void setCoupon(Coupon coupon)
	{
		this.coupon = coupon;
	}

	/**
	 * Writes the internal data to an actual file.
	 */
	public abstract void writeToFile();

	/**
	 * @return The number of stored rows.
	 */
	public abstract int getNumRows();

	/**
	 * @return The cost of a set of rows.
	 */
	public abstract int getCost();

	/**
	 * @return True when a save-object contains rows. False otherwise.
	 */
	public abstract boolean hasRows();

	/**
	 * Write a set of rows into a .rws file.
	 *
	 * @param target The target File.
	 * @throws IOException when the file cannot be written.
	 */
	public abstract void writeRwsFile(File target) throws IOException;

	/**
	 * Merges two save-files into one.
	 *
	 * @param first A save-file.
	 * @param second Another save-file.
	 * @return The merged save-file, or null when the types differ.
	 */
	public static SaveFile mergeSaveFileRows(SaveFile first, SaveFile second)
	{
		SaveFile res = null;
		// Mixed types cannot be merged, and the casts below rely on this check.
		if(first.typeOf() != second.typeOf()) return res;
		if(first.typeOf() == REGULAR)
		{
			RegularSaveFile regFirst = (RegularSaveFile)first;
			RegularSaveFile regSecond = (RegularSaveFile)second;
			int nRows = first.getNumRows() + second.getNumRows();
			// The row width comes from the first coupon. The second file's rows are copied using
			// its own game count, which must not exceed the first's.
			int[][] newRows = new int[nRows][regFirst.getCoupon().getNumGames()];
			int[] firstFacs = regFirst.getToppMulFactors(), secondFacs = regSecond.getToppMulFactors();
			// If only one side has factors, the other side's rows get factor 1. For example, 2
			// rows without factors plus factors {2, 4} gives {1, 1, 2, 4}.
			int[] newFacs = (firstFacs == null && secondFacs == null) ? null : new int[nRows];
			int ix = 0;
			for(int i = 0; i < first.getNumRows(); i++)
			{
				for(int j = 0; j < regFirst.getCoupon().getNumGames(); j++) newRows[ix][j] = regFirst.getRows()[i][j];
				if(newFacs != null) newFacs[ix] = firstFacs == null ? 1 : firstFacs[i];
				ix++;
			}
			for(int i = 0; i < second.getNumRows(); i++)
			{
				for(int j = 0; j < regSecond.getCoupon().getNumGames(); j++) newRows[ix][j] = regSecond.getRows()[i][j];
				if(newFacs != null) newFacs[ix] = secondFacs == null ? 1 : secondFacs[i];
				ix++;
			}
			// Coupon, stats and hedges come only from the first file. The file is null, so setFile
			// must be called before writeToFile.
			res = new RegularSaveFile(null, regFirst.getCoupon(), regFirst.getValuations(), regFirst.getBetstats(), newRows, newFacs, regFirst.getHedge());
		}
		else
		{
			BombenSaveFile bombFirst = (BombenSaveFile)first;
			BombenSaveFile bombSecond = (BombenSaveFile)second;
			int nRows = first.getNumRows() + second.getNumRows();
			int[][][] newRows = new int[nRows][bombFirst.getCoupon().getNumGames()][2];
			int ix = 0;
			for(int i = 0; i < first.getNumRows(); i++)
			{
				for(int j = 0; j < bombFirst.getCoupon().getNumGames(); j++)
				{
					newRows[ix][j][0] = bombFirst.getRows()[i][j][0];
					newRows[ix][j][1] = bombFirst.getRows()[i][j][1];
				}
				ix++;
			}
			for(int i = 0; i < second.getNumRows(); i++)
			{
				for(int j = 0; j < bombSecond.getCoupon().getNumGames(); j++)
				{
					newRows[ix][j][0] = bombSecond.getRows()[i][j][0];
					newRows[ix][j][1] = bombSecond.getRows()[i][j][1];

				}
				ix++;
			}
			res = new BombenSaveFile(null, bombFirst.getCoupon(), bombFirst.getHomeMax(), bombFirst.getAwayMax(), bombFirst.getValuationsHome(), bombFirst.getValuationsAway(), bombFirst.getBetstatsHome(), bombFirst.getBetstatsAway(), bombFirst.getValuationsScore(), newRows);
		}
		return res;
	}

	public static boolean checkForOverwrite(File f)
	{
		// Returns true only for an existing rowx file that parses and already contains rows.
		// Unparsable files give false.
		if(f.exists() && CustomFileFilter.isRowx(f))
		{
			SaveFile savF = SaveFile.mk(f);
			if(savF == null) return false;
			return savF.hasRows();
		}
		return false;
	}
}
