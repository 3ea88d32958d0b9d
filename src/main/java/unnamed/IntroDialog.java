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
 * Asks for a rating once the player has practised enough (PromptCounter). Rating opens the app's
 * page in the market; "later" moves the prompt to its next, longer wait.
 */
public class IntroDialog extends BaseDialogFragment {
    @ViewInject(id = R.id.background)
    ViewGroup background;
    @ViewInject(id = R.id.button_ok)
    Button okButton;
    @ViewInject(id = R.id.button_later)
    TextView laterButton;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_intro, null));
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
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Logger.error(IntroDialog.this, e);
                }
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
}
