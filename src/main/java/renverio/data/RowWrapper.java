/*
 * Packs a row of signs 0–2 into a base-3 long, first sign most significant, so {2,0,1} becomes 19;
 * signFor(19, 1, 3) reads back 2.
 */
package renverio.data;

public final class RowWrapper {
	
	private static final int[] POW3 = {1,3,9,27,81,243,729,2187,6561,19683,59049,177147,
		531441,1594323,4782969,14348907,43046721}; 
	
	public static int signFor(final long row, final int game, final int numGames){
		return (int)((row/POW3[numGames-game])%3);
	}
	
	public static long row2long(final int[] row){
		long x=0;
		for(int i=0; i<row.length; i++){
			x += row[i]*POW3[(row.length-(i+1))];
		}
		return x;
	}

	private RowWrapper(){}
}
