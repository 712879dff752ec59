package cm.model.call;

/**
 * The user behind a call participant entry: display name and URI.
 */
public class UserInfo {

    private String name;
    private String uri;

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
