/*
 * Stores the SDK version name and code in the app's private shared preferences. saveSdkVersion
 * does not write them itself; it hands the write to a static TaskQueue, which it creates on first
 * use and shares with later calls, and writeSdkVersion does the editing.
 */
package com.quadarix.core;

import android.content.Context;
import android.content.SharedPreferences;

final class SdkVersionPrefs {

    static TaskQueue worker;

    static void saveSdkVersion(final Context context, final String sdkVersionName, final int sdkVersionCode) {
        // Save settings through the task queue:
        if (worker == null ) {
            worker = new TaskQueue();
        }
        worker.execute(
            () -> {
                writeSdkVersion(context, sdkVersionName, sdkVersionCode);
            }
        );
    }

    private static void writeSdkVersion(final Context context, final String sdkVersionName, final int sdkVersionCode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
            "com.quadarix.core.SettingsSharedPreferences",
            Context.MODE_PRIVATE
        ).edit();

        editor.putString("MISDKVersion", sdkVersionName);
        editor.putInt("MISDKVersionCode", sdkVersionCode);
        // apply updates the in-memory preferences at once and writes to disk asynchronously,
        // without reporting whether the write failed.
        editor.apply();
    }
}
