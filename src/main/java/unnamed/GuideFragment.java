/*
 * Builds its overlay in code: a full-size FrameLayout with a dimmed background and a centred white
 * hint. A click anywhere on the root calls the listener given to setOnFinishListener; the fragment
 * never removes itself.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 首次进入时的引导层：半透明遮罩加一行提示，点击任意处结束引导（OnFinishListener.onFinish）。
 * 遮罩本身由 GuideHelper.hide 移除。
 */
public class GuideFragment extends Fragment {

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Stays null until it is set; a click before then does nothing.
     */
    private OnFinishListener onFinishListener;

    public void setOnFinishListener(OnFinishListener listener) {
        this.onFinishListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundColor(0xb3000000);
        TextView hint = new TextView(getActivity());
        hint.setText("点击任意处继续");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(18);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Setting a click listener also makes the root clickable, so touches on the overlay do not
        // reach the views beneath it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });
        return root;
    }
}
