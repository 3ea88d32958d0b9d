/*
 * Stand-in for the SuperToast library the app calls by obfuscated names (i, a); that copy is not
 * served by any registry. It shows a plain android.widget.Toast with the text: a(...) makes one,
 * show() shows it, i() cancels the one shown last.
 */
package github.johnpersano.supertoasts;

import android.content.Context;
import android.widget.Toast;

public class SuperToast {

    private static SuperToast current;

    private final Toast toast;

    private SuperToast(Context context, CharSequence text, int durationMillis) {
        // android.widget.Toast has two lengths: SHORT is about 2 s, LONG about 3.5 s.
        toast = Toast.makeText(context, text, durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * Cancels the toast shown last, if any.
     */
    public static void i() {
        if (current != null) {
            current.toast.cancel();
            current = null;
        }
    }

    public static SuperToast a(Context context, CharSequence text, int durationMillis) {
        return new SuperToast(context, text, durationMillis);
    }

    /**
     * @param showIcon the stand-in shows text only, so there is no icon either way
     */
    public static SuperToast a(Context context, CharSequence text, int durationMillis, boolean showIcon) {
        return new SuperToast(context, text, durationMillis);
    }

    public void show() {
        current = this;
        toast.show();
    }
}
