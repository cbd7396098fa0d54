package com.zenrirex.app;

/** The app's screens: a CoreFragment shown in the activity's containers. */
public abstract class RBFragment extends CoreFragment {
}
