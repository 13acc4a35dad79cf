// Stand-in for Google Mobile Ads' MobileAds (no fitting version served): no ad service to set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
        // nothing to start: this stand-in never serves an ad
    }

    public static void setAppVolume(float volume) {
        // no ad ever plays sound
    }
}
