/*
 * Checks the location row and the siddur preferences written from the served settings, and
 * compares the zmanim screen with a KosherJava calendar built for the same coordinates and day.
 * zc() fixes DateUtils.clock to a chosen instant before opening the screen, so the app and the
 * reference calendar use the same date. resetClock restores the real clock after every test.
 */
package com.lorlazo.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.lorlazo.app1086.R;
import com.zenrirex.siddurlib.db.Tables;
import com.zenrirex.database.DatabaseHelper;
import com.zenrirex.util.DateUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ZmanimTest extends AppTestBase {
    private static final TimeZone NY = TimeZone.getTimeZone("America/New_York");

    @After
    public void resetClock() {
        // Puts the real time back so a fixed clock from one test cannot leak into later ones.
        DateUtils.clock = System::currentTimeMillis;
    }

    // One selected location row with the synagogue's values, and the options' preferences.
    @Test
    public void locationAndOptionsStored() throws Exception {
        launch();
        // These values are copied from the served settings. The elevation is 30, in_israel is 0
        // and the candle lighting offset is 18.
        assertEquals("Riverside Synagogue|New York|NY|10025|US|America/New_York|40.8008|-73.9701|30|0|18",
                selectedRow("name", "city", "state", "postal_code", "country_code", "time_zone", "latitude",
                        "longitude", "elevation", "in_israel", "candle_lighting_offset"));
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String o = "";
        // Each option is stored as a string preference with a "siddur_" prefix; a missing key
        // would appear as "null".
        for (String k : "tzais_formula zmanim_formula tallis_formula candlelighting_offset havdalah_offset is_ashkenazis".split(" "))
            o += p.getString("siddur_" + k, null) + " ";
        assertEquals("8 2 3 18 50 0 ", o);
    }

    // Without a candle lighting offset, with an empty elevation and beacon major the settings still load.
    @Test
    public void missingNumbers() throws Exception {
        // Removing the candle lighting entry and blanking elevation and beacon_major must not stop
        // loading. The missing numbers are stored as 0.
        serveData("\"candle_lighting_offset\": \"18\",", "", "\"elevation\": \"30\"", "\"elevation\": \"\"",
                "\"beacon_major\": \"1\"", "\"beacon_major\": \"\"");
        launch();
        assertEquals("40.8008|0|0", selectedRow("latitude", "elevation", "candle_lighting_offset"));
    }

    // The screen shows KosherJava's times for the place and day, and follows changed options.
    @Test
    public void zmanimScreen() throws Exception {
        MainActivity a = launch();
        // 1718380800000 ms is 2024-06-14 16:00 UTC, which is noon in New York. The calendar's day
        // is therefore that Friday in the NY zone.
        ComplexZmanimCalendar z = zc(a, 1718380800000L); // Friday 2024-06-14 12:00 New York
        z.setCandleLightingOffset(18);
        // The twelve rows are compared in screen order, from dawn through candle lighting to
        // nightfall, each formatted as h:mm a.
        assertEquals(asList(t(z.getAlos72()), t(z.getMisheyakir11Degrees()), t(z.getSunrise()),
                t(z.getSofZmanShmaMGA()), t(z.getSofZmanTfilaMGA()), t(z.getChatzos()), t(z.getMinchaGedola()),
                t(z.getMinchaKetana()), t(z.getPlagHamincha()), t(z.getCandleLighting()), t(z.getSunset()),
                t(z.getTzais72())), times(a));
        serveData("getTzais72", "getTzais50", "\"110\"", "\"45\"");
        a.loadSettings(null);
        settle(1000);
        z = zc(a, 1718467200000L); // Saturday
        List<String> times = times(a);
        // With the changed options, row 1 becomes sunrise minus 45 minutes, so a 5:25 AM sunrise
        // gives 4:40 AM. On Saturday, row 10 is tzais 50 and row 11 is sunset plus 50 minutes.
        assertEquals(asList(t(new Date(z.getSunrise().getTime() - 45 * 60000))), times.subList(1, 2));
        assertEquals(asList(t(z.getTzais50()), t(new Date(z.getSunset().getTime() + 50 * 60000))),
                times.subList(10, 12));
        a.showLoading();
        // onProgressHidden(true) hides the loading overlay even right after showLoading().
        a.onProgressHidden(true);
        assertEquals(View.GONE, a.findViewById(R.id.loadingOverlay).getVisibility());
    }

    /** The one selected location row's values of cols, joined by "|". */
    private static String selectedRow(String... cols) {
        // Exactly one row with a nonzero selected flag is expected; any other count fails before
        // values are read.
        Cursor c = new DatabaseHelper(Tables.rb_location.getTable()).query(RuntimeEnvironment.getApplication(), "selected != 0");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        StringBuilder b = new StringBuilder();
        // The separator is added only once the builder holds a value, so "a", "b" give "a|b" with
        // no leading bar.
        for (String col : cols) b.append(b.length() > 0 ? "|" : "").append(c.getString(c.getColumnIndex(col)));
        c.close();
        return b.toString();
    }

    private static ComplexZmanimCalendar zc(MainActivity a, long now) throws Exception {
        DateUtils.clock = () -> now;
        a.handleLink("zmanim");
        settle(200);
        Calendar day = Calendar.getInstance(NY);
        day.setTimeInMillis(now);
        // The reference location has an empty name, the synagogue's coordinates and 30 m
        // elevation. setUseElevation(true) makes elevation affect sunrise and sunset.
        ComplexZmanimCalendar z = new ComplexZmanimCalendar(new GeoLocation("", 40.8008, -73.9701, 30, NY));
        z.setCalendar(day);
        z.setUseElevation(true);
        return z;
    }

    private static String t(Date d) {
        // Formats in the NY zone with the US locale, e.g. "5:25 AM", which must match the screen's
        // text exactly.
        SimpleDateFormat f = new SimpleDateFormat("h:mm a", Locale.US);
        f.setTimeZone(NY);
        return f.format(d);
    }

    private static List<String> times(MainActivity a) {
        ViewGroup list = a.findViewById(R.id.zmanimList);
        List<String> out = new ArrayList<>();
        // Reads the time view of each row in order; a row without tvZmanTime would throw.
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tvZmanTime)).getText().toString());
        return out;
    }
}
