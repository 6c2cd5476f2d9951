/*
 * Compares a criteria topic with a concrete topic level by level, after splitting both on "/".
 */
package com.quadarix.livedata;

import android.text.TextUtils;

/**
 * MQTT topic matching: "+" in the criteria matches any one level, "#" matches the rest.
 */
final class TopicMatcher {

    private TopicMatcher() {
    }

    /**
     * For example "a/+/c" matches "a/b/c" but not "a/b/c/d", and "a/#" matches both "a/b/c" and
     * "a", because "#" returns true before the level count is checked.
     */
    static boolean matches(LiveTopicCriteria criteria, LiveTopic topic) {
        if (criteria == null || topic == null) {
            return false;
        }
        String[] filter = TextUtils.split(criteria.topicString(), "/");
        String[] levels = TextUtils.split(topic.topicString(), "/");
        for (int i = 0; i < filter.length; i++) {
            if (filter[i].equals("#")) {
                return true;
            }
            if (i >= levels.length) {
                return false;
            }
            if (!filter[i].equals("+") && !filter[i].equals(levels[i])) {
                return false;
            }
        }
        // Without a "#" the level counts must be equal, so "a/+" fails on "a/b/c".
        return filter.length == levels.length;
    }
}
