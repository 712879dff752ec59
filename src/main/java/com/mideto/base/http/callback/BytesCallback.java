package com.mideto.base.http.callback;

/** Receives the reply body as bytes: the end of the success chain calls {@link #onBytes}. */
public abstract class BytesCallback extends HttpCallback<byte[]> {

    @Override
    public void onResponse(byte[] bytes) {
        onBytes(bytes);
    }

    public void onBytes(byte[] bytes) {
    }
}
