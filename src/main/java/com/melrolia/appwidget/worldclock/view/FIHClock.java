/*
 * Models one world-clock widget face: it holds style codes, layout settings shared by every
 * instance, and per-instance display state (city info, analog flag, widget id, hour, minute, am
 * flag, date, weekday and city text). Callers pass a RemoteViews to setRemoteViews and use what
 * comes back, so subclasses draw by overriding that method.
 */
package com.melrolia.appwidget.worldclock.view;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.melrolia.appwidget.worldclock.ClockCityInfo;

public class FIHClock {
    protected static final int ANOTHER_BUTTON = 1;
    protected static final int CLOCKSTYLE_1 = 1;
    protected static final String ON_CLICK_APPWIDGETID = "onClickAppWidgetId";
    /**
     * Static, so one value is shared by every clock instance of any subclass rather than kept per
     * widget.
     */
    protected static int USER_wgt_clock_Layout;
    /**
     * Starts at 0, which matches none of the style codes 1 to 10 below.
     */
    protected static int UserConfig_ClockPattern = 0;
    protected static final int CLOCKSTYLE_white_black_red_auto = 2;
    protected static final int CLOCKSTYLE_white_red = 3;
    protected static final int CLOCKSTYLE_black_red = 4;
    protected static final int CLOCKSTYLE_gold = 5;
    protected static final int CLOCKSTYLE_square = 6;
    protected static final int CLOCKSTYLE_digi_panel = 7;
    protected static final int CLOCKSTYLE_digi_wood = 8;
    protected static final int CLOCKSTYLE_flip_dark = 9;
    protected static final int CLOCKSTYLE_flip_lite = 10;
    private static String USER_wgt_clock_City_WeatherID_Current = "999999";
    protected ClockCityInfo cityInfo = null;
    protected boolean FLAG_isAnalog = false;
    protected int mWidgetId;
    protected boolean am = false;
    /**
     * Placeholder display values used until other code overwrites them; hour 10 and minute 10 make
     * a default face read 10:10.
     */
    protected int hour = 10;
    protected int minute = 10;
    protected String date = "date";
    protected String weekday = "week";
    protected String city = "city";

    // The base clock leaves the views unchanged; subclasses override this.
    public RemoteViews setRemoteViews(RemoteViews remoteViews, AppWidgetManager appWidgetManager, ClockCityInfo mCity,
            Context mContext, int mWidgetId) {

        // Hands back the very object it was given, so a caller reusing the result gets its own
        // views untouched; a null input comes back as null.
        return remoteViews;
    }
}
