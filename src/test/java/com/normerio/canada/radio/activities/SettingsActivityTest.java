/*
 * Checks that SettingsActivity's push switch stores a count in MyPreference and that the ad banner
 * is hidden when no ad is served. Its equalizer and sleep-timer entries must open their screens,
 * with a delay while ads are on and at once when AppController.THIS_GOOGLE_ISP is true. A second
 * test checks that EqualizerActivity lays out a level control for each band and that moving one
 * sets that band's level.
 */
package com.normerio.canada.radio.activities;

import static com.normerio.canada.radio.Support.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import com.normerio.canada.radio.AppController;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.Support;
import com.normerio.canada.radio.utility.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11, 12 and 18: settings, the equalizer, and screens that open though no ad is served. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    @Test
    public void pushSwitchStoresTheCountAndEntriesOpenWithoutAnAd() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch push = settings.findViewById(R.id.switch_push);
        // The switch starts on after reset; turning it off stores 0 and turning it on stores 1.
        assertTrue(push.isChecked());
        push.setChecked(false);
        assertEquals(0, MyPreference.getInstance(settings).getCount());
        push.setChecked(true);
        assertEquals(1, MyPreference.getInstance(settings).getCount());

        View banner = settings.findViewById(R.id.adView);
        // The ad request ends on its own time, so the test polls until the banner is gone.
        until(() -> banner.getVisibility() == View.GONE);

        settings.findViewById(R.id.tv_equalizer).performClick();
        // The screen is not started in the click itself, so the test waits for it to be queued.
        until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.tv_sleep_timer).performClick();
        until(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(SleeperActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Each click started one screen and nothing else was queued.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // With ads off, an entry opens its screen at once.
        AppController.THIS_GOOGLE_ISP = true;
        // No waiting here: with ads off the screen must be queued by the click itself.
        settings.findViewById(R.id.tv_equalizer).performClick();
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachBandHasAControlThatSetsItsLevel() {
        EqualizerActivity equalizer = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        LinearLayout bands = equalizer.findViewById(R.id.bands);
        // Two children per band; child 3 being the SeekBar of band 1 shows each band's bar is the
        // second child of its pair.
        assertEquals(2 * equalizer.equalizer.getNumberOfBands(), bands.getChildCount());
        SeekBar second = (SeekBar) bands.getChildAt(3);
        // The host's equalizer reports a level range of [0, 0]: widen the control to move it.
        second.setMax(100);
        second.setProgress(40);
        // The level is the bar's progress plus the range's lower bound: 40 + 0 = 40 with the
        // host's [0, 0] range.
        assertEquals(40 + equalizer.equalizer.getBandLevelRange()[0], equalizer.equalizer.getBandLevel((short) 1));
    }
}
