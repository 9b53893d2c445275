/*
 * Keeps each widget's city as five string preferences, with the widget id appended to each key,
 * and reads them back into a ClockCityInfo. initPreference must run before any preference method,
 * because they all use the static sPreferences it sets. Saving, reading and deleting go through
 * those keys, and getIntDelete scans them to map a weather id back to widget ids. A separate
 * static table maps weather ids to city names. It is filled from the XML resource on first lookup
 * or on an explicit reload, and both of those hold the class lock.
 */
package com.melrolia.appwidget.worldclock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stores the city of each widget in preferences, one key per field and widget id, and keeps the
 * weather-id-to-name table read from res/xml/timezones for the current locale.
 */
public class ClockCityUtils {
	private static final String TAG = "ClockCityUtils";
	private static final String PREFERENCES_NAME = "worldclockcity";
	/**
	 * Each full key is a prefix plus the widget id, for example "cityName_12". getIntDelete strips
	 * the WEATHER_ID prefix to recover the id.
	 */
	private static final String CITY_NAME = "cityName_";
	private static final String WEATHER_ID = "weatherID_";
	private static final String INDEX = "index_";
	private static final String TIME_ZONE = "timeZone_";
	private static final String TIME_ZONE_OLSON = "timeZoneOlson_";

	/**
	 * Both fields stay null until initPreference runs. Until then the preference methods throw
	 * NullPointerException, and getCityNameByWeatherID cannot load the table.
	 */
	private static Context sContext;
	private static SharedPreferences sPreferences;
	/**
	 * Emptied and refilled only inside the synchronized methods below, so a lookup never sees a
	 * half-read table.
	 */
	private static final HashMap<String, String> sCityNameByWeatherID = new HashMap<String, String>();

	public static void initPreference(Context context) {
		sContext = context.getApplicationContext();
		sPreferences = sContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null field removes its key, so it reads back as null.
	 */
	public static void savePreferences(AppWidgetManager appWidgetManager, int appWidgetId,
			ClockCityInfo cityInfo) {
		// All five keys change in one edit, and commit writes them before it returns.
		sPreferences.edit()
				.putString(CITY_NAME + appWidgetId, cityInfo.getCityName())
				.putString(WEATHER_ID + appWidgetId, cityInfo.getWeatherID())
				.putString(INDEX + appWidgetId, cityInfo.getIndex())
				.putString(TIME_ZONE + appWidgetId, cityInfo.getTimeZone())
				.putString(TIME_ZONE_OLSON + appWidgetId, cityInfo.getTimeZoneOlson())
				.commit();
	}

	/**
	 * The id comes in as a string, so "12" reads the same keys that savePreferences wrote for the
	 * int 12. Any key that is missing gives a null field.
	 */
	public static ClockCityInfo getCityCPref(String appWidgetId) {
		ClockCityInfo cityInfo = new ClockCityInfo();
		cityInfo.setCityName(sPreferences.getString(CITY_NAME + appWidgetId, null));
		cityInfo.setWeatherID(sPreferences.getString(WEATHER_ID + appWidgetId, null));
		cityInfo.setIndex(sPreferences.getString(INDEX + appWidgetId, null));
		cityInfo.setTimeZone(sPreferences.getString(TIME_ZONE + appWidgetId, null));
		cityInfo.setTimeZoneOlson(sPreferences.getString(TIME_ZONE_OLSON + appWidgetId, null));
		return cityInfo;
	}

	public static void deletePreferences(int[] appWidgetIds) {
		SharedPreferences.Editor editor = sPreferences.edit();
		// All keys for every id are removed in a single commit. An empty array commits an edit
		// that changes nothing.
		for (int appWidgetId : appWidgetIds) {
			editor.remove(CITY_NAME + appWidgetId).remove(WEATHER_ID + appWidgetId)
					.remove(INDEX + appWidgetId).remove(TIME_ZONE + appWidgetId)
					.remove(TIME_ZONE_OLSON + appWidgetId);
		}
		editor.commit();
	}

	/**
	 * The ids of the widgets whose stored city has this weather id.
	 */
	public static ArrayList<Integer> getIntDelete(String weatherID) {
		ArrayList<Integer> appWidgetIds = new ArrayList<Integer>();
		// weatherID must not be null. A stored value that is not a String never equals it.
		for (Map.Entry<String, ?> entry : sPreferences.getAll().entrySet()) {
			if (entry.getKey().startsWith(WEATHER_ID) && weatherID.equals(entry.getValue())) {
				// "weatherID_12" yields 12. A suffix that is not an integer would throw
				// NumberFormatException, but savePreferences only writes int ids.
				appWidgetIds.add(Integer.valueOf(entry.getKey().substring(WEATHER_ID.length())));
			}
		}
		return appWidgetIds;
	}

	public static synchronized void reLoadTimeZone(Context context) {
		// Clearing first means a reload, for example under a new locale, replaces the old names
		// instead of mixing with them. A repeated weatherID keeps the last name read.
		sCityNameByWeatherID.clear();
		XmlResourceParser xrp = context.getResources().getXml(R.xml.timezones);
		try {
			while (xrp.next() != XmlPullParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlPullParser.START_TAG && xrp.getName().equals("timezone")) {
					String weatherID = xrp.getAttributeValue(null, "weatherID");
					// nextText returns the element's text and leaves the parser on its end tag.
					sCityNameByWeatherID.put(weatherID, xrp.nextText());
				}
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "reLoadTimeZone fail=" + e.toString());
		} finally {
			xrp.close();
		}
	}

	/**
	 * Reads the table first when this process has not read it yet.
	 */
	public static synchronized String getCityNameByWeatherID(String weatherID) {
		// If the last read left the table empty, every call tries again. Without a context the
		// result is null.
		if (sCityNameByWeatherID.isEmpty() && sContext != null) {
			reLoadTimeZone(sContext);
		}
		return sCityNameByWeatherID.get(weatherID);
	}
}
