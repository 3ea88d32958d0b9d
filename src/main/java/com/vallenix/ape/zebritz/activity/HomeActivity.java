/*
 * Hosts three bottom tabs (mission, combat, misc), whose fragments are created on first use and
 * then switched by hiding and showing, and coordinates the home-screen dialogs. selectTab is the
 * single switching path, used by the tab clicks, the "HomeActivity.tab" intent extra and restored
 * state. On each resume it checks for upgrades, fetches promotions and handles the grade prompt;
 * every dialog here is gated on the current tab and on none of the four dialog classes already
 * being added. Broadcasts about new versions or promotions toggle the misc red dot or force the
 * upgrade dialog.
 */
package com.vallenix.ape.zebritz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Profile;

import unnamed.BindView;
import unnamed.BroadcastRegistry;
import unnamed.DialogQueue;
import unnamed.GradeUpDialog;
import unnamed.GradeUtils;
import unnamed.GuideHelper;
import unnamed.InvitationDialog;
import unnamed.MiscFragment;
import unnamed.MissionFragment;
import unnamed.PkNavigator;
import unnamed.PromotionDialog;
import unnamed.PromotionHelper;
import unnamed.PromptCounter;
import unnamed.PromptDialog;
import unnamed.PushRegistrar;
import unnamed.RandomPkFragment;
import unnamed.SoundManager;
import unnamed.StringUtils;
import unnamed.UpgradeDialog;
import unnamed.UserManager;
import unnamed.VersionChecker;

public class HomeActivity extends BaseActivity {

    // Tabbar page order
    private static final int[] tabIcons = new int[] {
            R.drawable.tab_mission, R.drawable.tab_mission_selected,
            R.drawable.tab_combat, R.drawable.tab_combat_selected,
            R.drawable.tab_misc, R.drawable.tab_misc_selected
    };
    /**
     * Parallel to the tab order and to tabIcons, so index id addresses the same tab in every
     * array.
     */
    private ImageView[] tabIconViews;
    private TextView[] tabLabels;
    /**
     * Starts at 0, so the first selectTab call on a fresh start resets tab 0's icon before
     * selecting the requested tab.
     */
    private int currentTab;
    /**
     * Caches each tab's fragment by index so createTabFragment reuses an instance instead of
     * building a new one.
     */
    private Fragment[] tabFragments = new Fragment[3];

    @BindView(R.id.tab_mission)
    ViewGroup missionTab;
    @BindView(R.id.tab_combat)
    ViewGroup combatTab;
    @BindView(R.id.tab_misc)
    ViewGroup miscTab;
    @BindView(R.id.image_mission)
    ImageView missionIcon;
    @BindView(R.id.image_combat)
    ImageView combatIcon;
    @BindView(R.id.image_misc)
    ImageView miscIcon;
    @BindView(R.id.image_misc_red_dot)
    ImageView miscRedDot;
    @BindView(R.id.text_mission)
    TextView missionLabel;
    @BindView(R.id.text_combat)
    TextView combatLabel;
    @BindView(R.id.text_misc)
    TextView miscLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions();
        // Built after super.onCreate, where the bound views are expected to be set.
        tabIconViews = new ImageView[] {
                missionIcon, combatIcon, miscIcon
        };
        tabLabels = new TextView[] {
                missionLabel, combatLabel, miscLabel
        };
        missionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                selectTab(0);
                // Only the mission tab rechecks for updates, as showUpgradeDialog shows the dialog
                // only on tab 0.
                checkForUpdate();
            }
        });
        combatTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                selectTab(1);
            }
        });
        miscTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.playButtonSound();
                selectTab(2);
            }
        });

        // On a fresh start the intent decides the tab: "combat" opens tab 1, and any other value
        // or no extra opens tab 0.
        if (savedInstanceState == null) {
            String initialTab = getIntent().getStringExtra("HomeActivity.tab");
            if (StringUtils.equalsString(initialTab, "combat")) {
                selectTab(1);
            } else {
                selectTab(0);
            }
        } else {
            // After recreation the fragment manager has restored the fragments under tags "tab0"
            // to "tab2"; caching them here keeps createTabFragment from adding duplicates.
            for (int i = 0; i < 3; i++) {
                Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + i);
                if (f != null) {
                    tabFragments[i] = f;
                }
            }
            currentTab = savedInstanceState.getInt(KEY_CURRENT_PAGE);
            selectTab(currentTab);
        }
        PushRegistrar.register();
        SoundManager.getInstance();

        if (VersionChecker.getInstance().hasNewVersion() || PromotionHelper.isNewPromotionPending()) {
            miscRedDot.setVisibility(View.VISIBLE);
        }

        // A logged-in user without a profile is sent straight to profile editing.
        if (UserManager.getInstance().isLoggedIn() && UserManager.getInstance().getProfile() == null) {
            PkNavigator.toEditProfile(getActivity(), true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only "combat" switches tabs here; any other value leaves the current tab unchanged.
        final String tab = intent.getStringExtra("HomeActivity.tab");
        if (StringUtils.equalsString(tab, "combat")) {
            selectTab(1);
        }
    }

    /**
     * Written in onSaveInstanceState and read back in onCreate to restore the selected tab.
     */
    private static final String KEY_CURRENT_PAGE = "HomeActivity.current_page";
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_PAGE, currentTab);
    }

    private void requestPermissions() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA };
        // If any one permission is missing, all three are requested together with request code
        // 100, and the loop stops so only one request is made.
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 100);
                break;
            }
        }
    }

    /**
     * Switches tabs in one transaction: hides the old tab's fragment and resets its icon and
     * label, then shows or adds the new fragment and marks it selected. For example, a fresh start
     * with "combat" finds no "tab0", hides nothing, resets tab 0 to its normal icon (tabIcons[0])
     * and sets tab 1 to tabIcons[3].
     */
    private void selectTab(int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Selecting the tab that is already current skips the hide, so the fragment is only shown
        // again.
        if (currentTab != id) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("tab" + currentTab);
            if (currentFragment != null) {
                ft.hide(currentFragment);
            }
            tabIconViews[currentTab].setImageResource(tabIcons[currentTab * 2]);
            tabLabels[currentTab].setTextColor(getResources().getColor(R.color.tab_normal));
        }
        Fragment newFragment = getSupportFragmentManager().findFragmentByTag("tab" + id);
        if (newFragment != null) {
            ft.show(newFragment);
        } else {
            ft.add(R.id.frame_container, createTabFragment(id), "tab" + id);
        }
        // Committing immediately means the next findFragmentByTag call already sees the fragment
        // added here.
        ft.commitNowAllowingStateLoss();
        tabIconViews[id].setImageResource(tabIcons[id * 2 + 1]);
        tabLabels[id].setTextColor(getResources().getColor(R.color.tab_selected));
        currentTab = id;
    }

    /**
     * Returns the cached fragment for the tab or builds and caches a new one; an index outside 0
     * to 2 gives null.
     */
    private Fragment createTabFragment(int id) {
        Fragment f = null;
        if (tabFragments[id] != null) {
            f = tabFragments[id];
        } else {
            switch (id) {
                case 0:
                    f = new MissionFragment();
                    break;
                case 1:
                    f = new RandomPkFragment();
                    break;
                case 2:
                    f = new MiscFragment();
                    break;
                default:
                    return null;
            }
            tabFragments[id] = f;
        }
        return f;
    }

    /**
     * The report of a level's unlock test (PkNavigator's request 1003) goes to the map.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && tabFragments[0] != null) {
            tabFragments[0].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a pending forced update is offered again each time the user
        // returns.
        checkForUpdate();
        fetchPromotions();
        refreshTabContent();
    }

    // 检查应用版本
    private void checkForUpdate() {
        // A forced update takes priority over an optional one; when neither is due, VersionChecker
        // is asked to check again.
        if (VersionChecker.getInstance().needForceUpdate()) {
            showUpgradeDialog(true);
        } else if (VersionChecker.getInstance().shouldShowUpdateDialog()) {
            showUpgradeDialog(false);
        } else {
            VersionChecker.getInstance().checkForUpdate(false);
        }
    }

    private void showUpgradeDialog(boolean shouldForce) {
        // Shown only on the mission tab and only when none of the four home dialogs is already
        // added.
        if (currentTab != 0 || hasDialogShowing()) {
            return;
        }
        final Bundle args = new Bundle();
        args.putBoolean("UpgradeDialog.forced", shouldForce);
        args.putString("UpgradeDialog.change_log", VersionChecker.getInstance().getVersionInfo().changeLog);
        helper.getOrAddDialog(UpgradeDialog.class, args);
    }

    private void fetchPromotions() {
        PromotionHelper.fetchPromotions(null);
    }

    private void refreshTabContent() {
        // When a grade prompt is due, the dialog is offered and the combat and misc tabs are
        // refreshed if they already exist. markGradePrompted runs only after the dialog is added,
        // so off the mission tab the prompt is not marked as shown.
        if (GradeUtils.shouldPromptGrade()) {
            showGradeUpDialog();
            if (tabFragments[1] != null) {
                ((RandomPkFragment) tabFragments[1]).refreshGrade();
            }
            if (tabFragments[2] != null) {
                ((MiscFragment) tabFragments[2]).refresh();
            }
        }
    }

    private void showGradeUpDialog() {
        Profile profile = UserManager.getInstance().getProfile();
        // Skipped off the mission tab, without a profile, or while another home dialog is up.
        if (currentTab != 0 || profile == null || hasDialogShowing()) {
            return;
        }
        helper.getOrAddDialog(GradeUpDialog.class);
        GradeUtils.markGradePrompted(profile.getGrade());
    }

    public void showPromptDialog() {
        // Limited to the combat tab; the prompt counter is updated only after the dialog is added.
        if (currentTab != 1 || hasDialogShowing()) {
            return;
        }
        helper.getOrAddDialog(PromptDialog.class);
        PromptCounter.markPromptShown();
    }

    public void showPromotionDialog() {
        // A pending type of 0 means nothing is queued; the type is consumed only after the dialog
        // is added, so a skipped promotion stays pending.
        int pendingType = DialogQueue.getInstance().getPendingType();
        if (pendingType == 0 || currentTab != 1 || hasDialogShowing()) {
            return;
        }
        helper.getOrAddDialog(PromotionDialog.class);
        DialogQueue.getInstance().consume(pendingType);
    }

    // 避免重复弹框
    private boolean hasDialogShowing() {
        // Checks the four dialog classes this activity can show.
        return helper.isFragmentAdded(UpgradeDialog.class)
                || helper.isFragmentAdded(GradeUpDialog.class)
                || helper.isFragmentAdded(PromptDialog.class)
                || helper.isFragmentAdded(PromotionDialog.class);
    }

    @Override
    public BroadcastRegistry getBroadcastRegistry() {
        // Adds the four actions that onBroadcast handles on top of those from the base class.
        return super.getBroadcastRegistry().addHandler("new_version", this)
                .addHandler("force_update", this)
                .addHandler("new_promotion", this)
                .addHandler("promotion_clicked", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        super.onBroadcast(intent);
        if (intent.getAction().equals("new_version")) {
            miscRedDot.setVisibility(View.VISIBLE);
        } else if (intent.getAction().equals("force_update")) {
            showUpgradeDialog(true);
        } else if (intent.getAction().equals("new_promotion")) {
            miscRedDot.setVisibility(View.VISIBLE);
        } else if (intent.getAction().equals("promotion_clicked")) {
            // The dot is hidden only when neither a new version nor a new promotion remains, the
            // same two conditions that onCreate uses to show it.
            if (!VersionChecker.getInstance().hasNewVersion() && !PromotionHelper.isNewPromotionPending()) {
                miscRedDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the guide is up, the back press only closes the guide.
        if (GuideHelper.isShowing()) {
            GuideHelper.finish();
            return;
        }

        super.onBackPressed();
    }

    public void showGuide(GuideHelper.Listener listener) {
        // The guide and the invitation dialog both go into the full-screen container, not the tab
        // frame.
        GuideHelper.show(getSupportFragmentManager(), R.id.full_container, listener);
    }

    public void showInvitationDialog() {
        final InvitationDialog dialog = new InvitationDialog();
        dialog.setSource("InvitationShare");
        InvitationDialog.show(getSupportFragmentManager(), R.id.full_container, dialog);
    }

}
