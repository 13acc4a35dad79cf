// Stand-in for Google Mobile Ads' RewardItem (no fitting version served).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    String getType();

    int getAmount();
}
