/*
 * Tests the city search screen and how ChooseActivity stores the city picked there. Every test
 * starts with the "chooseshared" preferences emptied and MySimpleAdapter.isFiltering false.
 * Helpers type into the search field, collect the result names by asking the adapter for each row,
 * build the expected result-count text and turn "GMT±hh:mm" headers into minutes. The full-list
 * test compares the screen with R.xml.timezones entry by entry, so it depends on the file's order.
 */
package com.melrolia.appwidget.worldclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoCompleteTextViewActivityTest {
    private static final String TOKYO = "1118370";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("chooseshared", 0);
        prefs.edit().clear().commit();
        // A static field keeps its value between tests, so it is reset here.
        MySimpleAdapter.isFiltering = false;
    }

    private static AutoCompleteTextViewActivity open(Intent intent) {
        return Robolectric.buildActivity(AutoCompleteTextViewActivity.class, intent).setup().get();
    }

    private AutoCompleteTextViewActivity open() {
        return open(new Intent(app, AutoCompleteTextViewActivity.class));
    }

    /**
     * Types into the search field. Robolectric's ShadowFilter runs the adapter filter's
     * performFiltering/publishResults inline, so the result is published on return.
     */
    private static void type(Activity a, String text) {
        ((TextView) a.findViewById(R.id.textview)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** City names the search list shows, in order. */
    private static List<String> found(Activity a) {
        ListView lv = a.findViewById(R.id.mtksearchlistviewid);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // Asking the adapter directly builds each row even if the list was never laid out. A
            // null convertView gives a fresh row each time.
            names.add(text(lv.getAdapter().getView(i, null, lv), R.id.searchlistviewtextview));
        }
        return names;
    }

    private static String count(Activity a, int n) {
        // Prefix, count and postfix joined by single spaces, as the screen shows them.
        return a.getString(R.string.search_result_prefix) + " " + n + " " + a.getString(R.string.search_result_postfix);
    }

    private static int minutes(String gmt) {
        // "GMT+09:00" gives 9 * 60 + 0 = 540, and "GMT-03:30" gives -210. It assumes a two-digit
        // hour.
        int m = Integer.parseInt(gmt.substring(4, 6)) * 60 + Integer.parseInt(gmt.substring(7, 9));
        return gmt.charAt(3) == '-' ? -m : m;
    }

    @Test
    public void addActionSearchesPicksAndStoresCity() {
        // Starts with one city already chosen.
        prefs.edit().putString("mtkworldclockchoose", "first,44418").commit();
        Intent tap = new Intent(app, ChooseActivity.class).putExtra("onClickAppWidgetId", 7);
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class, tap).setup().get();
        // Menu.FIRST is the add item. It must open the search screen for a result with request
        // code 10.
        shadowOf(choose).clickMenuItem(Menu.FIRST);
        IntentForResult started = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        ActivityController<AutoCompleteTextViewActivity> search =
                Robolectric.buildActivity(AutoCompleteTextViewActivity.class, started.intent).setup();
        AutoCompleteTextViewActivity activity = search.get();
        type(activity, "tok");
        assertEquals(Arrays.asList("Tokyo"), found(activity));
        // Taps the only result.
        shadowOf((ListView) activity.findViewById(R.id.mtksearchlistviewid)).performItemClick(0);

        assertTrue(activity.isFinishing());
        // The search screen answers with code 10, not RESULT_OK.
        assertEquals(10, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(TOKYO, result.getStringExtra("citynamefromautoweatherid"));
        search.pause().stop().destroy(); // removes the floating notice window
        shadowOf(choose).receiveResult(started.intent, 10, result);
        // The picked id is appended after a comma.
        assertEquals("first,44418," + TOKYO, prefs.getString("mtkworldclockchoose", null));
        // Delivering the same result again must leave the string as it is, so no city is added
        // twice.
        shadowOf(choose).receiveResult(started.intent, 10, result);
        assertEquals("first,44418," + TOKYO, prefs.getString("mtkworldclockchoose", null));
    }

    @Test
    public void fullListShowsEveryCityUnderAscendingOffsetHeaders() throws Exception {
        List<String> cities = new ArrayList<>();
        XmlResourceParser xml = app.getResources().getXml(R.xml.timezones);
        // Each entry becomes "<id> <name>" in file order. The comparison below therefore needs the
        // header text to equal the id attribute.
        for (int e = xml.next(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e == XmlResourceParser.START_TAG && xml.getName().equals("timezone")) {
                cities.add(xml.getAttributeValue(null, "id") + " " + xml.nextText());
            }
        }
        ListView all = open().findViewById(R.id.mtkalllistviewid);
        assertEquals(View.VISIBLE, all.getVisibility());
        List<String> shown = new ArrayList<>();
        String header = null;
        for (int i = 0; i < all.getCount(); i++) {
            View row = all.getAdapter().getView(i, null, all);
            String gmt = text(row, R.id.gmtinfotextview);
            // A row with offset text is a header. Any other row is a city that repeats its group's
            // header in gmtinfotextview_1.
            if (!gmt.isEmpty()) {
                // Headers must strictly increase, so two groups with the same offset fail.
                assertTrue(gmt, header == null || minutes(gmt) > minutes(header));
                header = gmt;
            } else {
                assertEquals(header, text(row, R.id.gmtinfotextview_1));
                shown.add(header + " " + text(row, R.id.searchlistviewtextview));
            }
        }
        // Same cities in the same order as the file, across and within groups.
        assertEquals(cities, shown);
    }

    @Test
    public void typingFiltersByNameAndOffsetOrShowsFailure() {
        AutoCompleteTextViewActivity a = open();
        type(a, "NEW");
        // "NEW" finds "New Delhi" and "New York", so matching ignores case.
        assertEquals(Arrays.asList("New Delhi", "New York"), found(a));
        assertTrue(shown(a, R.id.mtksearchlistviewid));
        assertFalse(shown(a, R.id.mtkalllistviewid));
        assertEquals(count(a, 2), text(a.getWindow().getDecorView(), R.id.search_result_count));

        // "09" matches offset text. Anchorage and Tokyo both match, so the sign does not matter,
        // and Anchorage comes first.
        type(a, "09");
        assertEquals(Arrays.asList("Anchorage", "Tokyo"), found(a));
        assertEquals(count(a, 2), text(a.getWindow().getDecorView(), R.id.search_result_count));

        // With no match the failure layout is shown and both the result layout and the list are
        // hidden.
        type(a, "Atlantis");
        assertTrue(shown(a, R.id.search_fail_layout));
        assertFalse(shown(a, R.id.search_result_layout));
        assertFalse(shown(a, R.id.mtksearchlistviewid));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleMatchesPinyin() {
        // Confirms that the qualifier changed the default locale before the search runs.
        assertEquals("zh", Locale.getDefault().getLanguage());
        AutoCompleteTextViewActivity a = open();
        type(a, "bei");
        // "bei" finds the Chinese name, so matching covers pinyin.
        assertEquals(Arrays.asList("北京"), found(a));
        assertEquals(count(a, 1), text(a.getWindow().getDecorView(), R.id.search_result_count));
    }

    @Test
    public void headerTapToastsAndAddedCityIsNotPicked() {
        // Tokyo is already among the chosen cities.
        prefs.edit().putString("mtkworldclockchoose", "first," + TOKYO).commit();
        AutoCompleteTextViewActivity a = open();
        ListView all = a.findViewById(R.id.mtkalllistviewid);
        // Position 0 is a header. Tapping it shows a toast and keeps the screen open.
        shadowOf(all).performItemClick(0);
        assertEquals(a.getString(R.string.select_right_city), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        int tokyo = -1;
        for (int i = 0; i < all.getCount(); i++) {
            View row = all.getAdapter().getView(i, null, all);
            if (text(row, R.id.searchlistviewtextview).equals("Tokyo")) {
                tokyo = i;
                // An already chosen city is marked in its row.
                assertEquals(a.getString(R.string.added_city), text(row, R.id.addedcitytextview));
                assertEquals(View.VISIBLE, row.findViewById(R.id.addedcitytextview).getVisibility());
            }
        }
        // Tokyo must be found and cannot be row 0, which is a header.
        assertTrue(tokyo > 0);
        shadowOf(all).performItemClick(tokyo);
        assertFalse(a.isFinishing());
        // Tapping an already added city neither closes the screen nor sets a result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
