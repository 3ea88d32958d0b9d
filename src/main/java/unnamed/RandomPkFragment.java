/*
 * Runs the PK home screen: the user's profile header, whether random PK is open, the user's PK
 * statistics and the top of today's ranking. onActivityCreated binds the click handlers, the
 * pull-to-refresh handler and the user and status listeners, and onDestroy removes those
 * listeners. refreshPkStatus sends two independent async requests: the online-stat reply is cached
 * in onlineStat, which startRandomPk later reads to decide whether the arena is open, and the
 * user-stat reply fills the statistics and ranking views. Resuming the fragment or unhiding it
 * posts a task that may show prompt and promotion dialogs on the host HomeActivity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.activity.HomeActivity;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.OnlineStat;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.Range;
import com.vallenix.ape.zebritz.data.UserPKStat;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.Calendar;

public class RandomPkFragment extends BaseFragment2 {
    @ViewId(id = R.id.user_info_container)
    private ViewGroup userInfoContainer;
    @ViewId(id = R.id.text_nick_name)
    private TextView nickNameText;
    @ViewId(id = R.id.image_avatar)
    private AsyncRoundImageView avatarImage;
    @ViewId(id = R.id.text_province)
    private TextView provinceText;
    @ViewId(id = R.id.text_age)
    private TextView ageText;

    @ViewId(id = R.id.btn_random_pk)
    private View randomPkButton;
    @ViewId(id = R.id.btn_group_pk)
    private View groupPkButton;

    @ViewId(id = R.id.btn_random_pk_message)
    private TextView randomPkMessageText;

    @ViewId(id = R.id.btn_to_account)
    private TextView toAccountButton;

    @ViewId(id = R.id.text_total_round)
    private TextView totalRoundText;
    @ViewId(id = R.id.text_win_rate)
    private TextView winRateText;
    @ViewId(id = R.id.text_my_rank)
    private TextView myRankText;
    @ViewId(id = R.id.text_rank)
    private TextView rankText;
    @ViewId(id = R.id.rank_container)
    private ViewGroup rankContainer;
    @ViewId(id = R.id.view_error)
    private ViewGroup errorView;
    @ViewId(id = R.id.to_rank_container)
    private ViewGroup toRankContainer;

    @ViewId(id = R.id.frame_ptr)
    protected PtrClassicFrameLayout ptrLayout;
    @ViewId(id = R.id.game_info_container)
    private ViewGroup gameInfoContainer;

    /**
     * Starts as null and is filled only by a successful online-stat reply. Until then,
     * startRandomPk treats the arena as closed.
     */
    private OnlineStat onlineStat;

    @Override
    @NonNull
    protected View createContentView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_combat, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Logs the enter event only on a fresh creation, not when state is restored.
        if (savedInstanceState == null) {
            SingletonInstance.getInstance().logEvent("HomePK", "enter");
        }
        bindClickListeners();
    }

    private void bindClickListeners() {
        toAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("HomePK", "register");
                PkNavigator.toLogin(getActivity());
            }
        });

        groupPkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("HomePK", "groupPK");
                SoundManager.playButtonSound();
                // Without a profile the user is sent to login rather than into group PK.
                if (UserManager.getInstance().getProfile() == null) {
                    PkNavigator.toLogin(getActivity());
                } else {
                    // Sets the guide flag before showing the guide, so the guide appears once
                    // across both PK buttons. Navigation then waits for the guide to be dismissed.
                    if (!AppSettings.getInstance().isPkGuideShown()) {
                        AppSettings.getInstance().setPkGuideShown(true);
                        ((HomeActivity) getActivity()).showGuide(new GuideHelper.Listener() {
                            @Override
                            public void onDismissed() {
                                PkNavigator.toGroupPk(RandomPkFragment.this, 2);
                            }
                        });
                    } else {
                        PkNavigator.toGroupPk(RandomPkFragment.this, 2);
                    }
                }
            }
        });

        randomPkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("HomePK", "randomPK");
                SoundManager.playButtonSound();
                if (UserManager.getInstance().getProfile() == null) {
                    PkNavigator.toLogin(getActivity());
                } else {
                    startRandomPk();
                }
            }
        });

        toRankContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonInstance.getInstance().logClick("HomePK", "rank");
                SoundManager.playButtonSound();
                PkNavigator.toRank(getActivity());
            }
        });

        // Pulling down re-runs refreshPkStatus. Only the user-stat callback ends the refresh
        // indicator, on success or failure.
        PullRefreshHelper.attach(ptrLayout, this, new PullRefreshHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshPkStatus();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PullRefreshChecker.canRefresh(frame, content, header);
            }
        });
        // Both listeners are removed in onDestroy.
        UserManager.getInstance().addListener(userChangeListener);
        StatusManager.addStatusListener(statusChangeListener);
        // Fills the profile header once here. Later changes arrive through userChangeListener.
        refreshUserInfo();
    }

    private void startRandomPk() {
        boolean matching = false;
        // With no cached stat or an empty range list, matching stays false and the user sees a
        // "not open yet, come back later" toast.
        if (onlineStat != null && !ArrayUtils.isEmpty(onlineStat.ranges)) {
            long now = TimeSyncStore.getInstance().getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = calendar.get(Calendar.MINUTE);
            for (Range range : onlineStat.ranges) {
                // Range bounds are fractional hours; the fraction is turned into minutes.
                int startHour = (int) Math.floor(range.start);
                // The fraction is truncated, not rounded. For example, a start of 9.5 gives hour
                // 9, minute 30, and 13.75 gives 13:45.
                int startMinute = (int) ((range.start - startHour) * 60);
                int endHour = (int) Math.floor(range.end);
                int endMinute = (int) ((range.end - endHour) * 60);
                // Both bounds are inclusive. For a range 9.5 to 21.0, the times 9:30 and 21:00
                // both match, but 21:01 does not.
                if ((currentHour > startHour || (currentHour == startHour && currentMinute >= startMinute))
                        && (currentHour < endHour || (currentHour == endHour && currentMinute <= endMinute))) {
                    matching = true;
                    break;
                }
            }
        }
        if (matching) {
            if (!AppSettings.getInstance().isPkGuideShown()) {
                AppSettings.getInstance().setPkGuideShown(true);
                ((HomeActivity) getActivity()).showGuide(new GuideHelper.Listener() {
                    @Override
                    public void onDismissed() {
                        PkNavigator.toRandomPk(RandomPkFragment.this, 1);
                    }
                });
            } else {
                PkNavigator.toRandomPk(this, 1);
            }
        } else {
            Toast.showToast("PK场尚未开放，稍后再来吧");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the guide whatever the request code or result.
        GuideHelper.hide(getFragmentManager());
    }

    private UserManager.UserChangeListener userChangeListener = new UserManager.UserChangeListener() {
        @Override
        public void onUserChanged() {
            // Skips all view updates while delegate.isHostDisabled() reports true.
            if (delegate.isHostDisabled()) {
                return;
            }
            refreshUserInfo();
            refreshPkStatus();
        }
    };

    private StatusManager.StatusChangeListener statusChangeListener = new StatusManager.StatusChangeListener() {
        @Override
        public void onStatusChanged() {
            if (delegate.isHostDisabled()) {
                return;
            }
            refreshPkStatus();
        }
    };

    private void refreshUserInfo() {
        Profile profile = UserManager.getInstance().getProfile();
        // Passes the profile to the avatar loader even when it is null.
        AvatarLoader.load(avatarImage, profile, 0);

        if (profile != null) {
            nickNameText.setText(profile.name);
            provinceText.setText(profile.getProvinceName());
            ageText.setText(profile.getGradeString());
            userInfoContainer.setVisibility(View.VISIBLE);
            toAccountButton.setVisibility(View.GONE);
        } else {
            userInfoContainer.setVisibility(View.GONE);
            toAccountButton.setVisibility(View.VISIBLE);
        }
    }

    public void refreshGrade() {
        Profile profile = UserManager.getInstance().getProfile();
        if (profile != null) {
            ageText.setText(profile.getGradeString());
        }
    }

    private void refreshPkStatus() {
        // INVISIBLE keeps the container's layout space while the user is logged out, so the screen
        // does not reflow.
        gameInfoContainer.setVisibility(UserManager.getInstance().isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
        // The two requests below run independently, and nothing fixes the order in which their
        // callbacks arrive.
        ZebritzApi.buildGetOnlineStatCall().enqueue(new ApiCallback<OnlineStat>() {
            @Override
            public void onSuccess(@Nullable OnlineStat stat) {
                super.onSuccess(stat);
                // A null reply leaves onlineStat and every message unchanged.
                if (stat == null) {
                    return;
                }
                if (delegate.isHostDisabled()) {
                    return;
                }
                onlineStat = stat;
                long now = TimeSyncStore.getInstance().getServerTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(now);
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                // Chooses the message in this order: the online user count when open; the stat's
                // own start and end times when there are no ranges; the single range's times;
                // otherwise the upcoming range.
                if (stat.open) {
                    randomPkMessageText.setText(String.format("%d人在线", stat.userCount));
                } else if (ArrayUtils.isEmpty(stat.ranges)) {
                    String startTime = DateUtils.formatTime(stat.startTime);
                    String endTime = DateUtils.formatTime(stat.endTime);
                    randomPkMessageText.setText(String.format("%s~%s开放", startTime, endTime));
                } else if (stat.ranges.size() == 1) {
                    setRangeText(stat.ranges.get(0), "%s~%s开放");
                } else {
                    // Picks the first range in list order whose start is at or after the current
                    // minute. When every start has passed, it falls back to the first range.
                    Range nextRange = stat.ranges.get(0);
                    for (Range range : stat.ranges) {
                        int startHour = (int) Math.floor(range.start);
                        int startMinute = (int) ((range.start - startHour) * 60);
                        if (currentHour < startHour || (currentHour == startHour && currentMinute <= startMinute)) {
                            nextRange = range;
                            break;
                        }
                    }
                    setRangeText(nextRange, "下一场：%s~%s");
                }

                // Before the first range's start, the label reads "my rank yesterday"; from that
                // start on, it reads "my rank today". With no ranges, the label is left as it was.
                if (!ArrayUtils.isEmpty(stat.ranges)) {
                    int startHour = (int) Math.floor(stat.ranges.get(0).start);
                    int startMinute = (int) ((stat.ranges.get(0).start - startHour) * 60);
                    if (currentHour < startHour || (currentHour == startHour && currentMinute < startMinute)) {
                        myRankText.setText("我的昨日排名");
                    } else {
                        myRankText.setText("我的今日排名");
                    }
                }
            }

            // Formats range bounds as hour:minute with zero-padded minutes, so 20.0 becomes
            // "20:00" and 8.25 becomes "8:15".
            private void setRangeText(Range range, String pattern) {
                int startHour = (int) Math.floor(range.start);
                int startMinute = (int) ((range.start - startHour) * 60);
                String startTime = String.format("%d:%02d", startHour, startMinute);
                int endHour = (int) Math.floor(range.end);
                int endMinute = (int) ((range.end - endHour) * 60);
                String endTime = String.format("%d:%02d", endHour, endMinute);
                randomPkMessageText.setText(String.format(pattern, startTime, endTime));
            }
        });

        ZebritzApi.buildGetUserPkStat().enqueue(new ApiCallback<UserPKStat>() {
            @Override
            public void onSuccess(@Nullable UserPKStat userPKStat) {
                super.onSuccess(userPKStat);
                if (delegate.isHostDisabled()) {
                    return;
                }
                if (userPKStat != null) {
                    totalRoundText.setText(String.valueOf(userPKStat.totalCount));
                    // Rounds the rate to per-mille to get one decimal place. For example, 0.1234
                    // gives 123.4, which rounds to 123 and shows as "12.3%", while 0.5 gives 500
                    // and shows as "50%" with no decimal.
                    int permille = Math.round((float) userPKStat.victoryRate * 1000.0F);
                    int integralPart = permille / 10;
                    int decimalPart = permille % 10;
                    winRateText.setText(String.format("%d%s%%", integralPart, decimalPart == 0 ? "" : ("." + decimalPart)));
                }
                // Shows "无" ("none") when there is no stat or no daily rank.
                if (userPKStat != null && userPKStat.dailyUserRank != null) {
                    rankText.setText(String.valueOf(userPKStat.dailyUserRank.rank));
                } else {
                    rankText.setText("无");
                }

                // Clears the old rows first so that repeated refreshes do not stack entries.
                rankContainer.removeAllViews();
                if (userPKStat != null && userPKStat.dailyRanklist != null && userPKStat.dailyRanklist.size() > 0) {
                    // Adds at most three rows, each with a 15dp bottom margin.
                    for (int i = 0; i < 3 && i < userPKStat.dailyRanklist.size(); i++) {
                        RankItemHolder holder = RankItemHolder.create(getActivity(), rankContainer);
                        ((LinearLayout.LayoutParams) holder.getView().getLayoutParams()).bottomMargin = DimenUtils.dpToPx(15.0F);
                        holder.bind(userPKStat.dailyRanklist.get(i), false);
                        rankContainer.addView(holder.getView());
                    }
                } else {
                    // An empty or missing list shows a centered "no one ranked yet today" text,
                    // placed 40dp below the top.
                    TextView rankEmpty = new TextView(getActivity());
                    rankEmpty.setText("今日还无人上榜，抢头名");
                    rankEmpty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    rankEmpty.setTextColor(getResources().getColor(R.color.text_02));
                    rankEmpty.setGravity(Gravity.CENTER);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = DimenUtils.dpToPx(40.0F);
                    layoutParams.gravity = Gravity.CENTER;
                    rankContainer.addView(rankEmpty, layoutParams);
                }
                // A successful reply restores the ranking link and hides any error view left by an
                // earlier failure.
                toRankContainer.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);

                PullRefreshHelper.finishRefresh(ptrLayout);
            }

            @Override
            public void onFailure(@Nullable Throwable e) {
                super.onFailure(e);
                if (delegate.isHostDisabled()) {
                    return;
                }
                // On failure, resets the statistics to zero, removes the ranking rows, hides the
                // ranking link and shows the error view.
                totalRoundText.setText("0");
                winRateText.setText("0%");
                rankText.setText("无");
                rankContainer.removeAllViews();
                toRankContainer.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);

                PullRefreshHelper.finishRefresh(ptrLayout);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPkStatus();
        // Refreshes the status on every resume and posts the dialog task through AppContext.post.
        // onHiddenChanged posts the same task when the fragment is shown again.
        AppContext.post(refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showPromptDialogIfNeeded();
            showPromotionDialogIfNeeded();
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            AppContext.post(refreshTask);
        }
    }

    private void showPromptDialogIfNeeded() {
        // The prompt dialog appears only once PromptCounter reports that its threshold is reached.
        // The promotion dialog below is requested whenever an activity is attached.
        if (PromptCounter.isThresholdReached()) {
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.showPromptDialog();
            }
        }
    }

    private void showPromotionDialogIfNeeded() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            activity.showPromotionDialog();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listeners added in bindClickListeners, so they stop calling into this
        // fragment after it is destroyed.
        UserManager.getInstance().removeListener(userChangeListener);
        StatusManager.removeStatusListener(statusChangeListener);
    }
}
