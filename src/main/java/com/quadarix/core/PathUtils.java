package com.quadarix.core;

/**
 * Appends parts to a builder and gives the joined text.
 */
public final class PathUtils {

    public static String join(StringBuilder builder, String... parts) {
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    public static String concat(StringBuilder builder, String... parts) {
        return join(builder, parts);
    }

    private PathUtils() {}
}
