/*
 * Robolectric tests of ChooseActivity, the city list that the widget's second clock opens. setUp
 * makes AsyncTask work run inline and places one widget before each test. Each test writes the
 * comma-separated city list with store, then calls openFromWidget, which clicks the widget clock,
 * checks the started intent and builds the activity from it. Rows are found among the ListView's
 * on-screen children, so only visible positions can be read. drag sends a down, move and up touch
 * sequence. The effects are checked in stored preferences, the widget's applied view and the
 * broadcasts that were sent.
 */
package com.melrolia.appwidget.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.appwidget.worldclock.view.AnalogClockView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChooseActivityTest {
    /**
     * Weather ids of the three cities. The tests expect the names Tokyo, London and New York and
     * their GMT texts for them.
     */
    private static final String TOKYO = "1118370", LONDON = "44418", NEW_YORK = "2459115";
    /**
     * Action of the broadcast the screen sends when a city is deleted. It is matched by string
     * against all sent broadcasts.
     */
    private static final String DELETE_INTENT = "android.intent.action.mtk.worldclock.deleteIntent";

    private Application app;
    private AppWidgetManager manager;
    /**
     * Id of the widget placed in setUp. The intent that opens the screen must carry it as
     * onClickAppWidgetId.
     */
    private int widgetId;

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, so its results are in place by the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // The widget exists before any test so that openFromWidget has a clock to click. The idle
        // after it lets the provider's queued update reach the applied view.
        widgetId = shadowOf(manager).createWidget(WorldClockWidgetProvider.class, R.layout.world_clock_g2_frameless);
        idle();
    }

    private static void idle() {
        // Runs everything queued on the main looper, including posted UI work and broadcast
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The list is "first" followed by weather ids, comma separated. commit writes synchronously,
     * so a screen opened next sees the list.
     */
    private void store(String chooses) {
        app.getSharedPreferences("chooseshared", Context.MODE_PRIVATE).edit()
                .putString("mtkworldclockchoose", chooses).commit();
    }

    /**
     * Gives null when nothing has been stored.
     */
    private String stored() {
        return app.getSharedPreferences("chooseshared", Context.MODE_PRIVATE)
                .getString("mtkworldclockchoose", null);
    }

    /** Taps the widget's clock as the launcher would and opens the screen it asks for. */
    private ChooseActivity openFromWidget() {
        // The click fires the pending intent the provider set on the clock, and the shadow records
        // it as the next started activity.
        widgetView().findViewById(R.id.anothercitytime).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChooseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(widgetId, intent.getIntExtra("onClickAppWidgetId", -1));
        // setup runs create, start and resume, so the list is laid out and its rows can be read.
        ChooseActivity activity = Robolectric.buildActivity(ChooseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private View widgetView() {
        return shadowOf(manager).getViewFor(widgetId);
    }

    private String widgetCity() {
        return ((TextView) widgetView().findViewById(R.id.anothercity)).getText().toString();
    }

    private static ListView list(ChooseActivity activity) {
        return activity.findViewById(R.id.citylist);
    }

    private static View row(ChooseActivity activity, int position) {
        ListView list = list(activity);
        // getChildAt indexes visible children only, so the first visible position is subtracted.
        // An off-screen row gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String rowText(ChooseActivity activity, int position, int textId) {
        return ((TextView) row(activity, position).findViewById(textId)).getText().toString();
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses row {@code from} at the centre of view {@code grabId} inside it and lifts on row {@code to}. */
    private static void drag(ChooseActivity activity, int from, int grabId, int to) {
        ListView list = list(activity);
        View fromRow = row(activity, from), grab = fromRow.findViewById(grabId), toRow = row(activity, to);
        // Coordinates are relative to the list: row offset plus child offset plus half its size.
        // For example, a row left of 0, a grab left of 300 and a width of 48 give x = 324.
        float x = fromRow.getLeft() + grab.getLeft() + grab.getWidth() / 2f;
        float y = fromRow.getTop() + grab.getTop() + grab.getHeight() / 2f;
        float toY = toRow.getTop() + toRow.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // A move halfway between press and drop, so the list sees motion before the finger lifts.
        touch(list, MotionEvent.ACTION_MOVE, x, (y + toY) / 2);
        touch(list, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    @Test
    public void listShowsCurrentTimeThenStoredCitiesInOrder_hintOnlyWithoutCity() {
        ChooseActivity empty = openFromWidget();
        // With nothing stored, only the Current time row is shown.
        assertEquals(1, list(empty).getCount());
        assertEquals("Current time", rowText(empty, 0, R.id.chooseactivitytextviewid));
        // The Current time row has no drag handle, so it cannot be moved.
        assertEquals(View.GONE, row(empty, 0).findViewById(R.id.rearrage_city_imageview).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.add_city_text).getVisibility());
        // the Add action opens the city search for a result
        shadowOf(empty).clickMenuItem(Menu.FIRST);
        ShadowActivity.IntentForResult search = shadowOf(empty).getNextStartedActivityForResult();
        assertEquals(AutoCompleteTextViewActivity.class.getName(), search.intent.getComponent().getClassName());

        // Rows follow the stored order after the fixed Current time row.
        store("first," + TOKYO + "," + LONDON + "," + NEW_YORK);
        ChooseActivity activity = openFromWidget();
        assertEquals(4, list(activity).getCount());
        String[][] expected = {{"Current time", ""}, {"Tokyo", "GMT+09:00"}, {"London", "GMT+00:00"},
                {"New York", "GMT-05:00"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], rowText(activity, i, R.id.chooseactivitytextviewid));
            assertEquals(expected[i][1], rowText(activity, i, R.id.chooselistviewGMT));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.add_city_text).getVisibility());
    }

    @Test
    public void tapOnCityRowShowsItOnTheWidgetAndCloses() {
        store("first," + TOKYO + "," + LONDON + "," + NEW_YORK);
        ChooseActivity activity = openFromWidget();
        // The click goes to the row's inner layout, which carries the selection listener.
        row(activity, 1).findViewById(R.id.city_listitem_linearlayout).performClick();
        idle();

        // initPreference comes before reading, because getCityCPref reads the preferences
        // ClockCityUtils holds.
        ClockCityUtils.initPreference(app);
        ClockCityInfo saved = ClockCityUtils.getCityCPref(String.valueOf(widgetId));
        assertEquals("Tokyo", saved.getCityName());
        assertEquals(TOKYO, saved.getWeatherID());
        assertEquals("Asia/Tokyo", saved.getTimeZoneOlson());
        assertEquals("Tokyo", widgetCity());
        AnalogClockView clock = widgetView().findViewById(R.id.anothercitytime);
        // The clock's zone id is the GMT text, not the Olson id that was saved.
        assertEquals("GMT+09:00", clock.getTime().getTimeZone().getID());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAsksFirst_cancelKeeps_doneRemovesAndResetsWidget() {
        store("first," + TOKYO + "," + LONDON + "," + NEW_YORK);
        // the widget shows London, picked from the list
        ChooseActivity picker = openFromWidget();
        // London is chosen first, so that deleting it later deletes the city the widget shows.
        row(picker, 2).findViewById(R.id.city_listitem_linearlayout).performClick();
        idle();
        assertEquals("London", widgetCity());

        ChooseActivity activity = openFromWidget();
        row(activity, 2).findViewById(R.id.delete_city_imageview).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Cancel must leave both the stored list and the rows unchanged.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertEquals("first," + TOKYO + "," + LONDON + "," + NEW_YORK, stored());
        assertEquals(4, list(activity).getCount());

        row(activity, 2).findViewById(R.id.delete_city_imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("first," + TOKYO + "," + NEW_YORK, stored());
        assertEquals(3, list(activity).getCount());
        assertEquals("New York", rowText(activity, 2, R.id.chooseactivitytextviewid));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // get throws if no delete broadcast was sent, which fails the test.
        Intent delete = sent.stream().filter(i -> DELETE_INTENT.equals(i.getAction())).findFirst().get();
        assertEquals(LONDON, delete.getStringExtra("weatherNameDelete"));
        // The widget went back to Current time because it showed the deleted city. Its saved city
        // name is cleared too.
        assertEquals("Current time", widgetCity());
        ClockCityUtils.initPreference(app);
        assertNull(ClockCityUtils.getCityCPref(String.valueOf(widgetId)).getCityName());
    }

    @Test
    public void deleteRemovesOnlyTheWholeId() {
        // 4441, an id the table no longer has, is the start of London's 44418
        store("first,4441," + LONDON);
        ChooseActivity activity = openFromWidget();
        row(activity, 1).findViewById(R.id.delete_city_imageview).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the whole token 4441 goes, and London's id stays intact after it.
        assertEquals("first," + LONDON, stored());
    }

    @Test
    public void onlyTheSelectedRowIsHighlighted_inAnyDrawOrderAndInRecycledRows() {
        store("first," + TOKYO + "," + LONDON + "," + NEW_YORK);
        ChooseActivity activity = openFromWidget();
        ListView list = list(activity);
        DynamicCityListAdapter adapter = (DynamicCityListAdapter) list.getAdapter();
        // The field is set directly. The highlight shows as a background drawable on the selected
        // row only.
        adapter.selectedItem = 1;
        // scrolling up draws rows from the bottom
        View three = adapter.getView(3, null, list), two = adapter.getView(2, null, list);
        View one = adapter.getView(1, null, list);
        assertNull(three.getBackground());
        assertNull(two.getBackground());
        assertNotNull(one.getBackground());
        assertNull(adapter.getView(0, one, list).getBackground());
    }

    @Test
    public void dragByHandleStoresNewOrder_dropOnRowZeroLandsOnRowOne() {
        store("first," + TOKYO + "," + LONDON + "," + NEW_YORK);
        ChooseActivity activity = openFromWidget();
        // Tokyo's handle is dragged from row 1 onto row 3, giving London, New York, Tokyo.
        drag(activity, 1, R.id.rearrage_city_imageview, 3);
        assertEquals("first," + LONDON + "," + NEW_YORK + "," + TOKYO, stored());
        assertEquals("Tokyo", rowText(activity, 3, R.id.chooseactivitytextviewid));

        // A drop on row 0 lands on row 1, so Current time stays first: New York moves from row 2
        // to row 1.
        drag(activity, 2, R.id.rearrage_city_imageview, 0);
        assertEquals("first," + NEW_YORK + "," + LONDON + "," + TOKYO, stored());
        assertEquals("Current time", rowText(activity, 0, R.id.chooseactivitytextviewid));
        assertEquals("New York", rowText(activity, 1, R.id.chooseactivitytextviewid));
    }

    @Test
    public void rowMovesOnlyByItsHandle_andDeleteAsksOnceAtATime() {
        store("first," + TOKYO + "," + LONDON + "," + NEW_YORK);
        ChooseActivity activity = openFromWidget();
        // A drag by the city text changes no order, and is not taken as a tap that would pick a
        // city and finish.
        drag(activity, 1, R.id.chooseactivitytextviewid, 3);
        assertEquals("first," + TOKYO + "," + LONDON + "," + NEW_YORK, stored());
        assertFalse(activity.isFinishing());

        View delete = row(activity, 1).findViewById(R.id.delete_city_imageview);
        delete.performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // A second click while the dialog is open must not show another dialog.
        delete.performClick();
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
    }
}
