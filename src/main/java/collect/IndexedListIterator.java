/*
 * Walks positions 0 to size - 1 in either direction with a cursor that sits between elements.
 * Subclasses supply only get, and this class handles the bounds and the cursor's movement.
 */
package collect;

import java.util.NoSuchElementException;

/**
 * A read-only list iterator over the positions 0..size-1, reading each element through get.
 */
abstract class IndexedListIterator<E> extends ReadOnlyListIterator<E> {
  private final int size;
  /**
   * The cursor is the index that next returns, and previous returns the index before it.
   */
  private int position;

  protected IndexedListIterator(int size, int position) {
    // position may equal size, which places the cursor after the last element.
    if (position < 0 || position > size) {
      throw new IndexOutOfBoundsException("position " + position + " of " + size);
    }
    this.size = size;
    this.position = position;
  }

  protected abstract E get(int index);

  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final E next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Reads, then moves forward, while previous moves back first, so next followed by previous
    // returns the same element.
    return get(position++);
  }

  @Override
  public final int nextIndex() {
    return position;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public final E previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return get(--position);
  }

  @Override
  public final int previousIndex() {
    return position - 1;
  }
}
