/*
 * Returns a and b, in that order, as the list ImmutableLists.toImmutableList builds.
 */
package com.quadarix.core;

import java.util.List;

public abstract class PairListFactory {
    public static List pairToList(Object a, Object b) {
        return ImmutableLists.toImmutableList(new Object[]{a, b});
    }
}
