/*
 * Normalizes line breaks in a string.
 */
package app.text;

import android.text.TextUtils;

public class TextFormatter {
    public static final int MAX_LINES = 10;

    public static String normalizeText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Matches the whole string, so text with any non-whitespace character goes on.
        if (text.matches("\\s+")) {
            return "";
        }

        String result = text;
        if (result.startsWith("\n")) {
            // Only a leading newline triggers this; a leading space or carriage return does not.
            // Example: "\n\nA\n\n\n\n\nB" becomes "A\n\n\nB".
            result = result.replaceFirst("\n+", "");
        }

        // collapse runs of four or more line breaks into three
        result = result.replaceAll("\n{4,}", "\n\n\n");

        return result;
    }
}
