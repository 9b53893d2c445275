/*
 * Shows a searchable list of city rows, each a map of view ids to text, filtered by name, Hanyu
 * Pinyin reading or time zone text as the user types. Two lists share the same row maps:
 * array_data is the very list SimpleAdapter displays, and array_data_orig keeps every row so each
 * filter run starts from the full set. ItemFilter builds a match list on Filter's worker thread,
 * and publishResults refills array_data with it on the UI thread. getItem hands out city names,
 * while the helper getters raise call_inside so that the next getItem returns the raw row map.
 */
package com.melrolia.appwidget.worldclock;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class MySimpleAdapter extends SimpleAdapter implements Filterable {

    public static  final String TAG = "MySimpleAdapter";
    /**
     * Static, so it is shared by every instance. It is true from the start of performFiltering
     * until publishResults finishes.
     */
    public static boolean isFiltering = false;
    private ArrayList<HashMap<String, Object>> array_data = new ArrayList<HashMap<String, Object>>();
    /**
     * One-shot flag: a helper sets it just before its own getItem call, and that call clears it,
     * so calls on one adapter must not interleave.
     */
    private boolean call_inside = false;
    private ArrayList<HashMap<String, Object>> array_data_orig = new ArrayList<HashMap<String, Object>>();  
    private Context mContext;
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);

        mContext = context;
        // Copies row references, not the maps, into the master list. array_data keeps the passed
        // list itself, and the cast throws ClassCastException unless that list is an ArrayList.
        for (int i=0;i < data.size(); i++)
            array_data_orig.add((HashMap) data.get(i));
        array_data = (ArrayList) data;
        filter = new ItemFilter();
        
    }

    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    // SimpleAdapter binds the row texts first, so the lengths checked below are those of this
    // row's data.
    View localView = super.getView(position, convertView, parent);

    LinearLayout layout = (LinearLayout) localView.findViewById(R.id.search_item_layout);

    final TextView layout_up = (TextView) localView.findViewById(R.id.searchlistitem_up);

    final TextView layout_down = (TextView) localView.findViewById(R.id.searchlistitem_down);

    final TextView searchlistviewtextview = (TextView) localView.findViewById(R.id.searchlistviewtextview);

    final TextView gmtinfotextview = (TextView) localView.findViewById(R.id.gmtinfotextview);

    final TextView gmtinfotextview_1 = (TextView) localView.findViewById(R.id.gmtinfotextview_1);
    final TextView addedcitytextview = (TextView) localView.findViewById(R.id.addedcitytextview);

    // Rows with an empty gmtinfotextview text are ordinary entries, and the else branch styles
    // rows that have one. Each branch sets every view it touches, so a recycled row keeps nothing
    // from its last use.
    if(gmtinfotextview.length() == 0){

        layout_up.setVisibility(View.VISIBLE);

        layout_down.setVisibility(View.VISIBLE);
        // A non-empty addedcitytextview switches the row to gray text and shows that label in
        // place of gmtinfotextview_1.
        if (addedcitytextview.length() == 0) {

            searchlistviewtextview.setTextColor(mContext.getResources().getColor(R.color.black));
            
            gmtinfotextview_1.setVisibility(View.VISIBLE);
            
            addedcitytextview.setVisibility(View.GONE);
        }else{

            searchlistviewtextview.setTextColor(mContext.getResources().getColor(R.color.gray_dark));

            gmtinfotextview_1.setVisibility(View.GONE);
            
            addedcitytextview.setVisibility(View.VISIBLE);
        }
        layout.setBackgroundColor(Color.TRANSPARENT);
        layout.setOnTouchListener(new View.OnTouchListener(){

            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }                             
        });
    }else{ 
        layout_up.setVisibility(View.GONE);

        layout_down.setVisibility(View.GONE);
        
        gmtinfotextview_1.setVisibility(View.GONE);
        
        layout.setBackgroundColor(0xff87cefa);
        // Returning true consumes every touch, so this row takes no press or click. The other
        // branch returns false to let touches through.
        layout.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) { 

                return true;
            }  
        }); 
    }
    return localView;
}
    
    
    
    
     @Override
     public int getCount() {
            return super.getCount();
    } 
     
     
    @Override
    public Object getItem(int position) {
        // Example: an outside getItem(3) goes to getCityName(3), which sets call_inside and calls
        // getItem(3) again. That inner call clears the flag and returns the row map, and
        // getCityName returns the map's "searchlistviewtextview" string.
        if(call_inside){
            call_inside = false;
            return super.getItem(position);
        }else
            return getCityName(position);
    }
    
    public String getCityName(int position) {
        call_inside = true;
        HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
        
        // A null row yields a single space, not null. An out-of-range position still throws from
        // the list.
        if(row == null)
            return " " ;
        else
            return (String) row.get("searchlistviewtextview");        
    } 
    
    /**
     * Reads the unfiltered master list, so the index refers to the full data set, not to the rows
     * shown.
     */
    public String getCityName_orig(int position) {
        HashMap<String, Object> row = array_data_orig.get(position);
        
        if(row == null)
            return " " ;
        else
            return (String) row.get("searchlistviewtextview");        
    } 
    
    public String getTimeZone_orig(int position) {
        HashMap<String, Object> row = array_data_orig.get(position);
        
        if(row == null)
            return " " ;
        else
            return (String) row.get("gmtinfotextview_1");        
    } 
                          
  
    /**
     * Returns the "gmtinfotextview" entry of the shown row. getTimezone_1 reads
     * "gmtinfotextview_1" instead.
     */
    public String getTimezone(int position) {
        call_inside = true;
        HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
        
        if(row == null)
            return " " ;
        else
            return (String) row.get("gmtinfotextview");        
    }  
    
    public String getTimezone_1(int position) {
        call_inside = true;
        HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
        
        if(row == null)
            return " " ;
        else
            return (String) row.get("gmtinfotextview_1");        
    } 
    
    public String getAddInfo(int position) {
        call_inside = true;
        HashMap<String, Object> row = (HashMap<String, Object>) getItem(position);
        
        if(row == null)
            return " " ;
        else
            return (String) row.get("addedcitytextview");        
    }
    
    @Override
    public Filter getFilter() {
      return filter;
    }
    
    private ItemFilter filter;
    
   
    private class ItemFilter extends Filter {
        /**
         * A new list for each accepted run, handed to publishResults as values, so a later run
         * never changes the list that is being shown.
         */
        ArrayList<HashMap<String, Object>> results_list = new ArrayList<HashMap<String, Object>>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this on a worker thread. Each original row is tested by name, then by
            // Pinyin, then by time zone, and the first match adds it exactly once.
            isFiltering = true;
            FilterResults oReturn = new FilterResults();
            oReturn.count = 0;
            // A null or empty query, or one starting with a space, leaves count 0 and values
            // unset. publishResults then shows an empty list.
            if(constraint != null && constraint.length() > 0 && !constraint.subSequence(0, 1).equals(" ")){
                LogHelper.o(TAG, "alex", "constraint valid");
                results_list = new ArrayList<HashMap<String, Object>>();
                    if (array_data_orig != null && array_data_orig.size() > 0) {
                        for (int i = 0; i < array_data_orig.size(); i++) {
                            try {
                            if(constraint.toString().contains("-")|constraint.toString().contains(":")|constraint.toString().contains("+")){
                                // constraints with '-', ':' or '+' match nothing
                            }else{
                                // Case-insensitive substring test on the city name using
                                // Locale.US, so results do not depend on the device locale's case
                                // rules.
                                if (getCityName_orig(i).toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {   
                                    LogHelper.d(TAG, "T-1");
                                    oReturn.count++; 
                                    results_list.add(array_data_orig.get(i));
                                } else if (!Locale.getDefault().toString().contains("en_") && isAlpha(constraint) && getStringPinYin(getCityName_orig(i)).contains(' ' + constraint.toString().toLowerCase(Locale.US))) {
                                      LogHelper.d(TAG, "T-2");
                                      oReturn.count++;
                                      results_list.add(array_data_orig.get(i));
                                } else if (getTimeZone_orig(i).toLowerCase(Locale.US).contains(constraint.toString().toLowerCase(Locale.US))) {
                                    if((constraint.toString().toLowerCase(Locale.US).contains("g")|(constraint.toString().toLowerCase(Locale.US).contains("m")|(constraint.toString().toLowerCase(Locale.US).contains("t"))))){
                                       LogHelper.d(TAG, "T-3 Contains g m t which targeting gmt");
                                    }else{
                                       LogHelper.d(TAG, "T-3");
                                       oReturn.count++;
                                       results_list.add(array_data_orig.get(i));
                                    }
                                }
                            }
                            } catch (Exception e) {
                                
                            }
                            

                        }
                    }
            oReturn.values = results_list;
            LogHelper.d(TAG, "oReturn.count=" + oReturn.count); 
            }
            return oReturn;
        }
        
	@SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
            	
                // array_data is the list SimpleAdapter draws, so clearing and refilling it changes
                // the visible rows in place.
                array_data.clear();
            	
                if (results.count != 0) {
                    array_data.addAll((ArrayList<HashMap<String, Object>>) results.values);
                    
                    notifyDataSetChanged();
                    LogHelper.o(TAG, "alex", "publishResults IF,notifyDataSetChanged");
                } else {
                    
                    // With no results the list stays empty, and both notifications are sent.
                    notifyDataSetInvalidated();
                    notifyDataSetChanged();
                    LogHelper.o(TAG, "alex", "publishResults ELSE notifyDataSetInvalidated");
                }
                
            } catch (Exception e) {
                LogHelper.o(TAG, "alex", "publishResults"+e.toString());
            }
                    // Cleared even when the refill throws, because the exception is caught and
                    // logged above.
                    isFiltering = false;
        }

    }
         
        public boolean isAlpha(CharSequence constraint) {
            // The whole query must match, so it may hold only letters and spaces. An empty query
            // fails.
            Pattern p = Pattern.compile("[a-z A-Z]+");  
            Matcher m = p.matcher(constraint);  
            return m.matches();   
        }
        
        public void sort(Comparator<HashMap<String, Object>> comparator) {
            try {
                // Sorting both lists with one comparator keeps the filtered order and the full
                // order the same. Any exception skips the notify.
                Collections.sort(array_data, comparator);
                Collections.sort(array_data_orig, comparator);
                notifyDataSetChanged();
                LogHelper.o(TAG, "alex", "sort: notifyDataSetChanged");
            } catch (Exception e) {
                
            }
        }

        
        
    /**
     * Builds one candidate per combination of readings and joins them, each candidate starting
     * with a space. Characters whose reading array is null add nothing. Example: a first character
     * with reading "ab" and a second with "cd" and "ef" give candidates " ab cd " and " ab ef ",
     * returned as "   ab cd  ab ef ". The number of candidates is the product of all reading
     * counts.
     */
    public String getStringPinYin(String str) {
        List<StringBuilder> sbMatrixlist = new ArrayList<StringBuilder>();
        
        StringBuilder sbMatrix = new StringBuilder();
        sbMatrix.append(' ');
        sbMatrixlist.add(sbMatrix);
        
        for(int i=0; i<str.length(); i++){

            String[] tempPinyinArr = getCharacterPinYinArray(str.charAt(i));
            
            if(tempPinyinArr == null)
                continue;
            
            boolean isPoly = true;
            if(tempPinyinArr.length == 1)
                isPoly = false;
            if(!isPoly){ 

                for(StringBuilder thisSb : sbMatrixlist){

                    thisSb.append(tempPinyinArr[0]);
                    thisSb.append(' ');
                }
            }else{ 

                // expand every combination for characters with several readings
                List<StringBuilder> sbPolylist = new ArrayList<StringBuilder>();
                StringBuilder polytoneSb;
                for(int s=0; s<tempPinyinArr.length; s++) { 

                    for(StringBuilder thisSb : sbMatrixlist){

                        polytoneSb = new StringBuilder();
                        polytoneSb.append(thisSb.toString());
                        polytoneSb.append(tempPinyinArr[s]);
                        polytoneSb.append(' ');
                        sbPolylist.add(polytoneSb);
                    }
                }
                sbMatrixlist = new ArrayList<StringBuilder>();
                for(StringBuilder thissbPolylist : sbPolylist){
                    sbMatrixlist.add(thissbPolylist);
                }
            }
            
        }
        
        StringBuilder MatrixOutput = new StringBuilder();
        MatrixOutput.append(' ');
        for(StringBuilder thisSb : sbMatrixlist){
    	    MatrixOutput.append(thisSb.toString());
    	    
        }
        
        return " "+MatrixOutput.toString();
        
    }
    
                    
    /**
     * Returns the tone-less readings of c from pinyin4j. It returns null when c has none, or when
     * the format is rejected, in which case the exception is printed.
     */
    public String[] getCharacterPinYinArray(char c) {
        String[] pinyin = null;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        
        
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return pinyin;

    }
    
    /**
     * Same lookup as getCharacterPinYinArray, but the readings are joined with a trailing space
     * after each. Returns null when c has none.
     */
    public String getCharacterPinYin(char c) {
    	String polypinyinStr = "";
        String[] pinyin = null;
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        
        
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pinyin == null) 
            return null;
        
        for(int s=0; s<pinyin.length; s++) {
        	polypinyinStr = polypinyinStr+pinyin[s]+' ';
        }	
        
        return polypinyinStr;

    }
    
 
}
