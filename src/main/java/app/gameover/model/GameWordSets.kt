/*
 * Serializable holder of a game's language with its accepted and unaccepted word sets.
 */
package app.gameover.model

import words2.common.dto.LanguageDto
import java.io.Serializable

class GameWordSets(
    private val gameId: Long,
    val language: LanguageDto,
    val acceptedWords: Set<String>,
    val unacceptedWords: Set<String>,
) : Serializable
