package api.model;

import java.util.List;

/**
 * One page of users from the user query: the page number and that page's rows.
 */
public class UsersRes {
    private int currentPage;
    private List<User> rows;

    public int getCurrentPage() {
        return currentPage;
    }

    public List<User> getRows() {
        return rows;
    }
}
