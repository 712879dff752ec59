package com.mideto.base.http.callback;

/**
 * For requests whose reply body does not matter: success carries the HTTP status code (2xx), a
 * non-2xx status or a network error goes to the failure chain.
 */
public abstract class StatusCallback extends HttpCallback<Integer> {
}
