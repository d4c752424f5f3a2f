/*
 * Converts betting save files from an input folder into ".rwsx" files under savDir, then stamps
 * each target with the date taken from its name. main sends only names starting with "STR_1208"
 * that pass the save check to the Stryktips converter. Each converter reads the source with a
 * reader class and finds the matching coupon by product id and round. Those come from the file
 * itself, or from the coupon date by counting weeks from a fixed base day, or by searching
 * coupons. It then writes a new save file built from the valuations, stats and rows it read. The
 * Europatips search keeps its position in lastEId across calls.
 */
package renverio.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import renverio.data.BombenSaveFileReader;
import renverio.data.Coupon;
import renverio.data.CustomFileFilter;
import renverio.data.SaveFileReader;
import renverio.data.SvSXML;
import renverio.data.WebGetCoupons;
import renverio.savefile.BombenSaveFile;
import renverio.savefile.RegularSaveFile;

public final class ConvertSavFile
{

	/**
	 * Output folder. Every converter writes to savDir plus the source base name plus ".rwsx", so
	 * converting the same source twice overwrites the same target.
	 */
	private static String savDir = "H:\\Supertips\\Converted\\";
	/**
	 * Next coupon id that idForDateEuropatips will test. It only grows during a run, so Europatips
	 * files have to be converted in ascending date order.
	 */
	private static int lastEId = 920;
	
	private ConvertSavFile ()
	{	
	}
	
	public static void main (String[] args)
		throws ParseException
	{	
		String sav = "H:\\Supertips\\ToConvert\\";
		int ix = 0;
		File dir = (new File(sav));
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		if (!dir.isDirectory())
			return;
		for (File f: dir.listFiles()) {
			// Only Stryktips saves with this name prefix are converted here. Every other save or
			// rwx file only goes through the date stamping below.
			if (f.getName().startsWith("STR_1208") && CustomFileFilter.isSave(f)) {
				System.out.println("Styktips: " + f);
				getStryktips(f);
			}
			// the converted file, once written, gets the date of its name
			if (CustomFileFilter.isSave(f) || CustomFileFilter.isRwx(f)) {
				File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
				try {
					// The target reuses the source base name, and its second underscore-separated
					// token is read as two-digit year, month and day.
					String s =  (CustomFileFilter.getFileBase(f2).split("\\_"))[1];
					Date d = sdf.parse(s);
					f2.setLastModified(d.getTime());
				}
				catch (Exception e) {
					// A name without an underscore (index out of range) or with an unparsable
					// token ends up here. The base name is printed and the loop moves on to the
					// next file.
					System.out.println("f: " + CustomFileFilter.getFileBase(f2));
				}
			}
		}
	}
	
	private static void getBomben (File f)
	{
		System.out.println("Bomben: " + f);
		final String[] input = FileOPs.readFileRows(f);
		// The first row is split on "$", and its third field holds "pid - round". For example, "
		// 30 - 12" gives pid 30 and round 12 after trimming.
		String tmp = input[0].split("\\$")[2];
		final String spid = tmp.split("-")[0].trim();
		final String srnd = tmp.split("-")[1].trim();
		int pid = 0;
		int rnd = 0;
		// A part that fails to parse keeps its value of 0, which the check below rejects.
		try {
			pid = Integer.parseInt(spid);
			rnd = Integer.parseInt(srnd);
		} catch (NumberFormatException e) {
		}
		// Only product id 30 with a nonzero round is converted. Anything else is reported on
		// stderr and skipped.
		if (pid != 30 || rnd == 0)
		{
			System.err.println("Broken... " + spid + " :: " + srnd);
			return;
		}
		Coupon c = SvSXML.getCoupon(pid, rnd);
		System.out.println("id:" + c.getSVSId() + " rnd: " + c.getSVSRound());
		BombenSaveFileReader bsfr = new BombenSaveFileReader(f, c);
		File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
		BombenSaveFile bsavF = new BombenSaveFile(f2, c, bsfr.getHomeMax(), bsfr.getAwayMax(), bsfr.getValHome(), bsfr.getValAway(), null, null, bsfr.getValScores(), bsfr.getRows());
		bsavF.writeToFile();
	}
	
	private static void getSupertoto (File f)
	{
		SaveFileReader sfr = new SaveFileReader(f);
		System.out.println("Supertoto: " + f);
		File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
		System.out.println("cid: " + sfr.getCid());
		// Here the coupon is looked up by the cid read from the file, not by product id and round.
		Coupon c = WebGetCoupons.getUBCoupon(sfr.getCid());
		RegularSaveFile sf = new RegularSaveFile(f2, c, sfr.getValuations(), sfr.getBetstats(),
				sfr.getPlayedRows(), sfr.getToppMulFactors(), sfr.getHedge());
		sf.writeToFile();
	}
	
	private static void getTopptipsRwx (File f)
	{
		SaveFileReader sfr = new SaveFileReader(f);
		System.out.println("Topptips-rwx: " + f);
		File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
		// Product id and round come straight from the file, so no date arithmetic is needed.
		Coupon c = getSVSCoupon(sfr.getSvsPid(), sfr.getSvsRound());
		RegularSaveFile sf = new RegularSaveFile(f2, c, sfr.getValuations(), sfr.getBetstats(),
				sfr.getPlayedRows(), sfr.getToppMulFactors(), sfr.getHedge());
		sf.writeToFile();
	}
	
	private static void getTopptips (File f)
	{
		SaveFileReader sfr = new SaveFileReader(f);
		String cid = sfr.getCid();
		int type = sfr.getType();
		// Files without played rows are skipped before any date parsing.
		if (!sfr.hasRows())
			return;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = sdf.parse(cid);
		} catch (Exception e) {
		}
		// A cid that is not in yyyy-MM-dd form leaves d null, and the file is skipped.
		if (d == null)
			return;
		int pid = Coupon.getSVSId(type, d);
		Coupon c = null;
		// For product id 70 the round is counted in weeks by idForDateToppSat. Other products take
		// id and round from a Coupon built from the file itself.
		if (pid == 70) {
			int id = idForDateToppSat(d);
			System.out.println("Topptips: " + f);
			System.out.println("cid: " + cid + " type: " + type);
			System.out.println("Pid: " + pid + " id: " + id);
			c = getSVSCoupon(pid, id);
		}
		else {
			System.out.println("Topptips: " + f);
			Coupon cp = new Coupon(f);
			System.out.println("cid: " + cid + " type: " + type + " rnd: " + cp.getSVSRound() + " pid: " + cp.getSVSId());
			c = getSVSCoupon(cp.getSVSId(), cp.getSVSRound());
		}
		if (c == null)
			return;
		// Dates are compared as yyyy-MM-dd strings, so the time of day plays no part. A mismatch
		// prints an error and ends the whole process through System.exit.
		if (!sdf.format(d).equals(sdf.format(c.getDate()))) {
			System.out.println("ERROR: dates does not match!");
			System.exit(0);
			return;
		}
		File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
		RegularSaveFile sf = new RegularSaveFile(f2, c, sfr.getValuations(), sfr.getBetstats(),
				sfr.getPlayedRows(), sfr.getToppMulFactors(), sfr.getHedge());
		sf.writeToFile();
	}
	
	private static void getStryktips (File f)
	{
		File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
		SaveFileReader sfr = new SaveFileReader(f);
		String cid = sfr.getCid();
		int type = sfr.getType();		
		System.out.println("cid: " + cid + " type: " + type);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-ww");
		Date d = null;
		try {
			d = sdf.parse(cid);
		} catch (Exception e) {
		}
		// If the cid is a year-week string instead, the parsed week start (by the default locale's
		// week rules) is moved forward one day at a time to the first Saturday on or after it.
		if (d == null) {
			try {
				d = sdf2.parse(cid);
				GregorianCalendar g = (GregorianCalendar)GregorianCalendar.getInstance();
				g.setTime(d);
				while(g.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.SATURDAY) 
					g.add(GregorianCalendar.DATE, 1);
				d = g.getTime();
			} catch (Exception e) {
			}
		}
		if (d == null)
			return;
		int pid = Coupon.getSVSId(type, d);
		int id = idForDateStryktips(d);
		System.out.println("Exp pid: " + id);
		Coupon c = getSVSCoupon(pid, id);
		System.out.println(sdf.format(d) + " =?= " + sdf.format(c.getDate()));
		// The coupon found for the computed id must carry the same date. Otherwise the file is
		// skipped without writing anything.
		if (!sdf.format(d).equals(sdf.format(c.getDate())))
			return;
		RegularSaveFile sf = new RegularSaveFile(f2, c, sfr.getValuations(), sfr.getBetstats(),
				sfr.getPlayedRows(), sfr.getToppMulFactors(), sfr.getHedge());
		sf.writeToFile();
	}
	private static void getEuropatips (File f)
	{
		File f2 = new File(savDir + CustomFileFilter.getFileBase(f) + ".rwsx");
		SaveFileReader sfr = new SaveFileReader(f);
		String cid = sfr.getCid();
		int type = sfr.getType();		
		System.out.println("cid: " + cid + " type: " + type);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-ww");
		Date d = null;
		try {
			d = sdf.parse(cid);
		} catch (Exception e) {
		}
		if (d == null) {
			try {
				d = sdf2.parse(cid);
				GregorianCalendar g = (GregorianCalendar)GregorianCalendar.getInstance();
				g.setTime(d);
				while(g.get(GregorianCalendar.DAY_OF_WEEK) != GregorianCalendar.SATURDAY) 
					g.add(GregorianCalendar.DATE, 1);
				d = g.getTime();
			} catch (Exception e) {
			}
		}
		if (d == null)
			return;
		int pid = Coupon.getSVSId(type, d);
		// Europatips ids are found by fetching coupons one by one rather than by counting weeks.
		int id = idForDateEuropatips(pid, d);
		System.out.println("Exp pid: " + id);
		Coupon c = getSVSCoupon(pid, id);
		System.out.println(sdf.format(d) + " =?= " + sdf.format(c.getDate()));
		if (!sdf.format(d).equals(sdf.format(c.getDate())))
			return;
		RegularSaveFile sf = new RegularSaveFile(f2, c, sfr.getValuations(), sfr.getBetstats(),
				sfr.getPlayedRows(), sfr.getToppMulFactors(), sfr.getHedge());
		sf.writeToFile();
	}
	
	private static Coupon getSVSCoupon (final int svsPid, final int svsRnd)
	{
		return SvSXML.getCoupon(svsPid, svsRnd);
	}
	
	/**
	 * Counts weekly rounds from a fixed base day, starting at id 4000. The base steps forward
	 * seven days while it is still before d, adding one per step, so a partial week rounds up.
	 * Example: d exactly on the base gives 4000. d ten days later steps to +7 (still before) and
	 * +14 (not before), giving 4002.
	 */
	private static int idForDateStryktips (Date d)
	{
		GregorianCalendar g = (GregorianCalendar)GregorianCalendar.getInstance();
		g.setTime(d);
		int currentWeek = g.get(GregorianCalendar.WEEK_OF_YEAR);
		int currentYear = g.get(GregorianCalendar.YEAR);
		GregorianCalendar gBase = new GregorianCalendar(2007, 11, 1);
		int idBase = 4000;
		while (gBase.before(g)) {
			gBase.add(GregorianCalendar.DATE, 7);
			idBase++;
		}
		return idBase;
	}
	
	/**
	 * Fetches coupons from lastEId upward and compares each coupon's date with d. A match returns
	 * that id without advancing, so the next call tests it again. After a miss, the base moves to
	 * that coupon's date. Once a fetched coupon is dated on or after d, the loop ends and returns
	 * -1.
	 */
	private static int idForDateEuropatips (final int pid, final Date d)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		GregorianCalendar gBase = new GregorianCalendar(2007, 11, 1);
		GregorianCalendar g = (GregorianCalendar)GregorianCalendar.getInstance();
		g.setTime(d);
		while (gBase.before(g)) {
			Coupon c = getSVSCoupon(pid, lastEId);
			System.out.println("Testing " + lastEId + " => " + sdf.format(c.getDate()) + " looking for " + sdf.format(d));
			if (sdf.format(d).equals(sdf.format(c.getDate())))
				return lastEId;
			gBase.setTime(c.getDate());
			lastEId++;
		}
		return -1;
	}
	
	/**
	 * Same weekly count as idForDateStryktips, but from a different base day and base id 22. For
	 * example, d on the base day gives 22, and one to seven days later gives 23.
	 */
	private static int idForDateToppSat (Date d)
	{
		GregorianCalendar g = (GregorianCalendar)GregorianCalendar.getInstance();
		g.setTime(d);
		int currentWeek = g.get(GregorianCalendar.WEEK_OF_YEAR);
		int currentYear = g.get(GregorianCalendar.YEAR);
		GregorianCalendar gBase = new GregorianCalendar(2008, 2, 22);
		int idBase = 22;
		System.out.println("g: " + g.getTime() + "\ngBase: " + gBase.getTime());
		while (gBase.before(g)) {
			gBase.add(GregorianCalendar.DATE, 7);
			idBase++;
		}
		return idBase;
	}
	
}
