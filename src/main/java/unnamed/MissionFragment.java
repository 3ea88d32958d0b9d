/*
 * Keeps one KeypointLevelView per level in levelContainer and rebinds them from KeypointRepository
 * on every resume, user change and stats download. Clicks come back through the Delegate methods:
 * a stage starts StageActivity for a result, and a level starts PkNavigator's fast unlock round.
 * onActivityResult does not act on a result itself; it only records nextStageId or musicStopped.
 * The next onResume then restarts the music, rebinds the map, and scrolls to and opens that stage.
 * The server stats answer is dropped if the user changed while it ran.
 */
package unnamed;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.MissionReportActivity;
import com.vallenix.ape.zebritz.activity.StageActivity;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Keypoint;
import com.vallenix.ape.zebritz.data.UserKeypointStat;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Home mission tab: the map of levels and their stages from the keypoint tree. A stage opens
 * StageActivity; a locked level's button starts its unlock test. A logged-in user's stats are
 * fetched from the server once.
 */
public class MissionFragment extends BaseFragment2 implements KeypointLevelView.Delegate {
    /**
     * Separates StageActivity's results from the unlock report's 1003 in onActivityResult.
     */
    private static final int REQUEST_STAGE = 1001;

    @ViewId(id = R.id.scroll_view)
    ScrollView scrollView;
    /**
     * Parent of every level view and the point where getTopInScroll stops walking up, so a stage
     * view passed there must sit inside it.
     */
    @ViewId(id = R.id.level_container)
    LinearLayout levelContainer;

    /**
     * Index i holds the view for level i; bindLevels appends views as needed and reuses them on
     * later binds instead of recreating them.
     */
    private final List<KeypointLevelView> levelViews = new ArrayList<KeypointLevelView>();

    /**
     * The stage that StageActivity finished with (its result code): opened once the map is shown
     * again.
     */
    private int nextStageId;

    /**
     * An unlock test stopped the music for the game; it plays again when the map shows (the stage
     * screen does the same when its report returns).
     */
    private boolean musicStopped;

    /**
     * Added in onActivityCreated and removed in onDestroy; with no view there is nothing to
     * rebind, so both the rebind and the stats fetch are skipped then.
     */
    private UserManager.UserChangeListener userChangeListener = new UserManager.UserChangeListener() {
        @Override
        public void onUserChanged() {
            if (getView() != null) {
                bindLevels();
                fetchKeypointStats();
            }
        }
    };

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mission, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserManager.getInstance().addListener(userChangeListener);
        fetchKeypointStats();
    }

    /**
     * Rebinds the map each time it shows, so stages unlocked meanwhile play their unlock
     * animation.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (musicStopped) {
            musicStopped = false;
            SoundManager.getInstance().playBgm();
        }
        // Rebinding comes before the stage lookup so the views carry the current tree.
        bindLevels();
        if (nextStageId > 0) {
            KeypointInfo stage = KeypointRepository.getKeypointInfo(nextStageId);
            // Cleared before use so the stage opens only once, even if it can't be found below.
            nextStageId = 0;
            // The view is looked up by tag against the KeypointInfo; an unknown id or no matching
            // view opens nothing.
            View stageView = stage == null ? null : levelContainer.findViewWithTag(stage);
            if (stageView != null) {
                // Scrolls first so the stage view is on screen when onStageClicked uses it as the
                // start of the shared-element transition.
                scrollView.scrollTo(0, getTopInScroll(stageView));
                onStageClicked(stage, stageView);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.getInstance().removeListener(userChangeListener);
    }

    /**
     * One view per level, the grade named by its place: the first level is grade 1.
     */
    private void bindLevels() {
        List<Keypoint> levels = KeypointRepository.getKeypoints();
        for (int i = 0; i < levels.size(); i++) {
            KeypointInfo level = KeypointRepository.getKeypointInfo(levels.get(i).id);
            // A view is created only when index i has none yet; since i rises by one, this appends
            // exactly at the end of levelViews and levelContainer, keeping both in step.
            if (i == levelViews.size()) {
                KeypointLevelView levelView = new KeypointLevelView(getActivity());
                levelView.setDelegate(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = i == 0 ? 0 : DimenUtils.dpToPx(40);
                levelContainer.addView(levelView, lp);
                levelViews.add(levelView);
            }
            // Grade is the one-based position, e.g. index 2 binds grade 3.
            levelViews.get(i).bindKeypoint(level, i + 1);
        }
    }

    private int getTopInScroll(View view) {
        int top = 0;
        // Adds each view's top inside its parent until levelContainer is reached; e.g. a stage at
        // 30 inside a level view at 500 gives 530.
        for (View v = view; v != levelContainer; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    @Override
    public void onStageClicked(KeypointInfo keypointInfo, View stageView) {
        // Shared-element transitions only exist from Lollipop; the same flag is also passed to
        // StageActivity as an extra.
        boolean transition = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        Intent intent = new Intent(getActivity(), StageActivity.class);
        intent.putExtra("StageActivity.keypoint_id", keypointInfo.keypoint.id);
        intent.putExtra("StageActivity.transition", transition);
        intent.putExtra("StageActivity.enter_shared", true);
        Bundle options = null;
        if (transition) {
            // The stage's icon and background move into the stage screen's header.
            View image = stageView.findViewById(R.id.image_stage);
            View background = stageView.findViewById(R.id.image_stage_bg);
            // Names are set at click time and must equal the pair names below for the system to
            // match the views.
            ViewCompat.setTransitionName(image, "transition_stage_image");
            ViewCompat.setTransitionName(background, "transition_stage_bg_image");
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    Pair.create(image, "transition_stage_image"),
                    Pair.create(background, "transition_stage_bg_image")).toBundle();
        }
        startActivityForResult(intent, REQUEST_STAGE, options);
    }

    /**
     * A locked level: its unlock test is a fast round over the level, started like a stage's
     * practice (a trial account is registered first if there is no account).
     */
    @Override
    public void onKeypointClicked(final KeypointInfo keypointInfo) {
        // An unlock round needs an account or a trial; without either, a trial is registered
        // first, and if that fails nothing starts.
        if (!UserManager.getInstance().isLoggedIn() && !UserManager.getInstance().isTrialUser()) {
            LoginHelper.registerTrial(getYtkActivity(), new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    startUnlockTest(keypointInfo);
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            startUnlockTest(keypointInfo);
        }
    }

    private void startUnlockTest(KeypointInfo level) {
        // Registration can finish after the fragment has left its activity; then the round is
        // dropped.
        if (getActivity() == null) {
            return;
        }
        // fast = true makes the round cover all the level's missions.
        PkNavigator.startMission(getActivity(), level, true, new PkNavigator.MissionCallback() {
            @Override
            public void onMissionFinished(boolean success) {
                // The report opens over the map; the map is rebound when it shows again.
                musicStopped = true;
            }
        });
    }

    /**
     * A stage's result code above 0 is the next stage to open. An unlock test's report (1003, which
     * HomeActivity passes on): retry runs the level's test again, next opens its first stage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stage results above 0 are stage ids; 0 and RESULT_OK (-1) leave nextStageId unchanged,
        // so nothing opens on resume.
        if (requestCode == REQUEST_STAGE && resultCode > 0) {
            nextStageId = resultCode;
        } else if (requestCode == 1003 && data != null) {
            KeypointInfo level = KeypointRepository.getKeypointInfo(data.getIntExtra(MissionReportActivity.KEY_KEYPOINT_ID, 0));
            if (resultCode == 1) {
                // The game stops the music again; it plays when the next report closes.
                musicStopped = false;
                startUnlockTest(level);
            } else if (resultCode == 2) {
                // The level's first stage is opened by onResume once the map shows again.
                nextStageId = level.subKeypointInfos.get(0).keypoint.id;
            }
        }
    }

    /**
     * Once per logged-in user: the best scores kept on the server replace the local ones and the
     * map is rebuilt from them.
     */
    private void fetchKeypointStats() {
        // Skipped for guests and once the fetched flag is set.
        if (!UserManager.getInstance().isLoggedIn()
                || UserStatePrefs.getInstance().isUserFetchedKeypointStats()) {
            return;
        }
        // Captured so an answer that arrives after a user switch is dropped without touching the
        // new user's stats.
        final int userId = UserManager.getInstance().getUserId();
        List<Integer> ids = new ArrayList<Integer>();
        // Requests stats for every node of the tree, levels and all their descendants.
        addIds(KeypointRepository.getKeypoints(), ids);
        ZebritzApi.buildGetUserKeypointStatsCall(ids).enqueue(new ApiCallback<Map<Integer, UserKeypointStat>>() {
            @Override
            public void onSuccess(@Nullable Map<Integer, UserKeypointStat> stats) {
                super.onSuccess(stats);
                if (userId != UserManager.getInstance().getUserId()) {
                    return;
                }
                // A null body still marks the fetch as done and rebuilds the map.
                if (stats != null) {
                    KeypointStatStore.getInstance().loadStats(stats.values());
                }
                UserStatePrefs.getInstance().setUserFetchedKeypointStats(true);
                // Reloaded after the stats load so the tree carries the server scores before
                // bindLevels reads it.
                KeypointRepository.reload();
                // The answer can arrive after the view is gone; the data is kept and shown at the
                // next bind.
                if (getView() != null) {
                    bindLevels();
                }
            }
        });
    }

    /**
     * Pre-order walk: each id, then its subtree. For example, level 1 with stages 11 and 12,
     * followed by level 2, gives [1, 11, 12, 2]; a null list ends a branch.
     */
    private static void addIds(List<Keypoint> keypoints, List<Integer> ids) {
        if (keypoints == null) {
            return;
        }
        for (Keypoint keypoint : keypoints) {
            ids.add(keypoint.id);
            addIds(keypoint.subKeypoints, ids);
        }
    }
}
