/*
 * Shows a result-sharing page that slides up over a container. It previews either a solo result or
 * a combat result against an opponent, above a set of snapshot images, and gives the share panel a
 * ShareListener that renders and sends the share image. newInstance packs the result into
 * arguments and show adds the page with a dismiss callback. onActivityCreated reads the arguments
 * back, then bindViews lays out one of the two variants. Layout scaling and snapshot building run
 * in a Runnable posted after layout, so measured widths are available. Snapshot bitmaps live in
 * ShareImageHelper and are cleared when the page is destroyed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.frog.ZebritzFrogData;
import com.vallenix.ape.zebritz.ui.ShareView;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;
import com.zensazo.android.common.base.activity.YtkActivity;

/**
 * The result fields are reloaded from getArguments() every time the activity is created, including
 * after a restore. The arguments therefore have to hold every value the page shows.
 */
public class ResultShareFragment extends BaseFragment2 {
    private static final String TAG = ResultShareFragment.class.getSimpleName();
    /**
     * Each key is prefixed with the simple class name, giving for example
     * "ResultShareFragment.keypoint_id", so these entries stay distinct from other Bundle keys.
     */
    private static final String KEY_KEYPOINT_ID = TAG + ".keypoint_id";
    private static final String KEY_TITLE = TAG + ".title";
    private static final String KEY_TIME = TAG + ".time";
    private static final String KEY_SCORE = TAG + ".score";
    private static final String KEY_NEW_RECORD = TAG + ".new_record";
    private static final String KEY_COMBAT = TAG + ".combat";
    private static final String KEY_OPP_INFO = TAG + ".opp_info";
    private static final String KEY_DUAL_COL = TAG + ".dual_col";

    @ViewInject(id = R.id.text_opp_province)
    TextView textOppProvince;
    @ViewInject(id = R.id.text_opp_grade)
    TextView textOppGrade;
    @ViewInject(id = R.id.text_time)
    TextView textTime;
    @ViewInject(id = R.id.text_title)
    TextView textTitle;
    @ViewInject(id = R.id.share_container)
    ViewGroup shareContainer;
    @ViewInject(id = R.id.snapshot_container)
    LinearLayout snapshotContainer;
    @ViewInject(id = R.id.snapshot_container_1)
    LinearLayout snapshotContainer1;
    @ViewInject(id = R.id.snapshot_container_2)
    LinearLayout snapshotContainer2;

    @ViewInject(id = R.id.share_view)
    ShareView shareView;
    /**
     * Package-private because ShareListener reads it when logging clicks.
     */
    int keyPoint;
    private String title;
    private int time;
    private int score;
    private boolean newRecord;
    private boolean combat;
    @ViewInject(id = R.id.container)
    ViewGroup container;
    /**
     * Opponent info, or null when none was passed in; it travels through the Bundle as JSON.
     */
    private MatchWebSocketContext.PKInfoMessage pkInfo;
    /**
     * When true, buildSnapshots splits the snapshots into two columns instead of one.
     */
    private boolean dualCol;
    /**
     * Set only by show(). It stays null when the fragment is added some other way or recreated by
     * the system, and the back handler then falls back to removing by tag.
     */
    private DismissCallback dismissCallback;

    @ViewInject(id = R.id.scroll_preview)
    ScrollView scrollPreview;
    @ViewInject(id = R.id.preview_container)
    ViewGroup previewContainer;
    @ViewInject(id = R.id.congrats_container)
    ViewGroup congratsContainer;
    @ViewInject(id = R.id.image_congrats)
    ImageView imageCongrats;
    @ViewInject(id = R.id.avatar_container)
    ViewGroup avatarContainer;
    @ViewInject(id = R.id.image_avatar_back)
    ImageView imageAvatarBack;
    @ViewInject(id = R.id.image_avatar)
    AsyncRoundImageView imageAvatar;
    @ViewInject(id = R.id.image_banner)
    ImageView imageBanner;
    @ViewInject(id = R.id.text_name)
    TextView textName;
    @ViewInject(id = R.id.user_info_container)
    ViewGroup userInfoContainer;
    @ViewInject(id = R.id.text_province)
    TextView textProvince;
    @ViewInject(id = R.id.text_dot)
    TextView textDot;
    @ViewInject(id = R.id.text_grade)
    TextView textGrade;
    @ViewInject(id = R.id.score_container)
    ViewGroup scoreContainer;
    @ViewInject(id = R.id.text_score)
    TextView textScore;
    @ViewInject(id = R.id.text_score_ti)
    TextView textScoreTi;
    @ViewInject(id = R.id.text_opp_score)
    TextView textOppScore;

    @ViewInject(id = R.id.pk_info_container)
    ViewGroup pkInfoContainer;
    @ViewInject(id = R.id.image_me_avatar)
    AsyncRoundImageView imageMeAvatar;
    @ViewInject(id = R.id.text_me_name)
    TextView textMeName;
    @ViewInject(id = R.id.text_me_province)
    TextView textMeProvince;
    @ViewInject(id = R.id.text_me_grade)
    TextView textMeGrade;
    @ViewInject(id = R.id.image_opp_avatar)
    AsyncRoundImageView imageOppAvatar;
    @ViewInject(id = R.id.image_opp_crown)
    ImageView imageOppCrown;
    @ViewInject(id = R.id.text_opp_name)
    TextView textOppName;

    /**
     * Written by ShareListener each time it renders a channel's image, and read back for the
     * WeChat thumbnail.
     */
    Bitmap shareBitmap = null;

    /**
     * A single delegate per page, wired to shareView at the end of bindViews.
     */
    private ShareView.ShareDelegate shareListener = new ShareListener(
            this);

    public static ResultShareFragment newInstance(int keyPoint, String title, int time,
                                                  int score, boolean newRecord, boolean combat,
                                                  MatchWebSocketContext.PKInfoMessage pkInfo, boolean dualCol) {
        ResultShareFragment fragment = new ResultShareFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_KEYPOINT_ID, keyPoint);
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_TIME, time);
        args.putInt(KEY_SCORE, score);
        args.putBoolean(KEY_NEW_RECORD, newRecord);
        args.putBoolean(KEY_COMBAT, combat);
        // The JSON is stored only for a non-null pkInfo, so the key stays absent otherwise and
        // pkInfo is left null on load.
        if (pkInfo != null) {
            args.putString(KEY_OPP_INFO, pkInfo.writeJson());
        }
        args.putBoolean(KEY_DUAL_COL, dualCol);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(final FragmentManager manager, int root, final ResultShareFragment fragment) {
        fragment.setDismissCallback(new DismissCallback() {
            @Override
            public void onDismiss() {
                // Removes the fragment by its simple class name, the same tag add() uses, so the
                // callback finds the fragment it was created for.
                ResultShareFragment.dismiss(manager, fragment.getClass().getSimpleName());
            }
        });
        add(manager, root, fragment);
    }

    /**
     * Adds the page, or a share panel (SharePanelFragment), to the container root, sliding up,
     * under its simple class name as tag.
     */
    static void add(FragmentManager manager, int root, Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.view_in_bottom_up, 0);
        transaction.add(root, fragment, fragment.getClass().getSimpleName());
        // commitNow runs the transaction synchronously, so the fragment is attached when add
        // returns. Allowing state loss keeps the call from throwing after the activity has saved
        // its state.
        transaction.commitNowAllowingStateLoss();
    }

    public static void dismiss(final FragmentManager manager, String tag) {
        FragmentTransaction tx = manager.beginTransaction();
        // Only the exit animation is set, so removal slides the page down while the pop animations
        // stay empty.
        tx.setCustomAnimations(0, R.anim.view_out_top_down, 0, 0);
        tx.remove(manager.findFragmentByTag(tag));
        // Unlike add(), removal is committed asynchronously and happens on a later main-thread
        // pass.
        tx.commitAllowingStateLoss();
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same keys and values as newInstance, so the saved Bundle mirrors the
        // arguments.
        outState.putInt(KEY_KEYPOINT_ID, keyPoint);
        outState.putString(KEY_TITLE, title);
        outState.putInt(KEY_TIME, time);
        outState.putInt(KEY_SCORE, score);
        outState.putBoolean(KEY_NEW_RECORD, newRecord);
        outState.putBoolean(KEY_COMBAT, combat);
        if (pkInfo != null) {
            outState.putString(KEY_OPP_INFO, pkInfo.writeJson());
        }
        outState.putBoolean(KEY_DUAL_COL, dualCol);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        keyPoint = getArguments().getInt(KEY_KEYPOINT_ID);
        title = getArguments().getString(KEY_TITLE);
        time = getArguments().getInt(KEY_TIME);
        score = getArguments().getInt(KEY_SCORE);
        newRecord = getArguments().getBoolean(KEY_NEW_RECORD);
        combat = getArguments().getBoolean(KEY_COMBAT);
        // The key is absent when newInstance received a null pkInfo, so pkInfo then stays null and
        // the opponent views keep their layout defaults.
        if (getArguments().getString(KEY_OPP_INFO) != null) {
            pkInfo = JsonUtils.fromJson(getArguments().getString(KEY_OPP_INFO),
                    MatchWebSocketContext.PKInfoMessage.class);
        }
        dualCol = getArguments().getBoolean(KEY_DUAL_COL);

        // The enter event is logged only on first creation, not when the page is recreated from
        // saved state.
        if (savedInstanceState == null) {
            new ZebritzFrogData("/event", "ResultShare", "enter")
                    .extra("keyPoint", keyPoint)
                    .extra("resultShareType", getShareType())
                    .log();
        }
        // bindViews runs here because it needs the fields loaded above and the hosting
        // YtkActivity.
        bindViews();
    }

    /**
     * Combat wins over a new record: combat gives 2 whatever newRecord is, a new record alone
     * gives 1, and neither gives 0.
     */
    final int getShareType() {
        return combat ? 2 : newRecord ? 1 : 0;
    }

    private void bindViews() {
        // Always consumes the back press and closes the page: through the dismiss callback that
        // show() sets, or, for a page restored without it, under its own tag.
        getYtkActivity().addBackPressHandler(new YtkActivity.BackPressHandler() {
            @Override
            public boolean handleBackPressed() {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                } else {
                    dismiss(getFragmentManager(), getTag());
                }
                return true;
            }
        });

        ShareChannels.updateAvailability(
                ShareChannels.getDefaultSelected(), getActivity());

        // Fonts are applied to whole containers as well as single views, which covers the text
        // views they hold.
        FontManager.applyFont(shareView);
        FontManager.applyFont(textName);
        FontManager.applyFont(userInfoContainer);
        FontManager.applyFont(textTime);
        FontManager.applyFont(textTitle);

        // The combat layout hides the solo header (avatar, banner, name, user info, time and
        // title) and shows the opponent block and the opponent score.
        if (combat) {
            avatarContainer.setVisibility(View.GONE);
            imageBanner.setVisibility(View.GONE);
            textName.setVisibility(View.GONE);
            userInfoContainer.setVisibility(View.GONE);
            textTime.setVisibility(View.GONE);
            textTitle.setVisibility(View.GONE);

            textOppScore.setVisibility(View.VISIBLE);
            FontManager.applyFont(pkInfoContainer);

            imageCongrats.setImageResource(R.drawable.share_victory);
            ((FrameLayout.LayoutParams)shareContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(203);

            ((LinearLayout.LayoutParams)scoreContainer.getLayoutParams()).topMargin = DimenUtils.dpToPx(36);

            ((LinearLayout.LayoutParams)textScore.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams)textScore.getLayoutParams()).width = DimenUtils.dpToPx(110);

            ((LinearLayout.LayoutParams)textScoreTi.getLayoutParams()).leftMargin = 0;

            ((LinearLayout.LayoutParams)textOppScore.getLayoutParams()).width = DimenUtils.dpToPx(110);

            // The score row becomes two 110dp columns with zero left margins around a " : "
            // separator. The left number is right-aligned and the right number left-aligned, so
            // both sit against the colon.
            textScore.setText(String.valueOf(score));
            textScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            textScore.setGravity(Gravity.RIGHT);
            textScoreTi.setText(" : ");
            textScoreTi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            // The right-hand number is filled from the time field.
            textOppScore.setText(String.valueOf(time));
            textOppScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            textOppScore.setGravity(Gravity.LEFT);

            // Without a profile, the player's side keeps the layout's defaults.
            Profile profile = UserManager.getInstance().getProfile();
            if (profile != null) {
                textMeName.setText(profile.name);
                textMeProvince.setText(profile.getProvinceName());
                textMeGrade.setText(profile.getGradeString());
                AvatarLoader.load(imageMeAvatar, profile, 0);
            }
            if (pkInfo != null) {
                // INVISIBLE rather than GONE keeps the crown's space, so the opponent column lines
                // up with the player's.
                imageOppCrown.setVisibility(View.INVISIBLE);
                textOppName.setText(pkInfo.name);
                textOppProvince.setText(ProvinceRepository.getProvinceName(pkInfo.provinceId));
                textOppGrade.setText(GradeUtils.getGradeNameOfYear(pkInfo.graduationYear));
                AvatarLoader.load(imageOppAvatar, pkInfo.avatarId, 0);
            }

            // Posting defers the work until after layout, when getWidth() returns real sizes
            // instead of 0.
            scrollPreview.post(new Runnable() {
                @Override
                public void run() {
                    // The scale compares the image's measured width with 375dp. At density 3,
                    // dpToPx(375) = 1125, so a 1080px-wide image gives 0.96, and the 609px margin
                    // (203dp) becomes 584. The *= on an int field truncates the result.
                    float widthScale =
                            (float) imageCongrats.getWidth() / DimenUtils.dpToPx(375);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                            shareContainer.getLayoutParams();
                    layoutParams.topMargin *= widthScale;
                    previewContainer.requestLayout();

                    // Snapshots are built only after the margins are adjusted, because
                    // buildSnapshots also reads measured widths.
                    buildSnapshots();
                }
            });

        } else {
            // The solo layout hides the opponent block and picks the banner by newRecord.
            FontManager.applyFont(textScoreTi);

            pkInfoContainer.setVisibility(View.GONE);
            imageCongrats.setImageResource(R.drawable.share_success);
            imageBanner.setImageResource(newRecord ?
                    R.drawable.share_new_record_banner : R.drawable.share_success_banner);
            Profile profile = UserManager.getInstance().getProfile();
            if (profile != null) {
                textDot.setVisibility(View.VISIBLE);
                textGrade.setVisibility(View.VISIBLE);
                textName.setText(profile.name);
                textProvince.setText(profile.getProvinceName());
                textGrade.setText(profile.getGradeString());
                AvatarLoader.load(imageAvatar, profile, 0);
            } else {
                // visitor
                textDot.setVisibility(View.GONE);
                // Hiding the dot and grade leaves only the user id next to the placeholder name.
                textGrade.setVisibility(View.GONE);

                textName.setText("未注册用户");
                textProvince.setText("ID: " + UserManager.getInstance().getUserId());
                imageAvatar.setImageResource(R.drawable.zebritz_avatar);
            }

            // The time is shown in seconds as part of the challenge label, and the title is set as
            // given.
            textTime.setText(time + "秒限时挑战");
            textScore.setText(String.valueOf(score));
            textTitle.setText(title);

            scrollPreview.post(new Runnable() {
                @Override
                public void run() {
                    // getLineCount() is valid only after layout. A title that wraps onto a second
                    // line is shrunk to 16dp.
                    if (textTitle.getLineCount() > 1) {
                        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }

                    // Scale the header views to the actual width of the congrats image
                    float widthScale =
                            (float) imageCongrats.getWidth() / DimenUtils.dpToPx(375);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                            imageBanner.getLayoutParams();
                    // The banner and both avatar layers are resized from their own measured sizes
                    // by the same factor, so they keep their proportions. All their margins shrink
                    // together as well.
                    layoutParams.width = (int) (imageBanner.getWidth() * widthScale);
                    layoutParams.height = (int) (imageBanner.getHeight() * widthScale);
                    layoutParams.topMargin *= widthScale;
                    FrameLayout.LayoutParams bgLayout = (FrameLayout.LayoutParams)
                            imageAvatarBack.getLayoutParams();
                    bgLayout.width = (int) (imageAvatarBack.getWidth() * widthScale);
                    bgLayout.height = (int) (imageAvatarBack.getHeight() * widthScale);
                    FrameLayout.LayoutParams avatarLayout = (FrameLayout.LayoutParams)
                            imageAvatar.getLayoutParams();
                    avatarLayout.width = (int) (imageAvatar.getWidth() * widthScale);
                    avatarLayout.height = (int) (imageAvatar.getHeight() * widthScale);
                    FrameLayout.LayoutParams avatarContainerLayout = (FrameLayout.LayoutParams)
                            avatarContainer.getLayoutParams();
                    avatarContainerLayout.topMargin *= widthScale;
                    FrameLayout.LayoutParams shareContainerLayout = (FrameLayout.LayoutParams)
                            shareContainer.getLayoutParams();
                    shareContainerLayout.topMargin *= widthScale;
                    // requestLayout is needed because editing LayoutParams in place does not
                    // trigger a new layout pass by itself.
                    avatarContainer.requestLayout();
                    congratsContainer.requestLayout();
                    previewContainer.requestLayout();

                    // Called only after the scaled header margins are set, mirroring the combat
                    // branch.
                    buildSnapshots();
                }
            });
        }

        shareView.setDelegate(shareListener);
        // A clickable root consumes touches, so taps on the page do not reach the views beneath
        // it.
        container.setClickable(true);
    }

    /**
     * Returns false only on OutOfMemoryError. Any other Throwable is logged and still yields true,
     * leaving whatever snapshots were added so far.
     */
    private boolean buildSnapshots() {
        float widthScale =
                (float) imageCongrats.getWidth() / 750;
        try {
            // Previous snapshots are released before new ones are fetched, so a repeated build
            // does not hold two sets.
            ShareImageHelper.clearSnapshots();
            Bitmap[] snapshots = ShareImageHelper.getSnapshots(getActivity());
            int len = snapshots.length;
            if (dualCol) {
                // Two columns use a scale computed to fit the snapshot container's width, rather
                // than the raw width scale.
                float scale = ShareImageHelper.computeScale(snapshots,
                        widthScale,
                        snapshotContainer.getWidth());
                // The odd snapshot goes to the first column. With 5 snapshots, mid = 2 and n = 1,
                // so column 1 gets indices 0 to 2 and column 2 gets 3 and 4.
                int mid = len / 2;
                int n = len % 2;
                ShareImageHelper.addBitmaps(getActivity(), snapshotContainer1, snapshots, scale, 0, mid + n);
                ShareImageHelper.addBitmaps(getActivity(), snapshotContainer2, snapshots, scale, mid + n, len);
            } else {
                // Old children are removed first so a rebuild does not append a second copy of the
                // snapshots.
                snapshotContainer.removeAllViews();
                snapshotContainer.setOrientation(LinearLayout.VERTICAL);
                snapshotContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                ShareImageHelper.addBitmaps(getActivity(), snapshotContainer, snapshots, widthScale, 0, len);
            }
        } catch (OutOfMemoryError e) {
            Logger.error(this, e);
            Toast.showToastWithFlag("分享内容过多", false);
            // The back press is posted instead of called directly, so the page closes after the
            // current Runnable has returned.
            container.post(new Runnable() {
                @Override
                public void run() {
                    getYtkActivity().onBackPressed();
                }
            });
            return false;
        } catch (Throwable e) {
            Logger.error(this, e);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the snapshot bitmaps held by ShareImageHelper once the page is gone.
        ShareImageHelper.clearSnapshots();
    }

    final String getShareText() {
        // An empty url leaves only the fixed text and trailing address in the message.
        return buildShareText("");
    }

    /**
     * Combat is checked before newRecord, matching getShareType. time fills the first %d and score
     * the second, and url is inserted just before the trailing address, as in the "@" handle
     * ShareListener passes for other apps.
     */
    String buildShareText(String url) {
        return combat ?
                String.format("我在星河算术成功PK对手，赢得胜利，%d秒挑战%d题，快来挑战我吧！%s http://share.example/app",
                        time, score, url) :
                String.format(newRecord ?
                        "我在星河算术成功解锁新纪录，%d秒挑战%d题，你能超过我吗？%s http://share.example/app" :
                        "我在星河算术%d秒成功挑战%d道题，你也来试试吧！%s http://share.example/app",
                        time, score, url);
    }

    final Bitmap createShareBitmap() {
        // Builds a fresh bitmap from the result fields on every call and may throw
        // OutOfMemoryError. ShareListener.saveBitmapTo catches that.
        return ShareImageHelper.createShareImage(getActivity(), combat, newRecord, time, title, score, dualCol, pkInfo);
    }

    private void setDismissCallback(DismissCallback dismissCallback) {
        // Private so that only show() can install the callback that removes the page by its
        // class-name tag.
        this.dismissCallback = dismissCallback;
    }

    /**
     * Lets show() decide how the page is removed, so the back handler does not need the
     * FragmentManager or tag it was added with.
     */
    interface DismissCallback {
        void onDismiss();
    }
}
