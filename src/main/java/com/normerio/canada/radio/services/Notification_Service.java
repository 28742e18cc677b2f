/*
 * Posts, updates and removes a single playback notification, driven by the two sticking actions.
 * On enable it posts at once from the playback fields in Constant, then posts again with the
 * station art once Picasso has loaded it. On disable it cancels the notification and stops the
 * service. Tapping the notification opens the player through HomeActivity.NowPlaying, and its
 * action broadcasts the play/pause intent.
 */
package com.normerio.canada.radio.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.normerio.canada.radio.R;
import com.normerio.canada.radio.activities.HomeActivity;
import com.normerio.canada.radio.activities.PlayerActivity;
import com.normerio.canada.radio.constants.Constant;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * The playback notification (id 2): the station, artist and album, the art at Constant.IMAGE_URL
 * and a play/pause action that sends PlayerActivity.RECIEVER_NOTI_PLAYPAUSE.
 */
public class Notification_Service extends Service {

    /**
     * Every notify and the cancel use this same id, so each update replaces the one notification.
     */
    public static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "radio";

    /** Held here, since Picasso keeps only a weak reference to a target. */
    private Target artTarget;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches neither branch, so nothing is posted.
        String action = (intent == null) ? null : intent.getAction();
        if (Constant.ACTION_ENABLE_STICKING.equals(action)) {
            // Posted without art first, so the notification appears even if the image never loads.
            // A failed load leaves it without art.
            Notify(null);
            if (Constant.IMAGE_URL != null && !Constant.IMAGE_URL.isEmpty()) {
                artTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Notify(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                // The image address is read when the request starts. The later Notify reads
                // Constant's text fields again at load time.
                Picasso.get().load(Constant.IMAGE_URL).into(artTarget);
            }
        } else if (Constant.ACTION_DISABLE_STICKING.equals(action)) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void Notify(Bitmap art) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Called on every Notify. Creating a channel that already exists with the same values
            // has no effect.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always carries the current "from" value.
        PendingIntent open = PendingIntent.getActivity(this, 0,
                HomeActivity.NowPlaying(this),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playPause = PendingIntent.getBroadcast(this, 0,
                new Intent(PlayerActivity.RECIEVER_NOTI_PLAYPAUSE), PendingIntent.FLAG_UPDATE_CURRENT);

        // Marked ongoing only while playing, so a paused notification can be swiped away. The
        // action's icon and label also follow IS_PLAYING.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.play_btn)
                .setContentTitle(Constant.RADIO_STATION_NAME)
                .setContentText(Constant.ARTIST_NAME)
                .setSubText(Constant.ALBUM_NAME)
                .setLargeIcon(art)
                .setContentIntent(open)
                .setOngoing(Constant.IS_PLAYING)
                .addAction(Constant.IS_PLAYING ? R.drawable.pause_btn : R.drawable.play_btn,
                        Constant.IS_PLAYING ? "Pause" : "Play", playPause);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
