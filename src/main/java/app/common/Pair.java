/*
 * Holds two values of independent types as a mutable pair.
 */
package app.common;

/**
 * Two values travelling together.
 */
public class Pair<A, B> {
    /**
     * The fields are public and non-final, so either one can be replaced after construction.
     */
    public A first;
    public B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }
}
