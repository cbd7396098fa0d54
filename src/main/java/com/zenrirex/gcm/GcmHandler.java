package com.zenrirex.gcm;

import android.content.Context;
import android.os.Bundle;

/** The app's handling of push messages, named by the manifest meta-data {@code com.zenrirex.gcm.HANDLER}. */
public interface GcmHandler {

    String getSenderId(Context context);

    /**
     * isStillActive: whether an activity with ActivityModuleGCM was resumed when the message came.
     */
    boolean isNotificationAllowed(Context context, String messageType, boolean isStillActive);

    void onMessage(Context context, String type, Bundle bundle);
}
