package com.melrolia.appwidget.worldclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {
    private Application app;
    private AppWidgetManager manager;
    private int widgetId;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgetId = shadowOf(manager).createWidget(WorldClockWidgetProvider.class, R.layout.world_clock_g2_frameless);
    }

    private ActivityController<WidgetConfigure> launch() {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        intent.setClass(app, WidgetConfigure.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(WidgetConfigure.class, intent).setup();
    }

    @Test
    public void okOnAnalogPageDrawsWidget() {
        WidgetConfigure activity = launch().get();
        activity.findViewById(R.id.iv_arrow_right_holder).performClick();
        activity.findViewById(R.id.widget_configure_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        View view = shadowOf(manager).getViewFor(widgetId);
        System.out.println(view.findViewById(R.id.anothercitytime));
    }
}
