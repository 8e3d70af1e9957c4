package app.util;

import java.util.Comparator;
import java.util.List;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;

/**
 * Compare game plays
 */
public class GamePlayComparator implements Comparator<GamePlayDto> {

    /**
     * Get the last move time from a GamePlayDto
     *
     * @param gamePlayDto to examine
     * @return the last move time, treat as maximum int value if somehow missing
     */
    public static int lastMoveTime(GamePlayDto gamePlayDto) {
        GamePlayMovesDto moves = gamePlayDto.moves;
        // Plays without moves get Integer.MAX_VALUE, so among equal scores they sort after plays
        // that have moves.
        if (moves == null) {
            return Integer.MAX_VALUE;
        }
        List<GamePlayMovesDto.GamePlayMoveDto> items = moves.items;
        if (items == null || items.isEmpty()) {
            return Integer.MAX_VALUE;
        }
        return gamePlayDto.moves.items.get(gamePlayDto.moves.items.size() - 1).tenthSeconds;
    }

    /**
     * Ties fall through score, last move time, name and user id, so two plays compare equal only
     * when all four match.
     */
    @Override
    public int compare(GamePlayDto left, GamePlayDto right) {
        // sort by score, descending
        if (left.score != right.score) {
            return Integer.compare(right.score, left.score);
        }
        // sort by last move time, ascending
        int leftLastMoveTime = lastMoveTime(left);
        int rightLastMoveTime = lastMoveTime(right);
        if (leftLastMoveTime != rightLastMoveTime) {
            return Integer.compare(leftLastMoveTime, rightLastMoveTime);
        }
        // sort by UserDto name
        int nameCompare = left.user.name.compareTo(right.user.name);
        // String.compareTo is case-sensitive. A null user or name throws NullPointerException.
        if (nameCompare != 0) {
            return nameCompare;
        }
        // sort by user id, descending
        return Long.compare(right.user.id, left.user.id);
    }
}
