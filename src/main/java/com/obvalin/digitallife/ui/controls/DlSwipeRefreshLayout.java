/*
 * Adds no behaviour to SwipeRefreshLayout; its two constructors let it be created in code or
 * inflated from XML with attributes.
 */
package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The app's pull-to-refresh container, usable from XML layouts.
 */
public class DlSwipeRefreshLayout extends SwipeRefreshLayout {

    public DlSwipeRefreshLayout(Context context) {
        super(context);
    }

    public DlSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
