/*
 * Declares only a nested callback, which ShareSession.handleIntent calls with each ShareResult it
 * builds.
 */
package unnamed;

/**
 * Receivers of what the Weibo app sends back to this app.
 */
public interface ShareHandler {

    /**
     * Gets the result of a share, once per answer that ShareSession.handleIntent finds.
     */
    interface ShareCallback {
        void onShareResult(ShareResult shareResult);
    }
}
