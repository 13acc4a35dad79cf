/*
 * Shows the user's subscription membership and links to joining or managing it. initLayout asks
 * TLDBilling asynchronously, and whichever of its three callbacks fires decides whether a
 * promotion expiry line, the join date or the join button is visible. The join button opens the
 * subscription billing screen and closes this one, and the management view opens the store's
 * subscription page.
 */
package kr.co.tordetor.threelinediary.setting;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.FriendsSubscribeBillingActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.TLDBilling;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;

public class FriendsActivity extends TLDBaseActivity {

    @Override
    protected String getScreenName() {
        return "setting_friends";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_friends);
        initLayout();
    }

    private void initLayout() {
        View layoutRoot = findViewById(R.id.activity_root);
        ImageView ivBackBtn = findViewById(R.id.setting_friends_iv_back_btn);
        TextView tvRegDate = findViewById(R.id.setting_friends_join_dates);
        View vDoJoin = findViewById(R.id.setting_friends_tv_btn_do_join);
        View vGooglePlay = findViewById(R.id.setting_friends_billing_management);

        setSystemFont(layoutRoot);
        // Each callback sets both the date text and the join button itself, so the result of the
        // billing query alone decides what is visible.
        TLDBilling.getInstance(FriendsActivity.this).is3LineFriends(new TLDBilling.OnFriendsListener() {
            @Override
            public void onFriendsPromotion(MembershipVo item) {
                // A promotion shows its title and the date formatted from getSince, and hides the
                // join button.
                tvRegDate.setText(getString(R.string.friends_promotion_expire_date,
                                            item.getPromotionTitle(FriendsActivity.this),
                                            DiaryUtils.makeLongDateOnlyString(item.getSince())));
                tvRegDate.setVisibility(View.VISIBLE);
                vDoJoin.setVisibility(View.GONE);
            }

            @Override
            public void onFriendsConfirmed(MembershipVo item) {
                tvRegDate.setText(getString(R.string.friends_information_join_date,
                                            DiaryUtils.makeLongDateOnlyString(item.getSince())));
                tvRegDate.setVisibility(View.VISIBLE);
                vDoJoin.setVisibility(View.GONE);
            }

            @Override
            public void onFriendsUnidentified(int billingResult, String message) {
                // Both views are hidden first, so only the branch chosen below shows anything.
                tvRegDate.setVisibility(View.GONE);
                vDoJoin.setVisibility(View.GONE);

                if (-10000 == billingResult) {
                    // 구글 플레이 지원 불가
                    String noticeTitle = getString(R.string.activity_title_friends_subscribe_billing);
                    showMessageDialog(getString(R.string.common_google_play_services_enable_text, noticeTitle));
                } else if (-9999 == billingResult) {
                    // For -9999 the billing message is inserted into the other-account error text
                    // instead of offering to join.
                    showMessageDialog(getString(R.string.text_error_message_friends_subscribes_other_account, message));
                } else {
                    // 3Line Friends로 가입 필요
                    vDoJoin.setVisibility(View.VISIBLE);
                }
            }
        });

        // Logs the entry point for analytics before opening billing; finish removes this screen so
        // returning from billing does not land back here.
        vDoJoin.setOnClickListener(view -> {
            FBAnalytics.logOpenFriendsBillingActivity(this, "Setting > Friends");
            callActivity(FriendsSubscribeBillingActivity.class);
            finish();
        });

        ivBackBtn.setOnClickListener(view -> onBackPressed());

        vGooglePlay.setOnClickListener(view -> {
            // The URI fixes this app's package and subscription sku, so the store opens directly
            // on that subscription's management page.
            String sCallUri = "https://play.google.com/store/account/subscriptions?package=kr.co.tordetor.threelinediary"
                              + "&sku=tld_subscribe_three_line_diary_friends";
            callViewActivity(Uri.parse(sCallUri));
        });
    }

}
