/*
 * Builds requests to the app's server and wraps them as WebRequest objects that parse each reply
 * into ApiModels.ApiResult. Every public method names a path and its parameters and goes through
 * call. call picks the base address, puts app_id and site first, and sends the parameters as a
 * query string for GET or as a form body for POST. One OkHttpClient is shared by all calls; it is
 * built on first use and rebuilt only when a different application context appears. The site
 * stored by setSite is read on every call, so it applies to every request made after it is
 * written.
 */
package com.lorlazo.app.api;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenrirex.net.WebRequest;
import com.zenrirex.network.HttpClientBuilder;
import com.lorlazo.app.MyApplication;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Calls to the synagogue app's server. Every call carries app_id=1086 and the stored site; the
 * server's address is the "PREF_KEY_SERVER_URL" setting, else the configured api.serverUrl.
 */
public class ApiClient {
    public static final String APP_ID = "1086";
    public static final String PREF_KEY_SERVER_URL = "PREF_KEY_SERVER_URL";
    public static final String PREF_KEY_SITE = "PREF_KEY_SITE";

    private static OkHttpClient client;
    private static Context clientContext;

    public static WebRequest<ApiModels.ApiResult> getSettings(Context context) {
        return call(context, false, "settings");
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so a
     * call made right after already sends the new site.
     */
    public static void setSite(Context context, String site) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_KEY_SITE, site).apply();
    }

    public static WebRequest<ApiModels.ApiResult> reportNotificationOpened(Context context, String uuid, String url) {
        return call(context, true, "notifications/opened", "uuid", uuid, "url", url);
    }

    public static WebRequest<ApiModels.ApiResult> confirmNotification(Context context, String uuid, String extra) {
        return call(context, true, "notifications/confirm", "uuid", uuid, "extra", extra);
    }

    public static WebRequest<ApiModels.ApiResult> reportBeaconState(Context context, String id1, String id2, String id3,
                                                                    String address, String distance, String rssi, boolean inside) {
        // Booleans travel as "1" or "0", so inside=true sends inside=1.
        return call(context, true, "beacons/state", "id1", id1, "id2", id2, "id3", id3,
                "address", address, "distance", distance, "rssi", rssi, "inside", inside ? "1" : "0");
    }

    public static WebRequest<ApiModels.ApiResult> accountStatus(Context context) {
        return call(context, false, "account/status");
    }

    public static WebRequest<ApiModels.ApiResult> loginWithFacebook(Context context, String token) {
        return call(context, true, "login/facebook", "token", token);
    }

    /** keyValues: name, value, ...; null values are left out. */
    private static WebRequest<ApiModels.ApiResult> call(Context context, boolean post, String path, String... keyValues) {
        // A stored server URL, when one exists, takes the place of the configured api.serverUrl.
        String base = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_SERVER_URL, null);
        if (base == null) base = MyApplication.get(context).api.serverUrl;
        String site = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY_SITE, null);

        HttpUrl.Builder url = HttpUrl.parse(base).newBuilder().addPathSegments(path);
        FormBody.Builder form = new FormBody.Builder();
        // keyValues must hold name/value pairs, so its length is even, and the four extra slots
        // put app_id and site first. For example ("uuid","u1","url",null) sends app_id=1086, the
        // site and uuid=u1. url is skipped because its value is null, and site is skipped too when
        // none is stored.
        String[] all = new String[keyValues.length + 4];
        all[0] = "app_id";
        all[1] = APP_ID;
        all[2] = "site";
        all[3] = site;
        System.arraycopy(keyValues, 0, all, 4, keyValues.length);
        for (int i = 0; i < all.length; i += 2) {
            if (all[i + 1] == null) continue;
            if (post) form.add(all[i], all[i + 1]);
            else url.addQueryParameter(all[i], all[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(url.build());
        // Without post the builder stays a GET, which is why GET parameters went on the URL
        // instead.
        if (post) request.post(form.build());

        return new WebRequest<ApiModels.ApiResult>(client(context), request.build()) {
            @Override
            protected ApiModels.ApiResult parse(Response response) throws IOException {
                return ApiModels.ApiResult.fromBody(response.body().string());
            }

            @Override
            protected ApiModels.ApiResult onFailure(IOException e) {
                // A failed network call becomes an error result with no message, so getMessage
                // shows the generic server-error string.
                return new ApiModels.ApiResult(true, null, null);
            }
        };
    }

    /** One client per application, so its response cache is opened once. */
    private static synchronized OkHttpClient client(Context context) {
        // Keying the client on the application context rather than the caller lets all activities
        // share one client. The method is synchronized so two threads cannot each build one.
        Context app = context.getApplicationContext();
        if (client == null || clientContext != app) {
            client = new HttpClientBuilder(app, "ApiClient")
                    .setApiVersion(1)
                    .addHeader("X-SC-APP-ID", APP_ID)
                    .build();
            clientContext = app;
        }
        return client;
    }
}
