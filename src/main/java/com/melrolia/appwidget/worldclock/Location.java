/*
 * Plain data holder for one listed place: display name, numeric id, auto flag, plus city name,
 * city id, GMT text, English name, woeid and Olson fields, each read and written through its own
 * getter and setter.
 */
package com.melrolia.appwidget.worldclock;

public class Location {
    
    private String mLocation;
    private int mLocation_id;
    private String city_name;
    private String city_GMT;
    private String city_id;
    private String mEngLocationName;
    private String mWoeid;
    private boolean mIsAuto;
    private String city_Olson;
    
	public String getCity_Olson() {
		return city_Olson;
	}
	public void setCity_Olson(String city_Olson) {
		this.city_Olson = city_Olson;
	}
    public boolean getmIsAuto() {
        return mIsAuto;
    }
    public void setmIsAuto(boolean mIsAuto) {
        this.mIsAuto = mIsAuto;
    }
    public String getmEngLocationName() {
        return mEngLocationName;
    }
    public void setmEngLocationName(String mEngLocationName) {
        this.mEngLocationName = mEngLocationName;
    }
    public String getmWoeid() {
        return mWoeid;
    }
    public void setmWoeid(String mWoeid) {
        this.mWoeid = mWoeid;
    }
    /**
     * Sets only the name, id and auto flag, and the city fields stay null. DynamicCityListAdapter
     * calls getCity_id().equals, so setCity_id must run before such a Location is shown there.
     */
    public Location(String locationName, int id, boolean b) {
		super();
		mLocation_id = id;
		mLocation = locationName;
        mIsAuto = b;
	}
	
	/**
	 * Fills fixed values "A", 9 and false, while city name, city id, GMT and Olson stay null.
	 */
	public Location() {
		super();
		mLocation = "A";
		mLocation_id = 9;
		mEngLocationName = "A";
        mWoeid = "A";
        mIsAuto = false;
	}

	public String getmLocation() {
		return mLocation;
	}
	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}
	public int getmLocation_id() {
		return mLocation_id;
	}
	public void setmLocation_id(int mLocation_id) {
		this.mLocation_id = mLocation_id;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getCity_id() {
		return city_id;
	}
	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
	public String getCity_GMT() {
		return city_GMT;
	}
	public void setCity_GMT(String city_GMT) {
		this.city_GMT = city_GMT;
	}
	

}
