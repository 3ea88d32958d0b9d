/*
 * Shows a wait-for-opponent screen and then a short countdown into a head-to-head game.
 * setupPlayerViews, called from onCreate, fills the user's own card from the stored profile,
 * starts a 30-second wait timer with a radar animation, and opens a match WebSocket. When a PK
 * info message arrives on the socket callback, it is handed to the main thread through handler.
 * The main thread then fetches the match questions, animates the user's card into the left slot of
 * a versus layout with the opponent on the right, and starts a 3-second countdown. The game opens
 * once the countdown has ended and the questions have arrived, in either order; a timeout, a back
 * press or the opponent leaving ends the screen, and finish clears timers, posted work and the
 * socket listener.
 */
package com.vallenix.ape.zebritz.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.api.ZebritzApi;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.data.question.Question;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;
import com.zensazo.android.common.network.websocket.WebSocketContext;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;
import okhttp3.ws.WebSocket;

import okio.Buffer;

import unnamed.ApiCallback;
import unnamed.AvatarLoader;
import unnamed.BindView;
import unnamed.DefaultMatchWebSocketContext;
import unnamed.DeviceUtils;
import unnamed.EmptyViewConfig;
import unnamed.AnimatorAdapter;
import unnamed.GradeUtils;
import unnamed.LoadingFragment;
import unnamed.PkNavigator;
import unnamed.ProvinceRepository;
import unnamed.SingletonInstance;
import unnamed.SoundManager;
import unnamed.Toast;
import unnamed.UserManager;

public class RandomMatchActivity extends BaseActivity {
    /**
     * Opponent's details from the latest PK info message: written on the socket callback and then
     * read on the main thread by the runnable posted right after. Null until a match is found,
     * which onBackPressed and the countdown's onFinish use to tell the cases apart.
     */
    private MatchWebSocketContext.PKInfoMessage pkInfo;
    private DefaultMatchWebSocketContext matchContext;
    private volatile boolean finished = false;
    private Handler handler;

    /**
     * Set when the versus countdown ends before the questions arrive, so that the question
     * callback starts the game instead of the countdown.
     */
    private boolean pendingStart;
    /**
     * Questions for the current match; null until the fetch in onPkInfoReceived succeeds.
     */
    private List<Question> questions;

    @BindView(R.id.player_container)
    private ViewGroup playerContainer;

    @BindView(R.id.player_image)
    private ImageView playerImage;

    @BindView(R.id.player_name_container)
    private ViewGroup playerNameContainer;

    @BindView(R.id.player_info_container)
    private ViewGroup playerInfoContainer;

    @BindView(R.id.player_bg)
    private View playerBg;

    @BindView(R.id.image_radar)
    private ImageView radarImage;

    @BindView(R.id.image_radar_circle_1)
    private ImageView radarCircle1;

    @BindView(R.id.image_radar_circle_2)
    private ImageView radarCircle2;

    @BindView(R.id.image_radar_circle_3)
    private ImageView radarCircle3;

    @BindView(R.id.versus_players_container)
    private ViewGroup versusPlayersContainer;

    @BindView(R.id.left_player_container)
    private ViewGroup leftPlayerContainer;

    @BindView(R.id.right_player_container)
    private ViewGroup rightPlayerContainer;

    @BindView(R.id.versus)
    private TextView versusText;

    @BindView(R.id.tips)
    private TextView tipsText;

    @BindView(R.id.timer)
    private TextView timerText;

    /**
     * Holds whichever timer is running, either the 30-second wait or the 3-second versus
     * countdown. Each start cancels the one before, so only one ticks at a time.
     */
    private CountDownTimer countDownTimer;
    private ObjectAnimator rotateAnimator;
    private ViewGroup leftPlayerView;
    private ViewGroup rightPlayerView;
    /**
     * Resting Y and X of playerImage, playerNameContainer and playerInfoContainer, in that order,
     * taken before the first versus animation moves them.
     */
    private float[] initialYs;
    private float[] initialXs;
    /**
     * Position and size of the matching views inside leftPlayerView, used as the targets the
     * moving views animate to; filled once by captureInitialPositions.
     */
    private float[] playerImagePos;
    private float[] playerImageSize;
    private float[] playerNamePos;
    private float[] playerInfoPos;
    /**
     * Seconds left in the wait, rounded up, logged with the match event.
     */
    private long remainingSeconds;

    @BindView(R.id.image_back)
    private View backImage;

    @BindView(R.id.game_not_open_container)
    private ViewGroup gameNotOpenContainer;

    @BindView(R.id.rematch_btn)
    private TextView rematchButton;

    /**
     * Set by the wait timer's onFinish so the back press it triggers skips the back-click log;
     * reset each time waiting starts.
     */
    private boolean timedOut;
    /**
     * Set by the versus countdown when the screen stayed paused; onResume reads it to go back to
     * waiting.
     */
    private boolean opponentLeft = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timedOut = false;
        // Logs entry only on a fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState == null) {
            SingletonInstance.getInstance().logEvent("RandomPK", "enter");
        }
        setupPlayerViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // opponentLeft is consumed once. The three moving views go back to their first-match place
        // and show again, the versus layout hides, and waiting starts again.
        if (opponentLeft) {
            opponentLeft = false;
            Toast.showToast("对方已退出");
            if (initialXs != null) {
                playerImage.setX(initialXs[0]);
                playerNameContainer.setX(initialXs[1]);
                playerInfoContainer.setX(initialXs[2]);
                versusPlayersContainer.setVisibility(View.INVISIBLE);
                playerImage.setVisibility(View.VISIBLE);
                playerNameContainer.setVisibility(View.VISIBLE);
                playerInfoContainer.setVisibility(View.VISIBLE);
                versusText.setVisibility(View.INVISIBLE);
                showWaitingState();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_random_match;
    }

    @Override
    protected int getBackgroundResId() {
        return R.color.bg_window;
    }

    /**
     * Keeps a context that is open or opening, so repeated calls don't open a second socket; a
     * context in any other state is replaced with a new one.
     */
    private void startMatchConnection() {
        if (matchContext != null) {
            if (matchContext.isConnected() || matchContext.isConnecting()) {
                return;
            }
        }

        matchContext = new DefaultMatchWebSocketContext();
        matchContext.setListener(new WebSocketContext.SocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {

            }

            @Override
            public void onMessage(Object message) throws IOException {
                // Messages come in on the socket's thread, so UI work is posted to handler to run
                // on the main thread. Message types other than the two below are ignored.
                if (message instanceof MatchWebSocketContext.BaseMessage) {
                    final MatchWebSocketContext.BaseMessage msg = (MatchWebSocketContext.BaseMessage) message;
                    switch (msg.type) {
                        case MatchWebSocketContext.BaseMessage.TYPE_PK_INFO:
                            // Stored before posting so onPkInfoReceived reads the new value.
                            pkInfo = (MatchWebSocketContext.PKInfoMessage) msg;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onPkInfoReceived();
                                }
                            });
                            break;
                        case MatchWebSocketContext.BaseMessage.TYPE_OPPONENT_LEAVE_ROOM:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.showToast("对手退出了房间");
                                    // Closes the socket before finishing; finish itself only
                                    // detaches the listener.
                                    matchContext.close();
                                    finish();
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onFailure(IOException e, Response response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onPing(boolean fromClient) {

            }

            @Override
            public void onPong(Buffer buffer) {

            }

            @Override
            public void onConnecting(int waitSecond) {

            }

            @Override
            public void onClosed(int code, String reason) {

            }
        });
        matchContext.connect();
    }

    private void onPkInfoReceived() {
        // The wait timer is cancelled, then the question fetch, the versus animation and the
        // 3-second countdown all start here. The fetch and the countdown race, and whichever ends
        // second starts the game.
        new ZebritzFrogData("/event", "RandomPK", "success")
                .extra("pkId", pkInfo.pkId)
                .extra("second", remainingSeconds)
                .log();
        ZebritzApi.buildGetPkQuestionsCall(pkInfo.pkId).enqueue(new ApiCallback<List<Question>>() {
            @Override
            public void onSuccess(@Nullable List<Question> data) {
                super.onSuccess(data);
                questions = data;
                // If the countdown already ended and set pendingStart, the game starts here; while
                // the countdown still runs, the questions are only stored for onFinish. Nothing
                // starts once the host is disabled.
                if (!helper.isHostDisabled() && pendingStart) {
                    startPkGame();
                }
            }
        });
        // Stops the 30-second wait so its onFinish can't time the match out.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        SoundManager.playMatchSound();
        animateToVersus();
        tipsText.setText("");
        SoundManager.getInstance().stopBgm();
        // Ticks every 100 ms for 3 seconds.
        countDownTimer = new CountDownTimer(3000, 100) {
            // Last whole second heard, starting at 0, so a tick sound plays on each change of
            // second: at 2, 1 and 0.
            private int lastSecond;
            boolean readyForStart = true;

            @Override
            public void onTick(long millisUntilFinished) {
                // readyForStart stays true only while every tick so far found the activity paused.
                // If that holds until under 600 ms remain, the countdown is cancelled on the main
                // thread and opponentLeft is set, so onResume returns the screen to waiting
                // instead of the game starting in the background.
                readyForStart = readyForStart &&  getActivity().isPaused();
                if (readyForStart && millisUntilFinished < 600) {
                    readyForStart = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            opponentLeft = true;
                        }
                    });
                }

                // Shows the second rounded up: 2950 ms gives 3 and 950 ms gives 1.
                timerText.setText(String.valueOf(millisUntilFinished / 1000 + 1));
                // The cast applies to millisUntilFinished before the division, so 1950 ms gives
                // second 1.
                int second = (int)millisUntilFinished / 1000;
                if (lastSecond != second) {
                    lastSecond = second;
                    SoundManager.playCountdownSound();
                }
            }

            @Override
            public void onFinish() {
                // Without an opponent name the match can't be shown, so the screen backs out and
                // closes the socket.
                if (pkInfo == null || pkInfo.name == null) {
                    onBackPressed();
                } else if (questions != null) {
                    startPkGame();
                } else {
                    // When the questions are still pending, a loading fragment covers the screen
                    // and pendingStart lets the fetch callback start the game.
                    LoadingFragment fragment = new LoadingFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "loading").commitAllowingStateLoss();
                    pendingStart = true;
                }
            }
        }.start();
    }

    private void startPkGame() {
        // Needs both the opponent and the questions; this guards the call coming from the fetch
        // callback.
        if (pkInfo == null || questions == null) {
            return;
        }
        // PK_START is sent here, before handing pkInfo and the questions to the game screen; the
        // server's PK_START_ACK then closes the context.
        matchContext.sendPkStart();
        new ZebritzFrogData("/event", "CountdownRandom", "success")
                .extra("pkId", pkInfo.pkId).log();
        SoundManager.playStartSound();
        PkNavigator.startGame(getActivity(), true, pkInfo, questions);
        // Finishing after the game screen is launched clears this screen's timer, posted work and
        // socket listener.
        finish();
    }

    private void animateToVersus() {
        // The resting X and Y of the three moving views are captured only on the first match.
        // onResume uses them to move them back after a cancelled match.
        if (initialXs == null) {
            initialXs = new float[]{
                    playerImage.getX(),
                    playerNameContainer.getX(),
                    playerInfoContainer.getX(),
            };
            initialYs = new float[]{playerImage.getY(), playerNameContainer.getY(), playerInfoContainer.getY()};
        }

        // The opponent's card is bound now, while versusPlayersContainer is still hidden, so the
        // card is already filled when the versus layout appears.
        bindPlayer(rightPlayerView, pkInfo, R.drawable.shape_orange_circle);
        int topOffset = getTopOffset();
        // Does nothing if the targets were captured at first layout; otherwise it reads them now.
        captureInitialPositions();

        // Each moving view goes from where it is to its counterpart in leftPlayerView, shifted
        // down by topOffset and nudged by fixed dp amounts. All run for 300 ms in parallel, and
        // moveImageX is started last, after its end listener is attached.
        ObjectAnimator moveImageX = ObjectAnimator.ofFloat(playerImage,
                "X", playerImage.getX(), playerImagePos[0] + EmptyViewConfig.dpToPx(22)).setDuration(300);
        ObjectAnimator moveImageY = ObjectAnimator.ofFloat(playerImage,
                "Y", playerImage.getY(), playerImagePos[1] + topOffset - EmptyViewConfig.dpToPx(12)).setDuration(300);
        moveImageY.start();
        // Scale is the target size over the current size: a 240 px wide image going to a 120 px
        // slot scales to 0.5.
        ObjectAnimator scaleImageX = ObjectAnimator.ofFloat(playerImage,
                "ScaleX", playerImage.getScaleX(), playerImageSize[0] / playerImage.getWidth())
                .setDuration(300);
        scaleImageX.start();
        ObjectAnimator scaleImageY = ObjectAnimator.ofFloat(playerImage,
                "ScaleY", playerImage.getScaleY(), playerImageSize[1] / playerImage.getHeight())
                .setDuration(300);
        scaleImageY.start();

        ObjectAnimator moveNameX = ObjectAnimator.ofFloat(playerNameContainer,
                "X", playerNameContainer.getX(), playerNamePos[0] + EmptyViewConfig.dpToPx(36)).setDuration(300);
        moveNameX.start();
        ObjectAnimator moveNameY = ObjectAnimator.ofFloat(playerNameContainer,
                "Y", playerNameContainer.getY(), playerNamePos[1] + topOffset).setDuration(300);
        moveNameY.start();

        ObjectAnimator moveInfoX = ObjectAnimator.ofFloat(playerInfoContainer,
                "X", playerInfoContainer.getX(), playerInfoPos[0] + EmptyViewConfig.dpToPx(36)).setDuration(300);
        moveInfoX.start();
        ObjectAnimator moveInfoY = ObjectAnimator.ofFloat(playerInfoContainer,
                "Y", playerInfoContainer.getY(), playerInfoPos[1] + topOffset).setDuration(300);
        moveInfoY.start();

        // The waiting background fades out in the same 300 ms; showWaiting sets its alpha back to
        // 1.
        ObjectAnimator bgHider = ObjectAnimator.ofFloat(playerBg, "alpha", 1, 0)
                .setDuration(300);
        bgHider.start();

        moveImageX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the move ends, the real versus layout takes over and the moved views are
                // hidden with GONE; onResume makes them visible again if the match is dropped.
                versusPlayersContainer.setVisibility(View.VISIBLE);
                leftPlayerView.setVisibility(View.VISIBLE);
                versusText.setVisibility(View.VISIBLE);

                playerImage.setVisibility(View.GONE);
                playerNameContainer.setVisibility(View.GONE);
                playerInfoContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        moveImageX.start();
    }

    @Override
    public void onBackPressed() {
        // A timeout has already logged its own event, so the back-click log is skipped then. Which
        // click is logged depends on whether an opponent was found.
        if (!timedOut) {
            if (pkInfo != null) {
                new ZebritzFrogData("/click", "CountdownRandom", "back")
                        .extra("pkId", pkInfo.pkId).log();
            } else {
                SingletonInstance.getInstance().logClick("RandomPK", "back");
            }
        }

        // Null when setupPlayerViews returned early without a profile.
        if (matchContext != null) {
            matchContext.close();
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The cleanup runs after super.finish, which only asks for the activity to close. Removing
        // all handler callbacks drops any pending PK info, opponent-left or countdown-cancel
        // runnable, and clearing the listener detaches this screen from the context.
        super.finish();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (matchContext != null) {
            matchContext.setListener(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The radar's endless turn ends with the screen; its circles stop looping once the host
        // is disabled.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Fills a player card with avatar, name, province and grade, looking each view up by id inside
     * container.
     */
    private void bindPlayer(ViewGroup container, MatchWebSocketContext.PKInfoMessage personInfo, int circleBackgroundResId) {
        // Nothing is bound without a container or a player.
        if (container == null || personInfo == null) {
            return;
        }
        AsyncRoundImageView image = (AsyncRoundImageView)container.findViewById(R.id.player_image);
        AvatarLoader.load(image, personInfo.avatarId, 0);
        // Zero keeps the layout's own circle background.
        if (circleBackgroundResId != 0) {
            ImageView circle = (ImageView) container.findViewById(R.id.player_circle);
            if (circle != null) {
                circle.setBackgroundResource(circleBackgroundResId);
            }
        }
        ((TextView)container.findViewById(R.id.player_name)).setText(personInfo.name);
        ((TextView)container.findViewById(R.id.player_province)).setText(ProvinceRepository.getProvinceName(personInfo.provinceId));
        String gradeName = "";
        // A positive graduation year names the grade directly; otherwise the grade comes from the
        // school year derived from birth year and month.
        if (personInfo.graduationYear > 0) {
            gradeName = GradeUtils.getGradeNameOfYear(personInfo.graduationYear);
        } else {
            gradeName = GradeUtils.getGradeNameOfYear(GradeUtils.getTermStartYear(personInfo.birthYear, personInfo.birthMonth));
        }
        ((TextView)container.findViewById(R.id.player_grade)).setText(gradeName);
    }

    private void setupPlayerViews() {
        // handler is created before the profile check, so it exists even when setup stops early.
        handler = new Handler();
        Profile profile = UserManager.getInstance().getProfile();
        // Without a profile the screen fills no cards, starts no wait timer and opens no socket.
        if (profile == null) {
            return;
        }
        // The user's own details are copied into a PKInfoMessage so that bindPlayer fills every
        // card from the same type.
        MatchWebSocketContext.PKInfoMessage selfMessage = new MatchWebSocketContext.PKInfoMessage();
        selfMessage.name = profile.name;
        selfMessage.userId = UserManager.getInstance().getUserId();
        selfMessage.provinceId = profile.provinceId;
        selfMessage.avatarId = profile.avatarId;
        selfMessage.birthYear = profile.birthYear;
        selfMessage.birthMonth = profile.birthMonth;
        selfMessage.birthDay = profile.birthDay;
        selfMessage.graduationYear = profile.getGraduationYear();

        // 左侧玩家
        leftPlayerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_random_match_player, leftPlayerContainer, false);
        bindPlayer(leftPlayerView, selfMessage, R.drawable.shape_blue_circle);
        leftPlayerView.setVisibility(View.INVISIBLE);

        // 右侧玩家
        rightPlayerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_random_match_player, rightPlayerContainer, false);

        // The cards were inflated with attachToRoot false and are added here, so each container's
        // layout params apply and the inflate call returns the card itself.
        leftPlayerContainer.addView(leftPlayerView);
        rightPlayerContainer.addView(rightPlayerView);

        // playerContainer holds the moving views, so they show the user's own details before and
        // during the versus animation.
        bindPlayer(playerContainer, selfMessage, 0);

        // Density 240 dpi is the high-density bucket; at or below it the versus layout's top
        // margin takes the smaller getTopOffset value and the tips move to 50 dp.
        boolean lowResolution = DeviceUtils.getDisplayMetrics().densityDpi <= 240;
        if (lowResolution) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)versusPlayersContainer.getLayoutParams();
            layoutParams.topMargin = getTopOffset();

            LinearLayout.LayoutParams tipsLayoutParams = (LinearLayout.LayoutParams)tipsText.getLayoutParams();
            tipsLayoutParams.topMargin = EmptyViewConfig.dpToPx(50);
        }

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Shows the wait again and restarts its timer; the socket is not reopened here.
        rematchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showWaitingState();
            }
        });

        // Runs once after the first layout pass, when the left card has real sizes, then removes
        // itself.
        playerNameContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustPlayerWidths();
                        playerNameContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

        // The wait timer and radar start before the socket connects, so the countdown also covers
        // the connect time.
        showWaitingState();
        startMatchConnection();
    }

    /*
     * 根据昵称长度自动调整容器的宽度
     */
    private void adjustPlayerWidths() {
        // Positions are read here because this is the first point where leftPlayerView is laid
        // out; later calls keep these values.
        captureInitialPositions();
        // 昵称容器
        playerNameContainer.getLayoutParams().width = leftPlayerView.findViewById(R.id.player_name_container).getWidth();
        // 信息容器（省份、学段）
        playerInfoContainer.getLayoutParams().width = leftPlayerView.findViewById(R.id.player_info_container).getWidth();
        // Setting the changed params back requests a new layout with the new widths.
        playerNameContainer.setLayoutParams(playerNameContainer.getLayoutParams());
        playerInfoContainer.setLayoutParams(playerInfoContainer.getLayoutParams());
    }

    private void captureInitialPositions() {
        // Values are taken only once: all three arrays being set means done. playerImageSize is
        // set together with playerImagePos, so it is not checked.
        if (leftPlayerView == null || (playerImagePos != null
                && playerNamePos != null && playerInfoPos != null)) {
            return;
        }
        ImageView imageView = (ImageView)leftPlayerView.findViewById(R.id.player_image);
        ViewGroup nameContainer = (ViewGroup)leftPlayerView.findViewById(R.id.player_name_container);
        ViewGroup infoContainer = (ViewGroup)leftPlayerView.findViewById(R.id.player_info_container);
        // getX and getY are relative to each view's own parent, so callers add topOffset to place
        // the moving views.
        playerImagePos = new float[] {imageView.getX(), imageView.getY()};
        playerImageSize = new float[] {imageView.getWidth(), imageView.getHeight()};

        playerNamePos = new float[] {nameContainer.getX(), nameContainer.getY()};
        playerInfoPos = new float[] {infoContainer.getX(), infoContainer.getY()};
    }

    private void showWaitingState() {
        showWaiting(0);
    }

    private void showWaiting(long countDown) {
        // Y goes back to the first-match values; before any match initialYs is null and nothing
        // moves.
        applyPositions(true);
        if (countDown > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, countDown);
        }
        rematchButton.setVisibility(View.GONE);
        gameNotOpenContainer.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText("等待匹配");
        // Undoes the fade from animateToVersus.
        playerBg.setAlpha(1);
        startRadarAnimation();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Reset to full so that a match found before the first tick logs 30.
        remainingSeconds = 30;
        timedOut = false;
        countDownTimer = new CountDownTimer(30000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 29,950 ms shows 30 and 50 ms shows 1.
                remainingSeconds = millisUntilFinished / 1000 + 1;
                timerText.setText(String.valueOf(remainingSeconds));
            }

            @Override
            public void onFinish() {
                SingletonInstance.getInstance().logEvent("RandomPK", "timeout");
                // Set before onBackPressed so that call skips the back-click log.
                timedOut = true;
                Toast.showToast("未找到可以与你匹配的对手");
                onBackPressed();
            }
        }.start();
    }

    private void startRadarAnimation() {
        // The radar runs from the first wait until the screen is destroyed; a later wait keeps it.
        if (rotateAnimator != null) {
            return;
        }
        // One turn every 2 s, linear and endless, so the speed stays even across repeats.
        rotateAnimator = ObjectAnimator.ofFloat(radarImage, "rotation", 0, 360)
                .setDuration(2000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();

        // Each circle fades up and back down over 2 s; the three circles use different alpha
        // ranges.
        AnimatorSet circleAnimator = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(radarCircle1, "alpha", 0.1f, 0.6f)
                .setDuration(1000);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(radarCircle1, "alpha", 0.6f, 0.1f)
                .setDuration(1000);
        circleAnimator.playSequentially(animator1, animator2);
        // One listener is shared by all three sets; it restarts whichever set ended, until the
        // host is disabled.
        AnimatorAdapter loopAnimator = new AnimatorAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!helper.isHostDisabled()) {
                    animation.start();
                }
            }
        };
        circleAnimator.addListener(loopAnimator);
        circleAnimator.start();

        AnimatorSet circleAnimator2 = new AnimatorSet();
        animator1 = ObjectAnimator.ofFloat(radarCircle2, "alpha", 0.2f, 0.8f)
                .setDuration(1000);
        animator2 = ObjectAnimator.ofFloat(radarCircle2, "alpha", 0.8f, 0.2f)
                .setDuration(1000);
        circleAnimator2.playSequentially(animator1, animator2);
        circleAnimator2.addListener(loopAnimator);
        circleAnimator2.start();

        AnimatorSet circleAnimator3 = new AnimatorSet();
        animator1 = ObjectAnimator.ofFloat(radarCircle3, "alpha", 0.4f, 1f)
                .setDuration(1000);
        animator2 = ObjectAnimator.ofFloat(radarCircle3, "alpha", 1f, 0.4f)
                .setDuration(1000);
        circleAnimator3.playSequentially(animator1, animator2);
        circleAnimator3.addListener(loopAnimator);
        circleAnimator3.start();

    }

    private void applyPositions(boolean initial) {
        // true restores the first-match Y values; false puts the views at their versus Y, the card
        // positions plus topOffset.
        if (initial) {
            if (initialYs != null) {
                playerImage.setY(initialYs[0]);
                playerNameContainer.setY(initialYs[1]);
                playerInfoContainer.setY(initialYs[2]);
            }
        } else {
            int topOffset = getTopOffset();
            captureInitialPositions();

            playerImage.setY(playerImagePos[1] + topOffset);
            playerNameContainer.setY(playerNamePos[1] + topOffset);
            playerInfoContainer.setY(playerInfoPos[1] + topOffset);
        }
    }

    /**
     * 低分辨率设备使用较小的顶部偏移
     */
    private int getTopOffset() {
        // Returns 121 dp normally and 20 dp at 240 dpi or below, the same value setupPlayerViews
        // gives the versus layout's top margin on such devices.
        int topOffset = EmptyViewConfig.dpToPx(121);
        boolean lowResolution = DeviceUtils.getDisplayMetrics().densityDpi <= 240;
        if (!lowResolution) {
            return topOffset;
        }
        topOffset = EmptyViewConfig.dpToPx(20);
        return topOffset;
    }
}
