/*
 * Static helpers for map drawing: turning marker bearings, making time-based ids, formatting
 * coordinates, lightening or darkening hex colors, and detecting large screens.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.Collection;
import java.util.Locale;

class MapUtils {

    // Turns the bearing around when it points away from the segment's bearing
    static float adjustBearing(final float markerBearing, final float segmentBearing) {
        final float diff = segmentBearing - markerBearing;
        // Differences near 0 or 360 both mean the same direction. For example, marker 10 and
        // segment 200 give a difference of 190, so 190 is returned. Marker 0 and segment 300 give
        // 300, which is at least 270, so 0 is kept.
        if (Math.abs(diff) <= 90.0f || Math.abs(diff) >= 270.0f) {
            return markerBearing;
        } else {
            return markerBearing + 180.0f;
        }
    }

    static String generateId() {
        // The nanosecond clock is written as 24 zero-padded uppercase hex digits.
        return String.format("%024X", System.nanoTime());
    }

    static int index = 0;

    public static String formatCoordinate(double coordinate) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.ROOT, "%.8f", coordinate);
    }

    public static String formatLatLng(double latitude, double longitude) {
        return String.format(Locale.ROOT, "%.8f,%.8f", latitude, longitude);
    }

    public static String formatLatLngFloor(double latitude, double longitude, int floorIndex) {
        return String.format(Locale.ROOT, "%.8f,%.8f,%d", latitude, longitude, floorIndex);
    }

    static String shadeColor(float shadeFactor, String color) {
        final int parsedColor = Color.parseColor(color);

        final float[] hsl = new float[3];
        ColorUtils.colorToHSL(parsedColor, hsl);

        float luminance = hsl[2];

        // A positive factor moves luminance toward 1 and a negative one moves it toward 0. For
        // example, luminance 0.4 with factor 0.5 becomes 0.7, and with factor -0.5 it becomes 0.2.
        if (shadeFactor >= 0) {
            luminance = luminance + (1.0f - luminance) * shadeFactor;
        } else {
            luminance = luminance + luminance * shadeFactor;
        }
        hsl[2] = luminance;

        return MapUtils.toHexColor(ColorUtils.HSLToColor(hsl));
    }

    static String toHexColor(int color) {
        // The mask drops the alpha byte, so the output is always six hex digits.
        return String.format("#%06X", (0xFFFFFF & color));
    }

    static boolean isTablet(Context context) {
        // Both large and extra-large screen size classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
