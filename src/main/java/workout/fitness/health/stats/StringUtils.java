/*
 * Null-tolerant string checks, plus a helper that cuts a path to its last segment.
 */
package workout.fitness.health.stats;

public class StringUtils {

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A lone "." or "," counts as not meaningful, like null or whitespace only.
     */
    public static boolean isMeaningful(String text) {
        return isNotBlank(text) && !text.equals(".") && !text.equals(",");
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Keeps what follows the last slash, e.g. "img/a/b.png" gives "b.png"; a path with no slash
     * comes back unchanged.
     */
    public static String fileName(String path){
        if (path.contains("/")){
            return path.substring(path.lastIndexOf("/") + 1);

        }
        return path;
    }
}
