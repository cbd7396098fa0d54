package com.zenrirex.app.modular;

import android.os.Bundle;

/** A part of a ModularFragment that saves state and may take back and up first. */
public interface FragmentModule {
    void saveState(Bundle outState);

    boolean handleBackPressed();

    boolean handleNavigateUp();
}
