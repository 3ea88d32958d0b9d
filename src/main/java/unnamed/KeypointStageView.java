/*
 * Shows one tappable stage tile with a sub-keypoint's icon and name, plus either progress over its
 * own sub-stages or a rating of up to three hexagons. setKeypointInfo picks one of three looks: a
 * one-time reveal animation, unlocked colors, or grayed-out locked. The reveal chains shrink, grow
 * and settle steps through three private methods, each started by the previous step's end
 * listener. Clicks reach the StageListener only while the bound keypoint is unlocked.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;
import com.zensazo.android.common.layout.YtkLinearLayout;

public class KeypointStageView extends YtkLinearLayout {

    @InjectView(R.id.stage_image_container)
    ViewGroup stageImageContainer;

    @InjectView(R.id.image_stage_bg)
    ImageView stageBackground;

    @InjectView(R.id.image_stage_disabled)
    ImageView disabledImage;

    @InjectView(R.id.image_stage)
    ImageView stageImage;

    @InjectView(R.id.text_name)
    TextView nameText;

    @InjectView(R.id.text_state)
    TextView stateText;

    @InjectView(R.id.star_container)
    ViewGroup starContainer;

    @InjectView(R.id.image_star_1)
    ImageView star1Image;

    @InjectView(R.id.image_star_2)
    ImageView star2Image;

    @InjectView(R.id.image_star_3)
    ImageView star3Image;

    private KeypointInfo keypointInfo;

    private StageListener delegate;

    public static interface StageListener {
        public void onStageClicked(KeypointInfo keypointInfo, View stageView);
    }

    public KeypointStageView(Context context) {
        super(context);
    }

    @Override
    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.onInit(context, inflater, attrs);

        inflater.inflate(R.layout.view_stage, this);
        ViewInjector.inject(this, this);

        setOrientation(LinearLayout.HORIZONTAL);
        setClipChildren(false);

        // The listener reads keypointInfo at click time, so setKeypointInfo must run before the
        // first click. A click on a locked tile is ignored, with no sound and no callback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keypointInfo.unlocked) {
                    SoundManager.playButtonSound();
                    if (delegate != null) {
                        delegate.onStageClicked(keypointInfo, KeypointStageView.this);
                    }
                }
            }
        });
    }

    public void setDelegate(StageListener delegate) {
        this.delegate = delegate;
    }

    public void setKeypointInfo(KeypointInfo keypointInfo) {
        this.keypointInfo = keypointInfo;
        // Stores the keypoint both in the field and as the view's tag.
        setTag(keypointInfo);

        nameText.setText(keypointInfo.keypoint.name);
        // The reveal runs only when the keypoint is flagged and has no stars. Clearing
        // needsAnimation on the shared KeypointInfo means a later rebind takes the unlocked or
        // locked branch instead. Both the colored and gray icons are loaded and the colored ones
        // start at alpha 0, so the gray icon shows until animateGrow fades the colored ones in.
        if (keypointInfo.needsAnimation && keypointInfo.getStars() == 0) {
            keypointInfo.needsAnimation = false;
            stageImage.setImageResource(StageResources.getStageIcon(keypointInfo.stageIndex));
            stageBackground.setBackgroundResource(StageResources.getStageBackground(keypointInfo.stageIndex));
            disabledImage.setImageResource(StageResources.getGrayStageIcon(keypointInfo.stageIndex));
            stageBackground.setAlpha(0f);
            stageImage.setAlpha(0f);
            animateShrink();
        } else if (keypointInfo.unlocked) {
            stageImage.setImageResource(StageResources.getStageIcon(keypointInfo.stageIndex));
            stageBackground.setBackgroundResource(StageResources.getStageBackground(keypointInfo.stageIndex));
            // Resource 0 clears the gray overlay image so the colored icon shows.
            disabledImage.setImageResource(0);
            nameText.setTextColor(0xff444444);
        } else {
            stageImage.setImageResource(0);
            stageBackground.setBackgroundResource(0);
            disabledImage.setImageResource(StageResources.getGrayStageIcon(keypointInfo.stageIndex));
            nameText.setTextColor(0xff999999);
        }

        // Counts the sub-keypoints for which isActuallyPassed() is true. For example, 2 of 5
        // passed shows "2 / 5" with the progress icon if the tile is unlocked or the locked icon
        // if not, and the stars are hidden. With no sub-keypoints, the count 0 equals the size 0,
        // so the star branch runs.
        int subStagePassedCount = 0;
        for (KeypointInfo subKeypointInfo : keypointInfo.subKeypointInfos) {
            subStagePassedCount += subKeypointInfo.isActuallyPassed() ? 1 : 0;
        }
        if (subStagePassedCount < keypointInfo.subKeypointInfos.size()) {
            stateText.setText(String.format("%d / %d", subStagePassedCount, keypointInfo.subKeypointInfos.size()));
            stateText.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(keypointInfo.unlocked ? R.drawable.progress : R.drawable.locked), null, null, null);
            starContainer.setVisibility(View.GONE);
        } else {
            // Star counts map to hexagons filled from left to right; any value other than 1, 2 or
            // 3 shows all three off.
            stateText.setVisibility(View.GONE);

            if (keypointInfo.getStars() == 3) {
                star1Image.setImageResource(R.drawable.hexagon_on);
                star2Image.setImageResource(R.drawable.hexagon_on);
                star3Image.setImageResource(R.drawable.hexagon_on);
            } else if (keypointInfo.getStars() == 2) {
                star1Image.setImageResource(R.drawable.hexagon_on);
                star2Image.setImageResource(R.drawable.hexagon_on);
                star3Image.setImageResource(R.drawable.hexagon_off);
            } else if (keypointInfo.getStars() == 1) {
                star1Image.setImageResource(R.drawable.hexagon_on);
                star2Image.setImageResource(R.drawable.hexagon_off);
                star3Image.setImageResource(R.drawable.hexagon_off);
            } else {
                star1Image.setImageResource(R.drawable.hexagon_off);
                star2Image.setImageResource(R.drawable.hexagon_off);
                star3Image.setImageResource(R.drawable.hexagon_off);
            }
        }
    }

    private void animateShrink() {

        // After a 500ms delay, the icon container shrinks to zero scale over 160ms; the end
        // listener then starts the grow step.
        stageImageContainer.animate().setStartDelay(500).scaleX(0f).scaleY(0f).setDuration(160).setListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateGrow();
            }
        });
    }

    private void animateGrow() {
        // The container grows to 1.1 over 160ms while the background and icon fade in at the same
        // time; when it ends, the settle step scales it back to 1.0.
        stageImageContainer.animate().setStartDelay(0).scaleX(1.1f).scaleY(1.1f).setDuration(160).setListener(new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animateSettle();
            }
        });

        stageBackground.animate().setStartDelay(0).alpha(1f).setDuration(160);

        stageImage.animate().setStartDelay(0).alpha(1f).setDuration(160);
    }

    private void animateSettle() {
        // A view's ViewPropertyAnimator is reused across animate() calls and keeps its listener,
        // so the listener is cleared here. Otherwise the grow step's listener would call
        // animateSettle again when this step ends, looping forever.
        stageImageContainer.animate().setStartDelay(0).scaleX(1f).scaleY(1f).setDuration(120).setListener(null);
    }
}
