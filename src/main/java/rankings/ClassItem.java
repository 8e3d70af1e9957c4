package rankings;

/**
 * A rating class header in the leaderboard list: ratings from classNumber * 100 up.
 */
public class ClassItem {
    public final int classNumber;

    public ClassItem(int classNumber) {
        this.classNumber = classNumber;
    }
}
