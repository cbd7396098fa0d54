/*
 * Activity module that registers with Google Cloud Messaging when built, using the sender id from
 * the GcmHandler named in the manifest, and logs the token it gets. onResume and onPause keep a
 * static flag that GcmReceiver reads and passes to the handler as isStillActive.
 */
package com.zenrirex.gcm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenrirex.app.ActivityModule;
import com.zenrirex.app.BaseActivity;
import com.zenrirex.util.Logger;

/** Registers the activity for push messages and tracks whether it is still active (resumed). */
public class ActivityModuleGCM extends ActivityModule {

    /**
     * Static, so it reflects the last resume or pause of any activity holding this module; it
     * starts false.
     */
    private static boolean active;

    public ActivityModuleGCM(BaseActivity activity) {
        super(activity);
        String token = GoogleCloudMessaging.getInstance(activity).register(getHandler(activity).getSenderId(activity));
        Logger.debug("GCM", "Registered for push: " + token);
    }

    public static boolean isStillActive() {
        return active;
    }

    @Override
    public void onResume() {
        active = true;
    }

    @Override
    public void onPause() {
        active = false;
    }

    static GcmHandler getHandler(Context context) {
        // Any failure here, such as missing meta-data, an unknown class, a wrong type or no
        // no-argument constructor, is rethrown as a RuntimeException.
        try {
            String name = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("com.zenrirex.gcm.HANDLER");
            return (GcmHandler) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No push handler in the manifest's com.zenrirex.gcm.HANDLER", e);
        }
    }
}
