package cm.model;

/**
 * An error handed to ResultCallback.onFailure: a numeric code and a message. The one-argument
 * form leaves the code at 0.
 */
public class UlinkError {

    public int errorCode;
    public String errorMessage;

    public UlinkError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public UlinkError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
