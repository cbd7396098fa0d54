/*
 * Gives fragments a navigation path through their hosting activity, which must implement
 * Navigator, plus hooks for transitions, pending work and back that do nothing by default. Each
 * fragment registers with ManagedRBFragmentRecord when created and then gets restoreState with the
 * saved state and null params.
 */
package com.zenrirex.app;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zenrirex.app.managed.ManagedRBFragmentRecord;
import com.zenrirex.app.modular.ModularFragment;

/** A fragment that navigates through its activity, the Navigator. */
public abstract class BaseFragment extends ModularFragment {

    public static class Params {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ManagedRBFragmentRecord.register(this);
        // Runs after super.onCreate and registration, so a subclass restoring state can rely on
        // both; params is null on this path.
        restoreState(savedInstanceState, null);
    }

    protected void restoreState(@Nullable Bundle savedInstanceState, @Nullable Params params) {
    }

    public Navigator getNavigator() {
        return (Navigator) getActivity();
    }

    public int getContainerId() {
        // getId() is the id of the container the fragment was added to, so navigateTo replaces
        // this fragment in place.
        return getId();
    }

    public void navigateTo(Fragment fragment, Navigation nav) {
        getNavigator().navigate(getContainerId(), fragment, nav);
    }

    public void navigateBack() {
        // A null fragment with action BACK makes BaseActivity.navigate run its default back.
        navigateTo(null, new Navigation()
                .setAction(Navigation.Action.BACK)
                .setFragmentManager(getFragmentManager())
                .setAddToHistory(false));
    }

    public boolean hasPendingTransitions() {
        return false;
    }

    public void dispatchPending() {
    }

    public boolean applyTransitions(@NonNull Navigation nav, @NonNull FragmentTransaction trans, @Nullable Fragment from, @Nullable Fragment to) {
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onNavigateUp() {
        return false;
    }
}
