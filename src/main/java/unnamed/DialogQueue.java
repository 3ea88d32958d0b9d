/*
 * Keeps one pending home-screen dialog type in the common prefs table. setPendingType overwrites
 * it, getPendingType reads it and gives 0 when it is absent, and consume removes it only when it
 * still equals the given type.
 */
package unnamed;

/**
 * The dialog type waiting to be shown on the home screen, kept in the common prefs. 0 means none.
 */
public class DialogQueue extends PrefTableHelper {

    private static final String KEY_PENDING_TYPE = "dialog.pending.type";

    private static DialogQueue instance;

    public static DialogQueue getInstance() {
        if (instance == null) {
            synchronized (DialogQueue.class) {
                if (instance == null) {
                    instance = new DialogQueue();
                }
            }
        }
        return instance;
    }

    private DialogQueue() {
    }

    private PrefTable getPrefs() {
        return AppDatabase.getInstance().getCommonPrefs();
    }

    public int getPendingType() {
        return getInt(getPrefs(), KEY_PENDING_TYPE, 0);
    }

    /**
     * Queues a dialog type for the home screen (replaces one still pending).
     */
    public void setPendingType(int type) {
        setInt(getPrefs(), KEY_PENDING_TYPE, type);
    }

    /**
     * Clears the pending type if it is still the one consumed.
     */
    public void consume(int type) {
        // The comparison stops a caller from clearing a newer type queued after it read its own;
        // for example, with 3 pending, consume(2) leaves 3 in place.
        if (getPendingType() == type) {
            removeKey(getPrefs(), KEY_PENDING_TYPE);
        }
    }
}
