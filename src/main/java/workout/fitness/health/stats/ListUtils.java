/*
 * Null-tolerant list checks: null counts as empty, and an index is valid only from 0 to size - 1
 * of a non-null list.
 */
package workout.fitness.health.stats;

import java.util.List;

public class ListUtils {

    public static boolean isEmpty(List items) {
        return items == null || items.isEmpty();
    }

    public static boolean isNotEmpty(List items) {
        return !isEmpty(items);
    }

    public static boolean isInvalidIndex(List list, int index) {
        return index < 0 || list == null || index >= list.size();
    }
}
