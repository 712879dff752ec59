package com.mideto.base.http.callback;

/**
 * Receives the outcome of one request, always on the Android main thread.
 *
 * <p>Order: {@link #onStart()} first, then either the success chain or the failure chain, then
 * {@link #onFinish()}. A request cancelled by tag reports nothing after onStart.
 *
 * <p>The app names the same events in several ways, so each event is a chain of defaults and a
 * subclass overrides whichever name it likes:
 * <ul>
 * <li>success: onSuccess(value) calls onResult(value), which calls onResponse(value);</li>
 * <li>failure: onFailure(code, message) calls onError(code, message);</li>
 * <li>end: onFinish() calls onComplete().</li>
 * </ul>
 * A direct call by app code enters the chain at that point, so for example calling onFailure on a
 * callback that overrides onError reaches onError.
 *
 * <p>Failure codes are the HTTP status for a non-2xx reply, or one of the negative
 * {@code HttpClient.ERROR_*} codes (for example -10006 for a time-out).
 *
 * @param <T> what the request's parser makes of the reply (see HttpRequest)
 */
public abstract class HttpCallback<T> {

    public void onStart() {
    }

    public void onSuccess(T data) {
        onResult(data);
    }

    public void onResult(T data) {
        onResponse(data);
    }

    public void onResponse(T data) {
    }

    public void onFailure(int code, String message) {
        onError(code, message);
    }

    public void onError(int code, String message) {
    }

    public void onFinish() {
        onComplete();
    }

    public void onComplete() {
    }
}
