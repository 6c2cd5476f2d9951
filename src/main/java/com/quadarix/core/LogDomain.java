/*
 * Groups log entries by feature area, from app lifetime and configuration to search, directions,
 * live data, location sources, map and dataset manager; Gson writes the snake_case SerializedName
 * strings.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
enum LogDomain {
    @SerializedName("app_life_time")
    APP_LIFE_TIME,
    @SerializedName("configuration")
    CONFIGURATION,
    @SerializedName("search")
    SEARCH,
    @SerializedName("directions")
    DIRECTIONS,
    @SerializedName("live_data")
    LIVE_DATA,
    @SerializedName("location_sources")
    LOCATION_SOURCES,
    @SerializedName("map")
    MAP,
    @SerializedName("dataset_manager")
    DATASET_MANAGER
}
