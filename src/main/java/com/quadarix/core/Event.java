/*
 * Lists the kinds of event that can be logged, from SDK load, foreground and background changes
 * and settings changes to searches, directions, live data, map clicks, clustering, location
 * sources and dataset changes. Gson writes each constant as the string in its SerializedName, not
 * as the constant's own name, so renaming a constant leaves the JSON unchanged while editing an
 * annotation value changes it.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
enum Event {
    @SerializedName("sdk_loaded")
    SDK_LOADED,
    @SerializedName("quadarix_instantiated")
    QUADARIX_INSTANTIATED,
    @SerializedName("entered_foreground")
    ENTERED_FOREGROUND,
    @SerializedName("entered_background")
    ENTERED_BACKGROUND,
    @SerializedName("language_changed")
    LANGUAGE_CHANGED,
    @SerializedName("offline_mode_changed")
    OFFLINE_MODE_CHANGED,
    @SerializedName("search_performed")
    SEARCH_PERFORMED,
    @SerializedName("directions_requested")
    DIRECTIONS_PERFORMED,
    @SerializedName("directions_rendered")
    DIRECTIONS_RENDERED,
    @SerializedName("subscription_started")
    SUBSCRIPTION_STARTED,
    @SerializedName("subscription_stopped")
    SUBSCRIPTION_STOPPED,
    @SerializedName("livedata_enabled_for_map")
    LIVEDATEA_ENABLED_FOR_MAP,
    @SerializedName("map_clicked")
    MAP_CLICKED,
    @SerializedName("clustering_enabled")
    CLUSTERING_ENABLED,
    @SerializedName("location_sources_registered")
    LOCATION_SOURCES_REGISTERED,
    @SerializedName("dataset_added")
    DATASET_ADDED,
    @SerializedName("dataset_removed")
    DATASET_REMOVED,
    @SerializedName("dataset_synchronized")
    DATASET_SYNCHRONIZED
}
