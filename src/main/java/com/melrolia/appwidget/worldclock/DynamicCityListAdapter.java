/*
 * Shows a list of Location entries as rows with city name, id and GMT text, a delete button and a
 * rearrange handle, and highlights the row at selectedItem. The adapter keeps its own list in
 * mCitys instead of ArrayAdapter's storage, so getCount, getItem and getView all read that list,
 * and the setters swap it by reference. Each getView binds a new or recycled row through a
 * ViewHolder and attaches fresh click listeners that capture that row's id, name and position.
 * Clicks go to the CityItemClickListner and CityItemDeleteClickListner passed in, but only while
 * the isSelecting checker reports no delete in progress.
 */
package com.melrolia.appwidget.worldclock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DynamicCityListAdapter extends ArrayAdapter<Location>{
	private final static String TAG = "DynamicCityListAdapter";
	private Context mContext;
	private ArrayList<Location> mCitys = new ArrayList<Location>();
	private CityItemClickListner mListner;
	private CityItemDeleteClickListner mDeleteListner;
	private boolean delete_flag = false;
	private boolean selecting_flag = false;
	/**
	 * Queried on every click: isDelete_flag gates both the delete and the row click, and
	 * isItemSelect_flag gates the row click only.
	 */
	private isSelecting mIsSelectingChecker;
    /**
     * Position of the highlighted row, -1 for none. A row click sets it and getView compares
     * against it, so rows repaint only when getView runs again.
     */
    public int selectedItem = -1;
	
    
    public interface CityItemClickListner {
		public void onCityItemClick(int location_id, String current_city_woeid_name,String current_city_woeid_id, LinearLayout current_layout);
	}
    
    public interface isSelecting {
    	public boolean isDelete_flag();
    	public boolean isItemSelect_flag();
	}
    
    public interface CityItemDeleteClickListner {
    	public boolean onCityItemDeleteClick(int location_id, String current_city_woeid_name,String current_city_woeid_id);
	}
	

	public DynamicCityListAdapter(Context context, ArrayList<Location> cities,CityItemClickListner listner, CityItemDeleteClickListner Deletelistner
			,isSelecting IsSelectingChecker) {
        // Resource 0 and no list go to ArrayAdapter, so its own storage stays empty and every read
        // goes through mCitys via the overrides below.
        super(context,0);
		mContext = context; 
		mCitys = cities;
		mListner = listner;
		mDeleteListner = Deletelistner;
		mIsSelectingChecker = IsSelectingChecker;
	}

    /**
     * Stores the given list itself, not a copy, and does not notify observers, so later changes to
     * that list show up at the next getView.
     */
    public void setCityList(ArrayList<Location> arrayList) {
        this.mCitys = arrayList;
        LogHelper.o(TAG,"alex", "mCitys size in Adapter"+mCitys.size());
    }
    

	@Override
	public int getCount() {
		return mCitys.size();
	}

	public Location getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public Location getCityNameSequence(int position) {
		
		return mCitys.get(position);
	}
	
    public void resetCities(ArrayList<Location> cities) {
        mCitys = cities;
    }

	/**
	 * Empties the list that mCitys points to. After the constructor or a setter, that is the
	 * caller's own list.
	 */
	public void clear() {
		mCitys.clear();
	}

	/**
	 * One holder field is shared by all rows. getView reassigns it on each call, so it refers only
	 * to the row being bound.
	 */
	ViewHolder viewHolder;
	


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dyn_chooselistview, null);
			viewHolder.city_name = (TextView) convertView
					.findViewById(R.id.chooseactivitytextviewid);
			viewHolder.city_id = (TextView) convertView
					.findViewById(R.id.chooselistviewweatherid);
			viewHolder.city_GMT = (TextView) convertView
					.findViewById(R.id.chooselistviewGMT);
			viewHolder.cityListitemLinearlayoutOut = (LinearLayout) convertView
					.findViewById(R.id.city_listitem_linearlayout_out);
			viewHolder.cityListitemLinearlayout = (LinearLayout) convertView
					.findViewById(R.id.city_listitem_linearlayout);
			viewHolder.deleteBtn = (ImageView) convertView
					.findViewById(R.id.delete_city_imageview);
			viewHolder.rearrageBtn = (ImageView) convertView
					.findViewById(R.id.rearrage_city_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the selected row gets the color; any other row, recycled or new, is cleared.
		viewHolder.cityListitemLinearlayoutOut.setBackgroundResource(
				position == selectedItem ? R.color.highlighted_text_holo_dark : 0);
    	final String name = mCitys.get(position).getmLocation();
		final String WC_city_name = mCitys.get(position).getCity_name();
		final String WC_city_id = mCitys.get(position).getCity_id();
		final String WC_city_GMT = mCitys.get(position).getCity_GMT();
        int id = mCitys.get(position).getmLocation_id();
        boolean isAuto = mCitys.get(position).getmIsAuto();
        // Rows whose city id is "999999" or whose auto flag is set hide both buttons. getCity_id
        // must be non-null here, or equals throws.
        if (mCitys.get(position).getCity_id().equals("999999")
                        | isAuto) {
        	viewHolder.deleteBtn.setVisibility(View.GONE);
        	viewHolder.rearrageBtn.setVisibility(View.GONE);
               
        } else {
        	viewHolder.deleteBtn.setVisibility(View.VISIBLE);
        	viewHolder.rearrageBtn.setVisibility(View.VISIBLE);
              
        }
		// A location named "Current city" (any case) shows no city text, even in a recycled row.
		if (name.equalsIgnoreCase("Current city")) {
			viewHolder.city_name.setText("");
			viewHolder.city_id.setText("");
			viewHolder.city_GMT.setText("");
		}else{
			viewHolder.city_name.setText(WC_city_name);
			viewHolder.city_id.setText(WC_city_id);
			viewHolder.city_GMT.setText(WC_city_GMT);
		}
    
         
        // A new listener is made on each bind, so a recycled row always deletes the location it
        // currently shows. The delete callback is skipped while the checker reports a delete in
        // progress, and reset runs either way.
        MyOnceOnClickListener deleteClickListener =  new MyOnceOnClickListener(){
		           
            @Override  
            public void onOneClick(View v) { 
                if(!mIsSelectingChecker.isDelete_flag()) {
                	delete_flag = mDeleteListner.onCityItemDeleteClick(id, name,WC_city_id);
                }
                reset();
            }  
        };  
		viewHolder.deleteBtn.setOnClickListener(deleteClickListener);

		viewHolder.cityListitemLinearlayout.setOnClickListener(
                new View.OnClickListener() {
                	
                	
					public void onClick(View v) {
						// After the first accepted click, selecting_flag stays true because
						// nothing in this adapter clears it, so later clicks do nothing. The flag
						// is set even when isItemSelect_flag blocks the callback.
						if(!selecting_flag && !mIsSelectingChecker.isDelete_flag()) {
                            selecting_flag = true;
                            
                            if (!mIsSelectingChecker.isItemSelect_flag()) {
                                mListner.onCityItemClick(id, name, WC_city_id,
                                        (LinearLayout) v);
                                selectedItem = position;
                                LogHelper.d(TAG, "ITEM CLICK Position="+position);
                            }
						}
					}

		});
		
		return convertView;
	}

	class ViewHolder {
		TextView city_id;
		TextView city_GMT;
		TextView city_name;
		ImageView deleteBtn;
		ImageView rearrageBtn;
		LinearLayout cityListitemLinearlayoutOut;
		LinearLayout cityListitemLinearlayout;
        TextView currentcity;

	}


	
}
