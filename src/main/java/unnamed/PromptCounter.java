package unnamed;

public class PromptCounter {

    public static void incrementCounter() {
        int incrementCount = AppSettings.getInstance().getPromptCount();
        incrementCount++;
        AppSettings.getInstance().setPromptCount(incrementCount);
    }

    /**
     * Stage 0 needs 3 counts and stage 1 needs 10. Later stages never reach the threshold. Once
     * shown, this stays false until advanceStage.
     */
    public static boolean isThresholdReached() {
        if (AppSettings.getInstance().isPromptShown()) {
            return false;
        }

        int promptStage = AppSettings.getInstance().getPromptStage();
        int incrementCount = AppSettings.getInstance().getPromptCount();

        if (promptStage == 0) {
            return incrementCount >= 3;
        } else if (promptStage == 1) {
            return incrementCount >= 10;
        }

        return false;
    }

    public static void markPromptShown() {
        AppSettings.getInstance().setPromptShown(true);
    }

    /**
     * Resets the shown flag and the count so the next stage starts from zero.
     */
    public static void advanceStage() {
        int stage = AppSettings.getInstance().getPromptStage();
        AppSettings.getInstance().setPromptStage(stage + 1);
        AppSettings.getInstance().setPromptShown(false);
        AppSettings.getInstance().setPromptCount(0);
    }

}
