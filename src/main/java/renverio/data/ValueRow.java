package renverio.data;

/**
 * This class is a representation of a row that is used
 * for displaying what rows are most interesting to 
 * buy (value optimization)
 *
 */
public class ValueRow implements Comparable<ValueRow> {
  
  /**
   * Holds one coupon row, encoded as a base-3 number, with its scores. The sort key and direction
   * are static, so they apply to every ValueRow at once.
   */
  private double value, slh;
  private double expWin;

  private int row;
  private int rowSize;
  private int[] rowArray;
  private double[] ews, pvs;
  
  private static final int SORT_BY_EXP_WIN = 1;
  private static final int SORT_BY_VALUE = 2;
  private static final int SORT_BY_SLH = 3;

  /**
   * Used as a multiplier of 1 or -1 on Double.compare.
   */
  private static int sortAsc = 1;
  private static int sortBy = SORT_BY_EXP_WIN;
  
  public ValueRow(double val, double slh, int row, int rowSize) {
    this.value = val;
    this.slh = slh;
    this.row = row;
    this.rowArray = null;
    this.rowSize = rowSize;
    this.expWin = 0.0;
  }
  
  /**
   * Reads the static sort settings, so changing them between sorts changes the order of every
   * list.
   */
  @Override
  public int compareTo(ValueRow vr) {
    switch( sortBy ) {
    case SORT_BY_VALUE: return sortAsc * Double.compare(this.value, vr.getValue() );
    case SORT_BY_SLH: return sortAsc * Double.compare(this.slh, vr.getSlh() );
    default: return sortAsc * Double.compare(this.expWin, vr.getExpWin() );
    }
  }

  public static boolean isSortByExpWin() {
    if ( sortBy == SORT_BY_EXP_WIN )
      return true;
    return false;
  }

  public static boolean isSortByValue() {
    if ( sortBy == SORT_BY_VALUE )
      return true;
    return false;
  }

  public static boolean isSortBySlh() {
    if ( sortBy == SORT_BY_SLH )
      return true;
    return false;
  }

  public double getValue() {
    return value;
  }
  
  /**
   * Call this method to get a row, it will be generated for 
   * you if it's not already there.
   * 
   * For memory purposes only unmake it if you need to.
   */
  public int[] getRow() {
    if (rowArray == null)
      makeRow();
    return rowArray;
  }

  public int getRowNbr() {
    return this.row;
  }
  
  /**
   * Decodes row as rowSize base-3 digits, most significant first. For example, row 5 with rowSize
   * 3 gives [0,1,2].
   */
  private void makeRow() {
    rowArray = new int[rowSize];
    int rowval = row;
    for (int i = 0; i < rowSize; i++)  {
      rowArray[rowSize-1-i] = rowval % 3;
      rowval = rowval / 3;
    }
  }
  
  public void unMakeRow() {
    rowArray = null;
  }
  
  /**
   * Does not clear a generated rowArray, which keeps the old digits until unMakeRow is called.
   */
  public void setRow(int row) {
    this.row = row;
  }
  
  public double getSlh() {
    return slh;
  }

  public double getExpWin() {
    return expWin;
  }
  
  public void setExpWin( double expWin, double[] ews, double[] pvs ) {
    this.expWin = expWin;
    this.ews = ews;
    this.pvs = pvs;
  }
  
  @Override
  public String toString() {
    String res = "";
    if (rowArray != null)
      for (int i = 0; i < rowArray.length; i++)
        res += rowArray[i] + " ";
    res += "value " + value;
    res += " slh: " + slh;
    return res;
  }
   
  /**
   * Here comes a static variant of makeSaveRow - this is primarily used in the searcher results
   */
  public static String makeSaveRow(int[] r) {
    String tmp = "";
    for (int j = 0; j < r.length; j++) {
      if (r[j] == 0)
        tmp += "1";
      if (r[j] == 1)
        tmp += "X";
      if (r[j] == 2)
        tmp += "2";
      if (j != r.length - 1)
        tmp += ",";
    }
    return tmp;
  }
  
  /**
   * Reads rowArray directly, so getRow must have been called first.
   */
  public String getSaveRow() {
    return makeSaveRow( rowArray );
  }
  
  /*
   * Statics for sorting
   */
  public static void setSortByExpWin() {
    sortBy = SORT_BY_EXP_WIN;
  }

  public static void setSortByValue() {
    sortBy = SORT_BY_VALUE;
  }
  
  public static void setSortBySlh() {
    sortBy = SORT_BY_SLH;
  }
  
  /**
   * Passing true gives -1, which puts larger values first.
   */
  public static void setSortAsc(boolean asc) {
    if( asc )
      sortAsc = -1;
    else
      sortAsc = 1;
  }

  public double[] getPvs() {
    return pvs;
  }
  
  public double[] getEws() {
    return ews;
  }
}
