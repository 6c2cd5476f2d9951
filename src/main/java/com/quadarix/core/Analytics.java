package com.quadarix.core;

import android.content.Context;

import androidx.annotation.Nullable;

/**
 * Records the SDK's analytics events in batches for the current session. A batch is closed and
 * a new one started when it is full or flushed; batches are not sent anywhere.
 */
final class Analytics {
    private static Analytics instance;

    private AnalyticsSession session;
    private EventBatch batch;
    private boolean enabled = true;

    static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    private Analytics() {
    }

    synchronized void init(@Nullable Context context) {
        if (context == null) {
            return;
        }
        session = new AnalyticsSession(context);
        session.startSession();
        String apiKey = QuadaRix.getAPIKey();
        batch = new EventBatch(session, apiKey != null ? apiKey : "");
    }

    synchronized boolean isInitialized() {
        return session != null;
    }

    synchronized void reset() {
        flush();
        if (session != null) {
            session.endSession();
        }
        session = null;
        batch = null;
    }

    /**
     * A null config leaves recording as it is.
     */
    synchronized void configure(@Nullable LogConfig logConfig) {
        if (logConfig != null) {
            enabled = logConfig.isEnabled();
        }
    }

    synchronized void track(LogEvent event) {
        if (!enabled || batch == null || event == null) {
            return;
        }
        if (batch.isFull()) {
            flush();
        }
        batch.addEntry(event);
    }

    synchronized void flush() {
        if (batch != null) {
            batch.markEnd();
            batch = new EventBatch(session, batch.getApiKey());
        }
    }
}
