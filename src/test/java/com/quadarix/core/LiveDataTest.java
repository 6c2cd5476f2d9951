/*
 * Tests live data sent over MQTT: a Paho client publishes to the broker at
 * MPSharedConfig.liveDataMqtt, while the SDK, after loading the data set and creating a map
 * control on a Robolectric activity, subscribes for enabled domain types and applies updates to
 * locations and their map markers. Subscription and delivery happen on other threads and the main
 * looper, so the helpers publish again and idle the looper until a condition holds or 15 seconds
 * pass. Cases cover listeners, disabling one type among several, initial state from the state
 * service, moved positions, topic wildcards and floor changes.
 */
package com.quadarix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quadarix.livedata.LiveTopicCriteria;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import server.ReplacementServer;

/** Live data against mosquitto on 127.0.0.1:1883 and the replacement's state service. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    /**
     * The topic has the shape checked in topicCriteriaWildcardTheUnsetLevels: data set, four
     * levels, the location id, then the domain type. Other topics are made from it by replacing
     * the type.
     */
    private static final String ALPHA_OCCUPANCY = "demo/venue-demo/bld-demo/floor-demo-0/loc-alpha/loc-alpha/occupancy";

    private ReplacementServer server;
    private MqttClient publisher;
    private SdkTestSupport.MapHolder holder;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // MemoryPersistence keeps the publisher from writing session files to disk during tests.
        publisher = new MqttClient(MPSharedConfig.liveDataMqtt, MqttClient.generateClientId(), new MemoryPersistence());
        publisher.connect();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The map control is what enableLiveData and disableLiveData are called on, and it owns
        // the markers the tests inspect.
        holder = SdkTestSupport.createMapControl(activity);
    }

    @After
    public void tearDown() throws Exception {
        // The live data manager and its broker subscriptions outlive QuadaRix.destroy.
        holder.mapControl.disableLiveData("any");
        publisher.disconnect();
        publisher.close();
        QuadaRix.destroy();
        server.stop();
    }

    private static String occupancy(int people) {
        // The people count is also the seconds digit of the timestamp, so occupancy(5) stamps
        // 00:00:05; counts above 9 would produce an invalid time. Capacity is always 8.
        return "{\"id\":\"loc-alpha\",\"domainType\":\"occupancy\",\"timestamp\":\"2030-01-01T00:00:0" + people
                + ".000\",\"properties\":{\"nrOfPeople\":" + people + ",\"capacity\":8}}";
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling advances the looper's clock by 100 ms, so delayed posts run; the sleep gives
            // background threads time to deliver.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Publishes until the condition holds: the SDK subscribes at its own pace. */
    private void publishUntil(String topic, String payload, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("no update on " + topic, System.currentTimeMillis() < end);
            // QoS 1 without the retained flag: a message sent before the SDK has subscribed is
            // lost, which is why the publish is repeated.
            publisher.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(250);
        }
    }

    private static Marker markerAt(GoogleMap map, double lat, double lng) {
        for (Marker marker : map.getMarkers()) {
            // Positions are compared within 1e-9 degrees rather than by exact equality.
            if (Math.abs(marker.getPosition().latitude - lat) < 1e-9 && Math.abs(marker.getPosition().longitude - lng) < 1e-9) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void enableLiveDataDeliversUpdatesUntilDisabled() throws Exception {
        MPLocation alpha = QuadaRix.getLocationById("loc-alpha");
        List<MPLocation> heard = new CopyOnWriteArrayList<>();

        // Humidity is not among the data set's active types (/api/activelivedata), so it is never subscribed.
        holder.mapControl.enableLiveData("humidity", heard::add);
        holder.mapControl.enableLiveData("occupancy", heard::add);
        // The wait ends only when the listener has heard loc-alpha and its update reads 5, not on
        // the first callback.
        publishUntil(ALPHA_OCCUPANCY, occupancy(5), () -> heard.contains(alpha)
                && alpha.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople() == 5);

        holder.mapControl.disableLiveData("occupancy");
        // The pause gives the unsubscribe time to finish before the next messages go out.
        Thread.sleep(1000);
        publisher.publish(ALPHA_OCCUPANCY, occupancy(7).getBytes(StandardCharsets.UTF_8), 1, false);
        publisher.publish(ALPHA_OCCUPANCY.replace("occupancy", "humidity"), ("{\"id\":\"loc-alpha\",\"domainType\":\"humidity\","
                + "\"timestamp\":\"2030-01-01T00:00:00.000\",\"properties\":{\"relativeHumidity\":45}}").getBytes(StandardCharsets.UTF_8), 1, false);
        Thread.sleep(1000);
        // Still 5, so the update with 7 sent after disabling was not applied.
        assertEquals(5, alpha.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());
        assertNull(alpha.getLiveUpdate("humidity"));
    }

    private static String temperature(int kelvin) {
        return "{\"id\":\"loc-alpha\",\"domainType\":\"temperature\",\"timestamp\":\"2030-01-01T00:00:00.000\","
                + "\"properties\":{\"temperature\":" + kelvin + "}}";
    }

    @Test
    public void disablingOneOfAllActiveTypesStopsOnlyThatType() throws Exception {
        MPLocation alpha = QuadaRix.getLocationById("loc-alpha");
        String alphaTemperature = ALPHA_OCCUPANCY.replace("occupancy", "temperature");
        // 0 stands for "no temperature update yet", so the wait below cannot fail on a null
        // update.
        IntSupplier kelvin = () -> alpha.getLiveUpdate("temperature") == null ? 0
                : alpha.getLiveUpdate("temperature").getTemperatureProperty().getTemperature();
        // Every active type of the data set (/api/activelivedata) makes one combined topic per location,
        // the only one that brings humidity.
        for (String type : Arrays.asList("availability", "co2", "occupancy", "position", "temperature")) {
            holder.mapControl.enableLiveData(type);
        }
        publishUntil(ALPHA_OCCUPANCY.replace("occupancy", "humidity"), "{\"id\":\"loc-alpha\",\"domainType\":\"humidity\","
                + "\"timestamp\":\"2030-01-01T00:00:00.000\",\"properties\":{\"relativeHumidity\":45}}",
                () -> alpha.getLiveUpdate("humidity") != null && alpha.getLiveUpdate("occupancy") != null);
        holder.mapControl.disableLiveData("occupancy");
        // The unsubscribe and the resync of the other types run off this thread.
        Thread.sleep(1000);
        publisher.publish(ALPHA_OCCUPANCY, occupancy(7).getBytes(StandardCharsets.UTF_8), 1, false);
        // Temperature 292 arriving shows the other types are still subscribed; by then the
        // occupancy of 7 would have been applied had occupancy stayed subscribed.
        publishUntil(alphaTemperature, temperature(292), () -> kelvin.getAsInt() == 292);
        // Still the state service's 3.
        assertEquals(3, alpha.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());
    }

    @Test
    public void occupancyWithoutListenerBadgesTheMarker() throws Exception {
        MPLocation alpha = QuadaRix.getLocationById("loc-alpha");
        Marker marker = markerAt(holder.googleMap, alpha.getPosition().getLat(), alpha.getPosition().getLng());
        // The icon width before enabling is the baseline; an occupancy badge drawn onto the icon
        // makes the bitmap wider.
        int width = marker.getIcon().getBitmap().getWidth();

        holder.mapControl.enableLiveData("occupancy");
        runUntil(() -> marker.getIcon().getBitmap().getWidth() > width);
        // Nothing was published, so the 3 can only have come from the state service when live data
        // was enabled.
        assertEquals(3, alpha.getLiveUpdate("occupancy").getOccupancyProperties().getNoOfPeople());
    }

    @Test
    public void enablingAppliesTheCurrentStateFromTheStateService() throws Exception {
        MPLocation canteen = QuadaRix.getLocationById("loc-canteen");

        holder.mapControl.enableLiveData("temperature");
        runUntil(() -> canteen.getLiveUpdate("temperature") != null);
        // 294 likewise comes from the state service; nothing is published in this test.
        assertEquals(294, canteen.getLiveUpdate("temperature").getTemperatureProperty().getTemperature());
    }

    @Test
    public void positionUpdateMovesTheLocation() throws Exception {
        MPLocation coffee = QuadaRix.getLocationById("loc-coffee");

        holder.mapControl.enableLiveData("position");
        publishUntil("demo/venue-demo/bld-demo/floor-demo-0/loc-coffee/loc-coffee/position",
                "{\"id\":\"loc-coffee\",\"domainType\":\"position\",\"timestamp\":\"2030-01-01T00:00:00.000\","
                        + "\"properties\":{\"floor\":0,\"coordinates\":{\"latitude\":57.05011,\"longitude\":9.92031}}}",
                () -> coffee.getPosition().getLat() == 57.05011);
        assertEquals(9.92031, coffee.getPosition().getLng(), 1e-9);
        // The marker must also move to the new coordinates, which happens on the main looper.
        runUntil(() -> markerAt(holder.googleMap, 57.05011, 9.92031) != null);
    }

    @Test
    public void topicCriteriaWildcardTheUnsetLevels() {
        // Levels between the data set and the location become "+", and a set domain type stays as
        // the last level.
        assertEquals("ds/+/+/+/+/loc/occupancy",
                LiveTopicCriteria.getBuilder("ds").setLocationId("loc").setDomainType("occupancy").build().topicString());
        // With no domain type, the end of the topic becomes "#".
        assertEquals("ds/+/+/+/+/loc/#", LiveTopicCriteria.getBuilder("ds").setLocationId("loc").build().topicString());
        // Building and floor set: the venue level becomes "+" and everything after the floor
        // becomes "#".
        assertEquals("ds/+/bld/fl/#", LiveTopicCriteria.getBuilder("ds").setBuildingId("bld").setFloorId("fl").build().topicString());
    }

    @Test
    public void selectFloorSubscribesTheNewFloor() throws Exception {
        MPLocation beta = QuadaRix.getLocationById("loc-beta");
        // close enough that a floor is subscribed as a whole
        MPPoint venue = QuadaRix.getVenues().getDefaultVenue().getPosition();
        // Zoom 20 near the default venue puts the camera close enough for the floor to be
        // subscribed as a whole.
        holder.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLat(), venue.getLng()), 20f));
        holder.mapControl.enableLiveData("availability");
        runUntil(() -> QuadaRix.getLocationById("loc-alpha").getLiveUpdate("availability") != null);

        // An availability update for loc-beta arriving after switching to floor index 10 shows the
        // new floor was subscribed.
        holder.mapControl.selectFloor(10);
        runUntil(() -> beta.getLiveUpdate("availability") != null);
    }
}
