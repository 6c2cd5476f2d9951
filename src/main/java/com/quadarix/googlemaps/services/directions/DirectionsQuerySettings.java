/*
 * Holds the options of one directions query as final fields, created through the nested Builder.
 * The Builder starts from fixed defaults: walking, English, best-guess traffic, metric units, and
 * no avoids or transit modes. Either the setters or a directions config can replace these
 * defaults. build() checks that departure is not after arrival before passing every value to the
 * constructor, and the getters return the stored values as they are, lists included.
 */
package com.quadarix.googlemaps.services.directions;

import androidx.annotation.NonNull;

import com.quadarix.core.MPDirectionsConfig;
import com.quadarix.googlemaps.services.directions.enums.Avoid;
import com.quadarix.googlemaps.services.directions.enums.TrafficModel;
import com.quadarix.googlemaps.services.directions.enums.TransitMode;
import com.quadarix.googlemaps.services.directions.enums.TransitRoutingPreference;
import com.quadarix.googlemaps.services.directions.enums.TravelMode;
import com.quadarix.googlemaps.services.directions.enums.Units;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public final class DirectionsQuerySettings {

    private final TravelMode travelMode;
    private final Date        departure;
    private final Date        arrival;
    private final String      language;
    private final List<Avoid> avoid;
    private final TrafficModel trafficModel;
    private final Units unit;
    private final List<TransitMode> transitModes;
    private final TransitRoutingPreference transitRoutingPreference;

    /**
     * The wildcard lists are cast rather than copied, so the settings keep the very list objects
     * passed in; a Builder passes its own ArrayLists here.
     */
    @SuppressWarnings("unchecked")
    public
    DirectionsQuerySettings(TravelMode travelMode, Date departure, Date arrival, String language,
                            final List<? extends Avoid> avoid, final TrafficModel trafficModel, final Units unit,
                            final List<? extends TransitMode> transitModes, final TransitRoutingPreference transitRoutingPreference) {
        this.travelMode = travelMode;
        this.departure  = departure;
        this.arrival    = arrival;
        this.language   = language;
        this.avoid = (List<Avoid>) avoid;
        this.trafficModel = trafficModel;
        this.unit = unit;
        this.transitModes = (List<TransitMode>) transitModes;
        this.transitRoutingPreference = transitRoutingPreference;
    }

    public Date getArrival() {
        return arrival;
    }

    public List<Avoid> getAvoid() {
        return avoid;
    }

    public Date getDeparture() {
        return departure;
    }

    public String getLanguage() {
        return language;
    }

    public TrafficModel getTrafficModel() {
        return trafficModel;
    }

    public List<TransitMode> getTransitModes() {
        return transitModes;
    }

    public TransitRoutingPreference getTransitRoutingPreference() {
        return transitRoutingPreference;
    }

    public TravelMode getTravelMode() {
        return travelMode;
    }

    public Units getUnit() {
        return unit;
    }

    public static final class Builder {

        /**
         * These defaults apply when neither a setter nor the config constructor changes a field;
         * transitRoutingPreference has no default and stays null unless set.
         */
        private TravelMode travelMode = TravelMode.WALKING;
        private Date       departure;
        private Date       arrival;
        private String     language   = "en";
        private ArrayList<Avoid> avoid = new ArrayList();
        private TrafficModel trafficModel = TrafficModel.BEST_GUESS;
        private Units unit = Units.METRIC;
        private ArrayList<TransitMode> transitModes = new ArrayList();
        private TransitRoutingPreference transitRoutingPreference;


        public
        Builder() {

        }

        /**
         * Copies travel mode, time, language and avoids from the config; the traffic model, units,
         * transit modes and routing preference keep their defaults.
         */
        public
        Builder(@NonNull MPDirectionsConfig mpDirectionsConfig) {

            // Only these three exact strings are recognised; any other value, including a
            // lower-case spelling, leaves the default WALKING.
            switch (mpDirectionsConfig.getTravelMode()) {
                case "TRANSIT":
                    travelMode = TravelMode.TRANSIT;
                    break;
                case "BICYCLING":
                    travelMode = TravelMode.BICYCLING;
                    break;
                case "DRIVING":
                    travelMode = TravelMode.DRIVING;
                    break;
            }

            // The single config time fills exactly one of departure or arrival, so a Builder made
            // this way cannot fail the check in build() unless a setter later adds the other time.
            if (mpDirectionsConfig.getIsDeparture()) {
                departure = mpDirectionsConfig.getTime();
            } else {
                arrival = mpDirectionsConfig.getTime();
            }

            language = mpDirectionsConfig.getLanguage();

            // Way types that name a Google avoid (e.g. "tolls") are passed on; the others are
            // indoor way types.
            for (Avoid value : Avoid.values()) {
                // Each avoid constant is compared by its name in lower case under Locale.ROOT, so
                // a way type is passed on only if it matches that lower-case spelling exactly.
                if (mpDirectionsConfig.getAvoidedWayTypes().contains(value.name().toLowerCase(Locale.ROOT))) {
                    avoid.add(value);
                }
            }
        }

        public DirectionsQuerySettings build() {

            // Throws only when both times are set and departure is strictly later; equal times
            // pass, and a missing time skips the check. For example, departure at 2000 ms and
            // arrival at 1000 ms throws.
            if (departure != null && arrival != null && departure.getTime() > arrival.getTime()) {
                throw new IllegalStateException("Directions query arrival time is before departure time!");
            }

            return new DirectionsQuerySettings(travelMode, departure, arrival, language, avoid, trafficModel, unit, transitModes, transitRoutingPreference);
        }

        public
        Builder setArrival(@NonNull Date date) {
            arrival = date;
            return this;
        }

        /**
         * Adds to the avoids already held rather than replacing them, so repeated calls accumulate
         * and a value given twice appears twice.
         */
        public
        Builder setAvoids(@NonNull Avoid... avoid) {
            this.avoid.addAll(Arrays.asList(avoid));
            return this;
        }

        public
        Builder setDeparture(@NonNull Date date) {
            departure = date;
            return this;
        }

        public
        Builder setLanguage(@NonNull String language) {
            this.language = language;
            return this;
        }

        public
        Builder setTrafficModel(@NonNull final TrafficModel model) {
            trafficModel = model;
            return this;
        }

        /**
         * Like setAvoids, this appends to the list, so modes from earlier calls are kept.
         */
        public
        Builder setTransitModes(@NonNull final TransitMode... modes) {
            transitModes.addAll(Arrays.asList(modes));
            return this;
        }

        public
        Builder setTransitModesPreference(@NonNull final TransitRoutingPreference preference) {
            transitRoutingPreference = preference;
            return this;
        }

        public
        Builder setTravelMode(@NonNull TravelMode mode) {
            travelMode = mode;
            return this;
        }

        public
        Builder setUnit(@NonNull final Units unit) {
            this.unit = unit;
            return this;
        }

    }

}
