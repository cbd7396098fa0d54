/*
 * Interceptor that logs the outgoing method, URL and headers, times chain.proceed, then logs
 * status code, message, URL and elapsed milliseconds. It returns the response unchanged.
 */
package com.zenrirex.network;

import android.support.annotation.NonNull;

import com.zenrirex.util.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request line with its headers and each response line with its time. */
public class VerboseLogInterceptor implements Interceptor {
    private static final String TAG = "Http";

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug(TAG, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // Integer division truncates to whole milliseconds: 2,750,000 ns logs as 2 ms. If proceed
        // throws, nothing after it is logged.
        long ms = (System.nanoTime() - start) / 1000000;
        Logger.debug(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + ms + " ms)");
        return response;
    }
}
