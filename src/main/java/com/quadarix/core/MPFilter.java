package com.quadarix.core;

import androidx.annotation.Nullable;

import com.mapspeople.micommon.MIFilterCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a location query by POI types, categories (keys), floor, map extent and searchable
 * status, and pages the results with skip and take. Types and categories are resolved to the
 * location service's indexes when the filter is built, so build it once the data is loaded; names
 * that are not known then match nothing.
 */
public final class MPFilter {

    /**
     * What the location service is asked.
     */
    final MIFilterCriteria criteria;
    private final String key;

    public MPFilter() {
        this(new Builder());
    }

    private MPFilter(Builder builder) {
        final LocationDataManager service = QuadaRix.getInstance().getLocationService();
        ArrayList<Integer> types = null;
        if (builder.types != null) {
            types = new ArrayList<>();
            for (String type : builder.types) {
                final int index = service == null ? -1 : service.indexOfPoiType(type);
                if (index != -1) {
                    types.add(index);
                }
            }
        }
        ArrayList<Integer> categories = null;
        if (builder.categories != null) {
            categories = new ArrayList<>();
            for (String category : builder.categories) {
                final int index = service == null ? -1 : service.indexOfAdministrativeId(category);
                if (index != -1) {
                    categories.add(index);
                }
            }
        }
        criteria = new MIFilterCriteria(categories, types, builder.floorIndex,
                builder.mapExtend == null ? null : builder.mapExtend.toCoordinateBounds(),
                builder.take, builder.skip, builder.ignoreSearchableStatus);
        key = (categories != null ? "c" : "") + (types != null ? "t" : "")
                + (builder.floorIndex != Integer.MAX_VALUE ? "f" : "") + (builder.mapExtend != null ? "m" : "")
                + (builder.skip > 0 ? "s" : "") + (builder.take >= 0 ? "k" : "");
    }

    /**
     * The parts this filter uses, for analytics: "c" categories, "t" types, "f" floor, "m" map
     * extent, "s" skip, "k" take; empty if none.
     */
    public String getKey() {
        return key;
    }

    public static final class Builder {
        private List<String> types;
        private List<String> categories;
        private int floorIndex = Integer.MAX_VALUE;
        private MPMapExtend mapExtend;
        private boolean ignoreSearchableStatus;
        private int take = -1;
        private int skip;

        /**
         * Keeps locations of one of these POI types. Null or empty leaves the types open.
         */
        public Builder setTypes(@Nullable List<String> types) {
            this.types = types == null || types.isEmpty() ? null : new ArrayList<>(types);
            return this;
        }

        /**
         * Keeps locations in at least one of these categories. Null or empty leaves them open.
         */
        public Builder setCategories(@Nullable List<String> categories) {
            this.categories = categories == null || categories.isEmpty() ? null : new ArrayList<>(categories);
            return this;
        }

        /**
         * Keeps locations on this floor; Integer.MAX_VALUE (the default) means every floor.
         */
        public Builder setFloorIndex(int floorIndex) {
            this.floorIndex = floorIndex;
            return this;
        }

        /**
         * Keeps locations whose bounds meet this extent.
         */
        public Builder setMapExtend(@Nullable MPMapExtend mapExtend) {
            this.mapExtend = mapExtend;
            return this;
        }

        /**
         * With true, locations that are not searchable are found too.
         */
        public Builder setIgnoreLocationSearchableStatus(boolean ignore) {
            this.ignoreSearchableStatus = ignore;
            return this;
        }

        /**
         * The most results to return; negative (the default) means all.
         */
        public Builder setTake(int take) {
            this.take = take;
            return this;
        }

        /**
         * How many of the ordered results to leave out first.
         */
        public Builder setSkip(int skip) {
            this.skip = skip;
            return this;
        }

        public MPFilter build() {
            return new MPFilter(this);
        }
    }
}
