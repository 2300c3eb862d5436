/*
 * Converts each argument with String.valueOf, so null becomes "null": toStringArray(1, null) gives
 * {"1", "null"}.
 */
package pl.com.evviria.carassistant.util;

public abstract class Strings {
    public static String[] toStringArray(Object... strings) {
        String[] result = new String[strings.length];
        for(int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(strings[i]);
        }
        return result;
    }
}
