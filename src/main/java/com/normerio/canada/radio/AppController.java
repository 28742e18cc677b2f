package com.normerio.canada.radio;

import android.app.Application;
import android.os.Build;

import com.facebook.FacebookSdk;

/**
 * The application: sets up the SDKs once and tells the screens whether to ask for ads.
 */
public class AppController extends Application {

    /** When set, no screen asks for ads. */
    public static boolean THIS_GOOGLE_ISP = false;
    /** Set on an emulator, where no interstitial is shown. */
    public static boolean THIS_EMULATOR = false;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        THIS_EMULATOR = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk");
    }
}
