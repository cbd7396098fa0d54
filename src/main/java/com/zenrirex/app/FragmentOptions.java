package com.zenrirex.app;

import android.os.Bundle;

/** How BaseActivity.replaceFragment shows a fragment: its parent, shown when back leaves it without history. */
public class FragmentOptions {
    String parentClass;
    Bundle parentArgs;

    /**
     * Returns this for chaining; className must be a full Fragment class name, as
     * Fragment.instantiate loads it by name.
     */
    public FragmentOptions withParent(String className, Bundle args) {
        parentClass = className;
        parentArgs = args;
        return this;
    }
}
