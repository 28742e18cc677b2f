// Stand-in for ExoPlayerFactory, which ExoPlayer 2.14.2 no longer has: hands on to
// SimpleExoPlayer.Builder, so the caller gets a real player. As the players of the factory's days
// did, it only warns when used off its thread (RadiophonyService prepares it in an AsyncTask).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector,
                                                    LoadControl loadControl) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        player.setThrowsWhenUsingWrongThread(false);
        return player;
    }
}
