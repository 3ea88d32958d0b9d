/*
 * Creates a ProgressView in code with the loading string and sizes it to match its parent.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensazo.android.common.progress.ui.ProgressView;

/**
 * 铺满容器的加载页：居中显示进度和“加载中”，并挡住下面的点击
 */
public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressView progressView = new ProgressView(getActivity());
        progressView.setMessage(getString(AppResources2.StringRes.ytkprogress_loading));
        progressView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Being clickable makes the view consume taps, so views under the full-size loading page
        // receive none while it is shown.
        progressView.setClickable(true);
        return progressView;
    }
}
