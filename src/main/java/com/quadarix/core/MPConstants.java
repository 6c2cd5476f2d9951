package com.quadarix.core;

import android.util.Range;

import java.util.regex.Pattern;

/**
 * Label placeholders, the image service URL form and the z-index bands of the map layers.
 */
public final class MPConstants {
    /** "{{name}}" in a label is replaced by the location name. */
    static final Pattern LABEL_NAME_PATTERN = Pattern.compile("\\{\\{name\\}\\}");
    /** "{{externalId}}" in a label is replaced by the location's external id. */
    static final Pattern LABEL_EXTERNAL_ID_PATTERN = Pattern.compile("\\{\\{externalId\\}\\}");
    /** Image service URLs, which take height, width and fitMode query parameters. */
    static final Pattern IMAGE_ENDPOINT = Pattern.compile("^https?://[^?]+/images?/[^?]*(\\?.*)?$");

    public static final Range<Integer> ZINDEX_RANGE_FOR_QUADARIX_TILE_LAYERS = Range.create(0, 1000);
    public static final Range<Integer> ZINDEX_RANGE_FOR_POLYGON_OVERLAYS = Range.create(2000, 100000);
    public static final Range<Integer> ZINDEX_RANGE_FOR_2D_MODELS = Range.create(5000, 100000);
    public static final Range<Integer> ZINDEX_RANGE_FOR_LOCATION_MARKERS = Range.create(10000, 100000);

    private MPConstants() {
    }
}
