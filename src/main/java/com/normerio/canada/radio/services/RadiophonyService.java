/*
 * Plays an internet radio stream with ExoPlayer inside a started Android service. Static fields
 * hold the context, the station to play and one shared player. There are two station model kinds,
 * and each initialize overload clears the other kind. An enable action runs ProgressTask, which
 * reads the station's URL in the background, builds a progressive or looping HLS source and posts
 * the prepare to the player's looper. On the main thread it then takes a Wi-Fi lock and requests
 * playback, so initialize has to come before the enable action. A disable action stops the
 * service, and onDestroy, while a player exists, releases the player and the lock and cancels the
 * notification.
 */
package com.normerio.canada.radio.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.normerio.canada.radio.R;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.Model_Stations;
import com.normerio.canada.radio.model.TrendModel;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class RadiophonyService extends Service {
    /**
     * Holds the most recent ProgressTask; each enable action overwrites it with a new one.
     */
    static ProgressTask task;
    private static RadiophonyService service;
    private static Context context;
    private static Uri uri;
    /**
     * Static and public, so the player outlives any one service object and other classes reach it
     * here. It is null from stop() or onDestroy until onCreate or the next enable action builds
     * another.
     */
    public static SimpleExoPlayer exoPlayer;
    private WifiManager.WifiLock wifiLock;
    private static int inwhich;


    /**
     * After either initialize overload, at most one of station and stationTrend is non-null, and
     * the background task checks station first.
     */
    private static Model_Stations station;
    /**
     * One meter is passed to every data source factory this service builds, so its bandwidth
     * estimate spans all streams played here.
     */
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private AudioManager audioManager;

    public RadiophonyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A restart by the system under START_STICKY delivers a null intent, which gives a null
        // action; neither branch matches and the service keeps running without touching the
        // player.
        String action = (intent == null) ? null : intent.getAction();
        Log.d("APP","service action:"+action);
        // Enabling resolves the stream off the main thread, then prepares and starts it. Disabling drops the
        // foreground state and stops the service.
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            // stop() releases the player while the service stays alive, and onCreate does not run
            // again, so the player is created anew here.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
            }
            // An AsyncTask instance can run only once, so every enable action builds a new one; a
            // task from an earlier action is not cancelled.
            task = new RadiophonyService.ProgressTask();
            task.execute();

        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            stopForeground(true);
            stopSelf();
        }
        // START_STICKY asks the system to recreate the service after killing it, which leads to
        // the null-intent case above.
        return START_STICKY;
    }
    /**
     * Clearing stationTrend makes the task play this station. context, station and inwhich are
     * static, so they apply to whichever service object handles the next enable action.
     */
    public static  void initialize(Context context,Model_Stations radioStation,int inwhich) {
        RadiophonyService.context = context;
        if (stationTrend!=null){
            stationTrend=null;
        }
        RadiophonyService.station = radioStation;
        RadiophonyService.inwhich = inwhich;

        Log.e("inwhich","");
    }

    static    TrendModel stationTrend;

    /**
     * Clearing station matters here because the task checks station first, and a leftover one
     * would be played instead of this trend station.
     */
    public static  void initialize(Context context,TrendModel trendStation,int inwhich) {
        if (station!=null){
            station=null;
        }
        RadiophonyService.context = context;
        RadiophonyService.stationTrend = trendStation;
        RadiophonyService.inwhich = inwhich;
        Log.e("inwhich","");
    }

    /**
     * The running service once onCreate has run. Before that, the lazily created object is built
     * with the constructor rather than by the system, has no service lifecycle of its own, and
     * onCreate has not run on it.
     */
    public static RadiophonyService getInstance() {
        if (null == service) {
            service = new RadiophonyService();
        }
        return service;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any object getInstance built earlier, so later getInstance calls reach the
        // running service.
        service = this;

        // A NullPointerException from player creation is printed and swallowed, and exoPlayer
        // keeps its earlier value.
        try {
            exoPlayer = ExoPlayerFactory.newSimpleInstance(
                    this,
                    new DefaultTrackSelector(),
                    new DefaultLoadControl()
            );
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients start this service with intents and cannot bind to it.
        return null;
    }

    public void PlayStation() {

    }

    /**
     * Calls stop() on the player, which puts it in the idle state. Unlike stop() below, the player
     * object is kept, and the Wi-Fi lock and foreground state are left as they are.
     */
    public void pause() {

        if (exoPlayer != null) {
            exoPlayer.stop();
        }
    }

    /**
     * Only requests playback; sound follows only once the player has a prepared source.
     */
    public void start() {

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }

    }

    @Override
    public void onDestroy() {
        // All cleanup sits inside this check, so it runs only while a player exists.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
            this.stopForeground(true);
            this.stopSelf();
            this.stopService(new Intent(this, RadiophonyService.class));
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the notification posted under Notification_Service.NOTIFICATION_ID.
            mNotificationManager.cancel(Notification_Service.NOTIFICATION_ID);
            Log.e("Destroyed", "Called");

        }

    }

    /**
     * Acts only while playback is requested. Afterwards exoPlayer is null, so start() and pause()
     * do nothing until the next enable action creates a new player.
     */
    public void stop() {
        if (exoPlayer != null && exoPlayer.getPlayWhenReady()) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
            wifiLock.release();


            stopForeground(true);
        }
    }

    /**
     * Returns null when the TrendModel initialize overload ran last, since it clears station.
     */
    public Model_Stations getPlayingRadioStation() {
        return station;
    }

 /**
  * Returns null when the Model_Stations initialize overload ran last.
  */
 public    TrendModel getPlayingRadioStationTrend() {
        return stationTrend;
    }
    /**
     * Declared as an inner class so it can reach the service's wifiLock, BANDWIDTH_METER and
     * getString.
     */
    private class ProgressTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (station != null) {
                try {
                    // The URL also goes into the static Constant.STREAMING_URL, which the .m3u8
                    // test below reads.
                    Constant.STREAMING_URL=   station.getRadioUrl();
                    uri = Uri.parse(Constant.STREAMING_URL);
                    // The player is used on its own thread only, so the prepare is posted to its
                    // looper, ahead of onPostExecute, which AsyncTask posts to the same looper.
                    SimpleExoPlayer player = exoPlayer;

                    // The user agent is built from the app name, and the factory uses the static
                    // context set by initialize.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), BANDWIDTH_METER);
                    // Both sources are built for every URL, but only the one the suffix test picks
                    // is prepared.
                    MediaSource mediaSourceRadio = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource mediaSourceHls = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    // The looping wrapper makes the player go back to the start of the HLS
                    // timeline when it reaches the end.
                    MediaSource loopingSource = new LoopingMediaSource(mediaSourceHls);


                    // The test is case-sensitive and looks at the end of the whole string. A URL
                    // ending in live.m3u8 gets the looping HLS source. One ending in live.M3U8, or
                    // with a query string after .m3u8, gets the progressive source.
                    if (Constant.STREAMING_URL.endsWith(".m3u8")){
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(loopingSource));

                    }else {
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(mediaSourceRadio));
                    }

                } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                // When preparing threw, FALSE was returned above, so onPostExecute takes no Wi-Fi
                // lock and requests no playback.
                return Boolean.TRUE;

            } else if (stationTrend!=null){
                try {

                    Constant.STREAMING_URL=   stationTrend.getRadio().getRadioUrl();
                    uri = Uri.parse(Constant.STREAMING_URL);
                    SimpleExoPlayer player = exoPlayer;

                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), BANDWIDTH_METER);
                    MediaSource mediaSourceRadio = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource mediaSourceHls = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource loopingSource = new LoopingMediaSource(mediaSourceHls);


                    if (Constant.STREAMING_URL.endsWith(".m3u8")){
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(loopingSource));

                    }else {
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(mediaSourceRadio));
                    }


                } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }


            // Returns FALSE when no station was set, too. In that case no lock is taken and
            // playback is not started.
            return Boolean.FALSE;
        }

        /**
         * Runs on the main thread after doInBackground returns; a FALSE result skips every step.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    // WIFI_MODE_FULL keeps Wi-Fi active while the screen is off so the stream
                    // keeps loading. Each successful run releases the lock an earlier run holds,
                    // then creates and acquires a new lock in the same field.
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                            .createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    wifiLock.acquire();
                    // Reads the static player as it is now, so a player released in the meantime
                    // is null here and the NullPointerException lands in the catch below.
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Repeats ProgressTask step for step: the same URL choice, source selection, posted prepare,
     * Wi-Fi lock and playback request.
     */
    private class PlayCurrentTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(String... params) {
            if (station != null) {
                try {
                    Constant.STREAMING_URL=   station.getRadioUrl();
                    uri = Uri.parse(Constant.STREAMING_URL);
                    SimpleExoPlayer player = exoPlayer;

                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), BANDWIDTH_METER);
                    MediaSource mediaSourceRadio = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource mediaSourceHls = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource loopingSource = new LoopingMediaSource(mediaSourceHls);


                    if (Constant.STREAMING_URL.endsWith(".m3u8")){
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(loopingSource));

                    }else {
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(mediaSourceRadio));
                    }

                } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;

            } else if (stationTrend!=null){
                try {

                    Constant.STREAMING_URL=   stationTrend.getRadio().getRadioUrl();
                    uri = Uri.parse(Constant.STREAMING_URL);
                    SimpleExoPlayer player = exoPlayer;

                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getString(R.string.app_name)), BANDWIDTH_METER);
                    MediaSource mediaSourceRadio = new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource mediaSourceHls = new HlsMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
                    MediaSource loopingSource = new LoopingMediaSource(mediaSourceHls);


                    if (Constant.STREAMING_URL.endsWith(".m3u8")){
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(loopingSource));

                    }else {
                        new Handler(player.getApplicationLooper()).post(() -> player.prepare(mediaSourceRadio));
                    }


                } catch (IllegalArgumentException | IllegalStateException | SecurityException | NullPointerException e) {
                    e.printStackTrace();
                    return Boolean.FALSE;
                }
                return Boolean.TRUE;
            }


            return Boolean.FALSE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                if (result) {
                    if (wifiLock != null && wifiLock.isHeld()) {
                        wifiLock.release();
                    }
                    wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                            .createWifiLock(WifiManager.WIFI_MODE_FULL, "RadiophonyLock");
                    wifiLock.acquire();
                    exoPlayer.setPlayWhenReady(true);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
