/*
 * Reports the result of a save; onError carries a message.
 */
package com.alvoria.phone.view.imageviewer;

public interface SaveCallback {
    void onSuccess();

    void onError(String message);
}
