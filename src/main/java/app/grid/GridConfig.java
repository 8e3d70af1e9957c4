package app.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A path of cells on a size x size grid, written as digit pairs "xy" (column, then row) in path
 * order, e.g. "0001" is the top-left cell followed by the one below it.
 */
public class GridConfig implements Serializable {
    private final int size;
    private final List<int[]> cells = new ArrayList<>();

    public GridConfig(int size) {
        this.size = size;
    }

    public GridConfig(int size, String coords) {
        this(size);
        for (int i = 0; i + 1 < coords.length(); i += 2) {
            add(coords.charAt(i) - '0', coords.charAt(i + 1) - '0');
        }
    }

    public int getSize() {
        return size;
    }

    public int length() {
        return cells.size();
    }

    public boolean contains(int x, int y) {
        for (int[] cell : cells) {
            if (cell[0] == x && cell[1] == y) {
                return true;
            }
        }
        return false;
    }

    public void add(int x, int y) {
        cells.add(new int[]{x, y});
    }

    public void removeLast() {
        if (!cells.isEmpty()) {
            cells.remove(cells.size() - 1);
        }
    }

    /** The i-th cell counted from the end of the path (0 = the last one), or null. */
    public int[] getCell(int i) {
        int index = cells.size() - 1 - i;
        return index >= 0 && index < cells.size() ? cells.get(index) : null;
    }

    public int[] getCurrentCell() {
        return getCell(0);
    }

    public void collectCells(List<int[]> out) {
        out.clear();
        out.addAll(cells);
    }

    public void clear() {
        cells.clear();
    }

    /** Ends the current word: the next cell starts a new path. */
    public void finish() {
        cells.clear();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int[] cell : cells) {
            sb.append(cell[0]).append(cell[1]);
        }
        return sb.toString();
    }
}
