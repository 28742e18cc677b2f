/*
 * Runs a settings screen with a push-notification switch and two entries that open the equalizer
 * or sleep timer screen after a rewarded video ad. onCreate finds the views, initialises the ad
 * SDK, loads a banner and only then attaches listeners. The switch mirrors a stored count of 1
 * (on) or 0 (off). A tap on either entry records the target in check_option, and the rewarded-ad
 * callbacks later read it to pick which activity to start; when AppController.THIS_GOOGLE_ISP is
 * true no ad is requested and the target opens straight away.
 */
package com.normerio.canada.radio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.normerio.canada.radio.AppController;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.utility.GDPR;
import com.normerio.canada.radio.utility.MyPreference;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    ImageView iv_back;
    TextView tv_equalizer;
    TextView tv_sleep_timer;
    Switch switch_push;
    /**
     * Holds this activity; it is the context for MyPreference reads and writes, including those
     * made from inside listeners.
     */
    FragmentActivity mactivity;

    private RewardedVideoAd rewardedVideoAd;
    /**
     * False means the equalizer entry was tapped and true the sleep timer; onClick sets it before
     * the ad flow starts and the ad callbacks read it to choose the screen.
     */
    private boolean check_option;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_settings);
        mactivity = this;

        // The views must be found before LoadAd and SetListners run, because both use them.
        init();

        // The SDK is initialised with the app id from resources before the rewarded ad instance is
        // fetched and later loaded.
        MobileAds.initialize(this, getResources().getString(R.string.aplication_App_id));
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(SettingsActivity.this);

        LoadAd();

        // Listeners are attached after init has set the switch from the stored value, so that
        // initial setChecked does not write the preference back.
        SetListners();
    }

    public void init(){
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        switch_push = findViewById(R.id.switch_push);
        // Only a stored count of exactly 1 shows the switch on; any other value shows it off.
        if (MyPreference.getInstance(mactivity).getCount() == 1){
            switch_push.setChecked(true);
        } else{
            switch_push.setChecked(false);
        }

        tv_equalizer = findViewById(R.id.tv_equalizer);
        tv_sleep_timer = findViewById(R.id.tv_sleep_timer);

    }

    public void LoadAd() {
        // When THIS_GOOGLE_ISP is true no banner request is made and the ad view keeps the
        // visibility set by its layout.
        if (AppController.THIS_GOOGLE_ISP == false) {
            final AdView mAdView = findViewById(R.id.adView);
            // The banner becomes visible only once an ad arrives, and it is removed from the
            // layout when the request fails.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                    // Code to be executed when an ad request fails.
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                }
            });

            AdRequest adRequest = GDPR.getAdRequest(this);

            mAdView.loadAd(adRequest);
        }
    }

    public void SetListners(){
        switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    MyPreference.getInstance(mactivity).setCount(1);
                }
                else{
                    MyPreference.getInstance(mactivity).setCount(0);
                }
            }
        });

        tv_equalizer.setOnClickListener(this);
        tv_sleep_timer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Two separate checks rather than else-if; a clicked view matches at most one of them.
        if (v== tv_equalizer){
            check_option = false;
            showRewardVideoAd(SettingsActivity.this);
        }

        if (v == tv_sleep_timer){
            check_option = true;
            showRewardVideoAd(SettingsActivity.this);
        }
    }

    /**
     * If no rewarded ad is ready a request is sent and onRewardedVideoAdLoaded shows it later; if
     * one is already loaded it is shown at once.
     */
    private void loadRewardedVideoAd() {
        if (!AppController.THIS_GOOGLE_ISP) {
            if (!rewardedVideoAd.isLoaded()) {
                AdRequest adRequest = GDPR.getAdRequest(SettingsActivity.this);
                rewardedVideoAd.loadAd(getResources().getString(R.string.rewardvideo_ad_unit_id),
                        adRequest);
            }
            else{
                rewardedVideoAd.show();
            }
        }
    }

    private void showRewardVideoAd(Context mContext){
        // With ads off no ad callback comes, so the chosen screen opens at once.
        if (AppController.THIS_GOOGLE_ISP) {
            startActivity(new Intent(SettingsActivity.this, check_option ? SleeperActivity.class : EqualizerActivity.class));
            return;
        }
        // The dialog covers the wait for the ad and is dismissed when the ad loads, fails to load
        // or opens.
        final ProgressDialog progress = new ProgressDialog(SettingsActivity.this);
        progress.show();

        loadRewardedVideoAd();

        // Set the listener.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            // The target screen opens only when the reward is granted; closing the ad adds no
            // navigation because onRewardedVideoAdClosed is empty.
            @Override
            public void onRewarded(RewardItem reward) {
                if (!check_option){
                    Intent intent = new Intent(SettingsActivity.this, EqualizerActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SettingsActivity.this, SleeperActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            // A failed load still opens the chosen screen, so the feature stays reachable without
            // an ad.
            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                progress.dismiss();

                if (!check_option){
                    Intent intent = new Intent(SettingsActivity.this, EqualizerActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(SettingsActivity.this, SleeperActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdLoaded() {
                progress.dismiss();

                if (rewardedVideoAd.isLoaded()){
                    rewardedVideoAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                progress.dismiss();
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }
}
