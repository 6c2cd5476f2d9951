/*
 * Drives the React Native route to the map under Robolectric against the replacement server.
 * QuadaRix.load starts first. Then HostActivity is built, which makes the package's native modules
 * and shows the first view manager's view. The run waits until the load fails or MapControlModule
 * has a MapControl, moves that control to the default venue and gets the GoogleMap from the view.
 * It then waits again until StartActivity.describeDrawing reports shown locations. Both waits use
 * runLoopers and its 60-second limit, and the server is stopped however the run ends.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.quadarix.core.MapControl;
import com.quadarix.core.QuadaRix;
import com.renreza.QuadaRixPackage;
import com.renreza.core.MapControlModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/**
 * The React Native host's part for the package, and no more: register QuadaRixPackage, make its native
 * modules and view managers, and show the view its view manager makes. The app's script would then
 * load QuadaRix and move the map to the venue; this does the same, and prints what the MapControl
 * that MapControlModule made draws. Not a test (the default test run skips it); run it with
 * mvn -B -q verify -Dtest=ReactNativeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ReactNativeExample {

    /** The host's activity. */
    public static class HostActivity extends Activity {

        /**
         * Made with the activity, so the native modules and the view manager come from the same
         * package instance.
         */
        final ReactPackage quadaRixPackage = new QuadaRixPackage();
        /**
         * Filled in onCreate; the run reads it after setup to find the MapControlModule.
         */
        List<NativeModule> nativeModules;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            ReactApplicationContext reactContext = new ReactApplicationContext(this);
            nativeModules = quadaRixPackage.createNativeModules(reactContext);
            List<ViewManager> viewManagers = quadaRixPackage.createViewManagers(reactContext);
            // Only the first view manager's view is shown, and the run later casts the content's
            // first child to MapView.
            setContentView(viewManagers.get(0).createView(new ThemedReactContext(reactContext, this)));
        }
    }

    /**
     * Checks the condition first, so one that already holds returns at once. Each later turn
     * sleeps 10 ms, then runs main-looper tasks due within 10 ms, so callbacks posted to the main
     * thread are delivered.
     */
    private static void runLoopers(BooleanSupplier until) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The example printed nothing within 60 s");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void run() throws Exception {
        ReplacementServer server = ReplacementServer.start(0).pointSdkHere();
        try {
            // A one-element array lets the load callback set the flag, since a lambda can only
            // capture effectively final locals.
            boolean[] failed = new boolean[1];
            // The key is "demo" unless the system property example.key names another.
            QuadaRix.load(RuntimeEnvironment.getApplication(), System.getProperty("example.key", "demo"), error -> {
                if (error != null) {
                    StartActivity.print("QuadaRix did not start: error " + error.code + ": " + error.message);
                    failed[0] = true;
                } else {
                    StartActivity.print("QuadaRix ready: solution " + QuadaRix.getSolution().getId());
                }
            });
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            MapControlModule module = null;
            // If several modules matched, the last one would be kept.
            for (NativeModule nativeModule : host.nativeModules) {
                if (nativeModule instanceof MapControlModule) {
                    module = (MapControlModule) nativeModule;
                }
            }
            // Copied into an effectively final local so the wait condition below can capture it.
            MapControlModule mapControlModule = module;
            runLoopers(() -> failed[0] || mapControlModule.getMapControl() != null);
            // On a failed load the callback has already printed the error, and the run returns
            // without failing.
            if (failed[0]) {
                return;
            }
            MapControl mapControl = mapControlModule.getMapControl();
            mapControl.goTo(QuadaRix.getVenues().getDefaultVenue());
            ViewGroup content = host.findViewById(android.R.id.content);
            // Filled by the getMapAsync callback once the main looper delivers it.
            GoogleMap[] googleMap = new GoogleMap[1];
            ((MapView) content.getChildAt(0)).getMapAsync(map -> googleMap[0] = map);
            String[] drawn = new String[1];
            // The description is recomputed on each poll once the map exists, and the wait ends at
            // the first non-null one, that is, at least one visible marker tagged with a known
            // location id.
            runLoopers(() -> googleMap[0] != null
                    && (drawn[0] = StartActivity.describeDrawing(mapControl, googleMap[0])) != null);
            StartActivity.print(drawn[0]);
        } finally {
            // Runs whether the run printed, returned early or threw.
            server.stop();
        }
    }
}
