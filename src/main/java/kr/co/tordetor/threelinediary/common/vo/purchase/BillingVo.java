/*
 * Record of one in-app purchase made through Play Billing, tied to the owning user's key. The
 * constructor copies the purchase details, and toMap turns them into the map written to Firebase.
 * The Gson names on the fields use the same short keys, so both forms share one layout. The
 * updated, code and message fields describe a cancellation and stay at zero or null until their
 * setters run. Identity rests on the order id, which also yields the record key through makeKey.
 */
package kr.co.tordetor.threelinediary.common.vo.purchase;

import com.android.billingclient.api.Purchase;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.gson.annotations.SerializedName;

import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

@IgnoreExtraProperties
public class BillingVo extends FirebaseVo implements FirebaseUpdatable {

    public static final String BILLING_DB_KEY_OWNER = "owner";
    public static final String BILLING_DB_KEY_ORDER_ID = "oId";
    public static final String BILLING_DB_KEY_SKU = "sku";
    public static final String BILLING_DB_KEY_PURCHASE_TIME = "pTime";
    public static final String BILLING_DB_KEY_PURCHASE_TOKEN = "pToken";
    public static final String BILLING_DB_KEY_AUTO_RENEWING = "autoRenewing";

    /**
     * Keys for the cancellation fields. code and message carry no SerializedName, so Gson uses
     * their field names, which equal these keys.
     */
    public static final String BILLING_CANCELED_DB_KEY_UPDATED = "updated";
    public static final String BILLING_CANCELED_DB_KEY_CODE = "code";
    public static final String BILLING_CANCELED_DB_KEY_MESSAGE = "message";

    @SerializedName(BILLING_DB_KEY_OWNER)
    private String owner;
    @SerializedName(BILLING_DB_KEY_ORDER_ID)
    private String oId;
    @SerializedName(BILLING_DB_KEY_SKU)
    private String sku;
    @SerializedName(BILLING_DB_KEY_PURCHASE_TIME)
    private long pTime;
    @SerializedName(BILLING_DB_KEY_PURCHASE_TOKEN)
    private String pToken;
    @SerializedName(BILLING_DB_KEY_AUTO_RENEWING)
    private boolean autoRenewing;

    @SerializedName(BILLING_CANCELED_DB_KEY_UPDATED)
    private long updated;
    private long code;
    private String message;

    public BillingVo() {
    }

    /**
     * Copies each detail straight from the Purchase getters and the user's key, with no checks of
     * its own.
     */
    public BillingVo(DiaryUserVo user, Purchase purchase) {
        this.owner = user.getKey(); //user key
        this.oId = purchase.getOrderId(); //order id
        this.sku = purchase.getSku();
        this.pTime = purchase.getPurchaseTime(); //purchase(completed) time
        this.pToken = purchase.getPurchaseToken();
        this.autoRenewing = purchase.isAutoRenewing();
    }

    /**
     * The key is built from the order id passed through DBUtils.validateKey, not generated.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    public String makeKey() {
        return DBUtils.validateKey(oId);
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getoId() {
        return oId;
    }

    public void setoId(String oid) {
        this.oId = oid;
    }

    public long getpTime() {
        return pTime;
    }

    public void setpTime(long ptime) {
        this.pTime = ptime;
    }

    public String getpToken() {
        return pToken;
    }

    public void setpToken(String ptoken) {
        this.pToken = ptoken;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Writes all nine keys on every call, so a purchase that was never canceled still sends
     * updated 0, code 0 and a null message.
     */
    @Exclude @com.google.firebase.firestore.Exclude
    @Override
    public FBHashMap toMap() {
        FBHashMap billingMap = new FBHashMap();
        billingMap.put(BILLING_DB_KEY_OWNER, owner);
        billingMap.put(BILLING_DB_KEY_ORDER_ID, oId);
        billingMap.put(BILLING_DB_KEY_SKU, sku);
        billingMap.put(BILLING_DB_KEY_PURCHASE_TIME, pTime);
        billingMap.put(BILLING_DB_KEY_PURCHASE_TOKEN, pToken);
        billingMap.put(BILLING_DB_KEY_AUTO_RENEWING, autoRenewing);

        billingMap.put(BILLING_CANCELED_DB_KEY_UPDATED, updated);
        billingMap.put(BILLING_CANCELED_DB_KEY_CODE, code);
        billingMap.put(BILLING_CANCELED_DB_KEY_MESSAGE, message);
        return billingMap;
    }

    /**
     * Two records are equal only when both order ids are non-null and the same; a null order id
     * makes an object unequal even to itself.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof BillingVo) {
            BillingVo vo = (BillingVo)obj;
            return oId != null && oId.equals(vo.oId);
        }
        return false;
    }

    /**
     * Prints the toMap contents, including the purchase token.
     */
    @Override
    public String toString() {
        return toMap().toString();
    }
}
