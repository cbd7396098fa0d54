// Stand-in for Fabric's Kit (crash reporting SDK, not served).
package io.fabric.sdk.android;

public abstract class Kit {
}
