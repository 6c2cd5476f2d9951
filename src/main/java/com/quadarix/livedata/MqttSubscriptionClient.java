/*
 * Wraps a Paho asynchronous MQTT client behind SubscriptionClient, turning broker events into
 * SubscriptionClientListener calls. connect creates the client with a message callback on first
 * use, then connectWithOptions blocks until the connect attempt finishes. subscribeTopic connects
 * on demand before subscribing with QoS 1, and each incoming message is parsed into a LiveTopic
 * and a LiveUpdate and forwarded. Each callback reads the current listener into a local before its
 * null check, so the check and the call see the same listener. disconnect and unsubscribeTopic use
 * the client without creating it, so connect must have run first.
 */
package com.quadarix.livedata;

import android.os.Build;

import com.quadarix.core.MPJsonParser;
import com.quadarix.core.MPSharedConfig;
import com.quadarix.core.errors.MIError;

import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * This is an internal MQTT abstraction layer that handles the communication with the MQTT broker.
 */
public class MqttSubscriptionClient extends SubscriptionClient {

    private final org.eclipse.paho.client.mqttv3.persist.MemoryPersistence persistence;
    /**
     * Generated once per instance, so later connect calls reuse the same client id.
     */
    private final String clientId = org.eclipse.paho.client.mqttv3.MqttClient.generateClientId();
    private SubscriptionClientListener listener;
    private org.eclipse.paho.client.mqttv3.MqttAsyncClient client;

    MqttSubscriptionClient() {
        persistence = new org.eclipse.paho.client.mqttv3.persist.MemoryPersistence();
    }

    /**
     * Establishes a connection to the MQTT Broker.
     * @param cleanSession {@code true} to set clean session, {@code false} to unset clean session.
     */
    @Override
    public void connect(boolean cleanSession) {
        // Initialize the MQTT client if necessary.
        if (client == null) {
            try {
                // The broker URI comes from MPSharedConfig.liveDataMqtt; a construction failure
                // reaches the caller as an unchecked RuntimeException.
                client = new org.eclipse.paho.client.mqttv3.MqttAsyncClient(MPSharedConfig.liveDataMqtt, clientId, persistence);
            } catch (MqttException e) {
                throw new RuntimeException(e);
            }
            // Registered only when the client is first created; later connect calls reuse this
            // callback.
            client.setCallback(new org.eclipse.paho.client.mqttv3.MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    // Forward connection loss error.
                    SubscriptionClientListener lsnr = listener;
                    if (lsnr != null) {
                        lsnr.onError(new MIError(6000, "Lost connection to server"));
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    try {
                        // Decodes with the platform default charset.
                        String payload = new String(message.getPayload());

                        // Forward incoming MQTT message.
                        LiveTopic liveTopic = new LiveTopic(topic);
                        // The generic parse runs for every message; for the "ciscodna" dataset its
                        // result is replaced by a parse into CiscoDNAEntry wrapped as a
                        // LiveUpdate.
                        LiveUpdate update = MPJsonParser.parse(payload, LiveUpdate.class);
                        if (liveTopic.getDataset().equals("ciscodna")) {
                            CiscoDNAEntry entry = MPJsonParser.parse(payload, CiscoDNAEntry.class);
                            update = new LiveUpdate(entry);
                        }
                        SubscriptionClientListener lsnr = listener;
                        if (lsnr != null) {
                            lsnr.onLiveUpdateReceived(liveTopic, update);
                        }
                    } catch (Exception e) {
                        // Any parse or listener exception is logged and swallowed here, so one bad
                        // message does not propagate out of the Paho callback.
                        e.printStackTrace();
                        // Ignore error
                    }
                }

                @Override
                public void deliveryComplete(org.eclipse.paho.client.mqttv3.IMqttDeliveryToken token) {

                }
            });
        }

        connectWithOptions(cleanSession);
    }

    /**
     * Disconnects from the MQTT Broker.
     */
    @Override
    public void disconnect() {
        // Does nothing when not connected, and reports no state change in that case.
        if (client.isConnected()) {
            SubscriptionClientListener lsnr = listener;
            if (lsnr != null) {
                lsnr.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTING);
            }

            IMqttActionListener callback = new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    SubscriptionClientListener lsnr = listener;
                    if (lsnr != null) {
                        lsnr.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    SubscriptionClientListener lsnr = listener;
                    if (lsnr != null) {
                        lsnr.onError(new MIError(6001,
                                "Failed to disconnect to server"));
                    }
                }
            };
            IMqttToken token = null;
            try {
                // A quiesce timeout of 1 ms gives in-flight work almost no time to finish;
                // waitForCompletion then blocks the caller until the disconnect resolves.
                token = client.disconnect(1L, null, callback);
                token.waitForCompletion();
            } catch (MqttException e) {
                // If disconnect threw before returning a token, the callback was never registered,
                // so failure is reported by hand. An exception from waitForCompletion is left to
                // the callback already registered.
                if (token == null) callback.onFailure(null, e);
            }
        }
    }

    @Override
    public void setSubscriptionListener(SubscriptionClientListener listener) {
        this.listener = listener;
    }

    @Override
    public SubscriptionClientListener getSubscriptionListener() {
        return listener;
    }

    /**
     * Subscribe to a topic on the MQTT Broker.
     * @param topic topic to be subscribed.
     */
    @Override
    public void subscribeTopic(MPLiveTopic topic) {
        // connect(false) keeps the broker session and blocks until the attempt ends, so the
        // subscribe below follows it; the subscribe is issued even if that attempt failed.
        if (!isConnected()) {
            connect(false);
        }

        // Subscribe to topic.
        IMqttActionListener callback = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                SubscriptionClientListener lsnr = listener;
                if (lsnr != null) {
                    lsnr.onTopicSubscribed(topic);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // Notify about error subscribing to topic
                SubscriptionClientListener lsnr = listener;
                if (lsnr != null) {
                    lsnr.onTopicSubscribeError(
                            new MIError(6002,
                                    String.format("Unable to subscribe to topic '%s'", topic.topicString()))
                    , topic);
                }
            }
        };
        // QoS 1; a synchronous MqttException is routed into the same onFailure path as an
        // asynchronous failure.
        try { client.subscribe(topic.topicString(), 1, null, callback); } catch (MqttException e) { callback.onFailure(null, e); }
    }

    /**
     * Unsubscribe from a topic on the MQTT Broker.
     * @param topic topic to be unsubscribed from.
     */
    @Override
    public void unsubscribeTopic(MPLiveTopic topic) {
        IMqttActionListener callback = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                SubscriptionClientListener lsnr = listener;
                if (lsnr != null) {
                    lsnr.onTopicUnsubscribed(topic);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                // Notify about error unsubscribing from topic
                SubscriptionClientListener lsnr = listener;
                if (lsnr != null) {
                    lsnr.onTopicUnsubscribeError(
                            new MIError(6003,
                            String.format("Unable to unsubscribe to topic '%s'", topic.topicString()))
                    , topic);
                }
            }
        };
        // Same routing as in subscribeTopic; no connect is attempted first.
        try { client.unsubscribe(topic.topicString(), null, callback); } catch (MqttException e) { callback.onFailure(null, e); }
    }

    @Override
    boolean hasClient() {
        return client != null;
    }

    @Override
    public boolean isConnected() {
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    private void connectWithOptions(boolean cleanSession) {
        // Set mqtt connection options
        MqttConnectOptions options = new MqttConnectOptions();

        // On API level 24 and below, use a custom trust manager and the platform's host name verification.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            SSLSocketFactory socketFactory;
            SSLContext sc;
            try {
                // On these older platforms, trust decisions come from a TrustManagerAdapter bound
                // to this client, and hostname checks go to the platform default verifier. Newer
                // platforms leave both unset. Any setup failure aborts connect with a
                // RuntimeException.
                sc = SSLContext.getInstance("SSL");
                TrustManager[] trustManagers = { new TrustManagerAdapter(this) };
                sc.init(null, trustManagers, new java.security.SecureRandom());
                socketFactory = sc.getSocketFactory();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            options.setSocketFactory(socketFactory);

            options.setSSLHostnameVerifier((hostname, session) -> verifyHostname(hostname, session));
        }

        options.setCleanSession(cleanSession);
        // Allows up to 2000 unacknowledged messages in flight. Paho reconnects automatically after
        // a loss and pings the broker after 10 idle seconds.
        options.setMaxInflight(2000);
        options.setAutomaticReconnect(true);
        options.setKeepAliveInterval(10);

        // Connect to mqtt server.
        SubscriptionClientListener lsnr = listener;
        if (lsnr != null) {
            // CONNECTING is reported before the attempt; the callback then reports CONNECTED, or
            // DISCONNECTED followed by an error.
            lsnr.onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTING);
        }

        IMqttActionListener callback = new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                SubscriptionClientListener lsnr = listener;
                if (lsnr != null) {
                    lsnr.onSubscriptionClientStateChanged(SubscriptionClientState.CONNECTED);
                }
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                SubscriptionClientListener lsnr = listener;
                if (lsnr != null) {
                    lsnr.onSubscriptionClientStateChanged(SubscriptionClientState.DISCONNECTED);
                }
                lsnr = listener;
                if (lsnr != null) {
                    lsnr.onError(new MIError(6001,
                            "Failed to disconnect to server"));
                }
            }
        };
        IMqttToken token = null;
        try {
            token = client.connect(options, null, callback);
            // Blocks the calling thread until the connect attempt resolves; the same token-null
            // rule as in disconnect decides whether failure is reported here.
            token.waitForCompletion();
        } catch (MqttException e) {
            if (token == null) callback.onFailure(null, e);
        }
    }

    private static boolean verifyHostname(String hostName, SSLSession session) {
        // Defers to HttpsURLConnection's default verifier, the same check ordinary HTTPS
        // connections use.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
    }
}
