/*
 * Runs fragment navigation in one main container set with setMainContainerId. It passes lifecycle
 * callbacks, options items and back presses to its ActivityModules in the order they were added.
 * replaceFragment decides whether a step goes on the back stack and can tag the fragment with a
 * parent to return to. navigate commits the transaction, letting BaseFragment transitions and
 * CustomManagedFragment handling take part. Back and Up go first to the modules, then to the
 * current ModularFragment, and only then to navigateBack, which pops, rebuilds the stored parent
 * or finishes. The action bar title follows the fragment in the main container.
 */
package com.zenrirex.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zenrirex.app.managed.CustomManagedFragment;
import com.zenrirex.app.modular.ModularFragment;

import java.util.ArrayList;

/**
 * An activity with a main fragment container and a back stack, that hands its lifecycle, options
 * items and back to its modules and navigates for its fragments.
 */
public abstract class BaseActivity extends AppCompatActivity implements Navigator {
    /**
     * Argument keys under which a fragment carries the class name and arguments of the parent that
     * back should rebuild.
     */
    private static final String ARG_PARENT = "ARG_KEY_PARENT_CLASS";
    private static final String ARG_PARENT_ARGS = "ARG_KEY_PARENT_ARGS";

    private final ArrayList<ActivityModule> modules = new ArrayList<>();
    private int mainContainerId;
    /**
     * Set once any fragment has been put into the main container. From then on each later fragment
     * there goes into history, even if the container is empty at that moment.
     */
    private boolean mainUsed;

    @NonNull
    public abstract String getScreenName();

    public void addModule(ActivityModule module) {
        modules.add(module);
    }

    public void setMainContainerId(@IdRes int id) {
        mainContainerId = id;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Watches each resume in the support fragment manager, with child fragments excluded
        // because recursive is false. The title is refreshed only when the resumed fragment is the
        // one in the main container.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f == getCurrentFragment()) {
                    updateTitle();
                }
            }
        }, false);
    }

    public Fragment findFragmentInContainer(@IdRes int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    public Fragment getCurrentFragment() {
        return findFragmentInContainer(mainContainerId);
    }

    /** A fragment put into the main container over another goes on the back stack. */
    public void replaceFragment(@IdRes int containerId, @Nullable Fragment fragment, @Nullable FragmentOptions options) {
        if (fragment == null) {
            return;
        }
        // The parent is written into the fragment's own arguments so it survives recreation along
        // with the fragment. A fragment without arguments gets a fresh Bundle first.
        if (options != null && options.parentClass != null) {
            if (fragment.getArguments() == null) {
                fragment.setArguments(new Bundle());
            }
            fragment.getArguments().putString(ARG_PARENT, options.parentClass);
            fragment.getArguments().putBundle(ARG_PARENT_ARGS, options.parentArgs);
        }
        boolean main = containerId == mainContainerId;
        // The first fragment shown in an empty main container skips history, so back from it does
        // not lead to an empty screen. For example, the first main call gives history=false and
        // each later main call gives history=true. Other containers never add history.
        boolean history = main && (mainUsed || getCurrentFragment() != null);
        mainUsed |= main;
        navigate(containerId, fragment, new Navigation().setAddToHistory(history));
    }

    public void replaceFragmentByClass(@IdRes int containerId, Class<? extends Fragment> type, @Nullable Bundle args) {
        replaceFragment(containerId, Fragment.instantiate(this, type.getName(), args), null);
    }

    @Override
    public void navigate(int containerId, Fragment fragment, Navigation nav) {
        if (fragment == null) {
            // A null fragment means no transaction is made. Only a BACK action does anything, and
            // it falls back to the default back.
            if (nav.getAction() == Navigation.Action.BACK) {
                navigateBack();
            }
            return;
        }
        // A navigation can carry its own fragment manager, such as a child manager, and then the
        // lookup and the transaction both use that manager.
        FragmentManager fm = nav.getFragmentManager() != null ? nav.getFragmentManager() : getSupportFragmentManager();
        Fragment old = fm.findFragmentById(containerId);
        FragmentTransaction ft = fm.beginTransaction();
        // The incoming fragment sets the transitions when it is a BaseFragment; otherwise the
        // outgoing fragment gets the chance.
        Fragment hook = fragment instanceof BaseFragment ? fragment : old;
        if (hook instanceof BaseFragment) {
            ((BaseFragment) hook).applyTransitions(nav, ft, old, fragment);
        }
        // Between managed fragments their records keep the history.
        boolean managed = fragment instanceof CustomManagedFragment;
        // For example, going from one CustomManagedFragment to another skips addToBackStack even
        // with history on. A plain fragment, or a managed one replacing a plain one, still gets a
        // back-stack entry.
        if (nav.isAddToHistory() && !(managed && old instanceof CustomManagedFragment)) {
            ft.addToBackStack(null);
        }
        if (managed) {
            CustomManagedFragment.replaceFragment(nav, containerId, old instanceof BaseFragment ? (BaseFragment) old : null,
                    (CustomManagedFragment) fragment, ft, fm);
        } else {
            // commitAllowingStateLoss lets navigation run after state has been saved. Such a
            // change can be lost if the activity is then recreated.
            ft.replace(containerId, fragment).commitAllowingStateLoss();
        }
    }

    /** True when back from the current fragment leads to another one rather than closing the activity. */
    public boolean hasHistory() {
        Fragment current = getCurrentFragment();
        // Three cases count as history: a back-stack entry, a ModularFragment that intercepts
        // back, or a stored parent.
        return getSupportFragmentManager().getBackStackEntryCount() > 0
                || (current instanceof ModularFragment && ((ModularFragment) current).interceptsBack())
                || (current != null && current.getArguments() != null && current.getArguments().getString(ARG_PARENT) != null);
    }

    /** The default back: pop the back stack, else show the current fragment's parent, else finish. */
    public void navigateBack() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = getCurrentFragment();
        Bundle args = current == null ? null : current.getArguments();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (args != null && args.getString(ARG_PARENT) != null) {
            // The parent is rebuilt by class name with its saved arguments and shown without
            // history, so back from it then follows the parent's own arguments.
            navigate(mainContainerId, Fragment.instantiate(this, args.getString(ARG_PARENT), args.getBundle(ARG_PARENT_ARGS)),
                    new Navigation().setAddToHistory(false));
        } else {
            finish();
        }
    }

    /** Shows the current fragment's title, or the activity's own when it has none. */
    public void updateTitle() {
        ActionBar actionBar = getSupportActionBar();
        Fragment current = getCurrentFragment();
        // Only a CoreFragment offers a title. Any other fragment, or a null title, shows the
        // activity's own title.
        String title = current instanceof CoreFragment ? ((CoreFragment) current).getTitle(this) : null;
        if (actionBar != null) {
            actionBar.setTitle(title != null ? title : getTitle());
        }
    }

    @Override
    public void supportInvalidateOptionsMenu() {
        super.supportInvalidateOptionsMenu();
        updateTitle();
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        updateTitle();
    }

    @Override
    public void onBackPressed() {
        // The first module that returns true consumes back. The order is the order of addModule
        // calls, which each ActivityModule makes in its constructor.
        for (ActivityModule module : modules) {
            if (module.onBackPressed()) {
                return;
            }
        }
        Fragment current = getCurrentFragment();
        if (!(current instanceof ModularFragment && ((ModularFragment) current).dispatchBackPressed())) {
            navigateBack();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (ActivityModule module : modules) {
            if (module.onOptionsItemSelected(item)) {
                return true;
            }
        }
        // Up (home) is handled like back unless the current ModularFragment handles it, and it is
        // always reported as consumed.
        if (item.getItemId() == android.R.id.home) {
            Fragment current = getCurrentFragment();
            if (!(current instanceof ModularFragment && ((ModularFragment) current).dispatchNavigateUp())) {
                navigateBack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        for (ActivityModule module : modules) {
            module.onPostCreate(savedInstanceState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ActivityModule module : modules) {
            module.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Modules pause before the activity and resume after it, so they only run while the
        // activity is fully active.
        for (ActivityModule module : modules) {
            module.onPause();
        }
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ActivityModule module : modules) {
            module.onConfigurationChanged(newConfig);
        }
    }
}
