/*
 * Receives push messages through the GcmHandler callbacks and turns each one into a system
 * notification that opens MainActivity. isNotificationAllowed gates display on the latest
 * account-status result. onMessage reads title, text, url, uuid and id from the message bundle and
 * confirms receipt when a uuid is present. showNotification then builds the notification and posts
 * it on the push_notifications channel.
 */
package com.lorlazo.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenrirex.gcm.GcmHandler;
import com.zenrirex.util.Logger;
import com.lorlazo.app.api.ApiClient;
import com.lorlazo.app.api.ApiModels;
import com.lorlazo.app1086.R;

public class PushNotificationHandler implements GcmHandler {

    /**
     * The same id names the Oreo channel and is passed to the builder; they must match for the
     * notification to appear on Android 8 and above.
     */
    private final static String NOTIFICATION_CHANNEL = "push_notifications";

    @Override
    public String getSenderId(Context context) {
        return "YOUR_GCM_SENDER_ID";
    }

    @Override
    public boolean isNotificationAllowed(Context context, String messageType, boolean isStillActive) {
        // Parse flag for user settings.
        boolean allow = false;
        ApiModels.ApiResult result = ApiClient.accountStatus(context).getLastResult();
        if (result != null && !result.isError())
            allow = true;

        return allow;
    }

    @Override
    public void onMessage(Context context, String type, Bundle bundle) {
        if (bundle != null) {
            // DEBUG
            Logger.debug("AppGcm", bundle.toString());

            // Process response.

            String title = bundle.getString("title");
            String message = bundle.getString("text");
            String url = bundle.getString("url");
            String uuid = bundle.getString("uuid");

            // Notification id, 99 by default.
            int id = 99;
            if (bundle.containsKey("id")) {
                try {
                    String strId = bundle.getString("id");
                    if (strId != null) {
                        id = Integer.valueOf(strId);
                    }
                } catch (Exception e) {}
            }

            // Send UUID back to notify.
            if (uuid != null) {
                // The call gets a null callback, so its outcome is ignored and the notification is
                // shown either way.
                ApiClient.confirmNotification(context, uuid, null).execute(null);
            }

            showNotification(context, id, title, message, url, uuid);
        }
    }

    private static void showNotification(Context context, int id, String title, String message, String url, String uuid) {
        PendingIntent pIntent;
        NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification service, nothing is shown and nothing is logged.
        if (notMgr != null) {

            // Non-nullable vars.
            title = title != null ? title : context.getString(R.string.app_name);
            message = message != null ? message : "";

            // Create the intent.
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(context, MainActivity.class);
                if (uuid != null)
                    intent.putExtra("uuid", uuid);

                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // One PendingIntent per notification id, updated so that it carries this push's
                // extras rather than those of an earlier one.
                pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                if (uuid != null)
                    intent.putExtra("uuid", uuid);

                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                pIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Create the notification channel for Android Oreo and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL,
                        "Push Notifications",
                        NotificationManager.IMPORTANCE_HIGH);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                mChannel.setShowBadge(true);
                mChannel.enableLights(true);
                mChannel.enableVibration(false);

                notMgr.createNotificationChannel(mChannel);
            }

            // Builder.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_info);
            }
            else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }

            builder
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setContentText(message);
            // Example: a 250-character message uses the title as ticker text, while a
            // 150-character message is its own ticker.
            if (message.length() < 200) {
                builder.setTicker(message);
            } else {
                builder.setTicker(title);
            }
            builder
                    .setAutoCancel(true)
                    .setContentIntent(pIntent)
                    .setDefaults(NotificationCompat.DEFAULT_ALL);

            // Show the notification.
            Notification notification = builder.build();

            // The url is the tag and the parsed id the id. Two pushes with id 99 but different
            // urls show as separate notifications, while a push matching both replaces the earlier
            // one.
            notMgr.notify(url, id, notification);
        }
    }
}
