/*
 * Turns fitsSystemWindows on in its only constructor, the one used for XML inflation, so no layout
 * has to set the attribute itself.
 */
package com.com.newwallpapers.util;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * A ConstraintLayout that fits the system windows.
 */
public class FitsSystemWindowConstraintLayout extends ConstraintLayout {

    public FitsSystemWindowConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFitsSystemWindows(true);
    }
}
