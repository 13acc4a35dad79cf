/*
 * Records a membership as provider, purchase id and a time, built from a Play Billing purchase, a
 * coupon, raw values or placeholders. getType classifies the record from the provider and id, and
 * getPromotionTitle and buildString switch on that type. For Google purchases the time is the
 * purchase time, while for coupons it is the end of the granted period. toMap writes the three
 * stored fields under their DB keys.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;

/**
 * 멤버쉽 보유 정보 클래스
 */
@IgnoreExtraProperties
public class MembershipVo extends FirebaseVo implements FirebaseUpdatable {

    public static final String VALUE_PROVIDER_WILLIM = "willim";
    public static final String VALUE_PROVIDER_GOOGLE = "google";

    public static final String DB_KEY_PROVIDER = "provider";
    public static final String DB_KEY_PURCHASE_ID = "pid";
    public static final String DB_KEY_PURCHASE_TIME = "since";

    private String provider;
    private String pid;
    private long since;

    /**
     * Fills provider and pid with "-" and since with 0, so getType on a default object returns
     * "??" and pid is never null here.
     */
    public MembershipVo() {
        provider = "-";
        pid = "-";
        since = 0;
    }

    public MembershipVo(String provider, String pid, long since) {
        this.provider = provider;
        this.pid = pid;
        this.since = since;
    }

    /**
     * Stores the Play order id and purchase time, which isFromGoogle then checks through the
     * provider and a "GPA" id prefix.
     */
    public MembershipVo(Purchase purchase) {
        provider = VALUE_PROVIDER_GOOGLE;
        pid = purchase.getOrderId();
        since = purchase.getPurchaseTime();
    }

    /**
     * Sets since to the coupon's consume time plus its value in months: consumed on 15 January
     * with value 3 gives 15 April. When the coupon has no consume time, the current server time is
     * used as the start.
     */
    public MembershipVo(final CouponVo coupon) {
        provider = VALUE_PROVIDER_WILLIM;
        pid = coupon.getKey();
        Calendar consumeCalendar = coupon.getConsumeCalendar();
        if (consumeCalendar == null) {
            consumeCalendar = ServerTime.currentCalendar();
        }
        consumeCalendar.add(Calendar.MONTH, coupon.getValue());
        since = consumeCalendar.getTimeInMillis();
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public long getSince() {
        return since;
    }

    public void setSince(long since) {
        this.since = since;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public FBHashMap toMap() {
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_PROVIDER, provider);
        map.put(DB_KEY_PURCHASE_ID, pid);
        map.put(DB_KEY_PURCHASE_TIME, since);
        return map;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isFromGoogle() {
        // Requires both the google provider and a pid starting with "GPA"; a google record with
        // any other id makes getType return "??".
        return VALUE_PROVIDER_GOOGLE.equals(provider) &&
                pid.startsWith("GPA");
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isFromWillim() {
        return VALUE_PROVIDER_WILLIM.equals(provider);
    }

    /**
     * 프로모션 이름을 가져옵니다
     * @param context
     * @return 프로모션 이름
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getPromotionTitle(Context context) {
        // Any type other than willim, including "??", falls to the default and gets the
        // subscription billing title.
        switch (getType()) {
            case VALUE_PROVIDER_WILLIM:
            {
                return context.getString(R.string.text_coupon_type_friends);
            }
            case VALUE_PROVIDER_GOOGLE:
            default:
            {

                return context.getString(R.string.activity_title_friends_subscribe_billing);
            }
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getType() {
        // The willim check runs first, so a record is classed as willim whatever its pid.
        if (isFromWillim()) {
            return VALUE_PROVIDER_WILLIM;
        } else if (isFromGoogle()) {
            return VALUE_PROVIDER_GOOGLE;
        }
        return "??";
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public String toString() {
        return provider + " : " + buildString();
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String buildString() {
        // The willim form prints since as an end date ("to:") and every other type prints it as a
        // start date ("from:"), matching how the constructors fill since.
        switch (getType()) {
            case VALUE_PROVIDER_WILLIM:
            {
                return pid + " to: " + DiaryUtils.makeYMDStamp(since);
            }
            case VALUE_PROVIDER_GOOGLE:
            default:
            {
                return pid + " from: " + DiaryUtils.makeYMDStamp(since);
            }
        }
    }

}
