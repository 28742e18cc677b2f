/*
 * Starts Notification_Service and RadiophonyService directly under Robolectric. One test checks
 * the playback notification's content, its play/pause action and its removal. Another checks that
 * an HLS station plays with its single item repeating and stops on the disable action. A third
 * checks that a WiFi lock is held once while playing and released by stop and by destroy. The
 * enable and disable actions go in as start intents on one ServiceController, so each startCommand
 * reaches the same service instance.
 */
package com.normerio.canada.radio.services;

import static com.normerio.canada.radio.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.android.exoplayer2.Player;
import com.normerio.canada.radio.Support;
import com.normerio.canada.radio.activities.PlayerActivity;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.utility.ListPreference;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Jobs 13 and 15: the playback notification and the radio service. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    Context app;

    @Before
    public void setUp() throws Exception {
        Support.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationShowsTheStationAndItsActionTogglesThePlayer() throws Exception {
        TrendModel station = Support.station(false);
        // The notification takes its title, text, subtext and image from these Constant fields, so
        // they are set before the service starts.
        Constant.RADIO_STATION_NAME = station.getRadio().getName();
        Constant.ARTIST_NAME = "Artist";
        Constant.ALBUM_NAME = "Album";
        Constant.IMAGE_URL = station.getRadio().getImageUrl();
        Constant.IS_PLAYING = true;
        Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("from", "play")).setup();
        ListPreference.getInstance(app).SaveListTrend(app, Arrays.asList(Support.trendList()));
        ServiceController<Notification_Service> service = Robolectric.buildService(Notification_Service.class,
                new Intent(Constant.ACTION_ENABLE_STICKING)).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 2 is the notification the service posts; its large icon is loaded from IMAGE_URL off
        // the main thread, so the test waits for it.
        until(() -> shadowOf(manager).getNotification(2).getLargeIcon() != null);
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(Constant.RADIO_STATION_NAME, shadowOf(notification).getContentTitle());
        assertEquals("Artist", shadowOf(notification).getContentText());
        assertEquals("Album", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        // While playing, the first action offers Pause; its PendingIntent, sent below, must stop
        // playback.
        assertEquals("Pause", notification.actions[0].title);
        assertEquals("trend", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("from"));

        notification.actions[0].actionIntent.send();
        until(() -> !Constant.IS_PLAYING);

        // The disable action removes notification 2 and the service stops itself.
        service.withIntent(new Intent(Constant.ACTION_DISABLE_STICKING)).startCommand(0, 2);
        assertNull(shadowOf(manager).getNotification(2));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void enablePlaysTheGivenHlsStationInALoopAndDisableStops() throws Exception {
        TrendModel hls = Support.station(true);
        RadiophonyService.initialize(app, hls, 1);
        ServiceController<RadiophonyService> service = Robolectric.buildService(RadiophonyService.class,
                new Intent(Constant.ACTION_ENABLE_STICKING)).create().startCommand(0, 1);
        until(() -> RadiophonyService.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertTrue(RadiophonyService.exoPlayer.getPlayWhenReady());
        assertEquals(hls.getRadio().getRadioUrl(), Constant.STREAMING_URL);
        // With a single item, a next window index of 0 means playback repeats that item rather
        // than ending after it.
        assertEquals(0, RadiophonyService.exoPlayer.getNextWindowIndex());

        service.withIntent(new Intent(Constant.ACTION_DISABLE_STICKING)).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void oneWifiLockIsHeldWhilePlayingAndStopAndDestroyReleaseIt() throws Exception {
        RadiophonyService.initialize(app, Support.station(false), 1);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ServiceController<RadiophonyService> service = Robolectric.buildService(RadiophonyService.class,
                new Intent(Constant.ACTION_ENABLE_STICKING)).create().startCommand(0, 1);
        // RadiophonyService.task is an AsyncTask; waiting until it has finished ensures each
        // start's work has run before counting locks.
        BooleanSupplier ran = () -> ((AsyncTask<?, ?, ?>) RadiophonyService.task).getStatus() == AsyncTask.Status.FINISHED;
        until(ran);
        // A second start while already playing must not take a second lock: the count stays at 1.
        service.startCommand(0, 2);
        until(ran);
        assertEquals(1, shadowOf(wifi).getActiveLockCount());

        // stop() must drop the player and its lock; a later start builds both again, and
        // destroying the service drops them again.
        RadiophonyService.getInstance().stop();
        assertNull(RadiophonyService.exoPlayer);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());

        service.startCommand(0, 3);
        until(() -> RadiophonyService.exoPlayer.getPlaybackState() == Player.STATE_READY);
        assertTrue(RadiophonyService.exoPlayer.getPlayWhenReady());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());

        service.destroy();
        assertNull(RadiophonyService.exoPlayer);
        assertEquals(0, shadowOf(wifi).getActiveLockCount());
    }
}
