/*
 * Collects LogEvent entries for one analytics session with its session data and key, under the
 * Gson field names shown. A batch counts as full after 2000 entries or 60 seconds from creation,
 * and markEnd stamps its end time.
 */
package com.quadarix.core;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics POJO package.
 */
class EventBatch {

    @SerializedName("sessionData")
    private final AnalyticsSession sessionData;

    @SerializedName ("sessionId")
    private final String sessionId;

    @SerializedName("packageStart")
    private final long startTime;

    @SerializedName("packageEnd")
    private long endTime;

    @SerializedName("entries")
    private final List<LogEvent> entries = new ArrayList<>(2000);

    @SerializedName ("apiKey")
    private final String apiKey;

    void markEnd() {
        endTime = System.currentTimeMillis();
    }

    void addEntry(@NonNull LogEvent logEvent) {
        // Adds are serialized by locking on the batch itself.
        synchronized (this) {
            entries.add(logEvent);
        }
    }
    EventBatch(@NonNull AnalyticsSession sessionData, @NonNull String apiKey) {
        this.sessionData = sessionData;
        // The session id is the creation time in milliseconds, as text.
        this.sessionId = String.valueOf(System.currentTimeMillis());
        this.startTime = System.currentTimeMillis();
        this.apiKey = apiKey;
    }

    String getApiKey() {
        return apiKey;
    }

    String getSessionId() {
        return sessionId;
    }

    AnalyticsSession getSessionData() {
        return sessionData;
    }

    boolean isFull() {
        // A batch started 60000 ms ago is full even if it holds a single entry.
        return (entries.size() >= 2000) || ((System.currentTimeMillis() - startTime) >= 60000L);
    }
}
