/*
 * Tracks the order in which YtkActivity instances came to the front. push moves an activity to the
 * tail, and getCurrentActivity walks from the tail and returns the first one still alive. Both
 * methods prune dead entries, and the lock on the single instance guards the list.
 */
package unnamed;

import com.zensazo.android.common.base.activity.YtkActivity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 最近显示的 YtkActivity：每次 onResume 时移到栈顶；只持有弱引用，结束的 Activity 不再算作当前
 */
public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Oldest at the head, newest at the tail; weak references let collected activities drop out.
     */
    private final LinkedList<WeakReference<YtkActivity>> stack = new LinkedList<WeakReference<YtkActivity>>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public static YtkActivity getCurrent() {
        return getInstance().getCurrentActivity();
    }

    public synchronized void push(YtkActivity activity) {
        Iterator<WeakReference<YtkActivity>> it = stack.iterator();
        while (it.hasNext()) {
            YtkActivity existing = it.next().get();
            // Dropping an earlier entry for the same activity keeps each activity in the list
            // once; for example, pushing A, B, A leaves B, A.
            if (existing == null || existing == activity) {
                it.remove();
            }
        }
        stack.addLast(new WeakReference<YtkActivity>(activity));
    }

    /**
     * @return the most recently resumed activity that is not finishing or destroyed, or null
     */
    public synchronized YtkActivity getCurrentActivity() {
        Iterator<WeakReference<YtkActivity>> it = stack.descendingIterator();
        while (it.hasNext()) {
            YtkActivity activity = it.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            } else {
                return activity;
            }
        }
        return null;
    }
}
