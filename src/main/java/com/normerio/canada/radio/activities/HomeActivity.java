package com.normerio.canada.radio.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.normerio.canada.radio.AppController;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.utility.GDPR;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The launcher screen: opens the trend list, the player ("play" for now playing, "fav" for the
 * favourites) and the settings. It holds the interstitial the other screens show.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /** Local broadcast action of the sleep timer, received by the trend screen. */
    public static String COPA_MESSAGE = "home";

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
        if (!AppController.THIS_GOOGLE_ISP) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.aplication_App_id));
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.loadAd(GDPR.getAdRequest(this));

            final AdView mAdView = findViewById(R.id.adView);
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
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_trend:
                startActivity(new Intent(this, TrendActivity.class));
                break;
            case R.id.btn_play:
                startActivity(new Intent(this, PlayerActivity.class).putExtra("from", "play"));
                break;
            case R.id.btn_fav:
                startActivity(new Intent(this, PlayerActivity.class).putExtra("from", "fav"));
                break;
            case R.id.btn_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
    }
}
