/*
 * Shows the world-clock city list for one home-screen widget and lets the user add, reorder,
 * delete or pick a city for it. The chosen cities live in private preferences as one
 * comma-separated string that starts with the placeholder "first", followed by weather IDs. Every
 * add, drag or delete writes that string back, and the list rows are rebuilt from it on resume. A
 * bundled timezones XML resource is parsed in onStart into parallel lists that share one index
 * (names, GMT ids, Olson ids, weather IDs), and every weather-ID lookup scans those lists, so
 * getZones must have run before getData, which onStart running before onResume provides. Row 0 is
 * always a synthetic Current Time entry that is never stored, and picking a row saves a
 * ClockCityInfo for the widget ID, pushes it to WorldClockWidgetProvider and finishes.
 */
package com.melrolia.appwidget.worldclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own list adapter's listener for row clicks and delete clicks, and answers the
 * adapter's queries about the selecting and deleting state, so DynamicCityListAdapter calls back
 * into this activity for all three.
 */
public class ChooseActivity extends Activity implements DynamicCityListAdapter.CityItemClickListner,
        DynamicCityListAdapter.CityItemDeleteClickListner, DynamicCityListAdapter.isSelecting {
    /**
     * Preference key, in the "chooseshared" file, of the city sequence string such as
     * "first,123,456"; the first entry is a placeholder that every reader skips.
     */
    private static final String MTKWORLDCLOCKCHOOSE = "mtkworldclockchoose";
    /**
     * Extra key carrying the widget ID, used both in the launching intent and in the saved
     * instance state.
     */
    private static final String ON_CLICK_APPWIDGETID = "onClickAppWidgetId";
    private static final String TAG = "ChooseActivity";
    private final static int TIMEZONE_ID = 0;
    private final static int WEATHER_ID = 1;
    private final static int TIMEZONEOLSON_ID = 2;
    /**
     * Reserved weather ID of the synthetic Current Time row; the list rebuild and the drop
     * listener leave it out when reading or writing the sequence, and setCityInfoByWeatherID gives
     * it fixed values.
     */
    private static String USER_wgt_clock_City_WeatherID_Current = "999999";

    /**
     * Action broadcast with the removed weather ID in the "weatherNameDelete" extra after a city
     * is deleted.
     */
    private static final String DELETE_INTENT = "android.intent.action.mtk.worldclock.deleteIntent";

    private ListView lv;
    private SimpleAdapter mSimpleAdapter;
    /**
     * Last city built by setCityInfoByWeatherID for a row click, then saved for the widget.
     */
    private ClockCityInfo mCityInfo = new ClockCityInfo();
    /**
     * Filled together by getZones so that one index refers to the same timezone entry here and in
     * mTimeZoneOlsonArray, mCityNameArrayBak and mWeatherIDArray; the weather-ID lookups depend on
     * that alignment.
     */
    private ArrayList<String> mTimeZoneArray = new ArrayList<String>();
    private ArrayList<String> mTimeZoneOlsonArray = new ArrayList<String>();
    private ArrayList<String> mCityNameArrayBak = new ArrayList<String>();
    private ArrayList<String> mWeatherIDArray = new ArrayList<String>();
    private ArrayList<String> mAdapterCityArray = new ArrayList<String>();
    private ArrayList<String> mAdapterLocalCityArray = new ArrayList<String>();
    /**
     * Rows shown by the adapter: index 0 is always the Current Time entry, then the stored cities
     * in sequence order. The same list object is handed to the adapter and edited in place.
     */
    ArrayList<Location> AllCityArrayList = new ArrayList<Location>();
    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private DynamicCityListAdapter mDynamicCityListAdapter;
    DisplayMetrics dm = new DisplayMetrics();
    private AlertDialog.Builder mDialog;
    private AlertDialog mDialog_window;
    private AlertDialog mDialog_window_1;
    private AlertDialog.Builder mDialog_1;
    private static final int DELETEQA = 1;
    /**
     * ID of the add-city action-bar item handled in onMenuItemSelected.
     */
    private static final int MENU_ADD = Menu.FIRST;
    /**
     * Widget whose city this screen sets; stays 0 when no extra or saved state supplies it, since
     * Bundle.getInt returns 0 for a missing key.
     */
    private int mAppwidgetId;
    /**
     * True while the delete confirmation dialog is open; read by the adapter through
     * isDelete_flag.
     */
    private boolean delete_flag = false;
    /**
     * True only during onCityItemClick, while the choice is saved and pushed to the widget; read
     * through isItemSelect_flag.
     */
    private boolean select_flag = false;
    /**
     * Hint shown when no city besides Current Time is in the list.
     */
    private TextView mAddCityText;
    /**
     * Request code for the add-city screen; onActivityResult only accepts a result when both the
     * request code and the result code equal 10.
     */
    private static final int CHOOSEACTIVITYREQUESTCODE = 10;
    static final int AUTOCOMPLETECHOOSEACTIVITYRESULTCODE = 10;
    private String[] mCitySequence;

    // TouchListview variables
    private TouchInterceptor mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Timezone data is reloaded through ClockCityUtils first; a failure is only logged and the
        // screen is still built.
        try {

            ClockCityUtils.reLoadTimeZone(ChooseActivity.this);
        } catch (Exception e) {
            LogHelper.e(TAG, "onCreate() lockCityUtils.reLoadTimeZone(this) Fail:" + e.toString());
            e.printStackTrace();
        }

        // get appwidgetid from bundle
        Bundle bundle = getIntent().getExtras();
        // Without extras mAppwidgetId keeps its previous value.
        if (bundle != null) {
            mAppwidgetId = bundle.getInt(ON_CLICK_APPWIDGETID);
        }

        setContentView(R.layout.choose);

        mListView = (TouchInterceptor) findViewById(R.id.citylist);
        LogHelper.d(TAG, "onCreate mListView <- citylist OK");

        // Drags in the list are reported to mDropListener, which reorders the rows and stores the
        // new sequence.
        mListView.setDropListener(mDropListener);
        LogHelper.d(TAG, "onCreate mListView  setDropListener OK");
        mAddCityText = (TextView) findViewById(R.id.add_city_text);
        getActionBar().setHomeButtonEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add button always sits in the action bar.
        menu.add(0, MENU_ADD, 0, R.string.add_new_city).setIcon(R.drawable.ic_menu_add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        LogHelper.d(TAG, "onMenuItemSelected");
        boolean result = false;
        // MENU_ADD opens the add-city screen and consumes the event; any other item falls through
        // to the default handling.
        switch (item.getItemId()) {
        case MENU_ADD:
            goAddCityActivity();
            result = true;
            break;
        default:
            result = super.onMenuItemSelected(featureId, item);
            break;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the add-city screen with result code 10 is used, so cancellations are
        // ignored. The extra is treated as a weather ID and goes through getData, which appends it
        // unless it is already stored; onResume runs after this and rebuilds the rows anyway.
        if (requestCode == CHOOSEACTIVITYREQUESTCODE
                && (resultCode == AUTOCOMPLETECHOOSEACTIVITYRESULTCODE)) {

            // get index from AutoCompleteTextViewActivity
            Bundle b = data.getExtras();
            String citynamefromautoweatherids = b.getString("citynamefromautoweatherid");
            getData(citynamefromautoweatherids);

            LogHelper.d(TAG, "CHOOSEACTIVITYREQUESTCODE Return Data:" + citynamefromautoweatherids);
        }
    }

    /**
     * Rebuilds AllCityArrayList from the stored sequence. The chooses argument is overwritten by a
     * fresh read, so only the stored value counts. An empty ID skips the rebuild.
     * afterDelete forces the rebuild after a delete, where the ID is not empty anyway.
     */
    private void addDataToArrayForAdapter(SharedPreferences prefs, String chooses,
            String citynamefromautoweatherids, boolean afterDelete) {
        LogHelper.o(TAG, "dev", "addDataToArrayForAdapter");
        // start for update listview

        chooses = prefs.getString(MTKWORLDCLOCKCHOOSE, "first");

        if (chooses != null) {

            // Index 0 of the split is the "first" placeholder; a stored value of just "first"
            // gives one element and so only the Current Time row.
            String[] citySequence = chooses.split(",");

            LogHelper.o(TAG, "dev", "DDDDDDDDD addDataToArrayForAdapter chooses FROM PREF="
                    + chooses);

            if (afterDelete) {
                citynamefromautoweatherids = "isAfterDelete";
            }
            if (citynamefromautoweatherids.equals("")) {
                LogHelper.o(TAG, "dev", "DDDDDDDDD  AllCityArrayList   NOTADDED");
            } else {

                // The list is cleared and refilled from scratch, so the rows always mirror the
                // stored order: "first,123,456" becomes Current Time, 123, 456.
                AllCityArrayList.clear();
                // The Current Time row always comes first and gets no GMT or Olson value here.
                Location mLocation = new Location();
                mLocation.setCity_name(getApplicationContext().getString(
                        R.string.current_time_text));

                mLocation.setCity_id(USER_wgt_clock_City_WeatherID_Current);
                AllCityArrayList.add(mLocation);

                // index 0 is the "first" placeholder, cities follow
                for (int i = 1; i < citySequence.length; i++) {
                    LogHelper.o(TAG, "dev", "DDDDDDDDD this datass is" + citySequence[i]);
                    mLocation = new Location();

                    // Each field comes from its own scan of the parallel timezone lists; an ID
                    // that getZones did not load yields null name and GMT strings.
                    mLocation.setCity_name(getCityNameBYWeatherId(citySequence[i]));
                    mLocation.setCity_id(citySequence[i]);
                    mLocation.setCity_GMT(getGMTStringBYWeatherId(citySequence[i]));

                    // A failed Olson lookup stores "INVALIDOLSON" instead of stopping the rebuild.
                    try {
                        mLocation.setCity_Olson(getOlsonStringBYWeatherId(citySequence[i]));
                        LogHelper.i(TAG,
                                "DebugOnly addDataToArrayForAdapter-getOlsonStringBYWeatherId Success City_name="
                                        + getCityNameBYWeatherId(citySequence[i]) + " Olson="
                                        + getOlsonStringBYWeatherId(citySequence[i]));
                    } catch (Exception e) {
                        LogHelper.i(TAG,
                                "DebugOnly addDataToArrayForAdapter-getOlsonStringBYWeatherId FAIL maybe pref is older version or="
                                        + e.toString());
                        mLocation.setCity_Olson("INVALIDOLSON");
                    }

                    // An ID equal to the reserved Current Time ID is skipped, so that row appears
                    // only once, at index 0.
                    if (mLocation.getCity_id().equals(USER_wgt_clock_City_WeatherID_Current)) {
                        LogHelper.o(TAG, "dev", "Not Add Current City into listview");
                    } else {
                        AllCityArrayList.add(mLocation);
                    }
                    LogHelper.o(TAG, "dev", "DDDDDDDDD AllCityArrayList ADDED"
                            + citynamefromautoweatherids);
                    LogHelper.o(TAG, "dev", "DDDDDDDDD mDynamicCityListAdapter.notifyDataSetChanged()");
                }

            }
        }
    }

    private void getData(String citynamefromautoweatherids) {

        // Same preference file and key as the delete and drag code, defaulting to "first" when
        // nothing is stored yet.
        SharedPreferences prefs = getSharedPreferences("chooseshared", Context.MODE_PRIVATE);
        String chooses = prefs.getString(MTKWORLDCLOCKCHOOSE, "first");
        LogHelper.o(TAG, "dev", " getData originally chooses" + chooses);
        if (data.size() > 0) {
            data.clear();
        }

        // An ID already in the sequence is blanked, so adding a city twice neither stores it again
        // nor rebuilds the rows here; "123" checked against "first,123" becomes "".
        if (citynamefromautoweatherids != null) {
            String[] citySequence = chooses.split(",");
            for (int i = 0; i < citySequence.length; i++) {
                if (citynamefromautoweatherids.equals(citySequence[i])) {
                    citynamefromautoweatherids = "";
                }
            }
        }

        // Only a new, real ID is appended: "init" from onResume and a blanked duplicate skip the
        // write, while "first,123" plus "456" is stored as "first,123,456".
        if (!citynamefromautoweatherids.equals("") && !citynamefromautoweatherids.equals("init")) {

            SharedPreferences.Editor chooseseditor = prefs.edit();

            chooseseditor.putString(MTKWORLDCLOCKCHOOSE, chooses + ","
                    + citynamefromautoweatherids);
            chooseseditor.commit();

            LogHelper.o(TAG, "dev", "commit getData" + chooses + ","
                    + citynamefromautoweatherids + "into chooses");

        }

        // Both "init" and a new ID rebuild AllCityArrayList; a blank ID leaves the rows as they
        // were.
        addDataToArrayForAdapter(prefs, chooses, citynamefromautoweatherids, false);


    }

    private String getCityNameBYWeatherId(String weatherID) {
        String cityName = null;
        // Linear scan over mWeatherIDArray; the first matching index selects the name from
        // mCityNameArrayBak, and an ID with no match gives null.
        for (int i = 0; i < mWeatherIDArray.size(); i++) {
            if (weatherID.equals(mWeatherIDArray.get(i))) {
                cityName = mCityNameArrayBak.get(i);
                LogHelper.i(TAG, "DebugOnly getCityNameBYWeatherId Success at i=" + i + " cityName="
                        + cityName);
                break;
            }
        }
        return cityName;
    }

    // same as getCityNameBYWeatherId
    private String getGMTStringBYWeatherId(String weatherID) {
        String cityGMTString = null;
        // Reads the GMT id string at the first matching index of mTimeZoneArray; null when no
        // entry matches.
        for (int i = 0; i < mWeatherIDArray.size(); i++) {
            if (weatherID.equals(mWeatherIDArray.get(i))) {
                cityGMTString = mTimeZoneArray.get(i);
                LogHelper.i(TAG, "DebugOnly getGMTStringBYWeatherId Success at i=" + i
                        + " cityGMTString=" + cityGMTString);
                break;
            }
        }
        return cityGMTString;
    }

    // same as getCityNameBYWeatherId
    private String getOlsonStringBYWeatherId(String weatherID) {
        String cityOlsonString = null;
        // Returns at the first match; no match gives null, while any exception thrown during the
        // scan gives "INVALIDOLSON".
        try {
            for (int i = 0; i < mWeatherIDArray.size(); i++) {
                if (weatherID.equals(mWeatherIDArray.get(i))) {
                    cityOlsonString = mTimeZoneOlsonArray.get(i);
                    LogHelper.i(TAG, "DebugOnly getOlsonStringBYWeatherId Success at i=" + i
                            + " cityOlsonString=" + cityOlsonString);
                    return cityOlsonString;
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG,
                    "DebugOnly getOlsonStringBYWeatherId FAIL maybe pref is older version or="
                            + e.toString());
            cityOlsonString = "INVALIDOLSON";
        }
        return cityOlsonString;
    }

    /**
     * Parses the timezones XML into the parallel lists; the local GMT string is computed first so
     * entries at the device's current offset can also be collected in mAdapterLocalCityArray.
     */
    public void getZones() {
        XmlResourceParser xrp = null;

        final String localOlson = getLocalGMTString();
        try {
            xrp = this.getResources().getXml(R.xml.timezones_olson);
            xrp.close();
            xrp = this.getResources().getXml(R.xml.timezones);
            // Skips to the root element's start tag, then steps into its children; the outer loop
            // ends at the root's end tag.
            while (xrp.next() != XmlResourceParser.START_TAG)
                continue;
            xrp.next();
            int count = 0;
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                // Moves past text and whitespace to the next child start tag, returning when the
                // document ends; the finally block still closes the parser.
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        return;
                    }
                    xrp.next();
                }
                // Only timezone elements are read; any other element is stepped over by the
                // end-tag loop below.
                if (xrp.getName().equals("timezone")) {
                    String id = xrp.getAttributeValue(null, "id");
                    String weatherID = xrp.getAttributeValue(null, "weatherID");
                    String TimeZoneOlson = "INVALIDOLSON";
                    try {
                        // getAttributeValue returns null for a missing attribute, so an entry
                        // without JavaTimeZoneID stores null here rather than "INVALIDOLSON".
                        TimeZoneOlson = xrp.getAttributeValue(null, "JavaTimeZoneID");
                        LogHelper.i(TAG,
                                "DebugOnly getZones Success TimeZoneOlson=" + TimeZoneOlson);

                    } catch (Exception e) {
                        LogHelper.i(TAG,
                                "DebugOnly getZones FAIL maybe pref is older version or="
                                        + e.toString());
                    }

                    // nextText reads the element's text as the display name and leaves the parser
                    // on that element's end tag.
                    String displayName = xrp.nextText();

                    // At most 500 entries are stored and later ones are parsed but dropped. All
                    // lists are appended in the same step, which keeps their indexes aligned.
                    if (count < 500) {
                        mCityNameArrayBak.add(displayName);
                        mAdapterCityArray.add(displayName);
                        mTimeZoneArray.add(id);

                        try {
                            mTimeZoneOlsonArray.add(TimeZoneOlson);
                        } catch (Exception e) {
                            LogHelper
                                    .i(TAG,
                                            "DebugOnly getZones FAIL maybe pref is older version or="
                                                    + e.toString());
                            mTimeZoneOlsonArray.add("INVALIDOLSON");
                        }

                        // The id is compared with the getLocalGMTString result, such as
                        // "GMT+05:30", so only ids in exactly that format can match.
                        if (id.equals(localOlson)) {
                            mAdapterLocalCityArray.add(displayName);
                        }
                        mWeatherIDArray.add(weatherID);
                        count++;

                    }

                }
                // Advances to the current element's end tag, then one step past it to the next
                // sibling or the root's end tag.
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
        } catch (XmlPullParserException xppe) {
            LogHelper.o(TAG, "aaa", "Ill-formatted timezones.xml file");
        } catch (IOException ioe) {
            LogHelper.o(TAG, "bbb", "Unable to read timezones.xml file");
        } finally {
            if (xrp != null)
                xrp.close();
        }
    }

    private String getLocalGMTString() {
        // Uses the default zone's offset at this moment, so daylight saving is included in the
        // result "GMT±HH:MM".
        TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
        int offset = tz.getOffset(Calendar.getInstance().getTimeInMillis());
        final int millisPerMinute = 60000;
        final int millisPerHour = 60 * millisPerMinute;
        // The sign is taken from offset separately.
        int absOffset = Math.abs(offset);

        StringBuilder name = new StringBuilder();
        name.append("GMT");
        if (offset < 0) {
            name.append('-');
        } else {
            name.append('+');
        }

        // Hours are padded to two digits: an offset of -18000000 ms gives 5 hours and "GMT-05".
        if (absOffset / millisPerHour < 10) {
            name.append('0');
            name.append(absOffset / millisPerHour);
        } else {
            name.append(absOffset / millisPerHour);
        }
        name.append(':');

        // Minutes are the remainder within the hour: 19800000 ms is 330 minutes, 330 % 60 = 30, so
        // +5:30 becomes "GMT+05:30"; a zero offset gives "GMT+00:00".
        int minutes = absOffset / millisPerMinute;
        minutes %= 60;
        if (minutes < 10) {
            name.append('0');
        }
        name.append(minutes);
        return name.toString();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The timezone lists are filled only while empty, so restarting the same instance does not
        // append them twice; they must be loaded before onResume looks cities up.
        if (mTimeZoneArray.isEmpty()) {
            LogHelper.o(TAG, "ChooseActivity", "mTimeZoneArray.isEmpty()");
            getZones();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the deleting state that the adapter reads through isDelete_flag.
        delete_flag = false;

        LogHelper.o(TAG, "dev", "onreusme AllCityArrayList.size Before Get"
                + AllCityArrayList.size());
        // "init" rebuilds the rows from the stored sequence without adding a city.
        getData("init");

        LogHelper.o(TAG, "dev", "onreusme AllCityArrayList.size Aftern Get"
                + AllCityArrayList.size());

        updateAdapter(AllCityArrayList);

        // A count above 1 means at least one stored city besides the Current Time row, so the
        // add-city hint is hidden.
        if (mDynamicCityListAdapter.getCount() > 1) {
            mAddCityText.setVisibility(View.GONE);
            LogHelper.o(TAG, "dev", "mDynamicCityListAdapter.getCount() >0");
        } else {
            mAddCityText.setVisibility(View.VISIBLE);
            LogHelper.o(TAG, "dev", "mDynamicCityListAdapter.getCount() =0");
        }

        // The adapter is reattached on every resume, including when onResume is called directly
        // after a delete.
        mListView.setAdapter(mDynamicCityListAdapter);
        LogHelper.o(TAG, "dev", "mListView setAdapter mDynamicCityListAdapter OK");

    }

    @Override
    protected void onPause() {
        LogHelper.o(TAG, "dev", "Force Time Changed");
        // Sends the update-clock broadcast, with "From" set to "ChooseActivity", each time this
        // screen pauses and before the superclass pause runs.
        Intent intent = new Intent();// Create new Intent object
        intent.setAction("fih.worldclock.updateClockIntent");
        Bundle b = new Bundle();
        b.putString("From", "ChooseActivity");
        intent.putExtras(b);
        this.sendBroadcast(intent);
        super.onPause();
    }

    /**
     * The Current Time ID gets index "0", the fixed zone string "GMT-09:00", the localized
     * current-time name and "INVALIDOLSON". Any other ID copies zone, name and Olson values from
     * the first matching index of the parallel lists and stores that index as a string; an ID with
     * no match comes back with only its weather ID set by this method.
     */
    private ClockCityInfo setCityInfoByWeatherID(String weatherID) {
        ClockCityInfo cityInfo = null;
        if (weatherID.equals(USER_wgt_clock_City_WeatherID_Current)) {
            cityInfo = new ClockCityInfo();
            cityInfo.setWeatherID(weatherID);
            cityInfo.setIndex("0");
            cityInfo.setTimeZone("GMT-09:00");
            cityInfo.setCityName(getApplicationContext().getString(R.string.current_time_text));

            try {
                LogHelper.d(TAG,
                        "DebugOnly setCityInfoByWeatherID, current, setTimeZoneOlson=INVALIDOLSON");
                cityInfo.setTimeZoneOlson("INVALIDOLSON");
            } catch (Exception e) {
                LogHelper
                        .i(TAG,
                                "DebugOnly setCityInfoByWeatherID FAIL maybe pref is older version or="
                                        + e.toString());
            }
        } else {
            cityInfo = new ClockCityInfo();
            cityInfo.setWeatherID(weatherID);
            int TimeZoneArraySize = mWeatherIDArray.size();

            for (int i = 0; i < TimeZoneArraySize; i++) {

                if (mWeatherIDArray.get(i).equals(weatherID)) {
                    cityInfo.setTimeZone(mTimeZoneArray.get(i));
                    cityInfo.setIndex(String.valueOf(i));
                    cityInfo.setCityName(mCityNameArrayBak.get(i));

                    // An index missing from mTimeZoneOlsonArray falls back to "INVALIDOLSON"
                    // instead of failing the click.
                    try {
                        String TimeZoneOlson = mTimeZoneOlsonArray.get(i);
                        LogHelper.d(
                                TAG,
                                "DebugOnly setCityInfoByWeatherID, city, setTimeZoneOlson="
                                        + mTimeZoneOlsonArray.get(i));
                        cityInfo.setTimeZoneOlson(TimeZoneOlson);
                    } catch (Exception e) {
                        LogHelper
                                .i(TAG,
                                        "DebugOnly setCityInfoByWeatherID FAIL maybe pref is older version or="
                                                + e.toString());
                        cityInfo.setTimeZoneOlson("INVALIDOLSON");
                    }

                    break;
                }

            }
        }
        return cityInfo;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        // A reused instance takes the widget ID from the new intent; without extras the old ID is
        // kept.
        if (bundle != null) {
            mAppwidgetId = bundle.getInt(ON_CLICK_APPWIDGETID);
        }
        LogHelper.i(TAG, "onNewIntent mAppwidgetId = " + mAppwidgetId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // The widget ID survives recreation through the saved state, under the same key as the
            // launch extra.
            mAppwidgetId = savedInstanceState.getInt(ON_CLICK_APPWIDGETID);
            LogHelper.i(TAG, "onRestoreInstanceState mAppwidgetId = " + mAppwidgetId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ON_CLICK_APPWIDGETID, mAppwidgetId);
    }

    public void goAddCityActivity() {
        Intent intent_AutoCompleteTextViewActivity = new Intent(ChooseActivity.this,
                AutoCompleteTextViewActivity.class);
        // The result comes back to onActivityResult under request code 10.
        startActivityForResult(intent_AutoCompleteTextViewActivity, CHOOSEACTIVITYREQUESTCODE);
    }

    // handle the key board input
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isreturn = false;

        // Back runs the normal back handling and the menu key is consumed with no action; both
        // report the key as handled, and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogHelper.o(TAG, "dev", "KEYCODE_BACK");
            onBackPressed();
            isreturn = true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            LogHelper.o(TAG, "dev", "KEYCODE_MENU");
            isreturn = true;
        } else {
            isreturn = super.onKeyDown(keyCode, event);
        }

        return isreturn;
    }

    private void debugSequence() {
    }

    // Reorders the city list after a drag and persists the new sequence
    TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
        @Override
        public void drop(int from, int to) {
            LogHelper.o(TAG, "dev", "Drop:from=" + from + ";to=" + to);

            // Position 0 holds the Current Time row, so a drop onto it lands at 1 instead, keeping
            // that row on top.
            if (to == 0) {
                to = 1;
            }

            try {
                // A drop back onto the same position changes nothing and writes nothing.
                if (from != to) {

                    Location movedCity = AllCityArrayList.get(from);

                    AllCityArrayList.remove(from);
                    AllCityArrayList.add(to, movedCity);

                    SharedPreferences prefs = getSharedPreferences("chooseshared",
                            Context.MODE_PRIVATE);
                    // The sequence is rebuilt from the new row order, starting with the "first"
                    // placeholder and skipping the Current Time row.
                    String DraggedChoosesSequence = "first" + ",";

                    int i = 1, cityCount = AllCityArrayList.size();
                    for (Location tempLocation : AllCityArrayList) {

                        if (tempLocation.getCity_id().equals(USER_wgt_clock_City_WeatherID_Current)) {
                            LogHelper.o(TAG, "dev", "Not Persist Current City");
                        } else {
                            DraggedChoosesSequence = DraggedChoosesSequence
                                    + tempLocation.getCity_id();
                            LogHelper.o(TAG, "dev", " Persist each after drag"
                                    + tempLocation.getCity_id());
                            // i counts stored cities from 1 and cityCount includes the Current
                            // Time row, so a comma follows every city but the last: for rows
                            // Current Time, A, B, C (cityCount 4) the checks are 2<4, 3<4, 4<4,
                            // giving "first,A,B,C".
                            if (i + 1 < cityCount) {
                                DraggedChoosesSequence = DraggedChoosesSequence + ",";
                            }
                            i++;
                        }

                    }

                    SharedPreferences.Editor chooseseditor = prefs.edit();
                    chooseseditor.putString(MTKWORLDCLOCKCHOOSE, DraggedChoosesSequence);
                    chooseseditor.commit();

                    LogHelper.o(TAG, "dev", "commit DraggedChoosesSequence"
                            + DraggedChoosesSequence + "into chooses");
                    ChooseActivity.this.updateAdapter(AllCityArrayList);
                    mDynamicCityListAdapter.notifyDataSetChanged();

                }
            } catch (Exception e) {
                LogHelper.e(TAG, " Arraylist re-order operation fail:Drop:from=" + from + ";to="
                        + to);

                e.printStackTrace();
            }

        }
    };

    private void updateAdapter(ArrayList<Location> cityList) {
        LogHelper.o(TAG, "dev", "updateAdapter start");
        LogHelper.o(TAG, "dev", " AllCityArrayList size=" + cityList.size());
        // The first call creates the adapter with the activity as all three listeners; later calls
        // hand it the list again and notify it.
        if (mDynamicCityListAdapter != null) {

            LogHelper.o(TAG, "dev", " mDynamicCityListAdapter size BEFORE CLEAR="
                    + mDynamicCityListAdapter.getCount());

            LogHelper.o(TAG, "dev", " mDynamicCityListAdapter size AFTER CLEAR="
                    + mDynamicCityListAdapter.getCount());

            mDynamicCityListAdapter.setCityList(cityList);
            LogHelper.o(TAG, "dev", " mDynamicCityListAdapter size AFTER Set Again="
                    + mDynamicCityListAdapter.getCount());
            mDynamicCityListAdapter.notifyDataSetChanged();

            LogHelper.o(TAG, "dev", "adapter is not null");
        } else {
            LogHelper.o(TAG, "dev", " new DynamicCityListAdapter");
            mDynamicCityListAdapter = new DynamicCityListAdapter(getApplication(),
                    cityList, this, this, this);
            LogHelper.o(TAG, "dev", " new DynamicCityListAdapter OK");
        }
        LogHelper.o(TAG, "dev", "updateAdapter end");
        LogHelper.o(TAG, "dev", "   mDynamicCityListAdapter.getCount()=INT "
                + mDynamicCityListAdapter.getCount());

    }

    @Override
    public void onCityItemClick(int position, String cityName, String weatherId, LinearLayout ll) {
        LogHelper.d(TAG, "ITEM CLICK id=" + position + "weatherID=" + weatherId);
        // select_flag is true only while the choice is saved and pushed and the screen finishes.
        select_flag = true;
        mCityInfo = setCityInfoByWeatherID(weatherId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ChooseActivity.this);
        // The preference helper is initialised before the city is saved under mAppwidgetId.
        ClockCityUtils.initPreference(ChooseActivity.this);
        ClockCityUtils.savePreferences(appWidgetManager, mAppwidgetId, mCityInfo);

        // A new provider instance redraws the widget for this ID with the chosen city.
        WorldClockWidgetProvider mWorldClockWidgetProvider = new WorldClockWidgetProvider();
        mWorldClockWidgetProvider.updateCity(ChooseActivity.this, mAppwidgetId, mCityInfo);

        updateAdapter(AllCityArrayList);
        finish();
        select_flag = false;

    }

    @Override
    public boolean onCityItemDeleteClick(final int position, String cityName, String weatherId) {
        LogHelper.d(TAG, "TIEM DELETE id=" + position + "weatherID=" + weatherId);

        mDialog = new AlertDialog.Builder(ChooseActivity.this);

        // Back closes the dialog but returns false, leaving the key unconsumed.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });

        // Not cancelable, so only the two buttons or the Back handler above close it.
        mDialog.setMessage(R.string.delete_city).setCancelable(false)
                .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences prefs = getSharedPreferences("chooseshared",
                                Context.MODE_PRIVATE);
                        String chooses = prefs.getString(MTKWORLDCLOCKCHOOSE, "first");

                        // Removes the whole ID together with its leading comma, e.g.
                        // "first,123,456" minus "456" gives "first,123", and minus "12" leaves it.
                        // The "first" placeholder has no ID, so it is never removed here.
                        chooses = chooses.replaceAll("," + Pattern.quote(weatherId) + "(?=,|$)", "");

                        LogHelper.o(TAG, "nihao", chooses);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(MTKWORLDCLOCKCHOOSE, chooses);
                        editor.commit();

                        // notify others about the removed city

                        if (weatherId != null && !"".equals(weatherId.trim())) {
                            Intent intent = new Intent(DELETE_INTENT);

                            intent.putExtra("weatherNameDelete", weatherId);
                            sendBroadcast(intent);
                        }

                        // The rows are rebuilt from the edited sequence, then onResume is run
                        // directly so the hint visibility and adapter are refreshed too; it
                        // rebuilds the rows once more through getData("init").
                        ChooseActivity.this.addDataToArrayForAdapter(prefs, chooses,
                                "ISAFTERDELETE", true);
                        updateAdapter(AllCityArrayList);
                        onResume();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        mDialog_window = mDialog.create();

        // delete_flag is set once the dialog is shown and cleared whenever it is dismissed, by
        // either button or Back.
        mDialog_window.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                delete_flag = false;

            }
        });
        mDialog_window.show();

        delete_flag = true;
        // Returns false to the adapter right after opening the dialog; the deletion itself happens
        // later in the positive-button handler.
        return false;
    }

    private String updateArray(int location, String[] weatherIDs, boolean deleteValue) {

        String value = String.valueOf(location);
        LogHelper.o(TAG, "dev", "updateArray-->" + location);
        int count = weatherIDs.length;
        int i = 0;
        StringBuffer sb = new StringBuffer();
        int cityCount = 0;
        if (deleteValue) {
            for (i = 0; i < count; i++) {
                if (!weatherIDs[i].equals(value)) {
                    cityCount++;
                    if (cityCount == 1) {
                        sb.append(weatherIDs[i]);
                    } else {
                        sb.append(",");
                        sb.append(weatherIDs[i]);
                    }
                }
            }
        } else {
            for (i = 0; i < count; i++) {
                if (count == 1 || i == 0) {
                    sb.append(weatherIDs[i]);
                } else {
                    sb.append("," + weatherIDs[i]);
                }
            }

        }
        LogHelper.o(TAG, "dev", "sb===" + sb.toString());
        return sb.toString();
    }

    @Override
    public boolean isItemSelect_flag() {
        // Lets the adapter tell whether a row click is being processed.
        return select_flag;
    }

    @Override
    public boolean isDelete_flag() {
        // Lets the adapter tell whether the delete dialog is open.
        return delete_flag;
    }

}
