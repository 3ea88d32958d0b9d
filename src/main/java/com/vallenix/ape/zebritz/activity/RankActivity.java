/*
 * Shows two leaderboards, daily and total, fetched together when the screen opens and kept in two
 * fields. Tapping either tab label restyles both labels, sets the header text and records the
 * selected tab, then calls refreshView. refreshView redraws the list, the empty text, the error
 * view and the signed-in user's own row from the board that matches that tab. Each successful
 * reply stores its board and redraws only when its tab is showing. A failure redraws whatever tab
 * is showing; a tab whose board is still null shows the error view, and tapping it calls
 * loadRankings again.
 */
package com.vallenix.ape.zebritz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.LeaderBoard;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.User;
import com.vallenix.ape.zebritz.data.UserRank;

import java.util.Calendar;

import unnamed.ApiCallback;
import unnamed.BindView;
import unnamed.ItemListAdapter;
import unnamed.RankItemHolder;
import unnamed.SingletonInstance;
import unnamed.TimeSyncStore;
import unnamed.UserManager;

public class RankActivity  extends BaseActivity {
    @BindView(value = R.id.view_back)
    View backView;
    @BindView(value = R.id.text_daily)
    TextView dailyText;
    @BindView(value = R.id.text_total)
    TextView totalText;
    @BindView(value = R.id.text_rank_info)
    TextView rankInfoText;
    @BindView(value = R.id.list_view)
    ListView listView;
    @BindView(value = R.id.text_empty)
    TextView emptyText;
    @BindView(value = R.id.view_error)
    View errorView;
    @BindView(value = R.id.user_rank_container)
    ViewGroup userRankContainer;

    /**
     * Row outside the list that shows the signed-in user's own rank; created once in onCreate and
     * rebound on every refresh.
     */
    private RankItemHolder userRankView;
    private RankAdapter adapter;

    /**
     * Last board received for each tab. It stays null until that request succeeds, and refreshView
     * treats null as the error state.
     */
    private LeaderBoard dailyBoard;
    private LeaderBoard totalBoard;

    private static final int RANK_STATE_DAILY = 0;
    private static final int RANK_STATE_TOTAL = 1;
    /**
     * Set on the first tap of the total tab, so its enter event is logged once per instance of the
     * activity.
     */
    private boolean totalEntered;

    /**
     * Decides which board refreshView draws and which flag RankItemHolder.bind receives; the
     * screen starts on the daily tab.
     */
    private int selectedTab = RANK_STATE_DAILY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated, so the enter event is logged
        // only on a fresh open.
        if (null == savedInstanceState) {
            SingletonInstance.getInstance().logEvent("DailyRank", "enter");
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        dailyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected tab gets text_03 and its selected shape, the other gets text_06 and
                // its plain shape; the total handler below mirrors this.
                dailyText.setTextColor(getResources().getColor(R.color.text_03));
                dailyText.setBackgroundResource(R.drawable.shape_daily_rank_bg_selected);
                totalText.setTextColor(getResources().getColor(R.color.text_06));
                totalText.setBackgroundResource(R.drawable.shape_total_rank_bg);
                // The daily header is recomputed from server time on every tap, so it can change
                // between taps if the hour crosses 18:00.
                showDailyRankInfo();
                selectedTab = RANK_STATE_DAILY;
                refreshView();
            }
        });
        totalText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!totalEntered){
                    SingletonInstance.getInstance().logEvent("AllRank", "enter");
                    totalEntered = true;
                }
                dailyText.setTextColor(getResources().getColor(R.color.text_06));
                dailyText.setBackgroundResource(R.drawable.shape_daily_rank_bg);
                totalText.setTextColor(getResources().getColor(R.color.text_03));
                totalText.setBackgroundResource(R.drawable.shape_total_rank_bg_selected);
                // The total tab has one fixed header, unlike the daily tab, whose header depends
                // on the server hour.
                rankInfoText.setText("累计胜利局数/胜率");
                selectedTab = RANK_STATE_TOTAL;
                refreshView();
            }
        });
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRankings();
            }
        });
        // The user row and the adapter must exist before any request callback runs, because
        // refreshView uses both.
        showDailyRankInfo();
        userRankView = RankItemHolder.create(getActivity(), userRankContainer);
        // Resource 0 clears whatever background RankItemHolder gave this row.
        userRankView.getView().setBackgroundResource(0);
        userRankContainer.addView(userRankView.getView());
        adapter = new RankAdapter(getActivity());
        adapter.addFooterView(createFooterView());
        listView.setAdapter(adapter);
        loadRankings();
    }

    /**
     * Uses server time read through a Calendar in the device's time zone. Before 18:00 (hours 0 to
     * 17) it shows the previous-day label, and from 18:00 on the current-day label. For example,
     * 17:59 gives the previous-day label and 18:00 the current-day one.
     */
    private void showDailyRankInfo() {
        long serverTime = TimeSyncStore.getInstance().getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        rankInfoText.setText(calendar.get(Calendar.HOUR_OF_DAY) < 18 ? "昨日胜利局数" : "今日胜利局数");
    }

    /**
     * Sends both requests at once, each for 100 entries. Replies can arrive in either order, and
     * each success writes only its own field.
     */
    private void loadRankings() {
        // get from Daily Rank
        ZebritzApi.buildGetDailyRankings(100).enqueue(new ApiCallback<LeaderBoard>() {
            @Override
            public void onSuccess(@Nullable LeaderBoard board) {
                super.onSuccess(board);
                dailyBoard = board;
                if (selectedTab == RANK_STATE_DAILY) {
                    refreshView();
                }
            }

            @Override
            public void onFailure(@Nullable Throwable exception) {
                super.onFailure(exception);
                // Redraws the tab that is showing, even if it is not the one that failed; a board
                // still null then shows the error view.
                refreshView();
            }
        });
        ZebritzApi.buildGetTotalRankings(100).enqueue(new ApiCallback<LeaderBoard>() {
            @Override
            public void onSuccess(@Nullable LeaderBoard board) {
                super.onSuccess(board);
                totalBoard = board;
                if (selectedTab == RANK_STATE_TOTAL) {
                    refreshView();
                }
            }

            @Override
            public void onFailure(@Nullable Throwable exception) {
                super.onFailure(exception);
                refreshView();
            }
        });
    }

    /**
     * Inflated with listView as parent so the list supplies layout params, but not attached
     * (false), since the adapter holds the footer.
     */
    private View createFooterView() {
        return getLayoutInflater().inflate(R.layout.view_rank_footer, listView, false);
    }

    /**
     * Sets every visibility from scratch, so repeated calls with the same state give the same
     * screen. The user-row visibility set first is only a first pass: a null board hides the row
     * again below, even for a signed-in user.
     */
    private void refreshView() {
        boolean loggedIn = false;
        // Fill UserRank
        if (!UserManager.getInstance().isLoggedIn()) {
            userRankView.getView().setVisibility(View.GONE);
        } else {
            loggedIn = true;
            userRankView.getView().setVisibility(View.VISIBLE);
        }
        // Fill List
        if (selectedTab ==RANK_STATE_DAILY) {
            // A null board means the request failed or has not returned: the list is cleared and
            // hidden and the error view shown.
            if (dailyBoard == null) {
                userRankView.getView().setVisibility(View.GONE);
                adapter.clearItems();
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                // A board whose ranklist is null or empty shows the empty text instead of the
                // list.
                if (dailyBoard.ranklist != null && dailyBoard.ranklist.size() > 0) {
                    adapter.setItems(dailyBoard.ranklist);
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                } else {
                    adapter.clearItems();
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
            // A missing userRank is replaced by a blank one, so a signed-in user still sees their
            // profile in the row; false binds it as a daily row.
            if (loggedIn && dailyBoard!=null) {
                UserRank userRank = (null != dailyBoard.userRank) ? dailyBoard.userRank : new UserRank();
                fillUserProfile(userRank);
                userRankView.bind(userRank, false);
            }

        } else if (selectedTab ==RANK_STATE_TOTAL) {
            if (totalBoard == null) {
                userRankView.getView().setVisibility(View.GONE);
                adapter.clearItems();
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            } else {
                if (totalBoard.ranklist != null && totalBoard.ranklist.size() > 0) {
                    adapter.setItems(totalBoard.ranklist);
                    listView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                } else {
                    adapter.clearItems();
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);
                }
            }
            adapter.notifyDataSetChanged();
            if (loggedIn && totalBoard!=null) {
                UserRank userRank = (null != totalBoard.userRank) ? totalBoard.userRank : new UserRank();
                fillUserProfile(userRank);
                // true binds the row in total mode, matching the flag the list rows get from
                // selectedTab.
                userRankView.bind(userRank, true);
            }
        }
    }

    /**
     * Writes the local profile into the rank's user, creating the User if absent. With no profile
     * it writes an empty name, avatar id "0" and province 0. The board's own UserRank is changed
     * in place, so the board keeps these values afterwards.
     */
    private static void fillUserProfile(@NonNull UserRank userRank) {
        if(userRank.user == null){
            userRank.user = new User();
        }
        Profile profile = UserManager.getInstance().getProfile();
        if (null != profile) {
            userRank.user.name = profile.name;
            userRank.user.avatarId = profile.avatarId;
            userRank.user.provinceId = profile.provinceId;
        } else {
            userRank.user.name = "";
            userRank.user.avatarId = "0";
            userRank.user.provinceId = 0;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_rank;
    }

    /**
     * Every row uses one view type (id 0); rows come from RankItemHolder, and the holder is read
     * back from the view tag when binding.
     */
    class RankAdapter extends ItemListAdapter<UserRank> {
        RankAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemViewId(int position) {
            return 0;
        }

        @Override
        protected View createItemView(int position, LayoutInflater inflater, ViewGroup parent) {
            return RankItemHolder.create(getActivity(), parent).getView();
        }

        /**
         * Reads selectedTab at bind time, so notifyDataSetChanged in refreshView rebinds the rows
         * with the flag for the new tab.
         */
        @Override
        @SuppressWarnings("unchecked")
        protected void bindItemView(int position, View itemView) {
            ((RankItemHolder) itemView.getTag()).bind(getItem(position), selectedTab == RANK_STATE_TOTAL);
        }
    }
}
