/*
 * Holds two values fixed at creation; the static factory infers both types, and toString prints
 * them as (first, second).
 */
package renverio.util;

/**
 * An immutable pair of two values of different types.
 */
public final class Pair<A, B> {
	private final A fst;
	private final B snd;

	private Pair(final A fst, final B snd) {
		this.fst = fst;
		this.snd = snd;
	}

	public static <A1, B1> Pair<A1, B1> of(final A1 fst, final B1 snd) {
		return new Pair<>(fst, snd);
	}

	public A getFst() {
		return fst;
	}

	public B getSnd() {
		return snd;
	}

	@Override
	public String toString() {
		return "(" + fst + ", " + snd + ")";
	}
}
