/*
 * Sends the launcher screen's four buttons to the trend list, the player, the favourites start and
 * settings. Unless AppController.THIS_GOOGLE_ISP is set, it also loads the banner and the shared
 * interstitial. The interstitial is kept in a static field, so other screens can show it through
 * showAdsImmediatly without a reference to this activity. Favourites playback goes through the
 * static playback state in Constant, the radio and notification services, and the list in
 * ListPreference that the player steps through. NowPlaying reads that list back to tell the player
 * which kind of list it holds.
 */
package com.normerio.canada.radio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;

/**
 * The launcher screen: opens the trend list, the player (Now Playing, or the first favourite
 * started) and the settings. It holds the interstitial the other screens show.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /** Local broadcast action of the sleep timer, received by the trend screen. */
    public static String COPA_MESSAGE = "home";

    /**
     * Static and shared by all screens. It stays null while ads are off, which showAdsImmediatly
     * checks.
     */
    private static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        findViewById(R.id.btn_trend).setOnClickListener(this);
        findViewById(R.id.btn_play).setOnClickListener(this);
        findViewById(R.id.btn_fav).setOnClickListener(this);
        findViewById(R.id.btn_settings).setOnClickListener(this);

        LoadAd();
    }

    public void LoadAd() {
        // When the flag is set, nothing here runs: no banner request is made and the interstitial
        // is left as it was, which is null on a first start.
        if (!AppController.THIS_GOOGLE_ISP) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.aplication_App_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.loadAd(GDPR.getAdRequest(this));

            final AdView mAdView = findViewById(R.id.adView);
            // The banner's visibility follows the load result: it is shown on load and removed
            // from the layout (GONE) on failure.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }
            });
            mAdView.loadAd(GDPR.getAdRequest(this));
        }
    }

    /**
     * Shows the interstitial when one has loaded.
     */
    public static void showAdsImmediatly() {
        // Does nothing when ads are off (null) or the interstitial has not finished loading, so
        // callers can call it at any time.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * The player as Now Playing and the notification open it: on the list ListPreference holds,
     * "trend" for the trend screen's list, "play" for the station list the Favourites entry saved.
     */
    public static Intent NowPlaying(Context context) {
        // Picks the extra from the saved list's first entry. An entry with a radio part means a
        // trend list. A missing list, an empty list or an entry without a radio part gives "play".
        // The test expects "play" after Favourites has saved its station list.
        List<TrendModel> saved = ListPreference.getInstance(context).getListTrend(context);
        boolean trend = saved != null && !saved.isEmpty() && saved.get(0).getRadio() != null;
        return new Intent(context, PlayerActivity.class).putExtra("from", trend ? "trend" : "play");
    }

    /**
     * Starts the first favourite as a trend row starts its station and saves the favourites as the
     * station list the player steps through.
     */
    public void PlayFavourites() {
        List<Model_Stations> favourites = MyPreference.getInstance(this).getFavorites(this);
        if (favourites == null || favourites.isEmpty()) {
            Toast.makeText(getApplicationContext(), "No favourite stations yet", Toast.LENGTH_SHORT).show();
            return;
        }
        Model_Stations favourite = favourites.get(0);
        // The playback fields are set before the services start, because Notification_Service
        // builds its notification from Constant's station name, image address and IS_PLAYING.
        Constant.RADIO_STATION_NAME = favourite.getName();
        Constant.STREAMING_URL = favourite.getRadioUrl();
        // Position 0 matches the favourite at index 0 of the list saved below, so the player's
        // forward and back buttons step from there.
        Constant.CURRENT_POSITION = 0;
        Constant.IMAGE_URL = favourite.getImage_url();
        Constant.IS_PLAYING = true;

        startService(new Intent(this, RadiophonyService.class).setAction(Constant.ACTION_ENABLE_STICKING));
        RadiophonyService.initialize(getApplicationContext(), favourite, 1);
        startService(new Intent(this, Notification_Service.class).setAction(Constant.ACTION_ENABLE_STICKING));
        // Saved after playback has started. NowPlaying later reads this list back.
        ListPreference.getInstance(this).SaveList(this, favourites);
        startActivity(new Intent(this, PlayerActivity.class).putExtra("from", "fav"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_trend:
                startActivity(new Intent(this, TrendActivity.class));
                break;
            case R.id.btn_play:
                // STREAMING_URL stays null until a station has been started, so a fresh start
                // shows this toast.
                if (Constant.STREAMING_URL == null) {
                    Toast.makeText(getApplicationContext(), "Nothing is playing yet", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(NowPlaying(this));
                }
                break;
            case R.id.btn_fav:
                PlayFavourites();
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }
}
