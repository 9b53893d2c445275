/*
 * Runs the real configure and choose activities under Robolectric, then takes the AnalogClockView
 * instances from the shadow widget host and checks their pixels or their times. Tests change the
 * JVM default zone to put the device clock at a chosen hour, and restoreZone puts the saved zone
 * back after each test. Sampling works in PNG units: a point at a given angle and radius on the
 * 96-unit image is scaled onto the SIZE bitmap. Drawing and checking race the real clock, so each
 * test retries once when a minute or hour turns during a read.
 */
package com.melrolia.appwidget.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.appwidget.worldclock.view.AnalogClockView;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The analog clock view on the widget, when it is placed and when it shows a city. The clocks
 * are drawn into a bitmap and checked against the colours of the placeholder PNGs in
 * src/main/res/drawable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnalogClockTest {
    // Colours of the PNGs: dials fill a circle, hands point to 12 from the middle, centers are a disc.
    private static final int FLAT_LITE_FACE = Color.rgb(240, 240, 240), FLAT_DARK_FACE = Color.rgb(48, 56, 72);
    private static final int FLAT_LITE_HANDS = Color.rgb(48, 48, 48), FLAT_DARK_HANDS = Color.rgb(245, 245, 245);
    private static final int FLAT_CENTER = Color.rgb(224, 96, 32);
    private static final int STYLE1_NIGHT_DIAL = Color.rgb(26, 35, 64), STYLE1_HANDS = Color.rgb(112, 128, 160);
    private static final int CLOCK_CENTER = Color.rgb(64, 64, 64);
    /**
     * The side of the square bitmap the clock is measured, laid out and drawn into.
     */
    private static final int SIZE = 200;

    private Application app;
    private AppWidgetManager manager;
    /**
     * Saved before any test changes the default, so restoreZone can undo it.
     */
    private TimeZone deviceZone;

    @Before
    public void setUp() {
        // AsyncTask work runs at once on the calling thread, so it has finished before the next
        // line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        deviceZone = TimeZone.getDefault();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /** Places a widget and configures it with the flat lite/dark style (page 0) as the launcher does. */
    private int placeFlatWidget() {
        // Inflates the given layout for the provider under a new widget id.
        int id = shadowOf(manager).createWidget(WorldClockWidgetProvider.class, R.layout.world_clock_g2_frameless);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Clicking OK confirms the style as a user would. idle below runs the work posted to the
        // main looper so the widget views show the result.
        Robolectric.buildActivity(WidgetConfigure.class, intent).setup().get()
                .findViewById(R.id.widget_configure_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return id;
    }

    private AnalogClockView clock(int widgetId, int clockId) {
        return (AnalogClockView) shadowOf(manager).getViewFor(widgetId).findViewById(clockId);
    }

    /** A zone where it is now the given hour (minutes follow UTC). */
    private static TimeZone zoneAtHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For hour 12 when UTC reads 20: (12 - 20 + 36) % 24 = 4, and 4 - 12 = -8, so the zone is
        // UTC-8, where it is 12. Adding 36 keeps the % operand positive, and offsets stay in
        // -12..+11 whole hours, so minutes match UTC.
        return new SimpleTimeZone(((hour - utcHour + 36) % 24 - 12) * 3600000, "Test");
    }

    private static int hourIn(String zone) {
        return Calendar.getInstance(TimeZone.getTimeZone(zone)).get(Calendar.HOUR_OF_DAY);
    }

    private static void assertColor(String what, int expected, Bitmap bitmap, double degrees, double radius) {
        // scale is 200 / 96, about 2.08. Angles run clockwise from 12: x adds the sine and y
        // subtracts the cosine, because bitmap y grows downward. 90° at radius 30 samples (163,
        // 100).
        double scale = SIZE / 96.0, rad = Math.toRadians(degrees);
        int x = (int) Math.round(SIZE / 2.0 + radius * scale * Math.sin(rad));
        int y = (int) Math.round(SIZE / 2.0 - radius * scale * Math.cos(rad));
        int actual = bitmap.getPixel(x, y);
        // The pixel must be fully opaque and within 5 per channel, which allows for scaling and
        // anti-aliasing.
        boolean close = Color.alpha(actual) == 255 && Math.abs(Color.red(actual) - Color.red(expected)) < 6
                && Math.abs(Color.green(actual) - Color.green(expected)) < 6
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 6;
        assertTrue(what + ": expected " + Integer.toHexString(expected) + " got " + Integer.toHexString(actual), close);
    }

    /**
     * Draws the clock at SIZE px and checks, in PNG units of 96, the dial at radius 44 (past the
     * hands), the minute hand at 30 along its angle, the hour hand at 16 and the center.
     */
    private static void assertDrawn(AnalogClockView clock, int dial, int hands, int center) {
        // The first attempt is repeated if the minute changed while drawing. The second attempt
        // asserts whatever it gets.
        for (int attempt = 0; ; attempt++) {
            // The time is read before drawing so the expected angles match what onDraw used.
            Calendar time = clock.getTime();
            clock.measure(MeasureSpec.makeMeasureSpec(SIZE, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(SIZE, MeasureSpec.EXACTLY));
            clock.layout(0, 0, SIZE, SIZE);
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            clock.draw(new Canvas(bitmap));
            int minute = time.get(Calendar.MINUTE);
            if (attempt == 0 && minute != clock.getTime().get(Calendar.MINUTE)) {
                continue; // a minute passed while drawing: draw again
            }
            assertColor("dial", dial, bitmap, 200, 44);
            assertColor("minute hand", hands, bitmap, minute * 6, 30);
            // Same formula as onDraw: HOUR 0 to 11 at 30° each, plus minutes / 60.
            assertColor("hour hand", hands, bitmap, (time.get(Calendar.HOUR) + minute / 60.0) * 30, 16);
            assertColor("center", center, bitmap, 0, 0);
            return;
        }
    }

    @Test
    public void configuredStyleDrawsBothClocksInDayAndNightSets() {
        int id = placeFlatWidget();
        // One widget holds two clocks, and each is checked separately.
        AnalogClockView local = clock(id, R.id.localcitytime), another = clock(id, R.id.anothercitytime);

        // Hour 12 is day for any clock that follows the device zone, so day layers are expected.
        // Hour 0 below is night.
        TimeZone.setDefault(zoneAtHour(12));
        assertDrawn(another, FLAT_LITE_FACE, FLAT_LITE_HANDS, FLAT_CENTER);
        assertDrawn(local, FLAT_LITE_FACE, STYLE1_HANDS, CLOCK_CENTER); // day dial: the chosen style's, by design

        TimeZone.setDefault(zoneAtHour(0));
        assertDrawn(another, FLAT_DARK_FACE, FLAT_DARK_HANDS, FLAT_CENTER);
        assertDrawn(local, STYLE1_NIGHT_DIAL, STYLE1_HANDS, CLOCK_CENTER);
    }

    @Test
    public void chosenCitySetsTheSecondClockToItsZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // Tokyo is nine hours ahead
        // Seeds the preference the choose screen reads. 1118370 is the id
        // AutoCompleteTextViewActivityTest calls TOKYO.
        app.getSharedPreferences("chooseshared", 0).edit().putString("mtkworldclockchoose", "first,1118370").commit();
        int id = placeFlatWidget();

        // Tapping the second clock must start the choose screen carrying this widget's id.
        clock(id, R.id.anothercitytime).performClick();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(id, click.getIntExtra("onClickAppWidgetId", -1));
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, click).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) choose.findViewById(R.id.citylist);
        // Picks the list child at index 1. The widget must then show Tokyo.
        list.getChildAt(1).findViewById(R.id.city_listitem_linearlayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(choose.isFinishing());

        View widget = shadowOf(manager).getViewFor(id);
        assertEquals("Tokyo", ((TextView) widget.findViewById(R.id.anothercity)).getText().toString());
        AnalogClockView another = clock(id, R.id.anothercitytime), local = clock(id, R.id.localcitytime);
        for (int attempt = 0; ; attempt++) {
            int tokyo = hourIn("Asia/Tokyo"), utc = hourIn("UTC");
            int hour = another.getTime().get(Calendar.HOUR_OF_DAY);
            boolean night = another.isNight();
            int localHour = local.getTime().get(Calendar.HOUR_OF_DAY);
            // Only the Tokyo hour is read again. If it changed, the values above may straddle the
            // hour, so they are all read once more.
            if (attempt == 0 && tokyo != hourIn("Asia/Tokyo")) {
                continue; // the hour turned while reading: read again
            }
            assertEquals(tokyo, hour);
            // The local clock has no zone set, so it follows the UTC default.
            assertEquals(utc, localHour);
            // The same 18:00 to 05:59 night rule as isNight.
            assertEquals(hour > 17 || hour < 6, night);
            return;
        }
    }
}
