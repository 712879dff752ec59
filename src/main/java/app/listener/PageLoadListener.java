package app.listener;

/**
 * Asks the implementer to load url for the page at index.
 */
public interface PageLoadListener {
    void loadPage(int index, String url);

    /**
     * Reports that the request could not be made.
     */
    void onError(int code, String message);
}
