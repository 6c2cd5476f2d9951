package com.quadarix.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ReplacementServer;

/** Label font and size; native graphics, as the legacy mode measures text 0 px wide. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLabelTest {

    private ReplacementServer server;

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    @Test
    public void labelTextSizeAndFontChangeTheDrawnLabel() throws Exception {
        server = SdkTestSupport.startServer();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.MapHolder holder = SdkTestSupport.createMapControl(activity);
        GoogleMap map = holder.googleMap;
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
