/*
 * Drives CameraOperator against a real GoogleMap taken from a MapView that is measured and laid
 * out at 1080 by 1920 pixels. This gives bounds fitting and screen projection a known size to work
 * with. One test animates to an MPCameraPosition and reads it back through the converters. The
 * other fits bounds with padding, then checks the projection's zoom, visible region and screen
 * round trip.
 */
package com.quadarix.googlemaps.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.quadarix.core.MPIProjection;
import com.quadarix.core.models.MPCameraEvent;
import com.quadarix.core.models.MPCameraPosition;
import com.quadarix.core.models.MPLatLng;
import com.quadarix.core.models.MPLatLngBounds;
import com.quadarix.core.models.MPVisibleRegion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CameraOperatorTest {

    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    private CameraOperator operator;

    @Before
    public void setUp() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        // Measuring and laying out happen before the map is requested, so the map has a size; the
        // bounds test below relies on it.
        mapView.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        mapView.layout(0, 0, WIDTH, HEIGHT);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        // The map arrives through a callback, so the looper is idled and the reference checked
        // before the operator is built.
        mapView.getMapAsync(map::set);
        ShadowLooper.idleMainLooper();
        assertNotNull(map.get());
        operator = new CameraOperator(map.get());
    }

    @Test
    public void cameraMovesAndReadsBackThroughConverters() {
        MPCameraPosition wanted = new MPCameraPosition.Builder()
                .setTarget(new MPLatLng(57.0861, 9.9578))
                .setZoom(19f)
                .setTilt(30f)
                .setBearing(45f)
                .build();
        List<MPCameraEvent> events = new ArrayList<>();
        // Runs a 300 ms animation whose listener collects camera events; after idling, exactly one
        // event is expected, and it must be FINISHED.
        operator.animateCamera(wanted, 300, events::add);
        ShadowLooper.idleMainLooper();

        assertEquals(1, events.size());
        assertEquals(MPCameraEvent.FINISHED, events.get(0));
        // Every field set above (target, zoom, tilt and bearing) must come back unchanged through
        // getCameraPosition.
        MPCameraPosition now = operator.getCameraPosition();
        assertEquals(57.0861, now.getTarget().getLat(), 1e-9);
        assertEquals(9.9578, now.getTarget().getLng(), 1e-9);
        assertEquals(19f, now.getZoom(), 0f);
        assertEquals(30f, now.getTilt(), 0f);
        assertEquals(45f, now.getBearing(), 0f);
    }

    @Test
    public void boundsFitTheLaidOutViewAndProjectionRoundTrips() {
        MPLatLngBounds bounds = new MPLatLngBounds(new MPLatLng(57.0855, 9.9565), new MPLatLng(57.0868, 9.9592));
        // Fits the bounds with 40 pixels of padding on the 1080 by 1920 view; the camera target
        // should then sit on the bounds' centre within 1e-5 degrees.
        operator.moveCamera(bounds, 40);

        MPCameraPosition camera = operator.getCameraPosition();
        assertEquals(bounds.getCenter().getLat(), camera.getTarget().getLat(), 1e-5);
        assertEquals(bounds.getCenter().getLng(), camera.getTarget().getLng(), 1e-5);

        MPIProjection projection = operator.getProjection();
        // The projection is taken after the move, and it must report the camera's own zoom and a
        // visible region that contains both corners.
        assertEquals(camera.getZoom(), projection.getZoom(), 0f);
        MPVisibleRegion region = projection.getVisibleRegion();
        assertTrue(region.latLngBounds.getSouthWest().getLat() <= 57.0855
                && region.latLngBounds.getNorthEast().getLat() >= 57.0868
                && region.latLngBounds.getSouthWest().getLng() <= 9.9565
                && region.latLngBounds.getNorthEast().getLng() >= 9.9592);

        // The camera target projects to the centre of the view, at x 540 and y 960.
        Point centre = projection.toScreenLocation(camera.getTarget());
        assertEquals(WIDTH / 2, centre.x);
        assertEquals(HEIGHT / 2, centre.y);
        MPLatLng corner = bounds.getNorthEast();
        Point onScreen = projection.toScreenLocation(corner);
        // The north-east corner lies right of and above the centre, so x must fall above 540 and
        // at most 1040 (the width less the padding), and y between 0 and 960.
        assertTrue(onScreen.x > WIDTH / 2 && onScreen.x <= WIDTH - 40 && onScreen.y < HEIGHT / 2 && onScreen.y >= 0);
        // Converting the pixel back gives the corner again within 1e-5 degrees; the tolerance
        // absorbs the rounding to whole pixels.
        MPLatLng back = projection.fromScreenLocation(onScreen);
        assertEquals(corner.getLat(), back.getLat(), 1e-5);
        assertEquals(corner.getLng(), back.getLng(), 1e-5);
    }
}
