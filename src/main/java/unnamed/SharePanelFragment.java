package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.ui.ShareView;
import com.zensazo.android.common.base.activity.YtkActivity;

/**
 * The share channels (ShareView) at the bottom of a dimmed page, laid over the host's screen in a
 * container. A tap on the dimmed part, cancel, a finished channel or back closes it. Subclasses
 * give the channels' actions; the clicks are logged under the frog page set by the subclass.
 */
abstract class SharePanelFragment extends Fragment {
    private ShareView shareView;
    private String frogPage;
    private DismissCallback dismissCallback;

    /**
     * Adds the panel to the container root, sliding up, under its simple class name as tag.
     */
    static void show(final FragmentManager manager, int root, final SharePanelFragment fragment) {
        fragment.dismissCallback = new DismissCallback() {
            @Override
            public void onDismiss() {
                dismiss(manager, fragment.getClass().getSimpleName());
            }
        };
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.view_in_bottom_up, 0);
        transaction.add(root, fragment, fragment.getClass().getSimpleName());
        transaction.commitNowAllowingStateLoss();
    }

    private static void dismiss(FragmentManager manager, String tag) {
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        FragmentTransaction tx = manager.beginTransaction();
        tx.setCustomAnimations(0, R.anim.view_out_top_down, 0, 0);
        tx.remove(fragment);
        tx.commitAllowingStateLoss();
    }

    void setFrogPage(String frogPage) {
        this.frogPage = frogPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setBackgroundResource(R.color.ytkshare_bg_dim);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        shareView = new ShareView(getActivity());
        // Clicks on the panel itself stay in the panel.
        shareView.setClickable(true);
        root.addView(shareView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored by the system after the host was recreated: what to share was not kept, so
            // the panel goes.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        // Back closes the panel and goes no further.
        ((YtkActivity) getActivity()).addBackPressHandler(new YtkActivity.BackPressHandler() {
            @Override
            public boolean handleBackPressed() {
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
                return true;
            }
        });
        // Which channels are installed is looked up each time the panel opens.
        ShareChannels.updateAvailability(ShareChannels.getDefaultSelected(), getActivity());
        bindShareView(shareView);
        shareView.setDelegate(createDelegate());
    }

    /**
     * Sets up the channels of the panel before its delegate is set.
     */
    protected void bindShareView(ShareView shareView) {
    }

    protected abstract ShareView.ShareDelegate createDelegate();

    /**
     * Closes the panel through the back handler, as a back press does.
     */
    void cancel() {
        logClick("cancel");
        getActivity().onBackPressed();
    }

    void logClick(String channel) {
        SingletonInstance.getInstance().logClick(frogPage, channel);
    }

    interface DismissCallback {
        void onDismiss();
    }
}
