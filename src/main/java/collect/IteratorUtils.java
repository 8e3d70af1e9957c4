package collect;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * This class contains static utility methods that operate on or return objects of type {@code Iterator}.
 */
public final class IteratorUtils {

  /**
   * Adds all elements in {@code iterator} to {@code collection}.  The iterator will be left exhausted: its
   * {@code hasNext()} method will return {@code false}.
   *
   * @return {@code true} if {@code collection} was modified as a result of this operation.
   */
  @CanIgnoreReturnValue
  public static <T> boolean addAll(Collection<T> collection,
      Iterator<? extends T> iterator) {
    // The |= always evaluates add, so every element is added even after the flag turns true; a
    // short-circuit || would stop adding early.
    base.NullChecks.checkNotNull(collection);
    base.NullChecks.checkNotNull(iterator);
    boolean wasModified = false;
    while (iterator.hasNext()) {
      wasModified |= collection.add(iterator.next());
    }
    return wasModified;
  }

  /**
   * Removes every remaining element through the iterator, which must support remove. next must
   * come before each remove, because remove acts on the element next last returned.
   */
  static void clear(Iterator<?> iterator) {
    base.NullChecks.checkNotNull(iterator);
    while (iterator.hasNext()) {
      iterator.next();
      iterator.remove();
    }
  }

  /**
   * Returns {@code true} if the iterators produce the same sequence of elements.
   */
  public static boolean elementsEqual(Iterator<?> iterator1, Iterator<?> iterator2) {
    // Consumes both iterators up to the first difference. The loop catches a shorter second
    // iterator and the final check catches a shorter first one; two empty iterators are equal.
    while (iterator1.hasNext()) {
      if (!iterator2.hasNext()) {
        return false;
      }
      Object o1 = iterator1.next();
      Object o2 = iterator2.next();
      if (!base.Equality.equal(o1, o2)) {
        return false;
      }
    }
    return !iterator2.hasNext();
  }

  /**
   * Returns the last element of {@code iterator}.
   *
   * @return the last element of {@code iterator}
   * @throws NoSuchElementException if the iterator is empty
   */
  public static <T> T getLast(Iterator<T> iterator) {
    // Reads until hasNext is false. An empty iterator throws from the first next, and an endless
    // one never returns.
    while (true) {
      T current = iterator.next();
      if (!iterator.hasNext()) {
        return current;
      }
    }
  }

  /**
   * Advances {@code iterator} to remove and return the next element, or returns {@code null} if
   * there are no more elements.
   */
  @NullableDecl
  static <T> T pollNext(Iterator<T> iterator) {
    // remove follows next because it acts on the element just returned. A stored null element also
    // comes back as null, the same as an exhausted iterator.
    if (iterator.hasNext()) {
      T result = iterator.next();
      iterator.remove();
      return result;
    } else {
      return null;
    }
  }

  /**
   * Removes every element contained in {@code elementsToRemove} from the iterator. The iterator will be left
   * exhausted: its {@code hasNext()} method will return {@code false}.
   *
   * @param removeFrom  the iterator to (potentially) remove elements from
   * @param elementsToRemove the elements to remove
   * @return {@code true} if any element was removed from {@code iterator}
   */
  @CanIgnoreReturnValue
  public static boolean removeAll(Iterator<?> removeFrom,
      Collection<?> elementsToRemove) {
    // Only elementsToRemove is checked up front. Each element is read once and removed through the
    // iterator when contains matches it.
    base.NullChecks.checkNotNull(elementsToRemove);
    boolean modified = false;
    while (removeFrom.hasNext()) {
      if (elementsToRemove.contains(removeFrom.next())) {
        removeFrom.remove();
        modified = true;
      }
    }
    return modified;
  }

  /** Returns a string representation of {@code iterator}, with the format {@code [e1, e2, ..., en]}. */
  public static String format(Iterator<?> iterator) {
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    boolean first = true;
    // The first flag keeps the separator off the front, so a and b give "[a, b]". An empty
    // iterator gives "[]", and null elements print as null.
    while (iterator.hasNext()) {
      if (!first) {
        sb.append(", ");
      }
      first = false;
      sb.append(iterator.next());
    }
    sb.append(']');
    return sb.toString();
  }

  static <T> ReadOnlyIterator<T> emptyUnmodifiableListIterator() {
    return emptyListIterator();
  }

  @SuppressWarnings("unchecked")
  static <T> ReadOnlyListIterator<T> emptyListIterator() {
    // EMPTY holds no elements, so this unchecked cast never hands out a value of the wrong type.
    // Every caller gets the same instance.
    return (ReadOnlyListIterator<T>) ArrayIterator.EMPTY;
  }

  @SuppressWarnings("unchecked")
  static <T> Iterator<T> emptyIterator() {
    // The shared instance has no elements, so the cast never yields a wrongly typed value.
    return (Iterator<T>) EmptyIterator.INSTANCE;
  }

  /**
   * Returns the specified default value if the iterator has no more elements. Otherwise, return the next element.
   */
  @NullableDecl
  public static <T> T getNext(Iterator<? extends T> iterator,
      @NullableDecl T defaultValue) {
    return iterator.hasNext() ? iterator.next() : defaultValue;
  }

  /**
   * Returns an iterator containing only {@code value}.
   */
  public static <T> ReadOnlyIterator<T> singletonIterator(
      @NullableDecl final T value) {
    // value may be null and is returned exactly once; a second call to next throws.
    return new ReadOnlyIterator<T>() {
      boolean done;

      @Override
      public boolean hasNext() {
        return !done;
      }

      @Override
      public T next() {
        if (done) {
          throw new NoSuchElementException();
        }
        done = true;
        return value;
      }
    };
  }

  private enum EmptyIterator implements Iterator<Object> {
    INSTANCE;

    @Override
    public boolean hasNext() {
      return false;
    }

    @Override
    public Object next() {
      throw new NoSuchElementException();
    }

    @Override
    public void remove() {
      // next never returns an element, so remove never has an element to act on.
      CollectChecks.checkRemove(false);
    }
  }

  private static final class ArrayIterator<T> extends IndexedListIterator<T> {
    /**
     * Zero-length instance shared by every call to emptyListIterator.
     */
    static final ReadOnlyListIterator<Object> EMPTY = new ArrayIterator<>(new Object[0], 0, 0, 0);

    private final T[] array;
    private final int offset;

    ArrayIterator(T[] array, int offset, int length, int index) {
      super(length, index);
      this.array = array;
      this.offset = offset;
    }

    @Override
    protected T get(int index) {
      return array[offset + index];
    }
  }
}
