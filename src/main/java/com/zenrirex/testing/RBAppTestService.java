/*
 * A started service that keeps its live instance in a static field between onCreate and onDestroy,
 * so other code can reach it through getInstance or stop it by intent; onBind returns null, so it
 * offers no binding.
 */
package com.zenrirex.testing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/** A service whose running instance the app can look up and stop. */
public class RBAppTestService extends Service {

    /**
     * Null while no instance is running.
     */
    private static RBAppTestService instance;

    public static RBAppTestService getInstance() {
        return instance;
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, RBAppTestService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
