/*
 * Lazily created singleton that exposes the app-wide context from AppContext. It also offers
 * package-private factories that pass toast text, duration and, optionally, an icon flag to
 * SuperToast.
 */
package unnamed;

import android.content.Context;

import github.johnpersano.supertoasts.SuperToast;

/**
 * Toast辅助类
 */
public final class ToastHelper {
    /**
     * Private, so getInstance is the only way to obtain the helper.
     */
    private ToastHelper() {
    }


    //单例的模式
    private static ToastHelper instance;

    //懒汉式的单例模式，用ToastHelper.class同步锁做双重检查
    public static ToastHelper getInstance() {
        if (instance == null) {
            synchronized (ToastHelper.class) {
                if (instance == null) {//懒汉式
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    //获取上下文
    public Context getContext() {
        // Returns the app-wide context from AppContext, not a context tied to this helper.
        return AppContext.getContext();
    }

    static SuperToast makeToast(Context context, CharSequence text, int duration, boolean showIcon) {
        // Both overloads call SuperToast.i() immediately before SuperToast.a(...), in that order.
        SuperToast.i();
        return SuperToast.a(context, text, duration, showIcon);
    }

    static SuperToast makeToast(Context context, CharSequence text, int duration) {
        SuperToast.i();
        return SuperToast.a(context, text, duration);
    }

}
