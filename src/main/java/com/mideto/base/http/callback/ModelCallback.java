package com.mideto.base.http.callback;

/** Receives the parsed reply; the same as {@link HttpCallback}. */
public abstract class ModelCallback<T> extends HttpCallback<T> {
}
