/*
 * Keeps the promotion list, a new-promotion flag and the last fetch time in static fields backed
 * by AppSettings, and refreshes the list from the server at most once a day. Getters load the
 * stored value lazily on first use, and setters write both the field and AppSettings so the two
 * stay in step. fetchPromotions checks login and the fetch time, and on a non-empty reply compares
 * the active promotion's updatedTime with the cached one. Only a change caches the list, sets the
 * flag, queues the promotion dialog type, broadcasts new_promotion locally and calls the listener.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.ape.zebritz.api.ApeApi;
import com.vallenix.ape.zebritz.data.Promotion;

import java.util.List;

public class PromotionHelper {

    /**
     * DialogQueue 里表示“有新活动要提示”（PromotionDialog）的类型
     */
    private static final int DIALOG_TYPE_PROMOTION = 1;

    private static List<Promotion> promotions;
    private static boolean hasNewPromotion;
    private static boolean loaded;
    private static long lastFetchTime;

    private static List<Promotion> getCachedPromotions() {
        // When AppSettings also returns null, the field stays null and every call reads the
        // settings again.
        if (promotions == null) {
            promotions = AppSettings.getInstance().getPromotions();
        }
        return promotions;
    }

    private static void cachePromotions(List<Promotion> allPromotions) {
        promotions = allPromotions;
        AppSettings.getInstance().setPromotions(promotions);
    }

    @Nullable
    public static Promotion getActivePromotion() {
        return findActivePromotion(getCachedPromotions());
    }

    @Nullable
    private static Promotion findActivePromotion(List<Promotion> allPromotions) {
        if (allPromotions == null) {
            return null;
        }

        for (Promotion promotion : allPromotions) {
            // The active promotion is the first one whose switchKey equals "Zebritz", and later
            // matches are ignored.
            if (StringUtils.equalsString(promotion.switchKey, "Zebritz")) {
                return promotion;
            }
        }

        return null;
    }

    public static boolean isNewPromotionPending() {
        // loaded separates "not yet read" from a stored false, so the setting is read only once.
        if (!loaded) {
            hasNewPromotion = AppSettings.getInstance().isPromotionNew();
            loaded = true;
        }

        return hasNewPromotion;
    }

    private static void setNewPromotion(boolean newPromotion) {
        hasNewPromotion = newPromotion;
        loaded = true;
        AppSettings.getInstance().setPromotionNew(newPromotion);
    }

    private static long getLastFetchTime() {
        // Zero means not yet read. If the stored value is also 0, it is read again on each call
        // and the next fetch runs.
        if (lastFetchTime == 0) {
            lastFetchTime = AppSettings.getInstance().getLastCheckPromotionTime();
        }
        return lastFetchTime;
    }

    private static void setLastFetchTime(long lastFetchTime) {
        PromotionHelper.lastFetchTime = lastFetchTime;
        AppSettings.getInstance().setLastCheckPromotionTime(lastFetchTime);
    }

    public static void fetchPromotions(@Nullable final PromotionListener listener) {
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        long lastTime = getLastFetchTime();

        // 86400000 ms is 24 hours. A last time of 0 means no fetch has been recorded, so the fetch
        // runs at once.
        if (lastTime == 0L || TimeUtils.isOutOfRange(lastTime, currentTime, 86400000L)) {
            ApeApi.buildGetPromotionsCall().enqueue(new ApiCallback<List<Promotion>>() {
                @Override
                public void onSuccess(@Nullable List<Promotion> model) {
                    super.onSuccess(model);

                    // A null or empty reply leaves the stamp unset, so the next call fetches
                    // again.
                    if (model != null && model.size() > 0) {
                        // Stamped before the comparison, so an unchanged list still counts as
                        // fetched for the next 24 hours.
                        setLastFetchTime(System.currentTimeMillis());

                        List<Promotion> promotions = getCachedPromotions();
                        if (promotions != null && promotions.size() > 0) {
                            Promotion prevPromotion = findActivePromotion(promotions);
                            Promotion curPromotion = findActivePromotion(model);

                            // Skips only when both lists have an active promotion with the same
                            // updatedTime. An empty cache, or a missing active promotion on either
                            // side, makes the reply count as new.
                            if (prevPromotion != null && curPromotion != null &&
                                    prevPromotion.updatedTime == curPromotion.updatedTime) {
                                return;
                            }
                        }

                        cachePromotions(model);
                        notifyNewPromotion();

                        if (listener != null) {
                            listener.onPromotionsUpdated();
                        }
                    }
                }
            });
        }
    }

    private static void notifyNewPromotion() {
        setNewPromotion(true);
        // Queues DIALOG_TYPE_PROMOTION so DialogQueue can show the promotion dialog.
        DialogQueue.getInstance().setPendingType(DIALOG_TYPE_PROMOTION);
        IntentWrapper intent = new IntentWrapper("new_promotion");
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent.getIntent());
    }

    public static void markPromotionClicked() {
        setNewPromotion(false);
        IntentWrapper intent = new IntentWrapper("promotion_clicked");
        LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent.getIntent());
    }

    public interface PromotionListener {
        void onPromotionsUpdated();
    }

}
