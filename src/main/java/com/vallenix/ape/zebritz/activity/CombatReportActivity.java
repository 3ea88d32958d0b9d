/*
 * Shows the result of a match against one opponent: both scores, a banner for victory, opponent
 * give-up, defeat or draw, both players' details, and buttons to share or play again. Scores, mode
 * and the opponent's PKInfoMessage arrive as intent extras and survive recreation under the same
 * keys in the saved-state bundle. They drive initViews, which picks the outcome. A win runs a
 * timed entrance animation; any other outcome tags the share button so it replays instead. Every
 * call to finish resumes the background music.
 */
package com.vallenix.ape.zebritz.activity;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;

import unnamed.UserManager;
import unnamed.AvatarLoader;
import unnamed.AnimatorAdapter;
import unnamed.DeviceUtils;
import unnamed.DimenUtils;
import unnamed.FontManager;
import unnamed.GradeUtils;
import unnamed.JsonUtils;
import unnamed.PkNavigator;
import unnamed.ProvinceRepository;
import unnamed.ResultShareFragment;
import unnamed.SoundManager;
import unnamed.BindView;

public class CombatReportActivity extends BaseActivity {
    /**
     * The prefix keeps these keys apart from other extras. The same keys are used for both the
     * intent and the saved-state bundle.
     */
    private static final String PRE = "CombatReportActivity.";
    public static final String KEY_RANDOM_OR_GROUP = PRE + "random_or_group";
    public static final String KEY_SCORE = PRE + "score";
    public static final String KEY_OPP_SCORE = PRE + "opp_score";
    /**
     * Carries the opponent info as a JSON string, which is parsed back into a PKInfoMessage.
     */
    public static final String KEY_OPP_INFO = PRE + "opp_info";

    /**
     * True sends play-again to a random rematch; false sends it to a group rematch.
     */
    private boolean randomOrGroup;
    private int score;
    /**
     * The value -1 is treated as the opponent having given up, not as a real score.
     */
    private int oppScore;
    private MatchWebSocketContext.PKInfoMessage oppInfo;

    @BindView(R.id.container)
    ViewGroup container;

    // top container
    @BindView(R.id.image_back)
    ImageView imageBack;

    // banner
    @BindView(R.id.banner_container)
    ViewGroup bannerContainer;
    @BindView(R.id.image_banner)
    ImageView imageBanner;
    @BindView(R.id.score_container)
    ViewGroup scoreContainer;
    @BindView(R.id.text_score)
    TextView textScore;
    @BindView(R.id.text_opp_score)
    TextView textOppScore;

    // avatar
    @BindView(R.id.avatar_container)
    ViewGroup avatarContainer;
    // me
    @BindView(R.id.me_container)
    ViewGroup meContainer;
    @BindView(R.id.image_avatar)
    AsyncRoundImageView imageAvatar;
    @BindView(R.id.image_tiara)
    ImageView imageTiara;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_province)
    TextView textProvince;
    @BindView(R.id.text_grade)
    TextView textGrade;
    // vs
    @BindView(R.id.text_vs)
    TextView textVs;
    // opp
    @BindView(R.id.opp_container)
    ViewGroup oppContainer;
    @BindView(R.id.image_opp_avatar)
    AsyncRoundImageView imageOppAvatar;
    @BindView(R.id.image_opp_tiara)
    ImageView imageOppTiara;
    @BindView(R.id.text_opp_name)
    TextView textOppName;
    @BindView(R.id.text_opp_province)
    TextView textOppProvince;
    @BindView(R.id.text_opp_grade)
    TextView textOppGrade;
    // share
    @BindView(R.id.button_share)
    Button buttonShare;
    // again button
    @BindView(R.id.again_container)
    ViewGroup againContainer;
    @BindView(R.id.text_again)
    TextView textAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh start reads the intent, while a recreation reads the values written in
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            randomOrGroup = getIntent().getBooleanExtra(KEY_RANDOM_OR_GROUP, false);
            score = getIntent().getIntExtra(KEY_SCORE, 0);
            oppScore = getIntent().getIntExtra(KEY_OPP_SCORE, 0);
            oppInfo = JsonUtils.fromJson(getIntent().getStringExtra(KEY_OPP_INFO), MatchWebSocketContext.PKInfoMessage.class);
            // Without opponent info the screen cannot be built, so it closes before initViews runs
            // and before the enter event is logged.
            if (oppInfo == null) {
                finish();
                return;
            }
            new ZebritzFrogData("/event", "PKResult", "enter")
                    .extra("pkId", oppInfo.pkId)
                    .log();
        } else {
            randomOrGroup = savedInstanceState.getBoolean(KEY_RANDOM_OR_GROUP);
            score = savedInstanceState.getInt(KEY_SCORE);
            oppScore = savedInstanceState.getInt(KEY_OPP_SCORE);
            // Restored with no null check, relying on the JSON written at save time.
            oppInfo = JsonUtils.fromJson(savedInstanceState.getString(KEY_OPP_INFO), MatchWebSocketContext.PKInfoMessage.class);
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_RANDOM_OR_GROUP, randomOrGroup);
        outState.putInt(KEY_SCORE, score);
        outState.putInt(KEY_OPP_SCORE, oppScore);
        // oppInfo is serialised back to JSON so the restore path can parse it into the same type.
        outState.putString(KEY_OPP_INFO, oppInfo.writeJson());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_combat_report;
    }

    private void initViews() {
        FontManager.applyFont(container);

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only for non-winning outcomes in initViews. So the same button
                // shares after a win and replays otherwise.
                if (buttonShare.getTag() != null) {
                    playAgain();
                } else {
                    new ZebritzFrogData("/click", "PKResult", "shareButton")
                            .extra("pkId", oppInfo.pkId)
                            .log();
                    // The share fragment receives both scores, the opponent info and a flag that
                    // is true when composeType equals 2, and is shown in frame_container.
                    ResultShareFragment fragment = ResultShareFragment.newInstance(
                            0,
                            "",
                            oppScore,
                            score,
                            false,
                            true,
                            oppInfo,
                            oppInfo.composeType == 2);
                    ResultShareFragment.show(getSupportFragmentManager(), R.id.frame_container, fragment);
                }
            }
        });
        textAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAgain();
            }
        });

        // score
        textScore.setText(String.valueOf(score));
        textOppScore.setText(String.valueOf(oppScore));

        // banner
        // 胜利、对手放弃、失败、打平
        if (oppScore != -1 && score > oppScore) {
            // The win test checks for -1 first, so a give-up is never read as a win even though
            // any score exceeds -1. For example, 5 vs 3 is a win, 2 vs -1 is a give-up, 3 vs 5 is
            // a defeat and 4 vs 4 is a draw.
            imageTiara.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) bannerContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(30);
            // The celebration sound waits 300 ms, the same delay after which the victory animation
            // timeline starts.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SoundManager.playCelebrateSound();
                }
            }, 300);
            playVictoryAnimation();
        } else {
            // For every non-winning outcome the share button becomes a blue play-again button and
            // the separate again row is hidden. The tag routes its click to playAgain.
            buttonShare.setText("再来一局");
            buttonShare.setBackgroundResource(R.drawable.shape_blue_button_bg);
            ((LinearLayout.LayoutParams) buttonShare.getLayoutParams()).bottomMargin = DimenUtils.dpToPx(30);
            buttonShare.setTag(1);
            againContainer.setVisibility(View.GONE);
            if (oppScore == -1) {
                // On a give-up the player's own tiara shows and the scores are hidden. The avatar
                // row then moves down 88 dp to take the scores' place.
                imageBanner.setImageResource(R.drawable.give_up);
                imageTiara.setVisibility(View.VISIBLE);
                scoreContainer.setVisibility(View.GONE);
                ((LinearLayout.LayoutParams) avatarContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(88);
            } else if (score < oppScore) {
                imageBanner.setImageResource(R.drawable.defeat);
                imageOppTiara.setVisibility(View.VISIBLE);
            } else {
                imageBanner.setImageResource(R.drawable.peace);
            }
        }

        // On screens at or below 240 dpi both margins shrink to 10 dp. This runs after the outcome
        // branch, so it also overrides the 30 dp banner margin set for a win.
        if (DeviceUtils.getDisplayMetrics().densityDpi <= 240) {
            ((LinearLayout.LayoutParams) bannerContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(10);
            ((LinearLayout.LayoutParams) scoreContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(10);
        }

        // me
        Profile profile = UserManager.getInstance().getProfile();
        // The avatar load runs whether or not a profile exists; name, province and grade are
        // filled only when one does.
        AvatarLoader.load(imageAvatar, profile, 0);
        imageAvatar.setScaleX(0.98f);
        imageAvatar.setScaleY(0.98f);
        if (profile != null) {
            textName.setText(profile.name);
            textProvince.setText(profile.getProvinceName());
            textGrade.setText(profile.getGradeString());
        }
        // opp
        AvatarLoader.load(imageOppAvatar, oppInfo.avatarId, 0);
        imageOppAvatar.setScaleX(0.98f);
        imageOppAvatar.setScaleY(0.98f);
        if (oppInfo != null) {
            textOppName.setText(oppInfo.name);
            textOppProvince.setText(ProvinceRepository.getProvinceName(oppInfo.provinceId));
            String gradeName;
            // A positive graduation year names the grade directly. Otherwise the grade comes from
            // the term start year computed from birth year and month.
            if (oppInfo.graduationYear > 0) {
                gradeName = GradeUtils.getGradeNameOfYear(oppInfo.graduationYear);
            } else {
                gradeName = GradeUtils.getGradeNameOfYear(GradeUtils.getTermStartYear(oppInfo.birthYear, oppInfo.birthMonth));
            }
            textOppGrade.setText(gradeName);
        }
    }

    /**
     * Layers a crown, ribbon, shield, flag and victory text over the banner, which is reused as
     * the bling image, and hides them along with the surrounding views. After 300 ms it animates
     * them in on one timeline: shield at 0, text at 297 ms, flag and ribbon at 330 ms, crown at
     * 462 ms, bling at 627 ms, avatars and VS at 858 ms, score at 924 ms, and the back, share and
     * again controls at 1452 ms.
     */
    private void playVictoryAnimation() {
        final ImageView imageBling = imageBanner;
        imageBling.setImageResource(R.drawable.victory_bling);

        final ImageView imageCrown = new ImageView(this);
        imageCrown.setImageResource(R.drawable.victory_crown);
        FrameLayout.LayoutParams paramsCrown = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsCrown.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsCrown.topMargin = DimenUtils.dpToPx(22);
        // Each added view uses FrameLayout parameters, centred horizontally and placed only by its
        // top margin within the banner container.
        bannerContainer.addView(imageCrown, paramsCrown);

        final ImageView imageRibbon = new ImageView(this);
        imageRibbon.setImageResource(R.drawable.victory_banner);
        FrameLayout.LayoutParams paramsRibbon = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsRibbon.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsRibbon.topMargin = DimenUtils.dpToPx(129);
        bannerContainer.addView(imageRibbon, paramsRibbon);

        final ImageView imageShield = new ImageView(this);
        imageShield.setImageResource(R.drawable.victory_shield);
        FrameLayout.LayoutParams paramsShield = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsShield.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsShield.topMargin = DimenUtils.dpToPx(60);
        bannerContainer.addView(imageShield, paramsShield);

        final ImageView imageFlag = new ImageView(this);
        imageFlag.setImageResource(R.drawable.victory_flag);
        FrameLayout.LayoutParams paramsFlag = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsFlag.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsFlag.topMargin = DimenUtils.dpToPx(129);
        bannerContainer.addView(imageFlag, paramsFlag);

        final TextView textVictory = new TextView(this);
        textVictory.setText("胜利");
        // Size is given in dp units, so the text does not follow the user's font scale.
        textVictory.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);
        textVictory.setTextColor(getResources().getColor(R.color.text_03));
        textVictory.setTypeface(FontManager.getBoldTypeface(this));
        FrameLayout.LayoutParams paramsTextVictory = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTextVictory.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsTextVictory.topMargin = DimenUtils.dpToPx(98);
        bannerContainer.addView(textVictory, paramsTextVictory);

        // Start states for the entrance: the shield sits 88 dp higher at 44% size, and the text
        // and crown start at 35%. The crown sits 40 dp lower, and every element is transparent so
        // nothing shows before its step.
        imageShield.setTranslationY(-DimenUtils.dpToPx(88));
        imageShield.setAlpha(0f);
        imageShield.setScaleX(0.44f);
        imageShield.setScaleY(0.44f);
        textVictory.setAlpha(0f);
        textVictory.setScaleX(0.35f);
        textVictory.setScaleY(0.35f);
        imageFlag.setAlpha(0f);
        imageRibbon.setAlpha(0f);
        imageCrown.setAlpha(0f);
        imageCrown.setTranslationY(DimenUtils.dpToPx(40));
        imageCrown.setScaleX(0.35f);
        imageCrown.setScaleY(0.35f);
        imageBling.setAlpha(0f);
        meContainer.setAlpha(0f);
        // The side containers start 200 raw pixels off centre, not dp, and slide in from the left
        // and right.
        meContainer.setTranslationX(-200);
        oppContainer.setAlpha(0f);
        oppContainer.setTranslationX(200);
        textVs.setAlpha(0f);
        textVs.setTranslationY(DimenUtils.dpToPx(17));
        scoreContainer.setAlpha(0f);
        imageBack.setAlpha(0f);
        buttonShare.setAlpha(0f);
        againContainer.setAlpha(0f);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The shield overshoots to 1.4x over 132 ms, then its end listener settles it back
                // to 1x over 99 ms.
                imageShield.animate().translationY(0).alpha(1f).scaleX(1.4f).scaleY(1.4f).setDuration(132).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A view's property animator keeps its listener across animate() calls, so
                        // clearing it stops this end handler from restarting the step at every
                        // end.
                        imageShield.animate().scaleX(1f).scaleY(1f).setDuration(99).setListener(null);
                    }
                });
                textVictory.animate().alpha(1f).scaleX(1f).scaleY(1f).setStartDelay(297).setDuration(165);
                imageFlag.animate().alpha(1f).scaleX(1.3f).scaleY(1.3f).setStartDelay(330).setDuration(165).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The start delay also persists on the view's animator, so it is reset to
                        // 0 here; otherwise the 330 ms delay would come before each bounce step.
                        // The pop runs 1.3x, 0.8x, then 1x over 165, 66 and 66 ms.
                        imageFlag.animate().scaleX(0.8f).scaleY(0.8f).setStartDelay(0).setDuration(66).setListener(new AnimatorAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imageFlag.animate().scaleX(1).scaleY(1).setStartDelay(0).setDuration(66).setListener(null);
                            }
                        });
                    }
                });
                // The ribbon repeats the flag's three-step pop on the same schedule.
                imageRibbon.animate().alpha(1f).scaleX(1.3f).scaleY(1.3f).setStartDelay(330).setDuration(165).setListener(new AnimatorAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        imageRibbon.animate().scaleX(0.8f).scaleY(0.8f).setStartDelay(0).setDuration(66).setListener(new AnimatorAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imageRibbon.animate().scaleX(1).scaleY(1).setStartDelay(0).setDuration(66).setListener(null);
                            }
                        });
                    }
                });
                imageCrown.animate().alpha(1f).translationY(0).scaleX(1f).scaleY(1f).setStartDelay(462).setDuration(99);
                // Circular reveal needs API 21. Older devices fade the bling in with the same
                // delay and duration instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Width and height are read inside the posted runnable, after layout. For
                    // example, 300 by 200 px reveals from (150, 100) out to radius 300, which
                    // reaches past every corner.
                    int x = imageBling.getWidth();
                    int y = imageBling.getHeight();
                    Animator animator = ViewAnimationUtils.createCircularReveal(imageBling, x/2, y/2, 0, Math.max(x, y));
                    animator.setStartDelay(627);
                    animator.setDuration(198);
                    animator.start();
                    // The bling was made transparent above, so its alpha is raised when the reveal
                    // begins, otherwise the reveal would not be visible.
                    animator.addListener(new AnimatorAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            imageBling.setAlpha(1f);
                        }
                    });
                } else {
                    imageBling.animate().alpha(1f).setStartDelay(627).setDuration(198);
                }
                meContainer.animate().alpha(1f).translationX(0).setStartDelay(858).setDuration(132);
                oppContainer.animate().alpha(1f).translationX(0).setStartDelay(858).setDuration(132);
                textVs.animate().alpha(1f).translationY(0).setStartDelay(858).setDuration(132);
                scoreContainer.animate().alpha(1f).setStartDelay(924).setDuration(99);
                imageBack.animate().alpha(1f).setStartDelay(1452).setDuration(198);
                buttonShare.animate().alpha(1f).setStartDelay(1452).setDuration(198);
                againContainer.animate().alpha(1f).setStartDelay(1452).setDuration(198);
            }
        }, 300);
    }

    /**
     * Logs the click, opens the rematch flow that matches how this match was started, and closes
     * this screen, which also resumes the music through finish.
     */
    private void playAgain() {
        new ZebritzFrogData("/click", "PKResult", "againButton")
                .extra("pkId", oppInfo.pkId)
                .log();
        if (randomOrGroup) {
            PkNavigator.rematchRandom(getActivity());
        } else {
            PkNavigator.rematchGroup(getActivity());
        }
        finish();
    }

    /**
     * Base handling plays the button sound and leaves the screen before the back click is logged
     * with the match id.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new ZebritzFrogData("/click", "PKResult", "backButton")
                .extra("pkId", oppInfo.pkId)
                .log();
    }

    /**
     * Every call to finish, including play-again and the early close for missing opponent info,
     * resumes the background music.
     */
    @Override
    public void finish() {
        SoundManager.getInstance().playBgm();
        super.finish();
    }
}
