/*
 * Formats with a fixed count of decimals in US locale, so the separator is a dot; zero or fewer
 * decimals truncates, e.g. 2.9 gives "2".
 */
package workout.fitness.health.stats;

import java.util.Locale;

public class NumberUtils {
    public static String formatDecimal(double value, int decimals) {
        if (decimals <= 0) {
            return String.valueOf((int) value);
        }

        String formatStr = "%." + decimals + "f";
        return String.format(Locale.US, formatStr, value);
    }
}
