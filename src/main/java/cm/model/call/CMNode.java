package cm.model.call;

/**
 * The CM node a call event came through. Peer messages sent back carry the same id and name.
 */
public class CMNode {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
