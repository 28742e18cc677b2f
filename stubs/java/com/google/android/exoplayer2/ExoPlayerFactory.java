// Stand-in for ExoPlayerFactory, which ExoPlayer 2.14.2 no longer has: hands on to
// SimpleExoPlayer.Builder, so the caller gets a real player. That player expects every call on its
// application thread, and RadiophonyService prepares it in an AsyncTask, so the player returned
// here posts prepare(MediaSource) to its application looper; the task's setPlayWhenReady, posted
// to the same looper once the task ends, still runs after it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl);
        return new SimpleExoPlayer(builder) {
            private final Handler handler = new Handler(getApplicationLooper());

            @Override
            public void prepare(MediaSource mediaSource) {
                handler.post(() -> super.prepare(mediaSource));
            }
        };
    }
}
