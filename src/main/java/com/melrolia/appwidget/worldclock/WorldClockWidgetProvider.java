/*
 * Drives a home-screen world clock widget that shows a second clock for a chosen city next to the
 * local one. For each widget it reads the stored city and clock style, then either builds analog
 * RemoteViews for both clocks or, for the four digital styles, saves the city and arms a
 * one-minute repeating alarm aimed at UpdateDigitalClockService. Broadcasts enter through
 * onReceive: a city-deletion action clears and refreshes the widgets that showed that city, a time
 * or zone change refreshes every widget in the background, and super.onReceive routes the standard
 * widget actions to onUpdate and onDeleted. onUpdate starts onUpdateTask, which runs
 * onUpdateHandler, which calls updateCity for each widget. Style resources live in static fields
 * that prepareClockPatternResource fills, so it must run before the views are built from them.
 */
package com.melrolia.appwidget.worldclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * AppWidgetProvider for the world clock. Most fields are static, so every widget and every
 * provider instance in the process shares them.
 */
public class WorldClockWidgetProvider extends AppWidgetProvider {
	/**
	 * The set-time and zone-change broadcasts both lead to the full refresh in onReceive.
	 */
	private static final String TIME_SET_INTENT = Intent.ACTION_TIME_CHANGED;
	private static final String TIMEZONE_CHANGED_INTENT = Intent.ACTION_TIMEZONE_CHANGED;
	private static final String LOCALE_CHANGED_INTENT = Intent.ACTION_LOCALE_CHANGED;
	/**
	 * Custom action carrying the extra weatherNameDelete. onReceive looks up which widgets showed
	 * that city, clears their preferences and refreshes them.
	 */
	private static final String DELETE_INTENT = "android.intent.action.mtk.worldclock.deleteIntent";
	private static final String UPDATE_ANALOG_INTENT = "fih.worldclock.updateClockIntent";
	/**
	 * Bundle key under which createPendingIntent stores the widget id for ChooseActivity.
	 */
	private static final String ON_CLICK_APPWIDGETID = "onClickAppWidgetId";

	// Button id passed to createPendingIntent
	private static final int ANOTHER_BUTTON = 1;
	// UserConfig Clock Layout
	private static final int CLOCKSTYLE_1 = 0x01;
	private static final int CLOCKSTYLE_white_black_red_auto = 0x02;
	private static final int CLOCKSTYLE_white_red = 0x03;
	private static final int CLOCKSTYLE_black_red = 0x04;
	private static final int CLOCKSTYLE_gold = 0x05;
	private static final int CLOCKSTYLE_square = 0x06;
	/**
	 * Values 7 through 10 are the digital styles. updateCity treats any pattern in
	 * [CLOCKSTYLE_digi_panel, CLOCKSTYLE_flat_lite_dark_auto) as digital, so a new value inside
	 * that span would take the digital branch.
	 */
	private static final int CLOCKSTYLE_digi_panel = 0x07; // digital panel
	private static final int CLOCKSTYLE_digi_wood = 0x08; // digital wood
															// panel
	private static final int CLOCKSTYLE_flip_dark = 0x09; // Very Dark digital
															// panel
	private static final int CLOCKSTYLE_flip_lite = 0x0A; // Very Lite digital
															// panel
	private static final int CLOCKSTYLE_flat_lite_dark_auto = 0x0B;
	/**
	 * No case in prepareClockPatternResource matches 0x0C or 0x0D. Both fall to its default
	 * branch, which gives the white-red face by day and the black-red face by night.
	 */
	private static final int CLOCKSTYLE_flat_lite = 0x0C; // Very Lite flat
															// panel
	private static final int CLOCKSTYLE_flat_dark = 0x0D;// Very Dark flat panel

	//UserConfig Clock Resource area
	private static int UserConfig_ClockPattern = 0x00;
	/**
	 * Static resource ids written by prepareClockPatternResource and read by
	 * setClockPatternResourceToRemoteViewsAnalog. Every widget shares them, so for one widget id
	 * the two calls must run one after the other before another widget's pattern is loaded.
	 */
	private static int USER_wgt_clock_Layout=0x00;
	    private static int USER_wgt_clock_Resource_day_dial=0x00;
	    private static int USER_wgt_clock_Resource_day_hat=0x00;
	    private static int USER_wgt_clock_Resource_day_hour=0x00;
	    private static int USER_wgt_clock_Resource_day_minute=0x00;
	    private static int USER_wgt_clock_Resource_night_dial=0x00;
	    private static int USER_wgt_clock_Resource_night_hat=0x00;
	    private static int USER_wgt_clock_Resource_night_hour=0x00;
	    private static int USER_wgt_clock_Resource_night_minute=0x00;
	    private static int USER_wgt_clock_Resource_center=0x00;
	    private static int USER_wgt_clock_Draw_Date=0x00;
	    private static int USER_wgt_clock_Draw_Date_Size=0x00;
	//Digital Clock
	private static final int USER_wgt_Digital_clock_Resource_panel_Id = 0x5B;
	private static final int USER_wgt_Digital_clock_Resource_divider_Id = 0x5C;
	private static final int USER_wgt_Digital_clock_Resource_colon_Id = 0x5D;
	private static final int USER_wgt_Digital_clock_Resource_am_Id = 0x0C;
	private static final int USER_wgt_Digital_clock_Resource_pm_Id = 0x18;
	    
	    private static int USER_wgt_Digital_clock_Resource_panel=0x00;
	    private static int USER_wgt_Digital_clock_Resource_divider=0x00;
	    private static int USER_wgt_Digital_clock_Resource_colon=0x00;
	    private static int USER_wgt_Digital_clock_Resource_am=0x00;
	    private static int USER_wgt_Digital_clock_Resource_pm=0x00;
	    //Super Panel Digit
	    private static int USER_wgt_Digital_clock_Resource_0 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_1 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_2 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_3 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_4 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_5 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_6 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_7 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_8 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_9 = 0x00;
	    
	    //These are FLIP clocks
	    private static int USER_wgt_Digital_clock_Resource_lite_0 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_1 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_2 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_3 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_4 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_5 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_6 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_7 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_8 = 0x00;
	    private static int USER_wgt_Digital_clock_Resource_lite_9 = 0x00;
	// Weather id that marks the local current time
	private static String USER_wgt_clock_City_WeatherID_Current = "999999";
	
	Map<String, PendingIntent> DigitalUpdateServiceMap = new HashMap<String, PendingIntent>();      
	
	/**
	 * Repeat period of the digital update alarm in milliseconds: 60000 ms is one minute.
	 */
	private static final long DigitalUpdateServiceInterval = 60000;
	private static PendingIntent DigitalUpdateService = null;
	private static RemoteViews views;
	/**
	 * Assigned in updateCity from the private "chooseshared" file, and read by
	 * getClockPatternById. Until the first updateCity it is null, so that lookup throws inside its
	 * try and returns 0.
	 */
	private static SharedPreferences sharedPreferences;
	private static final String TAG = "WorldClockWidget";
	private static boolean FLAG_ON_TIME_SET_UPDATE = false;
	
	//Registered Widget Count
	private static String ActivateWidgetCount = "";
	
	private static ImageButton BTanother_button;

	public static PendingIntent getDigitalUpdateService() {
		return DigitalUpdateService;
	}

	public static void setDigitalUpdateService(
			PendingIntent digitalUpdateService) {
		DigitalUpdateService = digitalUpdateService;
	}	
	
	
	/**
	 * Handles the custom delete action and the time broadcasts itself, then always passes the
	 * intent to super.onReceive. For the standard widget actions, super.onReceive calls onUpdate,
	 * onDeleted and the other callbacks.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {		
		LogHelper.d(TAG, "onReceive=" + intent.getAction());
		
	    if(DELETE_INTENT.equals(intent.getAction())){
			String weatherNameDelete = intent.getStringExtra("weatherNameDelete");
			// A null or blank name ends the delete handling here, so no preferences are touched.
			if(weatherNameDelete != null && !"".equals(weatherNameDelete.trim())){
				// Preferences are initialized before getIntDelete and deletePreferences read or
				// change them.
				ClockCityUtils.initPreference(context);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	            ArrayList<Integer> mAppwidgetIdFromDeletedArrayList  = ClockCityUtils.getIntDelete(weatherNameDelete);
	            if(mAppwidgetIdFromDeletedArrayList != null && mAppwidgetIdFromDeletedArrayList.size() > 0){
	                // Copies the boxed list into an int array because deletePreferences and
	                // onUpdate both take int[]. For example, the list [5, 9] becomes {5, 9}.
	                int[] mAppwidgetIdFromDeleted = new int[mAppwidgetIdFromDeletedArrayList.size()];
	                for(int i = 0; i < mAppwidgetIdFromDeletedArrayList.size(); i++){
	                	mAppwidgetIdFromDeleted[i] = mAppwidgetIdFromDeletedArrayList.get(i);
	                }
	                ClockCityUtils.deletePreferences(mAppwidgetIdFromDeleted);
	                LogHelper.d(TAG, "WorldClockWidgetProvider delete city weatherNameDelete = "
						+ weatherNameDelete);
	                // Refresh the widgets that showed the deleted city
	                onUpdate(context, appWidgetManager, mAppwidgetIdFromDeleted);
	            }
			}
       }
	    // Both time broadcasts end up here. An intent whose From extra is ChooseActivity is
	    // skipped, and any other source refreshes all widgets.
	    if (TIME_SET_INTENT.equals(intent.getAction())
				|| TIMEZONE_CHANGED_INTENT.equals(intent.getAction())) {
			LogHelper.d(TAG, "TIME_SET_INTENT");		
			String From="";
            try{
            	// getExtras() returns null for an intent without extras, so getString would throw.
            	// The catch leaves From as the empty string, which then counts as another
            	// application.
            	From =intent.getExtras().getString("From", "");
	        }catch(Exception e){
	        	LogHelper.d(TAG, "TIME_SET_INTENT Get Extra Exception:" + e.toString());
        	}
            if(From.equals("ChooseActivity")){
        		// Time was set by ChooseActivity, nothing to refresh here
        		LogHelper.d(TAG, "UPDATE Service start");        		
        	}else{
        		// Time was set by another application
        		LogHelper.d(TAG, "TIME_SET_INTENT From Other");
        		
        		try{
					// Refresh all widgets in the background
					new UpdateTimeConfigTask().execute(context);			
					
				}catch(Exception e){
					LogHelper.e(TAG, "TIME_SET_INTENT From Other Start UpdateTimeConfigTask Fail=" + e.toString());
					e.printStackTrace();
				}	
        	}
		}
		super.onReceive(context, intent);				
	}

	/**
	 * Runnable that refreshes every widget of this provider by calling onUpdate once per id. Each
	 * call goes through the FLAG_DoingUpdateAsyncTask check, so later ids are skipped while that
	 * flag stays set.
	 */
	public class UpdateTimeConfigThread implements Runnable {
		Context context;
		public UpdateTimeConfigThread(Context context) {
			this.context = context;
		}
		@Override
        synchronized public void run() {
           try{
        	  LogHelper.d(TAG, "TIME_SET_INTENT From Other: UpdateTimeConfigThread run()");
      	    AppWidgetManager man = AppWidgetManager.getInstance(this.context);
            // Asks for every widget id bound to this provider class. An empty array makes the loop
            // do nothing.
            int[] ids = man.getAppWidgetIds(new ComponentName(this.context,WorldClockWidgetProvider.class));
            for(int id :ids){
        	 onUpdate(this.context, man, new int[]{id}); 
        }
            FLAG_ON_TIME_SET_UPDATE=false;
           
            }catch(Exception e){
     		   e.printStackTrace();
     	   }
        }
	}
	
	/**
	 * Background refresh started by onReceive after a time or zone change. It calls
	 * onUpdateHandler directly, so unlike onUpdate it neither checks FLAG_DoingUpdateAsyncTask nor
	 * calls reLoadTimeZone first.
	 */
	private class UpdateTimeConfigTask extends AsyncTask<Context, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Context... context) {
        	try{       		
				LogHelper.d(TAG, "TIME_SET_INTENT From Other: UpdateTimeConfigTask run()");
				AppWidgetManager man = AppWidgetManager.getInstance(context[0]);
	            int[] ids = man.getAppWidgetIds(new ComponentName(context[0],WorldClockWidgetProvider.class));
	            for(int id :ids){
	        	// Passes one id per call, so onUpdateHandler's own catch covers each widget
	        	// separately and a failure on one widget does not stop the next.
	        	onUpdateHandler(context[0], man, new int[]{id}); 
	            }
	                	
	            FLAG_ON_TIME_SET_UPDATE=false;
	            LogHelper.d(TAG, "TIME_SET_INTENT From Other: UpdateTimeConfigTask run() Done");
        	}catch(Exception e){
        		LogHelper.e(TAG, "TIME_SET_INTENT From Other: UpdateTimeConfigTask run() Fail=" + e.toString());
 			   e.printStackTrace();
 		   }  
           // Returns true even after a failure; nothing in this class reads the result.
           return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {                
        }
              
    }
	
	/**
	 * Runs on the caller's thread. onPreExecute of onUpdateTask sets FLAG_DoingUpdateAsyncTask
	 * before execute returns, so another onUpdate on this instance while the task runs is dropped,
	 * not queued.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		try{			
			LogHelper.d(TAG, "onUpdate run() TO START onUpdateTask");
			LogHelper.d(TAG, "updateCity start Dummyreal: onUpdate run() TO START onUpdateTask StackTrace="+Log.getStackTraceString(new Exception()));
			
			if (FLAG_DoingUpdateAsyncTask==false){
					// reLoadTimeZone runs only when a new task is started, never for a skipped
					// call.
					ClockCityUtils.reLoadTimeZone(context);
					
				LogHelper.d(TAG, "updateCity start Dummyreal:  onUpdateTask is NOT Executing, DO");
				new onUpdateTask().execute(context, appWidgetManager, appWidgetIds);	
			}else{
				LogHelper.d(TAG, "updateCity start Dummyreal:  onUpdateTask is Executing, skip");
			}			
			
		}catch(Exception e){
			// Clears the flag so that a failure while starting the task cannot block every later
			// onUpdate.
			FLAG_DoingUpdateAsyncTask=false;
			LogHelper.e(TAG, "onUpdateTask Fail=" + e.toString());
			e.printStackTrace();
		}		
    }

	/**
	 * Builds the tap target that opens ChooseActivity with the widget id in its extras. Extras are
	 * not part of PendingIntent identity, and the request code and flags are both 0, so a matching
	 * PendingIntent would be reused with its first extras. Appending the id to the action keeps
	 * one PendingIntent per widget; for example, widget 12 gets ACTION_VIEW followed by 12.
	 */
	private static PendingIntent createPendingIntent(Context context,int appWidgetId,int buttonId){
		Intent intent = new Intent();	
		Bundle bundle = new Bundle();		
		LogHelper.d(TAG, "setPendingIntent appWidgetId = " + appWidgetId);
		bundle.putInt(ON_CLICK_APPWIDGETID, appWidgetId);
		intent.setClassName(context.getPackageName(),ChooseActivity.class.getName());
		intent.setAction(Intent.ACTION_VIEW + appWidgetId);	
		intent.putExtras(bundle);
	    return PendingIntent.getActivity(context,0, intent, 0);
		
	}
	
	/**
	 * Update the widget for the given city
	 */
	public void updateCity(Context context, int appWidgetId, ClockCityInfo cityInfo) {

		LogHelper.d(TAG, "updateCity start");
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// Must be assigned before prepareClockPatternResource, whose getClockPatternById reads
		// this static field.
		sharedPreferences=context.getSharedPreferences("chooseshared",Context.MODE_PRIVATE);
        //load Resource ID
        prepareClockPatternResource(appWidgetId);
        // Built from the layout that prepareClockPatternResource just chose. This local hides the
        // static views field, which stays untouched.
        RemoteViews views = new RemoteViews(context.getPackageName(),USER_wgt_clock_Layout);
        // Patterns 7 to 10 (digi_panel, digi_wood, flip_dark, flip_lite) take the digital branch.
        // Every other value is drawn as analog, including 0 for a widget with no stored pattern.
        if(UserConfig_ClockPattern>=CLOCKSTYLE_digi_panel && UserConfig_ClockPattern<CLOCKSTYLE_flat_lite_dark_auto){
        	//Do Digital Clock for DIY
        	ClockCityUtils.initPreference(context);
        	// The digital branch pushes no views here. It stores the city for this widget and arms
        	// the minute alarm that targets UpdateDigitalClockService.
        	ClockCityUtils.savePreferences(appWidgetManager, appWidgetId, cityInfo);
        	LogHelper.d(TAG, "updateCity start startDigitalUpdateService");
        	startDigitalUpdateService(context, appWidgetId,UserConfig_ClockPattern,cityInfo);       	
        	
        	//---TEST RELOAD ---
			ClockCityUtils.initPreference(context);
			// Reads the saved city back from preferences and only logs its name.
			ClockCityInfo cityInfoTry = ClockCityUtils.getCityCPref(String.valueOf(appWidgetId));
			LogHelper.d(TAG, "PROVIDER go startDigitalUpdateService in Provier, appWidgetId="
						+ appWidgetId + "THE CITY INFO Reget=" + cityInfoTry.getCityName());
        	
        }else{
        	//Remote Analog ui Resource
			views=setClockPatternResourceToRemoteViewsAnalog(views, appWidgetManager, cityInfo, context, appWidgetId);
			LogHelper.d(TAG, "PROVIDER go setAnalogView in Provier, appWidgetId="+appWidgetId+"THE CITY INFO="+cityInfo.getCityName());
	        appWidgetManager.updateAppWidget(appWidgetId, null);
	        appWidgetManager.updateAppWidget(appWidgetId, views);
	        LogHelper.d(TAG, "updateCity appWidgetId = " + appWidgetId);
        }
    }
	
	/**
	 * Caches the AlarmManager in mAlarmManager, then arms the repeating alarm. The alarm is the
	 * same for every widget, because SetOrCancelAlarm builds one PendingIntent whatever the id.
	 */
	public void startDigitalUpdateService(Context context, int appWidgetId, int UserConfig_ClockPattern, ClockCityInfo cityInfo){
		LogHelper.d(TAG, "DO startDigitalUpdateService appWidgetId=" + appWidgetId);
		mAlarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		SetOrCancelAlarm(true, context, DigitalUpdateServiceInterval, appWidgetId);
	}
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Reached through super.onReceive when widgets are removed; it drops their stored
		// preferences.
		LogHelper.d(TAG, "onDeleted appWidgetIds[0]=" + appWidgetIds[0]);
		LogHelper.d(TAG, "onDeleted appWidgetIds = " + appWidgetIds);
		ClockCityUtils.initPreference(context);
		ClockCityUtils.deletePreferences(appWidgetIds);
	}
    
	/**
	 * Every call builds the same service PendingIntent (request code 0, same component,
	 * FLAG_UPDATE_CURRENT), so all widgets share one alarm. Setting again replaces the earlier
	 * schedule, and cancelling stops it for every widget. appWidgetId appears only in the log
	 * lines.
	 */
	public static void SetOrCancelAlarm(Boolean Set,Context context,long AlarmTime,int appWidgetId){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		LogHelper.d(TAG, "New SetOrCancelAlarm appWidgetId=" + appWidgetId
				+ " getClockPatternById(appWidgetId)=" + getClockPatternById(appWidgetId));

		Intent UpdateServiceIntent = new Intent(context, UpdateDigitalClockService.class);
		PendingIntent sender = PendingIntent.getService(context, 0,UpdateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Set){					
			// The start time is moved back to minute 0 of the current hour; for example,
			// 14:37:12.500 becomes 14:00:00.000.
			Calendar TIME = Calendar.getInstance();
			TIME.set(Calendar.MINUTE, 0);
			TIME.set(Calendar.SECOND, 0);
			TIME.set(Calendar.MILLISECOND, 0);
			// TIME, the start of this hour, is already past, so the alarm fires at once and then
			// every AlarmTime ms (60000, one minute) counted from a whole minute. RTC does not
			// wake a sleeping device, so ticks wait until it is awake.
			am.setRepeating(AlarmManager.RTC, TIME.getTimeInMillis(), AlarmTime, sender);
			LogHelper.i(TAG, "onStartCommand Provider setRepeating TIME.getTime().getTime()"
						+ TIME.getTime().getTime() + " AlarmTime" + AlarmTime
							+ " appWidgetId=" + appWidgetId
							+ " getClockPatternById(appWidgetId)=" + getClockPatternById(appWidgetId));
		}else{
			am.cancel(sender);
		}
		
	}	
    /**
     * Reads the pattern stored as a string under UserConfig_ClockPatternById plus the widget id;
     * for example, key UserConfig_ClockPatternById42 holding "7" gives 7. A missing key yields
     * "0". A non-numeric value or a null sharedPreferences throws inside the try and also yields
     * 0, which prepareClockPatternResource sends to its default branch.
     */
    public static int getClockPatternById(int mWidgetId){
    	try{
	        return	Integer.valueOf(sharedPreferences.getString("UserConfig_ClockPatternById"+mWidgetId, "0"));
    	}catch(Exception e){
    			LogHelper.d(TAG, "getClockPatternById Exception:" + e.toString());
    		}
    		
    	return 0;
    }	
    
    /**
	 * Loads the analog clock resources for the widget's configured pattern
	 * */
	public static void prepareClockPatternResource(int mWidgetId){
		// world_clock is only a starting value; every branch of the switch below, default
		// included, overwrites it.
		USER_wgt_clock_Layout = R.layout.world_clock;
		// Sets the shared static pattern that updateCity then tests to choose the digital or
		// analog path.
		UserConfig_ClockPattern = getClockPatternById(mWidgetId);
		// Digital styles 7 to 10 have no case and fall to default, so the analog fields are filled
		// for them as well, though updateCity's digital branch does not read them.
		switch(UserConfig_ClockPattern){
	    case CLOCKSTYLE_1:
	        // Only style 1 uses the framed g2 layout and a visible date size. Every other branch
	        // uses the frameless layout and the invisible date size.
	        USER_wgt_clock_Layout = R.layout.world_clock_g2;
	        //Date resource
	        USER_wgt_clock_Resource_day_dial = R.drawable.wgt_clock_style1_day_dial;
	        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
	        USER_wgt_clock_Resource_day_hour = R.drawable.wgt_clock_style1_hour;
	        USER_wgt_clock_Resource_day_minute=R.drawable.wgt_clock_style1_minute;
	        
	        USER_wgt_clock_Resource_night_dial=R.drawable.wgt_clock_style1_night_dial;
	        USER_wgt_clock_Resource_night_hat=R.drawable.wgt_clock_style1_night_hat;
	        USER_wgt_clock_Resource_night_hour= R.drawable.wgt_clock_style1_hour;
	        USER_wgt_clock_Resource_night_minute= R.drawable.wgt_clock_style1_minute;
	        USER_wgt_clock_Resource_center= R.drawable.worldclock_clock_center;
	        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
	        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size;
	            break;
	        case CLOCKSTYLE_white_red:
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.whitered_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
		        USER_wgt_clock_Resource_day_minute=R.drawable.red_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.whitered_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_night_hour= R.drawable.red_short;
		        USER_wgt_clock_Resource_night_minute= R.drawable.red_long;
		        USER_wgt_clock_Resource_center= R.drawable.red_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	            break;
	        case CLOCKSTYLE_black_red:
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.blackred_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
		        USER_wgt_clock_Resource_day_minute=R.drawable.red_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.blackred_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_night_hour= R.drawable.red_short;
		        USER_wgt_clock_Resource_night_minute= R.drawable.red_long;
		        USER_wgt_clock_Resource_center= R.drawable.red_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	            break;
	        case CLOCKSTYLE_gold:
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.gold_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_day_hour = R.drawable.gold_shot;
		        USER_wgt_clock_Resource_day_minute=R.drawable.gold_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.gold_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_night_hour= R.drawable.gold_shot;
		        USER_wgt_clock_Resource_night_minute= R.drawable.gold_long;
		        USER_wgt_clock_Resource_center= R.drawable.gold_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	            break;
	        case CLOCKSTYLE_square:
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.blacksquare_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_day_hour = R.drawable.blacksquare_short;
		        USER_wgt_clock_Resource_day_minute=R.drawable.blacksquare_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.blacksquare_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_night_hour= R.drawable.blacksquare_short;
		        USER_wgt_clock_Resource_night_minute= R.drawable.blacksquare_long;
		        USER_wgt_clock_Resource_center= R.drawable.blacksquare_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	            break;
	        // Auto style: the day set uses the lite drawables and the night set the dark ones. In
	        // the single-look styles, both sets are the same.
	        case CLOCKSTYLE_flat_lite_dark_auto:
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.flat_lite_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.flat_center;
		        USER_wgt_clock_Resource_day_hour = R.drawable.flat_lite_short;
		        USER_wgt_clock_Resource_day_minute=R.drawable.flat_lite_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.flat_dark_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.flat_center;
		        USER_wgt_clock_Resource_night_hour= R.drawable.flat_dark_short;
		        USER_wgt_clock_Resource_night_minute= R.drawable.flat_dark_long;
		        USER_wgt_clock_Resource_center= R.drawable.flat_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	            break;
    // Auto style: the white-red face by day and the black-red face by night, with the same red
    // hands and center for both.
    case CLOCKSTYLE_white_black_red_auto:
	        	
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.whitered_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
		        USER_wgt_clock_Resource_day_minute=R.drawable.red_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.blackred_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_night_hour= R.drawable.red_short;
		        USER_wgt_clock_Resource_night_minute= R.drawable.red_long;
		        USER_wgt_clock_Resource_center= R.drawable.red_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	            break;
	        // Catches 0, 7 to 10, 12 and 13, and gives them the same resources as the
	        // white-black-red auto style.
	        default:
	        	USER_wgt_clock_Layout = R.layout.world_clock_g2_frameless;
	        	
		        //Date resource
		        USER_wgt_clock_Resource_day_dial = R.drawable.whitered_face;
		        USER_wgt_clock_Resource_day_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_day_hour = R.drawable.red_short;
		        USER_wgt_clock_Resource_day_minute=R.drawable.red_long;
		        
		        USER_wgt_clock_Resource_night_dial=R.drawable.blackred_face;
		        USER_wgt_clock_Resource_night_hat= R.drawable.wgt_clock_style1_night_hat;
		        USER_wgt_clock_Resource_night_hour= R.drawable.red_short;
		        USER_wgt_clock_Resource_night_minute= R.drawable.red_long;
		        USER_wgt_clock_Resource_center= R.drawable.red_center;
		        USER_wgt_clock_Draw_Date=R.string.month_day_no_year;
		        USER_wgt_clock_Draw_Date_Size=R.dimen.analog_date_font_size_invisible;
	          break;	
		
		}
	}
    
	/**
     * Apply the analog clock resources to the remote views
     * */
	public static RemoteViews setClockPatternResourceToRemoteViewsAnalog(RemoteViews views,AppWidgetManager appWidgetManager,ClockCityInfo cityInfo,Context context,int mWidgetId){
		String cityName="";
		String timeZone="";
		// A widget with no stored city name gets a fresh current-time city built here. This
		// replacement is not saved, whereas the digital builder does store it.
		if(cityInfo.getCityName()==null){
	    	//On this case is going to set to be current time
	    	 cityInfo = new ClockCityInfo();
	    	 cityInfo.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
	    	 cityInfo.setIndex("0");
	    	 cityInfo.setTimeZone("GMT-09:00");
	    	 cityInfo.setCityName(context.getString(R.string.current_time_text));  
		}
		cityName=cityInfo.getCityName();
		LogHelper.d(TAG, "Provider ANALOG cityInfo.getCityName()=" + cityInfo.getCityName());
		timeZone=cityInfo.getTimeZone();
		// Hides another_button and shows the second clock, whose tap opens ChooseActivity for this
		// widget.
		views.setViewVisibility(R.id.another_button, View.INVISIBLE); 
		views.setViewVisibility(R.id.anothercitytime, View.VISIBLE); 
        LogHelper.d(TAG, "createPendingIntent setClockPatternResourceToRemoteViewsAnalog");
        views.setOnClickPendingIntent(R.id.anothercitytime, createPendingIntent(context, mWidgetId, ANOTHER_BUTTON)); 
        // The current-time marker passes null to the second clock's setTimeZone. Any other city
        // gets an offset string such as GMT+05:30, computed for this moment.
        if(cityInfo.getWeatherID().equals(USER_wgt_clock_City_WeatherID_Current)
                | cityInfo.getCityName()==null){
        	LogHelper.d(TAG, "Do UpdateCity CURRENT cityInfo.cityName = " + cityInfo.getCityName()+" cityInfo.getIndex()"+cityInfo.getIndex()
            +" +cityInfo.getTimeZone()"+cityInfo.getTimeZone());
            LogHelper.d(TAG, "Do UpdateCity CURRENT cityInfo.getWeatherID() = " + cityInfo.getWeatherID());
        
        	views.setTextViewText(R.id.anothercity,context.getString(R.string.current_time_text));
        	views.setString(R.id.anothercitytime, "setTimeZone",  null);
        }else{
        	 LogHelper.d(TAG, "Do UpdateCity NORMAL cityInfo.cityName = " + cityInfo.getCityName()
             +" cityInfo.getIndex()"+cityInfo.getIndex()+" +cityInfo.getTimeZone()"+cityInfo.getTimeZone());
             LogHelper.d(TAG, "Do UpdateCity NORMAL cityInfo.getWeatherID() = " + cityInfo.getWeatherID());        	
             views.setTextViewText(R.id.anothercity,cityInfo.getCityName());
             
             //DaylightSavings Start       
             views.setString(R.id.anothercitytime, "setTimeZone",  getCurrentTimezoneOffset(TimeZone.getTimeZone(cityInfo.getTimeZoneOlson())));
             //DaylightSavings End        	
        }

        // Each setInt names a method that RemoteViews calls by reflection on the target view when
        // the views are applied. Both clocks share the date format and size from
        // prepareClockPatternResource, while the local clock always gets the fixed style 1
        // drawables below.
        views.setInt(R.id.localcitytime, "setDateHeight", R.dimen.style_1_height_date_week); 
        views.setInt(R.id.localcitytime, "setDateFormatString",USER_wgt_clock_Draw_Date); 
        views.setInt(R.id.localcitytime, "setDateFontSize", USER_wgt_clock_Draw_Date_Size);
        views.setInt(R.id.anothercitytime, "setDateHeight", R.dimen.style_1_height_date_week); 
        views.setInt(R.id.anothercitytime, "setDateFormatString",USER_wgt_clock_Draw_Date);
        views.setInt(R.id.anothercitytime, "setDateFontSize", USER_wgt_clock_Draw_Date_Size);
        views.setInt(R.id.localcitytime, "setDayDialResource", R.drawable.wgt_clock_style1_day_dial); 
        views.setInt(R.id.localcitytime, "setDayHourResource", R.drawable.wgt_clock_style1_hour);
        views.setInt(R.id.localcitytime, "setDayMinuteResource", R.drawable.wgt_clock_style1_minute);
        views.setInt(R.id.localcitytime, "setNightDialResource", R.drawable.wgt_clock_style1_night_dial); 
        views.setInt(R.id.localcitytime, "setNightHourResource", R.drawable.wgt_clock_style1_hour);
        views.setInt(R.id.localcitytime, "setNightMinuteResource", R.drawable.wgt_clock_style1_minute);
        views.setInt(R.id.localcitytime, "setDayHatResource", R.drawable.wgt_clock_style1_night_hat);
        views.setInt(R.id.localcitytime, "setNightHatResource", R.drawable.wgt_clock_style1_night_hat);
        views.setInt(R.id.localcitytime, "setCenterResource", R.drawable.worldclock_clock_center);
        //go to USER define custom resource
    	views.setInt(R.id.anothercitytime, "setDayDialResource", USER_wgt_clock_Resource_day_dial); 
        views.setInt(R.id.anothercitytime, "setDayHourResource", USER_wgt_clock_Resource_day_hour);
        views.setInt(R.id.anothercitytime, "setDayMinuteResource", USER_wgt_clock_Resource_day_minute);
        views.setInt(R.id.anothercitytime, "setNightDialResource", USER_wgt_clock_Resource_night_dial); 
        views.setInt(R.id.anothercitytime, "setNightHourResource", USER_wgt_clock_Resource_night_hour);
        views.setInt(R.id.anothercitytime, "setNightMinuteResource", USER_wgt_clock_Resource_night_minute); 
        views.setInt(R.id.anothercitytime, "setDayHatResource", USER_wgt_clock_Resource_day_hat);
        views.setInt(R.id.anothercitytime, "setNightHatResource", USER_wgt_clock_Resource_night_hat);
        views.setInt(R.id.anothercitytime, "setCenterResource", USER_wgt_clock_Resource_center);
        LogHelper.d(TAG, "Do UpdateCity NORMAL cityInfo.getWeatherID() 2014 = " + cityInfo.getWeatherID());
        
        // Returns the same RemoteViews that was passed in, now loaded with the actions above.
        return views;
    
	}
	
    
	
	/**
	 * Builds the digital or flip view for one city from the current instant, using the static
	 * UserConfig_ClockPattern that prepareClockPatternResource set. Hour, minute, date, weekday,
	 * city and the am flag are stored in instance fields, then turned into images and text.
	 */
	public RemoteViews setClockPatternResourceToRemoteViewsDigital(
			RemoteViews views, AppWidgetManager appWidgetManager,
			ClockCityInfo ThiscityInfo, Context context, int mWidgetId) {		

		// A missing city name is replaced by a current-time city and, unlike the analog path,
		// saved to preferences for this widget.
		if (ThiscityInfo.getCityName() == null) {
			// On this case is going to set to be current time
			ThiscityInfo = new ClockCityInfo();
			ThiscityInfo.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
			ThiscityInfo.setIndex("0");
			ThiscityInfo.setTimeZone("GMT-09:00");
			ThiscityInfo.setCityName(context
					.getString(R.string.current_time_text));

			// Store the current-time city for this widget
			ClockCityUtils.initPreference(context);
			ClockCityUtils.savePreferences(appWidgetManager, mWidgetId,
					ThiscityInfo);
		}
		// One instant is read and used for every field, so hour, minute and date cannot disagree
		// across a minute boundary.
		Date now = new Date();
		RemoteViews views1;

		// Patterns 7 and 8 use the plain digital layout; anything else, including 9 and 10, uses
		// the flip layout.
		if ((UserConfig_ClockPattern == CLOCKSTYLE_digi_panel)
				| (UserConfig_ClockPattern == CLOCKSTYLE_digi_wood)) {
			// Digital panel,Digital wood
			views1 = new RemoteViews(context.getPackageName(),
					R.layout.world_clock_g2_digital);
		} else {// Flip Clock Style Flip Dark Flip Lite
			views1 = new RemoteViews(context.getPackageName(),
					R.layout.world_clock_g2_digital_flip);
		}

		if (ThiscityInfo != null) {
			// The current-time city uses the device's default zone. Every other city formats the
			// same instant in its stored zone.
			if (ThiscityInfo.getWeatherID().equals(
					USER_wgt_clock_City_WeatherID_Current)) {
				city = ThiscityInfo.getCityName();
				LogHelper.d(TAG, "setClockPatternResourceToRemoteViewsDigital city="
						+ city);
				// "h" gives 1 to 12 and "H" gives 0 to 23. For example, 00:30 gives hour 12 and
				// hour24 0, and 14:05 gives 2 and 14.
				SimpleDateFormat sdf = new SimpleDateFormat("h");
				hour = Integer.valueOf(sdf.format(now));
				LogHelper.d(TAG, "SimpleDateFormat 12Hour="
						+ hour);

				SimpleDateFormat sdfa = new SimpleDateFormat("H");
				hour24 = Integer.valueOf(sdfa.format(now));
				LogHelper.d(TAG, "SimpleDateFormat 24Hour="
						+ Integer.valueOf(sdfa.format(now)).intValue());

				// am is true for hours 0 to 11.
				if (Integer.valueOf(sdfa.format(now)).intValue() < 12) {
					am = true;
				} else {
					am = false;
				}
				// Hours 18 to 23 and 0 to 5 switch flip lite to flip dark. This writes the static
				// pattern, so the change persists for later calls until
				// prepareClockPatternResource loads the stored pattern again.
				if ((Integer.valueOf(sdfa.format(now)).intValue() > 17)
						| ((Integer.valueOf(sdfa.format(now)).intValue() < 6))) {
					if (UserConfig_ClockPattern == CLOCKSTYLE_flip_lite) {
						UserConfig_ClockPattern = CLOCKSTYLE_flip_dark;
					}
				}

				SimpleDateFormat sdfm = new SimpleDateFormat("m");
				minute = Integer.valueOf(sdfm.format(now));

				SimpleDateFormat sdfd = new SimpleDateFormat(context
						.getResources().getString(R.string.month_day_no_year));
				date = sdfd.format(now);

				SimpleDateFormat sdfw = new SimpleDateFormat("E");
				weekday = sdfw.format(now);
			} else {
				city = ThiscityInfo.getCityName();
				LogHelper.d(TAG, "setClockPatternResourceToRemoteViewsDigital city="
						+ city);

				SimpleDateFormat sdf = new SimpleDateFormat("h");
				// TimeZone.getTimeZone falls back to GMT for an id it cannot parse, so an
				// unreadable stored zone shows GMT time instead of failing. This branch reads
				// getTimeZone, while the analog path reads getTimeZoneOlson.
				sdf.setTimeZone(TimeZone.getTimeZone(ThiscityInfo.getTimeZone()));
				hour = Integer.valueOf(sdf.format(now));
				LogHelper.d(TAG, "SimpleDateFormat 12Hour="
						+ hour);
				SimpleDateFormat sdfa = new SimpleDateFormat("H");
				sdfa.setTimeZone(TimeZone.getTimeZone(ThiscityInfo
						.getTimeZone()));
				hour24 = Integer.valueOf(sdfa.format(now));
				LogHelper.d(TAG, "SimpleDateFormat 24Hour="
						+ Integer.valueOf(sdfa.format(now)).intValue());
				if (Integer.valueOf(sdfa.format(now)).intValue() < 12) {
					am = true;
				} else {
					am = false;
				}
				if ((Integer.valueOf(sdfa.format(now)).intValue() > 17)
						| ((Integer.valueOf(sdfa.format(now)).intValue() < 6))) {
					LogHelper.d(TAG, "Change Dark because"
							+ sdfa.format(now));
					if (UserConfig_ClockPattern == CLOCKSTYLE_flip_lite) {
						UserConfig_ClockPattern = CLOCKSTYLE_flip_dark;
					}

				}

				SimpleDateFormat sdfm = new SimpleDateFormat("m");
				sdfm.setTimeZone(TimeZone.getTimeZone(ThiscityInfo
						.getTimeZone()));
				minute = Integer.valueOf(sdfm.format(now));

				SimpleDateFormat sdfd = new SimpleDateFormat(context
						.getResources().getString(R.string.month_day_no_year));
				sdfd.setTimeZone(TimeZone.getTimeZone(ThiscityInfo
						.getTimeZone()));
				date = sdfd.format(now);

				SimpleDateFormat sdfw = new SimpleDateFormat("E");
				sdfw.setTimeZone(TimeZone.getTimeZone(ThiscityInfo
						.getTimeZone()));
				weekday = sdfw.format(now);
			}

			// Digits come from integer division and remainder; for example, hour 9 gives 0 and 9,
			// and minute 47 gives 4 and 7. Hour digits pass bold=true, so the flip styles use
			// their bold images for them.
			views1.setImageViewResource(R.id.DigitalHour1,
					getDigitResourceByInt(hour / 10, UserConfig_ClockPattern,
							true));
			views1.setImageViewResource(R.id.DigitalHour2,
					getDigitResourceByInt(hour % 10, UserConfig_ClockPattern,
							true));
			views1.setImageViewResource(R.id.DigitalMinute1,
					getDigitResourceByInt(minute / 10, UserConfig_ClockPattern,
							false));
			views1.setImageViewResource(R.id.DigitalMinute2,
					getDigitResourceByInt(minute % 10, UserConfig_ClockPattern,
							false));

			// The panel, colon and divider go through the same lookup with their special ids.
			views1.setImageViewResource(
					R.id.Panel,
					getDigitResourceByInt(USER_wgt_Digital_clock_Resource_panel_Id,
							UserConfig_ClockPattern, false));
			views1.setImageViewResource(
					R.id.DigitalColon,
					getDigitResourceByInt(USER_wgt_Digital_clock_Resource_colon_Id,
							UserConfig_ClockPattern, false));
			views1.setImageViewResource(
					R.id.DATEdividerCITY,
					getDigitResourceByInt(
							USER_wgt_Digital_clock_Resource_divider_Id,
							UserConfig_ClockPattern, false));

			views1.setTextViewText(R.id.DATE_date, date + " " + weekday);

			// The city text color follows the final pattern, so a flip lite widget switched to
			// dark at night takes the flip dark color.
			if (UserConfig_ClockPattern == CLOCKSTYLE_flip_lite) {
				views1.setTextColor(
						R.id.CITY,
						context.getResources().getColor(
								R.color.white));
			}
			if (UserConfig_ClockPattern == CLOCKSTYLE_flip_dark) {
				views1.setTextColor(
						R.id.CITY,
						context.getResources().getColor(
								R.color.flip_dark_city));
			}
			views1.setTextViewText(R.id.CITY, city);
			LogHelper.d(TAG, "setClockPatternResourceToRemoteViewsDigital city To View="
					+ city);
			// Only the exact value "12" shows the marker and keeps the 12-hour digits. Any other
			// setting, such as "24", hides the marker and redraws the hour from hour24.
			if (getSystemTimeFormat(context.getContentResolver()).equals("12")) {
				views1.setViewVisibility(R.id.DATE_ampm, View.VISIBLE);
				if (am) {
					views1.setImageViewResource(R.id.DATE_ampm, getDigitResourceByInt(USER_wgt_Digital_clock_Resource_am_Id, UserConfig_ClockPattern, false));
				} else {
					views1.setImageViewResource(R.id.DATE_ampm, getDigitResourceByInt(USER_wgt_Digital_clock_Resource_pm_Id, UserConfig_ClockPattern, false));
				}
			} else {
				// Invisible, so the marker keeps its space in the layout.
				views1.setViewVisibility(R.id.DATE_ampm, View.INVISIBLE);
				// Overwrites the two hour images set above; at 14:05, for example, the 12-hour
				// pass set 0 and 2, and this sets 1 and 4.
				views1.setImageViewResource(
						R.id.DigitalHour1,
						getDigitResourceByInt(hour24 / 10,
								UserConfig_ClockPattern, true));
				views1.setImageViewResource(
						R.id.DigitalHour2,
						getDigitResourceByInt(hour24 % 10,
								UserConfig_ClockPattern, true));
			}

		}
		// Tapping the digits opens ChooseActivity for this widget.
		views1.setOnClickPendingIntent(R.id.DIGITS, createPendingIntent(
				context, mWidgetId, ANOTHER_BUTTON));
		LogHelper.d(TAG, "Done setClockPatternResourceToRemoteViewsDigital");
		return views1;
	}
	
	/**
     * Maps a digit, or one of the panel, divider, colon, am and pm ids, to the drawable of a digital style
     * @param Digit digit 0 to 9 or one of the special resource ids
     * @param UserConfig_ClockPattern Digital Layout is Digital Style
     * @param bold use the bold digits of the flip styles
     * @return DigitalResourceID
     * */
    private int getDigitResourceByInt(int Digit,int UserConfig_ClockPattern,boolean bold){
            // Stays 0 when the pattern is not one of the four digital styles.
            int ResourceId =0;
            switch(UserConfig_ClockPattern){
            case CLOCKSTYLE_digi_panel:
                // Any value outside the digits and the special ids falls back to the 0 image.
                switch (Digit){
                    case 0:ResourceId = R.drawable.digi_panel_0;break;
                    case 1:ResourceId = R.drawable.digi_panel_1;break;
                    case 2:ResourceId = R.drawable.digi_panel_2;break;
                    case 3:ResourceId = R.drawable.digi_panel_3;break;
                    case 4:ResourceId = R.drawable.digi_panel_4;break;
                    case 5:ResourceId = R.drawable.digi_panel_5;break;
                    case 6:ResourceId = R.drawable.digi_panel_6;break;
                    case 7:ResourceId = R.drawable.digi_panel_7;break;
                    case 8:ResourceId = R.drawable.digi_panel_8;break;
                    case 9:ResourceId = R.drawable.digi_panel_9;break;
                    case USER_wgt_Digital_clock_Resource_panel_Id:ResourceId = R.drawable.digi_panel_bg;break;
                    case USER_wgt_Digital_clock_Resource_divider_Id:ResourceId = R.drawable.digi_panel_divider;break;
                    case USER_wgt_Digital_clock_Resource_colon_Id:ResourceId = R.drawable.digi_panel_colon;break;
                    case USER_wgt_Digital_clock_Resource_am_Id:ResourceId = R.drawable.digi_panel_am;break;
                    case USER_wgt_Digital_clock_Resource_pm_Id:ResourceId = R.drawable.digi_panel_pm;break;
                    default:ResourceId = R.drawable.digi_panel_0;break;
                    }
                break;
            // Wood shares the panel's digits, colon and am/pm images; only its background and
            // divider differ.
            case CLOCKSTYLE_digi_wood:
                switch (Digit){
                    case 0:ResourceId = R.drawable.digi_panel_0;break;
                    case 1:ResourceId = R.drawable.digi_panel_1;break;
                    case 2:ResourceId = R.drawable.digi_panel_2;break;
                    case 3:ResourceId = R.drawable.digi_panel_3;break;
                    case 4:ResourceId = R.drawable.digi_panel_4;break;
                    case 5:ResourceId = R.drawable.digi_panel_5;break;
                    case 6:ResourceId = R.drawable.digi_panel_6;break;
                    case 7:ResourceId = R.drawable.digi_panel_7;break;
                    case 8:ResourceId = R.drawable.digi_panel_8;break;
                    case 9:ResourceId = R.drawable.digi_panel_9;break;
                    case USER_wgt_Digital_clock_Resource_panel_Id:ResourceId = R.drawable.digi_wood_bg;break;
                    case USER_wgt_Digital_clock_Resource_divider_Id:ResourceId = R.drawable.digi_wood_divider;break;
                    case USER_wgt_Digital_clock_Resource_colon_Id:ResourceId = R.drawable.digi_panel_colon;break;
                    case USER_wgt_Digital_clock_Resource_am_Id:ResourceId = R.drawable.digi_panel_am;break;
                    case USER_wgt_Digital_clock_Resource_pm_Id:ResourceId = R.drawable.digi_panel_pm;break;
                    default:ResourceId = R.drawable.digi_panel_0;break;
                    }
                break;
            case CLOCKSTYLE_flip_dark:
                switch (Digit){
                    case 0:ResourceId = R.drawable.flip_dark_lite_0;break;
                    case 1:ResourceId = R.drawable.flip_dark_lite_1;break;
                    case 2:ResourceId = R.drawable.flip_dark_lite_2;break;
                    case 3:ResourceId = R.drawable.flip_dark_lite_3;break;
                    case 4:ResourceId = R.drawable.flip_dark_lite_4;break;
                    case 5:ResourceId = R.drawable.flip_dark_lite_5;break;
                    case 6:ResourceId = R.drawable.flip_dark_lite_6;break;
                    case 7:ResourceId = R.drawable.flip_dark_lite_7;break;
                    case 8:ResourceId = R.drawable.flip_dark_lite_8;break;
                    case 9:ResourceId = R.drawable.flip_dark_lite_9;break;
                    case USER_wgt_Digital_clock_Resource_panel_Id:ResourceId = R.drawable.flip_dark_bg;break;
                    case USER_wgt_Digital_clock_Resource_divider_Id:ResourceId = R.drawable.digi_wood_divider;break;
                    case USER_wgt_Digital_clock_Resource_colon_Id:ResourceId = R.drawable.digi_panel_colon;break;
                    case USER_wgt_Digital_clock_Resource_am_Id:ResourceId = R.drawable.flip_dark_am;break;
                    case USER_wgt_Digital_clock_Resource_pm_Id:ResourceId = R.drawable.flip_dark_pm;break;
                    default:ResourceId = R.drawable.digi_panel_0;break;
                    }
                break;
            case CLOCKSTYLE_flip_lite:        
                switch (Digit){
                    case 0:ResourceId = R.drawable.flip_lite_thin_0;break;
                    case 1:ResourceId = R.drawable.flip_lite_thin_1;break;
                    case 2:ResourceId = R.drawable.flip_lite_thin_2;break;
                    case 3:ResourceId = R.drawable.flip_lite_thin_3;break;
                    case 4:ResourceId = R.drawable.flip_lite_thin_4;break;
                    case 5:ResourceId = R.drawable.flip_lite_thin_5;break;
                    case 6:ResourceId = R.drawable.flip_lite_thin_6;break;
                    case 7:ResourceId = R.drawable.flip_lite_thin_7;break;
                    case 8:ResourceId = R.drawable.flip_lite_thin_8;break;
                    case 9:ResourceId = R.drawable.flip_lite_thin_9;break;
                    case USER_wgt_Digital_clock_Resource_panel_Id:ResourceId = R.drawable.flip_lite_bg;break;
                    case USER_wgt_Digital_clock_Resource_divider_Id:ResourceId = R.drawable.digi_wood_divider;break;
                    case USER_wgt_Digital_clock_Resource_colon_Id:ResourceId = R.drawable.digi_panel_colon;break;
                    case USER_wgt_Digital_clock_Resource_am_Id:ResourceId = R.drawable.flip_lite_am;break;
                    case USER_wgt_Digital_clock_Resource_pm_Id:ResourceId = R.drawable.flip_lite_pm;break;
                    default:ResourceId = R.drawable.digi_panel_0;break;
                    }
                break;
            }
            // Second pass: for flip dark and flip lite, bold replaces the first switch's result
            // with the bold digit. Digital panel and wood have no bold set and keep the first
            // result.
            if(bold){
                switch(UserConfig_ClockPattern){
                case CLOCKSTYLE_flip_dark:
                    switch (Digit){
                    case 0:ResourceId = R.drawable.flip_dark_bold_0;break;
                    case 1:ResourceId = R.drawable.flip_dark_bold_1;break;
                    case 2:ResourceId = R.drawable.flip_dark_bold_2;break;
                    case 3:ResourceId = R.drawable.flip_dark_bold_3;break;
                    case 4:ResourceId = R.drawable.flip_dark_bold_4;break;
                    case 5:ResourceId = R.drawable.flip_dark_bold_5;break;
                    case 6:ResourceId = R.drawable.flip_dark_bold_6;break;
                    case 7:ResourceId = R.drawable.flip_dark_bold_7;break;
                    case 8:ResourceId = R.drawable.flip_dark_bold_8;break;
                    case 9:ResourceId = R.drawable.flip_dark_bold_9;break;
                    // The bold default maps any non-digit to bold 0, so bold must only be passed
                    // with the digits 0 to 9.
                    default:ResourceId = R.drawable.flip_dark_bold_0;break;
                    }
                break;
                }
                switch(UserConfig_ClockPattern){
                case CLOCKSTYLE_flip_lite:        
                    switch (Digit){
                    case 0:ResourceId = R.drawable.flip_lite_bold_0;break;
                    case 1:ResourceId = R.drawable.flip_lite_bold_1;break;
                    case 2:ResourceId = R.drawable.flip_lite_bold_2;break;
                    case 3:ResourceId = R.drawable.flip_lite_bold_3;break;
                    case 4:ResourceId = R.drawable.flip_lite_bold_4;break;
                    case 5:ResourceId = R.drawable.flip_lite_bold_5;break;
                    case 6:ResourceId = R.drawable.flip_lite_bold_6;break;
                    case 7:ResourceId = R.drawable.flip_lite_bold_7;break;
                    case 8:ResourceId = R.drawable.flip_lite_bold_8;break;
                    case 9:ResourceId = R.drawable.flip_lite_bold_9;break;
                    default:ResourceId = R.drawable.flip_lite_bold_0;break;
                    }
                break;
                }
            }
            return ResourceId;
        }
	
	/**
	 * Refresh the city of each given widget and update it
	 */
	public void onUpdateHandler(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// One try covers the whole loop, so an exception on one id stops the ids after it. Callers
		// that pass one id per call avoid this.
		try{
			LogHelper.d(TAG, "onUpdateHandler run()");
			
			LogHelper.d(TAG, "onUpdate appWidgetIds = " + appWidgetIds);
			// Preferences are initialized once, before the loop, for getCityCPref and
			// savePreferences.
			ClockCityUtils.initPreference(context);
			// get all appWidgetId
			int N = appWidgetIds.length;
			LogHelper.d(TAG, "onUpdate N = " + N);
			for (int i = 0; i < N; i++) {
				// get current appWidgetID
				int appWidgetId = appWidgetIds[i];
				ClockCityInfo cityInfo = ClockCityUtils.getCityCPref(String.valueOf(appWidgetId));							
				LogHelper.d(TAG, "onUpdate cityInfo.getCityName()"
						+ cityInfo.getCityName());
				String weatherID = cityInfo.getWeatherID();				
				LogHelper.d(TAG, "pudate city widget id=" + appWidgetId
						+ "   READ cityInfo.cityName = "
						+ cityInfo.getCityName() + " cityInfo.getIndex()"
						+ cityInfo.getIndex() + " +cityInfo.getTimeZone()"
						+ cityInfo.getTimeZone());
				LogHelper.d(TAG, "READ cityInfo.getWeatherID() = " + cityInfo.getWeatherID());
				
				
				// A null stored name sends the widget to the else branch below.
				if(cityInfo.getCityName()!=null){
					String newCityName = cityInfo.getCityName();
                    // Cities other than the current-time marker have their name looked up again by
                    // weather id before it is saved.
                    if (!weatherID.equals(USER_wgt_clock_City_WeatherID_Current)) {
                            newCityName = ClockCityUtils.getCityNameByWeatherID(weatherID);                    
                    }
                    cityInfo.setCityName(newCityName);
                    // Reads the preferences again and saves only if they still hold a city name,
                    // so a widget whose city was cleared in the meantime is not written back.
                    ClockCityInfo cityInfo2 = ClockCityUtils.getCityCPref(String.valueOf(appWidgetId));
                    if (cityInfo2.getCityName()!=null) {
                            ClockCityUtils.savePreferences(appWidgetManager, appWidgetId,
                                            cityInfo);// save this information to SHAREDPerference
                            LogHelper.d(TAG, "updateCity start STANDARD appWidgetId="
                                            + appWidgetId);
                            LogHelper.d(TAG, "updateCity start STANDARD StackTrace="
                                    + Log.getStackTraceString(new Exception()));
                            updateCity(context, appWidgetId,cityInfo);
                    }
				}else{
					LogHelper.d(TAG, "updateCity start ELSE appWidgetId="
							+ appWidgetId);
                    // With no stored city, updateCity is still called, and its analog path
                    // substitutes the current time.
                    updateCity(context, appWidgetId,cityInfo);                   
                }
				
			}
			LogHelper.d(TAG, "onUpdateHandler run() Done");
		}catch(Exception e){
			LogHelper.d(TAG, "onUpdateHandler run() Fail=" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the system 12/24 setting. An empty value gives "12", and so does an unset one,
	 * because value.equals then throws and the catch sets "12". Only an explicit value such as
	 * "24" selects 24-hour digits.
	 */
	public String getSystemTimeFormat(ContentResolver contentResolver) {
		String value;
		try {
			value = android.provider.Settings.System.getString(contentResolver,
					android.provider.Settings.System.TIME_12_24);
			LogHelper.d(TAG, "Get System Time Format=" + value);
			if (value.equals("") || value == null) {
				value = "12";
			}
		} catch (Exception e) {
			value = "12";
		}
		return value;
	}
	
	/**
	 * Formats the zone's offset at the current moment, daylight saving included, as GMT±HH:MM. For
	 * +19800000 ms, the hours are 5 and the minutes 330 % 60 = 30, giving GMT+05:30. For -12600000
	 * ms, division truncates to -3, -210 % 60 = -30, and Math.abs yields GMT-03:30.
	 */
	public static String getCurrentTimezoneOffset(TimeZone tz) {
        //DaylightSavings Start		
		Calendar cal = GregorianCalendar.getInstance(tz);
		int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

		String offset = String.format("%02d:%02d", Math.abs(offsetInMillis
				/ 3600000), Math.abs((offsetInMillis / 60000) % 60));
		offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;
		LogHelper.i(TAG, "GMT after daylight saving" + offset);
        //DaylightSavings End
		return offset;
		}
	
	/**
	 * Set in onPreExecute of onUpdateTask and cleared in its onPostExecute or in the catch of
	 * onUpdate; onUpdate skips while it is true. It is an instance field, so it only guards calls
	 * on the same provider object.
	 */
	private boolean FLAG_DoingUpdateAsyncTask = false;
	
	/**
	 * Results of setClockPatternResourceToRemoteViewsDigital, filled by its time branch and then
	 * turned into images and text in the same call.
	 */
	private boolean am=false;
	private int hour=10;
	private int hour24=10;
	private int minute=10;
	private String date = "date";
	private String weekday = "week";
	private String city = "city";
	AlarmManager mAlarmManager=null;
	/**
	 * Runs onUpdateHandler off the main thread. Its params are the context, the AppWidgetManager
	 * and the int[] ids, in that order; the casts in doInBackground depend on the order in which
	 * onUpdate passes them.
	 */
	private class onUpdateTask extends AsyncTask<Object, Integer, Boolean> {	    

			@Override
			protected void onPostExecute(Boolean result) {
				// Runs on the main thread after doInBackground and lets onUpdate start a new task
				// again.
				FLAG_DoingUpdateAsyncTask = false;
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				FLAG_DoingUpdateAsyncTask = true;
			}

			@Override
	        protected Boolean doInBackground(Object... params) {

	        	try{       		
					LogHelper.d(TAG, "onUpdateTask run()");
					Context context = (Context)params[0];
					AppWidgetManager appWidgetManager = (AppWidgetManager)params[1];
					int[] appWidgetIds = (int [])params[2];
					onUpdateHandler(context, appWidgetManager, appWidgetIds);		                 	
		            LogHelper.d(TAG, "onUpdateTask run() DONE");
	        	}catch(Exception e){
	        		LogHelper.d(TAG, "onUpdateTask run() FAIL=" + e.toString());
	 			   e.printStackTrace();
	 		   }  
	           return true;
	        }

	        @Override
	        protected void onProgressUpdate(Integer... progress) {                
	        }
	              
	    }	
}
