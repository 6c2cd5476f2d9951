/*
 * Loads the native "micommon" library and records each success in a static map that isLoaded
 * reads; once an entry exists, later calls skip the load. A failure is only logged as a warning
 * and leaves no entry, so the next call tries again and isLoaded keeps returning false.
 */
package com.quadarix.core;

import android.util.Log;

import java.util.HashMap;

/**
 * Load the native micommon library.
 */

class NativeLibraryLoader {

    private static HashMap<String, Boolean> loadedLibraries;

    /**
     * Load native library.
     */
    static void loadNativeLibrary() {
        if (NativeLibraryLoader.loadedLibraries == null) {
            NativeLibraryLoader.loadedLibraries = new HashMap<>(1);
        }
        try {
            if (!loadedLibraries.containsKey("micommon")) {
                System.loadLibrary("micommon");
                loadedLibraries.put("micommon", true);
            }
        } catch (UnsatisfiedLinkError | SecurityException | NullPointerException e) {
            Log.w("SharedLibraryLoader","Didn't load the native lib: " + e.getMessage());
        }
    }

    static boolean isLoaded( String libName ) {
        return loadedLibraries != null && loadedLibraries.get(libName) != null;
    }
}
