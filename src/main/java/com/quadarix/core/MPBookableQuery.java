/*
 * Holds the filters for a bookable-location search, and callers read them back through the
 * getters. Only the nested Builder creates instances. It fills one query object in place, and
 * build hands out that same object. Any filter left unset stays null.
 */
package com.quadarix.core;

import java.util.Date;

/**
 * Which locations to look for in {@link MPBookingService#getBookableLocations}: those free from the
 * start to the end time, optionally narrowed by venue, building, floor, room, category or type.
 * Start and end time are required.
 */
public class MPBookableQuery {
    private Date startTime;
    private Date endTime;
    private MPVenue venue;
    private MPBuilding building;
    private Integer floorIndex;
    private MPLocation location;
    private String category;
    private String locationType;

    /**
     * Private, so a query can only come from Builder and must be filled through its setters.
     */
    private MPBookableQuery() {
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public MPVenue getVenue() {
        return venue;
    }

    public MPBuilding getBuilding() {
        return building;
    }

    public Integer getFloorIndex() {
        return floorIndex;
    }

    public MPLocation getLocation() {
        return location;
    }

    public String getCategory() {
        return category;
    }

    public String getLocationType() {
        return locationType;
    }

    public static class Builder {
        /**
         * This one instance is shared by every setter call and by build, so calling a setter after
         * build still changes the query that build returned.
         */
        private final MPBookableQuery query = new MPBookableQuery();

        /**
         * Start and end are set together, so a query cannot get one bound without the other from
         * this builder.
         */
        public Builder setTimespan(Date startTime, Date endTime) {
            query.startTime = startTime;
            query.endTime = endTime;
            return this;
        }

        public Builder setVenue(MPVenue venue) {
            query.venue = venue;
            return this;
        }

        public Builder setBuilding(MPBuilding building) {
            query.building = building;
            return this;
        }

        /**
         * A null index leaves the floor filter unset, the same as never calling this setter.
         */
        public Builder setFloorIndex(Integer floorIndex) {
            query.floorIndex = floorIndex;
            return this;
        }

        public Builder setLocation(MPLocation location) {
            query.location = location;
            return this;
        }

        public Builder setCategory(String category) {
            query.category = category;
            return this;
        }

        public Builder setLocationType(String locationType) {
            query.locationType = locationType;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, and does no checks on the fields.
         */
        public MPBookableQuery build() {
            return query;
        }
    }
}
