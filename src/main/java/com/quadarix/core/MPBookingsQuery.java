/*
 * Holds the owner, location and time window for reading bookings. Its nested Builder fills one
 * instance in place, and build returns that same instance. Fields left unset stay null.
 */
package com.quadarix.core;

import java.util.Date;

/**
 * Which bookings to read in {@link MPBookingService#getBookingsUsingQuery}: those of an owner, or
 * else those of a location, in the time window.
 */
public class MPBookingsQuery {
    private Date startTime;
    private Date endTime;
    private String ownerID;
    private MPLocation location;

    private MPBookingsQuery() {
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public MPLocation getLocation() {
        return location;
    }

    public static class Builder {
        /**
         * Shared by every setter and by build, so later setter calls still change an already built
         * query.
         */
        private final MPBookingsQuery query = new MPBookingsQuery();

        public Builder setTimespan(Date startTime, Date endTime) {
            query.startTime = startTime;
            query.endTime = endTime;
            return this;
        }

        public Builder setOwnerID(String ownerID) {
            query.ownerID = ownerID;
            return this;
        }

        public Builder setLocation(MPLocation location) {
            query.location = location;
            return this;
        }

        public MPBookingsQuery build() {
            return query;
        }
    }
}
