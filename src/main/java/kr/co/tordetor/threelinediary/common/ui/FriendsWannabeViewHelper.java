/*
 * Shows an in-layout prompt view that this method finds in the activity. It wires the prompt's
 * close button and a button that opens FriendsSubscribeBillingActivity for a result. It can also
 * wire a rewarded-ad button, which appears only when a callback is passed. That button shows the
 * activity's progress indicator, loads a rewarded ad through Ads and shows it. When the user earns
 * the reward, the prompt hides and the callback gets true or false. If the activity has no view
 * with the prompt's id, the method does nothing.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import kr.co.tordetor.threelinediary.FriendsSubscribeBillingActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.ads.Ads;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class FriendsWannabeViewHelper {

    /**
     * Variant without a callback, so the rewarded-ad section stays hidden.
     */
    public static void show(BaseCompatActivity activity, String serviceType, int requestCode) {
        show(activity, serviceType, requestCode, null);
    }

    public static void show(BaseCompatActivity baseCompatActivity, String serviceType, int requestCode, SimpleObjectCallback<Boolean> callback) {
        View layoutFriendsWannabe = baseCompatActivity.findViewById(R.id.merge_dialog_friends_wannabe_layout);

        // Activities whose layout lacks the merged prompt skip all wiring silently.
        if (layoutFriendsWannabe != null) {
            TypeFaceUtils.setDiaryFont(layoutFriendsWannabe);
            layoutFriendsWannabe.setVisibility(View.VISIBLE);
            // Setting a click listener makes the overlay clickable, so taps on its background are
            // consumed instead of reaching views beneath it.
            layoutFriendsWannabe.setOnClickListener(v -> layoutFriendsWannabe.requestFocus());
            layoutFriendsWannabe.findViewById(R.id.merge_dialog_friends_wannabe_btn_close).setOnClickListener(dialog -> layoutFriendsWannabe.setVisibility(View.GONE));
            TextView btnShowDetails = layoutFriendsWannabe.findViewById(R.id.merge_dialog_friends_wannabe_btn_show_details);
            View layoutRewardAd = layoutFriendsWannabe.findViewById(R.id.merge_dialog_friends_wannabe_layout_ad);
            View btnRewardAd = layoutFriendsWannabe.findViewById(R.id.merge_dialog_friends_wannabe_btn_reward_ad);

            DiaryUtils.applyAutoSizeTextView(btnShowDetails);
            btnShowDetails.setOnClickListener(v -> {
                FBAnalytics.logOpenFriendsBillingActivity(baseCompatActivity, serviceType);
                baseCompatActivity.callActivityForResult(FriendsSubscribeBillingActivity.class, requestCode);
                // The prompt is hidden right after launching billing, so it is gone when the user
                // returns.
                layoutFriendsWannabe.setVisibility(View.GONE);
            });

            // With no callback there is nothing to receive a reward result, so the ad entry point
            // is hidden.
            if (callback == null) {
                layoutRewardAd.setVisibility(View.GONE);
            } else {
                layoutRewardAd.setVisibility(View.VISIBLE);
                btnRewardAd.setOnClickListener(v -> {
                    baseCompatActivity.showProgress(); // 광고 로딩 중 로딩바 표시

                    // 리워드 광고 로드
                    Ads.getRewardedAd(baseCompatActivity, new RewardedAdLoadCallback() {

                        @Override
                        public void onAdLoaded(RewardedAd rewardedAd) {
                            // 리워드 광고 표시
                            rewardedAd.show(baseCompatActivity, rewardItem -> {
                                // 사용자가 광고에서 보상 획득
                                TLog.d("RewardAd", "onUserEarnedReward", rewardItem.getType(), rewardItem.getAmount());
                                layoutFriendsWannabe.setVisibility(View.GONE);    // 광고 보여줬으므로 창 닫기

                                if (rewardItem.getAmount() > 0) {   // 보상 아이템 개수가 0보다 크면 콜백에 true 전달
                                    FBAnalytics.logOpenFriendsBillingActivity(baseCompatActivity, serviceType);
                                    callback.getObject(true);
                                } else {    // 리워드 X
                                    callback.getObject(false);
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            TLog.e("RewardAd", "onAdFailedToLoad", loadAdError);
                            // Progress is hidden only on this failure path, and the user is told
                            // to wait for a new ad.
                            baseCompatActivity.hideProgress();
                            baseCompatActivity.showToastCenter(R.string.alert_message_waiting_new_advertisement);
                        }
                    });
                });
            }
        }
    }
}
