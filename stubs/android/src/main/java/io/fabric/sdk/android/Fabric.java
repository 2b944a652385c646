// Stand-in for Fabric (a crash-reporting service that can't be had here).
package io.fabric.sdk.android;

import android.content.Context;

/** Starts nothing: kits are accepted and ignored. */
public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    /**
     * Unlike the real Fabric.with, which initializes each given kit, this returns one fixed
     * instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
