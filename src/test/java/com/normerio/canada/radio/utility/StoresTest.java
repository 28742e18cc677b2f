package com.normerio.canada.radio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.normerio.canada.radio.Support;
import com.normerio.canada.radio.model.Model_Stations;
import com.normerio.canada.radio.model.TrendModel;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 16 and 17: the blur transformation and the three stores. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private static Model_Stations station(String name, String url) {
        Model_Stations station = new Model_Stations();
        station.setName(name);
        station.setRadioUrl(url);
        return station;
    }

    private static TrendModel trend(String name, String url) {
        return new Gson().fromJson("{\"radio\":{\"name\":\"" + name + "\",\"radioUrl\":\"" + url
                + "\"},\"trend\":{\"count\":\"3\"}}", TrendModel.class);
    }

    @Test
    public void blurReturnsABlurredCopy() {
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                source.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }
        Blur blur = new Blur(app, 40);
        Bitmap blurred = blur.transform(source);
        assertNotSame(source, blurred);
        assertTrue(source.isRecycled());
        int edge = Color.red(blurred.getPixel(9, 5));
        assertTrue(edge > 0 && edge < 255);
        assertEquals("blurred", blur.key());
    }

    @Test
    public void favouritesAreAddedCheckedAndRemovedByTheirUrl() {
        MyPreference store = MyPreference.getInstance(app);
        assertNull(store.getFavorites(app));
        store.addFavorite(app, station("One", "http://a/1"));
        store.addFavorite(app, station("Two", "http://a/2"));
        assertTrue(store.isFavorite(station("renamed", "http://a/1")));
        store.removeFavorite(app, station("renamed", "http://a/1"));
        assertFalse(store.isFavorite(station("One", "http://a/1")));
        assertEquals("Two", store.getFavorites(app).get(0).getName());

        assertNull(store.getFavoritesTrends(app));
        store.addFavoriteTrend(app, trend("Three", "http://a/3"));
        assertTrue(store.isFavoriteTrend(trend("Three", "http://a/3")));
        assertFalse(store.isFavoriteTrend(trend("Four", "http://a/4")));
        assertEquals("Three", store.getFavoritesTrends(app).get(0).getRadio().getName());

        assertEquals(1, store.getCount());
        store.setCount(0);
        assertEquals(0, store.getCount());
    }

    @Test
    public void listsAreSavedAndReadBackUnderOneKey() {
        ListPreference lists = ListPreference.getInstance(app);
        assertNull(lists.getList(app));
        lists.SaveList(app, Collections.singletonList(station("One", "http://a/1")));
        assertEquals("http://a/1", lists.getList(app).get(0).getRadioUrl());
        lists.SaveListTrend(app, Arrays.asList(trend("Two", "http://a/2"), trend("Three", "http://a/3")));
        assertEquals("Three", lists.getListTrend(app).get(1).getRadio().getName());
        assertEquals(2, lists.getList(app).size());
    }

    @Test
    public void adPreferenceKeepsTimesAndReadsTheCount() {
        AdPreference ads = AdPreference.getInstance(app);
        assertEquals(0, ads.get_saved_time());
        assertEquals(0, ads.Getcount());
        ads.save_time(30);
        ads.save_prev_time(1234L);
        MyPreference.getInstance(app).setCount(1);
        assertEquals(30, ads.get_saved_time());
        assertEquals(1234L, ads.get_prev_time());
        assertEquals(1, ads.Getcount());
        ads.ClearPref();
        assertEquals(0, ads.get_saved_time());
    }
}
