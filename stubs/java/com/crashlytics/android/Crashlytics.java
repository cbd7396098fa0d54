// Stand-in for Crashlytics (crash reporting, not served): a Kit that reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty here; the real kit offers static calls such as logException.
 */
public class Crashlytics extends Kit {
}
