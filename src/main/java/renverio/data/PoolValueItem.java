/*
 * Read-only record, with no setters, pairing a score (rights) with a coupon count and a value.
 * toString gives, for example, Score 8 (3 coupons) value: 12.5.
 */
package renverio.data;

public class PoolValueItem {
    private int rights;
    private int numrows;
    private double value;
    
    public PoolValueItem(int rights, int numrows, double value) {
    	this.rights = rights;
    	this.numrows = numrows;
    	this.value = value;
    }
    
    public int getRights() {
		return rights;
	}

	public int getNumrows() {
		return numrows;
	}

	public double getValue() {
		return value;
	}
	
	public String toString() {
		return "Score " + rights + " (" + numrows + " coupons) value: " + this.value;
	}
}
