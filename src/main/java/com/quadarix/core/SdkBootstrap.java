package com.quadarix.core;

/**
 * Starts the SDK-wide worker threads before any MapControl posts to them.
 */
final class SdkBootstrap {

    private SdkBootstrap() {
    }

    static void initialize() {
        ThreadPools.getInstance();
    }
}
