/*
 * Lets the user pick a sleep-timer duration on three wheels (hours 0–23, minutes and seconds
 * 0–59), starts a SleepCounter with it, and shows the remaining time it reports. Wheel scrolling
 * only updates the selected fields; the Set/Cancel button reads them, starts or cancels the static
 * counter, and switches its own label. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, reads the static timer_finished flag and timerValue string from
 * SleepCounter; when the flag is set it ends the whole process, otherwise it shows the value.
 */
package com.normerio.canada.radio.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normerio.canada.radio.AppController;
import com.normerio.canada.radio.R;
import com.normerio.canada.radio.utility.GDPR;
import com.normerio.canada.radio.utility.SleepCounter;
import com.normerio.canada.radio.wheel.ArrayWheelAdapter;
import com.normerio.canada.radio.wheel.OnWheelScrollListener;
import com.normerio.canada.radio.wheel.WheelView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SleeperActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tvTimerValue,tv_timer_top;
    private Button btnStartStop;

    /**
     * Each array holds the decimal strings of its own indices, so a wheel's position equals the
     * number it shows.
     */
    private String[] hoursarr=      new String[24];
    private final String[] minutesarr=  new String[60];
    private final String[] secsarr=  new String[60];
    /**
     * Last settled wheel values; they stay 0 until a wheel finishes scrolling, so pressing Set
     * without scrolling gives the duration prompt.
     */
    private int mSelectedHours,mSelectedMins,mSelectedSecs;

    /**
     * Static so the running counter outlives this screen, which closes right after Set, and a
     * later instance can cancel it.
     */
    public static SleepCounter mSleepCounter;

    private SleeperTimeBroadcast mSTimeBroadcast;
    boolean isInternetPresent;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeper);

        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.settitle_sleeptimer));
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                onBackPressed();
            }
        });

        tv_timer_top = findViewById(R.id.txt_timer_top);
        // Fades the top label in over 1000 ms and then reverses, repeating 5 times for 6 passes in
        // all, so it blinks briefly when the screen opens.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setStartOffset(5);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(5);
        tv_timer_top.startAnimation(anim);

        LoadAd();

        btnStartStop=findViewById(R.id.btnSetCancel);
        tvTimerValue=findViewById(R.id.tvSleeperTime);
        for(int i = 0 ; i<=23;i++)
        {
            hoursarr[i] =   i+"";
        }

        for(int i = 0 ; i<60;i++)
        {
            minutesarr[i] =   i+"";
        }
        for(int i = 0 ; i<60;i++)
        {
            secsarr[i] =   i+"";
        }

        initWheel1_hours(R.id.p1);
        initWheel2_minutes(R.id.p2);
        initWheel3_sec(R.id.p3);

        getWheel(R.id.p1).setCurrentItem(0);
        getWheel(R.id.p2).setCurrentItem(0);
        getWheel(R.id.p3).setCurrentItem(0);

        btnStartStop.setOnClickListener(this);

        // If a counter is already running from an earlier visit, the button starts in cancel mode
        // even though the wheels show zero.
        if(SleepCounter.counterIsLaunched)
        {
            btnStartStop.setText("Cancel");
        }

        mSTimeBroadcast =   new SleeperTimeBroadcast();

        // Only local broadcasts with the action sleeper_time_broadcast reach the receiver; the
        // same instance is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver
                (mSTimeBroadcast, new IntentFilter("sleeper_time_broadcast"));
    }

    public void LoadAd() {
        if (AppController.THIS_GOOGLE_ISP == false) {
            final AdView mAdView = findViewById(R.id.adView);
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

    private void initWheel1_hours(int id)
    {
        WheelView wheel= findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, hoursarr));
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initWheel2_minutes(int id)
    {
        WheelView wheel= findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, minutesarr));
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    private void initWheel3_sec(int id)
    {
        WheelView wheel= findViewById(id);
        wheel.setViewAdapter(new ArrayWheelAdapter<String>(this, secsarr));
        wheel.setCurrentItem(0);
        wheel.addScrollingListener(scrolledListener);
    }

    OnWheelScrollListener scrolledListener =   new OnWheelScrollListener()
    {
        public void onScrollingStarted(WheelView wheel) {
        }
        // Values are read only once a scroll settles, not while the wheel is moving.
        public void onScrollingFinished(WheelView wheel)
        {
            updateStatus();
        }
        public void onScrollEnds(WheelView wv) {
        }
        public void onScrollStarts(WheelView wv) {
        }
    };

    /**
     * Parsing the string at the wheel index gives back the index itself; for example, the hours
     * wheel at item 2 yields 2.
     */
    private void updateStatus()
    {
        mSelectedHours=     Integer.parseInt(hoursarr[getWheel(R.id.p1).getCurrentItem()]);
        mSelectedMins=     Integer.parseInt(minutesarr[getWheel(R.id.p2).getCurrentItem()]);
        mSelectedSecs=     Integer.parseInt(secsarr[getWheel(R.id.p3).getCurrentItem()]);
    }

    private WheelView getWheel(int id)
    {
        return findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    @Override
    public void onClick(View v)
    {
        if(v.equals(btnStartStop))
        {
            // The label doubles as the mode flag: "set" in any letter case starts a timer, and any
            // other text cancels the running one.
            if(btnStartStop.getText().toString().equalsIgnoreCase("set"))   //setting new timer
            {
                if(mSelectedHours==0 && mSelectedMins==0 && mSelectedSecs==0) //all fields are zero
                {
                    Toast.makeText(getApplicationContext(),"Please select duration",Toast.LENGTH_SHORT).show();
                }
                else    //at least one value is not zero, so start the counter
                {
                    btnStartStop.setText("Cancel");
                    // The application context is stored rather than this activity, which is closed
                    // a few lines below.
                    SleepCounter.context = getApplicationContext();

                    // Duration in milliseconds with a 500 ms step: 1 h 2 min 3 s gives 3600000 +
                    // 120000 + 3000 = 3723000. The largest pick, 23:59:59, is 86399000, well
                    // within int range.
                    mSleepCounter =     new SleepCounter((mSelectedHours*3600000)+(mSelectedMins*60000)+(mSelectedSecs*1000),500);
                    Toast.makeText(getApplicationContext(),"Timer has been Set",Toast.LENGTH_SHORT).show();
                    // The screen closes after setting; the remaining time appears on a later visit
                    // through the broadcasts.
                    onBackPressed();

                }
            }
            else
            {
                // Cancel stops the shared counter, clears its running flag and the static
                // reference, and resets the display and label so a new timer can be set.
                mSleepCounter.cancel();
                SleepCounter.counterIsLaunched=false;
                mSleepCounter =null;
                tvTimerValue.setText("00:00:00");
                btnStartStop.setText("Set");
            }
        }
    }

    private class SleeperTimeBroadcast extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Both the finish flag and the time text are static fields on SleepCounter; nothing is
            // read from the intent itself.
            if(SleepCounter.timer_finished) //if timer value has become zero
            {                               //reset button text and end the app
                Log.d("finish","finish");
                btnStartStop.setText("Set");

                mSleepCounter =null;
                // Killing this app's own process ends the whole app, not only this screen.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            else
            {
                // timerValue is shown exactly as SleepCounter provides it, with no formatting
                // here.
                tvTimerValue.setText(SleepCounter.timerValue);
                Log.d("finish!","finish!");
            }
        }
    }
}
