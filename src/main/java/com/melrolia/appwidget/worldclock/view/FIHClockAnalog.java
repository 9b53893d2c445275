/*
 * Analog variant of the world-clock face: it keeps private static slots for day and night hand,
 * hat and dial resources plus center and date settings, and it overrides setRemoteViews.
 */
package com.melrolia.appwidget.worldclock.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.melrolia.appwidget.worldclock.ClockCityInfo;

public class FIHClockAnalog extends FIHClock {

    /**
     * Private statics with no initializer, so every slot starts at 0 and is shared across all
     * analog instances.
     */
    private static int USER_wgt_clock_Resource_day_hour;
    private static int USER_wgt_clock_Resource_day_minute;
    private static int USER_wgt_clock_Resource_day_hat;
    private static int USER_wgt_clock_Resource_day_dial;
    private static int USER_wgt_clock_Resource_night_hour;
    private static int USER_wgt_clock_Resource_night_minute;
    private static int USER_wgt_clock_Resource_night_hat;
    private static int USER_wgt_clock_Resource_night_dial;
    private static int USER_wgt_clock_Resource_center;
    private static int USER_wgt_clock_Draw_Date;
    private static int USER_wgt_clock_Draw_Date_Size;

    @Override
    public RemoteViews setRemoteViews(RemoteViews remoteViews, AppWidgetManager appWidgetManager,
            ClockCityInfo mCity, Context mContext, int mWidgetId) {
        // Returns the passed views unchanged, exactly like the base class.
        return remoteViews;
    }

}
