/*
 * Holds five independent strings with no checks or conversion. ClockCityUtils fills a new instance
 * from preferences key by key and saves one back the same way, so any field can be null on its
 * own.
 */
package com.melrolia.appwidget.worldclock;

/**
 * The city one widget shows. A new instance has every field null, and a null city name means
 * that no city is stored for the widget.
 */
public class ClockCityInfo {

	private String cityName;
	/**
	 * ClockCityUtils matches this value when it looks up a city name and when it finds the widgets
	 * to delete.
	 */
	private String weatherID;
	/**
	 * Kept as text; nothing here parses it.
	 */
	private String index;
	private String timeZone;
	private String timeZoneOlson;

	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getWeatherID() {
		return weatherID;
	}
	public void setWeatherID(String weatherID) {
		this.weatherID = weatherID;
	}
	public String getIndex() {
		return index;
	}
	public void setIndex(String index) {
		this.index = index;
	}
	/**
	 * Fixed offset text such as "GMT+09:00".
	 */
	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	/**
	 * Olson id such as "Asia/Tokyo".
	 */
	public String getTimeZoneOlson() {
		return timeZoneOlson;
	}
	public void setTimeZoneOlson(String timeZoneOlson) {
		this.timeZoneOlson = timeZoneOlson;
	}
}
