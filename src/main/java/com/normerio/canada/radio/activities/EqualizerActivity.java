/*
 * Builds one label and one seek bar for each band of an Equalizer on the player's audio session,
 * and maps each bar's position straight onto that band's level. The equalizer is created and
 * enabled in onCreate, changed only by the bar listeners, and released in onDestroy, so it lasts
 * exactly as long as the screen.
 */
package com.normerio.canada.radio.activities;

import android.graphics.Color;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.normerio.canada.radio.R;
import com.normerio.canada.radio.services.RadiophonyService;

/**
 * One control per band of an equalizer on the player's audio session; moving a control sets that
 * band's level.
 */
public class EqualizerActivity extends AppCompatActivity {

    Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle(getResources().getString(R.string.settitle_equalizer));

        // Session 0 is the output mix, used until the service has created its player.
        int session = RadiophonyService.exoPlayer == null ? 0 : RadiophonyService.exoPlayer.getAudioSessionId();
        // Priority 0 is the first argument. The session is read only once, when the screen opens.
        equalizer = new Equalizer(0, session);
        equalizer.setEnabled(true);

        LinearLayout bands = findViewById(R.id.bands);
        // The range is in millibels. Example with a range of -1500 to 1500: the bar's max is 3000,
        // the starting progress is 1500 (level 0), and progress 2000 sets +500.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short thisBand = band;
            TextView label = new TextView(this);
            label.setTextColor(Color.WHITE);
            // getCenterFreq returns milliHertz, so dividing by 1000 gives whole Hertz.
            label.setText((equalizer.getCenterFreq(band) / 1000) + " Hz");
            bands.addView(label);

            SeekBar seekBar = new SeekBar(this);
            seekBar.setMax(maxLevel - minLevel);
            // Starts flat, at level 0.
            seekBar.setProgress(-minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress starts at 0, so adding minLevel shifts it back into the band range.
                    // The cast fits because both ends of that range are shorts.
                    equalizer.setBandLevel(thisBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bands.addView(seekBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native effect created in onCreate.
        equalizer.release();
    }
}
