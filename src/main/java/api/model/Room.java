package api.model;

/**
 * A media-server room as returned by its name lookup. Only the room id is read.
 */
public class Room {
    private String _id;

    public String get_id() {
        return _id;
    }
}
