package Utils

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * A SimpleDateFormat built from a strftime-style pattern, as the server's calendarParams give
 * them (for example "%e/%b/%y %I:%M %p" formats 5 March 2024 15:07 as "5/Mar/24 03:07 PM").
 */
class STRFTime(pattern: String, locale: Locale) : SimpleDateFormat(toSimpleDateFormatPattern(pattern), locale) {

    companion object {
        /**
         * 'U', 'W' and 'V' all become week of year "ww". %Z maps to the zone name "z" and %z to
         * the offset "Z".
         */
        private val conversions = mapOf(
            'a' to "EEE", 'A' to "EEEE", 'b' to "MMM", 'h' to "MMM", 'B' to "MMMM",
            'd' to "dd", 'e' to "d", 'j' to "DDD", 'm' to "MM", 'y' to "yy", 'Y' to "yyyy",
            'H' to "HH", 'k' to "H", 'I' to "hh", 'l' to "h", 'M' to "mm", 'S' to "ss",
            'p' to "a", 'P' to "a", 'u' to "u", 'U' to "ww", 'W' to "ww", 'V' to "ww", 'Z' to "z", 'z' to "Z"
        )

        /**
         * Example: "%e/%b/%y" becomes "d'/'MMM'/'yy".
         */
        fun toSimpleDateFormatPattern(pattern: String): String {
            val result = StringBuilder()
            val literal = StringBuilder()
            var i = 0
            while (i < pattern.length) {
                // A '%' at the very end has no code after it and stays text.
                val conversion = if (pattern[i] == '%' && i + 1 < pattern.length) conversions[pattern[i + 1]] else null
                if (conversion != null) {
                    appendLiteral(result, literal)
                    result.append(conversion)
                    i += 2
                } else if (pattern[i] == '%' && i + 1 < pattern.length) {
                    // %% and the codes without a SimpleDateFormat field (%n, %t, ...) stay text.
                    literal.append(when (pattern[i + 1]) { 'n' -> '\n'; 't' -> '\t'; else -> pattern[i + 1] })
                    i += 2
                } else {
                    literal.append(pattern[i])
                    i++
                }
            }
            appendLiteral(result, literal)
            return result.toString()
        }

        // Text goes in quotes, so its letters are not read as pattern fields.
        private fun appendLiteral(result: StringBuilder, literal: StringBuilder) {
            if (literal.isNotEmpty()) {
                // Quotes in the text are doubled. For example " o'clock" becomes "' o''clock'".
                result.append('\'').append(literal.toString().replace("'", "''")).append('\'')
                literal.setLength(0)
            }
        }
    }
}
