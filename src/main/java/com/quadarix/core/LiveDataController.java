/*
 * Keeps live-data subscriptions for seven domain types in step with what the map shows, and draws
 * value badges on location markers. subscribe and unsubscribeByType set a per-type listener and
 * topic list, then queue refreshLiveData, which also runs on a pool thread after every idle camera
 * event. refreshLiveData redraws badges and, through syncTopics, subscribes to topics for each
 * visible building's current floor and for each listed location, dropping topics no longer wanted.
 * When the count of subscribed types equals the count the live-data model offers, the per-type
 * lists merge into one combined list whose topics carry no domain type. Nothing is synced until a
 * model arrives, fetched at once online or on first network availability offline.
 */
package com.quadarix.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;

import com.quadarix.core.errors.MIError;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraEventListener;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPVisibleRegion;
import com.quadarix.livedata.ActiveLiveDataModel;
import com.quadarix.livedata.AvailabilityProperty;
import com.quadarix.livedata.LiveDataManager;
import com.quadarix.livedata.LiveUpdate;
import com.quadarix.livedata.MPLiveTopic;
import com.quadarix.livedata.OccupancyProperty;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The LiveDataController class is responsible for managing live data subscriptions.
 */
class LiveDataController {

    /**
     * Topic list per domain type. Null means the type is not subscribed. An empty list means it is
     * subscribed but not yet synced, or that its topics were moved into allTopics. refreshLiveData
     * counts the non-null lists, and syncTopics adds and removes topics in them in place.
     */
    private List<MPLiveTopic> availabilityTopics = null;
    private List<MPLiveTopic> occupancyTopics = null;
    private List<MPLiveTopic> positionTopics = null;
    private List<MPLiveTopic> temperatureTopics = null;
    private List<MPLiveTopic> countTopics = null;
    private List<MPLiveTopic> co2Topics = null;
    private List<MPLiveTopic> humidityTopics = null;
    /**
     * Combined topics with no domain type, built by refreshLiveData when the subscribed count
     * matches the model's type count, and null otherwise. unsubscribeByType unsubscribes and nulls
     * it whenever a known type or "any" is dropped.
     */
    private List<MPLiveTopic> allTopics = null;

    /**
     * Per-type listeners. A non-null listener receives updates for its type in dispatchLiveUpdate,
     * and it also stops updateLocationBadge from drawing a badge for that type.
     */
    private OnLiveLocationUpdateListener availabilityListener = null;
    private OnLiveLocationUpdateListener occupancyListener = null;
    private OnLiveLocationUpdateListener positionListener = null;
    private OnLiveLocationUpdateListener temperatureListener = null;
    private OnLiveLocationUpdateListener countListener = null;
    private OnLiveLocationUpdateListener co2Listener = null;
    private OnLiveLocationUpdateListener humidityListener = null;

    /**
     * Supplied by the map owner. refreshLiveData and syncTopics read bounds, floor index and
     * projection from mapControl, and the location list from markerHost.
     */
    private final MapControl.MapControlState mapControl;
    private final MapControl.LocationCallbacks listenerRegistry;
    private final MapControl.MapCallbacks markerHost;

    /**
     * Static, so it is shared by every controller. It stays null until a data set exists, either
     * at construction or when QuadaRix reports ready.
     */
    private static String dataSetId;
    /**
     * Fill colour passed only to the numeric badges drawn when a location has both occupancy and
     * availability updates; every other badge passes null.
     */
    private static final int BADGE_COLOR = Color.parseColor("#ad5f00");
    /**
     * Buildings inside the visible bounds and the current floor index, cached by refreshLiveData
     * for syncTopics to read within the same locked call.
     */
    private List<MPBuilding> buildings = new ArrayList<>();
    private int floorIndex;
    /**
     * Set by either model callback. Until liveDataReady is true, refreshLiveData returns before
     * touching badges or topics.
     */
    private ActiveLiveDataModel liveDataModel = null;
    private boolean liveDataReady = false;
    private final List<MPLocation> locationsWithBadges = new ArrayList<>();

    LiveDataController(MapControl.MapControlState mapControl, MapControl.MapCallbacks markerHost, MapControl.LocationCallbacks listenerRegistry, WeakReference<Context> contextRef) {
        if (QuadaRix.getDataSet() != null) {
            dataSetId = QuadaRix.getDataSet().getId();
        }
        // Registered even when a data set already exists, so a later ready event overwrites the
        // shared id.
        QuadaRix.addOnQuadaRixReadyListener(LiveDataController::updateDataSetId);
        this.mapControl = mapControl;
        this.listenerRegistry = listenerRegistry;
        this.markerHost = markerHost;

        // Online, the model is requested now and handled by onLiveDataModelReady. Offline, a
        // callback waits for a Wi-Fi or cellular network instead. With no context, neither
        // happens, and the controller never becomes ready.
        if (!QuadaRix.isOfflineMode())
            liveDataManager.getActiveLiveData(this::onLiveDataModelReady);
        else if (QuadaRix.getContext() != null){
            ConnectivityManager mConnectivityManager = (ConnectivityManager) QuadaRix.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            mConnectivityManager.registerNetworkCallback(builder.build(), networkCallback);
        }

        // Registered last, after the fields above are set, because camera and update callbacks
        // read them.
        registerListeners();
    }

    /**
     * Instance field initialisers run before the constructor body, so this field and
     * networkCallback are already set when the constructor uses them, even though they are
     * declared below it.
     */
    private final LiveDataManager liveDataManager = LiveDataManager.getInstance();


    /**
     * Offline-mode callback. Each onAvailable fetches the model, and the first model delivered
     * unregisters the callback.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            liveDataManager.getActiveLiveData((model) -> {
                onModelAvailable(model);
            });
        }

        private void onModelAvailable(ActiveLiveDataModel model) {
            // Unregistering first stops later network changes from fetching again. The model is
            // then stored, and an idle event syncs subscriptions, as onLiveDataModelReady does
            // online.
            if(QuadaRix.getContext() != null) {
                ((ConnectivityManager) QuadaRix.getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
            }
            liveDataModel = model;
            liveDataReady = true;
            onCameraEvent(MPCameraEvent.IDLE);
        }
    };

    /**
     * Lets the map owner force the same badge and topic sync that an idle camera event triggers.
     */
    void onIdle()
    {
        onCameraEvent(MPCameraEvent.IDLE);
    }

    /**
     * Builds a fresh list on each call. subscribe and unsubscribeByType use it to expand "any",
     * and its seven entries match the seven per-type lists counted in refreshLiveData.
     */
    List<String> getDomainTypes()
    {
        List<String> domainTypes = new ArrayList<>();
        domainTypes.add("availability");
        domainTypes.add("occupancy");
        domainTypes.add("humidity");
        domainTypes.add("temperature");
        domainTypes.add("co2");
        domainTypes.add("count");
        domainTypes.add("position");
        return domainTypes;
    }

    /**
     * Replaces any existing subscription of the same type: its topics are unsubscribed and its
     * listener dropped, then an empty list marks the type as subscribed. For "any",
     * unsubscribeDomain matches nothing and the method recurses once per type, so each type logs
     * an event and queues a refresh, and then "any" logs and queues one more. An unknown type sets
     * nothing but is still logged and refreshed. The lock is reentrant, so the recursion holds it
     * throughout.
     */
    synchronized void subscribe(String type, OnLiveLocationUpdateListener onLiveLocationListener)
    {
        unsubscribeDomain(type);
        switch (type)
        {
            case "any":
            {
                List<String> domainTypes = getDomainTypes();
                for (String domainType : domainTypes) {
                    subscribe(domainType, onLiveLocationListener);
                }
                break;
            }
            case "availability":
                availabilityTopics = new ArrayList<>();
                availabilityListener = onLiveLocationListener;
                break;
            case "occupancy":
                occupancyTopics = new ArrayList<>();
                occupancyListener = onLiveLocationListener;
                break;
            case "position":
                positionTopics = new ArrayList<>();
                positionListener = onLiveLocationListener;
                break;
            case "temperature":
                temperatureTopics = new ArrayList<>();
                temperatureListener = onLiveLocationListener;
                break;
            case "count":
                countTopics = new ArrayList<>();
                countListener = onLiveLocationListener;
                break;
            case "co2":
                co2Topics = new ArrayList<>();
                co2Listener = onLiveLocationListener;
                break;
            case "humidity":
                humidityTopics = new ArrayList<>();
                humidityListener = onLiveLocationListener;
                break;
        }

        LogEvent analyticsEvent = LogEvent.create(LogDomain.LIVE_DATA, Event.SUBSCRIPTION_STARTED)
                .addParameter("domain_type", type);
        Analytics.getInstance().track(analyticsEvent);

        // Topics and badges for the new type are synced now, as on an idle camera event.
        this.onCameraEvent(MPCameraEvent.IDLE);
    }

    /**
     * Unknown types return before allTopics is touched. For a known type or "any", the matching
     * per-type lists and listeners are cleared first.
     */
    synchronized void unsubscribeByType(String type)
    {
        switch (type)
        {
            case "any":
            {
                List<String> domainTypes = getDomainTypes();
                for (String domainType : domainTypes) {
                    unsubscribeDomain(domainType);
                }
                break;
            }
            case "occupancy":
            case "availability":
            case "position":
            case "temperature":
            case "count":
            case "co2":
            case "humidity":
                unsubscribeDomain(type);
                break;
            default:
                return;
        }

        // The combined topics carry every type, so they go as well, and the types still enabled
        // are synced again on their own topics.
        if (allTopics != null)
        {
            for (MPLiveTopic topic : allTopics)
            {
                liveDataManager.unsubscribeTopic(topic);
            }
            allTopics = null;
            // The per-type lists were emptied when merged into allTopics, so this refresh
            // resubscribes each remaining type from scratch on its own topics.
            this.onCameraEvent(MPCameraEvent.IDLE);
        }
    }

    /**
     * Ready-listener callback. The error argument is ignored, and the shared id changes only if a
     * data set now exists.
     */
    private static void updateDataSetId(MIError miError) {
        if (QuadaRix.getDataSet() != null) {
            dataSetId = QuadaRix.getDataSet().getId();
        }
    }

    /**
     * Draws at most one badge bitmap from the location's stored live updates and adds it as a
     * left-bottom marker icon. It returns with no badge when there is no display-rule resolver or
     * no rule for the location.
     */
    private void updateLocationBadge(MPLocation location) {
        if ( QuadaRix.getInstance().getDisplayRulesRef().get() == null ) {
            return;
        }

        MPDisplayRule rule = ((DisplayRuleResolver) QuadaRix.getInstance().getDisplayRulesRef().get()).getDisplayRule(location);
        if (rule == null) return;
        // Availability badges are 30 by 30 by default. With both icon sizes set, each side is half
        // the icon size but at least 30; for example, an 80 by 50 icon gives 40 by 30, and a 40 by
        // 40 icon stays 30 by 30.
        int height = 30;
        int width = 30;

        if (rule.getIconWidthValue() != null && rule.getIconHeightValue() != null) {
            width = Math.max(rule.getIconWidthValue() / 2, 30);
            height = Math.max(rule.getIconHeightValue() / 2, 30);
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(28);
        Typeface androidFont = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        textPaint.setTypeface(androidFont);
        textPaint.setColor(Color.WHITE);

        Bitmap badgeImage = null;
        boolean occupancyEnabled = hasListener("occupancy");
        boolean availabilityEnabled = hasListener("availability");

        // An update is used only when its type has no listener. A type that has a listener is left
        // to that listener and shows no badge.
        LiveUpdate occupancyUpdate =  occupancyEnabled ? null : location.getLiveUpdate("occupancy");
        LiveUpdate availabilityUpdate = availabilityEnabled ? null : location.getLiveUpdate("availability");

        // With both updates: available with fewer than 1 person gives an available badge;
        // available with people gives a coloured count; unavailable with people gives an
        // unavailable badge; unavailable with no people gives a coloured count of that number, for
        // example 0.
        if (occupancyUpdate != null && availabilityUpdate != null) {
            AvailabilityProperty availabilityProperty = availabilityUpdate.getAvailabilityProperty();
            OccupancyProperty occupancyProperty = occupancyUpdate.getOccupancyProperties();
            if(availabilityProperty.isAvailable()) {
                if (occupancyProperty.getNoOfPeople() < 1)
                    badgeImage = MPLiveBadge.getAvailabilityBadge(width, height, true);
                else {
                    badgeImage = MPLiveBadge.getNaturalNumericBadge(occupancyProperty.getNoOfPeople(), textPaint, BADGE_COLOR);
                }
            }
            else if(occupancyProperty.getNoOfPeople() >= 1) {
                badgeImage = MPLiveBadge.getAvailabilityBadge(width, height, false);
            }
            else {
                badgeImage = MPLiveBadge.getNaturalNumericBadge(occupancyProperty.getNoOfPeople(), textPaint, BADGE_COLOR);
            }

        } else if(occupancyUpdate != null) {
            int people = occupancyUpdate.getOccupancyProperties().getNoOfPeople();
            badgeImage = MPLiveBadge.getNaturalNumericBadge(people, textPaint, null);

        } else if(availabilityUpdate != null) {
            boolean isAvailable = availabilityUpdate.getAvailabilityProperty().isAvailable();
            badgeImage = MPLiveBadge.getAvailabilityBadge(width, height, isAvailable);

        } else {
            // Without occupancy or availability, only the first present of temperature, CO2,
            // humidity and count is shown, in that order. A location with both CO2 and count shows
            // only the CO2 value.
            LiveUpdate temperatureUpdate = hasListener("temperature") ? null : location.getLiveUpdate("temperature");
            LiveUpdate durationUpdate = hasListener("count") ? null : location.getLiveUpdate("count");
            LiveUpdate co2Update = hasListener("co2") ? null : location.getLiveUpdate("co2");
            LiveUpdate humidityUpdate = hasListener("humidity") ? null : location.getLiveUpdate("humidity");

            String value = null;
            if (temperatureUpdate != null) {
                value = temperatureUpdate.getTemperatureProperty().getLocalizedString();
                badgeImage = MPLiveBadge.getTextBadge(value, textPaint, null);

            } else if (co2Update != null) {
                // The ppm double is printed with Double.toString, so 412 appears as "412.0".
                value = Double.toString(co2Update.getCO2Property().getPPM());
                badgeImage = MPLiveBadge.getTextBadge(value, textPaint, null);

            } else if (humidityUpdate != null) {
                value = humidityUpdate.getHumidityProperty().getRelativeHumidityString();
                badgeImage = MPLiveBadge.getTextBadge(value, textPaint, null);

            } else if (durationUpdate != null) {
                int durationCount = durationUpdate.getCountProperty().getCount();
                badgeImage = MPLiveBadge.getNaturalNumericBadge(durationCount, textPaint, null);
            }
        }

        // If no usable update exists, no icon is added.
        if (badgeImage != null) {
            location.addIcon(new MarkerIcon(badgeImage, MPAlign.LEFT_BOTTOM));
        }
    }

    /**
     * Unsubscribes and nulls one type's topics and nulls its listener. "any" and unknown types
     * match no case and change nothing, so the initial call in subscribe with "any" has no effect.
     */
    private void unsubscribeDomain(String type)
    {
        switch (type)
        {
            case "occupancy":
                if (occupancyTopics != null)
                {
                    for (MPLiveTopic topic : occupancyTopics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    occupancyTopics = null;
                }
                occupancyListener = null;
                break;
            case "availability":
                if (availabilityTopics != null)
                {
                    for (MPLiveTopic topic : availabilityTopics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    availabilityTopics = null;
                }
                availabilityListener = null;
                break;
            case "position":
                if (positionTopics != null)
                {
                    for (MPLiveTopic topic : positionTopics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    positionTopics = null;
                }
                positionListener = null;
                break;
            case "temperature":
                if (temperatureTopics != null)
                {
                    for (MPLiveTopic topic : temperatureTopics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    temperatureTopics = null;
                }
                temperatureListener = null;
                break;
            case "count":
                if (countTopics != null)
                {
                    for (MPLiveTopic topic : countTopics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    countTopics = null;
                }
                countListener = null;
                break;
            case "co2":
                if (co2Topics != null)
                {
                    for (MPLiveTopic topic : co2Topics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    co2Topics = null;
                }
                co2Listener = null;
                break;
            case "humidity":
                if (humidityTopics != null)
                {
                    for (MPLiveTopic topic : humidityTopics)
                    {
                        liveDataManager.unsubscribeTopic(topic);
                    }
                    humidityTopics = null;
                }
                humidityListener = null;
                break;
        }
    }

    /**
     * Online-mode callback from the request made in the constructor.
     */
    private void onLiveDataModelReady(ActiveLiveDataModel model) {
        liveDataModel = model;
        liveDataReady = true;
        // Types subscribed while the model was on its way are synced now.
        onCameraEvent(MPCameraEvent.IDLE);
    }

    /**
     * Only IDLE events do anything. The refresh runs on a pool thread, so callers such as
     * subscribe return before any topic changes.
     */
    private void onCameraEvent(MPCameraEvent event) {
        if (event == MPCameraEvent.IDLE) {
            ThreadPools.execute(() -> {
                refreshLiveData();
            });
        }
    }

    /**
     * Synchronized with subscribe and unsubscribeByType, so a refresh never sees a type half set.
     * It does nothing when buildings, visible bounds or the model are missing.
     */
    private synchronized void refreshLiveData() {
        ClusterCache mapHolder = mapControl.getClusterCache();
        MPLatLngBounds boundsZoom = mapHolder.getProviderHolder().getVisibleBounds();

        if (QuadaRix.getBuildings() == null || boundsZoom == null) return;
        if (!liveDataReady) {
            return;
        }

        buildings = QuadaRix.getBuildings().getBuildingsInBounds(boundsZoom);
        floorIndex = mapHolder.getCurrentFloorIndex();
        // A copy, so changes to the marker host's list during this pass do not affect the loops
        // here or in syncTopics.
        ArrayList<MPLocation> locations = new ArrayList<>(markerHost.getLocationList());

        for (MPLocation location : locations) {
            if (location != null)
            {
                // Badges are redrawn only for locations that already have a marker bitmap;
                // locations without one still get topics in syncTopics.
                if (location.getMarkerBitmap() == null) continue;
                updateLocationBadge(location);
                locationsWithBadges.remove(location);
            }
        }

        // Counts subscribed types by their non-null lists, so a list emptied into allTopics still
        // counts.
        int subscriptionCount = 0;

        subscriptionCount += availabilityTopics != null ? 1 : 0;
        subscriptionCount += positionTopics != null ? 1 : 0;
        subscriptionCount += occupancyTopics != null ? 1 : 0;
        subscriptionCount += temperatureTopics != null ? 1 : 0;
        subscriptionCount += countTopics != null ? 1 : 0;
        subscriptionCount += co2Topics != null ? 1 : 0;
        subscriptionCount += humidityTopics != null ? 1 : 0;

        // The check compares counts only, not type names. For example, a model offering 3 types
        // with 3 subscribed takes the combined branch, while 2 subscribed falls to the per-type
        // branch.
        boolean canReuseModel = liveDataModel != null && liveDataModel.getDomainTypes().size() == subscriptionCount;

        if (canReuseModel) {
            // The per-type lists are merged only once. They are cleared but stay non-null, so the
            // count above is unchanged on later refreshes.
            if (allTopics == null) {
                allTopics = new ArrayList<>();

                if (availabilityTopics != null) {
                    allTopics.addAll(availabilityTopics);
                    availabilityTopics.clear();
                }

                if (occupancyTopics != null) {
                    allTopics.addAll(occupancyTopics);
                    occupancyTopics.clear();
                }

                if (positionTopics != null) {
                    allTopics.addAll(positionTopics);
                    positionTopics.clear();
                }

                if (temperatureTopics != null) {
                    allTopics.addAll(temperatureTopics);
                    temperatureTopics.clear();
                }

                if (countTopics != null) {
                    allTopics.addAll(countTopics);
                    countTopics.clear();
                }

                if (co2Topics != null) {
                    allTopics.addAll(co2Topics);
                    co2Topics.clear();
                }

                if (humidityTopics != null) {
                    allTopics.addAll(humidityTopics);
                    humidityTopics.clear();
                }

            }
            // With "any", syncTopics builds building-floor and location topics without a domain
            // type into allTopics.
            syncTopics("any", allTopics, locations);
        } else if (liveDataReady && liveDataModel != null && liveDataModel.getDomainTypes() != null) {

            // Per-type path. A subscribed type is synced only if the model offers it; a type the
            // model lacks keeps an empty list and gets no topics.
            if (availabilityTopics != null && liveDataModel.getDomainTypes().contains("availability")) {
                syncTopics("availability", availabilityTopics, locations);
            }

            if (occupancyTopics != null && liveDataModel.getDomainTypes().contains("occupancy")) {
                syncTopics("occupancy", occupancyTopics, locations);
            }

            if (positionTopics != null && liveDataModel.getDomainTypes().contains("position")) {
                syncTopics("position", positionTopics, locations);
            }

            if (temperatureTopics != null && liveDataModel.getDomainTypes().contains("temperature")) {
                syncTopics("temperature", temperatureTopics, locations);
            }

            if (countTopics != null && liveDataModel.getDomainTypes().contains("count")) {
                syncTopics("count", countTopics, locations);
            }

            if (co2Topics != null && liveDataModel.getDomainTypes().contains("co2")) {
                syncTopics("co2", co2Topics, locations);
            }

            if (humidityTopics != null && liveDataModel.getDomainTypes().contains("humidity")) {
                syncTopics("humidity", humidityTopics, locations);
            }
        }
    }

    /**
     * Redraws markers through the host. It is posted to the main thread by onWillUpdateLocations.
     */
    private void updateMarkers()
    {
        markerHost.refresh(true);
    }


    /**
     * Camera events drive refreshes, received updates go to dispatchLiveUpdate, and locations
     * about to be updated get their badges first.
     */
    private void registerListeners() {
        listenerRegistry.addCameraEventListener((MPCameraEventListener) this::onCameraEvent);
        liveDataManager.setOnReceivedLiveUpdateListener(this::dispatchLiveUpdate);

        // Refresh badges when locations are about to be updated on the map
        listenerRegistry.setWillUpdateListener(this::onWillUpdateLocations);
    }

    /**
     * Resolves the location from the update's id, then calls the listener for the topic's domain
     * type. Updates for unknown locations, or for types with no listener, reach no listener.
     */
    private void dispatchLiveUpdate(MPLiveTopic topic, LiveUpdate liveUpdate)
    {
        MPLocation location = QuadaRix.getLocationById(liveUpdate.getId());
        if (location == null) return;

        // A matching type with a listener returns at once. A matching type with no listener falls
        // through checks that cannot match, so nothing is called.
        if (topic.getDomainType().equals("occupancy"))
        {
            if (occupancyListener != null)
            {
                occupancyListener.onLocationReceivedLiveUpdate(location);
                return;
            }
        }

        if (topic.getDomainType().equals("availability"))
        {
            if (availabilityListener != null)
            {
                availabilityListener.onLocationReceivedLiveUpdate(location);
                return;
            }
        }

        if (topic.getDomainType().equals("position"))
        {
            if (positionListener != null)
            {
                positionListener.onLocationReceivedLiveUpdate(location);
                return;
            }
        }

        if (topic.getDomainType().equals("temperature"))
        {
            if (temperatureListener != null)
            {
                temperatureListener.onLocationReceivedLiveUpdate(location);
                return;
            }
        }

        if (topic.getDomainType().equals("count"))
        {
            if (countListener != null)
            {
                countListener.onLocationReceivedLiveUpdate(location);
                return;
            }
        }

        if (topic.getDomainType().equals("co2"))
        {
            if (co2Listener != null)
            {
                co2Listener.onLocationReceivedLiveUpdate(location);
                return;
            }
        }

        if (topic.getDomainType().equals("humidity"))
        {
            if (humidityListener != null)
            {
                humidityListener.onLocationReceivedLiveUpdate(location);
            }
        }
    }

    /**
     * Returns false for "any" and unknown types. updateLocationBadge uses the result to decide
     * which stored updates it may draw.
     */
    private boolean hasListener(String type)
    {
        switch (type)
        {
            case "occupancy":
                return occupancyListener != null;
            case "availability":
                return availabilityListener != null;
            case "position":
                return positionListener != null;
            case "temperature":
                return temperatureListener != null;
            case "count":
                return countListener != null;
            case "co2":
                return co2Listener != null;
            case "humidity":
                return humidityListener != null;
        }

        return false;
    }

    /**
     * Brings one pool of topics in line with the wanted set, changing pool in place so the
     * caller's field keeps the result. The wanted set is one topic per visible building floor plus
     * one per non-null location, each filtered by DomainType unless it is "any".
     */
    private synchronized void syncTopics(String DomainType, List<MPLiveTopic> pool, List<MPLocation> locations)
    {
        ArrayList<MPLiveTopic> ensureSubscribed = new ArrayList<>();
        ArrayList<MPLiveTopic> unsubscribe = new ArrayList<>();
        MPVisibleRegion visibleRegion = null;
        try {
            // If the projection throws IllegalStateException, the region stays null and only
            // location topics are wanted in this pass.
            visibleRegion = mapControl.getClusterCache().getProviderHolder().getProjection().getVisibleRegion();
        } catch (IllegalStateException e) {
            MPDebugLog.LogE("d1", "IllegalStateException caught: " + e.getMessage());
        }

        if (visibleRegion != null) {

            ArrayList<MPLatLng> path = new ArrayList<>();
            path.add(visibleRegion.farLeft);
            path.add(visibleRegion.farRight);
            path.add(visibleRegion.nearRight);
            path.add(visibleRegion.nearLeft);

            // Approximate area of the visible region on the sphere, in square metres
            double coordinates = 0;
            // Starting from the last corner, each edge adds twice the atan2 of the half-colatitude
            // tangents over the longitude change. The sum over the closed quadrilateral is its
            // signed angular area, which the constant then scales. The sign follows the winding
            // order of the corners, so only the magnitude is kept.
            if (path.size() >= 3) {
                coordinates = 0;
                MPLatLng prevCoord = path.get(path.size() - 1);
                double prevTanLat = Math.tan((Math.PI / 2.0 - Math.toRadians(prevCoord.getLat())) / 2.0);
                double prevLng = Math.toRadians(prevCoord.getLng());

                for (MPLatLng point : path) {
                    double tanLat = Math.tan((Math.PI / 2.0 - Math.toRadians(point.getLat())) / 2.0);
                    double lng = Math.toRadians(point.getLng());
                    coordinates += Math.atan2(Math.sin(lng - prevLng) * (prevTanLat * tanLat), Math.cos(lng - prevLng) * (prevTanLat * tanLat) + 1.0) * 2.0;
                    prevTanLat = tanLat;
                    prevLng = lng;
                }
                coordinates = coordinates * 4.0589755678081E13;
            }
            double boundsArea = Math.abs(coordinates);

            ArrayList<MPBuilding> livedataBuildings = new ArrayList<>(buildings);
            for (MPBuilding building : livedataBuildings) {
                MPFloor buildingFloor = building.getFloorByIndex(floorIndex);
                if (buildingFloor != null) {
                    double floorArea = buildingFloor.getGeometry().getArea();

                    // A floor smaller than 5% of the visible area gets no floor topic. With
                    // 2,000,000 visible, the cutoff is 100,000: a floor of 80,000 is skipped and
                    // one of 120,000 is kept.
                    if (floorArea < (boundsArea * 0.05)) {
                            continue;
                    }

                    // The floor used for the topic comes from the floor map, separately from the
                    // area check above. If it is missing, no floor topic is added for that
                    // building.
                    MPFloor floor = (MPFloor) building.getFloorMap().get(floorIndex);
                    MPLiveTopic building_floor_domain = null;
                    if (floor != null) {
                        // With "any", no domain type is set, so the topic covers every type for
                        // that building floor.
                        if (DomainType.equals("any")) {
                            building_floor_domain = com.quadarix.livedata.LiveTopicCriteria.getBuilder(dataSetId)
                                .setBuildingId(building.getId()).setFloorId(floor.getFloorId())
                                .build();
                        } else {
                            building_floor_domain = com.quadarix.livedata.LiveTopicCriteria.getBuilder(dataSetId)
                                .setBuildingId(building.getId()).setFloorId(floor.getFloorId())
                                .setDomainType(DomainType).build();
                        }

                    }
                    if (building_floor_domain != null) {
                        ensureSubscribed.add(building_floor_domain);
                    }
                }
            }
        }

        // Every non-null location gets a topic, including those skipped for badges because they
        // lack a marker bitmap.
        for (MPLocation loc : locations)
        {
            if (loc == null) continue;
            MPLiveTopic location_domain = null;

            if (DomainType.equals("any")) {
                location_domain = com.quadarix.livedata.LiveTopicCriteria.getBuilder(dataSetId)
                        .setLocationId(loc.getLocationId())
                        .build();
            } else {
                location_domain = com.quadarix.livedata.LiveTopicCriteria.getBuilder(dataSetId)
                        .setLocationId(loc.getLocationId())
                        .setDomainType(DomainType).build();
            }

            ensureSubscribed.add(location_domain);
        }

        // Evaluate what should be unsubscribed from
        for (MPLiveTopic item : pool)
        {
            // This relies on MPLiveTopic equality. A topic already in pool and still wanted is
            // removed from ensureSubscribed, so afterwards ensureSubscribed holds only new topics
            // and unsubscribe holds only stale ones. For example, pool {A,B} with wanted {B,C}
            // gives unsubscribe {A}, new {C} and a final pool of {B,C}.
            boolean remove = !ensureSubscribed.contains(item);
            if (remove)
            {
                unsubscribe.add(item);
            }
            else
            {
                ensureSubscribed.remove(item);
            }
        }

        if(unsubscribe.size() > 0)
        {
            LogEvent analyticsEvent = LogEvent.create(LogDomain.LIVE_DATA, Event.SUBSCRIPTION_STOPPED)
                    .addParameter("domain_type", DomainType);
            Analytics.getInstance().track(analyticsEvent);
        }

        // Unsubscribe if no reference to location
        for (MPLiveTopic item : unsubscribe)
        {
            liveDataManager.unsubscribeTopic(item);
        }
        // Stale topics leave the pool after being unsubscribed, and new topics join only after
        // subscribeTopics, so pool lists what this controller has subscribed for the type.
        pool.removeAll(unsubscribe);

        if (ensureSubscribed.size() > 0)
        {
            liveDataManager.subscribeTopics(ensureSubscribed);
            LogEvent analyticsEvent = LogEvent.create(LogDomain.LIVE_DATA, Event.SUBSCRIPTION_STARTED)
                    .addParameter("domain_type", DomainType);
            Analytics.getInstance().track(analyticsEvent);
            pool.addAll(ensureSubscribed);
        }
    }

    /**
     * Called before locations are updated on the map. It draws badges for every location that
     * holds live updates, and if any such location is in the marker host's list, it schedules a
     * marker refresh. The raw list is cast element by element, so it must hold non-null MPLocation
     * values.
     */
    private void onWillUpdateLocations(List locations)
    {
        boolean hasAddedBadges = false;

        for (MPLocation location : (List<MPLocation>)locations)
        {
            if (!location.getLiveUpdates().isEmpty())
            {
                updateLocationBadge(location);
                hasAddedBadges = markerHost.getLocationList().contains(location) || hasAddedBadges;
            }
        }

        if (hasAddedBadges) {
            // A new main-looper handler is made on each call. postDelayed runs updateMarkers on
            // the main thread 50 ms later, rather than on the calling thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(
                    this::updateMarkers, 50);
        }

    }

}
