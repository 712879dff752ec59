/* Stand-in for the OWT conference SDK (not served by any registry): its result callback. */
package owt.base;

public interface ActionCallback<T> {
    void onSuccess(T result);

    void onFailure(OwtError error);
}
