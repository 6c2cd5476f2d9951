package com.quadarix.core;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * IndoorAtlas position provider configuration.
 */
public class MPIndoorAtlasConfig implements MPPositionProviderConfig {
    @SerializedName("key") private String key;
    @SerializedName("secret") private String secret;
    @SerializedName("priority") private Integer priority;
    /**
     * Null when absent, in which case getMappedFloorIndex returns null for every floor.
     */
    @SerializedName("floorMapping") private Map<String, Integer> floorMapping;

    /**
     * IndoorAtlas key.
     *
     * @return IndoorAtlas key.
     */
    public String getKey() {
        return this.key;
    }

    /**
     * Returns the IndoorAtlas floor index mapped to a given QuadaRix floor index,
     * or null if no mapping exists.
     */
    public Integer getMappedFloorIndex(int mpFloorIndex) {
        // Mapping keys are decimal strings, so floor index -1 is looked up under "-1".
        String mpFloor = String.valueOf(mpFloorIndex);
        if (this.floorMapping != null  &&  this.floorMapping.containsKey(mpFloor)) {
            return this.floorMapping.get(mpFloor);
        }

        return null;
    }

    /**
     * Priority for position provider selection.
     *
     * @return Priority for position provider selection.
     */
    @Override
    public int getPriority() {
        // An unset priority falls back to Integer.MAX_VALUE, 2147483647, instead of failing on
        // unboxing.
        return this.priority != null ? this.priority : Integer.MAX_VALUE;
    }

    /**
     * IndoorAtlas secret.
     *
     * @return IndoorAtlas secret.
     */
    public String getSecret() {
        return this.secret;
    }

}
