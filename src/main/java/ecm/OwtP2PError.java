package ecm;

/**
 * Error codes of the P2P client, each carrying the numeric code reported to callers.
 */
public enum OwtP2PError {
    P2P_CLIENT_INVALID_STATE(2403);

    public final int value;

    OwtP2PError(int value) {
        this.value = value;
    }
}
