/*
 * Lets the user pick a look for a world clock home screen widget, stores the choice per widget id,
 * and then builds and pushes the widget's RemoteViews. In onCreate a seven-page ViewPager shows
 * previews; the static PageListener records the selected page in the static currentPage, which the
 * OK handler turns into a style constant. That constant is committed to the "chooseshared"
 * preferences and read back by prepareClockPatternResource, which fills static resource-id fields.
 * onAccept then fills an analog layout from those fields, or schedules a repeating alarm for
 * digital styles. The result is set to canceled from onCreate onward, so every exit except OK
 * leaves the widget unconfigured.
 */
package com.melrolia.appwidget.worldclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melrolia.appwidget.worldclock.view.WidgetConfigPageContainer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Most of this activity's working state is static: the resource-id fields, the selected page and
 * the preview labels. A value written by one instance or call stays visible to the next until it
 * is overwritten.
 */
public class WidgetConfigure extends Activity {
    private static final String TAG = "WorldClockWidget";
    /**
     * Opened on the "chooseshared" file in onCreate. setClockPatternById and getClockPatternById
     * use it, so they depend on onCreate having run first.
     */
    SharedPreferences sharedPreferences;
    /**
     * Built in onCreate with the current-time marker values and handed to both the analog and the
     * digital paths of onAccept.
     */
    ClockCityInfo cityInfo;
    private static final int GLOBALS_ONLY = -1;
    /**
     * Passed as the buttonId argument of createPendingIntent for the tap target on the clock
     * views.
     */
    private static final int ANOTHER_BUTTON = 1;
    private static final int MSG_REFRESH = 42;
    /**
     * Widget id taken from the launch intent. It is the suffix of the preference key for the
     * chosen style and is returned to the host with RESULT_OK.
     */
    private int mWidgetId;
    /**
     * Set by the OK handler right before onAccept, which picks the analog or digital path
     * from it.
     */
    private boolean FLAG_isAnalog = true;
    /**
     * Cached per activity instance. startDigitalUpdateService creates it on first use and reuses
     * it afterwards, then hands it to WorldClockWidgetProvider.
     */
    private PendingIntent DigitalUpdateService = null;
    /**
     * String mirror of the counter that onAcceptDigital stores in preferences under
     * "ActivateWidgetCount".
     */
    private static String ActivateWidgetCount = "";

    /**
     * Style ids are stored in preferences as decimal strings. The value 0, which
     * getClockPatternById returns when nothing is stored, matches no constant and so takes the
     * default branch of prepareClockPatternResource.
     */
    private static final int CLOCKSTYLE_white_black_red_auto = 2;
    private static final int CLOCKSTYLE_1 = 1;
    private static final int CLOCKSTYLE_white_red = 3;
    private static final int CLOCKSTYLE_black_red = 4;
    private static final int CLOCKSTYLE_gold = 5;
    private static final int  CLOCKSTYLE_square = 6;    
    private static final int CLOCKSTYLE_digi_panel = 7;
    private static final int CLOCKSTYLE_digi_wood = 8;
    private static final int CLOCKSTYLE_flip_dark = 9;
    private static final int CLOCKSTYLE_flip_lite = 10;
    private static final int CLOCKSTYLE_flat_lite_dark_auto = 11;
    private static final int CLOCKSTYLE_flat_lite = 12;
    private static final int CLOCKSTYLE_flat_dark = 13;

    /**
     * 60 * 1000 = 60000 ms, the repeat interval of the digital update alarm, so it fires once a
     * minute.
     */
    private static final long DigitalUpdateServiceInterval = 60 * 1000;
    /*********************** RES Defination *****************************/

    private static int UserConfig_ClockPattern = 0;
    /**
     * Layout inflated by onAccept. prepareClockPatternResource sets it on every call, and each
     * style branch picks its own layout.
     */
    private static int USER_wgt_clock_Layout = 0;
    /**
     * The digital renderer treats a city whose weather id equals this value as the local clock and
     * formats its time without a time zone; any other id is formatted in the city's own zone.
     */
    private static String USER_wgt_clock_City_WeatherID_Current = "999999";
    /**
     * Day and night dial, hat, hand and center drawables for analog styles. Only the analog
     * branches of prepareClockPatternResource write them, so after a digital style they keep
     * whatever the last analog style left there.
     */
    private static int USER_wgt_clock_Resource_day_dial = 0;
    private static int USER_wgt_clock_Resource_day_hat = 0;
    private static int USER_wgt_clock_Resource_day_hour = 0;
    private static int USER_wgt_clock_Resource_day_minute = 0;
    private static int USER_wgt_clock_Resource_night_dial = 0;
    private static int USER_wgt_clock_Resource_night_hat = 0;
    private static int USER_wgt_clock_Resource_night_hour = 0;
    private static int USER_wgt_clock_Resource_night_minute = 0;
    private static int USER_wgt_clock_Resource_center = 0;
    /**
     * A string resource id used as the date pattern and a dimen resource id used for the date
     * size; both are passed as ints to the clock views.
     */
    private static int USER_wgt_clock_Draw_Date = 0;
    private static int USER_wgt_clock_Draw_Date_Size = 0;

    /**
     * Pseudo digit codes for getDigitResourceByInt. They lie outside 0..9 because they share one
     * switch with the real digits, and Java rejects duplicate case labels.
     */
    private static final int USER_wgt_Digital_clock_Resource_am_Id = 12;
    private static final int USER_wgt_Digital_clock_Resource_pm_Id = 24;
    private static final int USER_wgt_Digital_clock_Resource_panel_Id = 91;
    private static final int USER_wgt_Digital_clock_Resource_divider_Id = 92;
    private static final int USER_wgt_Digital_clock_Resource_colon_Id = 93;

    /**
     * Digital drawables filled by the digital branches of prepareClockPatternResource. The digital
     * renderer in this class looks its images up through getDigitResourceByInt instead of reading
     * these fields.
     */
    private static int USER_wgt_Digital_clock_Resource_panel = 0;
    private static int USER_wgt_Digital_clock_Resource_divider = 0;
    private static int USER_wgt_Digital_clock_Resource_colon = 0;
    private static int USER_wgt_Digital_clock_Resource_am = 0;
    private static int USER_wgt_Digital_clock_Resource_pm = 0;
    private static int USER_wgt_Digital_clock_Resource_0 = 0;
    private static int USER_wgt_Digital_clock_Resource_1 = 0;
    private static int USER_wgt_Digital_clock_Resource_2 = 0;
    private static int USER_wgt_Digital_clock_Resource_3 = 0;
    private static int USER_wgt_Digital_clock_Resource_4 = 0;
    private static int USER_wgt_Digital_clock_Resource_5 = 0;
    private static int USER_wgt_Digital_clock_Resource_6 = 0;
    private static int USER_wgt_Digital_clock_Resource_7 = 0;
    private static int USER_wgt_Digital_clock_Resource_8 = 0;
    private static int USER_wgt_Digital_clock_Resource_9 = 0;

    /**
     * Second digit set, assigned only by the two flip styles; the digi panel and wood branches
     * leave it as it was.
     */
    private static int USER_wgt_Digital_clock_Resource_lite_0 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_1 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_2 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_3 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_4 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_5 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_6 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_7 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_8 = 0;
    private static int USER_wgt_Digital_clock_Resource_lite_9 = 0;

    /*********************** RES Defination *****************************/

    WidgetConfigPageContainer mContainer;

    /**
     * Static so that the static PageListener can reach them. Each onCreate rebinds them to the
     * views of the newest instance.
     */
    public static ImageView iv_arrow_left;// 选择显示哪一种类型的表
    public static ImageView iv_arrow_right;// 选择显示哪一种类型的表
    public static LinearLayout iv_arrow_left_holder;// 选择显示哪一种类型的表
    public static LinearLayout iv_arrow_right_holder;// 选择显示哪一种类型的表
    ViewPager pager;// 将几个子页面叠加起来
    /**
     * Static because PageListener is static and has no reference to the activity. onCreate resets
     * it to 0 so that a fresh screen does not inherit the page of an earlier instance.
     */
    private static int currentPage;

    /**
     * Written only by PageListener when the page changes. Their initial text comes from the
     * layout.
     */
    public static TextView tv_clock_descripton, tv_clock_choices;// 当前表的基本描述

    /**
     * Wires the pager and its arrows, the OK and Cancel buttons, then reads the widget id. The
     * listeners only run later on user input, so the preferences and cityInfo assigned further
     * down are ready by the time OK is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
	super.onCreate(savedInstanceBundle);
	// 设置当前窗口布局为Activity类提供的设置窗口布局文件
	setContentView(R.layout.activity_widget_configure);

	mContainer = (WidgetConfigPageContainer) findViewById(R.id.pager_container1);

	Button btOK = (Button) findViewById(R.id.widget_configure_button_ok);
	Button btCancel = (Button) findViewById(R.id.widget_configure_button_cancel);

	tv_clock_descripton = (TextView) findViewById(R.id.tv_clock_descripton);
	tv_clock_choices = (TextView) findViewById(R.id.tv_clock_choices);

	iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
	iv_arrow_right = (ImageView) findViewById(R.id.iv_arrow_right);
	iv_arrow_left_holder = (LinearLayout) findViewById(R.id.iv_arrow_left_holder);
	iv_arrow_right_holder = (LinearLayout) findViewById(R.id.iv_arrow_right_holder);

	// The pager lives inside the custom container view and is obtained from it rather than looked
	// up by id.
	pager = mContainer.getViewPager();
	PagerAdapter adapter = new MyPagerAdapter();
	pager.setAdapter(adapter);
	currentPage = 0;
	// A limit equal to the page count (7) keeps every preview page alive while swiping, so
	// instantiateItem builds each preview once.
	pager.setOffscreenPageLimit(adapter.getCount());
	// Gap between neighbouring pages, in pixels.
	pager.setPageMargin(15);
	// Button click handler
	btOK.setOnClickListener(new View.OnClickListener() {
	    // Maps the page index to a style and to analog or digital. For example, page 4 gives
	    // CLOCKSTYLE_flip_lite (10) with FLAG_isAnalog false. The page order must match
	    // MyPagerAdapter's previews and PageListener's labels. The initial white_red value
	    // survives only if currentPage is outside 0..6.
	    public void onClick(View view) {
		int CLOCKSTYLE = CLOCKSTYLE_white_red;
		switch (currentPage) {
		case 0:
		    CLOCKSTYLE = CLOCKSTYLE_flat_lite_dark_auto;
		    FLAG_isAnalog = true;
		    break;
		case 1:
		    CLOCKSTYLE = CLOCKSTYLE_gold;
		    FLAG_isAnalog = true;
		    break;
		case 2:
		    CLOCKSTYLE = CLOCKSTYLE_white_black_red_auto;
		    FLAG_isAnalog = true;
		    break;
		case 3:
		    CLOCKSTYLE = CLOCKSTYLE_square;
		    FLAG_isAnalog = true;
		    break;
		case 4:
		    CLOCKSTYLE = CLOCKSTYLE_flip_lite;
		    FLAG_isAnalog = false;
		    break;
		case 5:
		    CLOCKSTYLE = CLOCKSTYLE_digi_panel;
		    FLAG_isAnalog = false;
		    break;
		case 6:
		    CLOCKSTYLE = CLOCKSTYLE_digi_wood;
		    FLAG_isAnalog = false;
		    break;
		}
		LogHelper.d(TAG, "setClockPatternById =" + mWidgetId + "  STYLE" + CLOCKSTYLE);
		// Order matters: the style must be committed to preferences first, because onAccept
		// calls prepareClockPatternResource, which reads the pattern back by widget id rather than
		// taking it as an argument.
		setClockPatternById(mWidgetId, CLOCKSTYLE);
		onAccept();
	    }
	});

	// Button click handler
	btCancel.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View view) {
		// Closing here keeps the RESULT_CANCELED set in onCreate, so the host is told the widget
		// was not configured.
		WidgetConfigure.this.finish();
	    }
	});

	// Keeps currentPage, the arrows and the "n / 7" label in step with swipes and arrow taps.
	PageListener pageListener = new PageListener();
	pager.setOnPageChangeListener(pageListener);
	iv_arrow_right_holder.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// 6 is the last page index (getCount 7 minus 1). This bound must change together with the
		// adapter's count.
		if (pager.getCurrentItem() < 6) {
		    pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	    }
	});
	iv_arrow_left_holder.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Stops at page 0, mirroring the right arrow's upper bound.
		if (pager.getCurrentItem() > 0) {
		    pager.setCurrentItem(pager.getCurrentItem() - 1);
		}
	    }
	});

	// Called before any ClockCityUtils.savePreferences call made from this activity's accept path.
	ClockCityUtils.initPreference(getApplicationContext());
	// The same private file that the style getter and setter and onAcceptDigital read and write.
	sharedPreferences = getSharedPreferences("chooseshared", MODE_PRIVATE);
	
	// Set before anything else can end the activity, so that Back, Cancel or onPause report the
	// configuration as canceled. For an app widget configure activity, a canceled result means the
	// host does not keep the new widget.
	setResult(RESULT_CANCELED);
	mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	Intent launchIntent = getIntent();
	Bundle extras = launchIntent.getExtras();
	if (extras != null) {
		// Falls back to INVALID_APPWIDGET_ID when the extra is absent.
		mWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
			AppWidgetManager.INVALID_APPWIDGET_ID);
	}
	if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		// finish() only schedules closing, so the rest of onCreate still runs after this call.
		finish();
		}
	// Placeholder city for the local clock: the weather-id marker, index "0", zone "GMT-09:00" and
	// the current-time label.
	cityInfo = new ClockCityInfo();
	cityInfo.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
	cityInfo.setIndex("0");
	cityInfo.setTimeZone("GMT-09:00");
	cityInfo.setCityName(getApplicationContext().getString(
		R.string.current_time_text));
	
	LogHelper.d(TAG, "WidgetConfigure Get The ID= " + mWidgetId);
    }

    /**
     * Leaving the screen for any reason ends configuration, and the result recorded is canceled.
     */
    @Override
    protected void onPause() {
	super.onPause();
	LogHelper.d(TAG, "WidgetConfigure onPause");
	setResult(RESULT_CANCELED);
	WidgetConfigure.this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	return true;
    }

    
    /**
     * Handles both analog and digital styles. For digital styles the views pushed are only the
     * inflated layout with nothing set, and startDigitalUpdateService schedules
     * UpdateDigitalClockService every minute.
     */
    private void onAccept() {
	    
	    // Analog path: resources are fetched for the committed style, filled into the layout and
	    // pushed. Digital path: the bare layout is pushed and the minute alarm takes over.
	    AppWidgetManager appWidgetManager = AppWidgetManager
		    .getInstance(WidgetConfigure.this);
	    // Must run before the RemoteViews below are built, because it sets USER_wgt_clock_Layout.
	    // For example, style 7 selects world_clock_g2_digital.
	    prepareClockPatternResource(mWidgetId);
	    RemoteViews views = new RemoteViews(getApplicationContext()
		    .getPackageName(), USER_wgt_clock_Layout);
	    if (FLAG_isAnalog) {
		views = setClockPatternResourceToRemoteViewsAnalog(views, appWidgetManager,cityInfo,getApplicationContext(),mWidgetId);
	    } else {
		LogHelper.d(TAG, "GO setClockPatternResourceToRemoteViewsDigital");
		// Passes the static pattern just loaded by prepareClockPatternResource.
		startDigitalUpdateService(getApplicationContext(), mWidgetId,UserConfig_ClockPattern, cityInfo);
	    }
		appWidgetManager.updateAppWidget(mWidgetId, views);

	// Make sure we pass back the original appWidgetId
	Intent resultValue = new Intent();
	// The host matches the result to the widget by this id; RESULT_OK with it keeps the widget.
	resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
	setResult(RESULT_OK, resultValue);
	finish();
    }

    /**
     * Increments the stored activation counter: "2" becomes "3", and a missing value counts as "0"
     * and becomes "1". A stored value that is not a number makes Integer.valueOf throw, and
     * nothing here catches it.
     */
    private void onAcceptDigital() {
	
	SharedPreferences sharedPreferences = getSharedPreferences("chooseshared",
		MODE_PRIVATE);
	
	ActivateWidgetCount = sharedPreferences.getString(
		"ActivateWidgetCount", "0");
	ActivateWidgetCount = ""
		+ (Integer.valueOf(ActivateWidgetCount).intValue() + 1);
	Log.i("dana", "onDeleted ActivateWidgetCount"+ ActivateWidgetCount);
	LogHelper.d(TAG, "onDeleted ActivateWidgetCount" + ActivateWidgetCount);
	// commit writes synchronously, so a read that follows sees the new count.
	sharedPreferences.edit()
		.putString("ActivateWidgetCount", ActivateWidgetCount)
		.commit();

    }

    /**
     * Seven pages, each a TextView whose background is one style preview, in the same order as the
     * OK handler's page-to-style switch.
     */
    private class MyPagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
	    return 7;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    // instantiateItem returns the view itself as the page key, so identity comparison is
	    // enough.
	    return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

	    // The black background is only a fallback; positions 0..6 replace it with a preview
	    // drawable.
	    TextView view = new TextView(WidgetConfigure.this);
	    view.setGravity(Gravity.CENTER);
	    view.setBackgroundColor(Color.BLACK);

	    switch (position) {
	    case 0:
		view.setBackgroundResource(R.drawable.preview_flat_lite);
		break;
	    case 1:
		view.setBackgroundResource(R.drawable.preview_gold);
		break;
	    case 2:
		view.setBackgroundResource(R.drawable.preview_whitered);
		break;
	    case 3:
		view.setBackgroundResource(R.drawable.preview_square);
		break;
	    case 4:
		view.setBackgroundResource(R.drawable.preview_flip_lite);
		break;
	    case 5:
		view.setBackgroundResource(R.drawable.preview_digi_panel);
		break;
	    case 6:
		view.setBackgroundResource(R.drawable.preview_digi_wood);
		break;
	    }
	    // The pager requires each page to be added to the container here; returning a detached
	    // view would show nothing.
	    container.addView(view);
	    return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // Reverses instantiateItem by removing the page view that served as its key.
	    container.removeView((View) object);
	}
    }

    /**
     * Static, so it can only touch the static views and currentPage. Those must be bound in
     * onCreate before the first page change.
     */
    private static class PageListener extends ViewPager.SimpleOnPageChangeListener {// 实现滑动监听事件

	@Override
	public void onPageSelected(int position) {
	    LogHelper.d(TAG, "page selected " + position);
	    // This is the only channel from swiping to the OK handler.
	    currentPage = position;
	    // choices is the 1-based page number. For example, position 4 gives the digital_clock
	    // label and " 5 / 7 ".
	    int descripton = 0, choices = 0;
	    switch (position) {
	    case 0:
		descripton = R.string.analog_clock;
		choices = 1;
		break;
	    case 1:
		descripton = R.string.analog_clock;
		choices = 2;
		break;
	    case 2:
		descripton = R.string.analog_clock;
		choices = 3;
		break;
	    case 3:
		descripton = R.string.analog_clock;
		choices = 4;
		break;
	    case 4:
		descripton = R.string.digital_clock;
		choices = 5;
		break;
	    case 5:
		descripton = R.string.digital_clock;
		choices = 6;
		break;
	    case 6:
		descripton = R.string.digital_clock;
		choices = 7;
		break;
	    }

	    // Hides the arrow that would lead past either end (page 0 or page 6), matching the bounds
	    // in the arrow click handlers.
	    if (position == 0) {
		iv_arrow_left.setVisibility(View.INVISIBLE);
		iv_arrow_right.setVisibility(View.VISIBLE);
	    } else if (position == 6) {
		iv_arrow_left.setVisibility(View.VISIBLE);
		iv_arrow_right.setVisibility(View.INVISIBLE);
	    } else {
		iv_arrow_left.setVisibility(View.VISIBLE);
		iv_arrow_right.setVisibility(View.VISIBLE);
	    }

	    tv_clock_descripton.setText(descripton);

	    tv_clock_choices.setText(" " + choices + " / 7 ");

	}
    }

    /**
     * Stores the style as a string under a per-widget key. For example, widget 37 with style 11
     * writes "11" under "UserConfig_ClockPatternById37". commit is synchronous, so the OK
     * handler's next step can read the value straight back. Always returns true.
     */
    public boolean setClockPatternById(int mWidgetId, int UserConfig_ClockPattern) {
	SharedPreferences.Editor editor = sharedPreferences.edit();
	editor.putString("UserConfig_ClockPatternById" + mWidgetId, ""
		+ UserConfig_ClockPattern);
	editor.commit();
	LogHelper.d(TAG, "commit UserConfig_ClockPattern"
		+ UserConfig_ClockPattern + " into UserConfig_ClockPatternById"
		+ mWidgetId);
	return true;
    }

    /**
     * Returns 0 when no value is stored or when reading or parsing fails, for example a
     * non-numeric string or preferences not yet opened. The exception is only logged.
     */
    public int getClockPatternById(int mWidgetId) {
	int thisClockPatternById = 0;
	try {
	    thisClockPatternById = Integer.valueOf(sharedPreferences
		    .getString("UserConfig_ClockPatternById" + mWidgetId, "0"));
	} catch (Exception e) {
	    LogHelper.d(TAG, "getClockPatternById Exception:" + e.toString());
	}
	return thisClockPatternById;
    }

    /**
     * Loads the committed style for the widget into the static resource fields. Analog branches
     * fill the dial, hand, hat, center and date fields; digital branches fill the digit set
     * fields. Fields a branch does not touch keep their previous values.
     */
    public void prepareClockPatternResource(int mWidgetId) {
	USER_wgt_clock_Layout = R.layout.world_clock;
	// re-read the stored clock pattern of this widget
	UserConfig_ClockPattern = getClockPatternById(mWidgetId);
	
	switch (UserConfig_ClockPattern) {
	case CLOCKSTYLE_1:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2;
	    USER_wgt_clock_Resource_day_dial = R.drawable.wgt_clock_style1_day_dial;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.wgt_clock_style1_hour;
	    USER_wgt_clock_Resource_day_minute = R.drawable.wgt_clock_style1_minute;
	    USER_wgt_clock_Resource_night_dial = R.drawable.wgt_clock_style1_night_dial;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.wgt_clock_style1_hour;
	    USER_wgt_clock_Resource_night_minute = R.drawable.wgt_clock_style1_minute;
	    USER_wgt_clock_Resource_center = R.drawable.worldclock_clock_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size;
	    break;
	// Automatic style: the white face is used for day and the black face for night, with the same
	// red hands.
	case CLOCKSTYLE_white_black_red_auto:

	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
	    USER_wgt_clock_Resource_day_dial = R.drawable.whitered_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_day_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.blackred_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_night_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_center = R.drawable.red_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;
	    break;
	// Same white face by day and night.
	case CLOCKSTYLE_white_red:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;

	    USER_wgt_clock_Resource_day_dial = R.drawable.whitered_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_day_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.whitered_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_night_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_center = R.drawable.red_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;
	    break;
	// Same black face by day and night.
	case CLOCKSTYLE_black_red:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;

	    USER_wgt_clock_Resource_day_dial = R.drawable.blackred_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_day_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.blackred_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_night_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_center = R.drawable.red_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;
	    break;
	case CLOCKSTYLE_gold:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;

	    USER_wgt_clock_Resource_day_dial = R.drawable.gold_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.gold_shot;
	    USER_wgt_clock_Resource_day_minute = R.drawable.gold_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.gold_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.gold_shot;
	    USER_wgt_clock_Resource_night_minute = R.drawable.gold_long;
	    USER_wgt_clock_Resource_center = R.drawable.gold_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;
	    break;
	case CLOCKSTYLE_square:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;

	    USER_wgt_clock_Resource_day_dial = R.drawable.blacksquare_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.blacksquare_short;
	    USER_wgt_clock_Resource_day_minute = R.drawable.blacksquare_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.blacksquare_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.blacksquare_short;
	    USER_wgt_clock_Resource_night_minute = R.drawable.blacksquare_long;
	    USER_wgt_clock_Resource_center = R.drawable.blacksquare_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;
	    break;


	// Only the bold digit set is assigned; the lite fields keep earlier values.
	case CLOCKSTYLE_digi_panel:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_digital;

	    USER_wgt_Digital_clock_Resource_panel = R.drawable.digi_panel_bg;
	    USER_wgt_Digital_clock_Resource_divider = R.drawable.digi_panel_divider;
	    USER_wgt_Digital_clock_Resource_colon = R.drawable.digi_panel_colon;
	    USER_wgt_Digital_clock_Resource_am = R.drawable.digi_panel_am;
	    USER_wgt_Digital_clock_Resource_pm = R.drawable.digi_panel_pm;
	    USER_wgt_Digital_clock_Resource_0 = R.drawable.digi_panel_0;
	    USER_wgt_Digital_clock_Resource_1 = R.drawable.digi_panel_1;
	    USER_wgt_Digital_clock_Resource_2 = R.drawable.digi_panel_2;
	    USER_wgt_Digital_clock_Resource_3 = R.drawable.digi_panel_3;
	    USER_wgt_Digital_clock_Resource_4 = R.drawable.digi_panel_4;
	    USER_wgt_Digital_clock_Resource_5 = R.drawable.digi_panel_5;
	    USER_wgt_Digital_clock_Resource_6 = R.drawable.digi_panel_6;
	    USER_wgt_Digital_clock_Resource_7 = R.drawable.digi_panel_7;
	    USER_wgt_Digital_clock_Resource_8 = R.drawable.digi_panel_8;
	    USER_wgt_Digital_clock_Resource_9 = R.drawable.digi_panel_9;

	    break;
	case CLOCKSTYLE_digi_wood:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_digital;

	    USER_wgt_Digital_clock_Resource_panel = R.drawable.digi_wood_bg;
	    USER_wgt_Digital_clock_Resource_divider = R.drawable.digi_wood_divider;
	    USER_wgt_Digital_clock_Resource_colon = R.drawable.digi_panel_colon;
	    USER_wgt_Digital_clock_Resource_am = R.drawable.digi_panel_am;
	    USER_wgt_Digital_clock_Resource_pm = R.drawable.digi_panel_pm;
	    USER_wgt_Digital_clock_Resource_0 = R.drawable.digi_panel_0;
	    USER_wgt_Digital_clock_Resource_1 = R.drawable.digi_panel_1;
	    USER_wgt_Digital_clock_Resource_2 = R.drawable.digi_panel_2;
	    USER_wgt_Digital_clock_Resource_3 = R.drawable.digi_panel_3;
	    USER_wgt_Digital_clock_Resource_4 = R.drawable.digi_panel_4;
	    USER_wgt_Digital_clock_Resource_5 = R.drawable.digi_panel_5;
	    USER_wgt_Digital_clock_Resource_6 = R.drawable.digi_panel_6;
	    USER_wgt_Digital_clock_Resource_7 = R.drawable.digi_panel_7;
	    USER_wgt_Digital_clock_Resource_8 = R.drawable.digi_panel_8;
	    USER_wgt_Digital_clock_Resource_9 = R.drawable.digi_panel_9;

	    break;
	// Flip styles set both the bold digit set and the lite digit set.
	case CLOCKSTYLE_flip_dark:

	    USER_wgt_clock_Layout = R.layout.world_clock_g2_digital;

	    USER_wgt_Digital_clock_Resource_panel = R.drawable.flip_dark_bg;
	    USER_wgt_Digital_clock_Resource_divider = R.drawable.digi_panel_divider;
	    USER_wgt_Digital_clock_Resource_colon = R.drawable.digi_panel_colon;
	    USER_wgt_Digital_clock_Resource_am = R.drawable.flip_dark_am;
	    USER_wgt_Digital_clock_Resource_pm = R.drawable.flip_dark_pm;

	    USER_wgt_Digital_clock_Resource_0 = R.drawable.flip_dark_bold_0;
	    USER_wgt_Digital_clock_Resource_1 = R.drawable.flip_dark_bold_1;
	    USER_wgt_Digital_clock_Resource_2 = R.drawable.flip_dark_bold_2;
	    USER_wgt_Digital_clock_Resource_3 = R.drawable.flip_dark_bold_3;
	    USER_wgt_Digital_clock_Resource_4 = R.drawable.flip_dark_bold_4;
	    USER_wgt_Digital_clock_Resource_5 = R.drawable.flip_dark_bold_5;
	    USER_wgt_Digital_clock_Resource_6 = R.drawable.flip_dark_bold_6;
	    USER_wgt_Digital_clock_Resource_7 = R.drawable.flip_dark_bold_7;
	    USER_wgt_Digital_clock_Resource_8 = R.drawable.flip_dark_bold_8;
	    USER_wgt_Digital_clock_Resource_9 = R.drawable.flip_dark_bold_9;

	    USER_wgt_Digital_clock_Resource_lite_0 = R.drawable.flip_dark_lite_0;
	    USER_wgt_Digital_clock_Resource_lite_1 = R.drawable.flip_dark_lite_1;
	    USER_wgt_Digital_clock_Resource_lite_2 = R.drawable.flip_dark_lite_2;
	    USER_wgt_Digital_clock_Resource_lite_3 = R.drawable.flip_dark_lite_3;
	    USER_wgt_Digital_clock_Resource_lite_4 = R.drawable.flip_dark_lite_4;
	    USER_wgt_Digital_clock_Resource_lite_5 = R.drawable.flip_dark_lite_5;
	    USER_wgt_Digital_clock_Resource_lite_6 = R.drawable.flip_dark_lite_6;
	    USER_wgt_Digital_clock_Resource_lite_7 = R.drawable.flip_dark_lite_7;
	    USER_wgt_Digital_clock_Resource_lite_8 = R.drawable.flip_dark_lite_8;
	    USER_wgt_Digital_clock_Resource_lite_9 = R.drawable.flip_dark_lite_9;

	    break;
	case CLOCKSTYLE_flip_lite:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_digital;

	    USER_wgt_Digital_clock_Resource_panel = R.drawable.flip_lite_bg;
	    USER_wgt_Digital_clock_Resource_divider = R.drawable.digi_panel_divider;
	    USER_wgt_Digital_clock_Resource_colon = R.drawable.digi_panel_colon;
	    USER_wgt_Digital_clock_Resource_am = R.drawable.flip_lite_am;
	    USER_wgt_Digital_clock_Resource_pm = R.drawable.flip_lite_pm;

	    USER_wgt_Digital_clock_Resource_0 = R.drawable.flip_lite_bold_0;
	    USER_wgt_Digital_clock_Resource_1 = R.drawable.flip_lite_bold_1;
	    USER_wgt_Digital_clock_Resource_2 = R.drawable.flip_lite_bold_2;
	    USER_wgt_Digital_clock_Resource_3 = R.drawable.flip_lite_bold_3;
	    USER_wgt_Digital_clock_Resource_4 = R.drawable.flip_lite_bold_4;
	    USER_wgt_Digital_clock_Resource_5 = R.drawable.flip_lite_bold_5;
	    USER_wgt_Digital_clock_Resource_6 = R.drawable.flip_lite_bold_6;
	    USER_wgt_Digital_clock_Resource_7 = R.drawable.flip_lite_bold_7;
	    USER_wgt_Digital_clock_Resource_8 = R.drawable.flip_lite_bold_8;
	    USER_wgt_Digital_clock_Resource_9 = R.drawable.flip_lite_bold_9;

	    USER_wgt_Digital_clock_Resource_lite_0 = R.drawable.flip_lite_thin_0;
	    USER_wgt_Digital_clock_Resource_lite_1 = R.drawable.flip_lite_thin_1;
	    USER_wgt_Digital_clock_Resource_lite_2 = R.drawable.flip_lite_thin_2;
	    USER_wgt_Digital_clock_Resource_lite_3 = R.drawable.flip_lite_thin_3;
	    USER_wgt_Digital_clock_Resource_lite_4 = R.drawable.flip_lite_thin_4;
	    USER_wgt_Digital_clock_Resource_lite_5 = R.drawable.flip_lite_thin_5;
	    USER_wgt_Digital_clock_Resource_lite_6 = R.drawable.flip_lite_thin_6;
	    USER_wgt_Digital_clock_Resource_lite_7 = R.drawable.flip_lite_thin_7;
	    USER_wgt_Digital_clock_Resource_lite_8 = R.drawable.flip_lite_thin_8;
	    USER_wgt_Digital_clock_Resource_lite_9 = R.drawable.flip_lite_thin_9;
	    
	    break;
	// Day uses the flat lite face and hands, night the flat dark ones; flat_center serves as both
	// hat and center.
	case CLOCKSTYLE_flat_lite_dark_auto:

	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;

	    USER_wgt_clock_Resource_day_dial = R.drawable.flat_lite_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.flat_center;
	    USER_wgt_clock_Resource_day_hour = R.drawable.flat_lite_short;
	    USER_wgt_clock_Resource_day_minute = R.drawable.flat_lite_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.flat_dark_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.flat_center;
	    USER_wgt_clock_Resource_night_hour = R.drawable.flat_dark_short;
	    USER_wgt_clock_Resource_night_minute = R.drawable.flat_dark_long;
	    USER_wgt_clock_Resource_center = R.drawable.flat_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;

	    break;
	// Reached by 0 (nothing stored) and by CLOCKSTYLE_flat_lite (12) and CLOCKSTYLE_flat_dark
	// (13), which have no case of their own. All three get the white and black auto resources.
	default:
	    USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;

	    USER_wgt_clock_Resource_day_dial = R.drawable.whitered_face;
	    USER_wgt_clock_Resource_day_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_day_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_night_dial = R.drawable.blackred_face;
	    USER_wgt_clock_Resource_night_hat = R.drawable.wgt_clock_style1_night_hat;
	    USER_wgt_clock_Resource_night_hour = R.drawable.red_short;
	    USER_wgt_clock_Resource_night_minute = R.drawable.red_long;
	    USER_wgt_clock_Resource_center = R.drawable.red_center;
	    USER_wgt_clock_Draw_Date = R.string.month_day_no_year;
	    USER_wgt_clock_Draw_Date_Size = R.dimen.analog_date_font_size_invisible;

	    break;
	}
    }

    /**
     * Static, so it reads the style fields left by the last prepareClockPatternResource call. The
     * city label set first from cityInfo is later overwritten with the current-time string. It
     * then saves a fresh current-time city for the widget and configures two clock views by named
     * view methods.
     */
    public static RemoteViews setClockPatternResourceToRemoteViewsAnalog(RemoteViews views,
    		AppWidgetManager appWidgetManager,ClockCityInfo cityInfo,Context context,int mWidgetId) {
  
	String cityName = cityInfo.getCityName();

	if (cityName != null) {
		views.setTextViewText(R.id.anothercity, cityName);
		} else {
		    views.setTextViewText(R.id.anothercity,
			    context.getString(R.string.another_city_text));
		}

	    LogHelper.d(TAG, "Show Current Time Panel because 0314 dana Turn the 2nd+ Clock show plus");
	    // Swaps the add button for the second clock and makes that clock open ChooseActivity for
	    // this widget when tapped.
	    views.setViewVisibility(R.id.another_button, View.INVISIBLE);
	    views.setViewVisibility(R.id.anothercitytime, View.VISIBLE);
	    views.setOnClickPendingIntent(R.id.anothercitytime,
		    createPendingIntent(context, mWidgetId, ANOTHER_BUTTON));
	    views.setTextViewText(R.id.anothercity,
		    context.getString(R.string.current_time_text));
	    // A new object is saved instead of the cityInfo argument, so the stored city for the
	    // widget is always the current-time placeholder.
	    ClockCityInfo ThiscityInfo=new ClockCityInfo();
	    ThiscityInfo.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
	    ThiscityInfo.setIndex("0");
	    ThiscityInfo.setTimeZone("GMT-09:00");
	    ThiscityInfo.setCityName(context.getString(R.string.current_time_text));
	    ClockCityUtils.initPreference(context);
		ClockCityUtils.savePreferences(appWidgetManager, mWidgetId, ThiscityInfo);
	
	// These setInt calls invoke view methods by name, and the arguments are resource ids (dimen
	// and string), not sizes or text. The names must exist on the clock view class used in the
	// layout.
	views.setInt(R.id.localcitytime, "setDateHeight",R.dimen.style_1_height_date_week);
	views.setInt(R.id.localcitytime, "setDateFormatString", USER_wgt_clock_Draw_Date);
	views.setInt(R.id.localcitytime, "setDateFontSize", USER_wgt_clock_Draw_Date_Size);
	
	views.setInt(R.id.anothercitytime, "setDateHeight",R.dimen.style_1_height_date_week);
	views.setInt(R.id.anothercitytime, "setDateFormatString", USER_wgt_clock_Draw_Date);
	views.setInt(R.id.anothercitytime, "setDateFontSize", USER_wgt_clock_Draw_Date_Size);

	// The local clock takes only its day dial from the chosen style; its hands, night dial, hats
	// and center are fixed style1 drawables.
	views.setInt(R.id.localcitytime, "setDayDialResource",USER_wgt_clock_Resource_day_dial);
	views.setInt(R.id.localcitytime, "setDayHourResource",R.drawable.wgt_clock_style1_hour);
	views.setInt(R.id.localcitytime, "setDayMinuteResource",R.drawable.wgt_clock_style1_minute);
	views.setInt(R.id.localcitytime, "setNightDialResource",R.drawable.wgt_clock_style1_night_dial);
	views.setInt(R.id.localcitytime, "setNightHourResource",R.drawable.wgt_clock_style1_hour);
	views.setInt(R.id.localcitytime, "setNightMinuteResource",
		R.drawable.wgt_clock_style1_minute);
	views.setInt(R.id.localcitytime, "setDayHatResource",
		R.drawable.wgt_clock_style1_night_hat);
	views.setInt(R.id.localcitytime, "setNightHatResource",
		R.drawable.wgt_clock_style1_night_hat);
	views.setInt(R.id.localcitytime, "setCenterResource",
		R.drawable.worldclock_clock_center);

	
	
	// Invoked once after all resources are set on the local clock.
	views.setBoolean(R.id.localcitytime, "updateClock", true);

	// The second clock receives the full day and night set of the chosen style.
	views.setInt(R.id.anothercitytime, "setDayDialResource",USER_wgt_clock_Resource_day_dial);
	views.setInt(R.id.anothercitytime, "setDayHourResource",USER_wgt_clock_Resource_day_hour);
	views.setInt(R.id.anothercitytime, "setDayMinuteResource",USER_wgt_clock_Resource_day_minute);
	views.setInt(R.id.anothercitytime, "setNightDialResource",USER_wgt_clock_Resource_night_dial);
	views.setInt(R.id.anothercitytime, "setNightHourResource",USER_wgt_clock_Resource_night_hour);
	views.setInt(R.id.anothercitytime, "setNightMinuteResource",USER_wgt_clock_Resource_night_minute);
	views.setInt(R.id.anothercitytime, "setDayHatResource", USER_wgt_clock_Resource_day_hat);
	views.setInt(R.id.anothercitytime, "setNightHatResource", USER_wgt_clock_Resource_night_hat);
	views.setInt(R.id.anothercitytime, "setCenterResource", USER_wgt_clock_Resource_center);

	views.setString(R.id.anothercitytime, "setTimeZone", null);

	return views;
    }


     /**
      * Computes the current time for the city and draws it as digit images. For digi panel or wood
      * it uses the plain digital layout, otherwise the flip layout. The city argument is
      * overwritten with the current-time marker and saved, so the local branch below is the one
      * taken. Results are kept in the instance fields declared after this method.
      */
     public RemoteViews setClockPatternResourceToRemoteViewsDigital(RemoteViews views,
			AppWidgetManager appWidgetManager,ClockCityInfo ThiscityInfo,Context context,int mWidgetId) {

		 ThiscityInfo.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
		 ThiscityInfo.setIndex("0");
		 ThiscityInfo.setTimeZone("GMT-09:00");
		 ThiscityInfo.setCityName(context.getString(R.string.current_time_text));
		 ClockCityUtils.initPreference(context);
		 ClockCityUtils.savePreferences(appWidgetManager, mWidgetId, ThiscityInfo);

		 // One instant is taken and formatted several times, so hour, minute and date all describe
		 // the same moment.
		 Date now = new Date();
		 // flag to decide which view to be used
		 boolean UsesDigiPanel = (UserConfig_ClockPattern == CLOCKSTYLE_digi_panel)|(UserConfig_ClockPattern == CLOCKSTYLE_digi_wood);

		 RemoteViews views1;
		 if (UsesDigiPanel) {
		   views1 = new RemoteViews(getApplicationContext().getPackageName(), 
		       R.layout.world_clock_g2_digital);
		 } else {
		   views1 = new RemoteViews(getApplicationContext().getPackageName(), 
		       R.layout.world_clock_g2_digital_flip);
		 }

		 if (ThiscityInfo != null) {
		    if (ThiscityInfo.getWeatherID().equals(USER_wgt_clock_City_WeatherID_Current)) {
		      // if equals to 999999, it is current clock
		      city = ThiscityInfo.getCityName();

		      // 12 hour format
		      SimpleDateFormat sdf = new SimpleDateFormat("h");
		      hour = Integer.valueOf(sdf.format(now));
		      LogHelper.d(TAG, "SimpleDateFormat 12Hour=" +hour);

		      SimpleDateFormat sdfa = new SimpleDateFormat("H");
		      hour24 = Integer.valueOf(sdfa.format(now));
		      LogHelper.d(TAG, "SimpleDateFormat 24Hour=" + Integer.valueOf(sdfa.format(now))
		          .intValue());
		      if (Integer.valueOf(sdfa.format(now)).intValue() < 12) {
		        am = true;
		      } else {
		        am = false;
		      }

		      // Night means 18:00 through 05:59. A flip_lite style is switched to flip_dark in the
		      // static field, and it stays dark until prepareClockPatternResource reads the stored
		      // style again.
		      if (Integer.valueOf(sdfa.format(now)).intValue() > 17
		          | Integer.valueOf(sdfa.format(now)).intValue() < 6) {
		        // this is night time
		        if (UserConfig_ClockPattern == CLOCKSTYLE_flip_lite) {
		          UserConfig_ClockPattern = CLOCKSTYLE_flip_dark;
		        }
		      }

		      SimpleDateFormat sdfm = new SimpleDateFormat("m");
		      minute = Integer.valueOf(sdfm.format(now));

		      // The month_day_no_year string is used as the date pattern.
		      SimpleDateFormat sdfd = new SimpleDateFormat(
		          getResources().getString(R.string.month_day_no_year));
		      date = sdfd.format(now);

		      // "E" gives the short weekday name in the default locale.
		      SimpleDateFormat sdfw = new SimpleDateFormat("E");
		      weekday = sdfw.format(now);

		    } else {
		    city = ThiscityInfo.getCityName();
		      // Same steps as the local branch, but each formatter gets the city's zone.
		      // TimeZone.getTimeZone falls back to GMT for an id it does not recognise.
		      SimpleDateFormat sdf = new SimpleDateFormat("h");
		      sdf.setTimeZone(TimeZone.getTimeZone(ThiscityInfo.getTimeZone()));
		      hour = Integer.valueOf(sdf.format(now));
		      LogHelper.d(TAG, "UPDATE Service start");

		      SimpleDateFormat sdfa = new SimpleDateFormat("H");
		      sdfa.setTimeZone(TimeZone.getTimeZone(ThiscityInfo.getTimeZone()));
		      hour24 = Integer.valueOf(sdfa.format(now));
		      LogHelper.d(TAG, "SimpleDateFormat 24Hour=" + Integer.valueOf(sdfa.format(now))
		          .intValue());
		      if (Integer.valueOf(sdfa.format(now)).intValue() < 12) {
		        am = true;
		      } else {
		        am = false;
		      }

		      if (Integer.valueOf(sdfa.format(now)).intValue() > 17
		          | Integer.valueOf(sdfa.format(now)).intValue() < 6) {
		        // this is night time
		        if (UserConfig_ClockPattern == CLOCKSTYLE_flip_lite) {
		          UserConfig_ClockPattern = CLOCKSTYLE_flip_dark;
		        }
		      }

		      SimpleDateFormat sdfm = new SimpleDateFormat("m");
		      sdfm.setTimeZone(TimeZone.getTimeZone(ThiscityInfo.getTimeZone()));
		      minute = Integer.valueOf(sdfm.format(now));

		      SimpleDateFormat sdfd = new SimpleDateFormat(
		          getResources().getString(R.string.month_day_no_year));
		      sdfd.setTimeZone(TimeZone.getTimeZone(ThiscityInfo.getTimeZone()));
		      date = sdfd.format(now);

		      SimpleDateFormat sdfw = new SimpleDateFormat("E");
		      sdfw.setTimeZone(TimeZone.getTimeZone(ThiscityInfo.getTimeZone()));
		      weekday = sdfw.format(now);

		      

		    }
		    // Splits each value into tens and units: hour 3 gives 0 and 3, and minute 7 gives 0
		    // and 7. Hours request bold images and minutes the thin ones, a difference that only
		    // the flip styles show.
		    views1.setImageViewResource(R.id.DigitalHour1, getDigitResourceByInt(hour / 10,
		        UserConfig_ClockPattern, true));
		    views1.setImageViewResource(R.id.DigitalHour2, getDigitResourceByInt(hour % 10,
		        UserConfig_ClockPattern, true));
		    views1.setImageViewResource(R.id.DigitalMinute1, getDigitResourceByInt(minute / 10,
		        UserConfig_ClockPattern, false));
		    views1.setImageViewResource(R.id.DigitalMinute2, getDigitResourceByInt(minute % 10,
		        UserConfig_ClockPattern, false));

		    // Panel, colon and divider are looked up through the pseudo codes rather than real
		    // digits.
		    views1.setImageViewResource(R.id.Panel, getDigitResourceByInt(
		        USER_wgt_Digital_clock_Resource_panel_Id, UserConfig_ClockPattern, false));
		    views1.setImageViewResource(R.id.DigitalColon, getDigitResourceByInt(
		        USER_wgt_Digital_clock_Resource_colon_Id, UserConfig_ClockPattern, false));
		    views1.setImageViewResource(R.id.DATEdividerCITY, getDigitResourceByInt(
		        USER_wgt_Digital_clock_Resource_divider_Id, UserConfig_ClockPattern, false));

		    views1.setTextViewText(R.id.DATE_date, date + " " + weekday);
		    views1.setTextViewText(R.id.CITY, city);
		    // Only the two flip styles recolour the city text; the other styles keep the layout's
		    // colour.
		    if (UserConfig_ClockPattern == CLOCKSTYLE_flip_lite) {
		      views1.setTextColor(R.id.CITY, context.getResources().getColor(
		          R.color.white));
		    }
		    if (UserConfig_ClockPattern == CLOCKSTYLE_flip_dark) {
		      views1.setTextColor(R.id.CITY, context.getResources().getColor(R.color.flip_dark_city));
		    }
		    // In 24-hour mode the hour images drawn above are replaced: 15:07 shows 1 and 5
		    // instead of 0 and 3, and the AM/PM image is hidden.
		    if (getSystemTimeFormat(context.getContentResolver()).equals("12")) {
		      views1.setViewVisibility(R.id.DATE_ampm, View.VISIBLE);

		      if (am) {
		        views1.setImageViewResource(R.id.DATE_ampm, getDigitResourceByInt(
		            USER_wgt_Digital_clock_Resource_am_Id, UserConfig_ClockPattern, false));
		      } else {
		        views1.setImageViewResource(R.id.DATE_ampm, getDigitResourceByInt(
		            USER_wgt_Digital_clock_Resource_pm_Id, UserConfig_ClockPattern, false));
		      }
		    } else {
		      views1.setViewVisibility(R.id.DATE_ampm, View.INVISIBLE);
		      views1.setImageViewResource(R.id.DigitalHour1, getDigitResourceByInt(
		          hour24 / 10, UserConfig_ClockPattern, true));
		      views1.setImageViewResource(R.id.DigitalHour2, getDigitResourceByInt(hour24 % 10,
		          UserConfig_ClockPattern, true));
		    }
		  }
		 // Tapping the digits opens ChooseActivity for this widget, like the analog clock's tap
		 // target.
		 views1.setOnClickPendingIntent(R.id.DIGITS,
			        createPendingIntent(context, mWidgetId, ANOTHER_BUTTON));
		 
		 
	     LogHelper.d(TAG, "Done setClockPatternResourceToRemoteViewsDigital");
		  return views1;
			
		} 
     /**
      * Placeholders that each render with a non-null city overwrites. They persist between calls
      * on the same instance.
      */
     private String city = "city";
 	private String date = "date";
 	private String weekday = "week";
 	private boolean am = false;
 	private int hour = 10;
 	private int hour24 = 10;
 	private int minute = 10;
 	

	 /**
	  * Builds the tap intent for ChooseActivity carrying the widget id. Every call uses request
	  * code 0, and extras do not count when PendingIntents are compared, so the action gets the
	  * widget id appended. For example, id 37 gives "android.intent.action.VIEW37", which keeps
	  * one widget's tap intent separate from another's. With flags 0, an existing matching
	  * PendingIntent is reused as it is.
	  */
	 private static PendingIntent createPendingIntent(Context context, int appWidgetId, int buttonId) {
		   
		   LogHelper.d(TAG, "createPendingIntent in Configuring");
		   
		    Intent intent = new Intent();
		    Bundle bundle = new Bundle();
		    LogHelper.d(TAG, "setPendingIntent appWidgetId = "+appWidgetId);
		    bundle.putInt(ON_CLICK_APPWIDGETID, appWidgetId);
		    intent.setClassName(context.getPackageName(), ChooseActivity.class.getName());
		    intent.setAction(Intent.ACTION_VIEW + appWidgetId);//此处action，相同appWidgetId不同
		    intent.putExtras(bundle);
		    return PendingIntent.getActivity(context, 0, intent, 0);
		}
	 /**
	  * Extras key under which createPendingIntent stores the widget id.
	  */
	 private static final String ON_CLICK_APPWIDGETID = "onClickAppWidgetId";

	 /**
	  * Schedules UpdateDigitalClockService on a 60000 ms repeating alarm. TIME, the start of the
	  * current hour, is only logged; the alarm's trigger time is 0, which is already past, so the
	  * first run happens at once. RTC alarms do not wake a sleeping device. Because the
	  * PendingIntent is the same for every widget, setting the alarm again replaces the earlier
	  * one instead of adding a second.
	  */
	 public void startDigitalUpdateService(Context context, int appWidgetId,
				int UserConfig_ClockPattern, ClockCityInfo cityInfo) {

			LogHelper.d(TAG, "DO Configure startDigitalUpdateService appWidgetId=" + appWidgetId);
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Calendar TIME = Calendar.getInstance();
			TIME.set(Calendar.MINUTE, 0);
			TIME.set(Calendar.SECOND, 0);
			TIME.set(Calendar.MILLISECOND, 0);

			Intent UpdateServiceIntent = new Intent(context,
					UpdateDigitalClockService.class);

			// Request code 0 with FLAG_UPDATE_CURRENT yields one shared service PendingIntent.
			if (DigitalUpdateService == null) {
				DigitalUpdateService = PendingIntent.getService(
						context, 0, UpdateServiceIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			alarmManager.setRepeating(AlarmManager.RTC, 0,
					DigitalUpdateServiceInterval,
					DigitalUpdateService);

			LogHelper.i(
					TAG,
					"onStartCommand Configure "
							+ "setRepeating TIME.getTime().getTime()"
							+ TIME.getTime().getTime()
							+ " AlarmTime" + DigitalUpdateServiceInterval
							+ " appWidgetId=" + appWidgetId
							+ " getClockPatternById(appWidgetId)="
							+ getClockPatternById(appWidgetId));
			// Gives the provider the same PendingIntent that drives the alarm.
			WorldClockWidgetProvider.setDigitalUpdateService(DigitalUpdateService);
		}

	/**
	 * Two-stage lookup. First the style and code pick the digit or part image; then, when bold is
	 * requested, the flip styles override digits with their bold set. For example, flip_lite with
	 * digit 3 and bold gives flip_lite_thin_3, which is then replaced by flip_lite_bold_3. Codes
	 * outside 0..9 and the pseudo codes fall back to digit 0. A style with no case returns 0.
	 */
	private int getDigitResourceByInt(int Digit, int UserConfig_ClockPattern, boolean bold) {
	  int ResourceId = 0;
	  switch (UserConfig_ClockPattern) {
	      case CLOCKSTYLE_digi_panel :
	        switch (Digit) {
	          case 0 :
	            ResourceId = R.drawable.digi_panel_0;
	            break;
	          case 1 :
	            ResourceId = R.drawable.digi_panel_1;
	            break;
	          case 2 :
	            ResourceId = R.drawable.digi_panel_2;
	            break;
	          case 3 :
	            ResourceId = R.drawable.digi_panel_3;
	            break;
	          case 4 :
	            ResourceId = R.drawable.digi_panel_4;
	            break;
	          case 5 :
	            ResourceId = R.drawable.digi_panel_5;
	            break;
	          case 6 :
	            ResourceId = R.drawable.digi_panel_6;
	            break;
	          case 7 :
	            ResourceId = R.drawable.digi_panel_7;
	            break;
	          case 8 :
	            ResourceId = R.drawable.digi_panel_8;
	            break;
	          case 9 :
	            ResourceId = R.drawable.digi_panel_9;
	            break;
	          case USER_wgt_Digital_clock_Resource_am_Id :
	            ResourceId = R.drawable.digi_panel_am;
	            break;
	          case USER_wgt_Digital_clock_Resource_pm_Id :
	            ResourceId = R.drawable.digi_panel_pm;
	            break;
	          case USER_wgt_Digital_clock_Resource_panel_Id :
	            ResourceId = R.drawable.digi_panel_bg;
	            break;
	          case USER_wgt_Digital_clock_Resource_divider_Id :
	            ResourceId = R.drawable.digi_panel_divider;
	            break;
	          case USER_wgt_Digital_clock_Resource_colon_Id :
	            ResourceId = R.drawable.digi_panel_colon;
	            break;
	          default :
	            ResourceId = R.drawable.digi_panel_0;
	            break;
	        }
	        break;
	      case CLOCKSTYLE_digi_wood :
	        switch (Digit) {
	          case 0 :
	            ResourceId = R.drawable.digi_panel_0;
	            break;
	          case 1 :
	            ResourceId = R.drawable.digi_panel_1;
	            break;
	          case 2 :
	            ResourceId = R.drawable.digi_panel_2;
	            break;
	          case 3 :
	            ResourceId = R.drawable.digi_panel_3;
	            break;
	          case 4 :
	            ResourceId = R.drawable.digi_panel_4;
	            break;
	          case 5 :
	            ResourceId = R.drawable.digi_panel_5;
	            break;
	          case 6 :
	            ResourceId = R.drawable.digi_panel_6;
	            break;
	          case 7 :
	            ResourceId = R.drawable.digi_panel_7;
	            break;
	          case 8 :
	            ResourceId = R.drawable.digi_panel_8;
	            break;
	          case 9 :
	            ResourceId = R.drawable.digi_panel_9;
	            break;
	          case USER_wgt_Digital_clock_Resource_am_Id :
	            ResourceId = R.drawable.digi_panel_am;
	            break;
	          case USER_wgt_Digital_clock_Resource_pm_Id :
	            ResourceId = R.drawable.digi_panel_pm;
	            break;
	          case USER_wgt_Digital_clock_Resource_panel_Id :
	            ResourceId = R.drawable.digi_wood_bg;
	            break;
	          case USER_wgt_Digital_clock_Resource_divider_Id :
	            ResourceId = R.drawable.digi_wood_divider;
	            break;
	          case USER_wgt_Digital_clock_Resource_colon_Id :
	            ResourceId = R.drawable.digi_panel_colon;
	            break;
	          default :
	            ResourceId = R.drawable.digi_panel_0;
	            break;
	        }
	        break;
	      // Without bold, flip dark uses its lite digits.
	      case CLOCKSTYLE_flip_dark :
	        switch (Digit) {
	          case 0 :
	            ResourceId = R.drawable.flip_dark_lite_0;
	            break;
	          case 1 :
	            ResourceId = R.drawable.flip_dark_lite_1;
	            break;
	          case 2 :
	            ResourceId = R.drawable.flip_dark_lite_2;
	            break;
	          case 3 :
	            ResourceId = R.drawable.flip_dark_lite_3;
	            break;
	          case 4 :
	            ResourceId = R.drawable.flip_dark_lite_4;
	            break;
	          case 5 :
	            ResourceId = R.drawable.flip_dark_lite_5;
	            break;
	          case 6 :
	            ResourceId = R.drawable.flip_dark_lite_6;
	            break;
	          case 7 :
	            ResourceId = R.drawable.flip_dark_lite_7;
	            break;
	          case 8 :
	            ResourceId = R.drawable.flip_dark_lite_8;
	            break;
	          case 9 :
	            ResourceId = R.drawable.flip_dark_lite_9;
	            break;
	          case USER_wgt_Digital_clock_Resource_am_Id :
	            ResourceId = R.drawable.flip_dark_am;
	            break;
	          case USER_wgt_Digital_clock_Resource_pm_Id :
	            ResourceId = R.drawable.flip_dark_pm;
	            break;
	          case USER_wgt_Digital_clock_Resource_panel_Id :
	            ResourceId = R.drawable.flip_dark_bg;
	            break;
	          case USER_wgt_Digital_clock_Resource_divider_Id :
	            ResourceId = R.drawable.digi_wood_divider;
	            break;
	          case USER_wgt_Digital_clock_Resource_colon_Id :
	            ResourceId = R.drawable.digi_panel_colon;
	            break;
	          default :
	            ResourceId = R.drawable.digi_panel_0;
	            break;
	        }
	        break;
	      // Without bold, flip lite uses its thin digits.
	      case CLOCKSTYLE_flip_lite :
	        switch (Digit) {
	          case 0 :
	            ResourceId = R.drawable.flip_lite_thin_0;
	            break;
	          case 1 :
	            ResourceId = R.drawable.flip_lite_thin_1;
	            break;
	          case 2 :
	            ResourceId = R.drawable.flip_lite_thin_2;
	            break;
	          case 3 :
	            ResourceId = R.drawable.flip_lite_thin_3;
	            break;
	          case 4 :
	            ResourceId = R.drawable.flip_lite_thin_4;
	            break;
	          case 5 :
	            ResourceId = R.drawable.flip_lite_thin_5;
	            break;
	          case 6 :
	            ResourceId = R.drawable.flip_lite_thin_6;
	            break;
	          case 7 :
	            ResourceId = R.drawable.flip_lite_thin_7;
	            break;
	          case 8 :
	            ResourceId = R.drawable.flip_lite_thin_8;
	            break;
	          case 9 :
	            ResourceId = R.drawable.flip_lite_thin_9;
	            break;
	          case USER_wgt_Digital_clock_Resource_am_Id :
	            ResourceId = R.drawable.flip_lite_am;
	            break;
	          case USER_wgt_Digital_clock_Resource_pm_Id :
	            ResourceId = R.drawable.flip_lite_pm;
	            break;
	          case USER_wgt_Digital_clock_Resource_panel_Id :
	            ResourceId = R.drawable.flip_lite_bg;
	            break;
	          case USER_wgt_Digital_clock_Resource_divider_Id :
	            ResourceId = R.drawable.digi_wood_divider;
	            break;
	          case USER_wgt_Digital_clock_Resource_colon_Id :
	            ResourceId = R.drawable.digi_panel_colon;
	            break;
	          default :
	            ResourceId = R.drawable.digi_panel_0;
	            break;
	        }
	        break;
	      // Analog style ids and unknown values leave the id at 0.
	      default :
	        break;
	  }
	  // Only the flip styles have separate bold images. Callers pass bold only for hour digits, so
	  // the pseudo codes never reach this stage's fallback to bold 0.
	  if (bold) {
	    switch (UserConfig_ClockPattern) {
	      case CLOCKSTYLE_flip_dark :
	        switch (Digit) {
	          case 0 :
	            ResourceId = R.drawable.flip_dark_bold_0;
	            break;
	          case 1 :
	            ResourceId = R.drawable.flip_dark_bold_1;
	            break;
	          case 2 :
	            ResourceId = R.drawable.flip_dark_bold_2;
	            break;
	          case 3 :
	            ResourceId = R.drawable.flip_dark_bold_3;
	            break;
	          case 4 :
	            ResourceId = R.drawable.flip_dark_bold_4;
	            break;
	          case 5 :
	            ResourceId = R.drawable.flip_dark_bold_5;
	            break;
	          case 6 :
	            ResourceId = R.drawable.flip_dark_bold_6;
	            break;
	          case 7 :
	            ResourceId = R.drawable.flip_dark_bold_7;
	            break;
	          case 8 :
	            ResourceId = R.drawable.flip_dark_bold_8;
	            break;
	          case 9 :
	            ResourceId = R.drawable.flip_dark_bold_9;
	            break;
	          default :
	            ResourceId = R.drawable.flip_dark_bold_0;
	            break;
	        }
	        break;
	      case CLOCKSTYLE_flip_lite :
	        switch (Digit) {
	          case 0 :
	            ResourceId = R.drawable.flip_lite_bold_0;
	            break;
	          case 1 :
	            ResourceId = R.drawable.flip_lite_bold_1;
	            break;
	          case 2 :
	            ResourceId = R.drawable.flip_lite_bold_2;
	            break;
	          case 3 :
	            ResourceId = R.drawable.flip_lite_bold_3;
	            break;
	          case 4 :
	            ResourceId = R.drawable.flip_lite_bold_4;
	            break;
	          case 5 :
	            ResourceId = R.drawable.flip_lite_bold_5;
	            break;
	          case 6 :
	            ResourceId = R.drawable.flip_lite_bold_6;
	            break;
	          case 7 :
	            ResourceId = R.drawable.flip_lite_bold_7;
	            break;
	          case 8 :
	            ResourceId = R.drawable.flip_lite_bold_8;
	            break;
	          case 9 :
	            ResourceId = R.drawable.flip_lite_bold_9;
	            break;
	          default :
	            ResourceId = R.drawable.flip_lite_bold_0;
	            break;
	        }
	        break;
	      default :
	        break;
	  }

	  }
	  return ResourceId;
	}
	    
     /**
      * Returns the system 12/24-hour setting, "12" or "24". An empty value becomes "12". A missing
      * setting comes back as null, makes the equals call throw, and the catch also turns that into
      * "12".
      */
     public String getSystemTimeFormat(ContentResolver contentResolver) {
	String value;
	try {
	    value = Settings.System.getString(contentResolver, Settings.System.TIME_12_24);
	    LogHelper.d(TAG, "Get System Time Format=" + value);

	    if (value.equals("") || value == null) {
		value = "12";
	    }
	} catch (Exception e) {
	    value = "12";
	}
	return value;
	}

}
