package com.zenrirex.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

/** A part of an activity's behaviour that BaseActivity hands its lifecycle, options items and back to. */
public abstract class ActivityModule {
    protected final BaseActivity activity;

    public ActivityModule(BaseActivity activity) {
        this.activity = activity;
        // Registers itself, so constructing a module is enough to receive callbacks; modules are
        // called in creation order.
        activity.addModule(this);
    }

    public void onPostCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Return true to consume the item; later modules and the activity then do not see it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Return true to consume back; later modules and the fragment then do not see it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
