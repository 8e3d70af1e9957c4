/*
 * Holds two int values, left and right, readable only through getters.
 */
package pairs;

public class SwappedPair {
    private int left;
    private int right;
    public int getRight() {
        return this.right;
    }
    public int getLeft() {
        return this.left;
    }
}
