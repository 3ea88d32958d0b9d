/*
 * Non-cancelable dialog that congratulates the user on the grade taken from the current profile.
 * createDialog inflates dialog_grow into a plain Dialog. onDialogCreated then logs entry, wires
 * the OK button to log a click and dismiss, and fills in the grade text. It reads the injected
 * view fields, so they must already be bound when it runs.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;
import com.vallenix.ape.zebritz.data.Profile;

public class GradeUpDialog extends BaseDialogFragment
{
    @ViewInject(id = R.id.background)
    ViewGroup background;
    @ViewInject(id = R.id.button_ok)
    Button okButton;
    @ViewInject(id = R.id.text_grade)
    TextView gradeText;

    @Override
    protected Dialog createDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_grow,null));
        return dialog;
    }

    @Override
    protected void onDialogCreated(Dialog dialog)
    {
        super.onDialogCreated(dialog);
        // Logged each time the dialog is built, before any click.
        SingletonInstance.getInstance().logEvent("UpGrade", "enter");

        //拦截点击事件，防止向下传递
        background.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SingletonInstance.getInstance().logClick("UpGrade", "confirm");
                // dismissAllowingStateLoss still dismisses after the host has saved its state,
                // instead of throwing as dismiss would.
                dismissAllowingStateLoss();
            }
        });
        Profile profile = UserManager.getInstance().getProfile();
        // With no profile, the grade text keeps whatever the layout defines.
        if(profile != null){
            gradeText.setText(String.format("恭喜你升入%s",profile.getGradeString()));
        }
    }

    @Override
    protected boolean isCancelableDialog()
    {
        // Returns false so the base class treats the dialog as not cancelable, leaving the OK
        // button as the way to close it here.
        return false;
    }

}
