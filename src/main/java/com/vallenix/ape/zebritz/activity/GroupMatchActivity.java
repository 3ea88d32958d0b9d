/*
 * Lets a player join a two-person group match by typing a four-character room code, then waits for
 * an opponent over a WebSocket and starts the game. A completed code leads to connectRoom, whose
 * socket listener posts its UI work to the main-thread handler. An open socket shows the waiting
 * room with a 30-second countdown, a PK info message fills the opponent slot, fetches questions
 * and restarts a 3-second countdown, and an opponent-leave message closes the screen. When the
 * countdown ends, the game starts if questions have arrived; otherwise a loading fragment is shown
 * and pendingStart lets the question callback start it. pkInfo, questions, codeEntered and
 * timedOut are shared between these paths and the back-press logging.
 */
package com.vallenix.ape.zebritz.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.question.Question;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.ui.GameCodeInputView;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;
import com.zensazo.android.common.network.websocket.WebSocketContext;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;
import okhttp3.ws.WebSocket;

import okio.Buffer;

import unnamed.ApiCallback;
import unnamed.AvatarLoader;
import unnamed.BindView;
import unnamed.GradeUtils;
import unnamed.KeyboardUtils;
import unnamed.LoadingFragment;
import unnamed.Logger;
import unnamed.PkNavigator;
import unnamed.ProvinceRepository;
import unnamed.RoomMatchWebSocketContext;
import unnamed.SingletonInstance;
import unnamed.SoundManager;
import unnamed.Toast;
import unnamed.UserManager;

public class GroupMatchActivity extends BaseActivity {

    @BindView(R.id.bar_btn_back)
    private View backButton;
    @BindView(R.id.text_tip)
    private TextView tipText;
    @BindView(R.id.code)
    private GameCodeInputView codeInput;
    @BindView(R.id.count_time)
    private TextView countTimeText;
    @BindView(R.id.pk_container)
    private ViewGroup pkContainer;
    @BindView(R.id.pk_users_container)
    private ViewGroup pkUsersContainer;
    @BindView(R.id.error_tip)
    private TextView errorTipText;

    private boolean codeEntered;        // 是否已经输入GroupCode
    private boolean timedOut;           // 是否已经超时退出

    private Handler handler;
    private CountDownTimer countDownTimer = null;
    /**
     * Remaining seconds of the running countdown, set to the full duration on start and updated on
     * each tick; onOpponentJoined logs it as how long the wait had left.
     */
    private long countdownSeconds;
    private ValueAnimator heightAnimator = null;
    private RoomMatchWebSocketContext matchContext;
    /**
     * Written on the socket callback thread in onMessage, then read on the main thread by the
     * posted runnables, the countdown and the back-press logging.
     */
    private MatchWebSocketContext.PKInfoMessage pkInfo;
    private String groupCode = null;
    private List<Question> questions;
    /**
     * Becomes true only when the countdown finishes with opponent info but no questions yet, so
     * the question callback knows it must start the game itself.
     */
    private boolean pendingStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs entry only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            SingletonInstance.getInstance().logEvent("GroupPK", "enter");
        }
        codeEntered = false;
        timedOut = false;
        cancelCountdown();
        initViews();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_match;
    }

    private void initViews() {
        // Created from onCreate, so this handler posts to the main thread; every socket callback
        // below relies on it to touch views.
        handler = new Handler();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        codeInput.setEms(4);
        codeInput.setListener(new GameCodeInputView.OnCodeCompleteListener() {
            @Override
            public void onCodeComplete(Editable s) {
                onCodeInputted(s);
            }
        });
    }

    private void onCodeInputted(Editable editable) {
        // Only a code that is exactly four characters after trimming goes on; for example "AB12 "
        // trims to "AB12" and connects, while a shorter or longer value does nothing.
        groupCode = editable.toString().trim();
        if (groupCode.length() == 4) {
            new ZebritzFrogData("/event", "GroupPK", "success").extra("groupCode", groupCode).log();
            codeEntered = true;
            errorTipText.setVisibility(View.INVISIBLE);
            connectRoom();
        }
    }

    private void connectRoom() {
        // A new socket is built only when none exists or the previous one is neither connected nor
        // connecting, so completing the code again while a connection is live reuses it.
        if ((matchContext == null) || (!matchContext.isConnected() && !matchContext.isConnecting())) {
            final RoomMatchWebSocketContext context = new RoomMatchWebSocketContext(groupCode);
            context.setListener(new WebSocketContext.SocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWaitingRoom();
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, Response response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the socket captured for this attempt, shows the error toast
                            // and reopens the code input for another try.
                            onConnectFailed(context, true);
                        }
                    });
                }

                @Override
                public void onMessage(Object deserialized) throws IOException {
                    // Anything that is not a match message is ignored; unknown message types also
                    // fall through the switch without effect.
                    if (!(deserialized instanceof MatchWebSocketContext.BaseMessage)) {
                        return;
                    }
                    final MatchWebSocketContext.BaseMessage baseMsg = (MatchWebSocketContext.BaseMessage) deserialized;
                    switch (baseMsg.type) {
                        case MatchWebSocketContext.BaseMessage.TYPE_PK_INFO:
                            // Stored before posting so that onOpponentJoined finds it on the main
                            // thread.
                            pkInfo = (MatchWebSocketContext.PKInfoMessage) baseMsg;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onOpponentJoined();
                                }
                            });
                            break;

                        case MatchWebSocketContext.BaseMessage.TYPE_OPPONENT_LEAVE_ROOM:
                            // 对手退出了房间，直接退出
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.showToast("对手退出了房间");
                                    // finish also cancels the countdown, drops pending posts and
                                    // clears the socket listener.
                                    context.close();
                                    finish();
                                }
                            });
                            break;
                    }
                }

                @Override
                public void onPong(Buffer buffer) {

                }

                @Override
                public void onPing(boolean ignored) {

                }

                @Override
                public void onClosed(final int code, final String reason) {
                    // A close is only logged; the UI stays as it is.
                    Logger.warn(code, reason);
                }

                @Override
                public void onConnecting(int duration) {

                }
            });
            context.connect();
            matchContext = context;
        }
    }

    /**
     * Clears and re-enables the code field so the player can type a code again; the toast is
     * optional so callers can fail quietly.
     */
    private void onConnectFailed(WebSocketContext context, boolean withToast) {
        if (context != null) {
            context.close();
        }
        if (withToast) {
            Toast.showToast("network error");
        }
        codeInput.clearInput();
        codeInput.setEnabled(true);
    }

    /**
     * Builds the waiting room once the socket opens: disables the input, hides the keyboard,
     * collapses the tip, fills the first slot with the user's own profile and an empty second
     * slot, then starts the wait timer.
     */
    private synchronized void showWaitingRoom() {
        // 避免WebSocket重连时重复初始化界面
        if (pkUsersContainer.getChildCount() == 2) {
            return;
        }
        errorTipText.setVisibility(View.GONE);
        codeInput.setEnabled(false);
        if (getCurrentFocus() != null) {
            KeyboardUtils.hideSoftInput(getActivity(), getCurrentFocus());
        }

        // 隐藏提示文字
        if (heightAnimator == null) {
            // Created only once, so a later call never replays the collapse; it shrinks the tip
            // from its measured height to 0 over 300 ms.
            heightAnimator = ValueAnimator.ofInt(tipText.getMeasuredHeight(), 0);
            heightAnimator.setDuration(300);
            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int height = (Integer) animation.getAnimatedValue();
                    tipText.setHeight(height);
                }
            });
            heightAnimator.start();
        }

        pkContainer.setVisibility(View.VISIBLE);

        // 加载自己的个人信息并展示在第一个位置
        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.view_game_pk_item, pkUsersContainer, false);
        final Profile profile = UserManager.getInstance().getProfile();
        bindPlayerItem(itemView, profile.name, profile.avatarId, profile.getProvinceName(), profile.getGradeString());
        // Clearing first guarantees exactly two children afterwards, which the guard above and
        // onOpponentJoined both check.
        pkUsersContainer.removeAllViews();
        pkUsersContainer.addView(itemView);

        // 初始化第二个位置为empty样式
        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.view_game_pk_item, pkUsersContainer, false);
        itemView.setBackgroundResource(R.drawable.shape_group_match_item_empty_bg);
        itemView.findViewById(R.id.container).setVisibility(View.INVISIBLE);
        pkUsersContainer.addView(itemView);

        SingletonInstance.getInstance().logEvent("WaitGroup", "enter");

        // 加入倒计时
        startCountdown(30 * 1000, false);
    }

    /**
     * 房间内出现了另外一个玩家，获取题目并展示对手信息
     */
    private void onOpponentJoined() {
        // Reached only through a PK info message; it fetches questions, fills the opponent slot
        // and replaces the wait timer with a 3-second start countdown.
        if (pkInfo == null) {
            return;
        }
        new ZebritzFrogData("/event", "WaitGroup", "success")
                .extra("pkId", pkInfo.pkId)
                .extra("second", countdownSeconds).log();
        // The fetch runs alongside the countdown; its callback starts the game only when the
        // countdown has already finished (pendingStart) and no dialog is showing, otherwise
        // onFinish picks up the stored questions.
        ZebritzApi.buildGetPkQuestionsCall(pkInfo.pkId).enqueue(new ApiCallback<List<Question>>() {
            @Override
            public void onSuccess(@Nullable List<Question> questionList) {
                super.onSuccess(questionList);
                questions = questionList;
                if (!helper.isAnyDialogShowing() && pendingStart) {
                    enterGame();
                }
            }
        });

        // 更改对手的信息并展示
        SoundManager.playMatchSound();
        // The opponent slot is filled only when the two-item layout from showWaitingRoom exists.
        if (pkUsersContainer.getChildCount() == 2) {
            final View itemView = pkUsersContainer.getChildAt(1);
            itemView.setBackgroundResource(R.drawable.shape_group_match_item_bg);
            String gradeText = "";
            // The grade comes from the graduation year when it is positive, otherwise from the
            // term start year derived from birth year and month.
            if (pkInfo.graduationYear > 0) {
                gradeText = GradeUtils.getGradeNameOfYear(pkInfo.graduationYear);
            } else {
                gradeText = GradeUtils.getGradeNameOfYear(GradeUtils.getTermStartYear(pkInfo.birthYear, pkInfo.birthMonth));
            }
            bindPlayerItem(itemView, pkInfo.name, pkInfo.avatarId, ProvinceRepository.getProvinceName(pkInfo.provinceId), gradeText);
        }
        SoundManager.getInstance().stopBgm();

        // 准备开始的倒计时
        startCountdown(3 * 1000, true);
    }

    private void bindPlayerItem(View view, String nickName, String avatarId, String provinceText, String gradeText) {
        view.findViewById(R.id.container).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.text_nick_name)).setText(nickName);
        ((TextView) view.findViewById(R.id.text_province)).setText(provinceText);
        ((TextView) view.findViewById(R.id.text_grade)).setText(gradeText);
        AvatarLoader.load(((AsyncRoundImageView) view.findViewById(R.id.image_avatar)), avatarId, 100);
    }

    /**
     * 开始倒计时
     *
     * @param duration   倒计时时间（毫秒）
     * @param autoEnter  是否播放倒计时提示音
     */
    private void startCountdown(final long duration, final boolean autoEnter) {
        // Any running timer is cancelled first, so only one countdown ever drives the shared
        // fields.
        cancelCountdown();
        countdownSeconds = duration / 1000;
        timedOut = false;
        // Ticks every 100 ms so the displayed second and the sound follow the time closely.
        countDownTimer = new CountDownTimer(duration, 100) {

            private int lastSecond = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                // Adding one rounds the display up: 2,950 ms left shows 3 and 50 ms left shows 1,
                // so 0 is never shown.
                countdownSeconds = (millisUntilFinished / 1000) + 1;
                countTimeText.setText(String.format(Locale.CHINA, "%d", countdownSeconds));
                if (autoEnter) {
                    // 进入游戏阶段的倒计时提示音
                    int second = (int) millisUntilFinished / 1000;
                    // A sound plays each time the whole-second value changes; lastSecond starts at
                    // 0, so a 3-second countdown whose first tick sees 2 plays at once.
                    if (lastSecond != second) {
                        lastSecond = second;
                        SoundManager.playCountdownSound();
                    }
                }
            }

            @Override
            public void onFinish() {
                // No opponent with a name by the end means a timeout: timedOut stops onBackPressed
                // from logging a back click, then the screen closes.
                if (pkInfo == null || pkInfo.name == null) {
                    timedOut = true;
                    SingletonInstance.getInstance().logEvent("WaitGroup", "timeout");
                    Toast.showToast("等待超时");
                    onBackPressed();
                    return;
                } else if (questions != null) {
                    enterGame();
                } else {
                    // Questions are not back yet, so a loading overlay is added and the question
                    // callback takes over; allowing state loss lets the commit succeed even after
                    // state has been saved.
                    final LoadingFragment loadingFragment = new LoadingFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.container, loadingFragment, "loading")
                            .commitAllowingStateLoss();
                    pendingStart = true;
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * 开始进入游戏
     */
    private void enterGame() {
        // Both the opponent and the questions are required; whichever of the countdown end or the
        // question callback comes second passes this check.
        if (pkInfo == null || questions == null) {
            return;
        }
        if (matchContext != null) {
            // Tells the room the match is starting before opening the game screen with the
            // opponent and questions; without a socket the screen just closes.
            matchContext.sendPkStart();
            new ZebritzFrogData("/event", "CountdownGroup", "success").extra("pkId", pkInfo.pkId).log();
            SoundManager.playStartSound();
            PkNavigator.startGame(getActivity(), false, pkInfo, questions);
            finish();
        } else {
            finish();
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The logged event names the stage the player left from: before a code (GroupPK), waiting
        // with no opponent (WaitGroup), or during the start countdown (CountdownGroup with the
        // pkId).
        if (!timedOut) {
            if (!codeEntered) {
                SingletonInstance.getInstance().logClick("GroupPK", "back");
            } else if (pkInfo == null) {
                SingletonInstance.getInstance().logClick("WaitGroup", "back");
            } else {
                new ZebritzFrogData("/click", "CountdownGroup", "back").extra("pkId", pkInfo.pkId).log();
            }
        }
        // Closes the socket so leaving the room is not left to a later timeout.
        if (matchContext != null) {
            matchContext.close();
        }
        KeyboardUtils.hideSoftInput(getActivity(), getCurrentFocus());
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Stops the timer, drops runnables still queued from socket callbacks and clears the
        // socket listener, so nothing queued runs after the screen closes.
        cancelCountdown();
        handler.removeCallbacksAndMessages(null);
        if (matchContext != null) {
            matchContext.setListener(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after the waiting room is shown does focus move to the back button, since the code
        // input is disabled by then.
        if (pkContainer.getVisibility() == View.VISIBLE) {
            backButton.setFocusable(true);
            backButton.setFocusableInTouchMode(true);
            backButton.requestFocus();
        }
    }
}
