package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Which nearby locations the directions renderer may name on the label at a leg's end, and how.
 */
public class MPContextualInfoSettings {

    /**
     * What a label shows of the nearby location.
     */
    public enum MPContextualInfoScope {
        /** The location's icon and name. */
        ICON_NAME,
        /** The location's name with the step icon. */
        NAME,
        /** The location's icon with the step text. */
        ICON
    }

    private final List<String> types;
    private final List<String> categories;
    private final double maxDistance;
    private final MPContextualInfoScope contextualInfoScope;

    private MPContextualInfoSettings(Builder builder) {
        this.types = builder.types;
        this.categories = builder.categories;
        this.maxDistance = builder.maxDistance;
        this.contextualInfoScope = builder.contextualInfoScope;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * @return the largest distance in metres from a leg's end to a location that is named
     */
    public double getMaxDistance() {
        return maxDistance;
    }

    public MPContextualInfoScope getContextualInfoScope() {
        return contextualInfoScope;
    }

    public static class Builder {
        private List<String> types = new ArrayList<>();
        private List<String> categories = new ArrayList<>();
        private double maxDistance = 5;
        private MPContextualInfoScope contextualInfoScope = MPContextualInfoScope.ICON_NAME;

        public Builder setTypes(List<String> types) {
            this.types = types;
            return this;
        }

        public Builder setCategories(List<String> categories) {
            this.categories = categories;
            return this;
        }

        public Builder setMaxDistance(double maxDistance) {
            this.maxDistance = maxDistance;
            return this;
        }

        public Builder setContextualInfoScope(MPContextualInfoScope scope) {
            this.contextualInfoScope = scope;
            return this;
        }

        public MPContextualInfoSettings build() {
            return new MPContextualInfoSettings(this);
        }
    }
}
