/*
 * Models a concrete live-data topic as seven slash-separated levels: dataset, venue, building,
 * floor, room, location and domain type. The string constructor splits a topic and fills the
 * levels by position. topicString rebuilds a seven-part string with "_" for unset levels. Equality
 * compares all seven fields, or defers to TopicMatcher when the argument is a LiveTopicCriteria.
 * The protected setters are the only writers, shared by the parser here and by LiveTopicCriteria
 * and its builder.
 */
package com.quadarix.livedata;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Objects;

public class LiveTopic implements MPLiveTopic {

    /**
     * Level 0 of the slash-separated path; the next six fields hold levels 1 to 6 in declaration
     * order.
     */
    private String dataset;
    private String venue;
    private String building;
    private String floor;
    private String room;
    private String location;
    private String domainType;

    LiveTopic() {}

    /**
     * Fills levels by position only: components past the seventh are ignored and missing ones stay
     * null, so "occ/v1/b2" sets only dataset, venue and building.
     */
    LiveTopic(String topic) {
        String[] components = TextUtils.split(topic, "/");
        int count = components.length;
        for (int i = 0; i < count; ++i) {
            assignComponent(i, components[i]);
        }
    }

    private void assignComponent(int index, String component) {
        switch (index) {
            case 0:
                setDataset(component);
                break;
            case 1:
                setVenue(component);
                break;
            case 2:
                setBuilding(component);
                break;
            case 3:
                setFloor(component);
                break;
            case 4:
                setRoom(component);
                break;
            case 5:
                setLocation(component);
                break;
            case 6:
                setDomainType(component);
                break;
        }
    }

    @Override
    public boolean isMultiLevelWildcard() {
        return false;
    }

    @Override
    public String topicString() {
        // Always seven components, so the example above yields "occ/v1/b2/_/_/_/_"; dataset has no
        // "_" fallback.
        ArrayList<String> components = new ArrayList<>(8);
        components.add(dataset);
        components.add(venue != null ? venue : "_");
        components.add(building != null ? building : "_");
        components.add(floor != null ? floor : "_");
        components.add(room != null ? room : "_");
        components.add(location != null ? location : "_");
        components.add(domainType != null ? domainType : "_");

        return TextUtils.join("/", components);
    }

    @Override
    public boolean matchesCriteria(MPLiveTopic topic) {
        // Plain string equality of the two topicString results, so wildcards in the argument are
        // compared as literal text.
        return topic.topicString().equals(topicString());
    }

    /**
     * Chosen only when the argument's static type is LiveTopicCriteria; the matching rules live in
     * TopicMatcher.
     */
    public boolean matchesCriteria(LiveTopicCriteria criteria) {
        return TopicMatcher.matches(criteria, this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // Must come before the LiveTopic branch, since a LiveTopicCriteria is also a LiveTopic and
        // would otherwise be compared field by field.
        if (obj instanceof LiveTopicCriteria) {
            return matchesCriteria((LiveTopicCriteria) obj);
        }

        if (obj instanceof LiveTopic) {
            LiveTopic other = (LiveTopic) obj;
            // Two nulls count as equal for TextUtils.equals.
            return !(!TextUtils.equals(other.dataset, dataset) ||
                    !TextUtils.equals(other.venue, venue) ||
                    !TextUtils.equals(other.building, building) ||
                    !TextUtils.equals(other.floor, floor) ||
                    !TextUtils.equals(other.room, room) ||
                    !TextUtils.equals(other.location, location) ||
                    !TextUtils.equals(other.domainType, domainType));
        }

        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataset, venue, building, floor, room, location, domainType);
    }

    public String getBuilding() {
        return building;
    }

    public String getDataset() {
        return dataset;
    }

    @Override
    public String getDomainType() {
        return domainType;
    }

    public String getFloor() {
        return floor;
    }

    public String getLocation() {
        return location;
    }

    public String getRoom() {
        return room;
    }

    public String getVenue() {
        return venue;
    }

    protected void setBuilding(String building) {
        this.building = building;
    }

    protected void setDataset(String dataset) {
        this.dataset = dataset;
    }

    protected void setDomainType(String domainType) {
        this.domainType = domainType;
    }

    protected void setFloor(String floor) {
        this.floor = floor;
    }

    protected void setLocation(String location) {
        this.location = location;
    }

    protected void setRoom(String room) {
        this.room = room;
    }

    protected void setVenue(String venue) {
        this.venue = venue;
    }
}
