/*
 * Exercises TrendActivity against the server's station list: four stations shown two per row,
 * sorted by count and saved to ListPreference. A refused connection must end in an error toast,
 * and an answer that is a JSON object rather than a list must end with the dialog closed. The
 * toolbar search filters by name ignoring case. A tap must start RadiophonyService and the
 * notification, and raise the station's count on the server, which trendList() shows on its next
 * fetch. open() waits for the list to load and lay out before any test reads a row.
 */
package com.normerio.canada.radio.activities;

import static com.normerio.canada.radio.Support.text;
import static com.normerio.canada.radio.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.exoplayer2.Player;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.Support;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.services.Notification_Service;
import com.normerio.canada.radio.services.RadiophonyService;
import com.normerio.canada.radio.utility.ListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 4: the trend grid, its search, and playing a station from it. */
@RunWith(RobolectricTestRunner.class)
public class TrendActivityTest {

    TrendActivity activity;
    RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(TrendActivity.class).setup().get();
        grid = activity.findViewById(R.id.recTrend);
        // Four rows are laid out once the server's answer has been parsed and bound.
        until(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out; all four are, after
        // open().
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheTrendStationsByCountInTwoColumnsAndSavesThem() throws Exception {
        open();
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Starting at Integer.MAX_VALUE lets the first row pass; each following count may not
        // exceed the one above it.
        int previous = Integer.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            int count = Integer.parseInt(text(row(i), R.id.tv_station_count));
            assertTrue(count <= previous);
            previous = count;
        }
        // The saved list's first entry is the first row shown, so the list is saved in display
        // order.
        assertEquals(ListPreference.getInstance(activity).getListTrend(activity).get(0).getRadio().getName(),
                text(row(0), R.id.tv_station_name));
        until(() -> ((ImageView) row(0).findViewById(R.id.iv_station)).getDrawable() != null);
    }

    @Test
    public void aFailedCallShowsTheErrorInAToastAndAnAnswerThatIsNoListClosesTheDialog() throws Exception {
        // Kept to build the second address below; nothing listens on this local port, so the call
        // fails with the message the toast shows.
        String server = Constant.TREND_API;
        Constant.TREND_API = "http://127.0.0.1:9";
        Robolectric.buildActivity(TrendActivity.class).setup();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());

        // Last.fm's address answers a JSON object.
        Constant.TREND_API = server + "/2.0/?";
        // An answer that is a JSON object instead of an array closes the dialog and leaves the
        // grid without an adapter.
        activity = Robolectric.buildActivity(TrendActivity.class).setup().get();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) activity.findViewById(R.id.recTrend)).getAdapter());
    }

    @Test
    public void searchFiltersByNameIgnoringCaseAndAnEmptyQueryShowsAll() throws Exception {
        open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Icon width in dp: its intrinsic pixel width divided by density, rounded.
        assertEquals(24, Math.round(toolbar.getNavigationIcon().getIntrinsicWidth() / activity.getResources().getDisplayMetrics().density));
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "fM" in mixed case matches two of the four names; submit is false, so filtering follows
        // the text as it changes.
        search.setQuery("fM", false);
        assertEquals(2, grid.getAdapter().getItemCount());
        search.setQuery("", false);
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void aTapPlaysTheStationAndRaisesItsCount() throws Exception {
        open();
        String name = text(row(1), R.id.tv_station_name);
        int count = Integer.parseInt(text(row(1), R.id.tv_station_count));
        row(1).performClick();

        // The tap starts RadiophonyService with the enable action first, and the notification
        // service second.
        Intent play = shadowOf(activity).getNextStartedService();
        assertEquals(RadiophonyService.class.getName(), play.getComponent().getClassName());
        assertEquals(Constant.ACTION_ENABLE_STICKING, play.getAction());
        assertEquals(Notification_Service.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        Intent player = shadowOf(activity).getNextStartedActivity();
        // The player screen is not always started by the tap itself; when it is, it must be marked
        // as opened from the trend list.
        if (player != null) {
            assertEquals("trend", player.getStringExtra("from"));
        }

        // Runs the service with the very intent the tap produced, then waits until the player can
        // play.
        Robolectric.buildService(RadiophonyService.class, play).create().startCommand(0, 1);
        until(() -> RadiophonyService.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertTrue(RadiophonyService.exoPlayer.getPlayWhenReady());
        // A fresh fetch must show the tapped station's count above the one its row showed before
        // the tap.
        for (TrendModel model : Support.trendList()) {
            if (model.getRadio().getName().equals(name)) {
                assertTrue(Integer.parseInt(model.getTrend().getCount()) > count);
            }
        }
        assertNotNull(Constant.STREAMING_URL);
    }
}
