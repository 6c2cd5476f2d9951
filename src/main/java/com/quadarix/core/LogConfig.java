package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the SDK records analytics events; part of the app config.
 */
class LogConfig {
    @SerializedName("enabled")
    private boolean enabled = true;

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    boolean isEnabled() {
        return enabled;
    }
}
