/*
 * Gives the first element of a list, or null when the list is empty.
 */
package collections;

import java.util.List;

/**
 * List helpers.
 */
public final class Lists {
    public static <T> T firstOrNull(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
