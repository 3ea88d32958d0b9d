/*
 * Shows a fixed-length numeric code as a row of cells driven by one EditText. setEms sets the
 * length and builds one cell per digit. Each text change redraws the cells and, when the text
 * reaches that length, calls the listener. Tapping the row focuses the EditText and opens the soft
 * keyboard.
 */
package com.vallenix.ape.zebritz.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.ape.zebritz.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.KeyboardUtils;

public class GameCodeInputView extends LinearLayout {

    /**
     * One holder per cell, in display order; rebuilt by setEms.
     */
    private List<CellHolder> itemViews = new ArrayList<>();
    private EditText editText = null;
    private LinearLayout container = null;
    /**
     * Stays 0 until setEms is called.
     */
    private int codeLength = 0;
    private @Nullable
    OnCodeCompleteListener listener = null;

    public GameCodeInputView(Context context) {
        super(context);
        initViews();
    }

    public GameCodeInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GameCodeInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_game_code_input, this);

        editText = (EditText) view.findViewById(R.id.edit_text);
        container = (LinearLayout) view.findViewById(R.id.container);
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                KeyboardUtils.showSoftInput(getContext(), editText);
            }
        });

        // Digits only; the length is not capped here, so extra digits stay in the EditText but are
        // not drawn.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setText(s);

                // Fires on every change that leaves exactly codeLength characters, including
                // deleting back down to it.
                if (s.length() == codeLength && listener != null) {
                    listener.onCodeComplete(s);
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passed on so a disabled view ignores both taps on the row and typing.
        container.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setEms(int length) {
        // Skips when the length is unchanged, so calling it again does not clear the cells.
        if (container == null || codeLength == length) {
            return;
        }

        codeLength = length;
        editText.setEms(length);

        // Old cells are dropped; the new ones stay as inflated and do not show the current text
        // until the next edit.
        container.removeAllViews();
        itemViews.clear();

        for (int i = 0; i < length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_game_code_input_item, container, false);
            CellHolder cellHolder = new CellHolder(view);
            itemViews.add(cellHolder);
            container.addView(view);
        }
    }

    public void clearInput() {
        // Emptying the EditText runs the watcher, which blanks the cells and shows their
        // backgrounds; the loop then also resets each background to the dot drawable.
        editText.setText("");
        for (CellHolder cellHolder : itemViews) {
            cellHolder.textView.setText("");
            cellHolder.background.setBackgroundResource(R.drawable.shape_game_code_input_dot);
        }
    }

    /**
     * Cell i shows character i with its background hidden, and cells past the text are blank with
     * the background shown. With 4 cells and text 12, cells 0 and 1 show 1 and 2, and cells 2 and
     * 3 show their backgrounds.
     */
    private void setText(Editable editable) {
        int index = 0;
        for (CellHolder cellHolder : itemViews) {
            if (index < editable.length()) {
                cellHolder.textView.setText(String.valueOf(editable.charAt(index)));
                cellHolder.background.setVisibility(INVISIBLE);
            } else {
                cellHolder.textView.setText("");
                cellHolder.background.setVisibility(VISIBLE);
            }

            ++index;
        }
    }

    public void setListener(OnCodeCompleteListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 输入位数达到要求长度时的回调
     */
    public interface OnCodeCompleteListener {
        void onCodeComplete(Editable editable);
    }

    class CellHolder {
        private TextView textView;
        private ImageView background;

        public CellHolder(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.text_view);
            background = (ImageView) itemView.findViewById(R.id.background);

        }
    }
}
