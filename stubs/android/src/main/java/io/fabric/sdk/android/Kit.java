// Stand-in for Fabric's Kit base class (a crash-reporting service that can't be had here).
package io.fabric.sdk.android;

/** A component started through Fabric.with. */
public abstract class Kit {
}
