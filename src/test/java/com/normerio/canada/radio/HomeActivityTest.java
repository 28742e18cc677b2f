/*
 * Robolectric tests that start whichever activity the package lists as its launcher and drive it
 * by tapping views found by their visible text. The first test checks where each home entry leads
 * on a fresh start. The second plays a trend row, steps and stars stations in the player, then
 * checks that Favourites and Now Playing reopen the player on the right list and index. open takes
 * the next started activity off the home screen's queue, so taps and opens must alternate.
 */
package com.normerio.canada.radio;

import static com.normerio.canada.radio.Support.text;
import static com.normerio.canada.radio.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.services.RadiophonyService;
import com.normerio.canada.radio.utility.ListPreference;

import com.normerio.canada.radio.activities.PlayerActivity;
import com.normerio.canada.radio.activities.SettingsActivity;
import com.normerio.canada.radio.activities.TrendActivity;
import com.vodyasov.amr.AudiostreamMetadataManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher opens the home screen, whose entries open the app's screens or say there is nothing to play. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @After
    public void stopReading() {
        // Runs after each test, including after a failed one.
        AudiostreamMetadataManager.getInstance().stop();
    }

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    private Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.normerio.canada.radio");
        // Resolved through the package manager rather than named, so the test follows the
        // manifest's launcher entry. The first match is used.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Intent start = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        return Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), start).setup().get();
    }

    /** Taps the home entry and builds the activity it opens. */
    private static <T extends Activity> T open(Activity home, String entry, Class<T> type) {
        clickText(home.getWindow().getDecorView(), entry);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), opened.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the intent the home
        // screen sent, extras included.
        return Robolectric.buildActivity(type, opened).setup().get();
    }

    @Test
    public void launcherOpensHomeAndItsEntries() throws Exception {
        Activity home = launch();
        StringBuilder shown = new StringBuilder();
        collectTexts(home.getWindow().getDecorView(), shown);
        // Printed only, never asserted.
        System.out.println("Home screen shows:" + shown);

        open(home, "Trending Stations", TrendActivity.class);
        open(home, "Settings", SettingsActivity.class);
        for (String[] entry : new String[][] {{"Now Playing", "Nothing is playing yet"},
                {"Favourites", "No favourite stations yet"}}) {
            clickText(home.getWindow().getDecorView(), entry[0]);
            assertEquals(entry[1], ShadowToast.getTextOfLatestToast());
            // Null means the tap started no activity.
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void nowPlayingReopensTheListThePlayingStationCameFrom() throws Exception {
        Activity home = launch();
        TrendActivity trend = open(home, "Trending Stations", TrendActivity.class);
        RecyclerView grid = trend.findViewById(R.id.recTrend);
        // The four rows must be laid out before a view holder at position 2 exists.
        until(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Read after the click, which the test expects to have saved the trend list.
        List<TrendModel> trends = ListPreference.getInstance(trend).getListTrend(trend);

        PlayerActivity player = open(home, "Now Playing", PlayerActivity.class);
        assertEquals("trend", player.getIntent().getStringExtra("from"));
        player.findViewById(R.id.iv_forward).performClick();
        // Forward from row 2 moves to index 3 of the same list.
        assertEquals(3, Constant.CURRENT_POSITION);
        assertEquals(trends.get(3).getRadio().getRadioUrl(), Constant.STREAMING_URL);
        player.findViewById(R.id.iv_forward).performClick();
        // The later assertions expect the two stars to have saved trend entries 0 and 1, in that
        // order. So the first forward press here goes from index 3 to index 0.
        player.findViewById(R.id.iv_fav).performClick();
        player.findViewById(R.id.iv_forward).performClick();
        player.findViewById(R.id.iv_fav).performClick();

        player = open(home, "Favourites", PlayerActivity.class);
        assertEquals("fav", player.getIntent().getStringExtra("from"));
        // Favourites starts at index 0 of the favourites list.
        assertEquals(0, Constant.CURRENT_POSITION);
        assertEquals(trends.get(0).getRadio().getRadioUrl(), Constant.STREAMING_URL);
        assertEquals(Constant.STREAMING_URL, RadiophonyService.getInstance().getPlayingRadioStation().getRadioUrl());
        assertEquals(trends.get(0).getRadio().getName(), text(player.getWindow().getDecorView(), R.id.tv_station_name));
        player.findViewById(R.id.iv_forward).performClick();
        assertEquals(1, Constant.CURRENT_POSITION);
        assertEquals(trends.get(1).getRadio().getRadioUrl(), Constant.STREAMING_URL);
        // Example: an image address ending in "/images/x.png" gives the prefix "/images/art-x-".
        // Only the prefix is checked, and until polls because the change is expected to come after
        // the click returns.
        String art = trends.get(1).getRadio().getImageUrl().replace("/images/", "/images/art-").replace(".png", "-");
        until(() -> Constant.IMAGE_URL.startsWith(art));

        player = open(home, "Now Playing", PlayerActivity.class);
        // "play" now, since the saved list is the favourites list.
        assertEquals("play", player.getIntent().getStringExtra("from"));
        player.findViewById(R.id.iv_forward).performClick();
        // Forward from index 1 of the two favourites wraps to 0, and backward from 0 wraps to 1.
        assertEquals(0, Constant.CURRENT_POSITION);
        assertEquals(trends.get(0).getRadio().getRadioUrl(), Constant.STREAMING_URL);
        player.findViewById(R.id.iv_backward).performClick();
        assertEquals(1, Constant.CURRENT_POSITION);
        assertEquals(trends.get(1).getRadio().getRadioUrl(), Constant.STREAMING_URL);
    }

    static void collectTexts(View view, StringBuilder out) {
        // Views that are not visible are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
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
            // Depth-first: the first TextView whose text equals the string is clicked. If
            // performClick returns false (no click listener), the search goes on to later views.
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
