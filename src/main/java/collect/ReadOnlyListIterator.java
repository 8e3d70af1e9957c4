package collect;

import java.util.ListIterator;

/**
 * A list iterator whose add and set always throw.
 */
public abstract class ReadOnlyListIterator<E> extends ReadOnlyIterator<E> implements ListIterator<E> {
  @Override
  public final void add(E e) {
    throw new UnsupportedOperationException();
  }

  @Override
  public final void set(E e) {
    throw new UnsupportedOperationException();
  }
}
