/*
 * One asynchronous outcome: success with a result, or failure carrying a UlinkError.
 */
package app.callback;

import cm.model.UlinkError;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(UlinkError error);
}
