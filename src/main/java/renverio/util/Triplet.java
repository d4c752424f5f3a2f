/*
 * Immutable holder for three values of one type, with null-safe equality and hashing built on
 * GenericUtil.
 */
package renverio.util;

public final class Triplet<T> {
    private final T fst;
    private final T snd;
    private final T trd;
    /**
     * The hash is 37²·h(fst) + 37·h(snd) + h(trd); for Integers 1, 2 and 3 this gives 1369 + 74 +
     * 3 = 1446.
     */
    private static final int HASH_MAGIC_NUM = 37;

    private Triplet(final T fst, final T snd, final T trd) {
        this.fst = fst;
        this.snd = snd;
        this.trd = trd;
    }

    /**
     * The only way to build a Triplet, because the constructor is private.
     */
    public static <T1> Triplet<T1> of(final T1 fst, final T1 snd, final T1 trd) {
        return new Triplet<>(fst, snd, trd);
    }

    @Override
    public int hashCode() {
        return HASH_MAGIC_NUM * HASH_MAGIC_NUM * GenericUtil.hashcode(fst) +
                HASH_MAGIC_NUM * GenericUtil.hashcode(snd) + GenericUtil.hashcode(trd);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false. Type arguments are erased,
        // so triplets with different type arguments but equal elements compare equal.
        if (! (obj instanceof Triplet<?>)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        else if ((GenericUtil.equal(fst, ((Triplet<?>) obj).fst)) &&
                (GenericUtil.equal(snd, ((Triplet<?>) obj).snd)) &&
                (GenericUtil.equal(trd, ((Triplet<?>) obj).trd))) {
            return true;
        }
        else return false;
    }

    @Override
    public String toString() {
        return "(" + fst + ", " + snd + "," + trd +")";
    }

    public T getFst() {
        return fst;
    }

    public T getSnd() {
        return snd;
    }

    public T getTrd() {
        return trd;
    }

}
