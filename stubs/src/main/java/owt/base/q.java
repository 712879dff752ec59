/* Stand-in for the OWT conference SDK (not served by any registry): the obfuscated result callback, whose failure method is a(z). */
package owt.base;

public interface q<T> extends ActionCallback<T> {
    void a(z error);

    @Override
    default void onFailure(OwtError error) {
        a(error);
    }
}
