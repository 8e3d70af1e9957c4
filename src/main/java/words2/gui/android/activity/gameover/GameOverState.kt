package words2.gui.android.activity.gameover

import java.io.Serializable
import words2.common.dto.GamePlayDto
import words2.common.dto.LanguageDto
import words2.common.dto.LetterGridDto

/**
 * Serializable, so every field must serialize too. bestTime and gamePlay may be null. roomId is
 * the room of a live game and null for an instant game; timeLimit is the game length in seconds.
 */
class GameOverState(
        val gameId: Long,
        val rank: Int,
        val bestTime: Long?,
        val language: LanguageDto,
        val letterGrid: LetterGridDto,
        val roomId: Long?,
        val gamePlay: GamePlayDto?,
        val unacceptedWords: Set<String>,
        val numberOfPlayers: Int,
        val timeLimit: Int
) : Serializable
