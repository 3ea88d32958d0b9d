/*
 * Shows one keypoint, with each sub-keypoint as a SubStageFragment page in a ViewPager and a
 * quick-pass text that starts the keypoint in fast mode. A start runs through startKeypoint, which
 * shows the guide on first use, then checkAndStart, which registers a trial account if the user is
 * neither signed in nor a trial user, then launchExercise, which hands off to PkNavigator. When
 * the mission report comes back through onActivityResult, the result code chooses between
 * retrying, sliding to the next page, and finishing with the next keypoint's parent id as the
 * result. Delayed Runnables on one Handler order these steps, and the animating flag holds back
 * prompt and reward dialogs until a page intro ends.
 */
package com.vallenix.ape.zebritz.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.transition.Explode;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;

import unnamed.AppSettings;
import unnamed.BindView;
import unnamed.DimenUtils;
import unnamed.GuideHelper;
import unnamed.PromptDialog;
import unnamed.KeypointRepository;
import unnamed.LoginHelper;
import unnamed.PkNavigator;
import unnamed.PromptCounter;
import unnamed.RewardDialog;
import unnamed.RewardManager;
import unnamed.SingletonInstance;
import unnamed.SoundManager;
import unnamed.StageResources;
import unnamed.SubStageFragment;
import unnamed.UserManager;

public class StageActivity extends BaseActivity {
    @BindView(value = R.id.container)
    ViewGroup container;
    @BindView(value = R.id.image_back)
    ImageView backImage;
    @BindView(value = R.id.text_title)
    TextView titleText;
    @BindView(value = R.id.image_stage_bg)
    ImageView stageBgImage;
    @BindView(value = R.id.image_stage)
    ImageView stageImage;
    @BindView(value = R.id.view_pager)
    ViewPager viewPager;
    @BindView(value = R.id.text_fast)
    TextView fastText;

    /**
     * Looked up by id in onCreate. The activity finishes at once when the lookup returns null, so
     * initViews and the pager adapter are set up only when it is non-null.
     */
    private KeypointInfo keypointInfo;
    /**
     * -1 means no page was requested, and initViews picks one.
     */
    private int subIndex;
    /**
     * Both flags come from the intent or the saved bundle and only matter on Lollipop and later,
     * where setupTransitions reads enterShared.
     */
    private boolean transition;
    private boolean enterShared;

    private StagePagerAdapter pagerAdapter;
    /**
     * Filled by registerSubFragment as the pager creates pages, indexed by page position;
     * playPageAnimation reads it to find a page's fragment.
     */
    private SubStageFragment[] subFragments;
    /**
     * True while a page slide or delayed finish is pending; onResume skips the dialogs while it is
     * set.
     */
    private boolean animating;

    /**
     * Created on the thread that builds the activity and runs the delayed slide, intro and finish;
     * onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int keypointId;
        // A fresh launch reads the intent extras and logs entry. Recreation reads the same keys
        // from the bundle and, if the guide flag is already set, hides any guide fragment.
        if (null == savedInstanceState) {
            SingletonInstance.getInstance().logEvent("ExerciseList", "enter");
            keypointId = getIntent().getIntExtra("StageActivity.keypoint_id", 0);
            subIndex = getIntent().getIntExtra("StageActivity.sub_index", -1);
            transition = getIntent().getBooleanExtra("StageActivity.transition", false);
            enterShared = getIntent().getBooleanExtra("StageActivity.enter_shared", false);
        } else {
            keypointId = savedInstanceState.getInt("StageActivity.keypoint_id");
            subIndex = savedInstanceState.getInt("StageActivity.sub_index", -1);
            transition = savedInstanceState.getBoolean("StageActivity.transition");
            enterShared = savedInstanceState.getBoolean("StageActivity.enter_shared");
            if(AppSettings.getInstance().isGuideShown()){
                GuideHelper.hide(getSupportFragmentManager());
            }
        }

        keypointInfo = KeypointRepository.getKeypointInfo(keypointId);
        // An unknown id closes the screen without building views, so initViews never sees a null
        // keypointInfo.
        if (null == keypointInfo) {
            finish();
        } else {
            initViews();
            // Below Lollipop, or without a transition, the stage color is set directly; otherwise
            // the window transitions are set up and the color is not applied.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !transition) {
                container.setBackgroundResource(StageResources.getStageColor(keypointInfo.stageIndex));
            } else {
                setupTransitions();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate reads either source the same way.
        outState.putInt("StageActivity.keypoint_id", keypointInfo.keypoint.id);
        outState.putInt("StageActivity.sub_index", subIndex);
        outState.putBoolean("StageActivity.transition", transition);
        outState.putBoolean("StageActivity.enter_shared", enterShared);
    }

    private void initViews() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startKeypoint(keypointInfo, true);
            }
        });
        titleText.setText(keypointInfo.keypoint.name);
        stageBgImage.setBackgroundResource(StageResources.getStageBackground(keypointInfo.stageIndex));
        stageImage.setImageResource(StageResources.getBigStageIcon(keypointInfo.stageIndex));
        stageImage.setScaleX(0.8f);
        stageImage.setScaleY(0.8f);
        // A passed keypoint hides quick-pass but keeps its layout space (INVISIBLE, not GONE).
        if (keypointInfo.isPassed()) {
            fastText.setVisibility(View.INVISIBLE);
        }
        pagerAdapter = new StagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(DimenUtils.dpToPx(5.0f));
        // Keeps up to 3 pages on each side alive, so their fragments stay registered while the
        // user swipes nearby.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        int currentItem;
        // The loop walks down from the last page and stops at the first page that is unlocked and
        // not passed. If none qualify it ends at 0 without checking page 0. For example, with
        // pages [passed, unlocked and not passed, locked] it checks page 2, then stops at page 1.
        if (subIndex < 0) {
            // default to the last sub keypoint that is unlocked but not yet passed
            for (currentItem = keypointInfo.subKeypointInfos.size() - 1; currentItem > 0; currentItem--) {
                if (keypointInfo.subKeypointInfos.get(currentItem).unlocked && !keypointInfo.subKeypointInfos.get(currentItem).isPassed()) {
                    break;
                }
            }
        } else {
            currentItem = subIndex;
        }
        // A requested subIndex past the end is ignored: the pager stays on its default page and no
        // intro plays.
        if (currentItem < keypointInfo.subKeypointInfos.size()) {
            viewPager.setCurrentItem(currentItem);
            playPageAnimation(currentItem);
        }
    }

    @TargetApi(21)
    private void setupTransitions() {
        getWindow().setSharedElementsUseOverlay(false);
        FastOutSlowInInterpolator interpolator = new FastOutSlowInInterpolator();
        getWindow().setExitTransition(new Fade());
        // The background image starts at 7.5x scale.
        stageBgImage.setScaleX(7.5f);
        stageBgImage.setScaleY(7.5f);
        if(enterShared){
            getWindow().setEnterTransition(new Explode().setStartDelay(200).setDuration(500).setInterpolator(interpolator));
            stageImage.setTransitionName("transition_stage_image");
            stageBgImage.setTransitionName("transition_stage_bg_image");
             getWindow().getSharedElementEnterTransition().setStartDelay(0).setDuration(500).setInterpolator(interpolator);
        } else {
            getWindow().setEnterTransition(new Fade().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {}

                @Override
                public void onTransitionEnd(Transition transition) {
                    stageImage.setTransitionName("transition_stage_image");
                    stageBgImage.setTransitionName("transition_stage_bg_image");
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            }));
        }
        getWindow().setReturnTransition(new Explode().setStartDelay(0).setDuration(300).setInterpolator(interpolator));
        // The window's default shared-element return transition is cloned, retimed to 500 ms, and
        // then set back through the setter.
        Transition returnTransition = getWindow().getSharedElementReturnTransition().clone().setStartDelay(0).setDuration(500).setInterpolator(interpolator);
        getWindow().setSharedElementReturnTransition(returnTransition);
    }

    class StagePagerAdapter extends FragmentStatePagerAdapter {
        StagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The adapter calls this for each new page, including after refreshPages resets it. Each
         * call registers the fresh fragment and replaces any earlier one at that index.
         */
        @Override
        public Fragment getItem(int position) {
            SubStageFragment fragment = SubStageFragment.newInstance(keypointInfo.subKeypointInfos.get(position).keypoint.id,
                    position, getCount(), StageResources.getChallengeBackground(keypointInfo.stageIndex));
            registerSubFragment(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return keypointInfo.subKeypointInfos.size();
        }
    }

    /**
     * Scale is 1.0 for the centred page (position 0) and falls linearly to 0.8 at positions -1 and
     * 1, staying at 0.8 beyond. For example, position 0.5 gives (1 - 0.5) * 0.19999999 + 0.8 ≈
     * 0.9.
     */
    static class ScalePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setScaleX(0.8f);
                page.setScaleY(0.8f);
            } else if (position <= 1) { // [-1,1]
                // Shrink the page the further it is from the center
                float scaleFactor = (1 - Math.abs(position)) * 0.19999999f + 0.8f;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
            } else {
                page.setScaleX(0.8f);
                page.setScaleY(0.8f);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_stage;
    }

    /**
     * Logs the click only when hasUserAccount is true; the trial path in checkAndStart logs the
     * same event after registration succeeds. The guide flag is set before the guide shows, so
     * later starts skip the guide even if this one is dismissed early.
     */
    private void startKeypoint(KeypointInfo keypointInfo, boolean fast) {
        if (UserManager.getInstance().hasUserAccount()) {
            if(fast) {
                new ZebritzFrogData("/click", "ExerciseList", "quickPass")
                        .extra("keyPoint", keypointInfo.keypoint.id)
                        .log();
            } else{
                new ZebritzFrogData("/click", "ExerciseList", "exerciseButton")
                        .extra("keyPoint", keypointInfo.keypoint.id)
                        .log();
            }
        }
        if(AppSettings.getInstance().isGuideShown()){
            checkAndStart(keypointInfo, fast);
        } else {
            AppSettings.getInstance().setGuideShown(true);
            showGuideThenStart(keypointInfo, fast);
        }
    }

    private void checkAndStart(final KeypointInfo keypointInfo, final boolean fast){
        // A user neither signed in nor on trial is registered as a trial user first. The launch
        // happens only in the success callback; on failure nothing further happens.
        if(!UserManager.getInstance().isLoggedIn() && !UserManager.getInstance().isTrialUser()){
            LoginHelper.registerTrial(this, new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    if(fast) {
                        new ZebritzFrogData("/click", "ExerciseList", "quickPass")
                                .extra("keyPoint", keypointInfo.keypoint.id)
                                .log();
                    } else{
                        new ZebritzFrogData("/click", "ExerciseList", "exerciseButton")
                                .extra("keyPoint", keypointInfo.keypoint.id)
                                .log();
                    }
                    launchExercise(keypointInfo, fast);
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            launchExercise(keypointInfo, fast);
        }
    }

    /**
     * When the mission ends, nothing happens if helper reports the host disabled. Otherwise any
     * guide is hidden, quick-pass is hidden after a successful fast run, and the pages are
     * rebuilt.
     */
    private void launchExercise(KeypointInfo keypointInfo, final boolean fast){
        PkNavigator.startMission(this, keypointInfo, fast, new PkNavigator.MissionCallback() {
            @Override
            public void onMissionFinished(boolean success) {
                if(!helper.isHostDisabled()){
                    GuideHelper.hide(getSupportFragmentManager());
                    if (fast && success) {
                        fastText.setVisibility(View.INVISIBLE);
                    }
                    refreshPages();
                }
            }
        });
    }

    /**
     * Setting the same adapter again makes the pager recreate its pages and resets the current
     * item, so the item is restored afterwards when still in range.
     */
    private void refreshPages() {
        int currentItem = viewPager.getCurrentItem();
        viewPager.setAdapter(pagerAdapter);
        if (currentItem < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(currentItem);
        }
    }

    private void showGuideThenStart(final KeypointInfo info, final boolean fast){
        GuideHelper.show(getSupportFragmentManager(), R.id.frame_container, new GuideHelper.Listener() {
            @Override
            public void onDismissed() {
                checkAndStart(info, fast);
            }
        });
    }

    /**
     * Back first closes a guide that is showing; only when no guide is showing does it leave the
     * screen, and finishWithResult leaves the same way.
     */
    @Override
    public void onBackPressed() {
        if (GuideHelper.isShowing()) {
            GuideHelper.finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts a sub-keypoint in normal (non-fast) mode through the same guide and login steps as
     * quick-pass.
     */
    public void startKeypointNormal(KeypointInfo info) {
        startKeypoint(info, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1003 is handled, and background music resumes whether or not data came
        // back. Result 1 retries the same keypoint in the same mode. Result 2 moves on. Any other
        // code slides forward only when the next sub-keypoint is unlocked and marked
        // needsAnimation.
        if (requestCode == 1003) {
            SoundManager.getInstance().playBgm();
            if (null != data) {
                int keypointId = data.getIntExtra(MissionReportActivity.KEY_KEYPOINT_ID, 0);
                boolean fast = data.getBooleanExtra(MissionReportActivity.KEY_FAST, false);
                KeypointInfo curInfo = KeypointRepository.getKeypointInfo(keypointId);
                switch (resultCode) {
                    case 1:
                        checkAndStart(curInfo, fast);
                        break;
                    // Fast mode jumps to the next keypoint in the tree and finishes with its
                    // parent's id. Normal mode first tries the next sub-keypoint on this screen;
                    // only if that is missing or locked does it finish toward the next keypoint in
                    // the tree.
                    case 2:
                        if (fast) {
                            KeypointInfo nextInFastTree = curInfo.getNextInTree();
                            if (nextInFastTree != null && nextInFastTree.unlocked) {
                                finishWithResult(nextInFastTree.parent);
                            }
                        } else if (curInfo.next != null && curInfo.next.unlocked) {
                            goToNextPage();
                        } else {
                            KeypointInfo nextInTree = curInfo.getNextInTree();
                            if (nextInTree != null && nextInTree.unlocked) {
                                finishWithResult(nextInTree.parent);
                            }
                        }
                        break;
                    default:
                        if (!fast) {
                            KeypointInfo curInSubTree = curInfo.next;
                            if (curInSubTree != null && curInSubTree.unlocked && curInSubTree.needsAnimation) {
                                goToNextPage();
                            }
                        }
                        break;

                }
            }
        }
    }

    /**
     * Does nothing on the last page. Otherwise the pager slides one page after 800 ms, and the new
     * page's intro plays 400 ms after that. animating stays true until that intro's onDone.
     */
    private void goToNextPage() {
        if (viewPager.getCurrentItem() + 1 < pagerAdapter.getCount()) {
            animating = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The target index is read before the slide, because getCurrentItem changes
                    // once setCurrentItem runs.
                    int lastIndex = viewPager.getCurrentItem() + 1;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    playPageAnimation(lastIndex);
                }
            }, 800);
        }
    }

    /**
     * If the fragment for this index is not registered, or the index is outside the array, no
     * intro plays and animating is not reset here.
     */
    private void playPageAnimation(final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subFragments != null && index < subFragments.length && subFragments[index] != null) {
                    subFragments[index].playIntroAnimation(new SubStageFragment.AnimationCallback() {
                        @Override
                        public void onDone() {
                            animating = false;
                            showPendingDialogs();
                        }
                    });
                }
            }
        }, 400);
    }

    /**
     * Holds back dialogs for 300 ms, then sets the given keypoint's id as the result code and
     * leaves through onBackPressed.
     */
    private void finishWithResult(final KeypointInfo nextInTree) {
        animating = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animating = false;
                setResult(nextInTree.keypoint.id);
                onBackPressed();
            }
        }, 300);
    }

    /**
     * The array is sized once, from the sub-keypoint count at first use. Indexes past its end are
     * ignored, and nothing is stored while keypointInfo is null.
     */
    public void registerSubFragment(int index, SubStageFragment fragment) {
        if (null != keypointInfo) {
            if (null == subFragments) {
                subFragments = new SubStageFragment[keypointInfo.subKeypointInfos.size()];
            }
            if (index < subFragments.length) {
                subFragments[index] = fragment;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // During a page slide the intro's onDone shows the dialogs instead.
        if (!animating) {
            showPendingDialogs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page slide, its intro and the delayed finish do not outlive the screen.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The prompt is tried before the reward, and each is skipped while either dialog is already
     * added.
     */
    private void showPendingDialogs() {
        maybeShowIntro();
        maybePlayReward();
    }

    private void maybeShowIntro() {
        // The counter is marked as soon as the dialog is requested, so the prompt is not requested
        // again until PromptCounter reports the threshold reached again.
        if (PromptCounter.isThresholdReached() && !isOverlayShowing()) {
            helper.getOrAddDialog(PromptDialog.class);
            PromptCounter.markPromptShown();
        }
    }

    private void maybePlayReward() {
        // Zero means no reward is pending; the same value is passed back when marking the reward
        // shown.
        int reward = RewardManager.getInstance().getPendingReward();
        if (0 != reward && !isOverlayShowing()) {
            helper.getOrAddDialog(RewardDialog.class);
            RewardManager.getInstance().markRewardShown(reward);
        }
    }

    private boolean isOverlayShowing() {
        return helper.isFragmentAdded(PromptDialog.class) || helper.isFragmentAdded(RewardDialog.class);
    }
}
