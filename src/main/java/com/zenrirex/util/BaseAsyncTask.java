package com.zenrirex.util;

import android.os.AsyncTask;

/** AsyncTask with Object params, progress and result, for tasks that need no typing. */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> {
}
