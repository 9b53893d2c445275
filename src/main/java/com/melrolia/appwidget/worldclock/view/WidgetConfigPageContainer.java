/*
 * Returns the pager by child index. The cast throws ClassCastException if the first child is some
 * other view, and getChildAt gives null when there are no children.
 */
package com.melrolia.appwidget.worldclock.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the style pager of the configure screen; the ViewPager is its only child.
 */
public class WidgetConfigPageContainer extends FrameLayout {

    public WidgetConfigPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getChildAt(0);
    }
}
