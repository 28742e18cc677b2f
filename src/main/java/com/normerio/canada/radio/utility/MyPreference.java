/*
 * Keeps favorite stations in the default SharedPreferences through one shared instance, each list
 * stored as a Gson JSON array. Model_Stations favorites go under "favorite", trend favorites under
 * "favorite_trend", and an int is kept under "count". Each add or remove reads the whole list,
 * changes it in memory and writes the whole list back with commit. Membership checks match on
 * radio URL, while removeFavorite relies on the element's equals.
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
 * Sharedpreferences Controller  Class
 * use for globally preferences between fragments and otheractivity
 * Saves favorite Radio stations on List
 */
public class MyPreference {


    private SharedPreferences.Editor editor;
    private SharedPreferences mPreferences;
    private Context context;
    private int count = 0;
    private static final String FAVORITES = "favorite";
    private static final String FAVORITES_TREND = "favorite_trend";



    public int getCount() {
        // Returns 1 when no count was ever set; AdPreference.Getcount reads this key from the same
        // file with 0 as its default.
        return mPreferences.getInt("count", 1);
    }

    public void setCount(int count) {

        editor = mPreferences.edit();
        editor.putInt("count", count);

        editor.commit();
    }


    private MyPreference(Context context) {
        super();
        // A null context leaves mPreferences unset; getInstance builds a new instance on its next
        // call because context is still null.
        if (context == null) {
            return;
        }
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        this.context = context;

    }

    private static MyPreference instance = null;

    public static MyPreference getInstance(Context context) {

        if (instance == null || instance.context == null) {
            instance = new MyPreference(context);
        }

        return instance;
    }

    /**
     * Replaces the whole stored list, so an empty aList stores [] and later reads give an empty
     * list rather than null.
     */
    public void saveFavorites(Context context, List<Model_Stations> aList) {

        Gson gson = new Gson();
        Log.d("LOGG", "SAVED REmoved");
        String jsonFavorites = gson.toJson(aList);


        editor = mPreferences.edit();
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();

    }
    /**
     * There is no duplicate check, so adding the same trend twice stores two entries;
     * removeFavoriteTrend drops both because it removes every URL match.
     */
    public void addFavoriteTrend(Context context, TrendModel stationTrend) {
        List<TrendModel> favorites = getFavoritesTrends(context);
        if (favorites == null)
            favorites = new ArrayList<TrendModel>();
        favorites.add(stationTrend);
        mPreferences.edit().putString(FAVORITES_TREND, new Gson().toJson(favorites)).commit();
    }



    /**
     * Appends without a duplicate check, then rewrites the whole list through saveFavorites.
     */
    public void addFavorite(Context context, Model_Stations station) {
        List<Model_Stations> favorites = getFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Model_Stations>();
        favorites.add(station);
        saveFavorites(context, favorites);
    }

    /**
     * Reads through the context stored at construction. Stored entries with a null URL never
     * match, and a station whose URL is null matches nothing because equals(null) is false.
     */
    public boolean isFavorite(Model_Stations station) {

        ArrayList<Model_Stations> modelStationsList = getFavorites(context);


        if (modelStationsList != null)
            for (Model_Stations model : modelStationsList) {

                if ((model.getRadioUrl() != null) && model.getRadioUrl()
                        .equals(station.getRadioUrl()))


                    return true;
            }



        return false;
    }

    public boolean isFavoriteTrend(TrendModel stationTrend) {

        ArrayList<TrendModel> modelStationsList = getFavoritesTrends(context);

        if (modelStationsList != null)
            for (TrendModel model : modelStationsList) {

                // Trend favorites match on the URL of their radio.
                if ((model.getRadio().getRadioUrl() != null) &&
                        model.getRadio().getRadioUrl()
                                .equals(stationTrend.getRadio().getRadioUrl()))
                    return true;
            }



        return false;
    }

    public void removeFavorite(Context context, Model_Stations station) {
        ArrayList<Model_Stations> favorites = getFavorites(context);
        if (favorites != null) {
            // ArrayList.remove drops only the first element that Model_Stations.equals matches,
            // unlike isFavorite, which compares URLs.
            favorites.remove(station);

            Log.d("favorite lis", favorites.toString() + "");

            // Nothing is written when no list was stored yet.
            saveFavorites(context, favorites);
        }
    }

    /**
     * Removes the trend favorites under FAVORITES_TREND whose radio URL is the station's.
     */
    public void removeFavoriteTrend(Context context, Model_Stations station) {
        ArrayList<TrendModel> favorites = getFavoritesTrends(context);
        if (favorites != null) {
            // removeIf drops every entry with the station's URL, so duplicates go in one call.
            favorites.removeIf(model -> station.getRadioUrl().equals(model.getRadio().getRadioUrl()));

            Log.d("favorite lis", favorites.toString() + "");


            mPreferences.edit().putString(FAVORITES_TREND, new Gson().toJson(favorites)).commit();
        }
    }

    public ArrayList<TrendModel> getFavoritesTrends(Context context) {

        List<TrendModel> modelStationsList;

        // null means the key was never written; a stored empty array gives an empty list.
        if (mPreferences.contains(FAVORITES_TREND)) {
            String jsonFavorites = mPreferences.getString(FAVORITES_TREND, null);
            Gson gson = new Gson();
            TrendModel[] favoriteItems = gson.fromJson(jsonFavorites, TrendModel[].class);

            // Copied into an ArrayList because Arrays.asList is fixed-size and addFavoriteTrend
            // appends to the result.
            modelStationsList = Arrays.asList(favoriteItems);
            modelStationsList = new ArrayList<TrendModel>(modelStationsList);
        } else
            return null;

        return (ArrayList<TrendModel>) modelStationsList;


    }

    public ArrayList<Model_Stations> getFavorites(Context context) {
        List<Model_Stations> modelStationsList;

        // Same null and copy rules as getFavoritesTrends, applied to the "favorite" key.
        if (mPreferences.contains(FAVORITES)) {
            String jsonFavorites = mPreferences.getString(FAVORITES, null);
            Gson gson = new Gson();
            Model_Stations[] favoriteItems = gson.fromJson(jsonFavorites, Model_Stations[].class);

            modelStationsList = Arrays.asList(favoriteItems);
            modelStationsList = new ArrayList<Model_Stations>(modelStationsList);
        } else
            return null;

        return (ArrayList<Model_Stations>) modelStationsList;


    }
}
