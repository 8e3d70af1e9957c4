package collect;

import java.util.Iterator;

/**
 * An iterator whose remove always throws.
 */
public abstract class ReadOnlyIterator<E> implements Iterator<E> {
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
}
