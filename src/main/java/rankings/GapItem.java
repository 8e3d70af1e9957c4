package rankings;

/**
 * Marks where the leaderboard positions jump, e.g. between the top rows and the own row.
 */
public class GapItem {
}
