/*
 * Places one widget as a launcher would and reports what it shows. It prints to stdout and writes
 * an image rather than asserting anything. Control runs from configure, through every scheduled
 * alarm and every service those alarms start, to reading the applied view. Whether an
 * anothercitytime view exists decides between the analog and digital readouts.
 */
package com.melrolia.appwidget.worldclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.appwidget.worldclock.view.AnalogClockView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start of the program: the launcher's part, played by Robolectric, and nothing more. It binds
 * a widget of WorldClockWidgetProvider, opens the configure screen through APPWIDGET_CONFIGURE,
 * moves to the style page given by -Dpage (0-6) and presses OK, lets the alarm that the code armed
 * start UpdateDigitalClockService, then prints what the widget shows and writes target/widget.png.
 * Run: mvn -q test -Dtest=LauncherExample -Dpage=5
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    @Test
    public void placeWidget() throws Exception {
        // Integer.getInteger gives 0 when the page property is absent or not a number.
        int page = Integer.getInteger("page", 0);
        // AsyncTask work runs inline, so the configure and service work is done before the view is
        // read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WorldClockWidgetProvider.class,
                R.layout.world_clock_g2_frameless);

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, WidgetConfigure.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, configure).setup().get();
        for (int i = 0; i < page; i++) {
            screen.findViewById(R.id.iv_arrow_right_holder).performClick();
        }
        System.out.println("Style page: " + ((TextView) screen.findViewById(R.id.tv_clock_descripton)).getText()
                + ((TextView) screen.findViewById(R.id.tv_clock_choices)).getText());
        screen.findViewById(R.id.widget_configure_button_ok).performClick();
        // Any result code other than RESULT_OK is printed as CANCELED.
        System.out.println("Configure result: " + (shadowOf(screen).getResultCode() == WidgetConfigure.RESULT_OK ? "OK" : "CANCELED"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Every scheduled alarm fires. If none was armed, no service is started and the loop below
        // does nothing.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
        }
        Intent service;
        // Drains every recorded service start, running each one once through create and
        // startCommand.
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(UpdateDigitalClockService.class, service).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View widget = shadowOf(manager).getViewFor(id);
        AnalogClockView clock = widget.findViewById(R.id.anothercitytime);
        // Only the analog layout has this clock. A null result means the digital layout, which is
        // read through its image views.
        if (clock != null) {
            SimpleDateFormat time = new SimpleDateFormat("HH:mm");
            // The formatter uses the clock's own zone, so the printed HH:mm matches the dial.
            time.setTimeZone(clock.getTime().getTimeZone());
            System.out.println("City: " + ((TextView) widget.findViewById(R.id.anothercity)).getText());
            System.out.println("Clock time: " + time.format(clock.getTime().getTime())
                    + (clock.isNight() ? " (night set)" : " (day set)"));
        } else {
            System.out.println("City: " + ((TextView) widget.findViewById(R.id.CITY)).getText());
            System.out.println("Date: " + ((TextView) widget.findViewById(R.id.DATE_date)).getText());
            // The AM/PM image is printed only when it is visible.
            ImageView ampm = widget.findViewById(R.id.DATE_ampm);
            System.out.println("Digits: " + digit(widget, R.id.DigitalHour1) + digit(widget, R.id.DigitalHour2) + ":"
                    + digit(widget, R.id.DigitalMinute1) + digit(widget, R.id.DigitalMinute2)
                    + (ampm.getVisibility() == View.VISIBLE ? " " + name(ampm) : ""));
        }

        // 250 by 110 dp is converted to pixels with the display density. For example, a density of
        // 1.0 gives 250 by 110 px.
        int width = px(app, 250);
        int height = px(app, 110);
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A dark backdrop under the widget, so transparent areas are visible in the image.
        canvas.drawColor(Color.DKGRAY);
        widget.draw(canvas);
        File png = new File("target/widget.png");
        // The path is relative to the working directory. FileOutputStream throws if target/ does
        // not exist.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Widget drawn to " + png.getPath());
    }

    private static String name(ImageView view) {
        // Reads the ImageView's private mResource field, the resource id its image was set from,
        // and turns it into the resource entry name.
        int resId = ReflectionHelpers.getField(view, "mResource");
        return view.getResources().getResourceEntryName(resId);
    }

    private static String digit(View widget, int id) {
        String name = name(widget.findViewById(id));
        // The last character of the entry name. For example, "flip_lite_bold_7" gives "7".
        return name.substring(name.length() - 1);
    }

    private static int px(Application app, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                app.getResources().getDisplayMetrics());
    }
}
