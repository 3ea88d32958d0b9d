/*
 * Reads the activity name extra from a received intent and turns a missing extra into an empty
 * string, so callers can compare it without a null check.
 */
package unnamed;

import android.content.Intent;

/**
 * "kill_activity" 广播：extra 中带要结束的 Activity 的简单类名
 */
public class LegacyActivityIntent {

    private static final String EXTRA_ACTIVITY_NAME = "activity_name";

    private final Intent intent;

    public LegacyActivityIntent(Intent intent) {
        this.intent = intent;
    }

    /**
     * @return the simple class name of the activity to finish, "" when the sender named none
     */
    public String getActivityName() {
        String name = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
        return name == null ? "" : name;
    }
}
