package com.quadarix.livedata;

/**
 * A live data topic: seven slash-separated levels (dataset, venue, building, floor, room,
 * location, domainType).
 */
public interface MPLiveTopic {
    String topicString();

    boolean isMultiLevelWildcard();

    boolean matchesCriteria(MPLiveTopic topic);

    String getDomainType();
}
