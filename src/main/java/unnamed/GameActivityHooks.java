/*
 * On every activity resume, runs any ping that is due and resumes background music. On every
 * pause, it pauses the music. Both hooks call the parent first.
 */
package unnamed;

import android.app.Activity;

public class GameActivityHooks extends ActivityLifecycleBase {

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        PingScheduler.pingIfDue();
        SoundManager.getInstance().resumeBgm();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        SoundManager.getInstance().pauseBgm();
    }
}
