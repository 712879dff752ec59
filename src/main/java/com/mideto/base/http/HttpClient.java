package com.mideto.base.http;

import android.util.Log;

import com.mideto.base.http.request.GetRequest;
import com.mideto.base.http.request.HttpRequest;
import com.mideto.base.http.request.PostRequest;
import com.mideto.base.http.request.UploadRequest;
import com.mideto.base.http.ssl.SslHostnameVerifier;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * Entry point of the app's HTTP framework: starts requests (see {@link HttpRequest}), cancels
 * them by tag, and owns the one OkHttp client and TLS setup they share.
 *
 * <p>TLS: the app talks to its own servers (VMS, ECM, EMCU), often by IP address and with
 * self-signed certificates, so the shared SSL context accepts any certificate and
 * {@link SslHostnameVerifier} any host name. The OWT conference clients get the same context
 * through {@link #getSslContext()}.
 */
public final class HttpClient {
    private static final String TAG = "HttpClient";

    /** Failure codes given to callbacks besides HTTP status codes. */
    public static final int ERROR_IO = -10000;
    public static final int ERROR_NETWORK = -10001;
    public static final int ERROR_SSL = -10002;
    public static final int ERROR_PARSE = -10003;
    public static final int ERROR_EMPTY = -10004;
    public static final int ERROR_FILE = -10005;
    public static final int ERROR_TIMEOUT = -10006;
    public static final int ERROR_REQUEST = -10007;

    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    private static final HttpClient INSTANCE = new HttpClient();

    private static OkHttpClient okHttpClient;
    /** Calls whose answer waits for the main thread. */
    public static final java.util.Set<Call> DELIVERING = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static SSLContext sslContext;
    private static volatile String sysTimeUrl;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public static HttpClient instance() {
        return INSTANCE;
    }

    /** Sets up the shared client now rather than at the first request. Safe to repeat. */
    public static void init() {
        getOkHttpClient();
    }

    /** Same as {@link #init()}. */
    public static void prepare() {
        init();
    }

    /** The SSL context of every request (trusts any certificate). */
    public SSLContext getSslContext() {
        getOkHttpClient();
        return sslContext;
    }

    public SSLContext sslContext() {
        return getSslContext();
    }

    /**
     * Records the server-time address of the current VMS. The framework keeps it for the app and
     * does not call it itself.
     */
    public static void setSysTimeUrl(String url) {
        sysTimeUrl = url;
        Log.d(TAG, "server time URL: " + url);
    }

    // ----- starting requests -----

    /** A request to this URL; its method follows from what it carries (see HttpRequest). */
    public static HttpRequest url(String url) {
        return new PostRequest(null).url(url);
    }

    /** A request whose method follows from what it carries: POST with a body, GET without. */
    public static PostRequest newRequest() {
        return new PostRequest(null);
    }

    /** Same as {@link #newRequest()}. */
    public static PostRequest request() {
        return newRequest();
    }

    public static GetRequest get() {
        return new GetRequest();
    }

    /** A GET whose reply is usually read as text; same as {@link #get()}. */
    public static GetRequest getText() {
        return get();
    }

    /** Same as {@link #get()}. */
    public static GetRequest newStringRequest() {
        return get();
    }

    /** Same as {@link #get()}. */
    public static GetRequest newObjectRequest() {
        return get();
    }

    public static PostRequest post() {
        return new PostRequest();
    }

    public static HttpRequest patch() {
        return new HttpRequest("PATCH");
    }

    public static HttpRequest delete() {
        return new HttpRequest("DELETE");
    }

    /** A multipart POST for parameters and files. */
    public static UploadRequest upload() {
        return new UploadRequest();
    }

    // ----- cancelling -----

    /**
     * Cancels every queued or running request with this tag. A cancelled request calls none of its
     * callback's methods any more.
     */
    public static void cancel(String tag) {
        if (tag == null) {
            return;
        }
        okhttp3.Dispatcher dispatcher = getOkHttpClient().dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : DELIVERING) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /** Same as {@link #cancel(String)}. */
    public static void cancelTag(String tag) {
        cancel(tag);
    }

    // ----- shared client -----

    /** The OkHttp client every request runs on (per-request time-outs derive from it). */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            X509TrustManager trustManager = new TrustAnyCertificate();
            try {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("TLS is not available", e);
            }
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(new SslHostnameVerifier())
                    .build();
        }
        return okHttpClient;
    }

    /** Accepts any server certificate (see the class comment). */
    private static final class TrustAnyCertificate implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
