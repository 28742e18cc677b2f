// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): it only keeps the
// application's context, set once at start by AppController.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
