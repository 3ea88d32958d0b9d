/*
 * Builds its dialog from an inflated layout and wires two buttons: the rate button tries to open
 * the app's market page and closes, and the later button advances PromptCounter's stage and
 * closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;

/**
 * 玩够了次数（PromptCounter）后请玩家给个好评：“去评价”打开应用市场里本应用的页面；
 * “以后再说”让提示进入下一阶段（要再玩更多次才会再出现）。显示它的页面负责 markPromptShown。
 */
public class PromptDialog extends BaseDialogFragment {
    @ViewInject(id = R.id.background)
    ViewGroup background;
    @ViewInject(id = R.id.button_ok)
    Button okButton;
    @ViewInject(id = R.id.button_later)
    TextView laterButton;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        // The layout comes from getLayoutResId, so a subclass can swap the layout as long as it
        // keeps the background, button_ok and button_later ids that the injected fields are bound
        // by.
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResId(), null));
        return dialog;
    }

    protected int getLayoutResId() {
        return R.layout.dialog_prompt;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // 拦截点击事件，防止向下传递
        background.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMarket();
                // Dismisses even when no market app could open, and the stage is not advanced on
                // this path.
                dismissAllowingStateLoss();
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromptCounter.advanceStage();
                dismissAllowingStateLoss();
            }
        });
    }

    private void openMarket() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            // With no activity to handle the market link the failure is only logged; the dialog
            // still closes.
            Logger.error(this, e);
        }
    }
}
