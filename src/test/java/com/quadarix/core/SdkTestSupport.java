package com.quadarix.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.quadarix.googlemaps.MPMapConfig;

import com.quadarix.core.errors.MIError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import server.ReplacementServer;

/** Starts the replacement server and loads the SDK on the sample content, as an app does. */
public final class SdkTestSupport {

    public static final String KEY = "demo";

    private SdkTestSupport() {
    }

    private static int port;

    /**
     * Every test of the run gets the same port: the SDK keeps the gateway it resolved (whose
     * backend is the server's address) for the whole process.
     */
    public static ReplacementServer startServer() throws Exception {
        ReplacementServer server = ReplacementServer.start(port).pointSdkHere();
        port = server.port();
        return server;
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Removes the sample data set left cached by an earlier test, so the next load is a first start. */
    static void removeCachedDataSet() {
        MPDataSetCacheManager.initialize(RuntimeEnvironment.getApplication());
        MPDataSetCache left = MPDataSetCacheManager.getInstance().getDataSetByID(KEY);
        if (left != null) {
            MPDataSetCacheManager.getInstance().removeDataSetCache(left);
        }
    }

    /** QuadaRix.load with the key; returns the error the ready listener got (null = ready). */
    public static MIError load(String key) {
        AtomicReference<MIError> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        // A render still running when an earlier test destroyed the SDK may have rebuilt the icon
        // cache without a context, and so without its default marker: start from a fresh one.
        IconFactory.reset();
        QuadaRix.load(RuntimeEnvironment.getApplication(), key, e -> {
            error.set(e);
            done.set(true);
        });
        waitFor(done::get, 20000);
        ShadowLooper.idleMainLooper();
        return error.get();
    }

    /** A ready MapControl with the GoogleMap and MapView it draws on. */
    static final class MapHolder {
        MapControl mapControl;
        GoogleMap googleMap;
        MapView mapView;
    }

    /**
     * Puts a 1080x1920 MapView in the activity, gets its GoogleMap, points its camera at the default
     * venue (zoom 19) and runs MapControl.create on it (after load); returns once onMapControlReady
     * came without error and the map shows markers and polygons.
     */
    static MapHolder createMapControl(Activity activity) {
        return createMapControl(activity, builder -> { });
    }

    /** As createMapControl(activity), with options set on the MPMapConfig.Builder. */
    static MapHolder createMapControl(Activity activity, Consumer<MPMapConfig.Builder> options) {
        return createMapControl(activity, options, null);
    }

    /**
     * As createMapControl(activity, options); with a first action, the camera stays where a new map
     * has it (not at the venue), the action runs inside onMapControlReady and only readiness is
     * waited for.
     */
    static MapHolder createMapControl(Activity activity, Consumer<MPMapConfig.Builder> options,
                                      Consumer<MapControl> firstAction) {
        MapHolder holder = new MapHolder();
        holder.mapView = new MapView(activity);
        activity.setContentView(holder.mapView, new ViewGroup.LayoutParams(1080, 1920));
        holder.mapView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        holder.mapView.layout(0, 0, 1080, 1920);
        holder.mapView.getMapAsync(map -> holder.googleMap = map);
        waitFor(() -> holder.googleMap != null, 5000);
        if (firstAction == null) {
            MPPoint venue = QuadaRix.getVenues().getDefaultVenue().getPosition();
            holder.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(venue.getLat(), venue.getLng()), 19f));
        }
        AtomicReference<MIError> error = new AtomicReference<>();
        MPMapConfig.Builder builder = new MPMapConfig.Builder(activity, holder.googleMap, "", holder.mapView);
        options.accept(builder);
        MapControl.create(builder.build(),
                (mapControl, e) -> {
                    error.set(e);
                    holder.mapControl = mapControl;
                    if (firstAction != null && e == null) {
                        firstAction.accept(mapControl);
                    }
                });
        waitFor(() -> holder.mapControl != null || error.get() != null, 20000);
        assertNull(String.valueOf(error.get()), error.get());
        if (firstAction != null) {
            return holder;
        }
        waitFor(() -> !shownLocationIds(holder.googleMap).isEmpty()
                && holder.googleMap.getPolygons().stream().anyMatch(Polygon::isVisible), 20000);
        return holder;
    }

    /** The location ids (marker tags) of the markers the map shows now. */
    public static Set<String> shownLocationIds(GoogleMap map) {
        Set<String> ids = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && marker.getTag() instanceof String) {
                ids.add((String) marker.getTag());
            }
        }
        return ids;
    }
}
