package com.mideto.base.http;

import com.mideto.base.http.request.GetRequest;
import com.mideto.base.http.request.PostRequest;

/** The request starters under the name PreRegisterActivity uses; the same as {@link HttpClient}'s. */
public final class HttpManager {

    private HttpManager() {
    }

    public static PostRequest post() {
        return HttpClient.post();
    }

    public static GetRequest get() {
        return HttpClient.get();
    }
}
