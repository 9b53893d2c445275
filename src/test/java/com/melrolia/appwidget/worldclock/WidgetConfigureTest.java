/*
 * Each test places a widget through the shadow manager and opens WidgetConfigure with
 * APPWIDGET_CONFIGURE and the widget id. It then drives the arrows and the OK or Cancel buttons.
 * The chosen style is stored per widget id in "chooseshared" and the city in "worldclockcity". The
 * tests read both back along with the launcher's applied view. The three digital styles share one
 * repeating alarm, and the test fires it and runs the service it starts by hand.
 */
package com.melrolia.appwidget.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.melrolia.appwidget.worldclock.view.AnalogClockView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The configure screen as the launcher opens it: placing a widget, and leaving the screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    private int newWidget() {
        int id = shadowOf(manager).createWidget(WorldClockWidgetProvider.class, R.layout.world_clock_g2_frameless);
        // The idle lets the provider's initial update reach the view before configuring.
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private ActivityController<WidgetConfigure> launch(int id) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup brings the screen to resumed, so its views can be clicked.
        return Robolectric.buildActivity(WidgetConfigure.class, intent).setup();
    }

    /** Opens the screen for a new widget, pages right to the page and presses OK. */
    private WidgetConfigure okOnPage(int id, int page) {
        WidgetConfigure activity = launch(id).get();
        for (int i = 0; i < page; i++) {
            activity.findViewById(R.id.iv_arrow_right_holder).performClick();
        }
        activity.findViewById(R.id.widget_configure_button_ok).performClick();
        // The idle runs the widget update that OK triggers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The launcher's contract: RESULT_OK, with the same widget id in the result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        return activity;
    }

    private String stored(String file, String key) {
        // Mode 0 is MODE_PRIVATE. The result is null when the key is absent.
        return app.getSharedPreferences(file, 0).getString(key, null);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertPage(WidgetConfigure activity, ViewPager pager, int page) {
        assertEquals(page, pager.getCurrentItem());
        // Pages 0–3 are analog and 4–6 digital. For example, page 4 expects the digital_clock text
        // and " 5 / 7 ".
        assertEquals(app.getString(page < 4 ? R.string.analog_clock : R.string.digital_clock),
                text(activity.getWindow().getDecorView(), R.id.tv_clock_descripton));
        assertEquals(" " + (page + 1) + " / 7 ", text(activity.getWindow().getDecorView(), R.id.tv_clock_choices));
        // The left arrow is hidden on the first page and the right arrow on the last.
        assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.iv_arrow_left).getVisibility());
        assertEquals(page == 6 ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.iv_arrow_right).getVisibility());
    }

    @Test
    public void arrowsPageThroughTheSevenStyles() {
        WidgetConfigure activity = launch(newWidget()).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 1; page <= 6; page++) {
            activity.findViewById(R.id.iv_arrow_right_holder).performClick();
            assertPage(activity, pager, page);
        }
        for (int page = 5; page >= 0; page--) {
            activity.findViewById(R.id.iv_arrow_left_holder).performClick();
            assertPage(activity, pager, page);
        }
    }

    @Test
    public void okOnAnalogPageStoresStyleDrawsClocksAndReturnsOk() {
        // Style values expected in the store for pages 0 to 3, compared as strings.
        int[] styles = {11, 5, 2, 6};
        int[] dials = {R.drawable.flat_lite_face, R.drawable.gold_face, R.drawable.whitered_face, R.drawable.blacksquare_face};
        for (int page = 0; page < 4; page++) {
            int id = newWidget();
            okOnPage(id, page);
            assertEquals(String.valueOf(styles[page]), stored("chooseshared", "UserConfig_ClockPatternById" + id));
            // A newly configured widget's city is expected stored as weather id "999999", with the
            // current-time name.
            assertEquals("999999", stored("worldclockcity", "weatherID_" + id));
            assertEquals(app.getString(R.string.current_time_text), stored("worldclockcity", "cityName_" + id));
            View widget = shadowOf(manager).getViewFor(id);
            for (int clock : new int[] {R.id.localcitytime, R.id.anothercitytime}) {
                AnalogClockView view = (AnalogClockView) widget.findViewById(clock);
                // Both clocks must get the page's day dial, which is read from the private
                // mDayDial field.
                assertEquals(dials[page], (int) ReflectionHelpers.getField(view, "mDayDial"));
            }
            assertEquals(app.getString(R.string.current_time_text), text(widget, R.id.anothercity));
        }
    }

    @Test
    public void okOnDigitalPageArmsMinuteAlarmThatDrawsWidget() {
        int[] styles = {10, 7, 8};
        int[] ids = new int[3];
        for (int page = 4; page < 7; page++) {
            ids[page - 4] = newWidget();
            okOnPage(ids[page - 4], page);
            assertEquals(String.valueOf(styles[page - 4]), stored("chooseshared", "UserConfig_ClockPatternById" + ids[page - 4]));
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Three digital widgets share a single repeating alarm with a 60000 ms interval.
        assertEquals(1, scheduled.size());
        assertEquals(60 * 1000L, scheduled.get(0).getIntervalMs());

        alarms.fireAlarm(scheduled.get(0));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateDigitalClockService.class.getName(), started.getComponent().getClassName());
        // The fired alarm only records a service start, so the service is built and run here.
        Robolectric.buildService(UpdateDigitalClockService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            // The service must draw the city text of every digital widget, not just one.
            assertEquals(app.getString(R.string.current_time_text), text(shadowOf(manager).getViewFor(id), R.id.CITY));
        }
    }

    @Test
    public void leavingWithoutOkCancels() {
        int id = newWidget();
        WidgetConfigure cancelled = launch(id).get();
        cancelled.findViewById(R.id.iv_arrow_right_holder).performClick();
        cancelled.findViewById(R.id.widget_configure_button_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        ActivityController<WidgetConfigure> left = launch(id);
        // Pausing before OK also finishes as canceled and stores no style.
        left.pause();
        assertTrue(left.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());
        assertNull(stored("chooseshared", "UserConfig_ClockPatternById" + id));

        Intent noExtras = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigure.class);
        Intent otherExtra = new Intent(noExtras).putExtra("other", 1);
        for (Intent intent : new Intent[] {noExtras, otherExtra}) {
            // create alone is enough. Without the widget id extra, whether there are no extras or
            // only others, the screen finishes itself as canceled.
            WidgetConfigure noId = Robolectric.buildActivity(WidgetConfigure.class, intent).create().get();
            assertTrue(intent.toString(), noId.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).getResultCode());
        }
    }
}
