package com.mideto.base.http.request;

/** A GET request; parameters go into the query string. */
public class GetRequest extends HttpRequest {

    public GetRequest() {
        super("GET");
    }
}
