/*
 * Converts user ids to and from a display form made of '#' and digits grouped in threes by dashes.
 */
package app.util;

import java.util.Locale;

public class UserIdFormat {

    public static Long parseUserId(final String userIdStr) {
        // Spaces, '#' and '-' are dropped, so #001-234-567 parses to 1234567. Any other non-digit
        // makes the result null.
        final String numeric = userIdStr.replaceAll("[\\s#-]", "");
        try {
            return Long.parseLong(numeric);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static String formatUserId(final long userId) {
        final String unformatted = String.format(Locale.US, "%09d", userId);
        final StringBuilder builder = new StringBuilder();
        builder.append("#");
        for (int i = 0; i < unformatted.length(); i++) {
            final char ch = unformatted.charAt(i);
            builder.append(ch);
            // A dash follows each digit that still has a nonzero multiple of three digits after
            // it. For example, 1234567 becomes #001-234-567.
            if (i != unformatted.length() - 1 && (unformatted.length() - i) % 3 == 1) {
                builder.append('-');
            }
        }
        return builder.toString();
    }

}
