/*
 * Pairs each call failure constant with a fixed integer, exposed through the public final code
 * field.
 */
package cm.model;

public enum CmCallErrorCode {

    CALLED_OFFLINE(505),

    CALLED_NO_ANSWER(531),

    CALLED_BUSY(301),

    UNKNOWN_FAIL(500);

    public final int code;

    CmCallErrorCode(int code) {
        this.code = code;
    }

}
