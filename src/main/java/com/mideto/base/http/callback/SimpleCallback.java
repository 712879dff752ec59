package com.mideto.base.http.callback;

/**
 * Receives the reply body as text, whatever parser the request names. For an encrypted request the
 * text is the decrypted reply.
 *
 * <p>The upload names are the same events seen by an upload: onStart calls onUploadStart, the end
 * of the success chain (onResponse) calls onUploadSuccess, onError calls onUploadFailed and
 * onFinish calls onUploadFinished.
 */
public abstract class SimpleCallback extends HttpCallback<String> {

    @Override
    public void onStart() {
        onUploadStart();
    }

    @Override
    public void onResponse(String response) {
        onUploadSuccess(response);
    }

    @Override
    public void onError(int code, String message) {
        onUploadFailed(code, message);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        onUploadFinished();
    }

    public void onUploadStart() {
    }

    public void onUploadSuccess(String response) {
    }

    public void onUploadFailed(int code, String message) {
    }

    public void onUploadFinished() {
    }
}
