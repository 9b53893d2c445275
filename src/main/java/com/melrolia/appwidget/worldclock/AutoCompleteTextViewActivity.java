/*
 * Lets the user pick a city for a world clock from a list loaded out of an XML resource, then
 * hands the choice back to the activity that launched it. getZones fills parallel lists of display
 * names, GMT offsets, weather IDs and "added" markers, and builds two row lists from them: one
 * grouped under offset headers for the full list, and one per city for searching. Typing drives
 * the AutoCompleteTextView's filter on the shared search adapter; its built-in drop-down has zero
 * size, so results appear in a separate ListView whose visibility a DataSetObserver switches. A
 * floating notice window shows the offset of the top visible row in the full list. Picking a city
 * that is not yet added returns its name and weather ID through setResult and finishes.
 */
package com.melrolia.appwidget.worldclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.database.DataSetObserver;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class AutoCompleteTextViewActivity extends Activity {	
	/**
	 * Extra key for the app widget id that onCreate reads from the launching intent.
	 */
	private static final String ON_CLICK_APPWIDGETID = "onClickAppWidgetId";	
	/**
	 * SharedPreferences key whose value isAddedCity splits on commas to find weather IDs that are
	 * already added.
	 */
	private static final String MTKWORLDCLOCKCHOOSE = "mtkworldclockchoose";	
	/**
	 * Message code the TextWatcher posts so mHandler can replace the field text after the current
	 * edit has finished.
	 */
	private final int MSG_RESET_SEARCH_STRING = 0;
	private MySimpleAdapter mSimpleAdapter;
	private MySimpleAdapter mSimpleAdapter_all;
	private AutoCompleteTextView mAutoComplete;
	private int mCityNumberInXml;
	/**
	 * mTimeZoneArray, mWeatherIDArray, mAdapterCityArray and mAddedArray are filled together in
	 * getZones, so one index names the same city in each list.
	 */
	private ArrayList<String> mTimeZoneArray = new ArrayList<String>();
	private ArrayList<String> mWeatherIDArray = new ArrayList<String>();
	/**
	 * Index of a name in this list is also the city's index in the other parallel lists;
	 * setCityInfo relies on this.
	 */
	private ArrayList<String> mAdapterCityArray = new ArrayList<String>();
	/**
	 * Holds display names whose zone id matches the device's current offset string from
	 * getLocalGMTString.
	 */
	private ArrayList<String> mAdapterLocalCityArray = new ArrayList<String>();
	/**
	 * Per city, either the "added" label from resources or an empty string; the click handlers
	 * test the row text's suffix against the same label.
	 */
	private ArrayList<String> mAddedArray = new ArrayList<String>();
	private int mAppwidgetId;
	private ClockCityInfo mCityInfo = new ClockCityInfo();
	/**
	 * Static, so it outlives a single activity instance; onCreate resets it to 0 before any scroll
	 * callback runs.
	 */
	private static int lastvisibleItemCount = 0;
	private LinearLayout backLayout;
	private ImageView upImage;
	private ImageView arrowImage;
	static final String TAG="AutoCompleteTextViewActivity";
	private InputMethodManager imm = null;
	DisplayMetrics dm = new DisplayMetrics();

	/**
	 * One row per city, in XML order, for the search adapter, which onCreate then sorts by name.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/**
	 * Full-list rows: header rows carry only the offset keys, and city rows follow the header
	 * whose offset they do not exceed.
	 */
	private ArrayList<HashMap<String, Object>> data_sort_by_timezone = new ArrayList<HashMap<String, Object>>();
	private static final int TIMEZONE_ID = 0;
	private static final int WEATHER_ID = 1;
	private TextView mNotice;
	
	private TextView search_result_count;
	private TextView search_result_string;
	private LinearLayout search_result_layout;
	private LinearLayout search_fail_layout;
	private TextView search_fail_string;
	
	private ListView lv,lv_all;
	/**
	 * Set when delete is pressed on an empty field; the next changing scroll of the full list
	 * hides the notice once and clears the flag.
	 */
	private static boolean noticeLock = false;
	/**
	 * Text to put back into the field after an edit; beforeTextChanged empties it on every change,
	 * so only the change in progress can set it.
	 */
	private String resetStr;
	/**
	 * Set back to true whenever the field is emptied; the landscape search-list scroll clears it
	 * once every result row fits on screen.
	 */
	private static boolean newText = true;
	

	/**
	 * Shows the soft keyboard while the field has focus and hides it when focus moves away.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) {
	        if (mAutoComplete.isFocused()) {
	            imm.showSoftInput(mAutoComplete, 0);
	        } else {
	            imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), 0);
	        }
	    }
	};
	/**
	 * Never consumes a key, since it always returns false, so the field still handles every key
	 * normally.
	 */
	private OnKeyListener onkeyListener = new OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
	        // Only a short release of the D-pad center key reaches the branch that shows the
	        // keyboard.
	        if (event.isLongPress() || event.getAction() != KeyEvent.ACTION_UP
	                    || keyCode != KeyEvent.KEYCODE_DPAD_CENTER) {
                    // don't consume if we made a longpress or aren't handling one at all
	        	
	        } else {
	            // this handles the enter key when pressed on a suggestion
	            imm.showSoftInput(mAutoComplete, 0);
	        }
	    
	    // Delete on an already empty field changes no text, so no TextWatcher callback fires; the
	    // flag hands that case to the full list's scroll listener.
	    if (keyCode ==KeyEvent.KEYCODE_DEL && mAutoComplete.getText().length()==0) {
	    	
	    	noticeLock = true;
		}
	    
	    return false;
		}
	};
	/**
	 * Returns false, so the field still performs its default editor action after these steps.
	 */
	private OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The orientation test governs only the length check below it; the steps after that
			// block run in every orientation.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
			if (mAutoComplete.getText().length()==0) {
				mNotice.setVisibility(View.VISIBLE);
			}

			
			// Setting the text to itself makes the TextWatcher and the filter run again, and the
			// selection call moves the cursor to the end.
			mAutoComplete.setText(mAutoComplete.getText());
			mAutoComplete.setSelection(mAutoComplete.getText().length());
			
			imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), 0);
			return false;
		}
	};
	
	/**
	 * Switches between the two lists: non-empty text shows the search results, empty text shows
	 * the full list; in landscape it also captures inserted text for mHandler.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			LogHelper.o(TAG, "jordan search",
					"onTextChanged CharSequence s"+s+" start="+start+" before"+before+" count"+count);
			
		    // In landscape, a multi-character insert at an empty span (before is 0, count greater
		    // than 1), or a first character typed at position 0, saves the inserted text;
		    // afterTextChanged then posts it so the field ends up holding only that text.
		    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if(before==0 && count>1){
					LogHelper.o(TAG, "jordan search",
							"onTextChanged count CharSequence s"+s);
					 resetStr = s.subSequence(start, start+count).toString();	
					 LogHelper.o(TAG, "jordan search",
								"onTextChanged count resetStr"+resetStr);

				}
				// With "" turned into "a", start, before and count are 0, 0 and 1, so resetStr
				// becomes "a"; when mHandler later sets "a" again, before is 1, so neither test
				// matches and no further message is sent.
				if(start==0&&before==0&&count==1){
					LogHelper.o(TAG, "jordan search",
							"onTextChanged count == 1 CharSequence s"+s);
					resetStr = s.subSequence(0, 1).toString();
					LogHelper.o(TAG, "jordan search",
							"onTextChanged count == 1 resetStr"+resetStr);
						}}
			

			
			// The search field's trailing delete icon only appears while there is text;
			// onTouchListener clears the field when a touch lands in that region.
			if (s.length() != 0) {

				// The filter runs once the text length reaches the threshold, so setting it to the
				// current length lets the text now in the field trigger filtering.
				mAutoComplete.setThreshold(s.length());
				Drawable draw = getResources().getDrawable(
						R.drawable.ic_suggestions_delete);
				Drawable drawSearch = getResources().getDrawable(
						android.R.drawable.ic_menu_search);
				mAutoComplete.setCompoundDrawablesWithIntrinsicBounds(drawSearch, null, draw,
						null);
				
				lv.setVisibility(View.VISIBLE);
				lv_all.setVisibility(View.GONE);
				mNotice.setVisibility(View.INVISIBLE);
			}
			else{
				
				// Empty text resets the threshold to 1 and hides both search result panels,
				// leaving the full list as the only list shown.
				mAutoComplete.setThreshold(1);
				newText=true;
				
				Drawable draw = getResources().getDrawable(android.R.drawable.ic_menu_search);
				mAutoComplete.setCompoundDrawablesWithIntrinsicBounds(draw, null, null, null);

				search_result_layout.setVisibility(View.GONE);
				search_fail_layout.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				LogHelper.w(TAG, "lv.setVisibility(View.GONE); Cuz: onTextChanged, s.length() != 0 ELSE ");
			    lv_all.setVisibility(View.VISIBLE);
			}
			}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Clearing here means a resetStr left over from an earlier change can never be posted
			// again.
			resetStr="";
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Posting the text, rather than setting it right away, keeps setText out of the
			// watcher call that is still running.
			if(!resetStr.equals("")){
				 LogHelper.o(TAG, "jordan search",
							"onTextChanged afterTextChanged MSG_RESET_SEARCH_STRING");
				Message msg = new Message();
				msg.what = MSG_RESET_SEARCH_STRING;
				msg.obj = resetStr;
				mHandler.sendMessage(msg);
				
			}
		}
	};

private OnTouchListener onTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
	        // Touches near the right edge hit the delete icon and clear the text
	        int distanceFromRight = dm.widthPixels - (int)event.getX();
	        int charCount = mAutoComplete.length();
	        // Distance from the right edge as a share of the screen width taken in onCreate: on a
	        // 1080 px wide screen a touch at x = 1000 gives 80 / 1080, about 0.074, which is
	        // inside both the landscape and the portrait ranges.
	        float deletePosRate = distanceFromRight/(float) dm.widthPixels;

	
	       // Clearing only happens when there is text, so a touch on an empty field never sets
	       // text to "".
	       if (charCount !=0) {
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				
				// The landscape region is narrower than the portrait one below it: under 0.15
				// against under 0.24 of the width.
				if ( (deletePosRate>0f && deletePosRate<0.15f) ) {
					
			        mAutoComplete.setText("");
		        }
			}else{
				if ( (deletePosRate>0f && deletePosRate<0.24f) ) {
					
					mAutoComplete.setText("");
				}
			}
	    	   
		}
	       
					
			// The orientation test governs only the setVisibility line; the listener returns false
			// in every case, so the field still handles the touch.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
				mNotice.setVisibility(View.INVISIBLE);
			return false;
		}
	};
	/**
	 * Handles taps in the filtered search list, so positions refer to the filtered rows of
	 * mSimpleAdapter.
	 */
	private OnItemClickListener clickListItemListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    LogHelper.w(TAG, "listview touch"+" lv clickListItemListener");
		    // Rows whose text ends with the "added" label are ignored; rows missing a name or
		    // extra text show a hint toast instead.
		    String cityName = mSimpleAdapter.getCityName(position);
			String addInfo = mSimpleAdapter.getAddInfo(position);
			if (addInfo != null && cityName != null) {
				// A city already marked as added produces neither a toast nor a result.
				if (!addInfo.endsWith(getResources().getString(R.string.added_city))) {
					addNewCityFromSelect(cityName);
				}

			} else {
				Toast.makeText(AutoCompleteTextViewActivity.this, R.string.select_right_city, Toast.LENGTH_SHORT)
						.show();

			}
		}
	};
/**
 * Same steps as clickListItemListener, but with positions in the full list. Header rows built in
 * getZones have no city name key, which makes them a separate case from city rows.
 */
private OnItemClickListener clickListItemListener_allList = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    LogHelper.o(TAG, "listview touch", "lv_all onItemClick");
			String cityName = mSimpleAdapter_all.getCityName(position);
			String addInfo = mSimpleAdapter_all.getAddInfo(position);
			if (addInfo != null && cityName != null) {
				if (!addInfo.endsWith(getResources().getString(R.string.added_city))) {
					addNewCityFromSelect(cityName);
				}
			} else {
				Toast.makeText(AutoCompleteTextViewActivity.this, R.string.select_right_city,
						Toast.LENGTH_SHORT).show();
			}

		}
	};
	private OnLayoutChangeListener layoutchangelistener = new OnLayoutChangeListener() {
		
		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
				int oldTop, int oldRight, int oldBottom) {
			
		}
	};
	/**
	 * Keeps the typed text, with the cursor at the end, when an entry in the zero-size drop-down
	 * is chosen.
	 */
	private OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			mAutoComplete.setText(mAutoComplete.getText().toString());
			mAutoComplete.setSelection(mAutoComplete.getText().length());
		}
	};
	private Handler mHandler;
	/**
	 * Visible row count at the first scroll callback of the full list; later counts are compared
	 * with it to judge how much of the list is covered.
	 */
	private int max_ItemCount=0;
	
	/**
	 * Decides whether the floating notice is shown while the full list scrolls, and sets its text
	 * to the offset of the row near the top.
	 */
	private OnScrollListener onScrollListener_all = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			LogHelper.o(TAG, "listview touch", "lv_all onScrollStateChanged");
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			LogHelper.o(TAG, "listview touch", "lv_all onScroll");
			// Only the first callback sets the baseline, so later changes in list height do not
			// move it.
			if (max_ItemCount==0) {
				max_ItemCount = visibleItemCount;
			}

			// A drop of more than 2 rows since the last callback hides the notice. A smaller drop,
			// in portrait, still hides it when the count is more than 3 below the baseline: with a
			// baseline of 10 and 6 visible, 10 - 6 = 4 hides it.
			if ( visibleItemCount < lastvisibleItemCount) {
				 if (lastvisibleItemCount-visibleItemCount>2) {
						mNotice.setVisibility(View.INVISIBLE);
					}
				else {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
		                if ((max_ItemCount-visibleItemCount)>3) {
							mNotice.setVisibility(View.INVISIBLE);
						} else {
							mNotice.setVisibility(View.VISIBLE);
						}
		            } else {
						mNotice.setVisibility(View.VISIBLE);
					}
	            }
			} else {

				// When the count grows or stays the same, nothing changes unless it differs from
				// the last callback.
				if (visibleItemCount != lastvisibleItemCount ) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (max_ItemCount - visibleItemCount > 2) {
							mNotice.setVisibility(View.INVISIBLE);
						}else{
							// A pending delete-on-empty press wins once: the notice is hidden
							// instead of shown and the flag is cleared.
							if (!noticeLock) {
								mNotice.setVisibility(View.VISIBLE);
							}else{
								mNotice.setVisibility(View.INVISIBLE);
								noticeLock = false;
							}
						}

					} else {
						
						if (!noticeLock) {
							mNotice.setVisibility(View.VISIBLE);
						} else {
							mNotice.setVisibility(View.INVISIBLE);
							noticeLock = false;
						}
						
					}
				}

		    }
			// Portrait final check: more than 3 rows below the baseline always hides the notice,
			// whatever the branches above chose. Only the setVisibility call is under the inner
			// condition.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                if ((max_ItemCount-visibleItemCount)>3) 
                mNotice.setVisibility(View.INVISIBLE);
			}
			
			// Show the GMT offset of the topmost visible entry in the floating notice
			String timezone = mSimpleAdapter_all.getTimezone_1(firstVisibleItem+1);
			// Offset strings have the form "GMT+05:30", so characters 3 to 9 give "+05:30".
			if (timezone != null) {
				mNotice.setText(timezone.substring(3, 9));
			}
			
			// Saved for the next callback, where the change in visible rows is measured against
			// it.
			lastvisibleItemCount = visibleItemCount;
			
		}
	};
	/**
	 * Only acts in landscape, and only when the search list holds some results but not the whole
	 * city list.
	 */
	private OnScrollListener onScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			LogHelper.o(TAG, "listview touch", "lv onScrollStateChanged");
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			LogHelper.o(TAG, "listview touch", "lv onScroll");
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				// A zero total means no results, and a total equal to mCityNumberInXml means the
				// search list is the unfiltered set; both are left alone.
				if (totalItemCount!=mCityNumberInXml && totalItemCount!=0) {
		            // When every result row is on screen, newText is cleared.
		            if (totalItemCount==lv.getChildCount()){    
		             	if (newText) {
							newText = false;
						}
		            }else
		            if (lv.getChildCount()==1){    
		    			mAutoComplete.setText(mAutoComplete.getText());

		    			mAutoComplete.setSelection(mAutoComplete.getText().length());
		            }
		        }
			}
			
			
		}
	};
	
	/**
	 * Linear scan by display name; the first match copies its offset, index and weather ID. With
	 * no match only the name is set, and addNewCityFromSelect treats a null time zone as not
	 * found.
	 */
	private ClockCityInfo setCityInfo(String cityName) {
		ClockCityInfo cityInfo = new ClockCityInfo();
		cityInfo.setCityName(cityName);

		// Stops at mCityNumberInXml, which getZones keeps equal to the size of each parallel list.
		for (int citynum = 0; citynum < mCityNumberInXml; citynum++) {
			if (mAdapterCityArray.get(citynum).equals(cityName)) {

				cityInfo.setTimeZone(mTimeZoneArray.get(citynum));
				cityInfo.setIndex(String.valueOf(citynum));
				cityInfo.setWeatherID(mWeatherIDArray.get(citynum));
				break;
			}

		}

		return cityInfo;
	}
	
	/** Called when the activity is first created. */
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the static scroll counter so the first scroll of this instance compares against
		// 0.
		lastvisibleItemCount = 0;
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Screen size used for placing the notice window and for the delete-icon touch region.
		getWindowManager().getDefaultDisplay().getMetrics(dm);


		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			LogHelper.d(TAG, "bundle != null");
			mAppwidgetId = bundle.getInt(ON_CLICK_APPWIDGETID);

		}

		LogHelper.d(TAG, "mAppwidgetId = " + mAppwidgetId);

		// The lists are instance fields that start empty, so getZones fills them here before the
		// adapters are built over data and data_sort_by_timezone.
		if (mTimeZoneArray.isEmpty()) {
			LogHelper.d(TAG, "mTimeZoneArray.isEmpty()");
			getZones();
		}

		// Notice view inflated with no parent; it goes into its own window, not into the layout
		// set below.
		mNotice = (TextView) View.inflate(AutoCompleteTextViewActivity.this,
				R.layout.noticeview, null);
		int x_pos;
		int y_pos;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			x_pos = (int) (dm.widthPixels/3.6);
			y_pos = -(int) (dm.heightPixels/3.2);
		}else{
			x_pos = (int) (dm.widthPixels/2.72);
			y_pos = -(int) (dm.heightPixels/4.8);
		}
		// Not focusable and not touchable, so the notice never takes keys or touches from the
		// activity. onDestroy removes it with the same WindowManager.
		getWindowManager().addView(
				mNotice,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						x_pos, y_pos,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT));
		// Visible at first; the portrait branch further down hides it until the full list scrolls.
		mNotice.setVisibility(View.VISIBLE);

		setContentView(R.layout.auto_complete);

		backLayout = (LinearLayout)findViewById(R.id.back_layout);
		upImage = (ImageView)findViewById(R.id.up_image);
		arrowImage = (ImageView)findViewById(R.id.arrow_image);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
		    public void onClick(View v) {
		    }
		});
	
		
		search_result_count=(TextView) findViewById(R.id.search_result_count);
		search_result_string=(TextView) findViewById(R.id.search_result_string);
		search_result_layout=(LinearLayout) findViewById(R.id.search_result_layout);
		search_result_layout.setVisibility(View.GONE);
		search_fail_layout=(LinearLayout) findViewById(R.id.search_fail_layout);
		search_fail_layout.setVisibility(View.GONE);
		search_fail_string=(TextView) findViewById(R.id.search_fail_string);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Search adapter over data; the four keys fill the four text views of each row in that
		// order.
		mSimpleAdapter = new MySimpleAdapter(
				this,
				data,
				R.layout.searchlistview,
				new String[] { "searchlistviewtextview", "gmtinfotextview",
						"gmtinfotextview_1", "addedcitytextview" },
				new int[] { R.id.searchlistviewtextview, R.id.gmtinfotextview,
						R.id.gmtinfotextview_1, R.id.addedcitytextview });

		
		/* update the search result / failure views whenever the filtered data changes */
		DataSetObserver observer = new DataSetObserver() {

			// Runs each time the search adapter reports new data, such as after the field's filter
			// finishes, and switches between the result count, the failure message and the full
			// list.
			@Override
			public void onChanged() {

				LogHelper.o(TAG, "jordan search","DataSetObserver  onChanged");

				// The count is that of the filtered rows now in the adapter.
				int count = mSimpleAdapter.getCount();
				LogHelper.o(TAG, "jordan search","DataSetObserver  Count="+count);
				// No rows while text is present means no city matched, so the failure panel
				// replaces the result list.
				if (count == 0
						&& mAutoComplete.getText().toString().length() != 0){
					
					LogHelper.o(TAG, "jordan search","DataSetObserver  NO RESULT");

					lv.setVisibility(View.GONE);
					search_result_layout.setVisibility(View.INVISIBLE);
					search_fail_layout.setVisibility(View.VISIBLE);
					search_fail_string.setVisibility(View.VISIBLE);
					search_result_string.setText("");
					LogHelper.o(TAG, "jordan search","Search Result NONE"+mAutoComplete.getText().toString().length());
					search_result_layout.setVisibility(View.GONE);
			        // The failure panel is forced visible again only once the adapter no longer
			        // reports that a filter is running.
			        if (!MySimpleAdapter.isFiltering) {
			        	LogHelper.o(TAG, "jordan search","Search Result !mSimpleAdapter.isFiltering");
			        	search_fail_string.setVisibility(View.VISIBLE);
						search_fail_layout.setVisibility(View.VISIBLE);
						
						lv.setVisibility(View.GONE);
						LogHelper.w(TAG,"lv.setVisibility(View.INVISIBLE); Cuz: Search Result NONE ="+mAutoComplete.getText().toString().length());
						LogHelper.w(TAG, "lv.setVisibility(View.INVISIBLE); Cuz: onLayoutChange, !mSimpleAdapter.isFiltering");
					}
				} else {
					LogHelper.o(TAG, "jordan search","DataSetObserver  HAS RESULT");
					LogHelper.o(TAG, "jordan search","Search Result YES"+mAutoComplete.getText().toString().length());

					lv.setVisibility(View.VISIBLE);
					search_result_layout.setVisibility(View.VISIBLE);
					search_fail_layout.setVisibility(View.GONE);
					search_result_string.setTextColor(getResources().getColor(R.color.lightskyblue));			        	
					search_result_string.setText(getResources().getString(R.string.search_result));
					search_result_count.setText(getResources().getString(R.string.search_result_prefix)+" "+count+" "
							+getResources().getString(R.string.search_result_postfix));
					LogHelper.w(TAG, "lv.setVisibility(View.VISIBLE); Cuz: Search Result YES");
				}
				// Empty text overrides both branches above: the full list is shown and the search
				// list hidden.
				if (mAutoComplete.getText().toString().length()==0) {
					LogHelper.o(TAG, "jordan search","DataSetObserver  No Input");
					search_result_layout.setVisibility(View.GONE);
				    lv_all.setVisibility(View.VISIBLE);
					lv.setVisibility(View.GONE);
				}
				
				
			}
		};
		// Full-list adapter over the grouped rows; it is never sorted, so header rows stay above
		// their cities.
		mSimpleAdapter_all = new MySimpleAdapter(
				this,
				data_sort_by_timezone,
				R.layout.searchlistview,
				new String[] { "searchlistviewtextview", "gmtinfotextview",
						"gmtinfotextview_1", "addedcitytextview" },
				new int[] { R.id.searchlistviewtextview, R.id.gmtinfotextview,
						R.id.gmtinfotextview_1, R.id.addedcitytextview });

		// Sorts the search rows by display name with the locale's Collator; the full list keeps
		// its offset order.
		mSimpleAdapter.sort(getComparator());
		mAutoComplete = (AutoCompleteTextView) findViewById(R.id.textview);
		// The field and lv share mSimpleAdapter, so the field's filtering changes what lv shows
		// and fires the observer.
		mAutoComplete.setAdapter(mSimpleAdapter);
		mAutoComplete.setOnKeyListener(onkeyListener);
		mAutoComplete.setOnFocusChangeListener(focusChangeListener);
		// A zero-size drop-down keeps the built-in suggestion popup from being seen; results
		// appear only in lv.
		mAutoComplete.setDropDownHeight(0);
		mAutoComplete.setDropDownWidth(0);
		mAutoComplete.addTextChangedListener(textChangeListener);
		mAutoComplete.setOnTouchListener(onTouchListener);
		mAutoComplete.setOnItemClickListener(onItemClickListener);
		mAutoComplete.setOnEditorActionListener(onEditorActionListener);

		/* set list view for search results */
		lv = (ListView) findViewById(R.id.mtksearchlistviewid);
		// Registering the observer after setAdapter means the first filter result reaches it.
		lv.setAdapter(mSimpleAdapter);
		mSimpleAdapter.registerDataSetObserver(observer);
		lv.setOnItemClickListener(clickListItemListener);
		lv.addOnLayoutChangeListener(layoutchangelistener);
		lv.setOnScrollListener(onScrollListener);
		lv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				LogHelper.o(TAG, "listview touch",
						"lv onTouch");
				// Pressing down on either list hides the keyboard; returning false leaves
				// scrolling and clicks to the list.
				int action = event.getAction();
			    switch(action)
			    {

			        case MotionEvent.ACTION_DOWN:


						imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), 0);


			        break;
			    
			    }
				return false;
			}
		});

		/* set list view for complete list of cities */
		lv_all = (ListView) findViewById(R.id.mtkalllistviewid);
		lv_all.setAdapter(mSimpleAdapter_all);
		lv.setVisibility(View.GONE);
		LogHelper.w(TAG, "lv.setVisibility(View.INVISIBLE); Cuz: INITIAL");
		lv_all.setVisibility(View.VISIBLE);
		lv_all.setOnItemClickListener(clickListItemListener_allList);
		lv_all.setOnScrollListener(onScrollListener_all);
		lv_all.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogHelper.w(TAG, " listview touch"+"lv_all onTouch");
				int action = event.getAction();
			    switch(action)
			    {

			        case MotionEvent.ACTION_DOWN:


						imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), 0);


			        break;
			    
			    }
				
				return false;
			}
		});

		// In portrait the notice starts hidden and the keyboard is requested after a 500 ms delay.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

			mNotice.setVisibility(View.INVISIBLE);
			final Timer timer = new Timer();
        	// Runs once after 500 ms on the Timer's own thread, not the main thread, then ends that thread.
        	timer.schedule(
        			new TimerTask() {
						
						@Override
						public void run() {
							imm.showSoftInput(mAutoComplete, 0);
							timer.cancel();
							
						}
					}
        	, 500);

		}
		// Created on the main thread, so the reset messages from afterTextChanged run there, after
		// the edit that posted them has returned.
		mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Setting the saved text starts a new TextWatcher pass; beforeTextChanged clears
				// resetStr first, so a message is only sent again when that pass matches a capture
				// case.
				switch (msg.what) {
				case MSG_RESET_SEARCH_STRING:
					LogHelper.o(TAG, "jordan search",
							"onTextChanged afterTextChanged MSG_RESET_SEARCH_STRING DO: mAutoComplete.setText="+msg.obj);
					mAutoComplete.setText((String) msg.obj);
					mAutoComplete.setSelection(mAutoComplete.getText().length());
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			
			}
		};
	}

	/**
	 * The action bar's up button, enabled in onCreate, finishes the activity with no result set
	 * here.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		LogHelper.o(TAG, "jordan",
				"onDestroy removeView(mNotice)");
		// Pairs with the addView in onCreate; the notice window does not go away on its own when
		// the activity ends.
		getWindowManager().removeView(mNotice);
		super.onDestroy();
	}

	/**
	 * In fullscreen input mode, back first hides the keyboard, then still runs the default back
	 * handling.
	 */
	public void onBackPressed() {
		if (imm.isFullscreenMode()) {
			imm.hideSoftInputFromWindow(mAutoComplete.getWindowToken(), 0);      
		}

         super.onBackPressed();
      } 
	/**
	 * Gather timezone names from a file in the res/xml directory
	 */
	public void getZones() {
		// Reads R.xml.timezones: each "timezone" element gives the offset id from attribute 0, the
		// weather ID from attribute 1 and the display name from its text.
		XmlResourceParser xrp = null;
		String localCity = getLocalGMTString();
		try {
			xrp = getResources().getXml(R.xml.timezones);
			// Skips to the root start tag and steps inside it; the loop below ends at the root's
			// end tag.
			while (xrp.next() != XmlResourceParser.START_TAG)
				continue;
			xrp.next();
			int count = 0;
			// Each pass moves to the next start tag, handles it if it is a "timezone" element,
			// then skips to its end tag and past it, so other element names are passed over.
			while (xrp.getEventType() != XmlResourceParser.END_TAG) {
				while (xrp.getEventType() != XmlResourceParser.START_TAG) {
					if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
						return;
					}
					xrp.next();
				}

				// Attributes are read by position, not name, so their order in the XML matters.
				if (xrp.getName().equals("timezone")) {
					String id = xrp.getAttributeValue(0);
					String weatherID = xrp.getAttributeValue(1);
					String displayName = xrp.nextText();

					// At most 500 cities are kept; later entries are parsed but dropped.
					if (count < 500) {
						mAdapterCityArray.add(displayName);
						mTimeZoneArray.add(id);
						if (id.equals(localCity)) {
							mAdapterLocalCityArray.add(displayName);
						}
						mWeatherIDArray.add(weatherID);
						// The "added" marker is fixed at load time from the preference string.
						if (isAddedCity(weatherID)) {
							mAddedArray.add(getResources().getString(R.string.added_city));

						} else {
							mAddedArray.add("");
						}
						++count;
					}
				}
				while (xrp.getEventType() != XmlResourceParser.END_TAG) {
					xrp.next();
				}
				xrp.next();
			}
			// Recorded only when the root end tag is reached; the END_DOCUMENT return above leaves
			// it unchanged, and finally still closes the parser.
			mCityNumberInXml = count;
			xrp.close();

			// The first header row uses the first city's offset, so that city and any following
			// ones with offsets not above it come under it.
			float headerTimezoneValue = parseTimeZoneToFloat(mTimeZoneArray.get(0));
			HashMap<String, Object> headerRow = new HashMap<String, Object>();
			headerRow.put("gmtinfotextview", mTimeZoneArray.get(0));
			headerRow.put("gmtinfotextview_1", mTimeZoneArray.get(0));
			data_sort_by_timezone.add(headerRow);

			// Insert a header entry whenever the offset grows, then revisit the same city
			for (int i = 0; i < mCityNumberInXml; i++) {
				// When a city's offset is above the current header, a new header row is added and
				// i is decremented, so the same city is added as a normal row on the next pass.
				// Offsets GMT-01:00, GMT+00:00, GMT+00:00 give header -1, city, header 0, city,
				// city.
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				if (parseTimeZoneToFloat(mTimeZoneArray.get(i)) > headerTimezoneValue) {

					hashMap.put("gmtinfotextview", mTimeZoneArray.get(i));
					hashMap.put("gmtinfotextview_1", mTimeZoneArray.get(i));
					headerTimezoneValue = parseTimeZoneToFloat(mTimeZoneArray.get(i));
					i--;

				} else {
					hashMap.put("gmtinfotextview_1", mTimeZoneArray.get(i));
					hashMap.put("searchlistviewtextview", mAdapterCityArray.get(i));
					hashMap.put("addedcitytextview", mAddedArray.get(i));
				}
				data_sort_by_timezone.add(hashMap);
			}

			// Search rows keep an empty gmtinfotextview, so only the second offset text is filled
			// for these rows.
			for (int i = 0; i < mCityNumberInXml; i++) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("searchlistviewtextview", mAdapterCityArray.get(i));
				hashMap.put("addedcitytextview", mAddedArray.get(i));
				hashMap.put("gmtinfotextview", "");
				hashMap.put("gmtinfotextview_1", mTimeZoneArray.get(i));

				data.add(hashMap);

			}

		} catch (XmlPullParserException xppe) {
			Log.w(TAG, "Ill-formatted timezones.xml file");
		} catch (IOException ioe) {
			Log.w(TAG, "Unable to read timezones.xml file");
		} finally {
			if (xrp != null)
				xrp.close();
		}
	}

	/**
	 * Builds the device's current offset as "GMT±hh:mm", the same form as the XML ids.
	 */
	private String getLocalGMTString() {
		// Calendar.getInstance() gives the current time, so daylight saving in effect now is
		// included in the offset.
		TimeZone tz = TimeZone.getTimeZone(TimeZone.getDefault().getID());
		int gmtOffset = tz.getOffset(Calendar.getInstance().getTimeInMillis());

		char positiveSign = '+';
		char negativeSign = '-';
		char sign = positiveSign;
		// The sign is taken from the raw value and the digits from its absolute value: -18000000
		// ms becomes "-" with 18000000.
		int absOffset = Math.abs(gmtOffset);
		StringBuilder name = new StringBuilder();

		name.append("GMT");

		if (gmtOffset < 0) {
			sign = negativeSign;
		} else {
			sign = positiveSign;

		}

		name.append(sign);
		// Whole hours first, padded to two digits: 18000000 / 3600000 = 5, giving "05".
		int hour = absOffset / (60 * 60 * 1000);
		if (hour < 10) {
			name.append('0');
			name.append(hour);
		} else {
			name.append(hour);
		}
		name.append(':');

		// Total minutes modulo 60: 18000000 / 60000 = 300, 300 % 60 = 0, giving "00" and
		// "GMT-05:00".
		int min = absOffset / (60 * 1000);
		min = min % 60;
		if (min < 10) {
			name.append('0');
		}
		name.append(min);
		return name.toString();
	}

	/**
	 * Used for sorting the list of available city names
	 * 
	 * @return the matching comparator
	 */
	private Comparator<HashMap<String, Object>> getComparator() {

		// Compares rows by their display name key with a Collator for the default locale, so
		// ordering follows language rules rather than raw char codes.
		return new Comparator<HashMap<String, Object>>() {

			// One Collator per comparator, reused for every compare call during a sort.
			private final Collator collator = Collator.getInstance();

			@Override
			public int compare(HashMap<String, Object> object1, HashMap<String, Object> object2) {
				CharSequence a = object1.get("searchlistviewtextview").toString();
				CharSequence b = object2.get("searchlistviewtextview").toString();
				return collator.compare(a, b);
			}
		};
	}

	/**
	 * True when the weather ID equals one of the comma-separated entries stored under
	 * MTKWORLDCLOCKCHOOSE in the "chooseshared" preferences.
	 */
	public boolean isAddedCity(String citynamefromautoweatherids) {

		SharedPreferences pref = this.getSharedPreferences("chooseshared", MODE_PRIVATE);
		// With no stored value, the default "first" is split, giving a one-element array.
		String[] addedIDs = pref.getString(MTKWORLDCLOCKCHOOSE, "first").split(",");
		boolean isAddedFlags = false;
		for (int i = 0; i < addedIDs.length; i++) {
			if (citynamefromautoweatherids.equals(addedIDs[i])) {
				isAddedFlags = true;
				break;
			}
		}
		return isAddedFlags;

	}
/**
 * Reads a "GMT±hh:mm" string by fixed positions: the sign at 3, hours at 4 to 6 and only the first
 * minute digit at 7. "GMT+05:30" becomes "05.3", which is 5.3.
 */
public float parseTimeZoneToFloat(String timezoneString) {
		String tmp_sign = timezoneString.substring(3, 4);
		String tmp_zone_hour = timezoneString.substring(4, 6);
		String tmp_zone_minute = timezoneString.substring(7, 8);
		String tmp_zone = tmp_zone_hour + "." + tmp_zone_minute;

		// The result is used only to order offsets against each other in getZones.
		return tmp_sign.equals("+") ? Float.parseFloat(tmp_zone)
				: -Float.parseFloat(tmp_zone);
	}
/**
 * Looks up the chosen name, then either shows a hint toast or returns the name and weather ID to
 * the caller and closes.
 */
public void addNewCityFromSelect(String cityName) {

	LogHelper.o(TAG, "cityName", cityName+"   bbb");
	// mCityInfo is replaced on every selection, found or not.
	mCityInfo = setCityInfo(cityName);
	// A null time zone means the name matched no city from the XML.
	if (mCityInfo.getTimeZone() == null) {
		LogHelper.d("SEVEN_DEBUG_1028_T", "");
		Toast.makeText(AutoCompleteTextViewActivity.this, R.string.select_right_city, Toast.LENGTH_SHORT)
				.show();

	} else {
		// The result extras carry the display name and the weather ID found by setCityInfo.
		Intent intentAutoToChoose = new Intent();
		intentAutoToChoose.putExtra("citynamefromauto", cityName);
		LogHelper.o(TAG,
				"citynamefromautoweatherid", mCityInfo.getWeatherID()+"        mm");
		intentAutoToChoose.putExtra("citynamefromautoweatherid", mCityInfo.getWeatherID());
		// The city name and its weather ID go back to ChooseActivity, which reads these extras
		// keys.
		setResult(ChooseActivity.AUTOCOMPLETECHOOSEACTIVITYRESULTCODE, intentAutoToChoose);
		// Called after setResult, so the caller receives the result code and the intent.
		finish();
	}
	
}
}
