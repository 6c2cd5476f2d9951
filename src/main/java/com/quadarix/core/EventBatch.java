package com.quadarix.core;

import androidx.annotation.NonNull;

import hb.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Analytics POJO package.
 */
class EventBatch {

    @c_2("sessionData")
    private final AnalyticsSession sessionData;

    @c_2 ("sessionId")
    private final String sessionId;

    @c_2("packageStart")
    private final long startTime;

    @c_2("packageEnd")
    private long endTime;

    /**
     * The initial capacity matches the 2000-entry limit checked in isFull.
     */
    @c_2("entries")
    private final List<AnalyticsLogEvent> entries = new ArrayList<>(2000);

    @c_2 ("apiKey")
    private final String apiKey;

    void markEnd() {
        endTime = System.currentTimeMillis();
    }

    void addEntry(@NonNull AnalyticsLogEvent logEvent) {
        synchronized (this) {
            entries.add(logEvent);
        }
    }
    EventBatch(@NonNull AnalyticsSession sessionData, @NonNull String apiKey) {
        this.sessionData = sessionData;
        // The session id and the start time come from separate clock reads, so they can differ by
        // a millisecond.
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

    /**
     * A batch counts as full once it holds 2000 entries or is 60 s old, whichever happens first.
     */
    boolean isFull() {
        return (entries.size() >= 2000) || ((System.currentTimeMillis() - startTime) >= 60000L);
    }
}
