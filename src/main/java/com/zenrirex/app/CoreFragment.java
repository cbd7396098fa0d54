/*
 * Keeps the fragment's view between onCreateView calls, so returning from the back stack reuses
 * the same view and its state instead of inflating again. Subclasses build the view once in
 * createView and set it up in onViewReady, where ViewState.restored tells them whether it is the
 * kept view. Back and Up are taken over only when hasBackHandling is true, and they then go to
 * onBack.
 */
package com.zenrirex.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view is created once and kept, so it comes back from the back stack as it was. */
public abstract class CoreFragment extends BaseFragment {

    public static class ViewState {
        public boolean restored;
    }

    private View view;
    private boolean restored;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept view still attached to an old parent is detached first, since a view that has a
        // parent cannot be added to a container again.
        restored = view != null;
        if (!restored) {
            view = createView(inflater, container, savedInstanceState);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ViewState state = new ViewState();
        state.restored = restored;
        // Setup code should check state.restored so that one-time work is not repeated on a reused
        // view.
        onViewReady(savedInstanceState, state);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void onViewReady(Bundle savedInstanceState, ViewState state) {
    }

    public View findView(int id) {
        return view == null ? null : view.findViewById(id);
    }

    @NonNull
    public String getName() {
        return getClass().getSimpleName();
    }

    public String getTitle(Context context) {
        return null;
    }

    public void onBack() {
        navigateBack();
    }

    public boolean hasBackHandling() {
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        if (!hasBackHandling()) {
            return false;
        }
        onBack();
        return true;
    }

    @Override
    public boolean onNavigateUp() {
        // Up behaves exactly like back and is consumed only when hasBackHandling is true.
        return onBackPressed();
    }
}
