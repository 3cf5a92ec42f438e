package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit. It reports nothing.
 */
public class Crashlytics {
}
