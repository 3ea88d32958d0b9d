/*
 * Builds a dimmed full-screen frame with the ShareView pinned to its bottom, then, once the
 * activity exists, registers a back handler, refreshes channel availability and lets the subclass
 * bind views and supply the delegate. Closing always funnels through back: cancel presses back and
 * the handler dismisses via ResultShareFragment, so the host activity must be a YtkActivity for
 * the cast to hold.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
 * container (ResultShareFragment.add). A tap on the dimmed part, cancel, a finished channel or back
 * closes it (ResultShareFragment.dismiss). Subclasses give the channels' actions; the clicks are
 * logged under the frog page set by the subclass.
 */
abstract class SharePanelFragment extends Fragment {
    private ShareView shareView;
    /**
     * Null until the subclass sets it; logClick passes it on as is.
     */
    private String frogPage;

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
        // A non-null state means recreation, so nothing below runs: no back handler is added and
        // the delegate is never set.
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
                // Dismisses by this fragment's tag, so it relies on the tag the panel was added
                // with.
                ResultShareFragment.dismiss(getFragmentManager(), getTag());
                return true;
            }
        });
        // Which channels are installed is looked up each time the panel opens.
        ShareChannels.updateAvailability(ShareChannels.getDefaultSelected(), getActivity());
        bindShareView(shareView);
        // The delegate comes last, after bindShareView has hidden or changed channels.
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
        // Relies on the back handler registered in onActivityCreated; for a panel restored from
        // saved state none was added, so this press would reach the host activity.
        getActivity().onBackPressed();
    }

    void logClick(String channel) {
        // Every click, cancel included, is logged with the same frog page and the channel name.
        SingletonInstance.getInstance().logClick(frogPage, channel);
    }
}
