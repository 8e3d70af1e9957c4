/*
 * Builds an HTML line of words grouped by length, where each run of equal-length words opens with
 * a small bold coloured number giving that length. Words are uppercased with the game language's
 * locale and joined by a tiny spacer within a group. Groups follow the set's iteration order, so a
 * label repeats if words of one length are not adjacent.
 */
package app.game

import app.ui.ColorMath
import app.util.Languages
import app.util.UiHelper
import words2.common.dto.LanguageDto

object WordListFormatter {
    private fun appendBold(s: StringBuilder, text: String) {
        s.append("<b>")
        s.append(text)
        s.append("</b>")
    }

    private fun appendSeparator(s: StringBuilder) {
        s.append("<small><small> </small></small>")
    }

    fun formatFoundWords(words: Set<String>, language: LanguageDto): String {
        val sb = StringBuilder()
        val color = UiHelper.shade600(0)
        // The label colour is UiHelper.shade600(0) lightened by 30 and written as hex for the font
        // tag.
        val labelHex = ColorMath.toHexString(ColorMath.lighten(color, 30F))
        var prevLength = 0

        for (word in words) {
            val len = word.length
            // prevLength 0 marks the first word. For example, CAT, DOG, HOUSE gives "3 CAT DOG 5
            // HOUSE".
            if (prevLength == 0 || len != prevLength) {
                // A plain space goes only between groups, never before the first label.
                if (sb.isNotEmpty()) {
                    sb.append(" ")
                }

                sb.append("<small><small>")
                sb.append("<b>")
                sb.append("<font color='#")
                sb.append(labelHex)
                sb.append("'>")
                sb.append(len)
                sb.append("</font>")
                sb.append("</b>")
                sb.append("&#xA0;")    // non-breaking space
                sb.append("</small>")
                sb.append("</small>")
                prevLength = len
            } else {
                appendSeparator(sb)
            }

            appendBold(sb, word.uppercase(Languages.getLocale(language)))
        }

        return sb.toString()
    }
}
