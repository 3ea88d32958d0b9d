/*
 * An EditText that keeps the caret at the end of its text, so input can only be appended or
 * deleted at the end.
 */
package com.vallenix.ape.zebritz.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// 光标始终固定在文本末尾
public class GameCodeInputEditText extends EditText {
    public GameCodeInputEditText(Context context) {
        super(context);
    }

    public GameCodeInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameCodeInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A range, or a caret not at the end, is moved to the end; setSelection calls back here
        // with both at the end, which ends the loop.
        if (selStart != selEnd || selStart != getText().length()) {
            setSelection(getText().length());
        }
    }
}
