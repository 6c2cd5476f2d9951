/*
 * Keeps bookings only in memory, in one list per solution key (lowercased), so they last only as
 * long as the process. book takes the booking itself or the one inside a "booking" wrapper. It
 * checks the required fields and that the end comes after the start, refuses any overlap with a
 * booking of the same location, then stores the request body under a random id. find and toJson
 * read that stored body back for the invite list, title and description. Times are kept as epoch
 * milliseconds and written out as UTC text.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bookings kept in memory per solution key, for the booking service stand-in. A booking may not
 * overlap another booking of the same location.
 */
final class BookingStore {

    /** A stored booking; times in epoch milliseconds. */
    static final class Booking {
        String id;
        String locationId;
        long from;
        long to;
        String owner;
        JsonObject body;
    }

    private final Map<String, List<Booking>> bookingsByKey = new ConcurrentHashMap<>();

    List<Booking> all(String key) {
        return bookingsByKey.computeIfAbsent(key.toLowerCase(), k -> new ArrayList<>());
    }

    /** Accepts ISO-8601 ("2024-05-01T10:00:00.000Z", "+00:00" with '+' possibly decoded to ' '), Gson's default date text or epoch milliseconds. */
    static long parseTime(JsonElement value) {
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return value.getAsLong();
        }
        String text = value.getAsString().trim().replace(' ', '+');
        try {
            return OffsetDateTime.parse(text, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli();
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXX")).toInstant().toEpochMilli();
            } catch (DateTimeParseException e2) {
                Date date = new Gson().fromJson(value, Date.class);
                return date.getTime();
            }
        }
    }

    static long parseTime(String text) {
        return parseTime(new com.google.gson.JsonPrimitive(text));
    }

    static String formatTime(long millis) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(millis));
    }

    static boolean overlaps(long from1, long to1, long from2, long to2) {
        return from1 < to2 && from2 < to1;
    }

    /** True when no booking of the location overlaps [from, to). */
    synchronized boolean isFree(String key, String locationId, long from, long to) {
        for (Booking b : all(key)) {
            if (b.locationId.equals(locationId) && overlaps(b.from, b.to, from, to)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores a booking from the request body (the booking itself, or wrapped as {"booking": {...}}).
     * Returns the stored booking, or throws IllegalArgumentException (bad body) or
     * IllegalStateException (the time is taken).
     */
    synchronized Booking book(String key, JsonObject body) {
        JsonObject b = body.has("booking") && body.get("booking").isJsonObject() ? body.getAsJsonObject("booking") : body;
        if (!b.has("locationId") || !b.has("fromUtc") || !b.has("toUtc")) {
            throw new IllegalArgumentException("locationId, fromUtc and toUtc are required");
        }
        Booking booking = new Booking();
        booking.locationId = b.get("locationId").getAsString();
        booking.from = parseTime(b.get("fromUtc"));
        booking.to = parseTime(b.get("toUtc"));
        if (booking.to <= booking.from) {
            throw new IllegalArgumentException("toUtc must be after fromUtc");
        }
        if (!isFree(key, booking.locationId, booking.from, booking.to)) {
            throw new IllegalStateException("The location is already booked in that time");
        }
        for (String field : new String[]{"owner", "ownerId", "userId"}) {
            if (b.has(field) && b.get(field).isJsonPrimitive()) {
                booking.owner = b.get(field).getAsString();
            }
        }
        booking.id = UUID.randomUUID().toString();
        booking.body = b;
        all(key).add(booking);
        return booking;
    }

    synchronized Booking cancel(String key, String bookingId) {
        List<Booking> list = all(key);
        for (Booking b : list) {
            if (b.id.equals(bookingId)) {
                list.remove(b);
                return b;
            }
        }
        return null;
    }

    /** Bookings in [from, to) (either bound may be null) of one location or of one user (owner or invitee). */
    synchronized JsonArray find(String key, Long from, Long to, String locationId, String userId) {
        JsonArray out = new JsonArray();
        for (Booking b : all(key)) {
            if (from != null && to != null && !overlaps(b.from, b.to, from, to)) {
                continue;
            }
            if (locationId != null && !b.locationId.equals(locationId)) {
                continue;
            }
            if (userId != null && !userId.equals(b.owner) && !invited(b, userId)) {
                continue;
            }
            out.add(toJson(b));
        }
        return out;
    }

    private static boolean invited(Booking b, String userId) {
        JsonElement invites = b.body.get("inviteList");
        if (invites != null && invites.isJsonArray()) {
            for (JsonElement invite : invites.getAsJsonArray()) {
                if (invite.isJsonPrimitive() && invite.getAsString().equals(userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The booking in MPBooking's JSON: id, locationId, fromUtc, toUtc, inviteList, title, description, managed. */
    static JsonObject toJson(Booking b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("locationId", b.locationId);
        o.addProperty("fromUtc", formatTime(b.from));
        o.addProperty("toUtc", formatTime(b.to));
        o.add("inviteList", b.body.has("inviteList") ? b.body.get("inviteList") : new JsonArray());
        if (b.body.has("title")) {
            o.add("title", b.body.get("title"));
        }
        if (b.body.has("description")) {
            o.add("description", b.body.get("description"));
        }
        o.addProperty("managed", true);
        if (b.owner != null) {
            o.addProperty("owner", b.owner);
        }
        return o;
    }
}
