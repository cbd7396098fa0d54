/*
 * Collects auth, header and logging choices and assembles them into an OkHttpClient. Setters
 * return the builder for chaining; build adds a 10 MiB disk cache, a header interceptor, optional
 * logging interceptors, a tagged interceptor and fixed timeouts. The header interceptor reads
 * userAgent and the header map when each request runs, so headers added after build still reach
 * requests. Each build call adds its interceptors to the same OkHttp builder again, so it should
 * be called once.
 */
package com.zenrirex.network;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.zenrirex.app.AppConstants;
import com.zenrirex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpClientBuilder {
    private final Context context;
    private final String logTag;
    private String userAgent;
    /**
     * Keyed by header name, so adding a name twice keeps only the last value.
     */
    private HashMap<String, String> headers;
    private boolean useCache;
    /**
     * NONE, the default, keeps the logging interceptor out of build.
     */
    private HttpLoggingInterceptor.Level logLevel;
    private OkHttpClient.Builder clientBuilder;


    public HttpClientBuilder(@NonNull Context context, @NonNull String logTag) {
        this.context = context;
        this.logTag = logTag;
        headers = new HashMap<>();
        useCache = true;
        logLevel = HttpLoggingInterceptor.Level.NONE;
        clientBuilder = new OkHttpClient.Builder();
    }

    /**
     * OkHttp consults the authenticator only after a 401 challenge, not on the first request.
     */
    public HttpClientBuilder basicAuth(String user, String password) {
        String credentials = Credentials.basic(user, password);
        clientBuilder.authenticator(new BasicAuthenticator(credentials));
        return this;
    }

    /**
     * Adds app version, OS, OS version and API version headers.
     */
    @Deprecated
    public HttpClientBuilder setApiVersion(int version) {
        // Example: setApiVersion(3) sends _apiversion as "3" and _os_version as the device SDK
        // level as a string.
        addHeader("_app_version", AppConstants.APP_VERSION);
        addHeader("_os", AppConstants.OS);
        addIntHeader("_os_version", Build.VERSION.SDK_INT);
        addIntHeader("_apiversion", version);
        return this;
    }

    public HttpClientBuilder addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpClientBuilder addIntHeader(String name, int value) {
        headers.put(name, Integer.toString(value));
        return this;
    }

    public OkHttpClient build() {

        // If the cache cannot be created the error is logged and the client is built without one.
        if (useCache) {
            File cacheDir = new File(context.getCacheDir(), "responses");
            Cache cache = null;
            try {
                // 10 * 1024 * 1024 = 10485760 bytes.
                cache = new Cache(cacheDir, 10 * 1024 * 1024);
            } catch (Exception e) {
                Logger.error(logTag, "Could not create http cache", e);
            }
            if (cache != null) {
                clientBuilder.cache(cache);
            }
        }

        if (userAgent == null) {
            userAgent = AppConstants.DEFAULT_USER_AGENT;
        }
        HeaderInterceptor headerInterceptor = new HeaderInterceptor();

        // Application interceptors run in the order added, so later logging interceptors see the
        // headers set here.
        clientBuilder.interceptors().add(headerInterceptor);

        if (logLevel != HttpLoggingInterceptor.Level.NONE) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(logLevel);
            clientBuilder.interceptors().add(loggingInterceptor);
        }

        if (Logger.getLevel() >= Logger.VERBOSE) {
            clientBuilder.interceptors().add(
                    new VerboseLogInterceptor()
            );
        }

        clientBuilder.interceptors().add(new TaggedInterceptor(logTag));

        clientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);

        return clientBuilder.build();
    }

    private class HeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {

            Request request = chain.request();
            // Removing first leaves exactly one User-Agent, while custom headers are appended, so
            // a name already on the request ends up with two values.
            Request.Builder requestBuilder =
                    request.newBuilder()
                            .removeHeader("User-Agent")
                            .addHeader("User-Agent", userAgent);
            for (String key : headers.keySet()) {
                requestBuilder.addHeader(key, headers.get(key));
            }
            return chain.proceed(requestBuilder.build());
        }
    }

    private static class BasicAuthenticator implements Authenticator {


        private final String credential;

        public BasicAuthenticator(String credential) {
            this.credential = credential;
        }

        @Override
        public Request authenticate(@NonNull Route route, @NonNull Response response) throws IOException {
            // give up after three attempts
            if (countPriorResponses(response) >= 3) {
                return null;
            }
            return response.request().newBuilder()
                    .header("Authorization", credential)
                    .build();
        }

        /**
         * Starts at 1 to count the current response. Example: the first 401 gives 1 and retries,
         * the second gives 2 and retries, and the third gives 3, so authenticate returns null and
         * OkHttp returns that 401 to the caller.
         */
        private int countPriorResponses(Response response) {
            int result = 1;
            while ((response = response.priorResponse()) != null)
                result++;
            return result;
        }
    }
}
