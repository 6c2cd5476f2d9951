/*
 * Formats and parses dates using four shared SimpleDateFormat instances keyed "RFC", "ISO8601",
 * "UTC" and "YMD". Each method takes a format from the map and sets its time zone to GMT or UTC
 * before use, so the shared instances have their zone reset on every call. currentFormat holds the
 * last format used by the two format-now helpers. parseDate tries the formats in insertion order
 * and returns the first successful parse.
 */
package com.quadarix.core;

import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods for formatting and parsing dates.
 */
final class DateUtils {

    //Cache our date formats.
    private static final LinkedHashMap<String, SimpleDateFormat> formats;

    static {
        formats = new LinkedHashMap(4);
        formats.put("RFC", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US)); //RFC 1123
        // Below API level N the ISO pattern ends in Z, which gives an offset like +0000; from N on
        // it uses XXX, which gives Z for UTC.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            formats.put("ISO8601", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US));
        } else {
            formats.put("ISO8601", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US));
        }
        formats.put("UTC", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss.SSS z", Locale.US));
        formats.put("YMD", new SimpleDateFormat("yyyy-MM-dd", Locale.US));
    }

    private static SimpleDateFormat currentFormat;

    /**
     * formatNowIso8601
     * @return Current date in ISO 8601 format
     */
    static String formatNowIso8601() {
        // Despite its name, utcOffset holds the current epoch time in milliseconds.
        long utcOffset = System.currentTimeMillis();
        Date utcDate = new Date(utcOffset);
        currentFormat = formats.get("ISO8601");
        currentFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return currentFormat.format(utcDate.getTime());
    }

    /**
     * formatRfc
     * @param utcOffset time in milliseconds since the epoch
     * @return the time formatted in RFC 1123 format in UTC
     */
    static String formatRfc(long utcOffset){
        currentFormat = formats.get("RFC");
        currentFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date utcDate = new Date(utcOffset);

        return currentFormat.format(utcDate);
    }

    static String formatDate(Date date, String format) {

        DateFormat dateFormat = formats.get(format);
        // An unknown format key returns null rather than throwing.
        if (dateFormat == null) {
            return null;
        }
        // setLenient(false) stays on the shared instance, so later parseDate calls with that
        // format are strict as well.
        dateFormat.setLenient(false);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(date);
    }

    static Date parseDate(String source) {
        Date dateFormatted = null;
        if (source == null) {
            return null;
        }

        // Keys come out in LinkedHashMap insertion order: RFC, ISO8601, UTC, YMD. A plain
        // year-month-day string therefore fails the first three and parses with YMD.
        String[] keys = formats.keySet().toArray(new String[]{});

        for (String key : keys) {
            try {
                SimpleDateFormat dateFormat = formats.get(key);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateFormatted = dateFormat.parse(source);
                break;
            } catch (NumberFormatException | ParseException | ArrayIndexOutOfBoundsException e) {
                //move to the next date format
            }
        }
        // Returns null when source is null or when no format parses it.
        return dateFormatted;
    }
}
