package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash reporting set-up. There is nothing to report to here.
 */
public class Fabric {
    public static void with(Context context, Crashlytics... kits) {
    }
}
