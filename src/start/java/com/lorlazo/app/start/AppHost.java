/*
 * Prepares a Robolectric run of the app. It starts the replacement server and writes its URL into
 * the default SharedPreferences, adds a phone's Play services package and Bluetooth LE feature to
 * the shadow package manager, and launches MainActivity with the launcher intent. awaitSettings
 * then pumps the main looper until the activity's syncData is set. The server has to start before
 * launch so that the app reads the local URL.
 */
package com.lorlazo.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorlazo.app.MainActivity;
import com.lorlazo.server.ReplacementServer;

import java.io.File;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part of a run on Robolectric: the server replacement, the server setting, what a phone
 * has (the Play services package, Bluetooth LE), and MainActivity launched from the launcher intent.
 */
public final class AppHost {

    public static final String DATA_FILE = "stubs/server-data.json";

    private AppHost() {
    }

    public static ReplacementServer startServer(File dataFile) throws Exception {
        ReplacementServer server = ReplacementServer.start(0, dataFile);
        // The URL is built from getPort() rather than from the 0 passed to start.
        pointAppAt("http://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    public static void pointAppAt(String serverUrl) {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is in place before any activity launches.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("PREF_KEY_SERVER_URL", serverUrl).commit();
    }

    public static void givePhoneFeatures() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    public static ActivityController<MainActivity> launch(Intent extra) {
        Context context = RuntimeEnvironment.getApplication();
        // extra contributes only its data URI and extras; its action and component are ignored.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (extra != null) {
            intent.setData(extra.getData());
            if (extra.getExtras() != null) intent.putExtras(extra.getExtras());
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Runs the main looper until the settings have loaded, at most the given time. */
    public static boolean awaitSettings(MainActivity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock forward 50 ms and runs the tasks that fall
            // due, while the sleep below gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (activity.syncData != null) {
                // A final idle runs whatever the settings load posted before the method returns
                // true.
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
