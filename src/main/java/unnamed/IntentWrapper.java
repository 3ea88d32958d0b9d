/*
 * Wraps one Intent created from the given action; subclasses add their extras to the instance that
 * getIntent returns.
 */
package unnamed;

import android.content.Intent;

/**
 * 本地广播的 Intent，按 action 创建（经 FragmentDelegateBase.sendBroadcast 或
 * LocalBroadcastManager 发出）
 */
public class IntentWrapper {

    private final Intent intent;

    public IntentWrapper(String action) {
        intent = new Intent(action);
    }

    public Intent getIntent() {
        return intent;
    }
}
