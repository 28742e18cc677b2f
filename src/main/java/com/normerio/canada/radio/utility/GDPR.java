package com.normerio.canada.radio.utility;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the request every ad load uses.
 */
public class GDPR {

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
