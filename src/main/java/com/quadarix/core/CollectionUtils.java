package com.quadarix.core;

import java.util.List;

public abstract class CollectionUtils {

    /**
     * Returns a list with the two specified elements.
     *
     * @param e1 the first element
     * @param e2 the second element
     * @param <T> the type of the first and second elements
     * @return a list with the two specified elements
     */
    public static <T extends Object> List<T> listOf(T e1, T e2) {
        // The result holds e1 first, then e2.
        return ImmutableLists.toImmutableList(new Object[]{e1, e2});
    }
}
