package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Class defining properties such as start and end time, distance and duration.
 */
public class MPRouteProperty {

    /**
     * The unit depends on use: MPRouteLeg treats distance as meters and duration as seconds.
     */
    @SerializedName("value")
    private float value;

    @SerializedName("text")
    private String text;

    @SerializedName("time_zone")
    private String timeZone;

    public MPRouteProperty(float value, String textVal, String timeZone) {
        this.value = value;
        this.text = textVal;
        this.timeZone = timeZone;
    }

    /**
     * Only the value is set, so getText and getTimeZone return null.
     */
    public MPRouteProperty(float value) {
        this.value = value;
    }

    /**
     * Copy constructor.
     *
     * @param from route property to copy data from.
     */
    public MPRouteProperty(MPRouteProperty from) {
        // The strings are shared with the source.
        this.value = from.value;
        this.text = from.text;
        this.timeZone = from.timeZone;
    }

    /**
     * @return A string representation of the property with additional information.
     */
    public String getText() {
        return text;
    }

    /**
     * Get the time zone associated with the value of the property.
     *
     * @return The property time zone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * @return The value of the property as float.
     */
    public float getValue() {
        return value;
    }

    /**
     * Updates the value of the property.
     *
     * @param v The new value of the property.
     */
    public void setValue(float v) {
        this.value = v;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
