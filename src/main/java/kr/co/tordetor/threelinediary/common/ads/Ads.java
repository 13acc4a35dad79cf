/*
 * Keeps a process-wide pool of preloaded native ads, with one small queue per ad unit, and can
 * also load a rewarded ad. The constructor builds one AdLoader and one queue for each entry of
 * TldAds.UNIT_ID and starts loading two ads for each unit. The loader callback adds each arriving
 * ad to that unit's queue. getAds takes the oldest queued ad for a type and asks the loader for
 * one more, so the queue refills behind each use.
 */
package kr.co.tordetor.threelinediary.common.ads;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;

import kr.co.tordetor.threelinediary.common.utils.TLog;

public class Ads {
    /**
     * Created on the first getInstance call, and every AdLoader is built with that call's Context.
     */
    private static Ads mInstance;

    private final AdRequest mAdRequest;
    private final NativeAdOptions mNativeAdOptions;
    private final HashMap<String, Queue<NativeAd>> mNativeAdsQueueMap;
    private final HashMap<String, AdLoader> mAdLoaderMap;

    private Ads(final Context context) {
        mAdRequest = new AdRequest.Builder().build();
        mNativeAdOptions = new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE).build();

        // The capacity comes from TYPES but the loop walks UNIT_ID, so the two arrays must keep
        // the same length and order.
        mNativeAdsQueueMap = new HashMap<>(TldAds.TYPES.length);
        mAdLoaderMap = new HashMap<>(TldAds.TYPES.length);
        for (String adId : TldAds.UNIT_ID) {
            initNativeAdLoaderAndQueue(context, adId);
        }
    }

    public static Ads getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Ads(context);
        }
        return mInstance;
    }

    /**
     * Returns null when the type's queue is empty, for example before the first load finishes. A
     * type outside UNIT_ID's range throws ArrayIndexOutOfBoundsException.
     */
    public NativeAd getAds(int type) {
        String adId = TldAds.UNIT_ID[type];
        NativeAd ad = null;

        TLog.d(0, "getAds", type, mNativeAdsQueueMap);

        Queue<NativeAd> adsQueue = mNativeAdsQueueMap.get(adId);
        AdLoader adLoader = mAdLoaderMap.get(adId);

        if (adsQueue != null && adLoader != null && mAdRequest != null) {
            // If two ads are queued, the poll leaves one and the loadAd below refills toward two.
            // A load is requested even when the poll returned null.
            ad = adsQueue.poll();
            adLoader.loadAd(mAdRequest);
        }

        return ad;
    }

    private void initNativeAdLoaderAndQueue(Context context, String adId) {
        mNativeAdsQueueMap.put(adId, new ArrayDeque<>());

        AdLoader adLoader = new AdLoader.Builder(context, adId)
                .withNativeAdOptions(mNativeAdOptions)
                .forNativeAd((NativeAd ad) -> {
                            Queue<NativeAd> adsQueue = mNativeAdsQueueMap.get(adId);
                            if (adsQueue != null) {
                                adsQueue.add(ad);
                                // keep only the most recent preloaded ads
                                if (adsQueue.size() > 2) {
                                    adsQueue.poll();
                                }
                            }
                        }
                ).build();
        mAdLoaderMap.put(adId, adLoader);
        // Requests two ads up front so ads can be queued before the first getAds call.
        adLoader.loadAds(mAdRequest, 2);
    }

    public static void getRewardedAd(Context context, RewardedAdLoadCallback callback) {
        Ads.getInstance(context).loadRewardedAd(context, callback);
    }

    public void loadRewardedAd(Context context, RewardedAdLoadCallback callback) {
        RewardedAd.load(context, "ca-app-pub-0000000000000000/0000000003", mAdRequest, callback);
    }

    public static class TldAds {
        static final int BUFFER_SIZE = 2;

        static final String[] UNIT_ID = {
                "ca-app-pub-0000000000000000/0000000001",
                "ca-app-pub-0000000000000000/0000000002",
        };

        public static final int TYPE_CURRENT_PAGES = 0;
        public static final int TYPE_LAST_PAGE = 1;

        static final int[] TYPES = {
                TYPE_CURRENT_PAGES, TYPE_LAST_PAGE
        };
    }
}
