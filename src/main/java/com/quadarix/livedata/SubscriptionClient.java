package com.quadarix.livedata;

/**
 * @hide
 * This is an internal MQTT abstraction layer that handles the communication with the MQTT broker.
 */
abstract class SubscriptionClient {

    /**
     * Establishes a connection to the MQTT Broker.
     * @param cleanSession {@code true} to set clean session, {@code false} to unset clean session.
     */
    abstract void connect(boolean cleanSession);

    /**
     * Disconnects from the MQTT Broker.
     */
    abstract void disconnect();

    /**
     * Subscribe to a topic on the MQTT Broker.
     * @param topic Topic to be subscribed.
     */
    abstract void subscribeTopic(MPLiveTopic topic);

    /**
     * Unsubscribe from a topic on the MQTT Broker.
     * @param topic topic to be unsubscribed from.
     */
    abstract void unsubscribeTopic(MPLiveTopic topic);

    /**
     * Determine if the client has an MQTT client.
     * @return {@code true} if we have a client, otherwise {@code false}.
     */
    abstract boolean hasClient();

    /**
     * Determine if the client is connected to the MQTT Broker.
     * @return {@code true} if connected, otherwise {@code false}.
     */
    abstract boolean isConnected();

    /**
     * Returns the listener last set, or null if none has been set.
     */
    abstract SubscriptionClientListener getSubscriptionListener();

    /**
     * MqttSubscriptionClient holds a single listener. Setting one replaces the previous one, and
     * null stops all state, update and error notifications.
     */
    abstract void setSubscriptionListener(SubscriptionClientListener listener);
}
