/*
 * RelativeLayout counterpart of the same pattern: each constructor forwards the context, a fresh
 * inflater and the attributes to the empty onInit, and refresh hands this view and its context to
 * ThemeUtils.
 */
package com.zensazo.android.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import unnamed.ThemeAware;
import unnamed.ThemeUtils;

/**
 * RelativeLayout whose constructors all end in onInit, where subclasses inflate their content.
 */
public class YtkRelativeLayout extends RelativeLayout implements ThemeAware {

    public YtkRelativeLayout(Context context) {
        super(context);
        onInit(context, LayoutInflater.from(context), null);
    }

    public YtkRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, LayoutInflater.from(context), attrs);
    }

    public YtkRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit(context, LayoutInflater.from(context), attrs);
    }

    /**
     * Called at the end of every constructor, before any subclass constructor body or field
     * initializer runs; attrs is null from the one-argument constructor.
     */
    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {
    }

    /**
     * Applies the current theme to this view tree again.
     */
    public void refresh() {
        ThemeUtils.applyThemeToView(getContext(), this);
    }
}
