/*
 * Serializable holder of a game, its play data, its unaccepted and found word sets, an elapsed
 * value and a count.
 */
package words2.gui.android.activity.game

import java.io.Serializable
import words2.common.dto.GameDto
import words2.common.dto.GamePlayDto

class GameSnapshot(
    val game: GameDto,
    val gamePlay: GamePlayDto,
    val unacceptedWords: Set<String>,
    val foundWords: Set<String>,
    val elapsed: Long,
    val count: Int
) : Serializable
