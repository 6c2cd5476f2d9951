package com.quadarix.core;

import androidx.annotation.Nullable;

import com.mapspeople.micommon.MIQueryCriteria;

/**
 * A location query: free text (matched against names, aliases, external ids and field values) and
 * a point the results are ordered by distance to. An empty query matches every location.
 */
public final class MPQuery {

    /**
     * What the location service is asked.
     */
    final MIQueryCriteria criteria;
    private final String key;

    public MPQuery() {
        this(new Builder());
    }

    private MPQuery(Builder builder) {
        criteria = new MIQueryCriteria(builder.query, builder.near == null ? null : builder.near.getMICoordinate());
        key = (builder.query != null ? "q" : "") + (builder.near != null ? "n" : "");
    }

    /**
     * The parts this query uses, for analytics: "q" for text, "n" for a near point; empty if none.
     */
    public String getKey() {
        return key;
    }

    public static final class Builder {
        private String query;
        private MPPoint near;

        public Builder setQuery(@Nullable String query) {
            this.query = query == null || query.trim().isEmpty() ? null : query;
            return this;
        }

        public Builder setNear(@Nullable MPPoint near) {
            this.near = near;
            return this;
        }

        public MPQuery build() {
            return new MPQuery(this);
        }
    }
}
