/*
 * Position-provider settings read from JSON: a tenant id and an optional priority.
 */
package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Cisco DNA position provider configuration.
 */
public class MPCiscoDNAConfig implements MPPositionProviderConfig {
    @SerializedName("tenantId") private String tenantId;
    @SerializedName("priority") private Integer priority;

    /**
     * Cisco DNA tenant id.
     */
    public String getTenantId() {
        return tenantId;
    }

    @Override
    public int getPriority() {
        // When the JSON has no priority, Integer.MAX_VALUE is reported instead.
        return priority != null ? priority : Integer.MAX_VALUE;
    }
}
