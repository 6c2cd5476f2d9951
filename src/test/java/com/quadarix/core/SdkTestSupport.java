package com.quadarix.core;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.quadarix.core.errors.MIError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.ReplacementServer;

/** Starts the replacement server and loads the SDK on the sample content, as an app does. */
final class SdkTestSupport {

    static final String KEY = "demo";

    private SdkTestSupport() {
    }

    static ReplacementServer startServer() throws Exception {
        return ReplacementServer.start(0).pointSdkHere();
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    static void waitFor(BooleanSupplier condition, long timeoutMs) {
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

    /** QuadaRix.load with the key; returns the error the ready listener got (null = ready). */
    static MIError load(String key) {
        AtomicReference<MIError> error = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        QuadaRix.load(RuntimeEnvironment.getApplication(), key, e -> {
            error.set(e);
            done.set(true);
        });
        waitFor(done::get, 20000);
        ShadowLooper.idleMainLooper();
        return error.get();
    }
}
