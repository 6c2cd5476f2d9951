/*
 * Builds a two-element list from the arguments, in order, through ImmutableLists.toImmutableList.
 */
package com.quadarix.core;

import java.util.List;

public abstract class PairLists {
    public static List toList(Object one, Object two) {
        return ImmutableLists.toImmutableList(new Object[]{one, two});
    }
}
