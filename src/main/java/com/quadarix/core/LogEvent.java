/*
 * Builds one log entry for JSON output. create sets the domain and event, and chained addParameter
 * calls fill the parameter map. The log type and the ISO-8601 date are fixed when the object is
 * constructed, not when it is sent.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

class LogEvent {
    @SuppressWarnings("unused")
    @SerializedName(value = "name")
    private Event event;

    @SerializedName(value = "domain")
    private LogDomain domain;

    @SerializedName(value = "parameters")
    private final HashMap<String, String> parameters = new HashMap<>();

    @SuppressWarnings("unused")
    @SerializedName(value = "logType")
    private EventType logType = EventType.LOG_EVENT;

    @SerializedName(value = "date")
    private String date = DateUtils.formatNowIso8601();

    private LogEvent() { }

    static LogEvent create(LogDomain domain, Event event) {
        LogEvent entry = new LogEvent();
        entry.event = event;
        entry.domain = domain;

        return entry;
    }

    LogEvent addParameter(String key, String val) {
        // A repeated key replaces the earlier value.
        parameters.put(key, val);
        return this;
    }
}
