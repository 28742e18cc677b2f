/*
 * Keeps ad timing values in the app's default SharedPreferences through one shared instance: an
 * int under "time", a long under "prev", and a read of the int under "count".
 */
package com.normerio.canada.radio.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Sharedpreferences Controller  Class
 * stores ad timing values
 */
public class AdPreference  {


    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;


    private AdPreference(Context context) {
        super();
        // With a null context both mPreferences and context stay null, so getInstance builds a new
        // instance on its next call.
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.context = context;

    }
    Context context;

    private static AdPreference instance = null;

    public static AdPreference getInstance(Context context) {

        if(instance == null || instance.context == null) {
            instance = new AdPreference(context);
        }

        return instance;
    }

    /**
     * Clears the whole default preferences file, which ListPreference and MyPreference also use,
     * so their lists and count are removed too.
     */
    public void ClearPref() {
        editor = mPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public void save_time(int time) {

        editor = mPreferences.edit();
        editor.putInt("time", time);

        editor.commit();

    }
    public int get_saved_time() {
        return mPreferences.getInt("time", 0);
    }



    public void save_prev_time(long time) {

        editor = mPreferences.edit();
        editor.putLong("prev", time);

        editor.commit();

    }
    public long get_prev_time() {
        return mPreferences.getLong("prev", 0);
    }

    /**
     * Reads the "count" key that MyPreference.setCount writes to the same file; when unset this
     * returns 0, while MyPreference.getCount returns 1.
     */
    public int Getcount() {

        return mPreferences.getInt("count", 0);
    }



}
