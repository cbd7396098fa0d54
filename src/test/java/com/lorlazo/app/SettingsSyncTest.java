/*
 * Tests how settings reach the app: parsed into syncData and cached as JSON in the default
 * preferences, read from that cache when the server is down, and otherwise replaced by an error
 * dialog. The last test points the app at a local HttpServer that answers every request with a
 * Basic challenge. It logs the headers of each request to compare the app's settings call with
 * calls made through HttpClientBuilder.
 */
package com.lorlazo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import com.lorlazo.app.start.AppHost;
import com.lorlazo.app1086.R;
import com.sun.net.httpserver.HttpServer;
import com.zenrirex.network.HttpClientBuilder;
import java.net.InetSocketAddress;
import static java.util.Arrays.asList;
import java.util.List;
import java.util.Vector;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsSyncTest extends AppTestBase {

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Settings from the server become syncData and the cached JSON; the site is stored.
    @Test
    public void settingsLoadedAndCached() throws Exception {
        MainActivity a = launch();
        assertEquals("riverside", a.syncData.site);
        assertEquals("America/New_York", a.syncData.settings.timeZone);
        assertEquals("(212) 555-0147", a.syncData.info.phone);
        // The cache holds the raw settings JSON, so the original key names such as
        // congregation_name appear in it.
        JSONObject cache = new JSONObject(prefs().getString("PREF_KEY_DATA_CACHE", null));
        assertEquals("Riverside Synagogue", cache.getJSONObject("info").getString("congregation_name"));
        assertEquals("riverside", prefs().getString("PREF_KEY_SITE", null));
    }

    // Server down: the cached copy is used; with no cache, an error dialog whose OK closes the app.
    @Test
    public void serverDown() throws Exception {
        // The first launch caches a city of "Cached". After the server stops, the second launch
        // can only have that value from the cache.
        serveData("New York\"", "Cached\"");
        launch();
        server.stop();
        MainActivity a = launch();
        assertEquals("Cached", a.syncData.settings.city);
        prefs().edit().remove("PREF_KEY_DATA_CACHE").commit();
        a = AppHost.launch(null).get();
        settle(1500);
        // With neither server nor cache, syncData stays null. The error dialog is showing while
        // the activity is still running, and only OK finishes it.
        assertNull(a.syncData);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.api_error_server), shadowOf(d).getMessage().toString());
        assertTrue(d.isShowing() && !a.isFinishing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(100);
        assertTrue(a.isFinishing());
    }

    // The app's calls carry HttpClientBuilder's user agent and headers; basic auth stops after three tries.
    @Test
    public void httpClient() throws Exception {
        List<String> got = new Vector<>();
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            String h = "";
            // Each request is logged as "|"-joined values of these five headers, with an absent
            // header written as "null".
            for (String k : "User-Agent X-sc-app-id _os _apiversion Authorization".split(" "))
                h += "|" + x.getRequestHeaders().getFirst(k);
            got.add(h);
            x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"r\"");
            // Every request is refused with 401 and a Basic challenge, and -1 means no body. The
            // client keeps retrying with credentials until it gives up.
            x.sendResponseHeaders(401, -1);
            x.close();
        });
        s.start();
        String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
        try {
            AppHost.pointAppAt(url);
            AppHost.launch(null).get();
            settle(1000);
            // The builder's user agent replaces the "x" set on the request, and both calls send
            // it.
            String ua = "|shulcloudapp/1.0 (Android 35)";
            Response r = new HttpClientBuilder(RuntimeEnvironment.getApplication(), "t").basicAuth("u", "p").build()
                    .newCall(new Request.Builder().url(url).header("User-Agent", "x").build()).execute();
            r.close();
            assertEquals(401, r.code());
            String auth = ua + "|null|null|null|" + Credentials.basic("u", "p");
            // Four requests are expected. The first is the app's settings call, carrying app id
            // 1086, os Android and apiversion 1. Then come the builder's call without auth and two
            // retries with the same credentials, after which the 401 is returned to the caller.
            assertEquals(asList(ua + "|1086|Android|1|null", ua + "|null|null|null|null", auth, auth), got);
        } finally {
            s.stop(0);
        }
    }
}
