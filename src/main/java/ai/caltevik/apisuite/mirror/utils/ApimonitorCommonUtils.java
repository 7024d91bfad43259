/*
 * Static string helpers: a null-safe blank test, a split that drops empty parts, and a check for
 * plain decimal numbers.
 */
package ai.caltevik.apisuite.mirror.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ApimonitorCommonUtils {

    /**
     * Accepts an optional sign, digits and an optional fraction: "-3.5" and "42" match, ".5" and
     * "1e5" do not.
     */
    private static final Pattern numberPattern = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    public static boolean isBlank(String string) {
        return null == string || string.trim().isEmpty();
    }

    /**
     * Returns the non-empty parts of the string between the delimiters
     */
    public static List<String> split(String string, String delimiter) {
        List<String> parts = new ArrayList<>();
        if (isBlank(string)) {
            return parts;
        }
        // Pattern.quote makes the delimiter literal, so "." splits on dots rather than any
        // character; "/a//b/" with "/" gives [a, b].
        for (String part : string.split(Pattern.quote(delimiter))) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    public static boolean isParsableNumber(String string) {
        // Trims first, so " 42 " counts as a number.
        return !isBlank(string) && numberPattern.matcher(string.trim()).matches();
    }
}
