package com.quadarix.core;

import hb.c_2;

import java.util.HashMap;

/**
 * Plain record with package-visible fields and no logic. Boxed types let an absent value stay null
 * instead of becoming 0 or false.
 */
class LocationRecord {
    @SuppressWarnings("unused") @c_2(value = "venue") String venue;
    @SuppressWarnings("unused") @c_2(value = "building") String building;
    @SuppressWarnings("unused") @c_2(value = "floor") String floor;
    @SuppressWarnings("unused") @c_2(value = "anchor") MPPoint anchor;
    @SuppressWarnings("unused") @c_2(value = "name") String name;
    @SuppressWarnings("unused") @c_2(value = "description") String description;
    @SuppressWarnings("unused") @c_2(value = "floorName") String floorName;
    @SuppressWarnings("unused") @c_2(value = "locationType") String locationType;
    @SuppressWarnings("unused") @c_2(value = "externalId") String externalId;
    @SuppressWarnings("unused") @c_2(value = "bookable") Boolean bookable;
    @SuppressWarnings("unused") @c_2(value = "status") Integer status;
    /**
     * activeFrom and activeTo are Long, so either one can be null when not given.
     */
    @SuppressWarnings("unused") @c_2(value = "activeFrom") Long activeFrom;
    @SuppressWarnings("unused") @c_2(value = "activeTo") Long activeTo;
    @SuppressWarnings("unused") @c_2(value = "aliases") String[] aliases;
    @SuppressWarnings("unused") @c_2(value = "imageURL") String imageURL;
    @SuppressWarnings("unused") @c_2(value = "categories") HashMap<String, String> categories;
    @SuppressWarnings("unused") @c_2(value = "contact") HashMap<String, MPDataField> contact;
    @SuppressWarnings("unused") @c_2(value = "fields") HashMap<String, MPDataField> fields;
    @SuppressWarnings("unused") @c_2(value = "type") String type;
    @SuppressWarnings("unused") @c_2(value = "displayRule") MPImmutableDisplayRule displayRule;
    /**
     * locationSettings starts as an object built from null, so it is non-null unless overwritten.
     * All other fields start as null.
     */
    @SuppressWarnings("unused") @c_2(value = "locationSettings") MPLocationSettings locationSettings = new MPLocationSettings(null);
}
