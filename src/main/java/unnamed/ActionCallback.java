/*
 * Receives the outcome of an outside share through one method per outcome.
 */
package unnamed;

/**
 * Outcome of a share handed to another app (the Weibo result that WBShareActivity receives):
 * done, failed or cancelled by the user.
 */
public interface ActionCallback {

    void onComplete();

    void onError();

    void onCancel();
}
