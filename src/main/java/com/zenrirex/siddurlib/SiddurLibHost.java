package com.zenrirex.siddurlib;

import com.zenrirex.net.WebRequest;

/** What an activity that hosts the siddur library provides to it. */
public interface SiddurLibHost {
    ActivityModuleSiddurLib getSiddurModule();

    /**
     * The error turns its message into text with a Context.
     */
    void showError(WebRequest.Error error);

    void onProgressShown(boolean isProgress);

    void onProgressHidden(boolean isFinished);
}
