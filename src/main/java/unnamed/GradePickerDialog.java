/*
 * Shows a dialog at the bottom of the screen with a wheel picker for grades 0 to 6. It preselects
 * the grade passed in the arguments and reports the chosen value to a listener when the positive
 * action fires. bindViews sets the range, labels and initial value, then uses reflection on the
 * picker's private fields to clear input filtering, recolor the divider and tint the wheel text. A
 * tap on the background counts as a negative click. Missing fields are logged rather than thrown,
 * so the picker still works with platform styling.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.vallenix.ape.zebritz.R;

import java.lang.reflect.Field;

/**
 * 年级选择器弹窗
 * 
 */
public class GradePickerDialog extends BaseDialog2 {

    private static final String TAG = DatePickerDialogFragment.class.getSimpleName();
    /**
     * Argument key that holds the initial grade; a missing key reads as 0, the first grade.
     */
    public static final String GRADE_ARG = TAG + ".grade";

    @ViewId(id = R.id.picker_grade)
    private NumberPicker gradePicker;
    @ViewId(id = R.id.background)
    private View backgroundView;

    private OnGradeSelectedListener listener;

    /**
     * 年级选择监听器
     */
    public interface OnGradeSelectedListener {
        void onGradeSelected(int grade);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_grade_picker;
    }
    
    @Override
    protected int getThemeResId() {
        return R.style.Theme_AppCompat_Dialog;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // 底部显示
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DimenConstants.DIALOG_WIDTH;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
    }

    @Override
    protected void bindViews(Dialog dialog) {
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNegativeClick();
            }
        });
        
        int grade = getArguments().getInt(GRADE_ARG);

        gradePicker.setMinValue(0);
        // Seven entries, 0 through 6, each shown through the formatter below; wrapping is off, so
        // the wheel stops at both ends.
        gradePicker.setMaxValue(6);
        gradePicker.setWrapSelectorWheel(false);
        gradePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return GradeUtils.getGradeName(value);
            }
        });
        // Set after the range and formatter, so the initial value shows with its grade name.
        gradePicker.setValue(grade);
        // Clears the inner edit field's input filters; the field is a platform internal, so when
        // it is absent the error is logged and setup continues.
        removeInputFilter(gradePicker);
        // Blocks focus to the inner edit field, so the wheel can be scrolled but not typed into.
        gradePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        int dividerColor = getResources().getColor(R.color.bg_07);
        setDividerColor(gradePicker, dividerColor);
        setSelectorTextColor(gradePicker, getResources().getColor(R.color.text_04));
    }

    private void removeInputFilter(NumberPicker picker) {
        try {
            Field inputTextField = NumberPicker.class.getDeclaredField("mInputText");
            inputTextField.setAccessible(true);
            EditText inputText = (EditText) inputTextField.get(picker);
            inputText.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException e) {
            Logger.error(getActivity(), e);
        } catch (IllegalAccessException e) {
            Logger.error(getActivity(), e);
        }
    }

    private static void setDividerColor(NumberPicker picker, int color) {
        try {
            Field selectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            // Replaces the divider drawable with a solid color, then sets the divider height field
            // to 1.
            selectionDivider.set(picker, new ColorDrawable(color));

            Field selectionDividerHeight = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            selectionDividerHeight.setAccessible(true);
            selectionDividerHeight.set(picker, 1);

        } catch (Exception e) {
            Logger.error(GradePickerDialog.class, e);
        }
    }

    private static boolean setSelectorTextColor(NumberPicker picker, int color) {
        // Scans the picker's children for its edit field and recolors the wheel paint only when
        // one is found. It returns true after the first success, or false if none is found or
        // every attempt throws.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // Redraws the picker so the wheel, drawn with that paint, shows the new color
                    // at once.
                    picker.invalidate();
                    return true;
                } catch (Throwable e) {
                    Logger.error(GradePickerDialog.class, e);
                }
            }
        }
        return false;
    }

    @Override
    protected void onPositiveClick() {
        // The base class handles the click first; the listener then gets the current picker value,
        // and nothing is reported when no listener is set.
        super.onPositiveClick();
        if (listener != null) {
            listener.onGradeSelected(gradePicker.getValue());
        }
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener listener) {
        this.listener = listener;
    }

}
