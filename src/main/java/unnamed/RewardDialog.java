/*
 * Shows the dialog_reward layout in a plain app-compat dialog with one OK button that dismisses
 * it; nothing here reads or clears RewardManager's pending reward.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vallenix.ape.zebritz.R;

/**
 * Tells the player about the reward RewardManager holds for the stage screen.
 */
public class RewardDialog extends BaseDialogFragment {
    @ViewInject(id = R.id.background)
    ViewGroup background;
    @ViewInject(id = R.id.button_ok)
    Button okButton;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reward, null));
        return dialog;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // Taps on the card stay in the dialog.
        background.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses allowing state loss, so a tap that arrives after the host saved its
                // state does not throw.
                dismissAllowingStateLoss();
            }
        });
    }
}
