package com.quadarix.core;

/**
 * Starts a StringBuilder with the given text.
 */
public final class StringBuilderFactory {

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    private StringBuilderFactory() {}
}
