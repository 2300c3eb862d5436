/*
 * Text helpers: a blank check and a builder for bulleted dialog messages.
 */
package pl.com.evviria.carassistant.util;

import android.text.Html;

import java.util.List;

public abstract class StringUtils {

    public static boolean isBlank(String string) {
        // null, "" and whitespace-only strings such as "  " all count as blank.
        return string == null || string.trim().isEmpty();
    }

    private static final String lineSeparator = System.getProperty("line.separator");

    public static String buildMessage(String title, List<String> lines) {
        StringBuilder dialogMessage = new StringBuilder();
        if (title != null && title.length() != 0) {
            // A non-empty title is followed by a blank line. Each line then gets a tab, an
            // HTML-rendered bullet entity and a line separator. lines must not be null.
            dialogMessage.append(title + lineSeparator + lineSeparator);
        }
        if (lines.size() != 0) {
            for (String line : lines) {
                dialogMessage.append("\t" + Html.fromHtml("&#8226 " + line) + lineSeparator);
            }
        }
        return dialogMessage.toString();
    }
}
