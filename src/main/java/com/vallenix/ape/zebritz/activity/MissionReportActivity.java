/*
 * Builds the result screen shown after an exercise on one keypoint. onCreate reads the keypoint
 * id, fast flag, title, score, star count and new-record flag from the launching Intent, and logs
 * an "enter" event on first creation only. initViews then looks up the KeypointInfo for that id
 * and fills in the banner, stars, info text and buttons, storing the action each button triggers
 * as a RESULT_ code in its view tag. When stars are earned outside fast mode, startAnimations adds
 * decorative views and plays a timed entrance, and its repeating animators go into
 * endlessAnimators for onDestroy to cancel. Retry and next log a click and finish with their code
 * as the result; back and the last-mission "完成" button log a click and finish with
 * RESULT_CANCELED; every one of these exits returns the keypoint id and fast flag.
 */
package com.vallenix.ape.zebritz.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AnimatorAdapter;
import unnamed.BindView;
import unnamed.DeviceUtils;
import unnamed.DimenUtils;
import unnamed.FontManager;
import unnamed.KeypointRepository;
import unnamed.ResultShareFragment;
import unnamed.SoundManager;

public class MissionReportActivity extends BaseActivity {

    /**
     * Root of the screen: FontManager is applied to its whole tree, and its postDelayed calls time
     * both the celebrate sound and the entrance animation.
     */
    @BindView(R.id.container)
    ViewGroup container;

    @BindView(R.id.image_back)
    ImageView imageBack;

    @BindView(R.id.text_title)
    TextView textTitle;

    /**
     * Its own layout params are cast to LinearLayout.LayoutParams, so its parent must be a
     * LinearLayout; startAnimations adds its decorative children with FrameLayout.LayoutParams.
     */
    @BindView(R.id.banner_container)
    ViewGroup bannerContainer;

    /**
     * Layout image reused in every mode: a failed or quick-pass picture set in initViews, or the
     * shine or trophy set in startAnimations. Its params are cast to FrameLayout.LayoutParams in
     * the trophy case.
     */
    @BindView(R.id.image_banner)
    ImageView imageBanner;

    /**
     * Holds the three layout stars; startAnimations adds three more off-stars behind them, which
     * slide up as a base for the on-stars to pop over.
     */
    @BindView(R.id.star_container)
    ViewGroup starContainer;

    @BindView(R.id.image_star_1)
    ImageView imageStar1;

    @BindView(R.id.image_star_2)
    ImageView imageStar2;

    @BindView(R.id.image_star_3)
    ImageView imageStar3;

    @BindView(R.id.score_container)
    ViewGroup scoreContainer;

    /**
     * Backdrop behind the score, kept only in fast mode.
     */
    @BindView(R.id.view_score_back)
    View viewScoreBack;

    @BindView(R.id.text_score)
    TextView textScore;

    @BindView(R.id.text_info)
    TextView textInfo;

    /**
     * Its tag holds the RESULT_ code that the click listener acts on. Every path through the star
     * logic in initViews sets it: RESULT_RETRY when no stars, RESULT_SHARE on a normal pass,
     * RESULT_NEXT on a fast pass.
     */
    @BindView(R.id.button_share)
    Button buttonShare;

    /**
     * Row holding the retry and next buttons; it is hidden whenever the main button itself carries
     * retry or next, which is on a failure and on any fast pass.
     */
    @BindView(R.id.retry_next_container)
    ViewGroup retryNextContainer;

    @BindView(R.id.button_retry)
    TextView buttonRetry;

    /**
     * Its tag is set only when stars > 0 and not fast: RESULT_NEXT, or 0 when the keypoint has no
     * next one in the tree. In every other case its row is hidden, so it cannot be clicked without
     * a tag.
     */
    @BindView(R.id.button_next)
    TextView buttonNext;

    /**
     * Comes from the KEY_KEYPOINT_ID extra, defaulting to 0. It selects the KeypointInfo and is
     * sent back to the caller in every result Intent.
     */
    private int keypointId;
    /**
     * When true, the stars, retry button and animations are skipped, the main button offers
     * "开始闯关", and the plain success sound plays.
     */
    private boolean fast;
    /**
     * Read from the KEY_TITLE extra and shown in textTitle; it may be null if the extra is absent.
     */
    private String title;
    private int score;
    /**
     * Treated as 0 to 3. Any value other than 1, 2 or 3 takes the no-star branch, but a value
     * above 3 also passes the stars > 0 check afterwards, which re-tags the main button.
     */
    private int stars;
    /**
     * A new record outranks the star count in getResultType and in the banner layout.
     */
    private boolean newRecord;
    /**
     * The new record's banner turn and starlight pulses, which repeat until onDestroy cancels them.
     */
    private final List<Animator> endlessAnimators = new ArrayList<Animator>();

    /**
     * Public because the caller both sends it as an extra and reads it back from the result
     * Intent, together with KEY_FAST.
     */
    public static final String KEY_KEYPOINT_ID = "MissionReportActivity.keypoint_id";
    public static final String KEY_FAST = "MissionReportActivity.fast";
    /**
     * Extra keys read only in onCreate; the caller must use the same strings.
     */
    private static final String KEY_TITLE = "MissionReportActivity.title";
    private static final String KEY_SCORE = "MissionReportActivity.score";
    private static final String KEY_STARS = "MissionReportActivity.stars";
    private static final String KEY_NEW_RECORD = "MissionReportActivity.new_record";
    /**
     * Used both as result codes for setResult and as button tags. Starting at 1 keeps them apart
     * from RESULT_CANCELED (0) and RESULT_OK (-1), so the tag 0 on the "完成" button falls to the
     * default branch in handleButtonAction.
     */
    private static final int RESULT_RETRY = 1;
    private static final int RESULT_NEXT = 2;
    private static final int RESULT_SHARE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra has a default, so a missing extra gives 0 or false, and title may be null.
        keypointId = getIntent().getIntExtra(KEY_KEYPOINT_ID, 0);
        fast = getIntent().getBooleanExtra(KEY_FAST, false);
        title = getIntent().getStringExtra(KEY_TITLE);
        score = getIntent().getIntExtra(KEY_SCORE, 0);
        stars = getIntent().getIntExtra(KEY_STARS, 0);
        newRecord = getIntent().getBooleanExtra(KEY_NEW_RECORD, false);
        // A null bundle means a fresh launch, so the enter event is logged once and not again when
        // the activity is recreated, for example after rotation.
        if (savedInstanceState == null) {
            new ZebritzFrogData("/event", "ExerciseResult", "enter")
                    .extra("keyPoint", keypointId)
                    .extra("resultType", getResultType())
                    .extra("score", score)
                    .log();
        }
        // All state fields are set before initViews, which reads every one of them.
        initViews();
    }

    /**
     * Gives 2 for a new record, else 1 if any star was earned, else 0. For example, stars = 0 with
     * newRecord = true gives 2, and stars = 3 with newRecord = false gives 1. It is attached to
     * every logged event.
     */
    private int getResultType() {
        return newRecord ? 2 : (stars > 0) ? 1 : 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the id under the same key used for the incoming extra.
        outState.putInt(KEY_KEYPOINT_ID, keypointId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mission_report;
    }

    /**
     * Returns early when the repository has no info for keypointId. The screen then keeps its
     * layout defaults and gets no click listeners, texts or animations.
     */
    private void initViews() {
        final KeypointInfo keypointInfo = KeypointRepository.getKeypointInfo(keypointId);
        if (keypointInfo == null) {
            return;
        }

        FontManager.applyFont(container);

        // Routing through onBackPressed means the back icon logs the back click and sets the
        // cancelled result, just as the system back key does.
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the tag set later in initViews; the listener only runs after initViews
                // has finished, so the tag is in place by then.
                int button = (int) buttonShare.getTag();
                if (button == RESULT_SHARE) {
                    // Sharing opens a fragment over frame_container instead of finishing, so the
                    // report stays open underneath.
                    ResultShareFragment fragment = ResultShareFragment.newInstance(keypointId, title,
                            keypointInfo.keypoint.time, score, newRecord, false, null,
                            keypointInfo.keypoint.isDualColumn());
                    ResultShareFragment.show(getSupportFragmentManager(),
                            R.id.frame_container, fragment);
                } else {
                    // Reached on a failure (RESULT_RETRY) or a fast pass (RESULT_NEXT), both of
                    // which finish the activity.
                    handleButtonAction(button);
                }
            }
        });

        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleButtonAction(RESULT_RETRY);
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is RESULT_NEXT or 0, and 0 leaves the screen as back does.
                handleButtonAction((int) buttonNext.getTag());
            }
        });

        textTitle.setText(title);

        // Only one branch runs, checked in this order: a new record wins over failure (stars 0),
        // which wins over fast. A regular pass keeps the layout's banner image and margins.
        if (newRecord) {
            ((LinearLayout.LayoutParams) bannerContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(6);
            ((LinearLayout.LayoutParams) starContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(3);
        } else if (stars == 0) {
            imageBanner.setImageResource(R.drawable.failed);
            ((LinearLayout.LayoutParams) starContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(25);
        } else if (fast) {
            imageBanner.setImageResource(R.drawable.quick_pass);
            ((LinearLayout.LayoutParams) bannerContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(7);
        }

        // Screens at 240 dpi or lower get tighter margins. This runs after the branch above, so
        // the min on the next lines can shrink the margins set there but never enlarge them.
        if (DeviceUtils.getDisplayMetrics().densityDpi <= 240) {
            ((LinearLayout.LayoutParams) textTitle.getLayoutParams()).topMargin = DimenUtils.dpToPx(20);
            LinearLayout.LayoutParams bannerContainerLayoutParams = (LinearLayout.LayoutParams) bannerContainer.getLayoutParams();
            bannerContainerLayoutParams.topMargin = Math.min(bannerContainerLayoutParams.topMargin, DimenUtils.dpToPx(20));
            // Scale compares the screen height to 1334 px. For example, an 800 px tall screen
            // gives 0.6, while 1334 px or more leaves the banner unscaled.
            float scale = DeviceUtils.getDisplayMetrics().heightPixels / 1334f;
            if (scale < 1) {
                bannerContainer.setScaleX(scale);
                bannerContainer.setScaleY(scale);
                // Scaling shrinks only the drawing, not the space the banner takes in layout.
                // Negative margins (-30 dp for a new record, -20 dp otherwise, above and below)
                // pull the neighbours into the space left empty.
                bannerContainerLayoutParams.topMargin = -DimenUtils.dpToPx(newRecord ? 30 : 20);
                bannerContainerLayoutParams.bottomMargin = -DimenUtils.dpToPx(newRecord ? 30 : 20);
            }

            ((LinearLayout.LayoutParams) starContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(5);
        }

        if (newRecord) {
            // The info text may still be set and animated below, but stays hidden for a new
            // record.
            textInfo.setVisibility(View.GONE);
        }

        // scores appears to hold one target per star level: index 0 is the pass target, 1 the
        // two-star target and 2 the three-star target. Each branch shows the next target the
        // player has not reached.
        if (stars == 3) {
            imageStar1.setImageResource(R.drawable.big_star_on);
            imageStar2.setImageResource(R.drawable.big_star_on);
            imageStar3.setImageResource(R.drawable.big_star_on);
            if (fast) {
                // no bottom text
            } else {
                // At three stars there is no higher target, so the keypoint's best score is shown
                // instead.
                textInfo.setText("最高纪录：" + keypointInfo.maxScore);
            }
        } else if (stars == 2) {
            imageStar1.setImageResource(R.drawable.big_star_on);
            imageStar2.setImageResource(R.drawable.big_star_on);
            imageStar3.setImageResource(R.drawable.big_star_off);
            if (fast) {
                // no bottom text
            } else {
                // The size check skips the text when the keypoint lists fewer than three targets,
                // leaving the layout's text.
                if (keypointInfo.keypoint.scores.size() > 2) {
                    textInfo.setText("三星目标：" + String.valueOf(keypointInfo.keypoint.scores.get(2)));
                }
            }
        } else if (stars == 1) {
            imageStar1.setImageResource(R.drawable.big_star_on);
            imageStar2.setImageResource(R.drawable.big_star_off);
            imageStar3.setImageResource(R.drawable.big_star_off);
            if (fast) {
                // no bottom text
            } else {
                if (keypointInfo.keypoint.scores.size() > 1) {
                    textInfo.setText("二星目标：" + String.valueOf(keypointInfo.keypoint.scores.get(1)));
                }
            }
        } else {
            imageStar1.setImageResource(R.drawable.big_star_off);
            imageStar2.setImageResource(R.drawable.big_star_off);
            imageStar3.setImageResource(R.drawable.big_star_off);
            if (fast) {
                // Unlike the other branches, index 0 is read without a size check, so scores must
                // hold at least one entry when no star was earned.
                textInfo.setText("解锁目标：" + String.valueOf(keypointInfo.keypoint.scores.get(0)));
                buttonShare.setText("再来一次");
            } else {
                textInfo.setText("过关目标：" + String.valueOf(keypointInfo.keypoint.scores.get(0)));
                buttonShare.setText("再来一次");
            }
            // On a failure the main button turns into a blue retry button, and the retry/next row
            // is hidden so retry is offered only once.
            buttonShare.setBackgroundResource(R.drawable.shape_blue_button_bg);
            buttonShare.setTag(RESULT_RETRY);
            ((LinearLayout.LayoutParams) buttonShare.getLayoutParams()).bottomMargin = DimenUtils.dpToPx(30);
            retryNextContainer.setVisibility(View.GONE);
        }

        if (stars > 0) {
            // The share code is the default for any pass; fast mode overwrites it on the next
            // lines with RESULT_NEXT.
            buttonShare.setTag(RESULT_SHARE);
            if (fast) {
                buttonShare.setText("开始闯关");
                buttonShare.setTag(RESULT_NEXT);
                buttonShare.setBackgroundResource(R.drawable.shape_blue_button_bg);
                ((LinearLayout.LayoutParams) buttonShare.getLayoutParams()).bottomMargin = DimenUtils.dpToPx(30);
                retryNextContainer.setVisibility(View.GONE);
            } else {
                // With no next keypoint in the tree, the button reads "完成" and its tag 0 leads to
                // onBackPressed instead of a RESULT_NEXT result.
                if (keypointInfo.getNextInTree() == null) {
                    buttonNext.setText("完成");
                    buttonNext.setTag(0);
                } else {
                    buttonNext.setText("继续闯关");
                    buttonNext.setTag(RESULT_NEXT);
                }
            }

            if (fast) {
                SoundManager.playSuccessSound();
            } else {
                // Outside fast mode, the celebrate sound is delayed to land with the start of the
                // entrance animation.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SoundManager.playCelebrateSound();
                    }
                }, 300);

                // Runs only when stars > 0 and not fast; every other case shows the screen at once
                // without the hidden-then-revealed setup.
                startAnimations();
            }
        }

        textScore.setText(String.valueOf(score));

        // Fast mode shows only the score on its backdrop. Other modes drop that backdrop and place
        // the score 19 dp below the stars.
        if (fast) {
            starContainer.setVisibility(View.GONE);
            findViewById(R.id.view_retry_left).setVisibility(View.GONE);
            buttonRetry.setVisibility(View.GONE);
        } else {
            viewScoreBack.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) scoreContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(19);
        }
    }

    /**
     * Puts every view into its hidden starting state at once, then plays the whole timeline from
     * one runnable 300 ms later. Delays inside the runnable count from that moment, not from
     * onCreate. For a new record the banner slot shows a shine with medal, zebra, record labels
     * and four starlights. Otherwise it shows a trophy with ribbon, wheat, a sliding backdrop and
     * a bling.
     */
    private void startAnimations() {
        // title
        textTitle.setAlpha(0f);

        // stars
        final ImageView starLeft = new ImageView(MissionReportActivity.this);
        // The three added off-stars start 325 dp below their place and invisible, fanned at -15°,
        // 0° and 15° with the outer two 44 dp to the sides. They slide up to form the empty star
        // row.
        starLeft.setImageResource(R.drawable.big_star_off);
        starLeft.setRotation(-15);
        starLeft.setTranslationY(DimenUtils.dpToPx(325));
        starLeft.setTranslationX(-DimenUtils.dpToPx(44));
        starLeft.setAlpha(0f);
        FrameLayout.LayoutParams leftLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLayoutParams.gravity = Gravity.CENTER;
        starContainer.addView(starLeft, leftLayoutParams);
        final ImageView starCenter = new ImageView(MissionReportActivity.this);
        starCenter.setImageResource(R.drawable.big_star_off);
        starCenter.setTranslationY(DimenUtils.dpToPx(325));
        starCenter.setAlpha(0f);
        FrameLayout.LayoutParams centerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        centerLayoutParams.gravity = Gravity.CENTER;
        starContainer.addView(starCenter, centerLayoutParams);
        final ImageView starRight = new ImageView(MissionReportActivity.this);
        starRight.setImageResource(R.drawable.big_star_off);
        starRight.setRotation(15);
        starRight.setTranslationY(DimenUtils.dpToPx(325));
        starRight.setTranslationX(DimenUtils.dpToPx(44));
        starRight.setAlpha(0f);
        FrameLayout.LayoutParams rightLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayoutParams.gravity = Gravity.CENTER;
        starContainer.addView(starRight, rightLayoutParams);
        // bringToFront puts each layout star above the off-stars just added, and scale 0 hides it
        // until its pop, so earned stars appear over empty ones.
        imageStar1.bringToFront();
        imageStar1.setScaleX(0);
        imageStar1.setScaleY(0);
        imageStar2.bringToFront();
        imageStar2.setScaleX(0);
        imageStar2.setScaleY(0);
        imageStar3.bringToFront();
        imageStar3.setScaleX(0);
        imageStar3.setScaleY(0);

        // texts
        textScore.setAlpha(0f);
        // Score and info start 280 dp and 240 dp lower and rise into place together with a
        // fade-in.
        textScore.setTranslationY(DimenUtils.dpToPx(280));
        textInfo.setAlpha(0f);
        textInfo.setTranslationY(DimenUtils.dpToPx(240));

        // banners
        View banner;
        // Each slot takes a different view depending on the branch: in the else branch the trophy,
        // ribbon, wheat, backdrop and bling fill the banner, medal, zebra, recordLeft and
        // recordRight slots. The starlight slots stay null there, and only the new-record timeline
        // uses them.
        View medal;
        View zebra;
        View recordLeft;
        View recordRight;
        View starlightLt;
        View starlightLb;
        View starlightRb;
        View starlightRt;

        if (newRecord) {
            final ImageView imageViewBanner = imageBanner;
            // The shine's alpha is left at 1, so it appears as soon as its scale grows above 0.
            imageViewBanner.setImageResource(R.drawable.shine);
            imageViewBanner.setScaleX(0);
            imageViewBanner.setScaleY(0);

            final ImageView imageViewNewRecordRight = new ImageView(MissionReportActivity.this);
            imageViewNewRecordRight.setImageResource(R.drawable.new_record_r);
            imageViewNewRecordRight.setAlpha(0f);
            imageViewNewRecordRight.setScaleX(0.4f);
            imageViewNewRecordRight.setScaleY(0.4f);
            FrameLayout.LayoutParams newRecordRightLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The record labels, zebra and starlights are placed by fixed dp offsets from the
            // container's top-left or top-right corner. They line up with the banner only at the
            // banner's designed size.
            newRecordRightLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            newRecordRightLayoutParams.topMargin = DimenUtils.dpToPx(155);
            newRecordRightLayoutParams.leftMargin = DimenUtils.dpToPx(225);
            bannerContainer.addView(imageViewNewRecordRight, newRecordRightLayoutParams);

            final ImageView imageViewMedal = new ImageView(MissionReportActivity.this);
            imageViewMedal.setImageResource(R.drawable.medal);
            imageViewMedal.setAlpha(0f);
            FrameLayout.LayoutParams medalLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            medalLayoutParams.gravity = Gravity.CENTER;
            bannerContainer.addView(imageViewMedal, medalLayoutParams);

            final ImageView imageViewZebra = new ImageView(MissionReportActivity.this);
            imageViewZebra.setImageResource(R.drawable.zebra);
            imageViewZebra.setAlpha(0f);
            imageViewZebra.setScaleX(0f);
            imageViewZebra.setScaleY(0f);
            FrameLayout.LayoutParams zebraLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            zebraLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            zebraLayoutParams.topMargin = DimenUtils.dpToPx(71);
            zebraLayoutParams.leftMargin = DimenUtils.dpToPx(75);
            bannerContainer.addView(imageViewZebra, zebraLayoutParams);

            final ImageView imageViewNewRecordLeft = new ImageView(MissionReportActivity.this);
            imageViewNewRecordLeft.setImageResource(R.drawable.new_record_l);
            imageViewNewRecordLeft.setAlpha(0f);
            imageViewNewRecordLeft.setScaleX(0.4f);
            imageViewNewRecordLeft.setScaleY(0.4f);
            FrameLayout.LayoutParams newRecordLeftLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            newRecordLeftLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            newRecordLeftLayoutParams.topMargin = DimenUtils.dpToPx(165);
            newRecordLeftLayoutParams.leftMargin = DimenUtils.dpToPx(11);
            bannerContainer.addView(imageViewNewRecordLeft, newRecordLeftLayoutParams);

            final ImageView imageViewStarlightLt = new ImageView(MissionReportActivity.this);
            imageViewStarlightLt.setImageResource(R.drawable.starlight_lt);
            imageViewStarlightLt.setAlpha(0f);
            imageViewStarlightLt.setScaleX(0f);
            imageViewStarlightLt.setScaleY(0f);
            FrameLayout.LayoutParams starLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            starLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            starLayoutParams.topMargin = DimenUtils.dpToPx(43);
            starLayoutParams.leftMargin = DimenUtils.dpToPx(37);
            bannerContainer.addView(imageViewStarlightLt, starLayoutParams);

            final ImageView imageViewStarlightLb = new ImageView(MissionReportActivity.this);
            imageViewStarlightLb.setImageResource(R.drawable.starlight_lb);
            imageViewStarlightLb.setAlpha(0f);
            FrameLayout.LayoutParams star2LayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            star2LayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            star2LayoutParams.topMargin = DimenUtils.dpToPx(152);
            star2LayoutParams.leftMargin = DimenUtils.dpToPx(33);
            bannerContainer.addView(imageViewStarlightLb, star2LayoutParams);

            final ImageView imageViewStarlightRb = new ImageView(MissionReportActivity.this);
            imageViewStarlightRb.setImageResource(R.drawable.starlight_rb);
            imageViewStarlightRb.setAlpha(0f);
            FrameLayout.LayoutParams star3LayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            star3LayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            star3LayoutParams.topMargin = DimenUtils.dpToPx(96);
            star3LayoutParams.rightMargin = DimenUtils.dpToPx(20);
            bannerContainer.addView(imageViewStarlightRb, star3LayoutParams);

            final ImageView imageViewStarlightRt = new ImageView(MissionReportActivity.this);
            imageViewStarlightRt.setImageResource(R.drawable.starlight_rt);
            imageViewStarlightRt.setAlpha(0f);
            FrameLayout.LayoutParams star4LayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            star4LayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            star4LayoutParams.topMargin = DimenUtils.dpToPx(33);
            star4LayoutParams.rightMargin = DimenUtils.dpToPx(70);
            bannerContainer.addView(imageViewStarlightRt, star4LayoutParams);

            banner = imageViewBanner;
            medal = imageViewMedal;
            zebra = imageViewZebra;
            recordLeft = imageViewNewRecordLeft;
            recordRight = imageViewNewRecordRight;
            starlightLt = imageViewStarlightLt;
            starlightLb = imageViewStarlightLb;
            starlightRb = imageViewStarlightRb;
            starlightRt = imageViewStarlightRt;
        } else {
            final ImageView imageViewTrophy = imageBanner;
            imageViewTrophy.setImageResource(R.drawable.trophy);
            imageViewTrophy.setAlpha(0f);
            imageViewTrophy.setScaleX(0f);
            imageViewTrophy.setScaleY(0f);
            // This cast relies on imageBanner sitting directly in a FrameLayout. Only the gravity
            // is changed, so the layout's margins stay.
            FrameLayout.LayoutParams trophyLayoutParams = (FrameLayout.LayoutParams) imageViewTrophy.getLayoutParams();
            trophyLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

            final ImageView imageViewBanner = new ImageView(MissionReportActivity.this);
            imageViewBanner.setImageResource(R.drawable.banner);
            imageViewBanner.setAlpha(0f);
            imageViewBanner.setScaleX(0f);
            imageViewBanner.setScaleY(0f);
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bannerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            bannerLayoutParams.topMargin = DimenUtils.dpToPx(151);
            bannerContainer.addView(imageViewBanner, bannerLayoutParams);

            final ImageView imageViewWheat = new ImageView(MissionReportActivity.this);
            imageViewWheat.setImageResource(R.drawable.wheat);
            FrameLayout.LayoutParams wheatLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            wheatLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            wheatLayoutParams.topMargin = DimenUtils.dpToPx(48);
            bannerContainer.addView(imageViewWheat, wheatLayoutParams);

            // A 221 × 180 dp block in the window colour. After the bringToFront calls below, the
            // order from bottom to top is bling, wheat, backdrop, trophy, ribbon, so the backdrop
            // covers the wheat and bling until it slides away.
            final View viewBackdrop = new View(MissionReportActivity.this);
            viewBackdrop.setBackgroundResource(R.color.bg_window);
            FrameLayout.LayoutParams backdropLayoutParams = new FrameLayout.LayoutParams(
                    DimenUtils.dpToPx(221), DimenUtils.dpToPx(180));
            backdropLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            bannerContainer.addView(viewBackdrop, backdropLayoutParams);

            final ImageView imageViewBling = new ImageView(MissionReportActivity.this);
            imageViewBling.setImageResource(R.drawable.bling);
            imageViewBling.setAlpha(0f);
            FrameLayout.LayoutParams blingLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            blingLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            bannerContainer.addView(imageViewBling, blingLayoutParams);
            imageViewWheat.bringToFront();
            viewBackdrop.bringToFront();
            imageViewTrophy.bringToFront();
            imageViewBanner.bringToFront();

            banner = imageViewTrophy;
            medal = imageViewBanner;
            zebra = imageViewWheat;
            recordLeft = viewBackdrop;
            recordRight = imageViewBling;
            starlightLt = null;
            starlightLb = null;
            starlightRb = null;
            starlightRt = null;
        }

        // buttons
        imageBack.setAlpha(0f);
        buttonShare.setAlpha(0f);
        retryNextContainer.setAlpha(0f);

        // Final copies let the runnable and the listeners inside it capture the views chosen by
        // either branch.
        final View viewBanner = banner;
        final View viewMedal = medal;
        final View viewZebra = zebra;
        final View viewRecordLeft = recordLeft;
        final View viewRecordRight = recordRight;
        final View viewStarlightLt = starlightLt;
        final View viewStarlightLb = starlightLb;
        final View viewStarlightRb = starlightRb;
        final View viewStarlightRt = starlightRt;

        // This 300 ms delay is matched by the celebrate sound posted in initViews; change
        // both together.
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The entrance runs in steps counted from this runnable: the title fades in over
                // 231 ms, and the off-stars rise one after another 66 ms apart. The outer two stop
                // 6 dp low, giving the row a slight arc. Score and info rise at 429 ms.
                textTitle.animate().alpha(1).setDuration(231);
                starLeft.animate().alpha(1).translationY(DimenUtils.dpToPx(6)).setDuration(297);
                starCenter.animate().alpha(1).translationY(0).setDuration(297).setStartDelay(66);
                starRight.animate().alpha(1).translationY(DimenUtils.dpToPx(6)).setDuration(297).setStartDelay(132);
                textScore.animate().alpha(1).translationY(0).setDuration(429).setStartDelay(429);
                textInfo.animate().alpha(1).translationY(0).setDuration(429).setStartDelay(429);
                // Earned stars pop at 1089, 1155 and 1221 ms: up to 1.6× in 132 ms, then back to
                // 1× in 132 ms. A ViewPropertyAnimator keeps its start delay and listener between
                // animate() calls on the same view, so the second step resets the delay to 0 and
                // clears the listener to stop it from firing again.
                imageStar1.animate().scaleX(1.6f).scaleY(1.6f).setStartDelay(1023 + 66).setDuration(132).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageStar1.animate().scaleX(1).scaleY(1).setDuration(132).setStartDelay(0).setListener(null);
                    }
                });
                imageStar2.animate().scaleX(1.6f).scaleY(1.6f).setStartDelay(1089 + 66).setDuration(132).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageStar2.animate().scaleX(1).scaleY(1).setDuration(132).setStartDelay(0).setListener(null);
                    }
                });
                imageStar3.animate().scaleX(1.6f).scaleY(1.6f).setStartDelay(1155 + 66).setDuration(132).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageStar3.animate().scaleX(1).scaleY(1).setDuration(132).setStartDelay(0).setListener(null);
                    }
                });

                if (newRecord) {
                    // Medal: 1.2× at 1815 ms, then 0.9×, then 1×. Its fade is a separate
                    // ObjectAnimator because it lasts 462 ms while the first scale step lasts only
                    // 363 ms.
                    viewMedal.animate().scaleX(1.2f).scaleY(1.2f).setStartDelay(1815).setDuration(363).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewMedal.animate().scaleX(.9f).scaleY(.9f).setDuration(66).setStartDelay(0).setListener(new AnimatorAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    viewMedal.animate().scaleX(1).scaleY(1).setDuration(33).setStartDelay(0).setListener(null);
                                }
                            });
                        }
                    });
                    ObjectAnimator alphaMedalAnimator = ObjectAnimator.ofFloat(viewMedal, "alpha", 0f, 1f);
                    alphaMedalAnimator.setStartDelay(1815);
                    alphaMedalAnimator.setDuration(462);
                    alphaMedalAnimator.start();

                    // Zebra at 2343 ms, then both record labels at 2475 ms, each overshooting and
                    // settling back with a matching fade.
                    viewZebra.animate().scaleX(1.3f).scaleY(1.3f).setStartDelay(2343).setDuration(264).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewZebra.animate().scaleX(1).scaleY(1).setDuration(99).setStartDelay(0).setListener(null);
                        }
                    });
                    ObjectAnimator alphaZebraAnimator = ObjectAnimator.ofFloat(viewZebra, "alpha", 0f, 1f);
                    alphaZebraAnimator.setStartDelay(2343);
                    alphaZebraAnimator.setDuration(363);
                    alphaZebraAnimator.start();

                    viewRecordLeft.animate().scaleX(1.2f).scaleY(1.2f).setStartDelay(2475).setDuration(231).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewRecordLeft.animate().scaleX(1).scaleY(1).setDuration(66).setStartDelay(0).setListener(null);
                        }
                    });
                    ObjectAnimator alphaRecordLeftAnimator = ObjectAnimator.ofFloat(viewRecordLeft, "alpha", 0f, 1f);
                    alphaRecordLeftAnimator.setStartDelay(2475);
                    alphaRecordLeftAnimator.setDuration(297);
                    alphaRecordLeftAnimator.start();

                    viewRecordRight.animate().scaleX(1.2f).scaleY(1.2f).setStartDelay(2475).setDuration(231).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewRecordRight.animate().scaleX(1).scaleY(1).setDuration(66).setStartDelay(0).setListener(null);
                        }
                    });
                    ObjectAnimator alphaRecordRightAnimator = ObjectAnimator.ofFloat(viewRecordRight, "alpha", 0f, 1f);
                    alphaRecordRightAnimator.setStartDelay(2475);
                    alphaRecordRightAnimator.setDuration(297);
                    alphaRecordRightAnimator.start();

                    // The shine starts at 2244 ms and goes 0 → 1.3 → 0.8 → 1 over 297 + 330 + 132
                    // = 759 ms, while it turns.
                    viewBanner.animate().scaleX(1.3f).scaleY(1.3f).setStartDelay(2112 + 132).setDuration(297).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewBanner.animate().scaleX(.8f).scaleY(.8f).setDuration(330).setStartDelay(0).setListener(new AnimatorAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    viewBanner.animate().scaleX(1).scaleY(1).setDuration(132).setStartDelay(0).setListener(null);
                                }
                            });
                        }
                    });
                    // Rotation runs alongside the scale chain on a separate animator: one full
                    // turn every 7062 ms at constant speed, repeating until onDestroy.
                    ObjectAnimator rotationBannerAnimator = ObjectAnimator.ofFloat(viewBanner, "rotation", 0f, 360f);
                    rotationBannerAnimator.setStartDelay(2112 + 132);
                    rotationBannerAnimator.setDuration(7062);
                    rotationBannerAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    rotationBannerAnimator.setInterpolator(new LinearInterpolator());
                    rotationBannerAnimator.start();
                    endlessAnimators.add(rotationBannerAnimator);

                    // Starlights appear between 3069 and 3597 ms, each spinning one full turn as
                    // it fades in; only the top-left one also grows from scale 0. When each one
                    // ends, its endless pulse starts, so all four pulses begin after the buttons
                    // have faded in at 2937 ms.
                    viewStarlightLt.animate().alpha(1).scaleX(1).scaleY(1).rotation(360).setStartDelay(3597).setDuration(297).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startPulseAnimation(viewStarlightLt);
                        }
                    });
                    viewStarlightLb.animate().alpha(1).scaleX(1).scaleY(1).rotation(360).setStartDelay(3201).setDuration(363).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startPulseAnimation(viewStarlightLb);
                        }
                    });
                    viewStarlightRb.animate().alpha(1).scaleX(1).scaleY(1).rotation(360).setStartDelay(3069).setDuration(363).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startPulseAnimation(viewStarlightRb);
                        }
                    });
                    viewStarlightRt.animate().alpha(1).scaleX(1).scaleY(1).rotation(360).setStartDelay(3366).setDuration(297).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            startPulseAnimation(viewStarlightRt);
                        }
                    });

                    imageBack.animate().alpha(1).setStartDelay(2937).setDuration(297);
                    buttonShare.animate().alpha(1).setStartDelay(2937).setDuration(297);
                    retryNextContainer.animate().alpha(1).setStartDelay(2937).setDuration(297);
                } else {
                    // Trophy at 1947 ms: it grows to 1.5× and returns to 1×, with a 330 ms fade on
                    // its own animator. The ribbon follows the same pattern at 2112 ms.
                    viewBanner.animate().scaleX(1.5f).scaleY(1.5f).setStartDelay(1947).setDuration(198).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewBanner.animate().scaleX(1).scaleY(1).setDuration(132).setStartDelay(0).setListener(null);
                        }
                    });
                    ObjectAnimator alphaBannerAnimator = ObjectAnimator.ofFloat(viewBanner, "alpha", 0f, 1f);
                    alphaBannerAnimator.setStartDelay(1947);
                    alphaBannerAnimator.setDuration(330);
                    alphaBannerAnimator.start();

                    viewMedal.animate().scaleX(1.2f).scaleY(1.2f).setStartDelay(2112).setDuration(198).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewMedal.animate().scaleX(1).scaleY(1).setDuration(132).setStartDelay(0).setListener(null);
                        }
                    });
                    ObjectAnimator alphaMedalAnimator = ObjectAnimator.ofFloat(viewMedal, "alpha", 0f, 1f);
                    alphaMedalAnimator.setStartDelay(2112);
                    alphaMedalAnimator.setDuration(330);
                    alphaMedalAnimator.start();

                    // The height is read inside the runnable, once the view has been measured;
                    // read during onCreate it would be 0. The backdrop moves up by exactly its own
                    // height to uncover the wheat, and is then set to GONE.
                    viewRecordLeft.animate().translationY(-viewRecordLeft.getHeight()).setStartDelay(2442).setDuration(363).setListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewRecordLeft.setVisibility(View.GONE);
                        }
                    });

                    // The bling, which has been uncovered by then, fades in at 2772 ms. The
                    // buttons start fading at 2640 ms, before it, and take 561 ms.
                    viewRecordRight.animate().alpha(1).setStartDelay(2772).setDuration(231);

                    imageBack.animate().alpha(1).setStartDelay(2640).setDuration(561);
                    buttonShare.animate().alpha(1).setStartDelay(2640).setDuration(561);
                    retryNextContainer.animate().alpha(1).setStartDelay(2640).setDuration(561);
                }
            }
        }, 300);
    }

    // endless twinkle: scale and fade in a loop
    private void startPulseAnimation(View view) {
        // One cycle is 132 × 8 = 1056 ms, with scale going 1 to 1.5 to 1 and alpha going 1 to 0.3
        // to 1 together, linearly. onDestroy stops these animators; a screen already left starts
        // none.
        if (helper.isHostDisabled()) {
            return;
        }
        // Scale X, scale Y and alpha each use their own animator. With equal durations, linear
        // timing and the same start, they stay in step on every repeat.
        ObjectAnimator infiniteXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.5f, 1);
        ObjectAnimator infiniteYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.5f, 1);
        infiniteXAnimator.setDuration(132 * 8);
        infiniteYAnimator.setDuration(132 * 8);
        infiniteXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        infiniteYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        infiniteXAnimator.setInterpolator(new LinearInterpolator());
        infiniteYAnimator.setInterpolator(new LinearInterpolator());
        infiniteXAnimator.start();
        infiniteYAnimator.start();
        ObjectAnimator infiniteAnimator = ObjectAnimator.ofFloat(view, "alpha", 1, .3f, 1);
        infiniteAnimator.setDuration(132 * 8);
        infiniteAnimator.setRepeatCount(ValueAnimator.INFINITE);
        infiniteAnimator.setInterpolator(new LinearInterpolator());
        infiniteAnimator.start();
        // Every repeating animator is kept here, since nothing else stops them.
        Collections.addAll(endlessAnimators, infiniteXAnimator, infiniteYAnimator, infiniteAnimator);
    }

    private void handleButtonAction(int button) {
        String ele = null;
        // Any code other than the three RESULT_ values ("完成" after the last mission, tag 0)
        // leaves the report as back does.
        switch (button) {
            case RESULT_RETRY:
                ele = "againButton";
                break;
            case RESULT_SHARE:
                ele = "shareButton";
                break;
            case RESULT_NEXT:
                ele = "nextButton";
                break;
            default:
                onBackPressed();
                return;
        }
        // Logs the click under the button's element name with the same keypoint, result type and
        // score extras as the enter event.
        new ZebritzFrogData("/click", "ExerciseResult", ele)
                .extra("keyPoint", keypointId)
                .extra("resultType", getResultType())
                .extra("score", score)
                .log();

        // The caller gets the keypoint id and fast flag back, with the button code as the result
        // code, for example 1 for retry or 2 for next.
        Intent data = new Intent();
        data.putExtra(KEY_KEYPOINT_ID, keypointId);
        data.putExtra(KEY_FAST, fast);
        setResult(button, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the repeating animators need cancelling; the one-shot ones end on their own.
        for (Animator animator : endlessAnimators) {
            animator.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Every back exit, including the back icon and the "完成" button, is logged as "backButton".
        new ZebritzFrogData("/click", "ExerciseResult", "backButton")
                .extra("keyPoint", keypointId)
                .extra("resultType", getResultType())
                .extra("score", score)
                .log();

        Intent data = new Intent();
        data.putExtra(KEY_KEYPOINT_ID, keypointId);
        data.putExtra(KEY_FAST, fast);
        // The result is set before super.onBackPressed, because a result set after the activity
        // finishes is not delivered. The caller receives RESULT_CANCELED but still gets the
        // keypoint id and fast flag.
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }
}
