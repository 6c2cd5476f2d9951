/*
 * Plain data holder for one location as Gson reads it from JSON, with each field bound to its JSON
 * key through SerializedName. A field whose key is absent stays null, except locationSettings,
 * which has a default. The class has no explicit constructor, so Gson creates it through the
 * implicit no-argument one and the field initializers run first.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

class LocationRecord {
    @SuppressWarnings("unused") @SerializedName(value = "venue") String venue;
    @SuppressWarnings("unused") @SerializedName(value = "building") String building;
    @SuppressWarnings("unused") @SerializedName(value = "floor") String floor;
    @SuppressWarnings("unused") @SerializedName(value = "anchor") MPPoint anchor;
    @SuppressWarnings("unused") @SerializedName(value = "name") String name;
    @SuppressWarnings("unused") @SerializedName(value = "description") String description;
    @SuppressWarnings("unused") @SerializedName(value = "floorName") String floorName;
    @SuppressWarnings("unused") @SerializedName(value = "locationType") String locationType;
    @SuppressWarnings("unused") @SerializedName(value = "externalId") String externalId;
    /**
     * The boxed types used here and for status, activeFrom and activeTo let a missing key stay
     * null instead of becoming false or 0.
     */
    @SuppressWarnings("unused") @SerializedName(value = "bookable") Boolean bookable;
    @SuppressWarnings("unused") @SerializedName(value = "status") Integer status;
    @SuppressWarnings("unused") @SerializedName(value = "activeFrom") Long activeFrom;
    @SuppressWarnings("unused") @SerializedName(value = "activeTo") Long activeTo;
    @SuppressWarnings("unused") @SerializedName(value = "aliases") String[] aliases;
    @SuppressWarnings("unused") @SerializedName(value = "imageURL") String imageURL;
    @SuppressWarnings("unused") @SerializedName(value = "categories") HashMap<String, String> categories;
    @SuppressWarnings("unused") @SerializedName(value = "contact") HashMap<String, MPDataField> contact;
    @SuppressWarnings("unused") @SerializedName(value = "fields") HashMap<String, MPDataField> fields;
    @SuppressWarnings("unused") @SerializedName(value = "type") String type;
    @SuppressWarnings("unused") @SerializedName(value = "displayRule") MPImmutableDisplayRule displayRule;
    /**
     * Set at runtime for locations the SDK makes itself (e.g. "cluster"); not read from JSON.
     */
    transient String customType;
    /**
     * Starts as an MPLocationSettings built from null, so it stays non-null when the JSON has no
     * locationSettings key. An explicit JSON null still replaces it with null.
     */
    @SuppressWarnings("unused") @SerializedName(value = "locationSettings") MPLocationSettings locationSettings = new MPLocationSettings(null);
}
