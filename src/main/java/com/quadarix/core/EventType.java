/*
 * Two kinds of logged entry, which Gson writes as "event" and "debug".
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
enum EventType {
    @SerializedName("event")
    LOG_EVENT,
    @SerializedName("debug")
    DEBUG_LOG
}
