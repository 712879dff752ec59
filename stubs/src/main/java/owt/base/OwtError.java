/* Stand-in for the OWT conference SDK (not served by any registry): its error. */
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
}
