package com.quadarix.core;

/**
 * A set of bit flags; set and clear take a mask of one or more bits.
 */
class FlagSet {
    private int flags;

    synchronized boolean isSet(int mask) {
        return (flags & mask) == mask;
    }

    synchronized void set(int mask) {
        flags |= mask;
    }

    synchronized void clear(int mask) {
        flags &= ~mask;
    }
}
