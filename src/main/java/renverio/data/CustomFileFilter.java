/*
 * Serves both as a Swing chooser filter and as a java.io.FileFilter for directory listings, with
 * the type code chosen at construction deciding which extension test accept applies. Extensions
 * are compared lowercased after the last dot. Directories always pass. Coupon files are recognised
 * by elimination: any regular file that matches none of the other known extensions.
 */
package renverio.data;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CustomFileFilter extends FileFilter implements java.io.FileFilter {
	
	/**
	 * Type codes passed to the constructor; the same codes select both the test in accept and the
	 * text in getDescription.
	 */
	public static final int FIL_COUPONS = 1;
	public static final int FIL_PEOPLE = 2;
	public static final int FIL_ROWS = 3;
	public static final int FIL_SAVE = 4;
	public static final int FIL_VAL = 5;
	public static final int FIL_ROWXS = 6;
	public static final int FIL_SAVANDRWX = 7;
	public static final int FIL_SUBMIT = 8;
	public static final int FIL_RWX = 9;
	private int type;
	
	public CustomFileFilter(int type){
		this.type=type;
	}

	@Override
	public boolean accept(File f) {
		// Directories pass under every type so a chooser can still navigate into them.
		if(f.isDirectory()){
			return true;
		}
		switch(type){
		case FIL_PEOPLE:
			return isPeople(f);
		case FIL_ROWS:
			return isRow(f);
		case FIL_COUPONS:
			return isCoupon(f);
		case FIL_VAL:
			return isVal(f);
		case FIL_SAVE:
			return isSave(f);
		case FIL_ROWXS:
			return isRowx(f);
		case FIL_SAVANDRWX:
			if(isRowx(f) || isSave(f)){return true;}
			return false;
		case FIL_SUBMIT:
			return isSubmitable(f);
		case FIL_RWX:
			return isRwx(f);
		// An unrecognised type code accepts no files, only directories.
		default:
			return false;
		}

	}
	
	/**
	 * Drops the last dot-separated part: "a.b.c" gives "a.b", a name without a dot is returned
	 * whole, and a directory gives "".
	 */
	public static String getFileBase(File f){
		String base = "";
		if(!f.isDirectory()) {
			String s = f.getName();
			String[] ss = s.split("\\.");
			base = ss[0];
			for(int i=1;i<ss.length-1;i++){
				base=base+"."+ss[i];
			}
			return base;
		}
		return base;
	}
	
	public static String getFileExtension(File f) {
		String ext = "";
		if(!f.isDirectory()) {
			String s = f.getName();
			int i = s.lastIndexOf('.');
			// A dot at index 0 or as the last character yields "", so ".ppl" has no extension
			// while "x.PPL" gives "ppl".
			if (i > 0 &&  i < s.length() - 1) {
				ext = s.substring(i+1).toLowerCase();
			}
		}
		return ext;
	}
	
	public static boolean isCoupon(File f){
		// Coupons have no extension of their own; any new extension must also be excluded here or
		// its files will be treated as coupons.
		if(f.isFile() && !isPeople(f) && !isRow(f) && !isSave(f) && !isVal(f) && !isRowx(f) && !isRwx(f)){return true;}
		return false;
	}
	
	public static boolean isPeople(File f){
		String ext = getFileExtension(f);
		if(ext.equals("ppl")){return true;}
		return false;
	}
	
	public static boolean isRow(File f){
		String ext = getFileExtension(f);
		if(ext.equals("rws")){return true;}
		return false;
	}
	
	public static boolean isSave(File f){
		String ext = getFileExtension(f);
		if(ext.equals("sav")){return true;}
		return false;
	}
	
	public static boolean isVal(File f){
		String ext = getFileExtension(f);
		if(ext.equals("val")){return true;}
		return false;
	}
	
	public static boolean isRowx(File f){
		String ext = getFileExtension(f);
		if(ext.equals("rwsx")){return true;}
		return false;
	}
	
	public static boolean isRwx(File f){
		String ext = getFileExtension(f);
		if(ext.equals("rwx")){return true;}
		return false;
	}
	
	/**
	 * Only rwsx files are offered for submission.
	 */
	public static boolean isSubmitable(File f){
		if(isRowx(f)){return true;}
		return false;
	}
	
	//The description of this filter
	public String getDescription() {
		// An unknown type code gets the label "Default".
		switch(type){
		case FIL_PEOPLE:
			return "Renverio - People bet statistics";
		case FIL_ROWS:
			return "Renverio - Rows";
		case FIL_COUPONS:
			return "Renverio - Coupons";
		case FIL_VAL:
			return "Renverio - Game valuations";
		case FIL_SAVE:
			return "Renverio - Saved sessions";
		case FIL_ROWXS:
			return "Renverio - RoWS eXtended";
		case FIL_SAVANDRWX:
			return "Renverio - Saved sessions and RoWS eXtended";
		case FIL_SUBMIT:
			return "Renverio - Rows to submit";
		case FIL_RWX:
			return "Renverio - Saved Topptipset sessions";
		default:
			return "Default";
		}
	}

}
