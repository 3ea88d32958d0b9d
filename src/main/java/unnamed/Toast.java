/*
 * Static shortcuts that build and show a toast through ToastHelper, taking the context from
 * ToastHelper's shared instance on each call; the duration variants pass the given value
 * unchanged.
 */
package unnamed;

import android.content.Context;

public abstract class Toast {
    private static Context getContext() {
        return ToastHelper.getInstance().getContext();
    }

    /**
     * Shows with a duration of 1500. The flag variants also pass showIcon on to ToastHelper.
     */
    public static void showToast(String text) {
        showToastDuration(text, 1500);
    }
    
    public static void showToastDuration(String text, int toastDuration) {
        ToastHelper.makeToast(getContext(), text, toastDuration).show();
    }
    
    public static void showToastWithFlag(String text, boolean showIcon) {
        showToastWithFlagAndDuration(text, 1500, showIcon);
    }
    
    public static void showToastWithFlagAndDuration(String text, int toastDuration, boolean showIcon) {
        ToastHelper.makeToast(getContext(), text, toastDuration, showIcon).show();
    }
}
