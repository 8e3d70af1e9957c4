package app.gameover.results;

import androidx.recyclerview.widget.AdapterListUpdateCallback;
import androidx.recyclerview.widget.ListUpdateCallback;

/**
 * Forwards list updates to the adapter and records the lowest position passed to {@link #onInserted(int, int)}.
 */
class ChangeTrackingCallback implements ListUpdateCallback {
  private final AdapterListUpdateCallback adapterCallback;
  /**
   * -1 until onInserted is first called; after that, the smallest position seen. The other callbacks only
   * forward.
   */
  private int firstChanged = -1;

  public ChangeTrackingCallback(ResultsAdapter adapter) {
    this.adapterCallback = new AdapterListUpdateCallback(adapter);
  }

  @Override
  public void onChanged(int position, int count, Object payload) {
    adapterCallback.onChanged(position, count, payload);
  }

  @Override
  public void onRemoved(int position, int count) {
    adapterCallback.onRemoved(position, count);
  }

  @Override
  public void onInserted(int position, int count) {
    adapterCallback.onInserted(position, count);
    // -1 is read as Integer.MAX_VALUE so the first call always sets it, e.g. calls at 5 then 2
    // leave 2.
    firstChanged = Math.min(position, firstChanged == -1 ? Integer.MAX_VALUE : firstChanged);
  }

  @Override
  public void onMoved(int fromPosition, int toPosition) {
    adapterCallback.onMoved(fromPosition, toPosition);
  }

  public int getFirstChanged() {
    return firstChanged;
  }
}
