/* Stand-in for the OWT conference SDK (not served by any registry): the room the REST path /rooms answers with, _id its id. */
package owt.conference.app.model;

public class room {
    private String _id;

    public String get_id() {
        return _id;
    }
}
