/*
 * Filled by ShareSession.handleIntent; -1 when the code extra is not an int.
 */
package unnamed;

/**
 * The answer of the Weibo app to a share: statusCode 0 = shared, 1 = cancelled, 2 = failed.
 */
public class ShareResult {
    public int statusCode;
}
