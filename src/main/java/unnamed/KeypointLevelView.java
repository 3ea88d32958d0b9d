/*
 * Shows one keypoint level as a vertical block: a header button above a column of stage views, one
 * for each sub-keypoint. bindKeypoint must run after onInit has inflated and injected the
 * children. It styles the header either as a grade label (unlocked) or as a clickable unlock
 * prompt (locked), then rebuilds the stage column. Clicks on the header and on stages both go to
 * the single Delegate, if one is set.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.keypoint.KeypointInfo;
import com.zensazo.android.common.layout.YtkLinearLayout;

public class KeypointLevelView extends YtkLinearLayout {

    public interface Delegate {
        void onStageClicked(KeypointInfo keypointInfo, View stageView);
        void onKeypointClicked(KeypointInfo keypointInfo);
    }

    @InjectView(R.id.button_level)
    Button levelButton;

    @InjectView(R.id.stage_container)
    LinearLayout stageContainer;

    private KeypointInfo keypointInfo;

    private Delegate delegate;

    /**
     * This listener is attached only in the locked branch of bindKeypoint, so onKeypointClicked
     * fires only for locked keypoints. It reports whichever keypoint was bound last.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundManager.playButtonSound();
            if (delegate != null) {
                delegate.onKeypointClicked(keypointInfo);
            }
        }
    };

    /**
     * Passes stage clicks on unchanged; KeypointStageView has already dropped clicks on locked
     * stages.
     */
    private KeypointStageView.StageListener stageListener = new KeypointStageView.StageListener() {
        @Override
        public void onStageClicked(KeypointInfo keypointInfo, View stageView) {
            if (delegate != null) {
                delegate.onStageClicked(keypointInfo, stageView);
            }
        }
    };

    public KeypointLevelView(Context context) {
        super(context);
    }

    @Override
    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.onInit(context, inflater, attrs);

        inflater.inflate(R.layout.view_level, this);
        // Injection has to follow inflation, because the annotated fields are looked up among the
        // children that were just inflated.
        ViewInjector.inject(this, this);

        setOrientation(LinearLayout.VERTICAL);
        // With clipping off, children can draw outside their bounds, for example a stage icon
        // while it is scaled to 1.1 in KeypointStageView.
        setClipChildren(false);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void bindKeypoint(KeypointInfo keypointInfo, int keypointGrade) {
        this.keypointInfo = keypointInfo;

        // dy becomes the top margin of every stage view, so the gap between stages depends on the
        // lock state: 33dp when unlocked, 25dp when locked.
        int dy = 0;
        if (keypointInfo.unlocked) {
            String title = GradeUtils.getGradeName(keypointGrade);
            levelButton.setText(title);
            levelButton.setTextColor(0xff888888);
            levelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
            levelButton.setTypeface(FontManager.getDigitTypeface(getContext()));
            levelButton.setBackgroundResource(0);
            levelButton.setPadding(0, 0, 0, 0);
            levelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.grade, 0, 0, 0);
            levelButton.setCompoundDrawablePadding(DimenUtils.dpToPx(8));
            // When unlocked, the header acts as a plain label: it has no listener, is disabled,
            // and shows the grade name beside the grade icon.
            levelButton.setOnClickListener(null);
            levelButton.setEnabled(false);

            dy = DimenUtils.dpToPx(33);
        } else {
            String title = "我要解锁" + keypointInfo.keypoint.name;
            levelButton.setText(title);
            levelButton.setTextColor(0xffffffff);
            levelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            levelButton.setTypeface(FontManager.getButtonTypeface(getContext()));
            levelButton.setBackgroundResource(R.drawable.shape_blue_button_bg);
            int dx = DimenUtils.dpToPx(30);
            levelButton.setPadding(dx, 1, dx, 0);
            levelButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);
            levelButton.setCompoundDrawablePadding(DimenUtils.dpToPx(6));
            levelButton.setOnClickListener(clickListener);
            levelButton.setEnabled(true);
            dy = DimenUtils.dpToPx(25);
        }

        // The view can be rebound, so the old stage views are removed first; otherwise each bind
        // would append a new set.
        stageContainer.removeAllViews();
        int dx = DimenUtils.dpToPx(60);
        for (int i = 0; i < keypointInfo.subKeypointInfos.size(); ++i) {
            KeypointInfo subKeypointInfo = keypointInfo.subKeypointInfos.get(i);
            KeypointStageView stageView = new KeypointStageView(getContext());
            stageView.setDelegate(stageListener);
            stageView.setKeypointInfo(subKeypointInfo);
            // Odd-indexed stages get a narrower name (120dp instead of 180dp) and a 60dp left
            // margin, which gives a zigzag: index 0 sits at the left edge, index 1 is shifted
            // right, index 2 is back at the left.
            stageView.nameText.setMaxWidth(DimenUtils.dpToPx(i % 2 == 1 ? 120 : 180));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(i % 2 == 1 ? dx : 0, dy, 0, 0);
            stageContainer.addView(stageView, lp);
        }
    }

}
