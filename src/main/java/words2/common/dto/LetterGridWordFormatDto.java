/*
 * The two forms a grid's word list travels in: words with coordinates, or hashes.
 */
package words2.common.dto;

public enum LetterGridWordFormatDto {
    WORD_WITH_COORDS, HASH
}
