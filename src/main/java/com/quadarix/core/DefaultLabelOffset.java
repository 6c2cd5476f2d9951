/*
 * Wraps two objects, in argument order, in a list from ImmutableLists.toImmutableList.
 */
package com.quadarix.core;

import java.util.List;

public abstract class DefaultLabelOffset {

    public static List listOf(Object o, Object o1) {
        return ImmutableLists.toImmutableList(new Object[]{o, o1});
    }
}
