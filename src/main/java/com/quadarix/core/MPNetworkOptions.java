/*
 * Immutable timeout settings made through the nested Builder. Each build() copies the builder's
 * current values, so one builder can produce several options objects.
 */
package com.quadarix.core;

/**
 * Timeouts, in milliseconds, for the SDK's HTTP requests.
 */
public class MPNetworkOptions {
    private final long connectionTimeout;
    private final long readTimeout;

    private MPNetworkOptions(long connectionTimeout, long readTimeout) {
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        /**
         * Both timeouts default to 60000 ms, which is 60 seconds, when no setter is called.
         */
        private long connectionTimeout = 60000;
        private long readTimeout = 60000;

        /**
         * Setters return the builder so calls can be chained before build().
         */
        public Builder setConnectionTimeout(long milliseconds) {
            this.connectionTimeout = milliseconds;
            return this;
        }

        public Builder setReadTimeout(long milliseconds) {
            this.readTimeout = milliseconds;
            return this;
        }

        public MPNetworkOptions build() {
            return new MPNetworkOptions(connectionTimeout, readTimeout);
        }
    }
}
