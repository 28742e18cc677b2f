/*
 * Puts the app's static state back to a fresh start before each test, registers a pass-through MP3
 * decoder, and gives the test classes helpers for waiting, reading text views and fetching the
 * station list from the server named by the radio.trend.api system property. reset() is meant to
 * run first in each test, because the app's singletons and Constant fields persist across
 * Robolectric tests in one JVM. until() advances both the main looper's fake clock and real time,
 * so work on background threads can finish. trendList() and station() query the server again on
 * every call, so they see changes the app has made.
 */
package com.normerio.canada.radio;

import static org.junit.Assert.fail;

import android.media.MediaFormat;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.services.RadiophonyService;
import com.normerio.canada.radio.utility.AdPreference;
import com.normerio.canada.radio.utility.ListPreference;
import com.normerio.canada.radio.utility.MyPreference;
import com.normerio.canada.radio.utility.SleepCounter;
import com.squareup.picasso.PicassoProvider;
import com.vodyasov.amr.AudiostreamMetadataManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Shared test set-up: the app's static state back to a fresh start, waiting, the stand-in server. */
public final class Support {

    /**
     * Read once when the class loads; if the property is unset this is null, and trendList() then
     * builds the URL "null/radiocanada/...", which has no protocol and throws
     * MalformedURLException.
     */
    static final String SERVER = System.getProperty("radio.trend.api");

    /** The app keeps its state in statics, which outlive a Robolectric test: start each test afresh. */
    public static void reset() throws Exception {
        // Released before the field is nulled, so the previous test's player does not keep its
        // resources once nothing refers to it.
        if (RadiophonyService.exoPlayer != null) {
            RadiophonyService.exoPlayer.release();
            RadiophonyService.exoPlayer = null;
        }
        AudiostreamMetadataManager.getInstance().setUri(null).start();
        // Fields are found by name through reflection: renaming any of them in the app makes
        // getDeclaredField throw NoSuchFieldException and every test's set-up fail.
        setStatic(MyPreference.class, "instance");
        setStatic(ListPreference.class, "instance");
        setStatic(AdPreference.class, "instance");
        // LocalBroadcastManager caches its singleton here, and with it the receivers that earlier
        // tests' activities registered; clearing it drops them.
        setStatic(LocalBroadcastManager.class, "mInstance");
        setStatic(RadiophonyService.class, "service");
        setStatic(RadiophonyService.class, "station");
        setStatic(RadiophonyService.class, "stationTrend");
        Constant.IS_PLAYING = false;
        Constant.CURRENT_POSITION = 0;
        Constant.RADIO_STATION_NAME = Constant.ARTIST_NAME = Constant.ALBUM_NAME = null;
        Constant.IMAGE_URL = Constant.STREAMING_URL = null;
        // Set again on each reset because one test points TREND_API elsewhere, and the app reads
        // the server address from this field.
        Constant.TREND_API = SERVER;
        SleepCounter.timer_finished = SleepCounter.counterIsLaunched = false;
        SleepCounter.context = null;
        AppController.THIS_EMULATOR = AppController.THIS_GOOGLE_ISP = false;
        // Registering Picasso's provider gives Picasso the application context it needs before any
        // image load.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The host has no audio decoder: give it one that passes the MP3 data through.
        MediaFormat mp3 = new MediaFormat();
        mp3.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        // The codec name must equal the one passed to addDecoder below, or no decoder is bound to
        // this MP3 codec entry.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(mp3).build()).build());
        // Input and output buffers are each 64 KiB; the lambda copies each input buffer into the
        // output unchanged, so the decoded output is the encoded bytes.
        ShadowMediaCodec.addDecoder("test.mp3.decoder",
                new ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024, (in, out) -> out.put(in)));
    }

    /**
     * Setting a field with a null receiver works only for static fields, and a primitive field
     * would make set(null, null) throw IllegalArgumentException.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, its clock and the real threads until done holds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 50 ms of looper time and a 20 ms real sleep, about 50 s of fake
        // clock and 20 s of wall time before the test fails. The condition is checked before each
        // advance, so a condition already true returns without moving the clock.
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            // Idling the looper runs the tasks that come due; the real sleep gives network and
            // player threads time to post their results.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Throws ClassCastException when the view is not a TextView and NullPointerException when
     * parent has no view with this id.
     */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The stand-in server's trend list, as the app parses it. */
    public static TrendModel[] trendList() throws Exception {
        // A fresh request on each call, so counts the app has raised on the server show up;
        // try-with-resources closes the stream on success and on failure.
        try (InputStream in = new URL(SERVER + "/radiocanada/index.php/endpoint/trend/all").openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), TrendModel[].class);
        }
    }

    /**
     * Returns the first entry in server order whose URL ends in ".m3u8" when hls is true, or the
     * first that does not when it is false; AssertionError if none matches.
     */
    public static TrendModel station(boolean hls) throws Exception {
        for (TrendModel model : trendList()) {
            if (model.getRadio().getRadioUrl().endsWith(".m3u8") == hls) {
                return model;
            }
        }
        throw new AssertionError("no such station");
    }
}
