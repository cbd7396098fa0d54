/*
 * Reads the message type, extras and active flag on the main thread. goAsync then keeps the
 * broadcast alive while a new thread asks the handler whether to notify and, if allowed, passes it
 * the message.
 */
package com.zenrirex.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/** Receives the push service's message broadcast and hands it to the app's GcmHandler off the main thread. */
public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context app = context.getApplicationContext();
        final GcmHandler handler = ActivityModuleGCM.getHandler(app);
        final String type = GoogleCloudMessaging.getInstance(app).getMessageType(intent);
        final Bundle extras = intent.getExtras();
        final boolean stillActive = ActivityModuleGCM.isStillActive();
        // The broadcast stays pending until finish, which the finally block calls even when the
        // handler throws.
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (handler.isNotificationAllowed(app, type, stillActive)) {
                        handler.onMessage(app, type, extras);
                    }
                } finally {
                    result.finish();
                }
            }
        }).start();
    }
}
