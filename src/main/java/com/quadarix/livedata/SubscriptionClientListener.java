/*
 * Declares the callbacks a subscription client reports through: messages with their topic,
 * connection state changes, per-topic subscribe and unsubscribe outcomes, and errors not tied to a
 * topic.
 */
package com.quadarix.livedata;

import com.quadarix.core.errors.MIError;

/**
 * Receives the events of a {@link SubscriptionClient}.
 */
interface SubscriptionClientListener {
    void onError(MIError error);

    void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update);

    void onSubscriptionClientStateChanged(SubscriptionClientState state);

    void onTopicSubscribed(MPLiveTopic topic);

    void onTopicSubscribeError(MIError error, MPLiveTopic topic);

    void onTopicUnsubscribed(MPLiveTopic topic);

    void onTopicUnsubscribeError(MIError error, MPLiveTopic topic);
}
