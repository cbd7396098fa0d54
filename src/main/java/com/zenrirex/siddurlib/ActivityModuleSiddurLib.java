package com.zenrirex.siddurlib;

import android.content.ContentValues;
import android.os.Bundle;

import com.zenrirex.app.ActivityModule;
import com.zenrirex.app.BaseActivity;
import com.zenrirex.database.DatabaseHelper;
import com.zenrirex.location.LocationEntry;
import com.zenrirex.modules.ActivityModuleFacebook;
import com.zenrirex.siddurlib.db.Tables;

/**
 * The siddur library's activity module: keeps the selected location. Of the siddur options passed to
 * the constructor this app uses none (it shows only the zmanim screen).
 */
public class ActivityModuleSiddurLib extends ActivityModule {
    /**
     * All parameters are accepted but none is kept.
     */
    public ActivityModuleSiddurLib(BaseActivity activity, Bundle savedInstanceState, String siddurTitle,
            boolean showZmanim, boolean showSiddur, boolean showCalendar, int locationSource,
            String defaultSiddurId, Object siddurOptions) {
        super(activity);
    }

    /** Makes the rb_location row with this id the only selected one. */
    public void selectLocation(long id) {
        DatabaseHelper db = new DatabaseHelper(Tables.rb_location.getTable());
        ContentValues off = new ContentValues();
        off.put(LocationEntry.SELECTED, false);
        // Clears every selected row first, so at most one stays selected. An unknown id leaves
        // none, and the two updates are separate.
        db.update(activity, off, LocationEntry.SELECTED + " != 0");
        ContentValues on = new ContentValues();
        on.put(LocationEntry.SELECTED, true);
        // The id is passed as a bound argument.
        db.update(activity, on, LocationEntry.ID + " = ?", Long.toString(id));
    }

    /** Facebook sign-in is not part of this app: always null. */
    public ActivityModuleFacebook getFacebookModule() {
        return null;
    }
}
