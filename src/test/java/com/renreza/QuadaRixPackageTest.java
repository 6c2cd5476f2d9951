/*
 * Wires QuadaRixPackage up as a React host would. The SDK is loaded against the local server, and
 * the package's first view manager makes a MapView that is set as the activity's content. The
 * second native module, a MapControlModule, supplies the map control once it is ready. The test
 * then goes to the default venue and waits until the map shows location "loc-reception" and a
 * current building is set.
 */
package com.renreza;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.quadarix.core.MapControl;
import com.quadarix.core.QuadaRix;
import com.quadarix.core.SdkTestSupport;
import com.renreza.core.MapControlModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class QuadaRixPackageTest {

    private ReplacementServer server;

    @After
    public void tearDown() {
        QuadaRix.destroy();
        server.stop();
    }

    @Test
    public void theMapControlModuleDrawsTheSampleContentOnThePackagesView() throws Exception {
        // The server is started inside the test rather than in a setup method; tearDown stops it
        // after destroying the SDK.
        server = SdkTestSupport.startServer();
        assertNull(SdkTestSupport.load(SdkTestSupport.KEY));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuadaRixPackage quadaRixPackage = new QuadaRixPackage();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        List<NativeModule> modules = quadaRixPackage.createNativeModules(reactContext);
        List<ViewManager> viewManagers = quadaRixPackage.createViewManagers(reactContext);
        MapView view = (MapView) viewManagers.get(0).createView(new ThemedReactContext(reactContext, activity));
        activity.setContentView(view);
        // Relies on the package's module order, with MapControlModule at index 1.
        MapControlModule module = (MapControlModule) modules.get(1);

        // The map control appears asynchronously, so this polls with a limit of 20000 until the
        // module has one.
        SdkTestSupport.waitFor(() -> module.getMapControl() != null, 20000);
        MapControl mapControl = module.getMapControl();
        mapControl.goTo(QuadaRix.getVenues().getDefaultVenue());
        // A one-element array lets the callback store the map, since a lambda can only capture
        // effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(m -> map[0] = m);
        // Waits for both the map and the drawn location, since the venue's content shows up only
        // some time after goTo.
        SdkTestSupport.waitFor(() -> map[0] != null && SdkTestSupport.shownLocationIds(map[0]).contains("loc-reception"), 20000);
        assertTrue(mapControl.getCurrentBuilding() != null);
    }
}
