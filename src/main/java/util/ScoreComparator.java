package util;

import java.util.Comparator;

import app.util.GamePlayComparator;
import words2.common.dto.GamePlayDto;

/**
 * Best play first: the higher score, and on equal scores the earlier last word.
 */
public class ScoreComparator implements Comparator<GamePlayDto> {
    @Override
    public int compare(GamePlayDto left, GamePlayDto right) {
        if (left.score != right.score) {
            return Integer.compare(right.score, left.score);
        }
        return Integer.compare(GamePlayComparator.lastMoveTime(left), GamePlayComparator.lastMoveTime(right));
    }
}
