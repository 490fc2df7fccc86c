// Stand-in for Crashlytics (Fabric), which no registry serves: crash reports are not sent anywhere;
// log lines go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void log(String msg) {
        Log.i("Crashlytics", String.valueOf(msg));
    }
}
