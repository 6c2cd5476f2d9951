package com.quadarix.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.ByteBuffer;

import server.ReplacementServer;

/** Marker icons and label font and size; native graphics, as the legacy mode draws no pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLabelTest {

    private ReplacementServer server;

    private SdkTestSupport.MapHolder holder;

    @Before
    public void setUp() throws Exception {
        // Robolectric's native runtime sets up its NIO class references on first use; done here on
        // the test thread, so icon workers never race to do it (a crash: "Class not found: java/nio/...").
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        server = SdkTestSupport.startServer();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        holder = SdkTestSupport.createMapControl(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    @Test
    public void markersOfEachTypeShowTheirRulesIcon() {
        GoogleMap map = holder.googleMap;
        // a Room and a MeetingRoom: the icon's middle pixel, left of the label
        SdkTestSupport.waitFor(() -> icon(map, "loc-reception") != null && icon(map, "loc-alpha") != null
                && icon(map, "loc-reception").getPixel(12, 12) != icon(map, "loc-alpha").getPixel(12, 12), 10000);
    }

    @Test
    public void labelTextSizeAndFontChangeTheDrawnLabel() {
        GoogleMap map = holder.googleMap;
        // first the rule's icon (24 px), so that its arrival is not taken for the label's change
        SdkTestSupport.waitFor(() -> icon(map, "loc-alpha") != null && icon(map, "loc-alpha").getHeight() == 24, 10000);
        int width = icon(map, "loc-alpha").getWidth();
        assertTrue(width > 0);

        holder.mapControl.setMapLabelTextSize(40);
        SdkTestSupport.waitFor(() -> icon(map, "loc-alpha") != null && icon(map, "loc-alpha").getWidth() > width, 10000);

        Bitmap sized = icon(map, "loc-alpha");
        holder.mapControl.setMapLabelFont(Typeface.MONOSPACE, "#FF0000", false);
        SdkTestSupport.waitFor(() -> icon(map, "loc-alpha") != null && !icon(map, "loc-alpha").sameAs(sized), 10000);
    }

    private static Bitmap icon(GoogleMap map, String locationId) {
        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible() && locationId.equals(marker.getTag())) {
                return marker.getIcon().getBitmap();
            }
        }
        return null;
    }
}
