/*
 * Interceptor that rebuilds every request through newBuilder with this tag set, then passes it on.
 * Later interceptors and the network request therefore carry the tag.
 */
package com.zenrirex.network;

import android.support.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/** Tags every request with the client's log tag. */
public class TaggedInterceptor implements Interceptor {
    private final String tag;

    public TaggedInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().tag(tag).build());
    }
}
