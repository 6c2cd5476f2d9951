package com.quadarix.livedata;

/**
 * Connection state of a {@link SubscriptionClient}.
 */
enum SubscriptionClientState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
