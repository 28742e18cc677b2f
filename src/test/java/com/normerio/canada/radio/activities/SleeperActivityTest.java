/*
 * Checks SleeperActivity and SleepCounter: picking a duration by dragging the wheels, starting and
 * cancelling the countdown, a countdown restarted after a time change, and what happens at zero.
 * The countdown's state lives in SleepCounter statics, which reset() clears, so a second
 * SleeperActivity sees the countdown the first one started. Time is advanced only through the main
 * looper's fake clock. At zero the app is expected to call System.exit, which the last test
 * catches with a SecurityManager so the JVM keeps running.
 */
package com.normerio.canada.radio.activities;

import static com.normerio.canada.radio.Support.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normerio.canada.radio.R;
import com.normerio.canada.radio.Support;
import com.normerio.canada.radio.utility.SleepCounter;

import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class SleeperActivityTest {

    @Before
    public void setUp() throws Exception {
        Support.reset();
    }

    /** Drags the finger up over the wheel by the given number of 40dp items. */
    private static void drag(View wheel, int items) {
        // Distances are in dp converted to pixels. At density 1 with items = 5, y goes from 150
        // through 50 to -50, above the view, which still counts as the drag. Every event shares
        // one timestamp.
        float density = wheel.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = 150 * density, end = y - items * 40 * density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, (y + end) / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, end, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, end, 0));
    }

    @Test
    public void wheelsPickADurationAndSetStartsTheCountdownThatCancelResets() {
        SleeperActivity sleeper = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        View button = sleeper.findViewById(R.id.btnSetCancel);
        // With both wheels untouched, Set refuses and asks for a duration.
        button.performClick();
        assertEquals("Please select duration", ShadowToast.getTextOfLatestToast());

        // Two wheels moved by 1 and 5 items; 2.1 s later the display reads 00:01:03, which fits
        // 1:05 counted down by two one-second ticks.
        drag(sleeper.findViewById(R.id.p2), 1);
        drag(sleeper.findViewById(R.id.p3), 5);
        button.performClick();
        assertEquals("Cancel", text(sleeper.getWindow().getDecorView(), R.id.btnSetCancel));
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertEquals("00:01:03", text(sleeper.getWindow().getDecorView(), R.id.tvSleeperTime));

        // A new screen finds the countdown still running, so its button is Cancel. After
        // cancelling, the time reads zero and stays at zero two minutes later, so nothing is still
        // ticking.
        sleeper = Robolectric.buildActivity(SleeperActivity.class).setup().get();
        sleeper.findViewById(R.id.btnSetCancel).performClick();
        assertEquals("Set", text(sleeper.getWindow().getDecorView(), R.id.btnSetCancel));
        assertEquals("00:00:00", text(sleeper.getWindow().getDecorView(), R.id.tvSleeperTime));
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals("00:00:00", text(sleeper.getWindow().getDecorView(), R.id.tvSleeperTime));
    }

    @Test
    public void aChangedTimeRestartsTheCountdownOnceAndItStillEnds() {
        // SleepCounter reads this static context, and reset() set it to null.
        SleepCounter.context = RuntimeEnvironment.getApplication();
        long start = SystemClock.uptimeMillis();
        // The time-changed flag is set right after construction, and running one main-looper task
        // at a time must still reach timer_finished after exactly 1000 ms of the looper's clock.
        new SleepCounter(1000, 500).timeChanged = true;
        // At most 10 tasks, so a countdown that restarts without end fails the assertion instead
        // of looping forever.
        for (int i = 0; i < 10 && !SleepCounter.timer_finished; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(SleepCounter.timer_finished);
        assertEquals(1000, SystemClock.uptimeMillis() - start);
    }

    @Test
    public void atZeroThePlayerAndTheTrendScreenEndTheApp() throws Exception {
        for (Class<? extends Activity> type : Arrays.asList(PlayerActivity.class, TrendActivity.class)) {
            // Reset for each screen, since the first pass leaves the countdown and a finished
            // screen in statics.
            Support.reset();
            Activity screen = Robolectric.buildActivity(type, new Intent().putExtra("from", "play")).setup()
                    .pause().resume().get();
            // A resume replaces the sleep-timer receiver: one broadcast, one answer.
            ShadowLog.clear();
            // sendBroadcastSync delivers on this thread at once; the player listens for its own
            // timer action, the trend screen for HomeActivity's.
            LocalBroadcastManager.getInstance(screen).sendBroadcastSync(
                    new Intent(type == PlayerActivity.class ? PlayerActivity.MESSAGE_TIMER : HomeActivity.COPA_MESSAGE));
            assertEquals(1, ShadowLog.getLogsForTag("finish!").size());
            SleepCounter.context = RuntimeEnvironment.getApplication();
            // A fresh 1000 ms countdown, which the two seconds of idling below run to zero.
            new SleepCounter(1000, 500);
            // checkPermission allows everything, including removing this manager afterwards;
            // checkExit throws instead, so System.exit does not end the JVM and its status is
            // carried in the message.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                fail("the app did not end");
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            } finally {
                // Removed even when an assertion fails, so later tests can exit normally.
                System.setSecurityManager(null);
            }
            assertTrue(screen.isFinishing());
        }
    }
}
