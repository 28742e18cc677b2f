/*
 * Stores one list of stations as Gson JSON under the "mylist" key of the default
 * SharedPreferences, through one shared instance. SaveList and SaveListTrend write the same key,
 * so each save replaces the other's list. Each getter reads correctly only the type that was saved
 * last. Both getters return null when nothing was ever saved, and otherwise a new modifiable
 * ArrayList.
 */
package com.normerio.canada.radio.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.normerio.canada.radio.model.Model_Stations;
import com.normerio.canada.radio.model.TrendModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility Class
 * use for set Radio Stations on List and Get from List
 */
public class ListPreference {

    private Context context;

    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private static final String STATION_LIST = "mylist";


    private ListPreference(Context context) {
        super();
        // A null context leaves mPreferences unset, and because context stays null too,
        // getInstance rebuilds the instance on its next call.
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.context = context;

    }

    private static ListPreference instance = null;

    public static ListPreference getInstance(Context context) {

        if(instance == null || instance.context == null) {
            instance = new ListPreference(context);
        }

        return instance;
    }

    public void SaveList(Context context, List<Model_Stations> aList) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonList = gson.toJson(aList);


        editor = mPreferences.edit();
        editor.putString(STATION_LIST, jsonList);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
    public void SaveListTrend(Context context, List<TrendModel> aList) {
        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonList = gson.toJson(aList);


        editor = mPreferences.edit();
        editor.putString(STATION_LIST, jsonList);
        editor.commit();
    }

    public ArrayList<TrendModel> getListTrend(Context context) {
        List<TrendModel> modelStationsList;

        if (mPreferences.contains(STATION_LIST)) {
            String jsonList = mPreferences.getString(STATION_LIST, null);
            Gson gson = new Gson();
            // Gson builds an array of the requested type from whatever JSON is stored under the
            // key, whichever save method wrote it.
            TrendModel[] listItems = gson.fromJson(jsonList, TrendModel[].class);

            // Arrays.asList gives a fixed-size list backed by the array; copying it into an
            // ArrayList lets callers add and remove.
            modelStationsList = Arrays.asList(listItems);
            modelStationsList = new ArrayList<TrendModel>(modelStationsList);
        } else
            return null;

        return (ArrayList<TrendModel>) modelStationsList;
    }

    public ArrayList<Model_Stations> getList(Context context) {
        List<Model_Stations> modelStationsList;

        if (mPreferences.contains(STATION_LIST)) {
            String jsonList = mPreferences.getString(STATION_LIST, null);
            Gson gson = new Gson();
            Model_Stations[] listItems = gson.fromJson(jsonList, Model_Stations[].class);

            modelStationsList = Arrays.asList(listItems);
            modelStationsList = new ArrayList<Model_Stations>(modelStationsList);
        } else
            return null;

        return (ArrayList<Model_Stations>) modelStationsList;
    }
}
