package app.common;

/**
 * Two values travelling together.
 */
public class IntPair<A, B> {
    public A first;
    public B second;

    public IntPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> IntPair<A, B> of(A first, B second) {
        return new IntPair<>(first, second);
    }
}
