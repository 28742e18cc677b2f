/*
 * Runs the full-screen radio player. On create it binds the views, loads a banner ad, picks a
 * station list from the "from" extra, and draws artwork, the favourite star and the play state
 * from shared Constant fields. Playback lives in RadiophonyService and the notification in
 * Notification_Service. This screen writes Constant.CURRENT_POSITION, STREAMING_URL, IMAGE_URL,
 * RADIO_STATION_NAME and IS_PLAYING, then starts those services again so they can pick up the new
 * values. Stream titles from AudiostreamMetadataManager fill the artist and album lines and start
 * a track artwork lookup. A global play/pause broadcast, a local sleep-timer broadcast and
 * call-state changes all lead into the same pause and resume steps.
 */
package com.normerio.canada.radio.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normerio.canada.radio.AppController;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.constants.Constant;
import com.normerio.canada.radio.model.Model_Stations;
import com.normerio.canada.radio.model.TrendModel;
import com.normerio.canada.radio.services.Notification_Service;
import com.normerio.canada.radio.services.RadiophonyService;
import com.normerio.canada.radio.utility.GDPR;
import com.normerio.canada.radio.utility.ListPreference;
import com.normerio.canada.radio.utility.MyPreference;
import com.normerio.canada.radio.utility.SleepCounter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.jackandphantom.blurimage.BlurImage;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vodyasov.amr.AudiostreamMetadataManager;
import com.vodyasov.amr.OnNewMetadataListener;
import com.vodyasov.amr.UserAgent;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so the five player buttons share the single switch in
 * onClick. All cross-screen state, such as the current position, URLs and the playing flag, is
 * kept in static Constant fields, not in this instance.
 */
public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Context-wide receiver created in RegisterReciever during onCreate and unregistered in
     * onDestroy; the two calls must stay paired.
     */
    PlayPause reciever_playpause;
    /**
     * Action string that a sender must use, exactly, for PlayPause to receive the broadcast and
     * toggle playback.
     */
    public static String RECIEVER_NOTI_PLAYPAUSE = "hello1";
    Toolbar toolbar;

    ImageView iv_station, iv_background;
    TextView tv_station_name, tv_artist, tv_album;
    ImageView iv_playpause, iv_forward, iv_backward, iv_fav, iv_alarm;

    /**
     * Stations for the "play", "fav" and default modes. It is never assigned in "trend" mode and
     * stays null there, where trendModelList is used.
     */
    List<Model_Stations> list_stations;
    /**
     * Assigned only in "fav" and default modes. When it is null, SetMusicData takes the trend
     * branch, and AlbumArtParsing does not apply fetched artwork.
     */
    Model_Stations station;
    TrendModel stationTrend;
    List<TrendModel> trendModelList;

    /**
     * Local sleep-timer receiver. onResume replaces it with a new instance every time.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    /**
     * Action for the local sleep-timer broadcast that SleeperTimeBroadcast listens for.
     */
    public static String MESSAGE_TIMER = "player";

    /**
     * Sets the shared is_destroy flag after the normal back handling. init and SetListeners clear
     * it again when the player is created next time.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        Constant.is_destroy = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player);
        // The order matters. init must run first because every later step uses the views it finds.
        // GetStationList must run before SetMusicData, which picks its branch from station and
        // trendModelList.
        init();
        LoadAd();
        SetToolBar();
        RegisterReciever();
        GetStationList();
        SetListeners();
        SetMusicData();

        // The call-state listener registered here is removed with LISTEN_NONE in onDestroy.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null)
        {
          manager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.is_destroy = true;
        // Unregisters the PlayPause receiver registered in onCreate. A second unregister of the
        // same receiver would throw, so this is the only place it is removed.
        unregisterReceiver(reciever_playpause);
        // Stops the call-state listener and the metadata reading, which hold this activity.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null)
        {
            manager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        AudiostreamMetadataManager.getInstance().stop();
    }

    /**
     * Refreshes the sleep-timer receiver each time the screen comes to the front, and clears
     * HOME_PRESSED.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The receiver of the previous resume is replaced, not added to.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        Constant.HOME_PRESSED = false;

        // The new receiver is registered only when the stored count is 1. Otherwise it is left
        // unregistered, and the unregister call on the next resume finds nothing to remove.
        if(MyPreference.getInstance(this).getCount() == 1) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast,
                    new IntentFilter(MESSAGE_TIMER));
        }
    }



    /**
     * Looks up every view the other methods use. It must run before any of them, or those fields
     * stay null.
     */
    public void init() {

        toolbar = findViewById(R.id.toolbar);
        iv_station = findViewById(R.id.iv_station);
        iv_background = findViewById(R.id.iv_background);
        tv_station_name = findViewById(R.id.tv_station_name);
        tv_artist = findViewById(R.id.tv_artist);
        iv_playpause = findViewById(R.id.iv_playupause);
        iv_forward = findViewById(R.id.iv_forward);
        iv_backward = findViewById(R.id.iv_backward);
        iv_fav = findViewById(R.id.iv_fav);
        iv_alarm = findViewById(R.id.iv_alarm);
        tv_album = findViewById(R.id.tv_album);

        // Marks the player as alive for code that reads the shared is_destroy flag.
        Constant.is_destroy = false;
    }

    /**
     * Installs the toolbar as the action bar with a white title and a back icon.
     */
    public void SetToolBar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitleTextColor(Color.WHITE);

        // Sends the toolbar arrow through onBackPressed, so it also sets is_destroy, just as the
        // system back key does.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        // getSupportActionBar returns the toolbar set two lines above, so it is not null here.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * Routes all five controls to this activity's onClick. It also clears is_destroy, which init
     * has already cleared.
     */
    public void SetListeners() {
        iv_playpause.setOnClickListener(this);
        iv_alarm.setOnClickListener(this);
        iv_backward.setOnClickListener(this);
        iv_forward.setOnClickListener(this);
        iv_fav.setOnClickListener(this);

        Constant.is_destroy = false;
    }

    /**
     * Chooses where the station data comes from, based on the required "from" extra. With no
     * extra, intent_from is null and the first equalsIgnoreCase call throws a
     * NullPointerException.
     */
    public void GetStationList() {

        String intent_from = getIntent().getStringExtra("from");

        // "play" shows the artist, album and station name last stored in Constant and leaves
        // station and trendModelList null. SetMusicData then returns at once, before starting any
        // metadata reading.
        if(intent_from.equalsIgnoreCase("play")) {
            list_stations = ListPreference.getInstance(this).getList(this);
            tv_artist.setText(Constant.ARTIST_NAME);
            tv_album.setText(Constant.ALBUM_NAME);
            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            Constant.STOP = true;

            Log.d("hello","null");
        }
        else if(intent_from.equalsIgnoreCase("fav")) {
            // "fav" takes the station the service is playing now and pairs it with the saved
            // favourites list.
            station = RadiophonyService.getInstance().getPlayingRadioStation();
            list_stations = MyPreference.getInstance(this).getFavorites(this);
        }
        else if(intent_from.equalsIgnoreCase("trend")) {
            // "trend" takes the service's current TrendModel and the stored trend list, and leaves
            // station and list_stations null.
            stationTrend = RadiophonyService.getInstance().getPlayingRadioStationTrend();
            trendModelList = ListPreference.getInstance(this).getListTrend(this);
        }
        else {
            // Any other value behaves like "fav" but uses the general stored station list.
            station = RadiophonyService.getInstance().getPlayingRadioStation();
            list_stations = ListPreference.getInstance(this).getList(this);
        }
    }
    /**
     * Read once when the activity is constructed. SetMetaData compares it against KITKAT to decide
     * whether to read stream metadata.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;

    /**
     * Redraws the play icon, station artwork, blurred background and favourite star from
     * Constant.IMAGE_URL and Constant.CURRENT_POSITION, then starts metadata for
     * Constant.STREAMING_URL. An empty or missing list returns before any view changes. In the
     * paused branches it also asks the service to pause, so the screen and the player agree.
     */
    public void SetMusicData() {

        // isFavorite takes a Model_Stations, so the trend branch copies name, image and radio URL
        // from the TrendModel's radio into this object before checking.
        Model_Stations stationFavMap = new Model_Stations();

        // station is null in "trend" mode and also in "play" mode. In "play" mode trendModelList
        // is null too, so the next check returns.
        if(station == null)
        {
            if (trendModelList == null || trendModelList.size() == 0)
            {
                return;
            }
            else
            {
                if (Constant.IS_PLAYING)
                {
                    // CURRENT_POSITION must be a valid index into trendModelList. An index past
                    // the end throws here.
                    stationFavMap.setName(trendModelList.get(Constant.CURRENT_POSITION).getRadio().getName());
                    stationFavMap.setImage_url(trendModelList.get(Constant.CURRENT_POSITION).getRadio().getImageUrl());
                    stationFavMap.setRadioUrl(trendModelList.get(Constant.CURRENT_POSITION).getRadio().getRadioUrl());

                    iv_playpause.setImageResource(R.drawable.pause_btn);
                    // In this playing trend branch both views load the image directly, so the
                    // background is not blurred.
                    Picasso.get().load(Constant.IMAGE_URL).into(iv_station);
                    Picasso.get().load(Constant.IMAGE_URL).into(iv_background);

                    if (MyPreference.getInstance(this).isFavorite(stationFavMap))
                    {
                        iv_fav.setImageResource(R.drawable.star_fill);
                    }
                    else
                    {
                        iv_fav.setImageResource(R.drawable.star);
                    }
                    SetMetaData(Constant.STREAMING_URL);
                }
                else
                {
                    // When not playing, the icon shows play and the service is told to pause, even
                    // if it is already paused.
                    iv_playpause.setImageResource(R.drawable.play_btn);
                    RadiophonyService.getInstance().pause();

                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            iv_station.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            // The background gets a copy of the artwork blurred at intensity 20
                            // through BlurImage.
                            Bitmap bl = BlurImage.with(getApplicationContext()).load(bitmap).intensity(20).Async(true).getImageBlur();
                            iv_background.setImageBitmap(bl);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    if (MyPreference.getInstance(this).isFavorite(stationFavMap)) {
                        iv_fav.setImageResource(R.drawable.star_fill);
                    } else {
                        iv_fav.setImageResource(R.drawable.star);
                    }

                    SetMetaData(Constant.STREAMING_URL);
                }
            }
        }
        else
        {
            // Here station is set and list_stations comes from the "fav" or default source. An
            // empty list leaves the screen untouched.
            if (list_stations.size() == 0)
            {
                return;
            }
            else
            {
                if(Constant.IS_PLAYING)
                {
                    iv_playpause.setImageResource(R.drawable.pause_btn);
                    // Playing branch: pause icon, then the artwork loads into the station view
                    // through a Target.
                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            iv_station.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            // If the blur throws, the background falls back to setImageURI with
                            // the artwork URL parsed as a Uri.
                            try {
                                Bitmap bl = BlurImage.with(PlayerActivity.this).load(bitmap).intensity(20).Async(true).getImageBlur();
                                iv_background.setImageBitmap(bl);

                            } catch (Exception e) {
                                e.printStackTrace();
                                iv_background.setImageURI(Uri.parse(Constant.IMAGE_URL));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    // The star compares the list entry at CURRENT_POSITION. AddFavourite instead
                    // builds its model from the Constant fields.
                    if (MyPreference.getInstance(this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
                        iv_fav.setImageResource(R.drawable.star_fill);
                    } else {
                        iv_fav.setImageResource(R.drawable.star);
                    }

                    // Starts or restarts title reading for the current stream URL after the
                    // artwork requests are queued.
                    SetMetaData(Constant.STREAMING_URL);
                }
                else
                {
                    // Paused branch: same drawing as above, but with the play icon and an explicit
                    // pause request to the service.
                    iv_playpause.setImageResource(R.drawable.play_btn);
                    RadiophonyService.getInstance().pause();

                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            iv_station.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                            try {
                                Bitmap bl = BlurImage.with(PlayerActivity.this).load(bitmap).intensity(20).Async(true).getImageBlur();
                                iv_background.setImageBitmap(bl);

                            } catch (Exception e) {
                                e.printStackTrace();
                                iv_background.setImageURI(Uri.parse(Constant.IMAGE_URL));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });

                    if (MyPreference.getInstance(this).isFavorite(list_stations.get(Constant.CURRENT_POSITION))) {
                        iv_fav.setImageResource(R.drawable.star_fill);
                    } else {
                        iv_fav.setImageResource(R.drawable.star);
                    }

                    SetMetaData(Constant.STREAMING_URL);
                }
            }
        }
    }

    /**
     * Inflates the share menu and attaches the share action to its item. Returning true makes the
     * menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.sharemenu,menu);
        menu.findItem(R.id.action_share).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                int id = menuItem.getItemId();
                if(id == R.id.action_share)
                {
                    Share();
                }
                // Returning false means the click is not marked as consumed, so the menu keeps its
                // usual dispatch after Share runs.
                return false;
            }
        });
        return true;
    }

    public void Share()
    {
        String radioName = tv_station_name.getText().toString();
        String artistalbum =  tv_artist.getText().toString() + " - " + tv_album.getText().toString();

        String msg = " I am Listening to "+artistalbum+" on "+radioName;
        String msg2 = ".You too can listen by using this app: " + "https://play.google.com/store/apps/details?id=com.normerio.canada.radio";

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg+msg2);
        // Wraps the send intent in a chooser, so the user picks the target app each time.
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Registers with the context, not LocalBroadcastManager, so app-wide broadcasts with
     * RECIEVER_NOTI_PLAYPAUSE reach this activity while it exists.
     */
    public void RegisterReciever() {
        reciever_playpause = new PlayPause();
        registerReceiver(reciever_playpause, new IntentFilter(RECIEVER_NOTI_PLAYPAUSE));
    }

    /**
     * Above KITKAT (API 20 and up), it points the shared AudiostreamMetadataManager at the stream,
     * and each new title updates the screen. On KITKAT and below, it shows the station name from
     * list_stations at CURRENT_POSITION and blanks the artist and album lines.
     */
    public void SetMetaData(String streamurl) {

        if(currentapiVersion > Build.VERSION_CODES.KITKAT)
        {
            Uri uri = Uri.parse(streamurl);

            OnNewMetadataListener onNewMetadataListener = new OnNewMetadataListener() {
                @Override
                public void onNewStreamTitle(String url, String title) {

                    Log.d("title2", title);
                    // The address pattern is applied only when "http" appears. Otherwise only the
                    // marker is removed.
                    if (title.contains("http")) {
                        title = title.replaceAll("https?://\\S+\\s?", "");
                        Log.d("title", title);
                        if (title.contains("StreamUrl=")) {
                            title = title.replace("StreamUrl=", "");
                            Log.d("title1", title);
                        }
                    } else if (title.contains("StreamUrl=")) {
                        title = title.replace("StreamUrl=", "");
                    }

                    // Titles that arrive while paused are ignored, so the text lines keep their
                    // last values.
                    if (Constant.IS_PLAYING) {
                        tv_station_name.setText(Constant.RADIO_STATION_NAME);
                        // Asks Notification_Service to refresh with ACTION_ENABLE_STICKING, the
                        // same request this class sends after every state change.
                        Intent noti = new Intent(PlayerActivity.this, Notification_Service.class);
                        noti.setAction(Constant.ACTION_ENABLE_STICKING);
                        startService(noti);
                        // Splits at the first hyphen and keeps the surrounding spaces. "Artist -
                        // Song - Live" gives artist "Artist " and album " Song - Live". A title
                        // with no hyphen clears both lines, skips the artwork lookup and leaves
                        // the Constant values as they were.
                        if (title.contains("-")) {
                            String artist_name = title.substring(0, title.indexOf('-'));
                            String album_name = title.substring(title.indexOf('-') + 1, title.length());

                            // Stored in Constant so the "play" entry path of GetStationList can
                            // show them again later.
                            Constant.ARTIST_NAME = artist_name;
                            Constant.ALBUM_NAME = album_name;

                            tv_artist.setText(artist_name);
                            tv_album.setText(album_name);

                            try {

                                // Fetches track artwork for the split names. The encoding
                                // exception cannot really occur, because Java guarantees UTF-8.
                                AlbumArtParsing(artist_name, album_name);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        } else {
                            tv_artist.setText("");
                            tv_album.setText("");
                        }

                    }
                }

                // Header and decode-error callbacks are ignored. Only stream titles matter here.
                @Override
                public void onNewHeaders(String url, List headers_names, List headers_values, List extra_keys, List extra_values, List decode_errors) {
                }
            };

            // Configures the shared manager with this URI, listener and a Windows Media Player
            // user agent, then starts it. onDestroy stops it.
            AudiostreamMetadataManager.getInstance().setUri(uri)
                    .setOnNewMetadataListener(onNewMetadataListener)
                    .setUserAgent(UserAgent.WINDOWS_MEDIA_PLAYER)
                    .start();
        }
        else
        {
            // Reads list_stations, which is null in "trend" mode, so this older-API path expects
            // the list modes.
            tv_station_name.setText(list_stations.get(Constant.CURRENT_POSITION).getStation_name());
            tv_artist.setText("");
            tv_album.setText("");
        }
    }

    /**
     * Looks up artwork for the given artist and track via track.getinfo under
     * Constant.LAST_FM_API. On success it reads track.album.image[2]["#text"]. If that text is
     * non-empty and station is set, it stores it in Constant.IMAGE_URL, reloads both images and
     * refreshes the notification. A JSON error reloads the existing IMAGE_URL instead, and an HTTP
     * failure changes nothing.
     */
    private void AlbumArtParsing(String artist_name, String album_name) throws UnsupportedEncodingException
    {

        // Values are trimmed, then form-encoded. " Song & More" becomes "Song+%26+More", with
        // spaces as '+' and '&' as %26, so they cannot break the query string.
        String encodedArtist = URLEncoder.encode(artist_name.trim(), "UTF-8");
        String encodedTrack = URLEncoder.encode(album_name.trim(), "UTF-8");

        String API_URL = Constant.LAST_FM_API + "/2.0/?method=track.getinfo&api_key="+ Constant.LAST_FM_KEY +"&artist=" + encodedArtist + "&track=" + encodedTrack + "&format=json";
        // The logged URL leaves out the API key
        String LOG_URL = Constant.LAST_FM_API + "/2.0/?method=track.getinfo&api_key=***&artist=" + encodedArtist + "&track=" + encodedTrack + "&format=json";
        System.out.println("---apiUrl----" + LOG_URL);
        Log.d("apiUrl", LOG_URL);
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Sent as a POST, with all parameters in the URL query and no body parameters.
        httpClient.post(API_URL, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int StatusCode, Header[] headers, String s)
            {
                System.out.println("----response album art 111----" + s);

                try {
                    JSONObject jsonResponse = new JSONObject(s);
                    // Takes the "track" object as JSON text and parses it again. A response with
                    // no "track" key throws JSONException and goes to the fallback below.
                    String trackStr = jsonResponse.getString("track");
                    JSONObject jsonTrack = new JSONObject(trackStr);

                    // This is a substring test on the raw track text, so "album" anywhere in it
                    // passes. If there is no real "album" key, getString then throws and the
                    // fallback runs.
                    if (trackStr.contains("album"))
                    {
                        String albumStr = jsonTrack.getString("album");
                        JSONObject jsonAlbum = new JSONObject(albumStr);
                        // Uses the third entry of the image array. An array with fewer than three
                        // entries throws JSONException, which leads to the fallback.
                        String imageName = jsonAlbum.getJSONArray("image").getJSONObject(2).getString("#text");

                        // Artwork is applied only in the list modes, where station is set. An
                        // empty image name keeps the current artwork.
                        if(station != null && !imageName.isEmpty())
                        {
                            Constant.IMAGE_URL = imageName;

                            Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    iv_station.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });

                            Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    try {
                                        Bitmap bl = BlurImage.with(PlayerActivity.this).load(bitmap).intensity(20).Async(true).getImageBlur();
                                        iv_background.setImageBitmap(bl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        iv_background.setImageURI(Uri.parse(Constant.IMAGE_URL));
                                    }
                                }

                                @Override
                                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }
                            });

                            Constant.IMAGE_URL = imageName;

                            // Restarts the notification refresh once IMAGE_URL holds the new
                            // artwork address.
                            Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                            intent.setAction(Constant.ACTION_ENABLE_STICKING);
                            startService(intent);
                        }
                        System.out.println("----response album art----" + imageName);
                    }
                } catch (JSONException exception) {

                    // Fallback for malformed or unexpected JSON: reload the artwork already in
                    // IMAGE_URL, blur it into the background, refresh the notification and print
                    // the exception.
                    Picasso.get().load(Constant.IMAGE_URL).into(iv_station);

                    Picasso.get().load(Constant.IMAGE_URL).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {


                            try {
                                Bitmap bl = BlurImage.with(PlayerActivity.this).load(bitmap).intensity(20).Async(true).getImageBlur();
                                iv_background.setImageBitmap(bl);
                            } catch (Exception e) {
                                e.printStackTrace();
                                iv_background.setImageURI(Uri.parse(Constant.IMAGE_URL));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                    Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);
                    exception.printStackTrace();

                }
            }

            // A failed request is dropped silently, and the current artwork stays.
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
            }
        });
    }


    /**
     * Sends each control to its handler by view id. Ids that are not listed do nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_alarm:
                SetAlarm();
                break;
            case R.id.iv_backward:
                SetPrevious();
                break;
            case R.id.iv_fav:
                AddFavourite();
                break;
            case R.id.iv_forward:
                SetNext();
                break;
            case R.id.iv_playupause:
                HandlePlayPause();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the banner only when AppController.THIS_GOOGLE_ISP is false. The view is shown when an
     * ad loads and hidden when it fails.
     */
    public void LoadAd() {
        if (!AppController.THIS_GOOGLE_ISP) {

            // Initializes the ads SDK with the app id from resources before the first request.
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.aplication_App_id));
            final AdView mAdView = findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    mAdView.setVisibility(View.GONE);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
            // The request comes from GDPR.getAdRequest, which builds it for this activity.
            mAdView.loadAd(GDPR.getAdRequest(PlayerActivity.this));
        }
    }

    /**
     * Toggles by Constant.IS_PLAYING. Pausing stops the service, shows the play icon, clears the
     * flag and refreshes the notification. Resuming shows the pause icon, restarts metadata
     * reading, sets the flag, starts RadiophonyService and then refreshes the notification. The
     * flag changes before the service starts are requested.
     */
    public void HandlePlayPause() {

        if (Constant.IS_PLAYING)
        {
            RadiophonyService.getInstance().pause();
            iv_playpause.setImageResource(R.drawable.play_btn);
            Constant.IS_PLAYING = false;

            Intent noti = new Intent(PlayerActivity.this, Notification_Service.class);
            noti.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(noti);

        } else {
            iv_playpause.setImageResource(R.drawable.pause_btn);
            SetMetaData(Constant.STREAMING_URL);
            Constant.IS_PLAYING = true;
            Intent inexoPlayer = new Intent(PlayerActivity.this, RadiophonyService.class);
            inexoPlayer.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(inexoPlayer);

            Intent noti = new Intent(PlayerActivity.this, Notification_Service.class);
            noti.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(noti);
        }
    }


    /**
     * Opens SleeperActivity, where the sleep timer is set.
     */
    public void SetAlarm() {
        Intent sleeperintent = new Intent(this,SleeperActivity.class);
        startActivity(sleeperintent);
    }


    /**
     * Moves to the next station and wraps at the end. With 5 stations and CURRENT_POSITION 4, next
     * is 5, which is not below 5, so it becomes 0. A non-empty trendModelList takes priority over
     * list_stations. An empty list_stations gives next 0, and get(0) throws
     * IndexOutOfBoundsException.
     */
    public void SetNext() {

        int next_position = Constant.CURRENT_POSITION;
        next_position = next_position + 1;

        if(trendModelList == null || trendModelList.size() == 0)
        {
            if (next_position >= list_stations.size()) {
                next_position = 0;
                Constant.CURRENT_POSITION = next_position;
            }
            Constant.STREAMING_URL = list_stations.get(next_position).getRadioUrl();

            // Streams whose URL ends in ".m3u8" hide the artist and album lines. Others show them
            // again.
            if (list_stations.get(next_position).getRadioUrl().endsWith(".m3u8")) {
                tv_artist.setVisibility(View.GONE);
                tv_album.setVisibility(View.GONE);
            } else {
                tv_artist.setVisibility(View.VISIBLE);
                tv_album.setVisibility(View.VISIBLE);
            }

            Constant.CURRENT_POSITION = next_position;
            // The name is cleared and then set from the chosen station, so the final value is
            // always the new station's name.
            Constant.RADIO_STATION_NAME = "";
            Constant.IMAGE_URL = list_stations.get(next_position).getImage_url();
            Constant.RADIO_STATION_NAME = list_stations.get(next_position).getName();

            tv_station_name.setText(Constant.RADIO_STATION_NAME);

            // Runs after the Constant fields are updated, so the redraw reads the new IMAGE_URL
            // and CURRENT_POSITION.
            SetMusicData();

            Intent inexoPlayer = new Intent(PlayerActivity.this, RadiophonyService.class);
            inexoPlayer.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(inexoPlayer);

            // val is a whole number from 1 to 50. Values 44 to 50, 7 in 50 or 14%, show an
            // interstitial through HomeActivity, but not on an emulator.
            int val = (int) (Math.random() * 50.0 + 1.0);
            if (val > 43) {
                if (!AppController.THIS_EMULATOR) {

                    HomeActivity.showAdsImmediatly();
                }
            }

            // Hands the chosen station to RadiophonyService.initialize together with the argument
            // 1.
            RadiophonyService.initialize(getApplicationContext(), list_stations.get(next_position), 1);
        }
        else
        {
            if (next_position >= trendModelList.size()) {
                next_position = 0;
                Constant.CURRENT_POSITION = next_position;
            }
            Constant.STREAMING_URL = trendModelList.get(next_position).getRadio().getRadioUrl();

            if (trendModelList.get(next_position).getRadio().getRadioUrl().endsWith(".m3u8")) {
                tv_artist.setVisibility(View.GONE);
                tv_album.setVisibility(View.GONE);
            } else {
                tv_artist.setVisibility(View.VISIBLE);
                tv_album.setVisibility(View.VISIBLE);
            }

            Constant.CURRENT_POSITION = next_position;
            Constant.RADIO_STATION_NAME = "";
            Constant.IMAGE_URL = trendModelList.get(next_position).getRadio().getImageUrl();
            Constant.RADIO_STATION_NAME = trendModelList.get(next_position).getRadio().getName();

            tv_station_name.setText(Constant.RADIO_STATION_NAME);
            // Sets the station image straight from the remote URL before SetMusicData loads it
            // again through Picasso.
            iv_station.setImageURI(Uri.parse(Constant.IMAGE_URL));

            SetMusicData();

            Intent inexoPlayer = new Intent(PlayerActivity.this, RadiophonyService.class);
            inexoPlayer.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(inexoPlayer);

            int val = (int) (Math.random() * 50.0 + 1.0);
            if (val > 43) {
                if (!AppController.THIS_EMULATOR) {

                    HomeActivity.showAdsImmediatly();
                }
            }

            RadiophonyService.initialize(getApplicationContext(), trendModelList.get(next_position), 1);
        }

        // Both branches end by refreshing the notification with the new Constant values.
        Intent noti = new Intent(PlayerActivity.this, Notification_Service.class);
        noti.setAction(Constant.ACTION_ENABLE_STICKING);
        startService(noti);
    }

    /**
     * Mirror of SetNext that wraps from the start to the end. With 5 stations and CURRENT_POSITION
     * 0, prev is -1, so it becomes 4. With an empty list, prev stays -1 and the get call throws.
     */
    public void SetPrevious() {

        int prev_position = Constant.CURRENT_POSITION;
        prev_position = prev_position - 1;

        if(trendModelList == null || trendModelList.size() == 0)
        {
            if (prev_position < 0) {
                prev_position = list_stations.size() - 1;
                Constant.CURRENT_POSITION = prev_position;
            }

            Constant.STREAMING_URL = list_stations.get(prev_position).getRadioUrl();

            if (list_stations.get(prev_position).getRadioUrl().endsWith(".m3u8")) {
               tv_artist.setVisibility(View.GONE);
               tv_album.setVisibility(View.GONE);
            } else {
               tv_artist.setVisibility(View.VISIBLE);
               tv_album.setVisibility(View.VISIBLE);
            }

            Constant.CURRENT_POSITION = prev_position;
            Constant.IMAGE_URL = list_stations.get(prev_position).getImage_url();
            Constant.RADIO_STATION_NAME = "";
            Constant.RADIO_STATION_NAME = list_stations.get(prev_position).getName();
            tv_station_name.setText(Constant.RADIO_STATION_NAME);

            SetMusicData();

            Intent inexoPlayer = new Intent(PlayerActivity.this, RadiophonyService.class);
            inexoPlayer.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(inexoPlayer);

            int val = (int) (Math.random() * 50.0 + 1.0);
            // Values 43 to 50, 8 in 50 or 16%, trigger the interstitial here, slightly more often
            // than in SetNext.
            if (val > 42) {
                if (!AppController.THIS_EMULATOR) {

                    HomeActivity.showAdsImmediatly();
                }
            }

            RadiophonyService.initialize(getApplicationContext(), list_stations.get(prev_position), 1);
        }
        else
        {
            if (prev_position < 0) {
                prev_position = trendModelList.size() - 1;
                Constant.CURRENT_POSITION = prev_position;
            }

            Constant.STREAMING_URL = trendModelList.get(prev_position).getRadio().getRadioUrl();

            if (trendModelList.get(prev_position).getRadio().getRadioUrl().endsWith(".m3u8")) {
                tv_artist.setVisibility(View.GONE);
                tv_album.setVisibility(View.GONE);
            } else {
                tv_artist.setVisibility(View.VISIBLE);
                tv_album.setVisibility(View.VISIBLE);
            }

            Constant.CURRENT_POSITION = prev_position;
            Constant.IMAGE_URL = trendModelList.get(prev_position).getRadio().getImageUrl();
            Constant.RADIO_STATION_NAME = "";
            Constant.RADIO_STATION_NAME = trendModelList.get(prev_position).getRadio().getName();
            tv_station_name.setText(Constant.RADIO_STATION_NAME);

            SetMusicData();

            Model_Stations stationFavMap = new Model_Stations();
            stationFavMap.setRadioUrl(trendModelList.get(Constant.CURRENT_POSITION).getRadio().getRadioUrl());
            stationFavMap.setImage_url(trendModelList.get(Constant.CURRENT_POSITION).getRadio().getImageUrl());
            stationFavMap.setName(trendModelList.get(Constant.CURRENT_POSITION).getRadio().getName());

            Intent inexoPlayer = new Intent(PlayerActivity.this, RadiophonyService.class);
            inexoPlayer.setAction(Constant.ACTION_ENABLE_STICKING);
            startService(inexoPlayer);

            int val = (int) (Math.random() * 50.0 + 1.0);
            if (val > 42) {
                if (!AppController.THIS_EMULATOR) {

                    HomeActivity.showAdsImmediatly();
                }
            }

            RadiophonyService.initialize(getApplicationContext(), trendModelList.get(prev_position), 1);
        }

        Intent noti = new Intent(PlayerActivity.this, Notification_Service.class);
        noti.setAction(Constant.ACTION_ENABLE_STICKING);
        startService(noti);
    }

    /**
     * Toggles the current station in favourites. The model is built from Constant name, image and
     * stream URL, so it matches how the star check is done in the trend branch. If the station is
     * already a favourite, it is removed and the star shows empty; otherwise it is added and the
     * star fills.
     */
    public void AddFavourite() {
        Model_Stations model = new Model_Stations();
        model.setName(Constant.RADIO_STATION_NAME);
        model.setImage_url(Constant.IMAGE_URL);
        model.setRadioUrl(Constant.STREAMING_URL);

        if (MyPreference.getInstance(this).isFavorite(model)) {
            iv_fav.setImageResource(R.drawable.star);
            MyPreference.getInstance(this).removeFavorite(this, model);
        } else {
            iv_fav.setImageResource(R.drawable.star_fill);
            MyPreference.getInstance(this).addFavorite(this, model);
        }
    }

    /**
     * Receiver for RECIEVER_NOTI_PLAYPAUSE. It logs the current flag and runs the same toggle as
     * the on-screen button.
     */
    public class PlayPause extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("----playpause Event-----");
            System.out.println("----playpause value-----" + Constant.IS_PLAYING);
            HandlePlayPause();
        }
    }

    /**
     * When SleepCounter.timer_finished is set, it removes the notification, finishes this task's
     * activities and ends the process. Otherwise it only logs.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (SleepCounter.timer_finished)
            {
                clearNotification();
                // finishAffinity closes this activity and the ones below it in the task before the
                // process is killed.
                finishAffinity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            else
            {
                Log.d("finish!", "finish!");
            }
        }
    }

    /**
     * Cancels the notification by Notification_Service.NOTIFICATION_ID, which must be the id the
     * service posted it with.
     */
    public void clearNotification()
    {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel( Notification_Service.NOTIFICATION_ID );
    }

    /** Set while a call keeps paused what was playing when it came. */
    boolean pausedByCall;

    /**
     * Ringing and an answered call both pause playback and clear IS_PLAYING. Returning to idle
     * after a call that paused playback restarts the service and sets it again. Nothing happens
     * until the service has created its player.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Each call brings one state, so at most one of the three checks below matches.
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                Log.i("Log", "State : RING RING");

                if (RadiophonyService.exoPlayer != null)
                {
                    // OR keeps the mark across ringing then answering. Ringing while playing sets
                    // it to true and clears IS_PLAYING. The later off-hook state ORs in false, so
                    // the mark stays true for the idle step.
                    pausedByCall |= Constant.IS_PLAYING;
                    RadiophonyService.getInstance().pause();
                    iv_playpause.setImageResource(R.drawable.play_btn);

                    Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);
                    // The flag is cleared after the notification refresh is requested.
                    Constant.IS_PLAYING = false;
                }
            }
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                Log.i("Log", "State : OFFHOOK");

                if (RadiophonyService.exoPlayer != null)
                {
                    pausedByCall |= Constant.IS_PLAYING;
                    RadiophonyService.getInstance().pause();
                    iv_playpause.setImageResource(R.drawable.play_btn);

                    Intent intent = new Intent(PlayerActivity.this, Notification_Service.class);
                    intent.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(intent);
                    Constant.IS_PLAYING = false;
                }
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                Log.i("Log", "State : IDLE");

                // Idle also arrives when the listener is registered. Playback resumes through the
                // service only after a call that paused it.
                if (RadiophonyService.exoPlayer != null && pausedByCall)
                {
                    // Cleared first, so a later idle state without a new call does not restart
                    // playback.
                    pausedByCall = false;
                    iv_playpause.setImageResource(R.drawable.pause_btn);

                    Intent inexoPlayer = new Intent(PlayerActivity.this, RadiophonyService.class);
                    inexoPlayer.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(inexoPlayer);

                    Intent noti = new Intent(PlayerActivity.this, Notification_Service.class);
                    noti.setAction(Constant.ACTION_ENABLE_STICKING);
                    startService(noti);
                    // Restores the playing flag that the ringing or off-hook step cleared.
                    Constant.IS_PLAYING = true;
                }
            }
        }
    };
}
