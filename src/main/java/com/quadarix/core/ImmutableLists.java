/*
 * Copies an array into a read-only list that rejects null elements.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public abstract class ImmutableLists {
    public static List toImmutableList(Object[] elements) {
        ArrayList list = new ArrayList(elements.length);
        for (Object element: elements) {
            // A null element throws NullPointerException, and no list is returned.
            Objects.requireNonNull(element);
            list.add(element);
        }
        return Collections.unmodifiableList(list);
    }
}
