// Stand-in for Google Mobile Ads' AdLoader (no fitting version served): no ad is ever served, so a load delivers nothing.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    public void loadAd(AdRequest request) {
        // no fill: the native-ad listener is never called
    }

    public void loadAds(AdRequest request, int count) {
        // no fill: the native-ad listener is never called
    }

    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
