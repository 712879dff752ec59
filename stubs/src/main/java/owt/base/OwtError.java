/* Stand-in for the OWT conference SDK (not served by any registry): its error; noMedia answers a peer-to-peer callback here, where no peer connection is made. */
package owt.base;

public class OwtError extends z {
    public final String errorMessage;

    public OwtError(int code, String message) {
        super(code, message);
        errorMessage = message;
    }

    public OwtError(String message) {
        this(0, message);
    }

    public static void noMedia(ActionCallback<?> callback) {
        if (callback != null) {
            callback.onFailure(new OwtError("media not available here"));
        }
    }
}
