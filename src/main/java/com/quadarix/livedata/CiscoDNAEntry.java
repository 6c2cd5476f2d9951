/*
 * Maps one device position record, filled in by Gson, onto the position result interface so a live
 * update can carry it as its position. Latitude, longitude and accuracy come straight from the
 * record; the floor is optional, and bearing is never reported.
 */
package com.quadarix.livedata;

import com.google.gson.annotations.SerializedName;
import com.quadarix.core.MPPoint;
import com.quadarix.core.MPPositionResultInterface;

/**
 * A device position published on the "ciscodna" dataset. It serves as the position result of the
 * live update made from it.
 */
class CiscoDNAEntry implements MPPositionResultInterface {
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("tenantId")
    private String tenantId;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * Boxed so that a record without floorIndex leaves it null, since Gson skips absent fields;
     * hasFloor, getFloorIndex and getPoint all branch on that null.
     */
    @SerializedName("floorIndex")
    private Integer floorIndex;
    @SerializedName("accuracy")
    private float accuracy;

    String getDeviceId() {
        return deviceId;
    }

    String getTennantId() {
        return tenantId;
    }

    @Override
    public MPPoint getPoint() {
        return floorIndex != null ? new MPPoint(latitude, longitude, floorIndex) : new MPPoint(latitude, longitude);
    }

    @Override
    public boolean hasFloor() {
        return floorIndex != null;
    }

    @Override
    public int getFloorIndex() {
        // A missing floor reads as 0, so check hasFloor first.
        return floorIndex != null ? floorIndex : 0;
    }

    @Override
    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public boolean hasBearing() {
        return false;
    }

    @Override
    public float getBearing() {
        return 0;
    }
}
