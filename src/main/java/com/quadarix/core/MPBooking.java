/*
 * Holds a booking: its ID, location and location ID, start and end times, invite list, title,
 * description and a managed flag, with Gson reading the annotated fields from keys such as fromUtc
 * and toUtc. Instances come from Gson or from the Builder, which edits one working booking and
 * copies it on each build. The copy is shallow, so a built booking shares its Date objects,
 * participant array and location with the builder and with bookings built earlier.
 */
package com.quadarix.core;

import java.util.Date;

/**
 * A MPBooking object represents a booking.
 */
@SuppressWarnings("WeakerAccess")
public class MPBooking {
    @com.google.gson.annotations.SerializedName("id") protected String mBookingID;

    /**
     * The only field without a SerializedName; the Builder keeps it consistent with mLocationID.
     */
    protected MPLocation mLocation;

    @com.google.gson.annotations.SerializedName("locationId") protected String mLocationID;

    @com.google.gson.annotations.SerializedName("fromUtc") protected Date mStartTime;

    @com.google.gson.annotations.SerializedName("toUtc") protected Date mEndTime;

    @com.google.gson.annotations.SerializedName("inviteList") protected String[] mParticipants;

    @com.google.gson.annotations.SerializedName("title") protected String mTitle;

    @com.google.gson.annotations.SerializedName("description") protected String mDescription;

    @com.google.gson.annotations.SerializedName("managed") protected Boolean mIsManaged;

    /**
     * Create a shallow copy of the given MPBooking object.
     */
    MPBooking(MPBooking other) {
        mBookingID = other.mBookingID;
        mLocation = other.mLocation;
        mLocationID = other.mLocationID;
        mStartTime = other.mStartTime;
        mEndTime = other.mEndTime;
        mParticipants = other.mParticipants;
        mTitle = other.mTitle;
        mDescription = other.mDescription;
        mIsManaged = other.mIsManaged;
    }

    MPBooking() {
    }

    /**
     * The ID of the booking.
     */
    public String getBookingID() {
        return mBookingID;
    }

    /**
     * The description of the booking, if provided.
     */
    public String getDescription() {
        return mDescription;
    }

    /**
     * The desired end time of the booking.
     */
    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * Whether the booking is marked as managed.
     */
    public Boolean getIsManaged() {
        return mIsManaged;
    }

    /**
     * The location of the booking, if set.
     */
    public MPLocation getLocation() {
        return mLocation;
    }

    /**
     * The ID of the location the booking refers to.
     */
    public String getLocationID() {
        return mLocationID;
    }

    /**
     * The invite list associated with this booking.
     */
    public String[] getParticipants() {
        return mParticipants;
    }

    /**
     * The desired start time of the booking.
     */
    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * The title of the booking.
     */
    public String getTitle() {
        return mTitle;
    }

    public static class Builder {
        private final MPBooking booking;

        public Builder() {
            this.booking = new MPBooking();
        }

        /**
         * Wraps the given booking without copying it, so setters called on this builder change
         * that booking directly.
         */
        protected Builder(MPBooking existingBooking) {
            this.booking = existingBooking;
        }

        /**
         * Each call returns a new shallow copy, so reassigning a field through a setter afterwards
         * does not touch bookings already built.
         */
        public MPBooking build() {
            return new MPBooking(booking);
        }

        protected Builder setBookingID(String bookingID) {
            this.booking.mBookingID = bookingID;
            return this;
        }

        public Builder setDescription(String description) {
            this.booking.mDescription = description;
            return this;
        }

        public Builder setEndTime(Date endTime) {
            this.booking.mEndTime = endTime;
            return this;
        }

        /**
         * Sets both the location and its ID; a null location clears both.
         */
        public Builder setLocation(MPLocation location) {
            this.booking.mLocation = location;
            this.booking.mLocationID = location != null ? location.getLocationId() : null;
            return this;
        }

        /**
         * Keeps the stored location only when its ID equals the new one. For example, with a
         * location whose ID is "A", setLocationID("B") drops the location and keeps "B", while
         * setLocationID("A") keeps both.
         */
        public Builder setLocationID(String locationID) {
            this.booking.mLocationID = locationID;
            if (booking.mLocation != null) {
                if (!booking.mLocation.getLocationId().equals(locationID)) {
                    this.booking.mLocation = null;
                }
            }
            return this;
        }

        /**
         * Stores the array itself, so later edits the caller makes to it show in the booking and
         * in its copies.
         */
        public Builder setParticipants(String[] participants) {
            this.booking.mParticipants = participants;
            return this;
        }

        public Builder setStartTime(Date startTime) {
            this.booking.mStartTime = startTime;
            return this;
        }

        /**
         * Sets both ends of the booking in one call and stores the two Date objects as given.
         */
        public Builder setTimespan(Date fromTime, Date toTime) {
            this.booking.mStartTime = fromTime;
            this.booking.mEndTime = toTime;
            return this;
        }

        public Builder setTitle(String title) {
            this.booking.mTitle = title;
            return this;
        }
    }
}
