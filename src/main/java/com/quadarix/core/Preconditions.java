/*
 * Static readiness, argument and thread checks against QuadaRix state and ThreadPools. In
 * developer mode a failed check throws. Otherwise the boolean checks return false and the thread
 * checks do nothing. The readiness checks use different conditions, so pick one according to the
 * state the caller needs.
 */
package com.quadarix.core;

import android.os.Looper;

import com.quadarix.core.errors.QuadaRixException;

/**
 * Simple preconditions and sanity checks.
 * Throws exceptions in developer mode when an assumption of correctness in a method is not met.
 */
class Preconditions {

    static boolean isSdkReady() {
        // Ready here means an instance exists and synchronization has not failed; isStarted is not
        // consulted.
        return !(QuadaRix.instance == null || QuadaRix.hasSynchronizationFailed());
    }

    static boolean ensureReady(Callback callback) {
        // On failure the callback runs synchronously before false is returned; on success it never
        // runs.
        if (QuadaRix.instance == null || !QuadaRix.isStarted()) {
            callback.run();
            return false;
        }
        return true;
    }

    static boolean checkReady(String context) {
        // Because of &&, this fails only when the instance is null and the SDK is not started. The
        // exception message is the general tag followed directly by context.
        if (QuadaRix.instance == null && !QuadaRix.isStarted()) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException(
                    new StringBuilder().append(MPDebugLog.sGeneralTag).append(context).toString());
            }
            return false;
        }
        return true;
    }

    static boolean checkArgument(boolean valid, Object errorMessage) {
        // Outside developer mode an invalid argument just returns false.
        if (MPDebugLog.isDeveloperMode()) {
            if (!valid) {
                throw new IllegalArgumentException(String.valueOf(errorMessage));
            }
        }
        return valid;
    }

    static boolean requireReady() {
        // Unlike checkReady, this fails when either condition holds.
        if (QuadaRix.instance == null || !QuadaRix.isStarted()) {
            if (MPDebugLog.isDeveloperMode()) {
                throw new QuadaRixException(MPDebugLog.sGeneralTag + " -  QuadaRix SDK hasn't been initialized");
            }
            return false;
        }
        return true;
    }

    static void checkLocationOrRenderThread() {
        if (MPDebugLog.isDeveloperMode()) {
            // The thread check is skipped entirely outside developer mode.
            boolean isLocationOrRenderThread = ThreadPools.isLocationThread() || ThreadPools.isRenderThread();
            if (!isLocationOrRenderThread) {
                throw new IllegalStateException(
                    "Not on the SDK Location Service or render thread: " + "Thread Name: " + Thread.currentThread().getName() +
                        ", isMain: " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }
    }

    static void checkMainThread() {
        if (MPDebugLog.isDeveloperMode()) {
            boolean checkMainThread = ThreadPools.isMainThread();
            if (!checkMainThread) {
                throw new IllegalStateException("Not on the main thread");
            }
        }
    }

    interface Callback {

        void run();
    }
}
