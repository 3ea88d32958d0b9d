/*
 * Every constructor passes the context, an inflater built from it and the attributes (null from
 * the one-argument constructor) to onInit, which does nothing here.
 */
package com.zensazo.android.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import unnamed.ThemeAware;

/**
 * LinearLayout whose constructors all end in onInit, where subclasses inflate their content.
 */
public class YtkLinearLayout extends LinearLayout implements ThemeAware {

    public YtkLinearLayout(Context context) {
        super(context);
        onInit(context, LayoutInflater.from(context), null);
    }

    public YtkLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit(context, LayoutInflater.from(context), attrs);
    }

    public YtkLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onInit(context, LayoutInflater.from(context), attrs);
    }

    /**
     * Runs inside the superclass constructor, before a subclass's own constructor body and field
     * initializers run, so overrides must not rely on subclass fields being set yet.
     */
    protected void onInit(Context context, LayoutInflater inflater, AttributeSet attrs) {
    }
}
