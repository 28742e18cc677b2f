/*
 * Drives PlayerActivity under Robolectric with the server's station list saved into ListPreference
 * before each test. Each screen is opened by first writing the Constant fields the activity reads,
 * then passing a "from" extra ("trend", "fav" or "play") that decides which list it plays from.
 * The tests cover the metadata and artwork shown, play/pause, next and previous over the trend
 * list or the favourites, the favourite star, the share intent and pausing for phone calls.
 * Started services and activities are read back in order from the shadow activity's queues, so
 * each assertion consumes the entry it checks.
 */
package com.normerio.canada.radio.activities;

import static com.normerio.canada.radio.Support.text;
import static com.normerio.canada.radio.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.normerio.canada.radio.R;
import com.normerio.canada.radio.Support;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.Model_Stations;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.services.Notification_Service;
import com.normerio.canada.radio.services.RadiophonyService;
import com.normerio.canada.radio.utility.ListPreference;
import com.normerio.canada.radio.utility.MyPreference;
import com.vodyasov.amr.AudiostreamMetadataManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 5 to 9 and 14: the player screen. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    Context app;
    List<TrendModel> trend;

    /**
     * The metadata manager is a singleton that outlives the test; stopping it here keeps one
     * test's reading from running into the next.
     */
    @After
    public void stopReading() {
        AudiostreamMetadataManager.getInstance().stop();
    }

    @Before
    public void setUp() throws Exception {
        Support.reset();
        app = RuntimeEnvironment.getApplication();
        trend = Arrays.asList(Support.trendList());
        // Saving the list is what the player steps through with next and previous when it is
        // opened from the trend list.
        ListPreference.getInstance(app).SaveListTrend(app, trend);
    }

    /** The player as a trend row opens it, playing the station at position. */
    private PlayerActivity openTrend(int position) {
        TrendModel.Radio radio = trend.get(position).getRadio();
        // Index into trend; next and previous step from it, so it must match the station written
        // below.
        Constant.CURRENT_POSITION = position;
        Constant.RADIO_STATION_NAME = radio.getName();
        Constant.STREAMING_URL = radio.getRadioUrl();
        Constant.IMAGE_URL = radio.getImageUrl();
        // Marked as playing, so the player opens showing the pause icon, which playPause checks
        // first.
        Constant.IS_PLAYING = true;
        // setup() runs create, start and resume, so the screen's click and call handlers are bound
        // before the test uses them.
        return Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("from", "trend")).setup().get();
    }

    /**
     * Builds the station form that favourites and RadiophonyService.initialize take, copying name,
     * image URL and stream URL from a trend entry.
     */
    private static Model_Stations station(TrendModel model) {
        Model_Stations station = new Model_Stations();
        station.setName(model.getRadio().getName());
        station.setImage_url(model.getRadio().getImageUrl());
        station.setRadioUrl(model.getRadio().getRadioUrl());
        return station;
    }

    /**
     * The resource id the view's current drawable was created from, so icons can be compared with
     * R.drawable ids.
     */
    private static int drawable(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheStreamTitleAndTheLastFmArtOnAStationBackedScreen() throws Exception {
        // A non-HLS station, whose stream has a title that stations.txt lists under the same
        // artist and title.
        TrendModel mp3 = Support.station(false);
        Model_Stations station = station(mp3);
        MyPreference.getInstance(app).addFavorite(app, station);
        // The service is given the station before the player opens with "fav", so the screen is
        // backed by a station rather than a trend entry.
        RadiophonyService.initialize(app, station, 1);
        Constant.RADIO_STATION_NAME = station.getName();
        Constant.STREAMING_URL = station.getRadioUrl();
        Constant.IMAGE_URL = station.getImage_url();
        Constant.IS_PLAYING = true;
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("from", "fav")).setup().get();

        // IMAGE_URL starts as the station's own image and only contains "/images/art-" after
        // artwork for the stream's title was found, so this waits for the metadata lookup to
        // finish.
        until(() -> Constant.IMAGE_URL.contains("/images/art-"));
        String artist = text(player.getWindow().getDecorView(), R.id.tv_artist).trim();
        String title = text(player.getWindow().getDecorView(), R.id.tv_album).trim();
        // Lines in stations.txt have the form "T|artist|title|"; the artist and title shown must
        // appear there together as one pair.
        assertTrue(Files.readString(Paths.get("stubs/server/stations.txt")).contains("T|" + artist + "|" + title + "|"));
        assertEquals(station.getName(), text(player.getWindow().getDecorView(), R.id.tv_station_name));
        // Filled because the station was added to the favourites before the player opened.
        assertEquals(R.drawable.star_fill, drawable(player.findViewById(R.id.iv_fav)));
        until(() -> ((ImageView) player.findViewById(R.id.iv_background)).getDrawable() != null);
        Intent refresh = null;
        // Drains every recorded service start; the last one must be the notification refresh. If
        // nothing was started, refresh stays null and the next line throws.
        for (Intent started; (started = shadowOf(player).getNextStartedService()) != null; ) {
            refresh = started;
        }
        assertEquals(Notification_Service.class.getName(), refresh.getComponent().getClassName());
    }

    @Test
    public void playPauseTogglesTheServiceTheIconAndTheNotification() throws Exception {
        PlayerActivity player = openTrend(0);
        ImageView button = player.findViewById(R.id.iv_playupause);
        assertEquals(R.drawable.pause_btn, drawable(button));
        // Cleared so the queue holds only the starts that the two clicks cause.
        shadowOf(player).clearStartedServices();

        // The first click pauses, and the first service it starts is the notification refresh.
        button.performClick();
        assertFalse(Constant.IS_PLAYING);
        assertEquals(R.drawable.play_btn, drawable(button));
        assertEquals(Notification_Service.class.getName(),
                shadowOf(player).getNextStartedService().getComponent().getClassName());

        // The second click resumes by starting RadiophonyService with the enable action; the
        // notification start from the first click was already taken off the queue.
        button.performClick();
        assertTrue(Constant.IS_PLAYING);
        assertEquals(R.drawable.pause_btn, drawable(button));
        Intent play = shadowOf(player).getNextStartedService();
        assertEquals(RadiophonyService.class.getName(), play.getComponent().getClassName());
        assertEquals(Constant.ACTION_ENABLE_STICKING, play.getAction());
    }

    @Test
    public void nextAndPreviousWrapThroughTheTrendListOrElseTheFavourites() throws Exception {
        PlayerActivity player = openTrend(0);
        // With the four stations of the list, previous from 0 wraps to 3; next twice then goes 3
        // to 0 to 1.
        player.findViewById(R.id.iv_backward).performClick();
        assertEquals(3, Constant.CURRENT_POSITION);
        assertEquals(trend.get(3).getRadio().getName(), text(player.getWindow().getDecorView(), R.id.tv_station_name));
        assertEquals(trend.get(3).getRadio().getRadioUrl(), Constant.STREAMING_URL);
        player.findViewById(R.id.iv_forward).performClick();
        player.findViewById(R.id.iv_forward).performClick();
        assertEquals(1, Constant.CURRENT_POSITION);
        assertEquals(trend.get(1).getRadio().getRadioUrl(),
                RadiophonyService.getInstance().getPlayingRadioStationTrend().getRadio().getRadioUrl());

        // Second half: favourites are trend 0 and trend 2, and the screen opens with "fav" on
        // trend 2, which is index 1 in that two-item list.
        Support.reset();
        MyPreference.getInstance(app).addFavorite(app, station(trend.get(0)));
        MyPreference.getInstance(app).addFavorite(app, station(trend.get(2)));
        RadiophonyService.initialize(app, station(trend.get(2)), 1);
        Constant.CURRENT_POSITION = 1;
        Constant.STREAMING_URL = trend.get(2).getRadio().getRadioUrl();
        player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("from", "fav")).setup().get();
        // Next from 1 wraps to 0 (trend 0); previous from 0 then wraps to 1, trend 2, whose name
        // the last assertion checks.
        player.findViewById(R.id.iv_forward).performClick();
        assertEquals(0, Constant.CURRENT_POSITION);
        assertEquals(trend.get(0).getRadio().getRadioUrl(),
                RadiophonyService.getInstance().getPlayingRadioStation().getRadioUrl());
        player.findViewById(R.id.iv_backward).performClick();
        assertEquals(trend.get(2).getRadio().getName(), Constant.RADIO_STATION_NAME);
    }

    @Test
    public void theStarAddsAndRemovesTheFavourite() throws Exception {
        // Position 1 is not a favourite after reset; two taps add it and remove it, leaving no
        // favourites at all.
        PlayerActivity player = openTrend(1);
        ImageView star = player.findViewById(R.id.iv_fav);
        assertEquals(R.drawable.star, drawable(star));
        star.performClick();
        assertEquals(R.drawable.star_fill, drawable(star));
        assertTrue(MyPreference.getInstance(app).isFavorite(station(trend.get(1))));
        star.performClick();
        assertEquals(R.drawable.star, drawable(star));
        assertFalse(MyPreference.getInstance(app).isFavorite(station(trend.get(1))));
        assertTrue(MyPreference.getInstance(app).getFavorites(app).isEmpty());
    }

    @Test
    public void shareSendsWhatIsPlaying() throws Exception {
        PlayerActivity player = openTrend(0);
        Constant.IS_PLAYING = false;
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        player.<android.widget.TextView>findViewById(R.id.tv_artist).setText("Artist");
        player.<android.widget.TextView>findViewById(R.id.tv_album).setText("Title");
        // Fires the toolbar's share item as a tap on it would.
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);

        // The started activity is a chooser; Intent.createChooser puts the share intent itself in
        // EXTRA_INTENT.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        // Compared exactly, including the leading space and the missing space after the period.
        assertEquals(" I am Listening to Artist - Title on " + trend.get(0).getRadio().getName()
                        + ".You too can listen by using this app: "
                        + "https://play.google.com/store/apps/details?id=com.normerio.canada.radio",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCallPausesAndIdleResumes() throws Exception {
        // Creates a RadiophonyService before the player opens, so a service instance exists while
        // the calls below arrive.
        Robolectric.buildService(RadiophonyService.class).create();
        PlayerActivity player = openTrend(0);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        ImageView button = player.findViewById(R.id.iv_playupause);

        // The shadow's setCallState notifies the registered call-state listeners at once, so the
        // assertions that follow see the effect without idling.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(Constant.IS_PLAYING);
        assertEquals(R.drawable.play_btn, drawable(button));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Constant.IS_PLAYING);
        assertEquals(R.drawable.pause_btn, drawable(button));
        // A call that is answered pauses playback too, and it starts at least one service.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertFalse(Constant.IS_PLAYING);
        assertNotNull(shadowOf(player).getNextStartedService());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Constant.IS_PLAYING);

        // What the user paused stays paused, through a call and when the player opens.
        button.performClick();
        // After the user's own pause, a call that rings and ends must not restart playback, and
        // neither must opening a new player from the trend list.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Constant.IS_PLAYING);
        assertEquals(R.drawable.play_btn, drawable(button));
        Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("from", "trend")).setup();
        assertFalse(Constant.IS_PLAYING);
    }
}
