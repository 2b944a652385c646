// Stand-in for Crashlytics (a crash-reporting service that can't be had here).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/** A Fabric kit that reports nothing. */
public class Crashlytics extends Kit {
}
