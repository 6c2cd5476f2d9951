/*
 * Holds one live-data message as deserialized by Gson and offers typed views of its property map.
 * Each typed getter reads one or two keys through getLiveValueForKey. When the keys are present,
 * it wraps the value in a property object built with the copy constructor, so the view carries the
 * same id, topic, timestamp and position. A separate constructor turns a CiscoDNAEntry into an
 * update whose position is the entry itself.
 */
package com.quadarix.livedata;
import com.google.gson.annotations.SerializedName;

import com.quadarix.core.MPPoint;
import com.quadarix.core.MPPositionResultInterface;

import com.google.gson.internal.LinkedTreeMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The mqtt data entry
 */
public class LiveUpdate {

    @SerializedName("id")
    private String id;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("topic")
    private String topic;

    @SerializedName("originSourceId")
    private String originSourceId;

    @SerializedName("domainType")
    private String domainType;

    /**
     * Gson stores JSON numbers in this Object-valued map as Double and nested objects as
     * LinkedTreeMap, which is why the getters cast through double.
     */
    @SerializedName("properties")
    private HashMap<String, Object> properties = new HashMap<>();

    @SerializedName("position")
    private MPPositionResultInterface position;

    LiveUpdate() {
    }

    // Copy constructor
    LiveUpdate(LiveUpdate other) {
        this.id = other.getId();
        this.topic = other.getTopic();
        this.originSourceId = other.getOriginSourceId();
        this.domainType = other.getDomainType();
        // Shares the source's map rather than copying it, so a property object and its source see
        // the same entries.
        this.properties = other.getProperties();
        this.timestamp = other.getTimestamp();
        this.position = other.getPositionResult();
    }

    LiveUpdate(final CiscoDNAEntry entry) {
        // The entry serves directly as the position result; its device and tenant ids are also put
        // into properties so key lookups see them.
        position = entry;
        id = entry.getDeviceId();
        properties.put("deviceId", entry.getDeviceId());
        properties.put("tenantId", entry.getTennantId());
    }

    private String getTimestamp() {
        return timestamp;
    }

    public AvailabilityProperty getAvailabilityProperty() {
        if (getLiveValueForKey("available") != null) {
            boolean value = (boolean) getLiveValueForKey("available");
            return new AvailabilityProperty(value, this);
        }
        return null;
    }

    public CO2Property getCO2Property() {
        if (getLiveValueForKey("co2Level") != null) {
            double co2Level = (double) getLiveValueForKey("co2Level");
            return new CO2Property(co2Level, this);
        }
        return null;
    }

    public CountProperty getCountProperty() {
        if (getLiveValueForKey("count") != null) {
            // Truncates toward zero: a count of 3.9 becomes 3.
            int count = (int) (double) getLiveValueForKey("count");
            return new CountProperty(count, this);
        }
        return null;
    }

    public String getDomainType(){
        return domainType;
    }

    public HumidityProperty getHumidityProperty() {
        if (getLiveValueForKey("relativeHumidity") != null) {
            double value = (double) getLiveValueForKey("relativeHumidity");
            return new HumidityProperty(value, this);
        }
        return null;
    }

    public String getId() {
        return id;
    }

    /**
     * Falls back to the current time's Date.toString when the message had no timestamp, so the
     * text format differs between the two cases.
     */
    public String getLastModified() {
        if (timestamp != null) {
            return timestamp;
        } else {
            return new Date().toString();
        }
    }

    public long getLastModifiedTimestamp() {
        // The pattern has no zone field and no zone is set, so the text is read in the device's
        // default time zone. Any trailing text such as a "Z" is left unparsed. A missing timestamp
        // yields the current time; unparsable text yields 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ROOT);

        Date date;
        try {
            date = timestamp != null ? format.parse(timestamp) : new Date();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        return date.getTime();
    }

    public Object getLiveValueForKey(String key) {
        // Coordinates arrive as a nested map. An MPPoint is returned only when both latitude and
        // longitude are present; otherwise the raw map value is returned below.
        if (key.equals("coordinates")) {
            LinkedTreeMap coords = (LinkedTreeMap) getProperties().get("coordinates");
            if (coords != null && coords.get("latitude") != null && coords.get("longitude") != null) {
                double lat = (double) coords.get("latitude");
                double lng = (double) coords.get("longitude");
                return new MPPoint(lat, lng);
            }
        }

        return getProperties().get(key);
    }

    public OccupancyProperty getOccupancyProperties() {
        // Both keys must be present, and each is truncated to int.
        if (getLiveValueForKey("nrOfPeople") != null && getLiveValueForKey("capacity") != null) {
            int nrOfPeople = (int) (double) getLiveValueForKey("nrOfPeople");
            int capacity = (int) (double) getLiveValueForKey("capacity");
            return new OccupancyProperty(nrOfPeople, capacity, this);
        }
        return null;
    }

    public String getOriginSourceId() {
        return originSourceId;
    }

    public PositionProperty getPositionProperty() {
        if (getLiveValueForKey("floor") != null && getLiveValueForKey("coordinates") != null) {
            int floor = (int) (double) getLiveValueForKey("floor");
            MPPoint coordinates = (MPPoint) getLiveValueForKey("coordinates");
            return new PositionProperty(floor, coordinates, this);
        }
        return null;
    }

    public MPPositionResultInterface getPositionResult() {
        return position;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public TemperatureProperty getTemperatureProperty() {
        if (getLiveValueForKey("temperature") != null) {
            // Truncated rather than rounded, so 295.9 becomes 295 before TemperatureProperty
            // converts units.
            int temperature = (int) (double) getLiveValueForKey("temperature");
            return new TemperatureProperty(temperature, this);
        }
        return null;
    }

    public String getTopic() {
        return topic;
    }
}
