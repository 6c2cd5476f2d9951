package com.quadarix.livedata;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */
public class AvailabilityProperty extends LiveUpdate {
    boolean available;

    AvailabilityProperty(boolean available, LiveUpdate update) {
        super(update);
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }
}
