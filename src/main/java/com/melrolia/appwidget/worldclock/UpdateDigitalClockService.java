/*
 * Redraws every digital-style world clock home-screen widget with the current time of its chosen
 * city. A redraw pass starts from a start command or from the configuration-change broadcast
 * registered in onCreate. It reads the font scale, lists the widget ids of
 * WorldClockWidgetProvider and looks up each widget's stored clock pattern. For patterns 7 to 10,
 * buildUpdate loads the widget's city and formats hour, minute, date and weekday in the device
 * zone or the city's Olson zone. It then maps them to drawables through getDigitResourceByInt and
 * pushes one RemoteViews per widget. The pass shares state through fields: fontscale must be set
 * before buildUpdate runs, and hour, minute, am, date and weekday are rewritten by every
 * buildUpdate call.
 */
package com.melrolia.appwidget.worldclock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Both entry points, onStartCommand and the registered receiver, run on the main thread, so redraw
 * passes do not overlap, which the shared fields below depend on.
 */
public class UpdateDigitalClockService extends Service{
    BroadcastReceiver DateSettingChangedReceiver = null; 	    
	private static final String TAG = "WorldClockWidget";
    /**
     * Bundle key under which createPendingIntent stores the widget id for ChooseActivity.
     */
    private static final String ON_CLICK_APPWIDGETID = "onClickAppWidgetId";
    protected static final String STYLEC_CITY_ZONE_INVALIDOLSON = "INVALIDOLSON"; 
    /**
     * Overwritten with each widget id during a redraw pass; 99 is only the value before the first
     * pass.
     */
    private int mWidgetId = 99;	
    private ClockCityInfo cityInfo=null;
    
    private boolean FLAG_isAnalog = false;
    
  //Global Button
    private static final int ANOTHER_BUTTON = 1;		 
	
	/**
	 * Set to the pattern of the widget the loop is visiting; buildUpdate and getDigitResourceByInt
	 * read their own parameters of the same name, not this field.
	 */
	private static int UserConfig_ClockPattern=0;
	private static int USER_wgt_clock_Layout=0; 
	/**
	 * Weather ID that marks a city entry as the device's own current time; buildUpdate compares
	 * against it to choose the device default zone instead of a city zone.
	 */
	private static String USER_wgt_clock_City_WeatherID_Current="999999";  				
    private static int USER_wgt_Digital_clock_Resource_panel=0;
	private static int USER_wgt_Digital_clock_Resource_divider=0;
	private static int USER_wgt_Digital_clock_Resource_colon=0;
	private static int USER_wgt_Digital_clock_Resource_am=0;
	private static int USER_wgt_Digital_clock_Resource_pm=0;
	private static int USER_wgt_Digital_clock_Resource_0=0;
	private static int USER_wgt_Digital_clock_Resource_1=0;
	private static int USER_wgt_Digital_clock_Resource_2=0;
	private static int USER_wgt_Digital_clock_Resource_3=0;
	private static int USER_wgt_Digital_clock_Resource_4=0;
	private static int USER_wgt_Digital_clock_Resource_5=0;
	private static int USER_wgt_Digital_clock_Resource_6=0;
	private static int USER_wgt_Digital_clock_Resource_7=0;
	private static int USER_wgt_Digital_clock_Resource_8=0;
	private static int USER_wgt_Digital_clock_Resource_9=0;
	private static int USER_wgt_Digital_clock_Resource_lite_0=0;
	private static int USER_wgt_Digital_clock_Resource_lite_1=0;
	private static int USER_wgt_Digital_clock_Resource_lite_2=0;
	private static int USER_wgt_Digital_clock_Resource_lite_3=0;
	private static int USER_wgt_Digital_clock_Resource_lite_4=0;
	private static int USER_wgt_Digital_clock_Resource_lite_5=0;
	private static int USER_wgt_Digital_clock_Resource_lite_6=0;
	private static int USER_wgt_Digital_clock_Resource_lite_7=0;
	private static int USER_wgt_Digital_clock_Resource_lite_8=0;
	private static int USER_wgt_Digital_clock_Resource_lite_9=0;

	/**
	 * Pseudo-digit codes passed to getDigitResourceByInt in place of a digit to fetch the
	 * background panel, the date/city divider and the colon; they lie outside 0 to 9 so they never
	 * clash with real digits.
	 */
	private static final int USER_wgt_Digital_clock_Resource_panel_Id=91;
	private static final int USER_wgt_Digital_clock_Resource_divider_Id=92;
	private static final int USER_wgt_Digital_clock_Resource_colon_Id=93;
	
	/**
	 * The same kind of codes for the AM and PM markers; 12 and 24 are also outside 0 to 9.
	 */
	private static final int USER_wgt_Digital_clock_Resource_am_Id=12;
	private static final int USER_wgt_Digital_clock_Resource_pm_Id=24;
	
	//Digital Clock Style
	private static final int CLOCKSTYLE_digi_panel=7;
	/**
	 * Pattern codes as stored per widget in the chooseshared preferences; with digi_panel (7)
	 * above, codes 7 to 10 are drawn by this service and 11 is skipped by the loop.
	 */
	private static final int CLOCKSTYLE_digi_wood=8;
	private static final int CLOCKSTYLE_flip_dark=9;
	private static final int CLOCKSTYLE_flip_lite=10;
	private static final int CLOCKSTYLE_flat_lite_dark_auto=11;
	
	// font scale
	private static float fontscale=1;
	/**
	 * Scratch holder for the name buildUpdate resolves from the weather ID before it is copied
	 * into the city info.
	 */
	private static String newCityName="";
		
/**
 * Results of the latest time formatting in buildUpdate, read back when setting the views; hour,
 * minute, am, date and weekday are replaced in both zone branches before any view uses them.
 */
private boolean am=false;
private int hour=10;
private int hour24=10;
private int minute=10;
private String date="date";
private String weekday="week";
private String city="city";
/**
 * Kept so onDestroy can unregister; stays null when registration in onCreate failed.
 */
private BroadcastReceiver mConfigurationReceiver;
		
   @Override
   public void onCreate() {
	   	// Registers for configuration changes, which cover font-scale and locale changes, so a
	   	// running service redraws all widgets without a new start command. Any failure is logged
	   	// and swallowed so onCreate still reaches super.onCreate.
	   	try{
   	    	LogHelper.i(TAG, "onCreate registerReceiver");
   	    	
           BroadcastReceiver bReceiver = new BroadcastReceiver() { 
               @Override 
               public void onReceive(Context context, Intent intent) { 
                   try {
					   LogHelper.d(TAG, "try onStartCommand while ACTION_CONFIGURATION_CHANGED");
					   // Runs a full redraw pass; the catch keeps an exception from escaping
					   // onReceive, where it would end the app process.
					   onStartCommandDoUpdateAllWidgets();
				   } catch (Exception e) {
					LogHelper.e(TAG, "try onStartCommand while ACTION_CONFIGURATION_CHANGED fail="+e.toString());
					e.printStackTrace();
				   }
				           
               } 
           };     		
   	    	
	       IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED); 
           registerReceiver(bReceiver, intentFilter); 
           // Assigned only after registerReceiver returns, so a failed registration leaves the
           // field null and onDestroy skips unregistering.
           mConfigurationReceiver = bReceiver;
   	    	
   	    } catch (Exception e) {
   			LogHelper.e(TAG, "onCreate registerReceiver fail="+e.toString());
   			e.printStackTrace();
   		}		
		
   	    super.onCreate();	
   	}

   @Override
   public void onDestroy() {
   	    if (mConfigurationReceiver != null) {
   	    	unregisterReceiver(mConfigurationReceiver);
   	    }
   	    super.onDestroy();
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
           LogHelper.i(TAG, "UPDATE Service start");
           
           // Redraws synchronously before returning; the intent's contents are not read, so every
           // start request does a full pass over all widgets.
           onStartCommandDoUpdateAllWidgets();
           
           // Returns the base Service's default restart mode.
           return super.onStartCommand(intent, flags, startId);
   }
   
   public void onStartCommandDoUpdateAllWidgets(){
	 
	   //get change font scale and update all widgets
		fontscale=getResources().getConfiguration().fontScale;
		
		// Scales above 1 are damped by 1.1: 1.3 becomes about 1.18, while 1.0 and 0.85 pass
		// through unchanged.
		if(fontscale>1){
			fontscale=fontscale/1.1f;
		}
		
		LogHelper.i(TAG, "onStartCommandDoUpdateAllWidgets fontScale="+fontscale);
   	   
       AppWidgetManager man = AppWidgetManager.getInstance(getApplicationContext());
       // Ids of every placed instance of WorldClockWidgetProvider, whatever its style; the loop
       // filters them by pattern.
       int[] ids = man.getAppWidgetIds(new ComponentName(
    		   getApplicationContext(),
    		   WorldClockWidgetProvider.class));
       
       LogHelper.d(TAG, "onStartCommand getAppWidgetIds="+ids);
       
       for (int ThisId : ids) {
    	   	// Gives 0 when the widget has no stored pattern or it cannot be parsed, which falls
    	   	// outside the digital range tested below.
    	   	int ThisClockPattern=getClockPatternById(ThisId, getApplicationContext());
    	   	
           // These field writes only record the widget being visited; buildUpdate gets the same
           // values as arguments.
           mWidgetId = ThisId;
           UserConfig_ClockPattern=ThisClockPattern;
           
           // Only patterns 7 through 10 (digi_panel, digi_wood, flip_dark, flip_lite) are redrawn
           // here. Pattern 11 (flat_lite_dark_auto), 0 for an unset preference, and any other
           // value are skipped.
           if( (ThisClockPattern>=CLOCKSTYLE_digi_panel)&&(ThisClockPattern<CLOCKSTYLE_flat_lite_dark_auto) ){ //is digital clock
           	   LogHelper.d(TAG, "onStartCommand getAppWidgetIds && is digital="+ThisId+"ClockPattern="+ThisClockPattern);
              // Renders and pushes this one widget; widgets with other patterns are left untouched
              // by this service.
              buildUpdate( new ClockCityInfo(), ThisId, ThisClockPattern );
           }
       }
   }
   
   /**
    * Renders one widget: resolves its city, formats the time in the right zone, picks drawables
    * for the style and pushes the RemoteViews. The pattern parameter may be switched locally from
    * flip_lite to flip_dark at night; that change lasts only for this render and is never stored.
    */
   private void buildUpdate(ClockCityInfo cityInfo, int mWidgetId, int UserConfig_ClockPattern ) {
       ClockCityInfo cityInfo1;
       
           // Prepared before getCityCPref, which reads the city stored under the widget id given
           // as a string.
           ClockCityUtils.initPreference(getApplicationContext());    
           
           try{
	    	   cityInfo1 = ClockCityUtils.getCityCPref( String.valueOf(mWidgetId) );
               LogHelper.i(TAG, "buildUpdate Get cityInfo Done mWidgetId="+mWidgetId+" getCityName="+cityInfo1.getCityName());
           } catch (Exception e) {
	         LogHelper.i(TAG, "buildUpdate Get cityInfo Exception *(To Retry):" + e.toString());
	           
               // One retry; if the second read also throws, a default entry showing the device's
               // current time is built instead.
               try{
     	    	   	cityInfo1 = ClockCityUtils.getCityCPref( String.valueOf(mWidgetId) );
               } catch (Exception e1) { 
            	   LogHelper.i(TAG, "buildUpdate Get cityInfo Exception *(To Cuttent):" + e1.toString());
           		e1.printStackTrace();
           		// Default entry: the current-time weather ID makes the formatting below use the
           		// device zone, so the GMT-09:00 zone set here is not used for drawing.
           		cityInfo1=new ClockCityInfo();
           		cityInfo1.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
           		cityInfo1.setIndex("0");
        		cityInfo1.setTimeZone("GMT-09:00");
        		cityInfo1.setCityName(getApplicationContext().getString(R.string.current_time_text) );
               }
           } 
           
          // With a name present, the name is refreshed from the weather ID: the current-time
          // marker gives the localized current-time label, and any other ID is looked up through
          // ClockCityUtils, whose result replaces the stored name.
          if(cityInfo1.getCityName()!=null)
          {
         	String weatherID = cityInfo1.getWeatherID();
        	 if (weatherID.equals(USER_wgt_clock_City_WeatherID_Current)) {
        		 newCityName = getApplicationContext().getString(
        				 							R.string.current_time_text);
        		 }
        		 else {
        			 newCityName = ClockCityUtils.getCityNameByWeatherID(weatherID);
        		 }
      	   LogHelper.d(TAG, "SERVICEE updateCity TWICE newCityName = "+newCityName+" oldCityName="+cityInfo1.getCityName()+" weatherID="+weatherID);
      		  
      	   cityInfo1.setCityName(newCityName);
          }          
         	  
         	
           // get an instance of Remote Views Factory
           RemoteViews views;
           
           // Panel and wood styles share the plain digital layout; both flip styles use the flip
           // layout. Each layout must hold every view id set below.
           if ( (UserConfig_ClockPattern==CLOCKSTYLE_digi_wood)|(UserConfig_ClockPattern==CLOCKSTYLE_digi_panel) ) {
               views = new RemoteViews(getPackageName(),
            		   R.layout.world_clock_g2_digital );
           }
           else {
        	   views = new RemoteViews(getPackageName(),
     				  R.layout.world_clock_g2_digital_flip );
           }
              
           try{
        	   LogHelper.d(TAG, "Print in BuildUpdate cityInfo.getCityName():" + cityInfo1.getCityName());
           }catch(Exception e){ LogHelper.d(TAG, "Print in BuildUpdate cityInfo.getCityName() FAIL");}

           // A null name here, whether stored or returned by the lookup above, is replaced with
           // the same current-time default used when the read fails.
           if ( cityInfo1.getCityName()==null){
       		LogHelper.d(TAG, "UPDATE SERVICE Got Blank cityinfo.cityname");
           		cityInfo1=new ClockCityInfo();
           		cityInfo1.setWeatherID(USER_wgt_clock_City_WeatherID_Current);
           		cityInfo1.setIndex("0");
        		cityInfo1.setTimeZone("GMT-09:00");
        		cityInfo1.setCityName(getApplicationContext().getString(R.string.current_time_text));
           	}
           
           try{
        	   LogHelper.d(TAG, "Print in BuildUpdate CareCurrent cityInfo.getCityName():" 
                                            + cityInfo1.getCityName());
           }catch(Exception e){ LogHelper.d(TAG,"Print in BuildUpdate CareCurrent cityInfo.getCityName() FAIL"); }
           
           
           // One reading of the clock, so hour, minute and date all come from the same moment.
           Date now = new Date();
           //get Current or GMT
           if ((cityInfo1.getWeatherID()).equals(USER_wgt_clock_City_WeatherID_Current)){
	    		   city=cityInfo1.getCityName();
	               // h yields 1 to 12 and H yields 0 to 23: at 15:07 hour is 3, hour24 is 15 and
	               // minute is 7; at 00:30 hour is 12 and hour24 is 0.
	               SimpleDateFormat sdf=new SimpleDateFormat("h");
	               
	               hour = Integer.valueOf(sdf.format(now)); 
	               
	               LogHelper.d(TAG, "SimpleDateFormat 12Hour=" + hour);
	               
	               SimpleDateFormat sdfa=new SimpleDateFormat("H");
	               hour24= Integer.valueOf(sdfa.format(now));
	               
	               LogHelper.d(TAG, "SimpleDateFormat 24Hour=" + Integer.valueOf(sdfa.format(now)) );
	               
	               // Hours 0 to 11 count as AM.
	               if (Integer.valueOf(sdfa.format(now))<12){
	            	   am = true;
	               }else{
	            	   am = false;
	               }
	               
	               // From 18:00 through 05:59 a flip_lite widget is drawn with flip_dark images
	               // and the dark city colour; at 17:59 it stays lite.
	               if ((((Integer.valueOf(sdfa.format(now))>17)|(Integer.valueOf(sdfa.format(now))<6)))
	            		   &&(UserConfig_ClockPattern==CLOCKSTYLE_flip_lite)){
	            	   UserConfig_ClockPattern=CLOCKSTYLE_flip_dark;
	               }
	               
	               SimpleDateFormat sdfm=new SimpleDateFormat("m");
	               minute= Integer.valueOf(sdfm.format(now));
	               // The month-day pattern comes from a string resource, so it can differ by
	               // locale; E gives the short weekday name.
	               SimpleDateFormat sdfd=new SimpleDateFormat(getResources().getString(R.string.month_day_no_year));
	               
	               date=sdfd.format(now);
	               SimpleDateFormat sdfw=new SimpleDateFormat("E");
	               weekday = sdfw.format(now);
	           }else{
	            	   
	               SimpleDateFormat sdf=new SimpleDateFormat("h");
	               // TimeZone.getTimeZone falls back to GMT for an id it does not recognize, so
	               // such a city shows GMT time rather than failing.
	               sdf.setTimeZone(TimeZone.getTimeZone(cityInfo1.getTimeZoneOlson()));
	               hour = Integer.valueOf(sdf.format(now));
	               
	               LogHelper.d(TAG, "SimpleDateFormat 12Hour=" + hour);
	               
	               	SimpleDateFormat sdfa=new SimpleDateFormat("H");
	               	sdfa.setTimeZone(TimeZone.getTimeZone(cityInfo1.getTimeZoneOlson()));
	               	hour24= Integer.valueOf(sdfa.format(now));
	               	
	               
	               	LogHelper.d(TAG, "DebugOnly Hour after daylight olson="+ cityInfo1.getTimeZoneOlson() +" Hour="+hour24);
	               	LogHelper.d(TAG, "SimpleDateFormat 24Hour=" + Integer.valueOf(sdfa.format(now)) );
	               
	               if (Integer.valueOf(sdfa.format(now))<12){
	            	   am = true;
	               }else{
	            	   am = false;
	               }
	               
	               // Same night switch as the current-time branch, judged by the city's hour
	               // rather than the device's.
	               if ((((Integer.valueOf(sdfa.format(now))>17)|(Integer.valueOf(sdfa.format(now))<6)))
	            		   &&(UserConfig_ClockPattern==CLOCKSTYLE_flip_lite)){
	            	   UserConfig_ClockPattern=CLOCKSTYLE_flip_dark;
	               }
	               
	               SimpleDateFormat sdfm=new SimpleDateFormat("m");
	               sdfm.setTimeZone(TimeZone.getTimeZone(cityInfo1.getTimeZoneOlson()));
	               minute= Integer.valueOf(sdfm.format(now));
	               
	               // Date and weekday also use the city zone, so near midnight they can differ
	               // from the device's own date.
	               SimpleDateFormat sdfd=new SimpleDateFormat(getResources().getString(R.string.month_day_no_year));
	               
	               sdfd.setTimeZone(TimeZone.getTimeZone(cityInfo1.getTimeZoneOlson()));
	               date=sdfd.format(now);
	               SimpleDateFormat sdfw=new SimpleDateFormat("E");
	               sdfw.setTimeZone(TimeZone.getTimeZone(cityInfo1.getTimeZoneOlson()));
	               weekday=sdfw.format(now);
	               
	           }
		    
		    // Digits are split by /10 and %10, so the tens place is always drawn, as 0 for hours 1
		    // to 9: hour 3 gives 0 and 3. Hour digits pass bold=true, which only the flip styles
		    // act on.
		    views.setImageViewResource(R.id.DigitalHour1, getDigitResourceByInt(hour/10,UserConfig_ClockPattern,true));
		    views.setImageViewResource(R.id.DigitalHour2, getDigitResourceByInt(hour%10,UserConfig_ClockPattern,true));
		    views.setImageViewResource(R.id.DigitalMinute1, getDigitResourceByInt(minute/10,UserConfig_ClockPattern,false));
		    views.setImageViewResource(R.id.DigitalMinute2, getDigitResourceByInt(minute%10,UserConfig_ClockPattern,false));
		    	
		    // Pseudo codes fetch the style's background, colon and divider through the same lookup
		    // as the digits.
		    views.setImageViewResource(R.id.Panel, getDigitResourceByInt(USER_wgt_Digital_clock_Resource_panel_Id,UserConfig_ClockPattern,false));
		    views.setImageViewResource(R.id.DigitalColon,getDigitResourceByInt(USER_wgt_Digital_clock_Resource_colon_Id,UserConfig_ClockPattern,false));
		    views.setImageViewResource(R.id.DATEdividerCITY, getDigitResourceByInt(USER_wgt_Digital_clock_Resource_divider_Id,UserConfig_ClockPattern,false));
		    // Date and weekday share one text view, joined by a space.
		    views.setTextViewText(R.id.DATE_date, date+" "+weekday);
		    
		    // Only the flip styles set the city colour here; the digi styles keep the colour from
		    // the layout.
		    if (UserConfig_ClockPattern==CLOCKSTYLE_flip_lite){
		    	views.setTextColor(R.id.CITY, this.getApplicationContext().getResources().getColor(R.color.white) );
		    }
		    
		    if (UserConfig_ClockPattern==CLOCKSTYLE_flip_dark){
		    	views.setTextColor(R.id.CITY, this.getApplicationContext().getResources().getColor(R.color.flip_dark_city) );
		    }
		    
		    views.setTextViewText(R.id.CITY,cityInfo1.getCityName());
		    // Dividing by fontscale offsets the system scaling that sp units already apply, so
		    // large font settings shrink the text only slightly less than normal.
		    views.setTextViewTextSize(R.id.CITY, TypedValue.COMPLEX_UNIT_SP, 14/fontscale);
		    views.setTextViewTextSize(R.id.DATE_date, TypedValue.COMPLEX_UNIT_SP, 14/fontscale);

		    LogHelper.d(TAG, "UPDATE SERVICE views.setTextViewText(R.id.CITY,city);"+cityInfo1.getCityName() );
		    
		    // "12" unless the system setting holds another value; see getSystemTimeFormat.
		    String value = getSystemTimeFormat( getApplicationContext().getContentResolver() );
		    
		    // In 12-hour mode the AM/PM image is shown and the 12-hour digits set above stay;
		    // otherwise the marker is hidden and the hour images are set again from hour24, and
		    // the later call for the same view wins.
		    if (value.equals("12")){
	            views.setViewVisibility(R.id.DATE_ampm, View.VISIBLE);
	            
	            if (am) {
	                views.setImageViewResource(R.id.DATE_ampm, getDigitResourceByInt(USER_wgt_Digital_clock_Resource_am_Id,UserConfig_ClockPattern,false));
	           }else{
	                views.setImageViewResource(R.id.DATE_ampm, getDigitResourceByInt(USER_wgt_Digital_clock_Resource_pm_Id,UserConfig_ClockPattern,false));	
	           }
		    }else{
	           // INVISIBLE rather than GONE keeps the marker's space in the layout.
	           views.setViewVisibility(R.id.DATE_ampm, View.INVISIBLE);
	           views.setImageViewResource(R.id.DigitalHour1, getDigitResourceByInt(hour24/10,UserConfig_ClockPattern,true));
	           views.setImageViewResource(R.id.DigitalHour2, getDigitResourceByInt(hour24%10,UserConfig_ClockPattern,true));
		    }
		    
		        // Tapping the digits opens ChooseActivity for this widget id.
		        views.setOnClickPendingIntent(R.id.DIGITS, createPendingIntent(getApplicationContext(), mWidgetId, ANOTHER_BUTTON));
		        
		        ComponentName componentname = new ComponentName(this, WorldClockWidgetProvider.class );
		        AppWidgetManager manager = AppWidgetManager.getInstance(this);
		
		        LogHelper.d(TAG,"UPDATE SERVICE commit remote views update");
		        
		        // Replaces this widget's whole RemoteViews, so every view has to be set again on
		        // each render; nothing from an earlier render carries over.
		        manager.updateAppWidget(mWidgetId, views);
                
   }		   
   
	/**
	 * Maps a digit 0 to 9, or one of the pseudo codes, to a drawable for the given pattern. A
	 * first switch picks the normal image; then, if bold is set and the pattern is a flip style, a
	 * second switch replaces it with a bold digit. Patterns outside 7 to 10 return 0, since the
	 * outer switch has no default.
	 */
	private int getDigitResourceByInt(int Digit,int UserConfig_ClockPattern,boolean bold){
		 int ResourceId=0;
		 
		 switch (UserConfig_ClockPattern) {
		   case CLOCKSTYLE_digi_panel:
			 
		      switch (Digit) {
		      case 0: ResourceId = R.drawable.digi_panel_0;
		              break;
		      case 1: ResourceId = R.drawable.digi_panel_1;
		              break;
		      case 2: ResourceId = R.drawable.digi_panel_2;
	                  break;
		      case 3: ResourceId = R.drawable.digi_panel_3;
	                  break;
		      case 4: ResourceId = R.drawable.digi_panel_4;
	                  break;
		      case 5: ResourceId = R.drawable.digi_panel_5;
	                  break;
		      case 6: ResourceId = R.drawable.digi_panel_6;
	                  break;
		      case 7: ResourceId = R.drawable.digi_panel_7;
	                  break;
		      case 8: ResourceId = R.drawable.digi_panel_8;
	                  break;
		      case 9: ResourceId = R.drawable.digi_panel_9;
	                  break;
		      case USER_wgt_Digital_clock_Resource_am_Id: ResourceId = R.drawable.digi_panel_am;
		               break;
		      case USER_wgt_Digital_clock_Resource_pm_Id: ResourceId = R.drawable.digi_panel_pm;
		               break;
			  case USER_wgt_Digital_clock_Resource_panel_Id: ResourceId = R.drawable.digi_panel_bg;
			           break;
			  case USER_wgt_Digital_clock_Resource_divider_Id: ResourceId = R.drawable.digi_panel_divider;
			           break;
			  case USER_wgt_Digital_clock_Resource_colon_Id: ResourceId = R.drawable.digi_panel_colon;
			           break;		      
		      // Any other code, such as 13, falls back to the digit 0 image.
		      default: ResourceId = R.drawable.digi_panel_0;
	                  break;
		      }
		   break;
	   
		   // Wood shares the panel digit, AM/PM and colon images; only its background and divider
		   // differ.
		   case CLOCKSTYLE_digi_wood:
			      switch (Digit) {
			      case 0: ResourceId = R.drawable.digi_panel_0;
			              break;
			      case 1: ResourceId = R.drawable.digi_panel_1;
			              break;
			      case 2: ResourceId = R.drawable.digi_panel_2;
		                  break;
			      case 3: ResourceId = R.drawable.digi_panel_3;
		                  break;
			      case 4: ResourceId = R.drawable.digi_panel_4;
		                  break;
			      case 5: ResourceId = R.drawable.digi_panel_5;
		                  break;
			      case 6: ResourceId = R.drawable.digi_panel_6;
		                  break;
			      case 7: ResourceId = R.drawable.digi_panel_7;
		                  break;
			      case 8: ResourceId = R.drawable.digi_panel_8;
		                  break;
			      case 9: ResourceId = R.drawable.digi_panel_9;
		                  break;
			      case USER_wgt_Digital_clock_Resource_am_Id: ResourceId = R.drawable.digi_panel_am;
			               break;
			      case USER_wgt_Digital_clock_Resource_pm_Id: ResourceId = R.drawable.digi_panel_pm;
			               break;
				  case USER_wgt_Digital_clock_Resource_panel_Id: ResourceId = R.drawable.digi_wood_bg;
				           break;
				  case USER_wgt_Digital_clock_Resource_divider_Id: ResourceId = R.drawable.digi_wood_divider;
				           break;
				  case USER_wgt_Digital_clock_Resource_colon_Id: ResourceId = R.drawable.digi_panel_colon;
					           break;	
				  
				  
			      default: ResourceId = R.drawable.digi_panel_0;
		                  break;
		      }
			   break;   
		   
		   // Both flip styles use the wood divider and the panel colon.
		   case CLOCKSTYLE_flip_dark:
			   
		      switch (Digit) {
			      case 0: ResourceId = R.drawable.flip_dark_lite_0;
			              break;
			      case 1: ResourceId = R.drawable.flip_dark_lite_1;
			              break;
			      case 2: ResourceId = R.drawable.flip_dark_lite_2;
		                  break;
			      case 3: ResourceId = R.drawable.flip_dark_lite_3;
		                  break;
			      case 4: ResourceId = R.drawable.flip_dark_lite_4;
		                  break;
			      case 5: ResourceId = R.drawable.flip_dark_lite_5;
		                  break;
			      case 6: ResourceId = R.drawable.flip_dark_lite_6;
		                  break;
			      case 7: ResourceId = R.drawable.flip_dark_lite_7;
		                  break;
			      case 8: ResourceId = R.drawable.flip_dark_lite_8;
		                  break;
			      case 9: ResourceId = R.drawable.flip_dark_lite_9;
		                  break;
			      case USER_wgt_Digital_clock_Resource_am_Id: ResourceId = R.drawable.flip_dark_am;
			               break;
			      case USER_wgt_Digital_clock_Resource_pm_Id: ResourceId = R.drawable.flip_dark_pm;
			               break;		              
				   case USER_wgt_Digital_clock_Resource_panel_Id: ResourceId = R.drawable.flip_dark_bg;
				           break;
				   case USER_wgt_Digital_clock_Resource_divider_Id: ResourceId = R.drawable.digi_wood_divider;
				           break;
				   case USER_wgt_Digital_clock_Resource_colon_Id: ResourceId = R.drawable.digi_panel_colon;
					        break;	
			      default: ResourceId = R.drawable.digi_panel_0;
		                  break;
		      }
		   break;   

		   case CLOCKSTYLE_flip_lite:
			   	
		      switch (Digit) {
			      case 0: ResourceId = R.drawable.flip_lite_thin_0;
			              break;
			      case 1: ResourceId = R.drawable.flip_lite_thin_1;
			              break;
			      case 2: ResourceId = R.drawable.flip_lite_thin_2;
		                  break;
			      case 3: ResourceId = R.drawable.flip_lite_thin_3;
		                  break;
			      case 4: ResourceId = R.drawable.flip_lite_thin_4;
		                  break;
			      case 5: ResourceId = R.drawable.flip_lite_thin_5;
		                  break;
			      case 6: ResourceId = R.drawable.flip_lite_thin_6;
		                  break;
			      case 7: ResourceId = R.drawable.flip_lite_thin_7;
		                  break;
			      case 8: ResourceId = R.drawable.flip_lite_thin_8;
		                  break;
			      case 9: ResourceId = R.drawable.flip_lite_thin_9;
		                  break;
			      case USER_wgt_Digital_clock_Resource_am_Id: ResourceId = R.drawable.flip_lite_am;
			               break;
			      case USER_wgt_Digital_clock_Resource_pm_Id: ResourceId = R.drawable.flip_lite_pm;
			               break;		              
				   case USER_wgt_Digital_clock_Resource_panel_Id: ResourceId = R.drawable.flip_lite_bg;
				           break;
				   case USER_wgt_Digital_clock_Resource_divider_Id: ResourceId = R.drawable.digi_wood_divider;
				           break;
				   case USER_wgt_Digital_clock_Resource_colon_Id: ResourceId = R.drawable.digi_panel_colon;
					           break;				      
			      default: ResourceId = R.drawable.digi_panel_0;
		                  break;
		      }
		   break;   		   
		   
			      
		 }
		 
		  // The bold pass covers only the flip styles; for the digi styles the normal image
		  // stands. Example: digit 5 in flip_lite gives flip_lite_thin_5 normally and
		  // flip_lite_bold_5 when bold.
		  if (bold){
			 
			 switch (UserConfig_ClockPattern) {
			   case CLOCKSTYLE_flip_dark:
				   
			      switch (Digit) {
				      case 0: ResourceId = R.drawable.flip_dark_bold_0;
				              break;
				      case 1: ResourceId = R.drawable.flip_dark_bold_1;
				              break;
				      case 2: ResourceId = R.drawable.flip_dark_bold_2;
			                  break;
				      case 3: ResourceId = R.drawable.flip_dark_bold_3;
			                  break;
				      case 4: ResourceId = R.drawable.flip_dark_bold_4;
			                  break;
				      case 5: ResourceId = R.drawable.flip_dark_bold_5;
			                  break;
				      case 6: ResourceId = R.drawable.flip_dark_bold_6;
			                  break;
				      case 7: ResourceId = R.drawable.flip_dark_bold_7;
			                  break;
				      case 8: ResourceId = R.drawable.flip_dark_bold_8;
			                  break;
				      case 9: ResourceId = R.drawable.flip_dark_bold_9;
			                  break;
				      // Any non-digit code in bold mode, pseudo codes included, becomes bold 0;
				      // callers pass bold only for hour digits.
				      default: ResourceId = R.drawable.flip_dark_bold_0;
			                  break;
			      }
			   break;   

			   case CLOCKSTYLE_flip_lite:
				   	
			      switch (Digit) {
				      case 0: ResourceId = R.drawable.flip_lite_bold_0;
				              break;
				      case 1: ResourceId = R.drawable.flip_lite_bold_1;
				              break;
				      case 2: ResourceId = R.drawable.flip_lite_bold_2;
			                  break;
				      case 3: ResourceId = R.drawable.flip_lite_bold_3;
			                  break;
				      case 4: ResourceId = R.drawable.flip_lite_bold_4;
			                  break;
				      case 5: ResourceId = R.drawable.flip_lite_bold_5;
			                  break;
				      case 6: ResourceId = R.drawable.flip_lite_bold_6;
			                  break;
				      case 7: ResourceId = R.drawable.flip_lite_bold_7;
			                  break;
				      case 8: ResourceId = R.drawable.flip_lite_bold_8;
			                  break;
				      case 9: ResourceId = R.drawable.flip_lite_bold_9;
			                  break;
				      default: ResourceId = R.drawable.flip_lite_bold_0;
			                  break;
			      }
			   break;   	   
		    }   
		 }
		  
		 return ResourceId;	 
	 }

    @Override
    public IBinder onBind(Intent intent) {
            // Returning null makes the service start-only; clients cannot bind to it.
            return null;
    }
    
	private static PendingIntent createPendingIntent(Context context,int appWidgetId, int buttonId) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		LogHelper.d(TAG, "setPendingIntent appWidgetId = " + appWidgetId);
		bundle.putInt(ON_CLICK_APPWIDGETID, appWidgetId);
		// Explicit target by class name inside this package.
		intent.setClassName(context.getPackageName(), ChooseActivity.class.getName());
		// Appending the widget id to the action, e.g. android.intent.action.VIEW42, makes each
		// widget's intent differ under Intent.filterEquals, which ignores extras; otherwise every
		// widget would get the same PendingIntent with request code 0, carrying the id of
		// whichever widget created it first.
		intent.setAction(Intent.ACTION_VIEW + appWidgetId);
		intent.putExtras(bundle);

		return PendingIntent.getActivity(context, 0, intent, 0);
	}
	
	/**
	 * Reads the widget's pattern from the chooseshared preferences, stored as a string under
	 * UserConfig_ClockPatternById plus the id: for id 42 holding "9" it returns 9 (flip_dark). A
	 * missing key gives 0; a non-numeric value, or one stored with another type, throws inside the
	 * try and also gives 0.
	 */
	public static int getClockPatternById(int mWidgetId,Context context){
		int ThisClockPattern=0;
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("chooseshared", Context.MODE_PRIVATE);

		try{
			ThisClockPattern = Integer.valueOf( sharedPreferences.getString("UserConfig_ClockPatternById"+mWidgetId, "0" )  
		                                            );
		}catch(Exception e){
			LogHelper.d(TAG, "getClockPatternById Exception:" + e.toString());
		}
	    return ThisClockPattern;		
	}    
	
	/**
	 * Reads the system 12/24-hour setting as a string, normally "12" or "24". Empty, unset or
	 * unreadable settings all end as "12", either through the check or through the catch.
	 */
	public String getSystemTimeFormat( ContentResolver contentResolver ){
		String value;
		
		try{
			value = Settings.System.getString(contentResolver, Settings.System.TIME_12_24);
	      	LogHelper.d(TAG,"Get System Time Format=" + value);
	        if ( value.equals("") || value==null ){
	        	value="12"; 
	        }  		
			
		}catch(Exception e){
			value="12";
		}
		return value;	      	
	}

}
