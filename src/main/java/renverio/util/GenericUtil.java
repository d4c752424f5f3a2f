/*
 * Null-tolerant equality and hash helpers, which Triplet uses for its fields.
 */
package renverio.util;

public final class GenericUtil {

    private GenericUtil() { }

    /**
     * Two nulls are equal. A null o1 is never equal to a non-null o2. Otherwise the result comes
     * from o1.equals(o2), so o2 may be null.
     */
    public static boolean equal(final Object o1, final Object o2) {
        if (o1 == null) {
            if (o2 == null) {
                return true;
            }
            else {
                return false;
            }
        }
        if (o1 == o2) {
            return true;
        }
        else if (!o1.equals(o2)) {
            return false;
        }
        return true;
    }

    /**
     * A null object hashes to 0.
     */
    public static int hashcode(Object o) {
        if (o == null) {
            return 0;
        }
        else {
            return o.hashCode();
        }
    }

}
