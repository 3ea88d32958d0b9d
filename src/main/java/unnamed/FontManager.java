/*
 * Returns a platform typeface for each text role and never reads the Context arguments. applyFont
 * walks a view tree recursively and resets every TextView to the face that getTypeface returns.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 字体：应用只用平台自带的字体（代码里没有字体文件）
 */
public class FontManager {

    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getDigitTypeface(Context context) {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }

    public static Typeface getButtonTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * Sets the app typeface on view and, for a ViewGroup, on every TextView below it, keeping
     * each text's bold or italic style.
     */
    public static void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // Passing the current style keeps bold or italic text styled; a TextView with no
            // typeface set falls back to NORMAL.
            textView.setTypeface(getTypeface(view.getContext()), current == null ? Typeface.NORMAL : current.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children that are neither a TextView nor a ViewGroup are left unchanged.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
