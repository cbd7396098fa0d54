/*
 * Lets fragments remember the fragment to return to through a back record, and chains those
 * records so back, up and popBackTo walk toward earlier screens. The static replaceFragment drives
 * each navigation: it gives the incoming fragment a record, from the navigation or one built
 * around the outgoing fragment when history is kept. It then asks the outgoing fragment to
 * popRecords, which detaches a fragment that records still refer to and otherwise removes it along
 * with the chain behind it. Per-action enter and exit transition maps are read in
 * applyTransitions.
 */
package com.zenrirex.app.managed;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenrirex.app.BaseFragment;
import com.zenrirex.app.Navigation;
import com.zenrirex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class CustomManagedFragment extends BaseFragment
{

    /**
     * The record leading to the previous fragment; while null, back and up fall through to the
     * base class.
     */
    ManagedRBFragmentRecord backRecord;
    private ArrayList<ManagedRBFragmentRecord> records;
    /**
     * Keyed by navigation action and looked up in applyTransitions; a null map leaves this
     * fragment's transitions untouched.
     */
    private HashMap<Navigation.Action, Object> enterTransitions;
    private HashMap<Navigation.Action, Object> exitTransitions;

    @Override
    protected void restoreState(@Nullable Bundle savedInstanceState, @Nullable BaseFragment.Params params)
    {
        super.restoreState(savedInstanceState, params);
        // The key must match the one written in onSaveInstanceState, and without a saved bundle
        // the field keeps its current value.
        if (savedInstanceState != null)
            backRecord = savedInstanceState.getParcelable("STATE_KEY_BACK_FRAGMENT_RECORD");
    }

    @CallSuper
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (backRecord != null)
        {
            outState.putParcelable("STATE_KEY_BACK_FRAGMENT_RECORD", backRecord);
        }
    }

    /**
     * An existing record is dropped first, which removes or detaches the chain it led to in its
     * own committed transaction.
     */
    void setBackRecord(ManagedRBFragmentRecord backRecord)
    {
        if (this.backRecord != null)
        {
            dropCurrentRecord();
        }
        this.backRecord = backRecord;
    }


    @Override
    protected boolean onBackPressed()
    {
        if (backRecord != null)
        {
            navigateBack();
            return true;
        }
        return super.onBackPressed();
    }

    @CallSuper
    @Override
    public boolean onNavigateUp()
    {
        if (backRecord != null)
        {
            navigateBack();
            return true;
        }
        return super.onNavigateUp();
    }

    /**
     * Same navigation as navigateBack, but keyState is first stored in the back record.
     */
    public void goBack(Bundle keyState)
    {
        if (backRecord != null)
            backRecord.saveState(keyState);

        navigateTo(backRecord == null ? null : backRecord.getFragment(), new Navigation()
                .setAction(Navigation.Action.BACK)
                .setFragmentManager(getFragmentManager())
                .setAddToHistory(false));
    }

    @CallSuper
    @Override
    public void navigateBack()
    {
        navigateTo(backRecord == null ? null : backRecord.getFragment(), new Navigation()
                .setAction(Navigation.Action.BACK)
                .setFragmentManager(getFragmentManager())
                .setAddToHistory(false));
    }

    /**
     * Recurses along the back records, comparing exact classes, so a subclass does not match.
     * Example: on C with chain C to B to A, popBackTo(A.class) fails on B, recurses into B, finds
     * A, and B navigates to A. It returns false when the chain ends or a record has no fragment.
     */
    public boolean popBackTo(Class<? extends Fragment> type)
    {
        boolean found = false;
        if (backRecord != null)
        {
            CustomManagedFragment parent = backRecord.getFragment();
            if (parent != null)
            {
                if (parent.getClass().equals(type))
                {
                    Navigation nav = new Navigation()
                            .setFragmentManager(getFragmentManager())
                            .setAddToHistory(false)
                            .setAction(Navigation.Action.BACK);
                    if (nav.getFragmentManager() == null)
                        nav.setFragmentManager(getFragmentManager());
                    // Navigation runs from the fragment whose parent matched, using that
                    // fragment's container and manager.
                    getNavigator().navigate(getContainerId(), parent, nav);
                    return true;
                } else
                {
                    found = parent.popBackTo(type);
                }
            }
        }
        return found;
    }


    public String getRecordKey()
    {
        return backRecord == null ? null : backRecord.getKey();
    }

    public Bundle getRecordState()
    {
        return backRecord == null ? null : backRecord.getState();
    }

    void addRecord(ManagedRBFragmentRecord _record)
    {
        // Created lazily; while null or empty, popRecords treats this fragment as removable.
        if (records == null)
            records = new ArrayList<>(1);
        records.add(_record);
    }

    void removeRecord(ManagedRBFragmentRecord _record)
    {
        if (records != null)
        {
            records.remove(_record);
        }
    }

    /**
     * With a null transaction it opens and commits its own; a caller's transaction is left for the
     * caller to commit. Example: replaceFragment passes the incoming fragment as popToFrag, so the
     * outgoing one, if no records are registered on it, is removed together with its back chain,
     * else only detached.
     */
    void popRecords(FragmentTransaction trans, CustomManagedFragment popToFrag)
    {
        boolean autoCommit = false;
        if (trans == null)
        {
            trans = getFragmentManager().beginTransaction();
            autoCommit = true;
        }
        boolean isTarget = popToFrag != null && popToFrag.equals(this);
        // only removed when it is not the target and no other records still refer to it
        boolean shouldRemove = !isTarget && (records == null || records.size() == 0);

        // The record is dropped before recursing, and the recursion stops at popToFrag so the
        // destination is never removed.
        if (shouldRemove && backRecord != null)
        {
            CustomManagedFragment fragment = backRecord.getFragment();
            backRecord.drop();
            if (fragment != null && !fragment.equals(popToFrag))
                fragment.popRecords(trans, popToFrag);
        }

        // Pending transitions are dispatched before the fragment is taken out of the transaction.
        if (shouldRemove && hasPendingTransitions())
        {
            dispatchPending();
        }

        if (!isTarget)
        {
            if (shouldRemove)
                trans.remove(this);
            else if (!isDetached())
                trans.detach(this);
        }
        if (autoCommit)
        {
            // Allowing state loss lets the pop commit even after the activity has saved its state.
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Passes null as popToFrag, so no fragment behind this one counts as a target.
     */
    void dropCurrentRecord()
    {
        if (backRecord != null)
        {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            CustomManagedFragment fragment = backRecord.getFragment();
            backRecord.drop();
            if (fragment != null)
                fragment.popRecords(trans, null);
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean interceptsBack()
    {
        // True only when a back record exists and carries a key.
        return getRecordKey() != null;
    }


    /**
     * A record carried by nav always wins; otherwise one pointing at the old fragment is made only
     * when that fragment is managed and history is kept. With history kept the new fragment is
     * added, keeping the old one in the manager for the record; otherwise it replaces the
     * container's contents. A detached new fragment is reattached instead.
     */
    public static void replaceFragment(Navigation nav, final int container, BaseFragment oldFragment, CustomManagedFragment newFragment, FragmentTransaction ft, FragmentManager fm)
    {
        if (nav.getRecord() != null)
            newFragment.setBackRecord(nav.getRecord());
        boolean commit = false;
        if (oldFragment != null)
        {

            if (oldFragment instanceof CustomManagedFragment)
            {
                commit = nav.isAddToHistory();
                if (commit && nav.getRecord() == null)
                {
                    newFragment.setBackRecord(new ManagedRBFragmentRecord((CustomManagedFragment) oldFragment, fm));
                }
                ((CustomManagedFragment) oldFragment).popRecords(ft, newFragment);
            } else
            {
                // A non-managed old fragment leaves commit false, so the new fragment plainly
                // replaces it.
                Logger.warn("Transition from non CustomManagedFragment, history will be lost");
            }
        }
        if (newFragment.isDetached())
        {
            ft.attach(newFragment);
        } else
        {
            if (!commit)
                ft.replace(container, newFragment);
            else
                ft.add(container, newFragment);
        }

        try
        {
            // Commit failures are logged and swallowed, so callers get no signal.
            ft.commitAllowingStateLoss();
        } catch (Exception e)
        {
            Logger.error(e);
        }

    }

    /**
     * Exit transitions come from the outgoing fragment and enter transitions from the incoming
     * one, both chosen by the action; a map without that action sets a null transition. The base
     * class is asked only when neither lookup found one.
     */
    @Override
    public boolean applyTransitions(@NonNull Navigation nav, @NonNull FragmentTransaction trans, @Nullable Fragment from, @Nullable Fragment to)
    {
        boolean applied = false;
        if (from != null && from instanceof CustomManagedFragment && ((CustomManagedFragment) from).exitTransitions != null)
        {
            Object exitTransition = ((CustomManagedFragment) from).exitTransitions.get(nav.getAction());
            from.setExitTransition(exitTransition);
            applied = exitTransition != null;
        }
        if (to != null && to instanceof CustomManagedFragment && ((CustomManagedFragment) to).enterTransitions != null)
        {
            Object enterTransition = ((CustomManagedFragment) to).enterTransitions.get(nav.getAction());
            to.setEnterTransition(enterTransition);
            applied = enterTransition != null || applied;
        }
        return applied || super.applyTransitions(nav, trans, from, to);
    }
}
