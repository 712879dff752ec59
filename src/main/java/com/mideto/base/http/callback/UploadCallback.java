package com.mideto.base.http.callback;

/**
 * Receives the reply to an upload as text; the same as {@link SimpleCallback}. onComplete runs
 * after success and after failure.
 */
public abstract class UploadCallback extends SimpleCallback {
}
