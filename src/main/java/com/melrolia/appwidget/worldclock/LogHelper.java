package com.melrolia.appwidget.worldclock;

import android.util.Log;

/**
 * Filters by android.util.Log priority constants: a call prints only when its level's constant is
 * at least displayLevel.
 */
public class LogHelper {
    
    
    /**
     * Static and shared by all callers. At Log.WARN, only w and e print, while d, i, v and o are
     * dropped.
     */
    public static int displayLevel = Log.WARN;
    public static final boolean isCompilerLog = false;
   
    /**
     * display the d log
     * @param tag tag
     * @param msg msg
     */
    public static void d(String tag, String msg){
        if(Log.DEBUG >= displayLevel){
            Log.d(tag, msg);
        }
    }
   
    public static void i(String tag, String msg){
        if(Log.INFO >= displayLevel){
            Log.i(tag, msg);
        }
    }
    
    /**
     * display the e log
     * @param tag tag
     * @param msg msg
     */
    public static void e(String tag, String msg){
        if(Log.ERROR >= displayLevel){
            Log.e(tag, msg);
        }
    }

    /**
     * display the v log
     * @param tag tag
     * @param msg msg
     */
    public static void v(String tag, String msg){
        if(Log.VERBOSE >= displayLevel){
            Log.v(tag, msg);
        }
    }
   
    /**
     * display the w log
     * @param tag tag
     * @param msg msg
     */
    public static void w(String tag, String msg){
        if(Log.WARN >= displayLevel){
            Log.w(tag, msg);
        }
    }
    /**
     * display the Category log
     * @param tag tag
     * @param msg msg
     */
    public static void o(String tag,String Category ,String msg){
        if(Log.INFO >= displayLevel){
            Log.i(tag,Category+": "+msg);
        }
    }
}
