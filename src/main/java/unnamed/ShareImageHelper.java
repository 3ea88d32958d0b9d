/*
 * Builds a share picture for a finished game by inflating view_share_capture off screen, filling
 * it, laying it out 750 pixels wide and drawing it into a bitmap. fillShareView chooses between
 * two layouts. victorySpecial shows the player against an opponent with a score and time line;
 * otherwise it shows a single player card with a banner, time limit and score title. Both then
 * append question snapshots, read once from PNG files under the app's files directory and cached
 * in a static array until clearSnapshots drops it. In dual mode the snapshots are split into two
 * columns scaled to fit side by side.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Profile;
import com.vallenix.ape.zebritz.websocket.MatchWebSocketContext;
import com.zensazo.android.common.asyncimage.AsyncRoundImageView;

import java.io.File;
import java.io.FilenameFilter;

public class ShareImageHelper {

    /**
     * Holds the views of view_share_capture, each named by the id in its ViewInject annotation.
     * createShareImage passes a new holder and the inflated view to ThemeApplier.apply before
     * fillShareView reads the fields.
     */
    static class ShareViewHolder implements ThemeAware {
        @ViewInject(id = R.id.snapshot_container)
        LinearLayout snapshotContainer;
        @ViewInject(id = R.id.snapshot_container_1)
        LinearLayout snapshotContainer1;
        @ViewInject(id = R.id.snapshot_container_2)
        LinearLayout snapshotContainer2;
        @ViewInject(id = R.id.slogan_container)
        ViewGroup sloganContainer;
        // congrats
        @ViewInject(id = R.id.image_congrats)
        ImageView congratsImage;
        // avatar & banner
        @ViewInject(id = R.id.avatar_container)
        ViewGroup avatarContainer;
        @ViewInject(id = R.id.image_avatar)
        AsyncRoundImageView avatarImage;
        @ViewInject(id = R.id.image_banner)
        ImageView bannerImage;
        @ViewInject(id = R.id.text_name)
        TextView nameText;
        @ViewInject(id = R.id.user_info_container)
        ViewGroup userInfoContainer;
        @ViewInject(id = R.id.text_province)
        TextView provinceText;
        @ViewInject(id = R.id.text_dot)
        TextView dotText;
        @ViewInject(id = R.id.text_grade)
        TextView gradeText;
        // score
        @ViewInject(id = R.id.score_container)
        ViewGroup scoreContainer;
        @ViewInject(id = R.id.text_score)
        TextView scoreText;
        @ViewInject(id = R.id.text_score_ti)
        TextView scoreTiText;
        @ViewInject(id = R.id.text_opp_score)
        TextView oppScoreText;
        // pk info
        @ViewInject(id = R.id.pk_info_container)
        ViewGroup pkInfoContainer;
        @ViewInject(id = R.id.image_me_avatar)
        AsyncRoundImageView meAvatarImage;
        @ViewInject(id = R.id.text_me_name)
        TextView meNameText;
        @ViewInject(id = R.id.text_me_province)
        TextView meProvinceText;
        @ViewInject(id = R.id.text_me_grade)
        TextView meGradeText;
        @ViewInject(id = R.id.image_opp_avatar)
        AsyncRoundImageView oppAvatarImage;
        @ViewInject(id = R.id.image_opp_crown)
        ImageView oppCrownImage;
        @ViewInject(id = R.id.text_opp_name)
        TextView oppNameText;
        @ViewInject(id = R.id.text_opp_province)
        TextView oppProvinceText;
        @ViewInject(id = R.id.text_opp_grade)
        TextView oppGradeText;
        // time score
        @ViewInject(id = R.id.text_time)
        TextView timeText;
        @ViewInject(id = R.id.text_title)
        TextView titleText;
        // share container
        @ViewInject(id = R.id.share_container)
        ViewGroup shareContainer;

        private ShareViewHolder() {
        }
    }

    /**
     * Process-wide cache. It is built on the first getSnapshots call and returned unchanged
     * afterwards, even if new files appear, until clearSnapshots sets it back to null.
     */
    private static Bitmap[] snapshots;

    private static int countSnapshots(Context context) {
        // Counts files in the QuestionsSnapshot folder whose names start with QuestionsSnapshot_,
        // whatever their suffix; loadSnapshot expects them to be numbered from 0.
        String questionsSnapshotdir = String.format("%s/%s", context.getFilesDir().getPath(), "QuestionsSnapshot");
        String[] names = new File(questionsSnapshotdir).list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String s) {
                return s.startsWith("QuestionsSnapshot_");
            }
        });
        // No folder yet (no snapshot saved) lists null: no snapshots.
        return names == null ? 0 : names.length;
    }

    private static Bitmap loadSnapshot(Context context, int i) {
        String questionsSnapshotdir = String.format("%s/%s", context.getFilesDir().getPath(), "QuestionsSnapshot");
        String filePath = String.format("%s/%s%d@2x.png", questionsSnapshotdir, "QuestionsSnapshot_", i);
        File shareFile = new File(filePath);
        if (!shareFile.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * The array length is the file count, but filling stops at the first index that fails to load,
     * leaving that slot and all later ones null. computeScale and addBitmaps also stop at the
     * first null, so only the leading run of loaded snapshots is shown.
     */
    public static Bitmap[] getSnapshots(Context context) {
        if (snapshots == null) {
            int count = countSnapshots(context);
            snapshots = new Bitmap[count];
            for (int i = 0; i < count; i++) {
                snapshots[i] = loadSnapshot(context, i);
                if (snapshots[i] == null) {
                    break;
                }
            }
        }
        return snapshots;
    }

    /**
     * Only drops the reference; the bitmaps are not recycled here.
     */
    public static void clearSnapshots() {
        if (snapshots != null) {
            snapshots = null;
        }
    }

    /**
     * Draws the view at its laid-out size into a new ARGB_8888 bitmap, so the view must be
     * measured and laid out first; a zero width or height makes createBitmap throw.
     */
    private static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Width is forced to exactly 750 pixels and height left unspecified, so the view grows to fit
     * its content, including every added snapshot. The measured size is then used for layout and
     * capture. Inflating with a null parent means no parent layout params apply to the root.
     */
    public static Bitmap createShareImage(Activity activity, boolean victorySpecial, boolean newRecord, int time,
                                          String scoreTitle, int score, boolean dualSnapshots,
                                          MatchWebSocketContext.PKInfoMessage pkInfoMessage) {
        View view = activity.getLayoutInflater().inflate(R.layout.view_share_capture, null);
        ShareViewHolder holder = new ShareViewHolder();
        ThemeApplier.apply(holder, view);

        fillShareView(activity, holder, victorySpecial, newRecord, time, scoreTitle, score, dualSnapshots,
                      pkInfoMessage);
        view.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                                                                                                        View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return ShareImageHelper.captureView(view);
    }

    /**
     * Each branch hides the parts of the shared layout it does not use. The score, time and title
     * arguments go to different views in each branch, and pkInfoMessage is used only when
     * victorySpecial is true.
     */
    public static void fillShareView(Activity activity, ShareViewHolder holder, boolean victorySpecial,
                                     boolean newRecord, int time, String scoreTitle, int score, boolean dualSnapshots,
                                     MatchWebSocketContext.PKInfoMessage pkInfoMessage) {
        FontManager.applyFont(holder.nameText);
        FontManager.applyFont(holder.userInfoContainer);
        FontManager.applyFont(holder.scoreTiText);

        FontManager.applyFont(holder.timeText);
        FontManager.applyFont(holder.titleText);
        FontManager.applyFont(holder.sloganContainer);

        // In the versus layout the score line reads score : time, with oppScoreText showing the
        // time argument. A null profile or pkInfoMessage leaves that side's views as inflated.
        if (victorySpecial) {
            holder.avatarContainer.setVisibility(View.GONE);
            holder.bannerImage.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.GONE);
            holder.userInfoContainer.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.oppScoreText.setVisibility(View.VISIBLE);
            FontManager.applyFont(holder.pkInfoContainer);

            holder.congratsImage.setImageResource(R.drawable.share_victory);

            ((LinearLayout.LayoutParams) holder.shareContainer.getLayoutParams()).topMargin = 406;

            ((LinearLayout.LayoutParams) holder.scoreContainer.getLayoutParams()).topMargin = 72;

            ((LinearLayout.LayoutParams) holder.scoreText.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) holder.scoreText.getLayoutParams()).width = 220;
            ((LinearLayout.LayoutParams) holder.scoreTiText.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) holder.oppScoreText.getLayoutParams()).width = 220;

            holder.scoreText.setText(String.valueOf(score));
            holder.scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90);
            holder.scoreText.setGravity(Gravity.RIGHT);

            holder.scoreTiText.setText(" : ");
            holder.scoreTiText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90);

            holder.oppScoreText.setText(String.valueOf(time));
            holder.oppScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 90);
            holder.oppScoreText.setGravity(Gravity.LEFT);

            Profile meProfile = UserManager.getInstance().getProfile();
            if (meProfile != null) {
                holder.meNameText.setText(meProfile.name);
                holder.meProvinceText.setText(meProfile.getProvinceName());
                holder.meGradeText.setText(meProfile.getGradeString());
                AvatarLoader.load(holder.meAvatarImage, meProfile, 0);
            }
            if (pkInfoMessage != null) {
                holder.oppCrownImage.setVisibility(View.INVISIBLE);
                holder.oppNameText.setText(pkInfoMessage.name);
                holder.oppProvinceText.setText(ProvinceRepository.getProvinceName(pkInfoMessage.provinceId));
                holder.oppGradeText.setText(GradeUtils.getGradeNameOfYear(pkInfoMessage.graduationYear));
                AvatarLoader.load(holder.oppAvatarImage, pkInfoMessage.avatarId, 0);
            }
        } else {
            FontManager.applyFont(holder.scoreTiText);
            holder.pkInfoContainer.setVisibility(View.GONE);

            holder.congratsImage.setImageResource(R.drawable.share_success);
            holder.bannerImage.setImageResource(newRecord ? R.drawable.share_new_record_banner
                                                        : R.drawable.share_success_banner);

            // Without a profile, the dot and grade are hidden and the card shows a placeholder
            // name, the numeric user id in the province slot and the default avatar.
            Profile profile = UserManager.getInstance().getProfile();
            if (profile != null) {
                holder.dotText.setVisibility(View.VISIBLE);
                holder.gradeText.setVisibility(View.VISIBLE);

                holder.nameText.setText(profile.name);
                holder.provinceText.setText(profile.getProvinceName());
                holder.gradeText.setText(profile.getGradeString());

                AvatarLoader.load(holder.avatarImage, profile, 0);
            } else {
                holder.dotText.setVisibility(View.GONE);
                holder.gradeText.setVisibility(View.GONE);

                holder.nameText.setText("未注册用户");
                holder.provinceText.setText("ID: " + UserManager.getInstance().getUserId());
                holder.avatarImage.setImageResource(R.drawable.zebritz_avatar);
            }

            // Here the time argument is shown as the challenge's time limit in seconds, followed
            // by the score and the caller's title.
            holder.timeText.setText(time + "秒限时挑战");
            holder.scoreText.setText(String.valueOf(score));
            holder.titleText.setText(scoreTitle);
        }

        Bitmap[] snapshots = getSnapshots(activity);
        int count = snapshots.length;

        // Odd counts put the extra snapshot in the first column: 5 snapshots give indices 0 to 2
        // on the left and 3 to 4 on the right. Both columns use one scale so their combined width
        // fits 594 pixels.
        if (dualSnapshots) {
            float scale = computeScale(snapshots, 1.0f, 594);
            int halfCount = count / 2;
            int extraCount = count % 2;
            addBitmaps(activity, holder.snapshotContainer1, snapshots, scale, 0, halfCount + extraCount);
            addBitmaps(activity, holder.snapshotContainer2, snapshots, scale, halfCount + extraCount, count);
        } else {
            // Single mode empties the container first, then stacks the snapshots vertically at
            // their own size, centered, with the container wrapping their width.
            holder.snapshotContainer.removeAllViews();
            holder.snapshotContainer.setOrientation(LinearLayout.VERTICAL);
            holder.snapshotContainer.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.snapshotContainer.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            addBitmaps(activity, holder.snapshotContainer, snapshots, 1.0f, 0, count);
        }
    }

    /**
     * Takes the widest bitmap in each half at srcScale, splitting the halves as fillShareView
     * does; each half stops at its first null or recycled bitmap. If the two widths add up to more
     * than maxWidth, the scale shrinks in proportion. For example, widths 400 and 300 at scale 1
     * with maxWidth 594 give 594/700, about 0.85; a total of 500 returns srcScale unchanged.
     */
    public static float computeScale(Bitmap[] bitmaps, float srcScale, int maxWidth) {
        int leftWidth = 0;
        int rightWidth = 0;

        int count = bitmaps.length;
        int halfCount = count / 2;
        int extraCount = count % 2;

        for (int i = 0; i < halfCount + extraCount; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null || bitmap.isRecycled()) {
                break;
            }
            leftWidth = Math.max(leftWidth, (int) (bitmap.getWidth() * srcScale));
        }

        for (int i = halfCount + extraCount; i < count; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null || bitmap.isRecycled()) {
                break;
            }
            rightWidth = Math.max(rightWidth, (int) (bitmap.getWidth() * srcScale));
        }

        if (leftWidth + rightWidth > maxWidth) {
            return (srcScale * maxWidth) / (leftWidth + rightWidth);
        } else {
            return srcScale;
        }
    }

    /**
     * Adds an ImageView for each bitmap from startIndex up to, but not including, endIndex,
     * stopping at the first null or recycled one. Width is the bitmap width times scale,
     * truncated; height wraps, and adjustViewBounds keeps the aspect ratio. Existing children are
     * kept.
     */
    public static void addBitmaps(Activity activity, LinearLayout container, Bitmap[] bitmaps, float scale,
                                  int startIndex, int endIndex) {
        for (int i = startIndex; i < endIndex; i++) {
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null || bitmap.isRecycled()) {
                break;
            }
            int imageWidth = (int) (bitmap.getWidth() * scale);
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(bitmap);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
            container.addView(imageView, new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}
