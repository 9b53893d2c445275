/*
 * Setter calls only store a resource id or the zone and then request a redraw. All the work
 * happens in onDraw, which resolves the ids on every draw, fits a square above the date strip and
 * stacks the layers with drawRotated. getTime and isNight build a fresh Calendar on each call, so
 * every call reads the clock again. The receiver is registered on attach and unregistered on
 * detach, so those two overrides must stay paired.
 */
package com.melrolia.appwidget.worldclock.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.RemotableViewMethod;
import android.view.View;
import android.widget.RemoteViews.RemoteView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Analog clock of the widget layouts. The RemoteViews calls pass resource ids, which this view
 * resolves itself. It draws the dial, the hour and minute hands, the hat and the center at the
 * time of its zone, using the night set from 18:00 to 05:59 there, and the date below the dial
 * when the date font size is not 0. It redraws on every time tick while it is attached.
 */
@RemoteView
public class AnalogClockView extends View {
    /**
     * Drawable ids. 0 means the layer is not set, and drawRotated skips it.
     */
    private int mDayDial, mDayHour, mDayMinute, mDayHat;
    private int mNightDial, mNightHour, mNightMinute, mNightHat;
    private int mCenter;
    private int mDateFormat;
    private int mDateFontSize;
    /**
     * Dimension resource ids, not pixels. dimension() resolves them and treats 0 as 0 px.
     */
    private int mDateHeight;
    /** Null means the device's zone. */
    private String mTimeZone;
    private final Paint mDatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A time tick comes each minute, and clock or zone changes arrive too. Each only invalidates,
     * because onDraw reads the time again.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public AnalogClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centered alignment makes the x given to drawText the middle of the text, which onDraw
        // sets to half the width.
        mDatePaint.setTextAlign(Paint.Align.CENTER);
    }

    @RemotableViewMethod
    public void setDayDialResource(int resId) { mDayDial = resId; invalidate(); }
    @RemotableViewMethod
    public void setDayHourResource(int resId) { mDayHour = resId; invalidate(); }
    @RemotableViewMethod
    public void setDayMinuteResource(int resId) { mDayMinute = resId; invalidate(); }
    @RemotableViewMethod
    public void setDayHatResource(int resId) { mDayHat = resId; invalidate(); }
    @RemotableViewMethod
    public void setNightDialResource(int resId) { mNightDial = resId; invalidate(); }
    @RemotableViewMethod
    public void setNightHourResource(int resId) { mNightHour = resId; invalidate(); }
    @RemotableViewMethod
    public void setNightMinuteResource(int resId) { mNightMinute = resId; invalidate(); }
    @RemotableViewMethod
    public void setNightHatResource(int resId) { mNightHat = resId; invalidate(); }
    @RemotableViewMethod
    public void setCenterResource(int resId) { mCenter = resId; invalidate(); }
    /** A string id of a SimpleDateFormat pattern. */
    @RemotableViewMethod
    public void setDateFormatString(int resId) { mDateFormat = resId; invalidate(); }
    /** A dimen id; a size of 0 shows no date. */
    @RemotableViewMethod
    public void setDateFontSize(int resId) { mDateFontSize = resId; invalidate(); }
    /** A dimen id: the height of the date strip below the dial. */
    @RemotableViewMethod
    public void setDateHeight(int resId) { mDateHeight = resId; invalidate(); }

    /** Redraws the hands at the current time. */
    @RemotableViewMethod
    public void updateClock(boolean update) {
        // false leaves the view untouched.
        if (update) {
            invalidate();
        }
    }

    /** An id such as "GMT+09:00", or null for the device's zone. */
    @RemotableViewMethod
    public void setTimeZone(String timeZone) { mTimeZone = timeZone; invalidate(); }

    public Calendar getTime() {
        // TimeZone.getTimeZone returns GMT for an id it cannot parse, so a bad id shows GMT time.
        return Calendar.getInstance(mTimeZone == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone(mTimeZone));
    }

    public boolean isNight() {
        int hour = getTime().get(Calendar.HOUR_OF_DAY);
        // Hours 18 to 23 and 0 to 5 are night. 17:59 is day, 18:00 is night and 06:00 is day
        // again.
        return hour > 17 || hour < 6;
    }

    private int dimension(int resId) {
        // Id 0 stands for unset, so getDimensionPixelSize is never asked for it.
        return resId == 0 ? 0 : getResources().getDimensionPixelSize(resId);
    }

    private void drawRotated(Canvas canvas, int resId, float degrees, int left, int top, int size) {
        if (resId == 0) {
            return;
        }
        // The drawable is loaded again for each layer on every draw.
        Drawable d = getContext().getDrawable(resId);
        canvas.save();
        // Every layer is stretched to the whole square and turned about its center. A hand image
        // therefore has to be drawn pointing at 12 on a full dial-sized canvas.
        canvas.rotate(degrees, left + size / 2f, top + size / 2f);
        d.setBounds(left, top, left + size, top + size);
        d.draw(canvas);
        // restore undoes the rotation, so the next layer starts upright.
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Calendar time = getTime();
        boolean night = isNight();
        int dateSize = dimension(mDateFontSize);
        // The strip height is reserved only when a date will be drawn.
        int dateHeight = dateSize > 0 ? dimension(mDateHeight) : 0;
        // A 200x260 view with a 40 px strip gives size min(200, 220) = 200, left 0 and top (260 -
        // 40 - 200) / 2 = 10.
        int size = Math.min(getWidth(), getHeight() - dateHeight);
        // With no room, for example before layout, nothing is drawn.
        if (size <= 0) {
            return;
        }
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - dateHeight - size) / 2;
        int minute = time.get(Calendar.MINUTE);
        // HOUR runs 0 to 11. The hour hand moves 30° per hour plus 0.5° per minute, so 3:30 gives
        // (3 + 0.5) * 30 = 105°. The minute hand moves 6° per minute, so 30 gives 180°.
        float hourAngle = (time.get(Calendar.HOUR) + minute / 60f) * 30f;
        // Order sets the stacking: the dial at the bottom, then the hands, then the hat, and the
        // center on top.
        drawRotated(canvas, night ? mNightDial : mDayDial, 0, left, top, size);
        drawRotated(canvas, night ? mNightHour : mDayHour, hourAngle, left, top, size);
        drawRotated(canvas, night ? mNightMinute : mDayMinute, minute * 6f, left, top, size);
        drawRotated(canvas, night ? mNightHat : mDayHat, 0, left, top, size);
        drawRotated(canvas, mCenter, 0, left, top, size);
        // A date needs both a nonzero size and a format id.
        if (dateSize > 0 && mDateFormat != 0) {
            SimpleDateFormat format = new SimpleDateFormat(getResources().getString(mDateFormat));
            // Without this the formatter would print the date in the device's zone instead of the
            // clock's.
            format.setTimeZone(time.getTimeZone());
            mDatePaint.setTextSize(dateSize);
            mDatePaint.setColor(getResources().getColor(com.melrolia.appwidget.worldclock.R.color.white));
            // The baseline sits (dateHeight + dateSize) / 2 below the dial. A 40 px strip with 20
            // px text puts it 30 px below.
            canvas.drawText(format.format(time.getTime()), getWidth() / 2f,
                    top + size + (dateHeight + dateSize) / 2f, mDatePaint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mTimeReceiver);
    }
}
