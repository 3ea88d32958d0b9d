/*
 * Fills the ConfirmDialog texts from the promotion PromotionHelper reports as active, reading it
 * again in each getter, so the title, description and positive action follow whatever is active at
 * the moment each is asked for.
 */
package unnamed;

import android.content.Intent;

import com.vallenix.ape.zebritz.activity.WebActivity;
import com.vallenix.ape.zebritz.data.Promotion;

/**
 * 新活动提示（DialogQueue 里排着的那一个）：活动的标题和介绍，“去看看”打开活动页并清掉红点。
 */
public class PromotionDialog extends ConfirmDialog {

    @Override
    protected String getTitle() {
        Promotion promotion = PromotionHelper.getActivePromotion();
        // Without an active promotion the title falls back to a fixed text.
        return promotion != null ? promotion.title : "新活动";
    }

    @Override
    protected String getDescription() {
        Promotion promotion = PromotionHelper.getActivePromotion();
        return promotion != null ? promotion.description : null;
    }

    @Override
    protected String getPositiveText() {
        return "去看看";
    }

    @Override
    protected String getNegativeText() {
        return "以后再说";
    }

    @Override
    protected void onPositiveClick() {
        Promotion promotion = PromotionHelper.getActivePromotion();
        // Marked before the url check, so the click is recorded even when there is no page to
        // open; without a url only the parent's positive handling runs.
        PromotionHelper.markPromotionClicked();
        if (promotion != null && StringUtils.isNotEmpty(promotion.webUrl)) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("WebActivity.url", promotion.webUrl);
            intent.putExtra("WebActivity.title", promotion.title);
            intent.putExtra("WebActivity.desc", promotion.description);
            intent.putExtra("WebActivity.share", true);
            startActivity(intent);
        }
        super.onPositiveClick();
    }
}
