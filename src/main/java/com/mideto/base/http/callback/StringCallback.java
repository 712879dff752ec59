package com.mideto.base.http.callback;

/** Receives the reply body as text; the same as {@link SimpleCallback}. */
public abstract class StringCallback extends SimpleCallback {
}
