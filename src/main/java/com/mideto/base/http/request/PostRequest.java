package com.mideto.base.http.request;

/** A request that may carry a body, parameters or files (see {@link HttpRequest}). */
public class PostRequest extends HttpRequest {

    /** Always POST. */
    public PostRequest() {
        super("POST");
    }

    /** @param method the HTTP method, or null for POST when it carries something and GET when not */
    public PostRequest(String method) {
        super(method);
    }
}
