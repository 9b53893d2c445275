/*
 * Shadow subclass that filters updateAppWidget calls and forwards the others to
 * ShadowAppWidgetManager.
 */
package com.melrolia.appwidget.worldclock;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher of the tests: Robolectric's widget host, which on a null update keeps the views
 * it has, as a real host does, instead of failing.
 */
@Implements(AppWidgetManager.class)
public class LauncherShadow extends ShadowAppWidgetManager {
    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        // Forwarding only non-null views leaves the last applied view in place, and getViewFor
        // keeps returning it.
        if (views != null) {
            super.updateAppWidget(appWidgetId, views);
        }
    }
}
