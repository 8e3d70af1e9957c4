/*
 * Static helpers that implement List equality, indexOf and lastIndexOf with the same null-aware
 * element comparison, plus ArrayList creation from an iterator. Each search uses an index loop for
 * RandomAccess lists and a ListIterator walk otherwise, and equality falls back to IteratorUtils
 * for element-by-element comparison.
 */
package collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Provides static utility methods for creating and working with {@link List} instances.
 */
public final class ListUtils {
  /**
   * Implementation of the traditional {@code equals} method defined in {@code List}.
   */
  static boolean equalsImpl(List<?> thisList,
      @NullableDecl Object other) {
    // The same reference returns true without walking the elements, and unequal sizes return false
    // before any element is read.
    if (other == base.NullChecks.checkNotNull(thisList)) {
      return true;
    }
    if (!(other instanceof List)) {
      return false;
    }

    List<?> otherList = (List<?>) other;
    int size = thisList.size();
    if (size != otherList.size()) {
      return false;
    }

    // Indexed get is used only when both lists support fast random access; on a linked list each
    // get(i) costs a walk, so such lists are compared with iterators instead.
    if (thisList instanceof RandomAccess && otherList instanceof RandomAccess) {
      for (int i = 0; i < size; i++) {
        if (!base.Equality.equal(thisList.get(i), otherList.get(i))) {
          return false;
        }
      }
      return true;
    } else {
      return IteratorUtils.elementsEqual(thisList.iterator(), otherList.iterator());
    }
  }

  static int indexOf(List<?> list,
      @NullableDecl Object element) {
    if (list instanceof RandomAccess) {
      return indexOfRandomAccess(list, element);
    } else {
      ListIterator<?> listIterator = list.listIterator();
      while (listIterator.hasNext()) {
        if (base.Equality.equal(element, listIterator.next())) {
          // After next(), previousIndex is the index of the element just matched, e.g. 0 for a
          // match on the first element.
          return listIterator.previousIndex();
        }
      }
      return -1;
    }
  }

  private static int indexOfRandomAccess(List<?> list,
      @NullableDecl Object element) {
    int size = list.size();
    // The null case is split off so equals is never called on a null element and null matches only
    // null.
    if (element == null) {
      for (int i = 0; i < size; i++) {
        if (list.get(i) == null) {
          return i;
        }
      }
    } else {
      for (int i = 0; i < size; i++) {
        if (element.equals(list.get(i))) {
          return i;
        }
      }
    }
    return -1;
  }

  static int lastIndexOf(List<?> list,
      @NullableDecl Object element) {
    if (list instanceof RandomAccess) {
      return lastIndexOfRandomAccess(list, element);
    } else {
      // Starting the iterator at size puts it past the last element, so previous() walks backwards
      // and nextIndex() after a match gives that element's index.
      ListIterator<?> listIterator = list.listIterator(list.size());
      while (listIterator.hasPrevious()) {
        if (base.Equality.equal(element, listIterator.previous())) {
          return listIterator.nextIndex();
        }
      }
      return -1;
    }
  }

  private static int lastIndexOfRandomAccess(List<?> list,
      @NullableDecl Object element) {
    if (element == null) {
      for (int i = list.size() - 1; i >= 0; i--) {
        if (list.get(i) == null) {
          return i;
        }
      }
    } else {
      for (int i = list.size() - 1; i >= 0; i--) {
        if (element.equals(list.get(i))) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Converts an element {@code iterator} to a {@code ArrayList}. The iterator will be left exhausted: its {@code
   * hasNext()} method will return {@code false}.
   */
  public static <E> ArrayList<E> newArrayListFromIterator(Iterator<? extends E> iterator) {
    ArrayList<E> list = newArrayList();
    // The iterator is exhausted afterwards; an empty iterator yields an empty list.
    IteratorUtils.addAll(list, iterator);
    return list;
  }

  /**
   * Creates a <i>mutable</i>, empty {@code ArrayList} instance.
   */
  public static <E> ArrayList<E> newArrayList() {
    return new ArrayList<>();
  }
}
