/*
 * Holds one grid word, its grid coordinates, and byte masks of which plays found it and found its
 * neighbours in the sorted list; null coordinates mark a separator row. Bit i is set when play i's
 * moves contain the word, e.g. found by plays 0 and 2 gives binary 101.
 */
package app.gameover.results;

import words2.common.dto.GamePlayDto;
import words2.common.dto.GamePlayMovesDto;

import app.grid.GridConfig;

class WordItem {
  final String word;
  public byte foundBits;
  public byte prevBits;
  public byte nextBits;
  private final GridConfig coords;

  WordItem(String word, GridConfig coords) {
    this.word = word;
    this.coords = coords;
  }

  void markFoundBy(int user, GamePlayDto play) {
    for (GamePlayMovesDto.GamePlayMoveDto move : play.moves.items) {
      if (move.word.equals(word)) {
        // The byte cast keeps only bits 0 to 7, so a play index of 8 or more sets nothing.
        foundBits |= 1 << user;
        return;
      }
    }
  }

  GridConfig getCoords() {
    return coords;
  }

  boolean isFoundByAny() {
    return foundBits != 0;
  }

  boolean isFoundBy(int user) {
    return ((1 << user) & foundBits) != 0;
  }

  boolean isFoundByFirstUser() {
    return isFoundBy(0);
  }

  boolean isNextFoundBy(int user) {
    return ((1 << user) & nextBits) != 0;
  }

  boolean isPrevFoundBy(int user) {
    return ((1 << user) & prevBits) != 0;
  }

  boolean isSeparator() {
    return coords == null;
  }
}
