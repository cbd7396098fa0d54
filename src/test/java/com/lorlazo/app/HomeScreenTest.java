/*
 * Robolectric tests of the main screen against the replacement server. They cover the header dates
 * and parsha at a fixed clock, the navigation grid's labels, spans and badges, the sponsor line
 * under edited data, a light image header theme, and the drawer's rows, taps and reload on bad
 * data. DateUtils.clock is static and shared, so resetClock restores the clock saved at class load
 * after every test.
 */
package com.lorlazo.app;

import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlazo.app1086.R;
import com.zenrirex.util.DateUtils;


import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class HomeScreenTest extends AppTestBase {
    /**
     * Captured once when the class loads, before any test swaps the clock.
     */
    static final DateUtils.Clock CLOCK = DateUtils.clock;
    MainActivity a;

    @After
    public void resetClock() {
        DateUtils.clock = CLOCK;
    }

    String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    View item(int i) {
        // Only holders the grid has laid out are found; a position that is off screen yields null,
        // and this line then throws.
        return ((RecyclerView) a.findViewById(R.id.navGrid)).findViewHolderForAdapterPosition(i).itemView;
    }

    String sponsor() {
        return text(a.getWindow().getDecorView(), R.id.tvSponsor);
    }

    boolean drawer() throws Exception {
        DrawerLayout d = (DrawerLayout) a.findViewById(R.id.drawerLayout);
        // The drawer moves through its scroller, so settling, calling computeScroll and settling
        // again lets its open state catch up before it is read.
        settle(2000);
        d.computeScroll();
        settle(50);
        return d.isDrawerOpen(START);
    }

    // Dates, parsha (skipping Pesach's Shabbat), grid, currency, sponsor text.
    @Test
    public void homeFilled() throws Exception {
        // A fixed instant makes the date and parsha assertions repeatable.
        DateUtils.clock = () -> 1650456000000L;
        // Changing the currency symbol in the data shows that the Donate badge comes from the
        // server.
        serveData("\"currency_symbol\": \"$\"", "\"currency_symbol\": \"€\"");
        a = launch();
        View r = a.getWindow().getDecorView();
        assertEquals("Wednesday, April 20, 2022", text(r, R.id.tvEnglishDate));
        assertEquals("19 Nissan, 5782", text(r, R.id.tvHebrewDateEng));
        assertEquals("י״ט ניסן תשפ״ב", text(r, R.id.tvHebrewDateHeb));
        assertEquals("Achrei Mos", text(r, R.id.tvParsha));
        assertEquals("אחרי מות", text(r, R.id.tvParshaHeb));
        String[] labels = {"Contact Us", "Donate", "Zmanim", "Calendar", "My Account", "Share", "Our Website"};
        GridLayoutManager g = (GridLayoutManager) ((RecyclerView) a.findViewById(R.id.navGrid)).getLayoutManager();
        for (int i = 0; i < 7; i++) {
            assertEquals(labels[i], text(item(i), R.id.tvItem));
            assertEquals(i == 6 ? 3 : 1, g.getSpanSizeLookup().getSpanSize(i));
        }
        assertEquals("€", text(item(1), R.id.tvItemOverlay));
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.tvItemOverlay).getVisibility());
        assertEquals(View.GONE, item(0).findViewById(R.id.tvItemOverlay).getVisibility());
        assertTrue(sponsor().startsWith("This week's Kiddush is sponsored"));
    }

    // Without sponsor_text the name is formatted in; without either the line is empty.
    @Test
    public void sponsorLine() throws Exception {
        // Replacing a key with the key plus an empty value and a dummy key empties the field and
        // keeps the JSON valid: "sponsor_text": "Hi" becomes "sponsor_text": "", "x": "Hi".
        String t = "\"sponsor_text\": ", n = "\"sponsor_name\": ", e = "\"\", \"x\": ";
        serveData(t, t + e);
        a = launch();
        assertEquals("Sponsored by the Goldberg family", sponsor());
        // serveData always starts again from the shipped file, so the sponsor_text edit has to be
        // repeated alongside the sponsor_name one.
        serveData(t, t + e, n, n + e);
        a = launch();
        assertEquals("", sponsor());
    }

    // Light image header: image by name, light colours and items, no sponsor line.
    @Test
    public void lightImageHeader() throws Exception {
        // Edits the shared theme object before launch, so the activity is built with the image
        // header style.
        AppConfig.Theme t = MyApplication.get(RuntimeEnvironment.getApplication()).theme;
        t.headerStyle = "light_imageHeader";
        t.headerImageName = "donate";
        a = launch();
        assertNull(a.findViewById(R.id.tvSponsor));
        assertEquals(R.drawable.donate, shadowOf(((android.widget.ImageView) a.findViewById(R.id.ivHeader)).getDrawable()).getCreatedFromResId());
        assertEquals(0xFF2E6B5E, ((ColorDrawable) a.findViewById(R.id.tvEnglishDate).getBackground()).getColor());
        assertEquals(0xFFF1F3F6, ((ColorDrawable) a.findViewById(R.id.layRoot).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) item(0).getBackground()).getColor());
    }

    // Drawer rows, badge, indent, header; a footer tap does nothing; a tap opens and closes; bad pages keep entries.
    @Test
    public void drawerMenu() throws Exception {
        serveData("\"donate_badge\": \"$\"", "\"donate_badge\": \"3\"");
        a = launch();
        ListView l = (ListView) a.findViewById(R.id.listView1);
        ListAdapter ad = l.getAdapter();
        StringBuilder s = new StringBuilder();
        // Stops one short of the last row, which the tap step below treats as the footer.
        for (int i = 0; i < ad.getCount() - 1; i++) s.append(text(ad.getView(i, null, l), R.id.tvTitle)).append('|');
        assertEquals("Contact Us|Donate|Zmanim|Calendar|My Account|Share|MORE PAGES|Our History|Our Rabbi|"
                + "Board of Trustees|Membership|Adult Education|Youth Groups|", s.toString());
        // Row 6 is the MORE PAGES header, which is disabled.
        assertFalse(ad.isEnabled(6));
        View d = ad.getView(1, null, l);
        assertEquals("3", text(d, R.id.tvIconOverlay));
        assertEquals(View.VISIBLE, d.findViewById(R.id.tvIconOverlay).getVisibility());
        assertTrue(ad.getView(8, null, l).getPaddingLeft() > 3 * ad.getView(7, null, l).getPaddingLeft());
        // The home item, as sent from the action bar, opens the drawer.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(drawer());
        // Scrolling far down brings the footer on screen as the last visible child.
        for (int i = 0; i < 20; i++) l.scrollListBy(100);
        View f = l.getChildAt(l.getChildCount() - 1);
        // A down followed by an up at the footer's corner makes a tap; the drawer staying open and
        // the adapter staying the same show that the tap was ignored.
        for (int e : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            l.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, f.getLeft() + 4, f.getTop() + 4, 0));
        }
        assertTrue(drawer());
        assertSame(ad, l.getAdapter());
        l.performItemClick(ad.getView(7, null, l), 7, 7);
        assertFalse(drawer());
        assertEquals("https://www.riverside-synagogue.example/history.php",
                ((WebViewFragment) a.getCurrentFragment()).getArguments().getString("ARG_KEY_URL"));
        // Turns pages into a string and moves the object under a dummy key, so the page list fails
        // to parse.
        serveData("\"pages\": {", "\"pages\": \"{oops\", \"p\": {");
        // Clearing syncData lets the loop below detect when loadSettings has finished.
        a.syncData = null;
        a.loadSettings(null);
        for (int i = 0; i < 100 && a.syncData == null; i++) settle(50);
        ad = l.getAdapter();
        assertEquals(7, ad.getCount());
        assertEquals("Share", text(ad.getView(5, null, l), R.id.tvTitle));
    }
}
