/*
 * Tests push handling, deep links, beacon reports, re-creation and the missing-Play-services path
 * on MainActivity. Messages enter through the GoogleCloudMessaging stub's broadcast. The app's
 * reports are read back from the test server through reported(). app and nm are taken from the
 * Robolectric application when each test instance is built.
 */
package com.lorlazo.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.lorlazo.app.start.AppHost;

import org.altbeacon.beacon.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushBeaconTest extends AppTestBase {
	static final String H = "https://www.riverside-synagogue.example/";
	Application app = RuntimeEnvironment.getApplication();
	NotificationManager nm = app.getSystemService(NotificationManager.class);

	/**
	 * Broadcasts one message with the title "Kiddush", the given text and url, the uuid "u" plus
	 * id, and the id. For example, id "5" gives uuid "u5" and a notification expected under tag
	 * url and id 5.
	 */
	void push(String id, String text, String url) throws Exception {
		Bundle b = new Bundle();
		String[] k = {"title", "text", "url", "uuid", "id"}, v = {"Kiddush", text, url, "u" + id, id};
		for (int n = 0; n < 5; n++) b.putString(k[n], v[n]);
		GoogleCloudMessaging.send(app, b);
		settle(1500);
	}

	boolean reported(String r) {
		return server.reports().stream().anyMatch(s -> s.contains(r));
	}

	@Test // push: confirmation, notification's title, text, ticker rule, tag, id and intent
	public void push() throws Exception {
		launch();
		push("5", "Today at noon", H + "5");
		// A text of 200 NUL characters is long enough that the ticker is expected to show the
		// title instead of the text, as checked for id 6.
		push("6", new String(new char[200]), H + "6");
		assertTrue(reported("confirmed app_id=1086 site=riverside uuid=u5"));
		Notification n = shadowOf(nm).getNotification(H + "5", 5);
		assertEquals("Kiddush", shadowOf(n).getContentTitle());
		assertEquals("Today at noon", shadowOf(n).getContentText());
		assertEquals("Today at noon", n.tickerText);
		assertEquals("Kiddush", shadowOf(nm).getNotification(H + "6", 6).tickerText);
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(H + "5", i.getDataString());
		assertEquals("u5", i.getStringExtra("uuid"));
		// With a null url the notifications are looked up by id alone. Each one's content intent
		// still carries its own uuid (u7 and u8), so the second message did not overwrite the
		// first one's extras.
		push("7", "a", null);
		push("8", "b", null);
		for (int k = 7; k < 9; k++)
			assertEquals("u" + k, shadowOf(shadowOf(nm).getNotification(k).contentIntent).getSavedIntent().getStringExtra("uuid"));
	}

	@Test // account status an error: no notification
	public void noPush() throws Exception {
		// With notifications switched off in the served data, a message posts nothing and sends no
		// confirmation report.
		serveData("\"notifications\": true", "\"notifications\": false");
		launch();
		push("5", "x", H + "5");
		assertEquals(0, shadowOf(nm).size());
		assertFalse(reported("confirmed"));
	}

	@Test // lorlazo:// link with uuid report, then a plain URL through onNewIntent
	public void deepLinks() throws Exception {
		String l = "lorlazo://riverside.example/e.php";
		ActivityController<MainActivity> c = AppHost.launch(new Intent(null, Uri.parse(l)).putExtra("uuid", "u9"));
		settle(1000);
		Bundle f = c.get().getCurrentFragment().getArguments();
		// The lorlazo scheme is rewritten to http for the web page, and MainFragment is recorded
		// as its parent for back navigation.
		assertEquals("http://riverside.example/e.php", f.getString("ARG_KEY_URL"));
		assertEquals(MainFragment.class.getName(), f.getString("ARG_KEY_PARENT_CLASS"));
		assertTrue(reported("opened app_id=1086 uuid=u9 url=" + l));
		c.newIntent(new Intent(null, Uri.parse(H)));
		Intent out;
		// Activities started earlier without data are skipped until the one carrying the URL
		// appears.
		do out = shadowOf(c.get()).getNextStartedActivity(); while (out.getData() == null);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(H, out.getDataString());
	}

	@Test // the region monitored; a state change reported with its ids
	public void beacon() throws Exception {
		launch();
		settle(500);
		BeaconManager bm = BeaconManager.getInstanceForApplication(app);
		Region r = bm.getMonitoredRegions().iterator().next();
		assertEquals(Identifier.fromInt(7), r.getId3());
		// Feeding state 1 to the first monitoring notifier is expected to produce a report with
		// the region's three ids and inside=1.
		bm.getMonitoringNotifiers().iterator().next().didDetermineStateForRegion(1, r);
		settle(800);
		assertTrue(reported("id1=2f234454-cf6d-4a0f-adf2-f4911ba9ffa6 id2=1 id3=7 inside=1"));
	}

	@Test // syncData survives re-creation with neither server nor cache
	public void recreate() throws Exception {
		ActivityController<MainActivity> c = AppHost.launch(null);
		AppHost.awaitSettings(c.get(), 10000);
		// The app id is zeroed and the cache removed before recreate(). The site is still
		// "riverside" afterwards, so syncData outlived the re-creation instead of being reloaded.
		serveData("\"app_id\": \"1086\"", "\"app_id\": \"0\"");
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove("PREF_KEY_DATA_CACHE").commit();
		c.recreate();
		settle(800);
		assertEquals("riverside", c.get().syncData.site);
	}

	@Test // no Play services: the dialog, whose OK closes the app
	public void noPlayServices() {
		// Without the package, the stub reports SERVICE_MISSING. Pressing OK dismisses the dialog,
		// and its dismiss listener finishes the activity.
		shadowOf(app.getPackageManager()).removePackage("com.google.android.gms");
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
