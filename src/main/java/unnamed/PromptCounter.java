/*
 * Counts plays toward a rating prompt, with all state kept in AppSettings. isThresholdReached
 * returns false once the prompt is shown. Otherwise stage 0 needs 3 plays and stage 1 needs 10,
 * and any later stage never triggers. advanceStage moves to the next stage and clears the shown
 * flag and the count, so each threshold counts from zero.
 */
package unnamed;

public class PromptCounter {

    public static void incrementCounter() {
        int playCount = AppSettings.getInstance().getPraisePlayCount();
        playCount++;
        // Read, add, then write without a lock, so two threads calling at once can lose an
        // increment.
        AppSettings.getInstance().setPraisePlayCount(playCount);
    }

    public static boolean isThresholdReached() {
        if (AppSettings.getInstance().isPraiseShown()) {
            return false;
        }

        int promptStage = AppSettings.getInstance().getPraiseDeclinedCount();
        int playCount = AppSettings.getInstance().getPraisePlayCount();

        if (promptStage == 0) {
            return playCount >= 3;
        } else if (promptStage == 1) {
            return playCount >= 10;
        }

        return false;
    }

    public static void markPromptShown() {
        AppSettings.getInstance().setPraiseShown(true);
    }

    public static void advanceStage() {
        int stage = AppSettings.getInstance().getPraiseDeclinedCount();
        AppSettings.getInstance().setPraiseDeclinedCount(stage + 1);
        AppSettings.getInstance().setPraiseShown(false);
        AppSettings.getInstance().setPraisePlayCount(0);
    }

}
