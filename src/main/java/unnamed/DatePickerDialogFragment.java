/*
 * Shows a screen-wide dialog pinned to the bottom edge, with year, month and day wheels, and
 * reports the chosen date. The start date comes from the fragment arguments that Builder fills,
 * and 0 or an absent value means today. bindViews sets ranges, formatters and colours on the bound
 * views. One change listener, shared by all three wheels, pulls the day down when it passes the
 * month's length. A positive click composes the wheel values through DateUtils and passes them to
 * the registered listener, while a tap on the background takes the negative path.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.vallenix.ape.zebritz.R;

import java.lang.reflect.Field;

public class DatePickerDialogFragment extends BaseDialog2{
    private static final String TAG = DatePickerDialogFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the class's simple name to keep them apart from other keys
     * in the same bundle.
     */
    private static final String KEY_SELECTED = TAG + "selected";
    private static final String KEY_TITLE = TAG + "title";
    private static final String KEY_TAG = TAG + "tag";

    @BindView(id = R.id.picker_year)
    private NumberPicker yearPicker;
    @BindView(id = R.id.picker_month)
    private NumberPicker monthPicker;
    @BindView(id = R.id.picker_day)
    private NumberPicker dayPicker;
    @BindView(id = R.id.background)
    private View backgroundView;

    /**
     * Collects the arguments for a new dialog; only the selected date is set here, and callers
     * take the Bundle through getArguments.
     */
    public static class Builder {
        private Bundle args = new Bundle();

        public Bundle getArguments() {
            return args;
        }

        /**
         * The int is stored as given and later split by DateUtils.getYear, getMonth and getDay in
         * bindViews; 0 counts as no selection.
         */
        public Builder setSelectedDate(int date) {
            args.putInt(KEY_SELECTED, date);
            return this;
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int date);
    }

    /**
     * Month lengths indexed by month minus one; February holds 28, and the listener below uses 29
     * instead in years divisible by 4.
     */
    private static final int[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private OnDateSelectedListener listener;

    /**
     * Works out the length of the selected month and lowers the day to it when the day is larger;
     * it never raises the day. Example: day 31 in month 1, then month set to 2 in a year not
     * divisible by 4, gives 28, so the day becomes 28. The day wheel's range stays 1 to 31, but it
     * carries this listener too, so scrolling it to 30 in February snaps back to the month's last
     * day.
     */
    private NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            int dayOfMonth;
            if (yearPicker.getValue() % 4 == 0 && monthPicker.getValue() == 2) {
                dayOfMonth = 29;
            } else {
                dayOfMonth = DAYS_IN_MONTH[monthPicker.getValue() - 1];
            }
            if (dayPicker.getValue() > dayOfMonth) {
                dayPicker.setValue(dayOfMonth);
            }
        }
    };

    @Override
    protected int getThemeResId() {
        return R.style.Theme_AppCompat_Dialog;
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // The attributes are changed and then written back with setAttributes so the window
        // applies the full width and bottom gravity.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = DimenConstants.SCREEN_WIDTH;
        params.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void bindViews(final Dialog dialog) {
        // A tap on the background view is handled as a negative click.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeClick();
            }
        });

        // A missing key reads as 0 from the Bundle, so an unset date and a zero date both fall
        // back to today.
        int selectedDate = getArguments().getInt(KEY_SELECTED);
        if (selectedDate == 0) {
            selectedDate = DateUtils.getTodayDate();
        }

        // Years run from 1970 up to three years before the current one: with current year N, the
        // newest selectable year is N minus 3. Wrapping is turned off for the year wheel only, so
        // scrolling stops at either end.
        yearPicker.setMinValue(1970);
        final int currentYear = DateUtils.getCurrentYear();
        yearPicker.setMaxValue(currentYear - 3);
        yearPicker.setOnValueChangedListener(valueChangeListener);
        yearPicker.setWrapSelectorWheel(false);
        // Formatters only append a unit character to the displayed number; getValue still returns
        // the plain int.
        yearPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d年", value);
            }
        });
        // Today's year lies above the maximum, and with wrapping off NumberPicker.setValue clamps
        // it to N minus 3.
        yearPicker.setValue(DateUtils.getYear(selectedDate));
        hideInputText(yearPicker);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setOnValueChangedListener(valueChangeListener);
        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d月", value);
            }
        });
        monthPicker.setValue(DateUtils.getMonth(selectedDate));
        hideInputText(monthPicker);

        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);
        dayPicker.setOnValueChangedListener(valueChangeListener);
        dayPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%d日", value);
            }
        });
        dayPicker.setValue(DateUtils.getDay(selectedDate));
        hideInputText(dayPicker);

        // Blocking descendant focus keeps each wheel's inner text field from taking focus, so
        // values change by scrolling rather than typing.
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // Both colours come from resources and are applied through reflection helpers that only
        // log when a private field is missing.
        int bgColor = getResources().getColor(R.color.bg_07);
        setDividerColor(yearPicker, bgColor);
        setDividerColor(monthPicker, bgColor);
        setDividerColor(dayPicker, bgColor);

        int textColor = getResources().getColor(R.color.text_04);
        setPickerTextColor(yearPicker, textColor);
        setPickerTextColor(monthPicker, textColor);
        setPickerTextColor(dayPicker, textColor);
    }

    /**
     * Reaches the NumberPicker's private mInputText field by reflection and replaces its input
     * filters with an empty array. If the field does not exist or cannot be read, the error is
     * logged and the wheel keeps its default filters.
     */
    private void hideInputText(NumberPicker picker) {
        try {
            Field mInputText = NumberPicker.class.getDeclaredField("mInputText");
            mInputText.setAccessible(true);
            EditText edit = (EditText) mInputText.get(picker);
            edit.setFilters(new InputFilter[0]);
        } catch (NoSuchFieldException e) {
            Logger.error(getActivity(), e);
        } catch (IllegalAccessException e) {
            Logger.error(getActivity(), e);
        }
    }

    /**
     * Swaps the private selection-divider drawable for a solid colour and sets its private height
     * to 1 pixel. Any exception, including a field name the platform's NumberPicker lacks, is
     * logged and leaves the default look.
     */
    private static void setDividerColor(NumberPicker picker, int color) {
        try {
            Field selectionDivider = NumberPicker.class
                    .getDeclaredField("mSelectionDivider");
            selectionDivider.setAccessible(true);
            ColorDrawable colorDrawable = new ColorDrawable(color);
            selectionDivider.set(picker, colorDrawable);

            Field field = NumberPicker.class.getDeclaredField("mSelectionDividerHeight");
            field.setAccessible(true);
            field.set(picker, 1);
        } catch (Exception e) {
            Logger.error(DatePickerDialogFragment.class, e);
        }

    }

    /**
     * Returns true as soon as one EditText child has had both the wheel paint and its own text
     * recoloured; returns false when there is no EditText child or every attempt throws.
     * invalidate redraws the wheel with the new paint.
     */
    private static boolean setPickerTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // Recolor the private selector wheel paint via reflection; any failure is only logged.
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    numberPicker.invalidate();
                    return true;
                } catch (Throwable e) {
                    Logger.error(GradePickerDialog.class, e);
                }
            }
        }
        return false;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Packs the three current wheel values through DateUtils.composeDate into the int handed to
     * the listener.
     */
    private int getSelectedDate() {
        return DateUtils.composeDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    @Override
    protected void onPositiveClick() {
        super.onPositiveClick();
        // The base class handles the click first; the date is delivered only when a listener has
        // been registered.
        if (listener != null) {
            listener.onDateSelected(getSelectedDate());
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_date_picker_dialog;
    }
}
