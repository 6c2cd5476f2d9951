// Replaces the native common core (micommon): plain-Java stand-in, own code.
package com.mapspeople.micommon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The location service: keeps the registered sources' locations by index, follows their updates
 * and deletions, and answers queries. Every read and write of the store holds its lock, because
 * updates arrive on the location thread while queries may run on the render thread.
 */
final class LocationIndex implements MILocationService, MILocationsObserver {
    private final Object lock = new Object();
    private final LinkedHashMap<Integer, MILocation> locations = new LinkedHashMap<>();
    private final HashMap<Integer, MIGroup> groups = new HashMap<>();
    private final ArrayList<MILocationSource> sources = new ArrayList<>();

    @Override
    public void registerLocationSources(ArrayList<MILocationSource> newSources) {
        final ArrayList<MILocationSource> old;
        synchronized (lock) {
            old = new ArrayList<>(sources);
            sources.clear();
            locations.clear();
            for (MILocationSource source : newSources) {
                if (source != null && !sources.contains(source)) {
                    sources.add(source);
                }
            }
        }
        for (MILocationSource source : old) {
            source.removeLocationsObserver(this);
        }
        // Observe first, then pull, so no change between the two is missed; a later update of the
        // same location replaces the pulled one by index.
        for (MILocationSource source : newSources) {
            if (source != null) {
                source.addLocationsObserver(this);
                onLocationsUpdated(source.getLocations(), source);
            }
        }
    }

    @Override
    public void setGroups(ArrayList<MIGroup> newGroups) {
        synchronized (lock) {
            groups.clear();
            for (MIGroup group : newGroups) {
                groups.put(group.getIndex(), group);
            }
        }
    }

    @Override
    public void onLocationsUpdated(ArrayList<MILocation> updated, MILocationSource source) {
        if (updated == null) {
            return;
        }
        synchronized (lock) {
            for (MILocation location : updated) {
                locations.put(location.getIndex(), location);
            }
        }
    }

    @Override
    public void onLocationsDeleted(ArrayList<Integer> indexes, MILocationSource source) {
        if (indexes == null) {
            return;
        }
        synchronized (lock) {
            for (Integer index : indexes) {
                locations.remove(index);
            }
        }
    }

    /**
     * Indexes of the active locations that pass the filter and contain every word of the query
     * text. With a near point the nearest come first; otherwise, with text, name matches rank
     * before other matches; else the order is the order the locations arrived in. Skip and take
     * apply last.
     */
    @Override
    public ArrayList<Integer> getLocations(MIQueryCriteria query, MIFilterCriteria filter) {
        final String text = query == null || query.getQuery() == null
                ? "" : query.getQuery().trim().toLowerCase(Locale.ROOT);
        final String[] words = text.isEmpty() ? new String[0] : text.split("\\s+");
        final MICoordinate near = query == null ? null : query.getNear();

        final ArrayList<MILocation> hits = new ArrayList<>();
        final HashMap<MILocation, Integer> rank = new HashMap<>();
        synchronized (lock) {
            for (MILocation location : locations.values()) {
                if (!passes(location, filter)) {
                    continue;
                }
                final int textRank = words.length == 0 ? 0 : textRank(location, text, words);
                if (textRank >= 0) {
                    hits.add(location);
                    rank.put(location, textRank);
                }
            }
        }

        if (near != null) {
            final HashMap<MILocation, Double> distances = new HashMap<>();
            for (MILocation location : hits) {
                distances.put(location, GeoUtil.distance(near, location.getGeometry().getPosition()));
            }
            Collections.sort(hits, (a, b) -> Double.compare(distances.get(a), distances.get(b)));
        } else if (words.length > 0) {
            Collections.sort(hits, (a, b) -> Integer.compare(rank.get(a), rank.get(b)));
        }

        final int skip = filter == null ? 0 : Math.max(0, filter.getSkip());
        final int take = filter == null || filter.getTake() < 0 ? Integer.MAX_VALUE : filter.getTake();
        final ArrayList<Integer> result = new ArrayList<>();
        for (int i = skip; i < hits.size() && result.size() < take; i++) {
            result.add(hits.get(i).getIndex());
        }
        return result;
    }

    private static boolean passes(MILocation location, MIFilterCriteria filter) {
        if (!location.getStatus().contains(MILocationStatus.ACTIVE)
                || location.getStatus().contains(MILocationStatus.FORCEINACTIVE)) {
            return false;
        }
        if (filter == null) {
            return location.getStatus().contains(MILocationStatus.SEARCHABLE);
        }
        if (!filter.getIgnoreSearchableStatus() && !location.getStatus().contains(MILocationStatus.SEARCHABLE)) {
            return false;
        }
        if (filter.getTypes() != null && !filter.getTypes().contains(location.getPoiTypeIndex())) {
            return false;
        }
        if (filter.getCategories() != null && Collections.disjoint(filter.getCategories(), location.getCategories())) {
            return false;
        }
        if (filter.getFloor() != Integer.MAX_VALUE && location.getFloor() != (float) filter.getFloor()) {
            return false;
        }
        return filter.getBounds() == null || GeoUtil.intersects(filter.getBounds(), location.getGeometry().getBounds());
    }

    /**
     * -1 when some word is found nowhere; else 0 for a name equal to the text, 1 for a name
     * starting with it, 2 for a name containing it, 3 for any other match. Words are looked for in
     * the text properties (name, external id, fields), the aliases, and the names and aliases of
     * the location's categories.
     */
    private int textRank(MILocation location, String text, String[] words) {
        final List<String> values = new ArrayList<>();
        String name = "";
        for (MITextProperty property : location.getTextProperties()) {
            if (property.getValue() == null) {
                continue;
            }
            final String value = property.getValue().toLowerCase(Locale.ROOT);
            if ("name".equals(property.getKey())) {
                name = value;
            }
            values.add(value);
        }
        for (String alias : location.getAliases()) {
            values.add(alias.toLowerCase(Locale.ROOT));
        }
        for (Integer category : location.getCategories()) {
            final MIGroup group = groups.get(category);
            if (group != null && group.getStatus().contains(MILocationStatus.ACTIVE)) {
                for (MITextProperty groupName : group.getNames()) {
                    values.add(groupName.getValue().toLowerCase(Locale.ROOT));
                }
                for (String alias : group.getAliases()) {
                    values.add(alias.toLowerCase(Locale.ROOT));
                }
            }
        }
        for (String word : words) {
            boolean found = false;
            for (String value : values) {
                if (value.contains(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return -1;
            }
        }
        if (name.equals(text)) {
            return 0;
        }
        return name.startsWith(text) ? 1 : name.contains(text) ? 2 : 3;
    }
}
