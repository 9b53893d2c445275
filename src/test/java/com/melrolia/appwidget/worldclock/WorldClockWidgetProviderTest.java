/*
 * Tests of WorldClockWidgetProvider and UpdateDigitalClockService, driven by the broadcasts a
 * launcher, the system and the alarm send. place stores a style in "chooseshared" and saves a city
 * through ClockCityUtils. broadcast then delivers intents and idles, and the assertions read the
 * launcher's applied views. Digital widgets are read as resource entry names of their digit
 * images. tick fires the first scheduled alarm and runs the service it started. freshProcess
 * clears ClockCityUtils' static fields, so readers call initPreference before each read.
 */
package com.melrolia.appwidget.worldclock;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_IDS;
import static org.hamcrest.CoreMatchers.anyOf;
import static org.hamcrest.CoreMatchers.is;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.melrolia.appwidget.worldclock.view.AnalogClockView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

/** The provider's broadcasts and the digital clock service, driven as the launcher, system and alarm do. */
@RunWith(RobolectricTestRunner.class)
public class WorldClockWidgetProviderTest {
    /**
     * Action of the city delete broadcast. Its weatherNameDelete extra carries a weather id.
     */
    private static final String DELETE = "android.intent.action.mtk.worldclock.deleteIntent";
    // Cities without daylight saving: {name, weather id, GMT text, Olson id}
    private static final String[] TOKYO = {"Tokyo", "1118370", "GMT+09:00", "Asia/Tokyo"};
    private static final String[] BEIJING = {"Beijing", "2151330", "GMT+08:00", "Asia/Shanghai"};
    private static final String[] DUBAI = {"Dubai", "1940345", "GMT+04:00", "Asia/Dubai"};
    private static final String[] HONOLULU = {"Honolulu", "2423945", "GMT-10:00", "Pacific/Honolulu"};
    /**
     * Style values as stored in "chooseshared".
     */
    private static final int ANALOG = 3, DIGI_PANEL = 7, FLIP_LITE = 10;

    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Clears static state, so one test's application does not carry over into the next.
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
    }

    private static void freshProcess() {
        // Nulls ClockCityUtils' static context and preferences, as a new process would find them.
        ReflectionHelpers.setStaticField(ClockCityUtils.class, "sContext", null);
        ReflectionHelpers.setStaticField(ClockCityUtils.class, "sPreferences", null);
    }

    /** A placed widget of this style showing this city, as the configure and city screens leave it. */
    private int place(int style, String[] city) {
        int id = shadowOf(manager).createWidget(WorldClockWidgetProvider.class, R.layout.world_clock_g2_frameless);
        // The style is stored before the city is saved, so the redraw that saving causes uses this
        // style.
        app.getSharedPreferences("chooseshared", 0).edit()
                .putString("UserConfig_ClockPatternById" + id, String.valueOf(style)).commit();
        show(id, city);
        return id;
    }

    private void show(int id, String[] city) {
        ClockCityInfo info = new ClockCityInfo();
        info.setCityName(city[0]);
        info.setWeatherID(city[1]);
        info.setIndex("1");
        info.setTimeZone(city[2]);
        info.setTimeZoneOlson(city[3]);
        // initPreference must come before savePreferences once freshProcess has cleared the
        // statics.
        ClockCityUtils.initPreference(app);
        ClockCityUtils.savePreferences(manager, id, info);
    }

    private String stored(int id) {
        ClockCityUtils.initPreference(app);
        return ClockCityUtils.getCityCPref(String.valueOf(id)).getCityName();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so the idle delivers the broadcast before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void update(int... ids) {
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, ids));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void cancelAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm is cancelled by its PendingIntent, so a later check can tell whether a
            // broadcast armed a new one.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
    }

    /** The minute alarm goes off and the service it starts runs. */
    private void tick() {
        // Only the first alarm fires. The tests expect at most one to be scheduled.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UpdateDigitalClockService.class, service).create().startCommand(0, 1);
    }

    private View view(int id) {
        return shadowOf(manager).getViewFor(id);  // the launcher's applied view
    }

    /** The analog widget's second clock: its city text and zone. */
    private String analog(int id) {
        AnalogClockView clock = view(id).findViewById(R.id.anothercitytime);
        return ((TextView) view(id).findViewById(R.id.anothercity)).getText() + " " + clock.getTime().getTimeZone().getID();
    }

    private String image(View view, int viewId) {
        // Entry name of the image's resource id, for example "digi_panel_7".
        return app.getResources().getResourceEntryName((Integer) ReflectionHelpers.getField(view.findViewById(viewId), "mResource"));
    }

    /** The digital widget: hour and minute digits, AM/PM image (or "-"), date, city. */
    private String digital(int id) {
        View v = view(id);
        return image(v, R.id.DigitalHour1) + " " + image(v, R.id.DigitalHour2) + " " + image(v, R.id.DigitalMinute1) + " "
                + image(v, R.id.DigitalMinute2) + " " + (v.findViewById(R.id.DATE_ampm).getVisibility() == View.VISIBLE
                ? image(v, R.id.DATE_ampm) : "-") + " | " + ((TextView) v.findViewById(R.id.DATE_date)).getText()
                + " | " + ((TextView) v.findViewById(R.id.CITY)).getText();
    }

    private String format(String pattern, String olson, Date time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(olson));
        return format.format(time);
    }

    /** What the digital widget should show at this time, with these digit and AM/PM sets. */
    private String expected(String[] city, String hours, String minutes, String ampm, Date time) {
        // The pattern is hhmm when an AM/PM set is given and HHmm otherwise. For example, 14:05
        // with no AM/PM gives "1405", so the digits read hours+"1", hours+"4", minutes+"0",
        // minutes+"5", then "-".
        String t = format(ampm == null ? "HHmm" : "hhmm", city[3], time);
        return hours + t.charAt(0) + " " + hours + t.charAt(1) + " " + minutes + t.charAt(2) + " " + minutes + t.charAt(3)
                + " " + (ampm == null ? "-" : ampm + format("a", city[3], time).toLowerCase().charAt(0) + "m")
                + " | " + format(app.getString(R.string.month_day_no_year), city[3], time) + " " + format("E", city[3], time)
                + " | " + city[0];
    }

    /** The alarm ticks: the widget shows the city's time then, or just after (a minute may turn). */
    private void assertTickDraws(int id, String[] city, String hours, String minutes, String ampm) {
        // Times are taken on both sides of the tick, and either one's rendering is accepted,
        // because a minute may turn during it.
        Date before = new Date();
        tick();
        Date after = new Date();
        assertThat(digital(id), anyOf(is(expected(city, hours, minutes, ampm, before)),
                is(expected(city, hours, minutes, ampm, after))));
    }

    /** A city of res/xml/timezones.xml, other than Tokyo, whose hour now passes the test. */
    private String[] city(IntPredicate hourNow) throws Exception {
        XmlResourceParser xml = app.getResources().getXml(R.xml.timezones);
        while (xml.next() != XmlPullParser.END_DOCUMENT) {
            if (xml.getEventType() == XmlPullParser.START_TAG && xml.getName().equals("timezone")) {
                // Attributes are read before nextText, which moves the parser past the element's
                // text.
                String[] city = {null, xml.getAttributeValue(null, "weatherID"), xml.getAttributeValue(null, "id"),
                        xml.getAttributeValue(null, "JavaTimeZoneID")};
                city[0] = xml.nextText();
                // The city's current hour, so which city qualifies depends on when the test runs.
                // An AssertionError follows if none does.
                int hour = Calendar.getInstance(TimeZone.getTimeZone(city[3])).get(Calendar.HOUR_OF_DAY);
                // Tokyo's weather id is never returned.
                if (!city[1].equals(TOKYO[1]) && hourNow.test(hour)) {
                    return city;
                }
            }
        }
        throw new AssertionError("no city");
    }

    @Test
    public void alarmServiceDrawsDigitalWidgetInItsCityAndLeavesAnalogAlone() throws Exception {
        // The 24-hour setting means the AM/PM image must be hidden ("-").
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        // Hours 13 to 22, where 24-hour digits differ from 12-hour ones: for example 15 is shown,
        // not 03.
        String[] afternoon = city(hour -> hour >= 13 && hour < 23);
        int analog = place(ANALOG, TOKYO);
        int digital = place(DIGI_PANEL, afternoon);
        update(analog, digital);
        assertTickDraws(digital, afternoon, "digi_panel_", "digi_panel_", null);
        // The tick must leave the analog widget's city and zone as they were.
        assertEquals("Tokyo GMT+09:00", analog(analog));
    }

    @Test
    public void flipLiteIsDrawnDarkAtNightInItsCityWithTwelveHourAmPm() throws Exception {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "12");
        // The day city is at 6 to 16 o'clock and the night city at 18 to 4. Hours 5 and 17 are
        // never chosen.
        String[] day = city(hour -> hour >= 6 && hour < 17), night = city(hour -> hour >= 18 || hour < 5);
        int flip = place(FLIP_LITE, day);
        update(flip);
        // Image-name prefixes for hours, minutes and AM/PM: the first row is the light set, the
        // second the dark set.
        String[][] cases = {{"flip_lite_bold_", "flip_lite_thin_", "flip_lite_"}, {"flip_dark_bold_", "flip_dark_lite_", "flip_dark_"}};
        int[] colours = {app.getColor(R.color.white), app.getColor(R.color.flip_dark_city)};
        for (int i = 0; i < 2; i++) {
            String[] city = i == 0 ? day : night;
            // The same widget switches city. The next tick picks the light or dark set from that
            // city's hour.
            show(flip, city);
            assertTickDraws(flip, city, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(colours[i], ((TextView) view(flip).findViewById(R.id.CITY)).getCurrentTextColor());
        }
    }

    @Test
    public void updateRedrawsEachWidgetWithItsCityRenamedFromTheTable() {
        // Names that differ from the table's. The update must replace them by weather id and store
        // the table names.
        int analog = place(ANALOG, new String[] {"Tokio", TOKYO[1], TOKYO[2], TOKYO[3]});
        int digital = place(DIGI_PANEL, new String[] {"Pekin", BEIJING[1], BEIJING[2], BEIJING[3]});
        // Placing widgets arms no alarm. It is the update that arms one for the digital style.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        update(analog, digital);
        assertEquals("Tokyo GMT+09:00", analog(analog));
        assertEquals("Tokyo", stored(analog));
        assertEquals("Beijing", stored(digital));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void deletedCitySendsItsWidgetsBackToCurrentTime() {
        int analog = place(ANALOG, TOKYO);
        int digital = place(DIGI_PANEL, BEIJING);
        update(analog, digital);
        // A delete with no extra or with a blank id changes nothing.
        broadcast(new Intent(DELETE));
        broadcast(new Intent(DELETE).putExtra("weatherNameDelete", " "));
        assertEquals("Tokyo GMT+09:00", analog(analog));

        broadcast(new Intent(DELETE).putExtra("weatherNameDelete", TOKYO[1]));
        // The analog widget falls back to Current time in the default zone and its stored city is
        // cleared. Beijing's widget is untouched.
        assertEquals(app.getString(R.string.current_time_text) + " " + TimeZone.getDefault().getID(), analog(analog));
        assertNull(stored(analog));
        assertEquals("Beijing", stored(digital));

        broadcast(new Intent(DELETE).putExtra("weatherNameDelete", BEIJING[1]));
        // The digital widget's text changes only when the service redraws it.
        tick();
        assertEquals(app.getString(R.string.current_time_text), ((TextView) view(digital).findViewById(R.id.CITY)).getText());
    }

    @Test
    public void timeOrZoneChangeRedrawsEveryWidgetUnlessFromChooseActivity() {
        int analog = place(ANALOG, TOKYO);
        int digital = place(DIGI_PANEL, BEIJING);
        update(analog, digital);
        show(analog, DUBAI);
        cancelAlarms();
        // With From set to ChooseActivity, the provider skips the redraw: the widget still shows
        // Tokyo though Dubai is saved, and no alarm is armed.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED).putExtra("From", "ChooseActivity"));
        assertEquals("Tokyo GMT+09:00", analog(analog));
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // A plain time change redraws from the stored city and arms the alarm again.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals("Dubai GMT+04:00", analog(analog));
        assertEquals(1, alarms().getScheduledAlarms().size());

        show(analog, HONOLULU);
        cancelAlarms();
        // A time zone change does the same as a time change.
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals("Honolulu GMT-10:00", analog(analog));
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void removedWidgetForgetsItsCityEvenInAFreshProcess() {
        int analog = place(ANALOG, TOKYO);
        int digital = place(DIGI_PANEL, BEIJING);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, analog));
        assertNull(stored(analog));
        assertEquals("Beijing", stored(digital));

        // As after a restart, ClockCityUtils' statics are null when the deleted broadcast arrives,
        // yet the city must still be forgotten.
        freshProcess();
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, digital));
        assertNull(stored(digital));
    }
}
