/*
 * Digital variant of the world-clock face: it declares fixed ids for its panel, divider, colon and
 * am/pm parts, plus mutable static slots for those parts and for two ten-digit image sets. Its
 * setRemoteViews override returns the passed views unchanged.
 */
package com.melrolia.appwidget.worldclock.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.melrolia.appwidget.worldclock.ClockCityInfo;

public class FIHClockDigital extends FIHClock {

    /**
     * Compile-time constants; they stay the same no matter which values the mutable resource slots
     * below later hold.
     */
    private static final int USER_wgt_Digital_clock_Resource_panel_Id = 91;
    private static final int USER_wgt_Digital_clock_Resource_divider_Id = 92;
    private static final int USER_wgt_Digital_clock_Resource_colon_Id = 93;
    private static final int USER_wgt_Digital_clock_Resource_am_Id = 12;
    private static final int USER_wgt_Digital_clock_Resource_pm_Id = 24;

    /**
     * Mutable statics that start at 0; one copy is shared by every digital clock instance, so a
     * change made for one widget is seen by all.
     */
    private static int USER_wgt_Digital_clock_Resource_panel = 0;
    private static int USER_wgt_Digital_clock_Resource_divider = 0;
    private static int USER_wgt_Digital_clock_Resource_colon = 0;
    private static int USER_wgt_Digital_clock_Resource_am = 0;
    private static int USER_wgt_Digital_clock_Resource_pm = 0;
    /**
     * One slot for each digit 0 through 9, so a digit value can be matched to its slot by the
     * number in the field name.
     */
    private static int USER_wgt_Digital_clock_Resource_0 = 0;
    private static int USER_wgt_Digital_clock_Resource_1 = 0;
    private static int USER_wgt_Digital_clock_Resource_2 = 0;
    private static int USER_wgt_Digital_clock_Resource_3 = 0;
    private static int USER_wgt_Digital_clock_Resource_4 = 0;
    private static int USER_wgt_Digital_clock_Resource_5 = 0;
    private static int USER_wgt_Digital_clock_Resource_6 = 0;
    private static int USER_wgt_Digital_clock_Resource_7 = 0;
    private static int USER_wgt_Digital_clock_Resource_8 = 0;
    private static int USER_wgt_Digital_clock_Resource_9 = 0;
    /**
     * A second, parallel set of ten digit slots with the same 0 to 9 layout as the set above.
     */
    private static int USER_wgt_Digital_clock_Resource_lite_0 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_1 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_2 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_3 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_4 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_5 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_6 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_7 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_8 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_9 = 0;


    @Override
    public RemoteViews setRemoteViews(RemoteViews remoteViews, AppWidgetManager appWidgetManager,
            ClockCityInfo mCity, Context mContext, int mWidgetId) {
        // Passes the caller's RemoteViews straight back, the same object with no change, so the
        // result equals the input.
        return remoteViews;
    }

}
