package com.normerio.canada.radio.utility;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.normerio.canada.radio.activities.HomeActivity;
import com.normerio.canada.radio.activities.PlayerActivity;
import com.normerio.canada.radio.activities.SleeperActivity;

/**
 * Countdown that starts itself on construction and broadcasts the remaining time on each tick. It
 * sends three broadcasts when finished. context must be set before the first tick, since every
 * broadcast goes through it.
 */
public class SleepCounter extends CountDownTimer {

    private Intent mSleeperIntent;
    private Intent mHomeIntent;
    private Intent mPlayerIntent;
    public static boolean timer_finished = false;
    public static boolean counterIsLaunched = false;
    public static String timerValue;
    public static Context context;
    public boolean timeChanged = false;

    public SleepCounter(
            long millisInFuture,
            long countDownInterval
    ) {
        super(millisInFuture, countDownInterval);
        counterIsLaunched = true;
        timer_finished = false;
        mSleeperIntent = new Intent("sleeper_time_broadcast");
        mHomeIntent = new Intent(HomeActivity.COPA_MESSAGE);
        mPlayerIntent = new Intent(PlayerActivity.MESSAGE_TIMER);
        this.start();
    }

    @Override
    public void onFinish() {
        try {

            counterIsLaunched = false;
            timer_finished = true;
            // Sending errors are caught and only printed, so a missing context does not crash the
            // timer.
            LocalBroadcastManager.getInstance(context).sendBroadcast(mSleeperIntent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(mHomeIntent);
            LocalBroadcastManager.getInstance(context).sendBroadcast(mPlayerIntent);
            SleeperActivity.mSleepCounter = null;
        } catch (Exception e) {


            e.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

        try {
        if (counterIsLaunched) {
            // Formats the remaining time as HH:MM:SS, with hours wrapping at 24. For example,
            // 3,725,000 ms gives "01:02:05".
            String hms = Long.toString(millisUntilFinished / (3600 * 1000) % 24);

            if (hms.length() == 1)
                hms = "0" + hms + ":";
            else
                hms = hms + ":";

            String mns = Long.toString(millisUntilFinished / (60 * 1000) % 60);
            if (mns.length() == 1)
                mns = "0" + mns + ":";
            else
                mns = mns + ":";


            String scs = Long.toString(millisUntilFinished / (1000) % 60);
            if (scs.length() == 1)
                scs = "0" + scs;


            timerValue = hms + mns + scs;

            LocalBroadcastManager.getInstance(context).sendBroadcast(mSleeperIntent);
            counterIsLaunched = true;

            // A set timeChanged restarts the countdown from its original length once. The restart
            // is posted, so that it also cancels the tick this one queues.
            if (timeChanged) {
                timeChanged = false;
                new Handler(Looper.myLooper()).post(() -> {
                    cancel();
                    start();
                });
            }
        }
        } catch (Exception e) {


            e.printStackTrace();
        }


    }

}
