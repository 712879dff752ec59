package com.mideto.base.http.callback;

import java.io.File;

/**
 * Receives a download: the reply body is written to the request's filePath/fileName.
 * {@link #onProgress} reports (total bytes, bytes written so far) on the main thread; total is -1
 * when the server gives no length. {@link #onComplete()} runs only once the whole file is written
 * (the success chain ends in it); a failure goes to onFailure/onError and leaves no partial file.
 */
public abstract class DownloadCallback extends HttpCallback<File> {

    public void onProgress(long totalLength, long transferredLength) {
    }

    @Override
    public void onResponse(File file) {
        onComplete();
    }

    /** Unlike other callbacks, the end of a download does not call onComplete (success does). */
    @Override
    public void onFinish() {
    }
}
