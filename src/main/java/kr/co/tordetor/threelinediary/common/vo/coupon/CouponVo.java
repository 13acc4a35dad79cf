/*
 * Maps a coupon record to and from Firebase: its status and type strings, an integer benefit value
 * and qualify threshold, four "yyyyMMdd_HHmmss" timestamps, the campaign key and title, and the
 * owner. Display helpers turn the type, value and qualify into localized strings from Android
 * resources. getStatus derives the effective status from the stored one plus the expire time
 * against server time, without changing the field. toMap writes every stored field back under the
 * DB_KEY constants.
 */
package kr.co.tordetor.threelinediary.common.vo.coupon;

import android.content.Context;

import com.google.firebase.database.Exclude;

import java.util.Calendar;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.HasTimeZoneVo;

public class CouponVo extends HasTimeZoneVo implements FirebaseUpdatable {
    public static final String DB_KEY_TYPE = "type";
    public static final String DB_KEY_STATUS = "status";
    public static final String DB_KEY_VALUE = "value";
    public static final String DB_KEY_ISSUE = "issue";
    public static final String DB_KEY_ENROLL = "enroll";
    public static final String DB_KEY_CONSUME = "consume";
    public static final String DB_KEY_EXPIRE = "expire";
    public static final String DB_KEY_CAMPAIGN_KEY = "cpKey";
    public static final String DB_KEY_CAMPAIGN_TITLE = "cpTitle";
    public static final String DB_KEY_OWNER = "owner";
    public static final String DB_KEY_QUALIFY = "qualify";



    /**
     * These are the string values held in status; PREPARE is also what getStatus reports when
     * nothing is stored.
     */
    public interface Status {
        String PREPARE = "PREPARE";
        String ISSUED = "ISSUED"; // 쿠폰 발급됨
        String ENROLLED = "ENROLLED"; // 사용권한 등록됨
        String CONSUMED = "CONSUMED"; // 쿠폰 사용됨
        String EXPIRED = "EXPIRED"; // 쿠폰 만료됨
    }
    /**
     * The stored type strings. Only FRIENDS and the price and percent variants get their own
     * branches in the text helpers; GOODS and PRINTBOOK fall to the default branches.
     */
    public interface Type {
        String GOODS = "Goods";
        String GOODS_PRICE = "GoodsPrice";
        String GOODS_PERCENT = "GoodsPercent";
        String PRINTBOOK = "Print";
        String PRINTBOOK_PRICE = "PrintPrice";
        String PRINTBOOK_PERCENT = "PrintPercent";
        String FRIENDS = "Friends";
    }



    private String status;
    private String type;
    private int value;
    private int qualify;
    private String issue;
    private String enroll;
    private String consume;
    private String expire;
    private String cpKey;
    private String cpTitle;
    private String owner;

    @Exclude
    @com.google.firebase.firestore.Exclude
    public static String getTypeText(Context context, String type) {
        switch (type) {
            case Type.FRIENDS:
                return context.getString(R.string.text_coupon_type_friends);
            case Type.GOODS_PRICE:
            case Type.GOODS_PERCENT:
                return context.getString(R.string.text_coupon_type_goods);
            case Type.PRINTBOOK_PRICE:
            case Type.PRINTBOOK_PERCENT:
                return context.getString(R.string.text_coupon_type_printbook);
            default:
                return DiaryUtils.parseString(type);
        }
    }

    /**
     * A null status reads as PREPARE. Any status other than CONSUMED reads as EXPIRED once server
     * time is past expire, even when ISSUED or ENROLLED is stored. For example, a stored ENROLLED
     * coupon whose expire time has passed is reported as EXPIRED.
     */
    public String getStatus() {
        if (status == null) {
            return Status.PREPARE;
        }

        if (!Status.CONSUMED.equals(status)) {
            Calendar now = ServerTime.currentCalendar();
            Calendar expireCal = parseDateText("yyyyMMdd_HHmmss", expire);
            // If parseDateText yields null, Calendar.after returns false and the stored status is
            // returned unchanged.
            if (now.after(expireCal)) {
                return Status.EXPIRED;
            }
        }

        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        // Returning "" rather than null keeps the string switches in the helpers from throwing and
        // sends unknown types to their default branches.
        return type == null ? "" : type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getQualify() {
        return qualify;
    }

    public void setQualify(int qualify) {
        this.qualify = qualify;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getEnroll() {
        return enroll;
    }

    public void setEnroll(String enroll) {
        this.enroll = enroll;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getCpKey() {
        return cpKey;
    }

    public void setCpKey(String cpKey) {
        this.cpKey = cpKey;
    }

    public String getCpTitle() {
        return cpTitle;
    }

    public void setCpTitle(String cpTitle) {
        this.cpTitle = cpTitle;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }





    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getTypeText(Context context) {
        return getTypeText(context, getType());
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getBenefitText(Context context) {
        // The value is passed as the format argument of a type-specific resource. For example, a
        // FRIENDS coupon with value 3 formats text_coupon_months with 3, and GOODS_PERCENT with
        // value 10 formats text_coupon_percents with 10.
        switch (getType()) {
            case Type.FRIENDS:
                return context.getString(R.string.text_coupon_months, value);
            case Type.GOODS_PRICE:
            case Type.PRINTBOOK_PRICE:
                return context.getString(R.string.text_coupon_price_won, value);
            case Type.GOODS_PERCENT:
            case Type.PRINTBOOK_PERCENT:
                return context.getString(R.string.text_coupon_percents, value);
            default:
                return DiaryUtils.parseString(value);
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getQualifyText(Context context) {
        // FRIENDS coupons have no qualifying text. PRINTBOOK_PRICE uses the _page resource, while
        // the goods types and PRINTBOOK_PERCENT use the _price resource. All of them take qualify
        // as the argument.
        switch (getType()) {
            case Type.FRIENDS:
                return "";
            case Type.GOODS_PRICE:
            case Type.GOODS_PERCENT:
            case Type.PRINTBOOK_PERCENT:
                return context.getString(R.string.text_coupon_qualify_price, qualify);
            case Type.PRINTBOOK_PRICE:
                return context.getString(R.string.text_coupon_qualify_page, qualify);
            default:
                return DiaryUtils.parseString(qualify);
        }
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getValidityPeriodText(Context context) {
        // The period runs from the issue time to the expire time, each formatted as a long date
        // without time.
        return context.getString(R.string.text_coupon_period, DiaryUtils.makeLongDateOnlyString(getIssueCalendar()), DiaryUtils.makeLongDateOnlyString(getExpireCalendar()));
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void updateEnroll(Calendar cal) {
        // The same pattern that getEnrollCalendar parses is used here, so the stored text
        // round-trips back to a Calendar.
        setEnroll(buildDateText("yyyyMMdd_HHmmss", cal));
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void updateConsume(Calendar cal) {
        setConsume(buildDateText("yyyyMMdd_HHmmss", cal));
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getIssueCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", issue);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getEnrollCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", enroll);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getConsumeCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", consume);
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public Calendar getExpireCalendar() {
        return parseDateText("yyyyMMdd_HHmmss", expire);
    }


    /**
     * The raw status field is written, not getStatus(), so a coupon that reads as EXPIRED is saved
     * with whatever status is stored. value and qualify are written even when they are 0.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public FBHashMap toMap() {
        FBHashMap user = new FBHashMap();

        user.put(DB_KEY_TYPE, type);
        user.put(DB_KEY_STATUS, status);
        user.put(DB_KEY_VALUE, value);
        user.put(DB_KEY_QUALIFY, qualify);

        user.put(DB_KEY_ISSUE, issue);
        user.put(DB_KEY_ENROLL, enroll);
        user.put(DB_KEY_CONSUME, consume);
        user.put(DB_KEY_EXPIRE, expire);

        user.put(DB_KEY_CAMPAIGN_KEY, cpKey);
        user.put(DB_KEY_CAMPAIGN_TITLE, cpTitle);

        user.put(DB_KEY_OWNER, owner);

        return user;
    }
}
