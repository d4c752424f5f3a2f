package renverio.data;
// SKELETON
public class Filter2 {
	public static double adjValue(double pct, int sign) { throw new UnsupportedOperationException("SKELETON"); }
	public static double getAdjFactor(double pct, int sign) { throw new UnsupportedOperationException("SKELETON"); }
}
