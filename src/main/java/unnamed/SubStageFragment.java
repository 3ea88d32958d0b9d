/*
 * Shows one stage card with its position in the list, its name, its stars, a target score and a
 * challenge button, all read from a KeypointInfo looked up by id. The id, position, count and
 * button background are stored in the arguments by newInstance and written back in
 * onSaveInstanceState, so onActivityCreated can rebuild the card from either bundle and then call
 * refreshView. A keypoint flagged needsAnimation is drawn as locked, with its stars and button set
 * to a starting pose. playIntroAnimation then clears the flag and runs shakeLock,
 * hideLockAndTarget, revealSecondStar and showStarsAndButton in turn, each started from the end
 * listener of the one before.
 */
package unnamed;

import android.animation.Animator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.StageActivity;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;

public class SubStageFragment extends BaseFragment2{
    @ViewId(id = R.id.text_position)
    TextView positionText;
    @ViewId(id = R.id.text_name)
    TextView nameText;
    @ViewId(id = R.id.image_star_1)
    ImageView star1;
    @ViewId(id = R.id.image_star_2)
    ImageView star2;
    @ViewId(id = R.id.image_star_3)
    ImageView star3;
    @ViewId(id = R.id.image_lock)
    ImageView lockImage;
    @ViewId(id = R.id.text_target)
    TextView targetText;
    @ViewId(id = R.id.text_challenge)
    TextView challengeText;
    @ViewId(id = R.id.button_challenge)
    Button challengeButton;

    /**
     * Looked up by id from KeypointRepository; when it is null, refreshView returns without
     * touching any view.
     */
    private KeypointInfo keypointInfo;
    /**
     * Zero-based index of this card, shown as position + 1 over count; for example, position 2
     * with count 5 shows "3/5".
     */
    private int position;
    private int count;
    /**
     * Drawable resource id used as the challenge button background in both the locked and the
     * unlocked look.
     */
    private int buttonBg;

    /**
     * Called when the intro animation ends, or at once when the keypoint needs no animation.
     */
    public interface AnimationCallback {
        void onDone();
    }

    /**
     * Stores the four values under the same keys that onSaveInstanceState uses, so
     * onActivityCreated reads either bundle in the same way.
     */
    public static SubStageFragment newInstance(int keypointId, int position, int count, int buttonBg) {
        SubStageFragment fragment = new SubStageFragment();

        Bundle args = new Bundle();
        args.putInt("SubStageFragment.keypoint_id", keypointId);
        args.putInt("SubStageFragment.position", position);
        args.putInt("SubStageFragment.count", count);
        args.putInt("SubStageFragment.button_bg", buttonBg);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sub_stage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // After recreation the values come from saved state and the card registers itself again
        // with StageActivity at its position; a new fragment reads its arguments and does not
        // register here.
        if (savedInstanceState != null) {
            keypointInfo = KeypointRepository.getById(savedInstanceState.getInt("SubStageFragment.keypoint_id"));
            position = savedInstanceState.getInt("SubStageFragment.position");
            count = savedInstanceState.getInt("SubStageFragment.count");
            buttonBg = savedInstanceState.getInt("SubStageFragment.button_bg");
            ((StageActivity)getActivity()).registerSubFragment(position, this);
        }
        else {
            keypointInfo = KeypointRepository.getById(getArguments().getInt("SubStageFragment.keypoint_id"));
            position = getArguments().getInt("SubStageFragment.position");
            count = getArguments().getInt("SubStageFragment.count");
            buttonBg =getArguments().getInt("SubStageFragment.button_bg");
        }

        // Runs only after all four fields are set, because refreshView reads each of them.
        refreshView();

        // Starting a run is left to StageActivity; a locked card keeps the button disabled, so it
        // cannot be clicked.
        challengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StageActivity)getActivity()).startKeypointNormal(keypointInfo);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the keypoint id is saved, and the full info is looked up again from the repository
        // on restore.
        outState.putInt("SubStageFragment.keypoint_id", keypointInfo.keypoint.id);
        outState.putInt("SubStageFragment.position", position);
        outState.putInt("SubStageFragment.count", count);
        outState.putInt("SubStageFragment.button_bg", buttonBg);
    }

    private void refreshView() {
        if (keypointInfo == null) {
            return;
        }

        positionText.setText(String.format("%d/%d", position + 1, count));
        nameText.setText(keypointInfo.keypoint.name);

        // A card still waiting for its unlock animation is drawn as locked, so the animation can
        // reveal it starting from that look.
        if (!keypointInfo.unlocked || keypointInfo.needsAnimation) {
            // 未解锁
            star1.setImageResource(R.drawable.big_star_off);
            star2.setImageResource(R.drawable.big_star_off);
            star3.setImageResource(R.drawable.big_star_off);
            star1.setVisibility(View.INVISIBLE);
            star2.setVisibility(View.INVISIBLE);
            star3.setVisibility(View.INVISIBLE);

            lockImage.setVisibility(View.VISIBLE);

            targetText.setText("未解锁");
            targetText.setTextColor(getResources().getColor(R.color.text_02));

            challengeButton.setText("闯关");
            challengeButton.setEnabled(false);
            challengeButton.setVisibility(View.INVISIBLE);

            // Resets every property the intro animation changes: star1 and star3 back to their
            // base place with no rotation, star2 to zero scale, and the button given its
            // background but made fully transparent. Each animation therefore starts from a known
            // state.
            if (keypointInfo.needsAnimation) {
                star1.setTranslationX(0);
                star1.setTranslationY(0);
                star1.setRotation(0);
                star2.setScaleX(0);
                star2.setScaleY(0);
                star3.setTranslationX(0);
                star3.setTranslationY(0);
                star3.setRotation(0);

                challengeButton.setBackgroundResource(buttonBg);
                challengeButton.setAlpha(0f);
            }
        }
        else {
            // The star count decides which stars are lit and which score is shown next: the best
            // score at three stars, otherwise the next target from keypoint.scores. For example,
            // one star shows scores.get(1), the two-star target. A value other than 1, 2 or 3
            // falls through to the zero-star look.
            if (keypointInfo.getStars() == 3) {
                star1.setImageResource(R.drawable.big_star_on);
                star2.setImageResource(R.drawable.big_star_on);
                star3.setImageResource(R.drawable.big_star_on);
                targetText.setText(String.format("最高纪录：%d", keypointInfo.maxScore));
            }
            else if (keypointInfo.getStars() == 2) {
                star1.setImageResource(R.drawable.big_star_on);
                star2.setImageResource(R.drawable.big_star_on);
                star3.setImageResource(R.drawable.big_star_off);
                targetText.setText(String.format("三星目标：%d", keypointInfo.keypoint.scores.get(2)));
            }
            else if (keypointInfo.getStars() == 1) {
                star1.setImageResource(R.drawable.big_star_on);
                star2.setImageResource(R.drawable.big_star_off);
                star3.setImageResource(R.drawable.big_star_off);
                targetText.setText(String.format("二星目标：%d", keypointInfo.keypoint.scores.get(1)));
            }
            else {
                star1.setImageResource(R.drawable.big_star_off);
                star2.setImageResource(R.drawable.big_star_off);
                star3.setImageResource(R.drawable.big_star_off);
                targetText.setText(String.format("过关目标：%d", keypointInfo.keypoint.scores.get(0)));
            }

            lockImage.setVisibility(View.INVISIBLE);

            // With zero stars the button offers a first attempt at the stage; with any stars it
            // offers a try for a higher score.
            challengeButton.setText(keypointInfo.getStars() == 0 ? "闯关" : "挑战高分");
            challengeButton.setEnabled(true);
            challengeButton.setBackgroundResource(buttonBg);
            challengeText.setVisibility(View.GONE);
        }
    }

    public void playIntroAnimation(@Nullable final AnimationCallback callback) {
        // The animation plays once per keypoint: without the flag the callback is called at once,
        // and clearing the flag before starting stops a second call from replaying it.
        if (!keypointInfo.needsAnimation) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        keypointInfo.needsAnimation = false;

        shakeLock(0, callback);
    }

    /**
     * Eight 40 ms swings alternate between +18 and -18 degrees (index 0 to 7), then 40 ms back to
     * 0, 360 ms in all. Each step stops once the host is disabled, and the callback is then
     * never called.
     */
    private void shakeLock(final int index, @Nullable final AnimationCallback callback) {
        if (delegate.isHostDisabled()) {
            return;
        }

        lockImage.animate()
                .setDuration(40)
                .rotation(index % 2 == 0 ? 18 : -18)
                .setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (index < 7) {
                            shakeLock(index + 1, callback);
                        }
                        else {
                            lockImage.animate()
                                    .setDuration(40)
                                    .rotation(0)
                                    .setListener(new AnimatorAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            hideLockAndTarget(callback);
                                        }
                                    });
                        }
                    }
                });
    }

    private void hideLockAndTarget(@Nullable final AnimationCallback callback) {
        if (delegate.isHostDisabled()) {
            return;
        }

        // The lock shrinks with no listener of its own; the target fade, with the same delay and
        // duration, drives the next step. Clearing the listener stops the shake listener, which
        // stays on the view's animator, from firing again and restarting the shake.
        lockImage.animate()
                .setStartDelay(120)
                .scaleX(0).scaleY(0)
                .setDuration(240)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(null);

        targetText.animate()
                .setStartDelay(120)
                .alpha(0)
                .setDuration(240)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        revealSecondStar(callback);
                    }
                });
    }

    private void revealSecondStar(@Nullable final AnimationCallback callback) {
        if (delegate.isHostDisabled()) {
            return;
        }

        // The sound plays just as the second star starts to appear.
        SoundManager.playUnlockSound();

        star2.setVisibility(View.VISIBLE);
        // star2 grows from the zero scale set in refreshView to 1.3 in 160 ms after a 160 ms
        // delay, then settles back to 1 in 80 ms, giving a short pop.
        star2.animate()
                .setStartDelay(160)
                .scaleX(1.3f).scaleY(1.3f)
                .setDuration(160)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The start delay is reset to 0 because the view's animator keeps the 160
                        // ms delay from the previous step.
                        star2.animate()
                                .setStartDelay(0)
                                .scaleX(1).scaleY(1)
                                .setDuration(80)
                                .setInterpolator(new DecelerateInterpolator())
                                .setListener(new AnimatorAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        showStarsAndButton(callback);
                                    }
                                });
                    }
                });
    }

    private void showStarsAndButton(@Nullable final AnimationCallback callback) {
        if (delegate.isHostDisabled()) {
            return;
        }

        star1.setVisibility(View.VISIBLE);
        star3.setVisibility(View.VISIBLE);

        // The target text, transparent after the earlier fade, is switched to the pass target and
        // its normal colour before it fades back in.
        targetText.setText(String.format("过关目标：%d", keypointInfo.keypoint.scores.get(0)));
        targetText.setTextColor(getResources().getColor(R.color.text_01));

        challengeButton.setVisibility(View.VISIBLE);

        // star1 and star3 move out from their base place to either side, 39 dp left or right and 5
        // dp down, tilted by -15 and 15 degrees.
        star1.animate()
                .setStartDelay(120)
                .translationX(-DimenUtils.dpToPx(39f))
                .translationY(DimenUtils.dpToPx(5f))
                .rotation(-15)
                .setDuration(240);

        star3.animate()
                .setStartDelay(120)
                .translationX(DimenUtils.dpToPx(39f))
                .translationY(DimenUtils.dpToPx(5f))
                .rotation(15)
                .setDuration(240);

        // The listener is cleared so that the end listener set in hideLockAndTarget does not run
        // revealSecondStar a second time.
        targetText.animate()
                .setStartDelay(120)
                .alpha(1)
                .setDuration(240)
                .setListener(null);

        // All four animations here share the 120 ms delay and 240 ms duration; only the button's
        // end listener finishes the sequence.
        challengeButton.animate()
                .setStartDelay(120)
                .alpha(1)
                .setDuration(240)
                .setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The button is enabled only once it is fully visible, and the callback is
                        // skipped if the host was disabled meanwhile.
                        if (!delegate.isHostDisabled()) {
                            challengeButton.setEnabled(true);

                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    }
                });
    }
}
