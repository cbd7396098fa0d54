/*
 * Ties a start-side DrawerLayout to the action bar's home button through an ActionBarDrawerToggle.
 * While the activity has no history, the toggle shows the drawer indicator and home opens or
 * closes the drawer. With history the indicator is off and onOptionsItemSelected returns false, so
 * the home press is left to be handled as up. sync re-applies indicator and lock mode after
 * onPostCreate and whenever a fragment of the activity's manager resumes, keeping both current as
 * navigation changes. Back is consumed only to close an open drawer.
 */
package com.zenrirex.modules;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;

import com.lorlazo.app1086.R;
import com.zenrirex.app.ActivityModule;
import com.zenrirex.app.BaseActivity;
import com.zenrirex.app.CoreFragment;

/**
 * A drawer opened from the action bar's home button; with history, home acts as up instead.
 */
public class ActivityModuleActionBarDrawer extends ActivityModule {
    private final DrawerLayout drawerLayout;
    private final ActionBarDrawerToggle toggle;

    public ActivityModuleActionBarDrawer(BaseActivity activity, DrawerLayout drawerLayout, int shadowDrawableRes, final String title) {
        super(activity);
        this.drawerLayout = drawerLayout;
        drawerLayout.setDrawerShadow(shadowDrawableRes, GravityCompat.START);
        toggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // The fragment in the opened drawer names it when it has a title.
                Fragment drawerFragment = ActivityModuleActionBarDrawer.this.activity.findFragmentInContainer(drawerView.getId());
                String drawerTitle = drawerFragment instanceof CoreFragment
                        ? ((CoreFragment) drawerFragment).getTitle(ActivityModuleActionBarDrawer.this.activity) : null;
                // Falls back to the constructor's title when the drawer fragment is not a
                // CoreFragment or returns a null title.
                ActivityModuleActionBarDrawer.this.activity.getSupportActionBar().setTitle(drawerTitle != null ? drawerTitle : title);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // On close the activity recomputes its own title, which replaces the drawer's.
                ActivityModuleActionBarDrawer.this.activity.updateTitle();
            }
        };
        drawerLayout.addDrawerListener(toggle);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        // The false flag means only fragments of this manager, not nested child fragments, trigger
        // sync.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                sync();
            }
        }, false);
    }

    /** Asked before the drawer opens. */
    protected boolean canOpenDrawer(int drawerPosition) {
        // Subclasses return false to lock the drawer closed and ignore home taps. The argument is
        // a drawer gravity, which in this class is always GravityCompat.START.
        return true;
    }

    public void closeDrawer(int gravity) {
        drawerLayout.closeDrawer(gravity);
    }

    private void sync() {
        // The indicator shows only at the root; with history, home-as-up shows instead.
        toggle.setDrawerIndicatorEnabled(!activity.hasHistory());
        drawerLayout.setDrawerLockMode(canOpenDrawer(GravityCompat.START)
                ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Called after the activity has restored its state, so the indicator matches whether the
        // drawer came back open.
        toggle.syncState();
        sync();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        toggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Non-home items, and home while history exists, are left to other handlers.
        if (item.getItemId() != android.R.id.home || activity.hasHistory()) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (canOpenDrawer(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public boolean onBackPressed() {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            return false;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
}
