/*
 * A mutable description of one step, passed to Navigator.navigate. The defaults are a FORWARD
 * action, history on, and no fragment manager or record, so a bare new Navigation() means a
 * forward step that goes onto the back stack. Each setter returns this so calls can be chained.
 */
package com.zenrirex.app;

import android.support.v4.app.FragmentManager;

import com.zenrirex.app.managed.ManagedRBFragmentRecord;

/** One navigation step: its action, fragment manager, whether it goes into history, and a back record. */
public class Navigation {
    public enum Action {
        FORWARD, BACK
    }

    private Action action = Action.FORWARD;
    private FragmentManager fragmentManager;
    private boolean addToHistory = true;
    private ManagedRBFragmentRecord record;

    public Navigation setAction(Action action) {
        this.action = action;
        return this;
    }

    public Action getAction() {
        return action;
    }

    public Navigation setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    /**
     * Null means BaseActivity.navigate uses the activity's own support fragment manager.
     */
    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public Navigation setAddToHistory(boolean addToHistory) {
        this.addToHistory = addToHistory;
        return this;
    }

    public boolean isAddToHistory() {
        return addToHistory;
    }

    public Navigation setRecord(ManagedRBFragmentRecord record) {
        this.record = record;
        return this;
    }

    public ManagedRBFragmentRecord getRecord() {
        return record;
    }
}
