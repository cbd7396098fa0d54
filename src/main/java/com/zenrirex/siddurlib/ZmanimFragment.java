/*
 * Lists the day's halachic times for the location row marked selected, computed with KosherJava's
 * ComplexZmanimCalendar. onViewReady reads that row and builds a calendar for now in the
 * location's time zone. It then reads formula options from default SharedPreferences under
 * PrefKeys names and adds one inflated row per time to the list. Candle lighting is added on
 * Fridays and havdalah on Saturdays, and a time the library returns as null shows as "--".
 */
package com.zenrirex.siddurlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kosherjava.zmanim.AstronomicalCalendar;
import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;
import com.lorlazo.app1086.R;
import com.zenrirex.app.CoreFragment;
import com.zenrirex.app.RBFragment;
import com.zenrirex.database.DatabaseHelper;
import com.zenrirex.location.LocationEntry;
import com.zenrirex.siddurlib.db.Tables;
import com.zenrirex.siddurlib.prefs.PrefKeys;
import com.zenrirex.util.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Today's zmanim (see {@link DateUtils#clock}) for the selected location, with the stored options. */
public class ZmanimFragment extends RBFragment {
    private static final String ARG_SHOW_SECONDS = "showSeconds";
    /**
     * A double, so fractional minutes from preferences work: 18.5 minutes gives 1,110,000 ms.
     */
    private static final double MINUTE_MILLIS = 60 * 1000;

    public static ZmanimFragment newInstance(boolean showSeconds) {
        ZmanimFragment fragment = new ZmanimFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_SECONDS, showSeconds);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zmanim, container, false);
    }

    @Override
    protected void onViewReady(Bundle savedInstanceState, CoreFragment.ViewState viewState) {
        LinearLayout list = (LinearLayout) findView(R.id.zmanimList);
        // Clearing first makes a repeated onViewReady rebuild the list instead of appending to it.
        list.removeAllViews();
        LocationEntry location = selectedLocation();
        // With no selected location only this message is set; the date label keeps whatever it
        // held.
        if (location == null) {
            ((TextView) findView(R.id.tvZmanimLocation)).setText(R.string.zmanim_no_location);
            return;
        }
        // A null zone uses the device default; an unrecognised id gives GMT, as
        // TimeZone.getTimeZone does.
        TimeZone tz = location.timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(location.timeZone);
        Calendar day = Calendar.getInstance(tz);
        day.setTimeInMillis(DateUtils.clock.currentTimeMillis());
        ComplexZmanimCalendar zc = new ComplexZmanimCalendar(new GeoLocation(location.name,
                location.latitude, location.longitude, location.elevation, tz));
        zc.setCalendar(day);
        // Sunrise and sunset are adjusted for the stored elevation.
        zc.setUseElevation(true);

        // Cloned because the zone is changed here and the shared format must keep its own.
        DateFormat dateFormat = (DateFormat) DateUtils.longDateFormat.clone();
        dateFormat.setTimeZone(tz);
        ((TextView) findView(R.id.tvZmanimLocation)).setText(location.name);
        ((TextView) findView(R.id.tvZmanimDate)).setText(dateFormat.format(day.getTime()));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // zmanim_formula 2 picks 72-minute dawn and the Magen Avraham shema and tefila times; any
        // other value, default 1, picks getAlosHashachar and the GRA times.
        boolean alos72 = option(prefs, "zmanim_formula", 1) == 2;
        // Computed once so nightfall and the Saturday havdalah fallback show the same value.
        Date nightfall = nightfall(zc, (int) option(prefs, "tzais_formula", 0));
        // The weekday is taken in the location's zone, because day was built with tz.
        int dayOfWeek = day.get(Calendar.DAY_OF_WEEK);
        DateFormat timeFormat = new SimpleDateFormat(
                getArguments() != null && getArguments().getBoolean(ARG_SHOW_SECONDS) ? "h:mm:ss a" : "h:mm a", Locale.US);
        timeFormat.setTimeZone(tz);

        addRow(list, timeFormat, R.string.zman_dawn, alos72 ? zc.getAlos72() : zc.getAlosHashachar());
        addRow(list, timeFormat, R.string.zman_tallis, tallis(zc, prefs));
        addRow(list, timeFormat, R.string.zman_sunrise, zc.getSunrise());
        addRow(list, timeFormat, R.string.zman_shema, alos72 ? zc.getSofZmanShmaMGA() : zc.getSofZmanShmaGRA());
        addRow(list, timeFormat, R.string.zman_shacharit, alos72 ? zc.getSofZmanTfilaMGA() : zc.getSofZmanTfilaGRA());
        addRow(list, timeFormat, R.string.zman_midday, zc.getChatzos());
        addRow(list, timeFormat, R.string.zman_mincha_gedola, zc.getMinchaGedola());
        addRow(list, timeFormat, R.string.zman_mincha_ketana, zc.getMinchaKetana());
        addRow(list, timeFormat, R.string.zman_plag, zc.getPlagHamincha());
        if (dayOfWeek == Calendar.FRIDAY) {
            // A stored offset of 0 falls back to 18 minutes, and a candlelighting_offset
            // preference overrides either one.
            double fallback = location.candleLightingOffset != 0 ? location.candleLightingOffset : 18;
            // Set before getCandleLighting, which reads this offset.
            zc.setCandleLightingOffset(option(prefs, "candlelighting_offset", fallback));
            addRow(list, timeFormat, R.string.zman_candle_lighting, zc.getCandleLighting());
        }
        addRow(list, timeFormat, R.string.zman_sunset, zc.getSunset());
        addRow(list, timeFormat, R.string.zman_nightfall, nightfall);
        if (dayOfWeek == Calendar.SATURDAY) {
            // A havdalah_offset that is missing or 0 shows havdalah at nightfall; 50 gives sunset
            // plus 3,000,000 ms.
            double havdalah = option(prefs, "havdalah_offset", 0);
            addRow(list, timeFormat, R.string.zman_havdalah,
                    havdalah > 0 ? minutesAfterSunset(zc, havdalah) : nightfall);
        }
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.zmanim_title);
    }

    private LocationEntry selectedLocation() {
        Cursor c = new DatabaseHelper(Tables.rb_location.getTable())
                .query(getContext(), LocationEntry.SELECTED + " != 0");
        try {
            return c.moveToFirst() ? LocationEntry.fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    private static double option(SharedPreferences prefs, String name, double fallback) {
        // Preferences hold numbers as strings; a non-numeric string throws NumberFormatException
        // here.
        String value = prefs.getString(PrefKeys.getKey(name), null);
        return value == null ? fallback : Double.parseDouble(value);
    }

    /** tzais_formula: 0 8.5°, 1 36 min, 2 42 min, 3 45 min, 4 50 min, 5 60 min, 6 95 min, 7 6°, 8 72 min. */
    private static Date nightfall(ComplexZmanimCalendar zc, int formula) {
        // Values outside 1 to 8, including the default 0, use getTzais.
        switch (formula) {
            case 1:
                return minutesAfterSunset(zc, 36);
            case 2:
                return minutesAfterSunset(zc, 42);
            case 3:
                return minutesAfterSunset(zc, 45);
            case 4:
                return zc.getTzais50();
            case 5:
                return zc.getTzais60();
            case 6:
                return minutesAfterSunset(zc, 95);
            case 7:
                return zc.getEndCivilTwilight();
            case 8:
                return zc.getTzais72();
            default:
                return zc.getTzais();
        }
    }

    /** tallis_formula: 1 and 2 11.5°, 3 11°, 4 10.2°, 5 tallis_mins minutes before sunrise. */
    private static Date tallis(ComplexZmanimCalendar zc, SharedPreferences prefs) {
        // The int cast truncates, so a stored 3.7 acts as 3. Values 1, 2 and anything else not
        // listed use 11.5 degrees.
        switch ((int) option(prefs, "tallis_formula", 1)) {
            case 3:
                return zc.getMisheyakir11Degrees();
            case 4:
                return zc.getMisheyakir10Point2Degrees();
            case 5:
                // The negative offset subtracts: tallis_mins 45 gives sunrise minus 2,700,000 ms.
                return AstronomicalCalendar.getTimeOffset(zc.getSunrise(),
                        -option(prefs, "tallis_mins", 0) * MINUTE_MILLIS);
            default:
                return zc.getMisheyakir11Point5Degrees();
        }
    }

    private static Date minutesAfterSunset(ComplexZmanimCalendar zc, double minutes) {
        return AstronomicalCalendar.getTimeOffset(zc.getSunset(), minutes * MINUTE_MILLIS);
    }

    private void addRow(LinearLayout list, DateFormat timeFormat, int label, Date time) {
        // Inflated against list without attaching, so the row gets list's layout params before
        // addView.
        View row = LayoutInflater.from(list.getContext()).inflate(R.layout.item_zman, list, false);
        ((TextView) row.findViewById(R.id.tvZmanName)).setText(label);
        ((TextView) row.findViewById(R.id.tvZmanTime)).setText(time == null ? "--" : timeFormat.format(time));
        list.addView(row);
    }
}
