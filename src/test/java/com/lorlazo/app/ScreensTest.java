/*
 * Checks each screen reached through handleLink: contact, donate, web pages, logout, the link
 * table and the offline siddur. All helpers work on the field a. next() pops the activities the
 * app started, and start() first drains those from launch so later checks see only the test's own
 * intents. offline() clears the active network so the app's connectivity check fails.
 */
package com.lorlazo.app;

import static android.content.Intent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import com.google.android.gms.maps.MapView;
import com.lorlazo.app1086.R;
import com.zenrirex.siddurlib.ZmanimFragment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.*;

public class ScreensTest extends AppTestBase {
	static final String H = "https://www.riverside-synagogue.example/";
	MainActivity a;

	void start() throws Exception {
		a = launch();
		while (next() != null) ;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Object open(String link) {
		a.handleLink(link);
		idle();
		return a.getCurrentFragment();
	}

	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	View v(int id) {
		return a.findViewById(id);
	}

	String text(View v) {
		// Appending "" turns the CharSequence into a String; a null text would become "null".
		return ((TextView) v).getText() + "";
	}

	Intent click(View v) {
		v.performClick();
		idle();
		// Returns the activity the tap started, or null when the tap only opened a dialog or did
		// nothing.
		return next();
	}

	String url() {
		return a.getCurrentFragment().getArguments().getString("ARG_KEY_URL");
	}

	Menu menu() {
		Menu m = new RoboMenu(a);
		// A fresh RoboMenu filled by the current fragment's onCreateOptionsMenu, so its items
		// reflect the fragment's state at the moment of the call.
		a.getCurrentFragment().onCreateOptionsMenu(m, a.getMenuInflater());
		return m;
	}

	void offline() {
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	static String shared(Intent i) {
		// A chooser intent wraps the real send intent under EXTRA_INTENT; this reads the text from
		// that inner intent.
		return i.<Intent>getParcelableExtra(EXTRA_INTENT).getStringExtra(EXTRA_TEXT);
	}

	@Test // contact screen: fields, address with country, marker, taps
	public void contact() throws Exception {
		start();
		open("contact");
		assertEquals("Riverside Synagogue", text(v(R.id.tvName)));
		assertEquals("270 Riverside Drive\nSuite 4\nNew York, NY 10025 USA", text(v(R.id.tvAddress)));
		((MapView) v(R.id.mapView)).getMapAsync(m -> {
			assertEquals("Riverside Synagogue", m.getMarkers().get(0).getTitle());
			assertEquals(40.8008, m.getMarkers().get(0).getPosition().latitude, 0);
			assertEquals(-73.9701, m.getCameraTarget().longitude, 0);
		});
		Intent i = click(v(R.id.tvPhone));
		assertEquals(ACTION_DIAL, i.getAction());
		// The scheme-specific part of a tel: URI is the number exactly as dialled, here with its
		// punctuation kept.
		assertEquals("(212) 555-0147", i.getData().getSchemeSpecificPart());
		i = click(v(R.id.tvEmail));
		assertEquals(ACTION_SENDTO, i.getAction());
		assertEquals("office@riverside-synagogue.example", i.getStringArrayExtra(EXTRA_EMAIL)[0]);
		assertEquals(H, click(v(R.id.tvWebSite)).getDataString());
		// Directions use "daddr=lat,long(name)" with the space in the name encoded as %20, e.g.
		// 40.8008,-73.9701(Riverside%20Synagogue).
		assertEquals("http://maps.google.com/maps?daddr=40.8008,-73.9701(Riverside%20Synagogue)",
				click(v(R.id.tvDirections)).getDataString());
	}

	@Test // address without country; empty fields hidden; no coordinates, no marker
	public void contactEmpty() throws Exception {
		// Renaming the country, phone, email, website and name keys makes those fields missing.
		// Blanking the latitude leaves the map without coordinates.
		serveData("\"country\"", "\"c\"", "\"phone\"", "\"p\"", "\"email\"", "\"e\"", "\"website\"", "\"w\"",
				"\"congregation_name\"", "\"n\"", "\"40.8008\"", "\"\"");
		start();
		open("contact");
		((MapView) v(R.id.mapView)).getMapAsync(m -> assertTrue(m.getMarkers().isEmpty()));
		// Without a country the address ends after the postal code, with no " USA" suffix.
		assertEquals("270 Riverside Drive\nSuite 4\nNew York, NY 10025", text(v(R.id.tvAddress)));
		for (int id : new int[]{R.id.tvName, R.id.tvPhone, R.id.tvEmail, R.id.tvWebSite})
			assertFalse(v(id).isShown());
	}

	@Test // six amounts, other amount, no network; the HTML's anchor kept beside Linkify's links
	public void donate() throws Exception {
		// The sponsor text gets an HTML anchor plus a bare URL. The TreeSet sorts the span URLs,
		// so the expected string has a fixed order whichever span comes first.
		serveData("Thank you!", "<a href='" + H + "give.php'>Thank you!</a> " + H + "news.php");
		start();
		Spanned html = (Spanned) ((TextView) ((DonateFragment) open("donate")).findView(R.id.tvSponsor)).getText();
		Set<String> links = new TreeSet<>();
		for (URLSpan u : html.getSpans(0, html.length(), URLSpan.class)) links.add(u.getURL());
		assertEquals("[" + H + "give.php, " + H + "news.php]", links.toString());
		ViewGroup p = (ViewGroup) v(R.id.layout18).getParent();
		String[] amounts = {"18", "36", "50", "100", "180", "360"};
		for (int n = 0; n < 6; n++) {
			// Child 0 of the parent is skipped; the six amount rows are children 1 through 6. Each
			// row shows "$" plus the amount and opens payment.php?amount=<amount>.
			ViewGroup row = (ViewGroup) p.getChildAt(n + 1);
			assertEquals("$" + amounts[n], text(row.getChildAt(0)));
			assertEquals(H + "payment.php?amount=" + amounts[n], click(row).getDataString());
		}
		// The other-amount row opens a dialog rather than an activity, so click() returns null.
		// Entering 25 and pressing OK then opens payment.php?amount=25.
		assertNull(click(v(R.id.layoutOtherAmount)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etAmt)).setText("25");
		assertEquals(H + "payment.php?amount=25", click(d.getButton(AlertDialog.BUTTON_POSITIVE)).getDataString());
		offline();
		// Offline, tapping an amount starts nothing and shows the connection alert instead.
		assertNull(click(v(R.id.layout18)));
		assertEquals("Please check your internet connection and try again.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + "");
	}

	@Test // web page: headers, agent, link rules, share menu, back through history
	public void webPage() throws Exception {
		start();
		open(H + "a.php");
		WebView w = (WebView) v(R.id.webView);
		ShadowWebView s = shadowOf(w);
		assertEquals(H + "a.php", s.getLastLoadedUrl());
		assertEquals("1086", s.getLastAdditionalHttpHeaders().get("X-SC-APP-ID"));
		assertTrue(w.getSettings().getUserAgentString().endsWith(" SCAPP"));
		WebViewClient c = s.getWebViewClient();
		// Pairs of a URL and the action expected for it. Every URL is claimed by the client. null
		// means no activity starts and the page loads in the WebView itself, which is why b.php
		// becomes the last loaded URL.
		String[] out = {H + "payment.php", ACTION_VIEW, H + "a.pdf", ACTION_VIEW, "tel:123", ACTION_DIAL,
				"mailto:x@y.example", ACTION_VIEW, "market://x", ACTION_VIEW, H + "b.php", null};
		for (int n = 0; n < out.length; n += 2) {
			assertTrue(c.shouldOverrideUrlLoading(w, out[n]));
			Intent i = next();
			assertEquals(out[n + 1], i == null ? null : i.getAction());
			if (i != null) assertEquals(out[n], i.getDataString());
		}
		assertEquals(H + "b.php", s.getLastLoadedUrl());
		// checkActivities(true) makes starting an activity fail when nothing resolves it, so each
		// of these links falls through to the "No application found" toast.
		shadowOf(a.getApplication()).checkActivities(true);
		for (String u : new String[]{"tel:1", "mailto:x@y.example", "whatsapp://x"}) assertTrue(c.shouldOverrideUrlLoading(w, u));
		assertEquals("No application found to open this link", ShadowToast.getTextOfLatestToast());
		shadowOf(a.getApplication()).checkActivities(false);
		// Two history entries and a finished page give the share item something to share. The
		// shared text is expected to repeat b.php twice, separated by a space.
		s.pushEntryToHistory(H + "a.php");
		s.pushEntryToHistory(H + "b.php");
		c.onPageFinished(w, H + "b.php");
		Menu m = menu();
		assertNull(m.findItem(R.id.action_logout));
		a.onOptionsItemSelected(m.findItem(R.id.action_share));
		assertEquals(H + "b.php " + H + "b.php", shared(next()));
		// The first back is spent on WebView history (one goBack). The second leaves the web page
		// for MainFragment.
		a.onBackPressed();
		assertEquals(1, s.getGoBackInvocations());
		a.onBackPressed();
		idle();
		assertTrue(a.getCurrentFragment() instanceof MainFragment);
	}

	@Test // account page: logout menu, logout.php, settings reloaded, screen closed
	public void logout() throws Exception {
		serveData("\"remote_flag\": false", "\"remote_flag\": true");
		start();
		open("myaccount");
		WebView w = (WebView) v(R.id.webView);
		WebViewClient c = shadowOf(w).getWebViewClient();
		// The page finishing at the account URL is what the menu below is built after: it is
		// expected to show logout and no share item.
		c.onPageFinished(w, url());
		Menu m = menu();
		assertNull(m.findItem(R.id.action_share));
		a.onOptionsItemSelected(m.findItem(R.id.action_logout));
		assertEquals(H + "logout.php", shadowOf(w).getLastLoadedUrl());
		Object old = a.syncData;
		c.onPageFinished(w, H + "logout.php");
		settle(1500);
		// Once logout.php finishes loading, settings are loaded again into a new syncData object
		// and the screen returns to MainFragment.
		assertNotSame(old, a.syncData);
		assertTrue(a.getCurrentFragment() instanceof MainFragment);
	}

	@Test // handleLink for each key and a plain URL
	public void links() throws Exception {
		start();
		assertTrue(open("contact") instanceof ContactUsFragment);
		assertTrue(open("donate") instanceof DonateFragment);
		assertTrue(open("zmanim") instanceof ZmanimFragment);
		// Pairs of a link key and the URL its WebViewFragment is expected to load. A plain URL
		// maps to itself.
		String[] web = {"myaccount", H + "members/my-account.php", "calendar", H + "cal.php?view=week",
				"sponsor", H + "sponsor.php", "otherapps", "http://www.app-developer.example/android.php#jewish",
				H + "x.php", H + "x.php"};
		for (int n = 0; n < web.length; n += 2) {
			assertTrue(open(web[n]) instanceof WebViewFragment);
			assertEquals(web[n + 1], url());
		}
		open("share");
		assertEquals("Check out Riverside Synagogue's mobile app! " + H + "getapp", shared(next()));
		DrawerLayout d = (DrawerLayout) v(R.id.drawerLayout);
		// Each of these keys is opened with the drawer already open and must leave it closed once
		// the animation has run.
		for (String k : new String[]{"website", "seemore"}) {
			d.openDrawer(Gravity.LEFT, false);
			open(k);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			d.computeScroll();
			idle();
			assertFalse(d.isDrawerOpen(Gravity.LEFT));
		}
	}

	@Test // offline siddur opens the copied PDF
	public void siddur() throws Exception {
		start();
		offline();
		// Offline, the siddur link opens a bundled PDF copied to a file named Shacharit.pdf
		// instead of the web page. The copy is checked by its leading "%PDF" bytes.
		open("http://www.siddur-host.example/siddur.html");
		Intent i = next();
		assertEquals("application/pdf", i.getType());
		File f = new File(i.getData().getPath());
		assertEquals("Shacharit.pdf", f.getName());
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").startsWith("%PDF"));
	}
}
