/*
 * Applies day or night styling to views. A lazily created singleton reads the current THEME from
 * ThemeManager once. Each setter passes that theme, a context and a resource id to ThemeUtils to
 * get the themed resource, applies it to the view and returns this so calls can be chained. The
 * overloads without a context use the view's own context.
 */
package com.zensazo.android.common.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.ThemeUtils;
import unnamed.ThemeManager;

/**
 * Plugin to support theme feature.
 *
 */
public class ThemePlugin {

    public enum THEME {
        DAY(""),
        NIGHT("_night");

        private String resSuffix;

        private THEME(String resSuffix) {
            this.resSuffix = resSuffix;
        }

        /**
         * Appends the theme's suffix to a resource name, so NIGHT turns "bg" into "bg_night".
         */
        public String formatResName(String origResName) {
            return origResName + resSuffix;
        }

        public boolean hasResSuffix() {
            // Compares against DAY's suffix, so this is false for DAY and true for NIGHT.
            return !resSuffix.equals(DAY.resSuffix);
        }
    }

    protected static ThemePlugin instance;

    private THEME theme;

    /**
     * Double-checked locking: the second null test inside the lock stops two threads from each
     * creating an instance.
     */
    public static ThemePlugin getInstance() {
        if (instance == null) {
            synchronized (ThemePlugin.class) {
                if (instance == null) {
                    instance = new ThemePlugin();
                }
            }
        }
        return instance;
    }

    protected ThemePlugin() {
        // The theme is read only here and the field has no setter, so this instance keeps the
        // theme it was created with.
        theme = ThemeManager.getInstance().getTheme();
    }

    public THEME getTheme() {
        return theme;
    }

    public ThemePlugin setBackground(View view, int resId) {
        return setBackground(view.getContext(), view, resId);
    }

    public ThemePlugin setBackgroundDrawable(View view, int resId) {
        return setBackgroundDrawable(view.getContext(), view, resId);
    }

    public ThemePlugin setTextColor(TextView view, int resId) {
        return setTextColor(view.getContext(), view, resId);
    }

    public ThemePlugin setImageResource(ImageView view, int resId) {
        return setImageResource(view.getContext(), view, resId);
    }

    public ThemePlugin setAlpha(View view) {
        return setAlpha(view.getContext(), view);
    }

    public ThemePlugin setBackground(Context context, View view, int resId) {
        int suitableResId = ThemeUtils.getThemedDrawableResId(
                context, theme, resId);
        view.setBackgroundResource(suitableResId);
        return this;
    }

    public ThemePlugin setBackgroundDrawable(Context context, View view, int resId) {
        // Unlike setBackground, this resolves the id through the color lookup before setting it as
        // the background resource.
        int suitableResId = ThemeUtils.getThemedColorResId(
                context, theme, resId);
        view.setBackgroundResource(suitableResId);
        return this;
    }

    public ThemePlugin setTextColor(Context context, TextView view, int resId) {
        ColorStateList list = ThemeUtils.getThemedColorStateList(
                context, theme, resId);
        view.setTextColor(list);
        return this;
    }

    public ThemePlugin setImageResource(Context context, ImageView view, int resId) {
        int suitableResId = ThemeUtils.getThemedDrawableResId(context, theme, resId);
        view.setImageResource(suitableResId);
        return this;
    }

    public ThemePlugin setAlpha(Context context, View view) {
        view.setAlpha(ThemeUtils.getCurrentThemeAlpha(context));
        return this;
    }
}
