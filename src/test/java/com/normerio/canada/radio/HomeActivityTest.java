package com.normerio.canada.radio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.normerio.canada.radio.activities.PlayerActivity;
import com.normerio.canada.radio.activities.SettingsActivity;
import com.normerio.canada.radio.activities.TrendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher opens the home screen, whose entries open the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherOpensHomeAndItsEntries() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.normerio.canada.radio");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Intent start = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity home = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), start).setup().get();

        StringBuilder shown = new StringBuilder();
        collectTexts(home.getWindow().getDecorView(), shown);
        System.out.println("Home screen shows:" + shown);

        String[][] entries = {{"Trending Stations", TrendActivity.class.getName(), null},
                {"Now Playing", PlayerActivity.class.getName(), "play"},
                {"Favourites", PlayerActivity.class.getName(), "fav"},
                {"Settings", SettingsActivity.class.getName(), null}};
        for (String[] entry : entries) {
            clickText(home.getWindow().getDecorView(), entry[0]);
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(entry[1], opened.getComponent().getClassName());
            assertEquals(entry[2], opened.getStringExtra("from"));
        }
    }

    static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
