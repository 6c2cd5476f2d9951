/*
 * Keeps one process-wide manager that tracks the subscribed live topics and routes their updates.
 * subscribeTopics reads each topic's current state over REST and queues an MQTT subscription. REST
 * results and broker messages both end in deliver, which updates the live location source and then
 * the listener. Subscribe, unsubscribe and connection calls on the subscription client run in
 * queue order on one daemon thread, and the topics list has its own lock.
 */
package com.quadarix.livedata;

import android.content.Context;

import com.quadarix.core.MPDataSet;
import com.quadarix.core.MPDebugLog;
import com.quadarix.core.MPLocationSource;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.errors.MIError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns the MQTT subscription client and the live data REST client. Subscribed topics get their
 * current state from the REST service and then their updates from the broker; every update is
 * applied to the built-in location source and handed to the listener.
 */
public class LiveDataManager implements SubscriptionClientListener {

    /**
     * Receives each live update with the topic it came on.
     */
    public interface OnReceivedLiveUpdateListener {
        void onLiveUpdateReceived(MPLiveTopic topic, LiveUpdate update);
    }

    private static final String TAG = "LiveDataManager";

    /**
     * Created once by initialize; reads and writes hold the class lock through the static
     * synchronized methods, and getInstance returns null before that.
     */
    private static LiveDataManager instance;

    private final SubscriptionClient subscriptionClient = new MqttSubscriptionClient();
    private final LiveDataClient liveDataClient = new LiveDataClient();
    /**
     * Client calls may block until connected, so they run one at a time off the caller's thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "livedata");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Topics subscribed or queued for subscription. Every access locks on the list itself, since
     * callers, the executor and client callbacks all touch it.
     */
    private final List<MPLiveTopic> topics = new ArrayList<>();
    private OnReceivedLiveUpdateListener liveUpdateListener;

    private LiveDataManager() {
        subscriptionClient.setSubscriptionListener(this);
    }

    /**
     * Later calls keep the first instance and do nothing.
     */
    public static synchronized void initialize(Context context, String apiKey) {
        if (instance == null) {
            instance = new LiveDataManager();
        }
    }

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized LiveDataManager getInstance() {
        return instance;
    }

    public void setOnReceivedLiveUpdateListener(OnReceivedLiveUpdateListener listener) {
        liveUpdateListener = listener;
    }

    /**
     * Asks the live data service which domain types are active for the current data set.
     */
    public void getActiveLiveData(OnActiveLiveDataResultListener listener) {
        MPDataSet dataSet = QuadaRix.getDataSet();
        liveDataClient.fetchActiveLiveData(dataSet != null ? dataSet.getId() : null, listener);
    }

    /**
     * Reads the current state of the topics and subscribes those not subscribed yet.
     */
    public void subscribeTopics(List<MPLiveTopic> newTopics) {
        for (MPLiveTopic topic : newTopics) {
            // State is fetched for every topic passed, even one already subscribed, so calling
            // again for a known topic still delivers its current state.
            liveDataClient.fetchLiveUpdates(topic.topicString(), null, (updates, error) -> onStateReceived(topic, updates, error));
            // Check and add share one lock so two concurrent calls cannot both queue the same
            // topic; the subscribe itself is queued after the lock is released.
            synchronized (topics) {
                if (topics.contains(topic)) {
                    continue;
                }
                topics.add(topic);
            }
            executor.execute(() -> subscriptionClient.subscribeTopic(topic));
        }
    }

    public void unsubscribeTopic(MPLiveTopic topic) {
        synchronized (topics) {
            // A topic not in the list is not subscribed through this manager, so nothing is
            // queued.
            if (!topics.remove(topic)) {
                return;
            }
        }
        executor.execute(() -> {
            if (subscriptionClient.hasClient()) {
                subscriptionClient.unsubscribeTopic(topic);
            }
        });
    }

    /**
     * Active: reconnects and subscribes the topics again if the connection was dropped.
     * Inactive: disconnects.
     */
    public void onApplicationStateChanged(boolean active) {
        executor.execute(() -> {
            if (active) {
                List<MPLiveTopic> current;
                synchronized (topics) {
                    // Copied under the lock so the possibly blocking subscribe calls below run
                    // without holding it.
                    current = new ArrayList<>(topics);
                }
                // Nothing happens while still connected or when no topics are tracked.
                if (!current.isEmpty() && !subscriptionClient.isConnected()) {
                    for (MPLiveTopic topic : current) {
                        subscriptionClient.subscribeTopic(topic);
                    }
                }
            } else if (subscriptionClient.hasClient()) {
                subscriptionClient.disconnect();
            }
        });
    }

    private void onStateReceived(MPLiveTopic topic, List<LiveUpdate> updates, MIError error) {
        // On failure nothing is delivered for this topic; its queued subscription is not affected.
        if (error != null || updates == null) {
            MPDebugLog.LogE(TAG, "Could not read live state for " + topic.topicString() + ": " + error);
            return;
        }
        for (LiveUpdate update : updates) {
            // An update naming its own topic is delivered under a topic built from that string,
            // which can be more specific than the requested one; otherwise the requested topic is
            // used.
            MPLiveTopic updateTopic = update.getTopic() != null ? new LiveTopic(update.getTopic()) : topic;
            deliver(updateTopic, update);
        }
    }

    private void deliver(MPLiveTopic topic, LiveUpdate update) {
        MPLocationSource source = QuadaRix.getQuadaRixLocationSource();
        // Any other source skips this step, but the listener below is still called.
        if (source instanceof MPQuadaRixLiveLocationSource) {
            ((MPQuadaRixLiveLocationSource) source).applyLiveUpdate(update);
        }
        // Read once so that a listener cleared on another thread between the check and the call
        // cannot cause a null dereference.
        OnReceivedLiveUpdateListener listener = liveUpdateListener;
        if (listener != null) {
            listener.onLiveUpdateReceived(topic, update);
        }
    }

    @Override
    public void onLiveUpdateReceived(LiveTopic topic, LiveUpdate update) {
        deliver(topic, update);
    }

    @Override
    public void onError(MIError error) {
        MPDebugLog.LogE(TAG, "Live data error: " + error);
    }

    @Override
    public void onSubscriptionClientStateChanged(SubscriptionClientState state) {
        MPDebugLog.LogI(TAG, "Live data connection: " + state);
    }

    @Override
    public void onTopicSubscribed(MPLiveTopic topic) {
        MPDebugLog.LogI(TAG, "Subscribed " + topic.topicString());
    }

    @Override
    public void onTopicSubscribeError(MIError error, MPLiveTopic topic) {
        synchronized (topics) {
            // Dropped so a later subscribeTopics call queues it again and a reconnect does not
            // retry it.
            topics.remove(topic);
        }
        MPDebugLog.LogE(TAG, "Subscribe failed " + topic.topicString() + ": " + error);
    }

    @Override
    public void onTopicUnsubscribed(MPLiveTopic topic) {
        MPDebugLog.LogI(TAG, "Unsubscribed " + topic.topicString());
    }

    @Override
    public void onTopicUnsubscribeError(MIError error, MPLiveTopic topic) {
        MPDebugLog.LogE(TAG, "Unsubscribe failed " + topic.topicString() + ": " + error);
    }
}
