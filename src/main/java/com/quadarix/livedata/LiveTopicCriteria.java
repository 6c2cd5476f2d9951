/*
 * A subscription filter built on LiveTopic's seven levels, where "+" marks one level as any value
 * and a trailing run of them becomes "#". The builder sets each level to an id or "+", and build
 * fills unset levels with "+". The result is reparsed from its own collapsed topicString, so the
 * returned object holds that collapsed form. Matching against a LiveTopic goes to TopicMatcher
 * with this object as the criteria.
 */
package com.quadarix.livedata;

import android.text.TextUtils;

import java.util.ArrayList;

public class LiveTopicCriteria extends LiveTopic {

    LiveTopicCriteria() {
    }

    /**
     * Runs this class's own private parser; "occ/v1/#" gives dataset "occ", venue "v1", building
     * "#" and four null levels.
     */
    LiveTopicCriteria(String criteria) {
        String[] components = TextUtils.split(criteria, "/");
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
    public boolean matchesCriteria(MPLiveTopic topic) {
        // Literal comparison; wildcards are not expanded here.
        return topic.topicString().equals(topicString());
    }

    public boolean matchesCriteria(LiveTopic topic) {
        // TopicMatcher receives this object as the criteria and the argument as the topic.
        return TopicMatcher.matches(this, topic);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;

        // A plain LiveTopic always gives false here, even though LiveTopic.equals with this object
        // as argument may return true.
        if (obj instanceof LiveTopicCriteria) {
            LiveTopicCriteria other = (LiveTopicCriteria) obj;
            return !(!TextUtils.equals(other.getDataset(), getDataset()) ||
                    !TextUtils.equals(other.getVenue(), getVenue()) ||
                    !TextUtils.equals(other.getBuilding(), getBuilding()) ||
                    !TextUtils.equals(other.getFloor(), getFloor()) ||
                    !TextUtils.equals(other.getRoom(), getRoom()) ||
                    !TextUtils.equals(other.getLocation(), getLocation()) ||
                    !TextUtils.equals(other.getDomainType(), getDomainType()));
        }

        return false;
    }

    @Override
    public String topicString() {
        // Null or empty levels are dropped rather than written as "_", so later levels shift left:
        // dataset "d", empty venue, building "b" and the rest null gives "d/b".
        ArrayList<String> components = new ArrayList<>(8);
        components.add(getDataset());
        if (getVenue() != null && !TextUtils.isEmpty(getVenue())) {
            components.add(getVenue());
        }

        if (getBuilding() != null && !TextUtils.isEmpty(getBuilding())) {
            components.add(getBuilding());
        }

        if (getFloor() != null && !TextUtils.isEmpty(getFloor())) {
            components.add(getFloor());
        }

        if (getRoom() != null && !TextUtils.isEmpty(getRoom())) {
            components.add(getRoom());
        }

        if (getLocation() != null && !TextUtils.isEmpty(getLocation())) {
            components.add(getLocation());
        }

        if (getDomainType() != null && getDomainType() != null &&
                !TextUtils.isEmpty(getDomainType())) {
            components.add(getDomainType());
        }

        // Collapse trailing single-level wildcards into a multi-level wildcard.
        String topic = TextUtils.join("/", components);
        // The regex finds one or more "/+" at the very end, optionally followed by "/" or "/#",
        // and replaces all of it with "/#". For example, "occ/v1/+/+/+/+/+" becomes "occ/v1/#".
        // "occ/+/b1/+" becomes "occ/+/b1/#", because only the final "/+" is trailing. A string
        // with no trailing "+" is unchanged.
        return topic.replaceFirst("(\\/\\+)+(\\/?#?)$", "/#");
    }

    public static BuilderImpl getBuilder(String dataset) {
        return new LiveTopicCriteria.BuilderImpl(dataset);
    }

    public static final class BuilderImpl {
        private final LiveTopicCriteria criteria;

        public BuilderImpl(String dataset) {
            criteria = new LiveTopicCriteria();
            criteria.setDataset(dataset);
        }

        public BuilderImpl anyBuilding() {
            // The single-level wildcard that topicString may collapse when it is trailing.
            criteria.setBuilding("+");
            return this;
        }

        public BuilderImpl anyDomainType() {
            criteria.setDomainType("+");
            return this;
        }

        public BuilderImpl anyFloor() {
            criteria.setFloor("+");
            return this;
        }

        public BuilderImpl anyLocation() {
            criteria.setLocation("+");
            return this;
        }

        public BuilderImpl anyRoom() {
            criteria.setRoom("+");
            return this;
        }

        public BuilderImpl anyVenue() {
            criteria.setVenue("+");
            return this;
        }

        /**
         * Unset levels become "+" before serializing, so they are not dropped and do not shift
         * later levels; an empty-string id is not null and is still dropped. The builder keeps
         * these filled-in values, so a later build call sees them.
         */
        public LiveTopicCriteria build() {
            // Fill out wildcards for the levels not set.
            if (criteria.getFloor() == null) anyFloor();
            if (criteria.getBuilding() == null) anyBuilding();
            if (criteria.getDomainType() == null) anyDomainType();
            if (criteria.getLocation() == null) anyLocation();
            if (criteria.getRoom() == null) anyRoom();
            if (criteria.getVenue() == null) anyVenue();

            // With only dataset "occ" and venue "v1" set, this reparses "occ/v1/#", so the result
            // holds building "#" and four null levels.
            return new LiveTopicCriteria(criteria.topicString());
        }

        public BuilderImpl setBuildingId(String buildingId) {
            criteria.setBuilding(buildingId);
            return this;
        }

        public BuilderImpl setDomainType(String domainType) {
            criteria.setDomainType(domainType);
            return this;
        }

        public BuilderImpl setFloorId(String floorId) {
            criteria.setFloor(floorId);
            return this;
        }

        public BuilderImpl setLocationId(String locationId) {
            criteria.setLocation(locationId);
            return this;
        }

        public BuilderImpl setRoomId(String roomId) {
            criteria.setRoom(roomId);
            return this;
        }

        public BuilderImpl setVenueId(String venueId) {
            criteria.setVenue(venueId);
            return this;
        }
    }
}
