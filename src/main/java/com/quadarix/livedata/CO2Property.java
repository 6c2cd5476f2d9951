package com.quadarix.livedata;

/**
 * This object inherits all properties from the general object, e.g. domainType and timestamp
 */
public class CO2Property extends LiveUpdate {
    /**
     * CO2 level in parts per million.
     */
    double co2Level;

    CO2Property(double co2Level, LiveUpdate update) {
        super(update);
        this.co2Level = co2Level;
    }

    public double getPPM() {
        return co2Level;
    }
}
