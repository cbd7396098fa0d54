package com.zenrirex.app;

import android.support.v4.app.Fragment;

/** Puts a fragment into a container, or goes back when the fragment is null and the action is BACK. */
public interface Navigator {
    /**
     * containerId is the view id of the container that receives the fragment.
     */
    void navigate(int containerId, Fragment fragment, Navigation nav);
}
