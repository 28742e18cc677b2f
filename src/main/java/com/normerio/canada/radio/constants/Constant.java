package com.normerio.canada.radio.constants;

/**
 * Playback state shared by the screens and the radio service, the service actions, and the
 * addresses of the servers the app calls.
 */
public class Constant {

    public static boolean is_destroy = false;
    public static boolean HOME_PRESSED = false;
    public static boolean STOP = false;
    public static boolean IS_PLAYING = false;
    public static int CURRENT_POSITION = 0;

    public static String RADIO_STATION_NAME;
    public static String ARTIST_NAME;
    public static String ALBUM_NAME;
    public static String IMAGE_URL;
    public static String STREAMING_URL;

    public static final String ACTION_ENABLE_STICKING = "com.normerio.canada.radio.ENABLE_STICKING";
    public static final String ACTION_DISABLE_STICKING = "com.normerio.canada.radio.DISABLE_STICKING";

    /** Placeholder: no real Last.fm key ships with the app. */
    public static final String LAST_FM_KEY = "YOUR_LAST_FM_KEY";

    /** Base addresses of the trend API and Last.fm; the system properties point them elsewhere. */
    public static String TREND_API = System.getProperty("radio.trend.api", "https://api.radio.example");
    public static String LAST_FM_API = System.getProperty("radio.lastfm.api", "http://ws.audioscrobbler.com");
}
