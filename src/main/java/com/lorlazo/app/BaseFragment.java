package com.lorlazo.app;

import android.content.Context;

import com.zenrirex.app.RBFragment;

/** The app's screens, with their MainActivity at hand. */
public abstract class BaseFragment extends RBFragment {
    protected MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when attached to any activity but MainActivity.
        activity = (MainActivity) context;
    }
}
