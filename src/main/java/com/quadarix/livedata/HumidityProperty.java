package com.quadarix.livedata;

import java.util.Locale;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */
public class HumidityProperty extends LiveUpdate {
    /**
     * Relative humidity in percent.
     */
    double relativeHumidity;

    HumidityProperty(double relativeHumidity, LiveUpdate update) {
        super(update);
        this.relativeHumidity = relativeHumidity;
    }

    /**
     * The relative humidity rounded to whole percent, e.g. "45 %".
     */
    public String getRelativeHumidityString() {
        return String.format(Locale.ROOT, "%d %%", Math.round(relativeHumidity));
    }
}
