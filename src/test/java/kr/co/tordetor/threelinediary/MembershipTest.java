/*
 * Robolectric tests of the friends membership. Each test signs in a new user through the shared
 * helpers of other test classes, sets up either a Play purchase or a promotion record in the
 * database, and checks what the friends screen, the subscribe billing screen and the friends
 * information screen show or allow. The fake purchase list is global, so it is emptied after every
 * test to keep a paid test from reaching the next one.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.setting.FriendsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used to place promotion end times
     * relative to server time.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    @After
    public void noPurchases() {
        // Without this reset, the purchase set in playSubscriptionMakesTheUserAMember would make
        // users in later tests members.
        BillingClient.setTestPurchases(new ArrayList<>());
    }

    @Test
    public void unpaidUserIsOfferedTheMembershipAndCannotBuyWhatPlayDoesNotSell() throws Exception {
        FriendsActivity friends = SettingsTest.open(SettingsTest.openSettings(CouponTest.startMain("unpaid@example.com")),
                R.id.act_setting_tv_friends, FriendsActivity.class);
        assertEquals(View.GONE, friends.findViewById(R.id.setting_friends_join_dates).getVisibility());

        FriendsSubscribeBillingActivity billing = SettingsTest.open(friends, R.id.setting_friends_tv_btn_do_join, FriendsSubscribeBillingActivity.class);
        assertTrue(friends.isFinishing());
        // The first click, made before the terms box is ticked, must only raise the agree-terms
        // toast.
        billing.findViewById(R.id.act_friends_subscribe_billing_btn_purchase).performClick();
        StartTest.idle();
        assertEquals(billing.getString(R.string.friends_toast_agree_terms), ShadowToast.getTextOfLatestToast());

        ((CheckBox) billing.findViewById(R.id.act_friends_subscribe_billing_cb_terms_agreement)).setChecked(true);
        billing.findViewById(R.id.act_friends_subscribe_billing_btn_purchase).performClick();
        StartTest.idle();
        // After the terms are agreed, billing reports the item as unavailable; the expected toast
        // puts the support address, then a line break, then the billing error code and message.
        assertEquals(billing.getString(R.string.error_msg_failure_for_purchase,
                billing.getString(R.string.app_cs_email) + "\n4:Item is unavailable for purchase."), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, billing.findViewById(R.id.act_friends_subscribe_billing_layout_complete).getVisibility());
        // A failed purchase must leave no membership node and no friends status behind.
        assertNull(CouponTest.read("", "users/" + FBCommon.getCurrentUserId() + "/membership"));
        assertFalse(FBCommon.Friends.is3LineFriends());
    }

    @Test
    public void playSubscriptionMakesTheUserAMember() throws Exception {
        // The purchase is registered before the app starts, so start-up already finds it; its
        // purchaseTime 1700000000000 is what the join date below is formatted from.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase(
                "{\"orderId\":\"GPA.1234-5678\",\"productId\":\"tld_subscribe_three_line_diary_friends\","
                        + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-1\",\"acknowledged\":false}", "sig")));
        FriendsActivity friends = SettingsTest.open(SettingsTest.openSettings(CouponTest.startMain("paid@example.com")),
                R.id.act_setting_tv_friends, FriendsActivity.class);

        TextView joinDate = friends.findViewById(R.id.setting_friends_join_dates);
        assertEquals(View.VISIBLE, joinDate.getVisibility());
        assertEquals(friends.getString(R.string.friends_information_join_date, DiaryUtils.makeLongDateOnlyString(1700000000000L)),
                joinDate.getText().toString());
        assertEquals(View.GONE, friends.findViewById(R.id.setting_friends_tv_btn_do_join).getVisibility());
        String user = "users/" + FBCommon.getCurrentUserId();
        // The purchase's order id becomes the membership pid, with provider google.
        assertEquals("google", CouponTest.read("", user + "/membership/provider"));
        assertEquals("GPA.1234-5678", CouponTest.read("", user + "/membership/pid"));
        assertTrue(FBCommon.Friends.is3LineFriends());
        // A member may stay on the friends information screen; friendsInformationIsForMembersOnly
        // shows the same screen finishing at once for a non-member.
        assertFalse(Robolectric.buildActivity(FriendsInformationActivity.class).setup().get().isFinishing());
    }

    @Test
    public void promotionMembershipLastsUntilItsEndOnly() throws Exception {
        // A promotion ending 30 days after server time counts as a live membership.
        startWithPromotion("promo@example.com", ServerTime.currentTimeMillis() + 30 * DAY);
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        StartTest.idle();
        assertEquals(View.VISIBLE, friends.findViewById(R.id.setting_friends_join_dates).getVisibility());
        assertEquals(View.GONE, friends.findViewById(R.id.setting_friends_tv_btn_do_join).getVisibility());

        FriendsSubscribeBillingActivity billing = Robolectric.buildActivity(FriendsSubscribeBillingActivity.class).setup().get();
        StartTest.idle();
        // For a member, the billing screen shows a message dialog instead of the purchase form,
        // and confirming it closes the screen with RESULT_OK.
        CouponTest.confirm(billing, "MessageDialog");
        assertTrue(billing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());

        // A second user whose promotion ended one day ago is a non-member again, so the join
        // button returns and the date hides.
        startWithPromotion("promo-ended@example.com", ServerTime.currentTimeMillis() - DAY);
        friends = Robolectric.buildActivity(FriendsActivity.class).setup().get();
        StartTest.idle();
        assertEquals(View.GONE, friends.findViewById(R.id.setting_friends_join_dates).getVisibility());
        assertEquals(View.VISIBLE, friends.findViewById(R.id.setting_friends_tv_btn_do_join).getVisibility());
    }

    @Test
    public void friendsInformationIsForMembersOnly() throws Exception {
        CouponTest.startMain("nonmember@example.com");
        assertTrue(Robolectric.buildActivity(FriendsInformationActivity.class).setup().get().isFinishing());
    }

    /**
     * Signs up a new user, writes a promotion membership directly under that user, then relaunches
     * the app so start-up reads it. The end time is stored under the key since; a value 30 days
     * ahead counts as a member and one a day behind does not.
     */
    static void startWithPromotion(String email, long until) throws Exception {
        StartTest.signUp(email, "secret12", "Promo");
        Map<String, Object> membership = new HashMap<>();
        membership.put("provider", "willim");
        membership.put("pid", "PROMO0000001");
        membership.put("since", until);
        CouponTest.write("", "users/" + FBCommon.getCurrentUserId() + "/membership", membership);
        AppStart.launch();
    }
}
