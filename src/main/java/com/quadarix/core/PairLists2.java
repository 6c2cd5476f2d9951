/*
 * Wraps two objects in a read-only two-element list; if either is null, a NullPointerException is
 * thrown.
 */
package com.quadarix.core;

import java.util.List;

public abstract class PairLists2 {
    public static List listOf(Object e0, Object e1) {
        return ImmutableLists.toImmutableList(
                new Object[]{
                        e0,	e1
                });
    }
}
