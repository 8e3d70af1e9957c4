package collect;

/**
 * State checks for the iterators of this package.
 */
final class CollectChecks {
  private CollectChecks() {
  }

  /** Throws IllegalStateException unless remove may be called now. */
  static void checkRemove(boolean canRemove) {
    if (!canRemove) {
      throw new IllegalStateException("no calls to next() since the last call to remove()");
    }
  }
}
