package com.zenrirex.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.zenrirex.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** One request to a server through an OkHttpClient; the subclass turns the response into T. */
public abstract class WebRequest<T> {

    public interface Callback<T> {
        void onResult(T result);
    }

    public interface Error {
        String getMessage(Context context);
    }

    private final OkHttpClient client;
    private final Request request;

    protected WebRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    /** Reads the server's response (any status code). */
    protected abstract T parse(Response response) throws IOException;

    /** The result when the server could not be reached or its response not read. */
    protected abstract T onFailure(IOException e);

    /** Sends the request off the main thread; the callback, if any, gets the result on the main thread. */
    public void execute(final Callback<T> callback) {
        // enqueue calls back on OkHttp's threads, hence the move to the main thread in deliver.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                deliver(callback, fail(e));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                deliver(callback, read(response));
            }
        });
    }

    /** Runs the request now on the calling thread (never the main thread) and returns its result. */
    public T getLastResult() {
        // execute blocks. On the main thread Android throws NetworkOnMainThreadException.
        try {
            return read(client.newCall(request).execute());
        } catch (IOException e) {
            return fail(e);
        }
    }

    /**
     * The response is closed even when parse throws. parse must therefore read the body here, not
     * keep it.
     */
    private T read(Response response) {
        try {
            return parse(response);
        } catch (IOException e) {
            // An error while reading the body counts as a failure, just as an unreachable server
            // does.
            return fail(e);
        } finally {
            response.close();
        }
    }

    /**
     * Logs the URL and exception before the subclass turns the exception into a result.
     */
    private T fail(IOException e) {
        Logger.error("WebRequest", request.url().toString(), e);
        return onFailure(e);
    }

    private void deliver(final Callback<T> callback, final T result) {
        // With no callback the result is dropped.
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
