/*
 * Posts a task to the main looper from the constructor. The task builds a Google Maps MapView with
 * the stored context and calls its onCreate with no saved state.
 */
package com.quadarix.googlemaps.internal;

import android.content.Context;
import android.os.Handler;

class FloorBridge {

    final Context context;

    FloorBridge(Context context) {
        this.context = context;
        // clearRunnable is a field initializer, so it is already assigned when the constructor
        // body posts it.
        scheduleClear();
    }

    // Runs clearRunnable on the main thread
    void scheduleClear() {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(clearRunnable);
    }

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            new com.google.android.gms.maps.MapView(context).onCreate(null);
        }
    };
}
