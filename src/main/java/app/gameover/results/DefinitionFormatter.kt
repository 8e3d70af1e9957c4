/*
 * Renders a word's definitions as HTML. Each entry is a bullet with an italic part of speech
 * followed by its text. A small grey attribution line is written only after the last entry of a
 * run that shares the same attribution.
 */
package app.gameover.results

import words2.common.dto.WordDefinitionsDto

object DefinitionFormatter {
    fun formatDefinitions(details: WordDefinitionsDto): String {
        val sb = StringBuilder()
        details.definitions.forEachIndexed { i, entry ->
            sb.append('\u2022')
            sb.append(' ')
            sb.append("<i>")
            sb.append(entry.partOfSpeech)
            sb.append("</i>")
            sb.append(' ')
            sb.append(entry.definition)
            sb.append("<br/>")

            val nextAttribution = details.definitions
                .getOrNull(i + 1)
                ?.attributionText

            // Attributions A, A, B print A after the second entry and B after the third.
            if (nextAttribution == null || entry.attributionText != nextAttribution) {
                sb.append("<i>")
                sb.append("<small>")
                sb.append("<small>")
                sb.append("<font color='#9e9e9e'>")
                sb.append(entry.attributionText)
                sb.append("</font>")
                sb.append("</small>")
                sb.append("</small>")
                sb.append("</i>")

                sb.append("<br/>")

                // A blank line separates attribution groups, but none follows the final entry.
                if (nextAttribution != null) {
                    sb.append("<br/>")
                }
            }
        }
        return sb.toString()
    }
}
