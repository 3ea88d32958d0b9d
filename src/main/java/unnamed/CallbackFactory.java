/*
 * Routes events through one static slot. setCallback stores a target, and every wrapper returned
 * by newCallback delivers its event to whatever target is stored at that moment, then empties the
 * slot. Later events from any wrapper are dropped until setCallback is called again.
 */
package unnamed;

public class CallbackFactory {
    /**
     * One slot shared by every wrapper, so a newer setCallback replaces a target that has not yet
     * fired.
     */
    private static ActionCallback callback;

    /**
     * Sets the callback that the next event (of any wrapper) goes to.
     */
    public static void setCallback(ActionCallback callback) {
        CallbackFactory.callback = callback;
    }

    // 转发给当前回调, 转发一次后清空
    public static ActionCallback newCallback() {
        return new ActionCallback() {
            @Override
            public void onComplete() {
                // With no stored target the event is dropped, not queued.
                if (callback != null) {
                    callback.onComplete();
                    callback = null;
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                    callback = null;
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                    callback = null;
                }
            }
        };
    }

}
