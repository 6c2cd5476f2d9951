package example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

/**
 * Runs StartActivity under Robolectric against the replacement server. Not a test (the default test
 * run skips it); run it with
 * mvn -B -q verify -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false [-Dexample.key=wrong]
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        ReplacementServer server = ReplacementServer.start(0).pointSdkHere();
        try {
            ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
            StartActivity activity = controller.get();
            long end = System.currentTimeMillis() + 60000;
            while (!activity.done && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            }
            if (!activity.done) {
                throw new AssertionError("The example printed nothing within 60 s");
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
