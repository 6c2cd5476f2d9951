/*
 * Copies a booking's fields once, in the constructor, into fields that Gson writes under the
 * request body's JSON names.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * The JSON body of a booking request, made from an {@link MPBooking}. Times are ISO 8601 in UTC.
 */
class BookingRequestBody {
    @SerializedName("locationId") String locationId;
    @SerializedName("fromUtc") String fromUtc;
    @SerializedName("toUtc") String toUtc;
    @SerializedName("inviteList") String[] inviteList;
    @SerializedName("title") String title;
    @SerializedName("description") String description;

    BookingRequestBody(MPBooking booking) {
        locationId = booking.getLocationID();
        // A missing start or end time stays null rather than being formatted; DateUtils.formatDate
        // gets the format name "ISO8601".
        fromUtc = booking.getStartTime() != null ? DateUtils.formatDate(booking.getStartTime(), "ISO8601") : null;
        toUtc = booking.getEndTime() != null ? DateUtils.formatDate(booking.getEndTime(), "ISO8601") : null;
        // The participants array is stored as it is returned, not rebuilt.
        inviteList = booking.getParticipants();
        title = booking.getTitle();
        description = booking.getDescription();
    }
}
