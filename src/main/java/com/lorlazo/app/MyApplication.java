/*
 * Reads the configuration on the first request and caches it on the application object, so every
 * later get returns that same AppConfig.
 */
package com.lorlazo.app;

import android.app.Application;
import android.content.Context;

/** The application: holds the configuration read once from assets/config.json. */
public class MyApplication extends Application {

    private AppConfig config;

    public static AppConfig get(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        if (app.config == null) {
            app.config = AppConfig.read(app);
        }
        return app.config;
    }
}
