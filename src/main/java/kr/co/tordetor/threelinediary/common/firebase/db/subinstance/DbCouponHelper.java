/*
 * Manages coupons in a dedicated Firebase database: looking up a code, claiming it for the
 * signed-in user, listing the user's claimed coupons and marking one used. The public methods
 * fetch the current user id and delegate to static helpers in Owners, which keep per-user copies
 * under owners/{userId}/{couponKey}. Coupon reads the master record under coupon/{code}. Enrolling
 * chains the two: the master record is read first, its status decides the outcome, and only an
 * ISSUED, unexpired coupon is copied into the user's branch. All results arrive asynchronously
 * through callbacks, and the root reference is the only shared state.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.callback.WrapSingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.exception.CouponException;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.coupon.CampaignVo;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class DbCouponHelper {
    private static DbCouponHelper mInstance = null;

    /**
     * Creates the shared helper lazily under the class lock; release() clears it so the next call
     * rebuilds it.
     */
    public static synchronized DbCouponHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DbCouponHelper();
        }
        return mInstance;
    }

    public static void release() {
        mInstance = null;
    }

    final DatabaseReference mDbRef;

    DbCouponHelper() {
        FirebaseDatabase firebaseDatabase
            = FirebaseDatabase.getInstance("https://coupon-db.example");
        mDbRef = firebaseDatabase.getReference();
    }

    public void queryMyCouponList(MultipleItemCallback<CouponVo> callback) {
        Owners.queryUserCouponList(mDbRef, FBCommon.getCurrentUserId(), callback);
    }

    public void enrollCoupon(String couponCode, SingleItemCallback<CouponVo> callback) {
        Owners.enrollCoupon(mDbRef, FBCommon.getCurrentUserId(), couponCode, callback);
    }

    public void consumeCoupon(CouponVo couponVo, SingleItemCallback<CouponVo> callback) {
        Owners.consumeCoupon(mDbRef, FBCommon.getCurrentUserId(), couponVo, callback);
    }

    static class Owners {
        static final String PATH_OWNERS = "owners";

        /**
         * Validates before any network call, so bad input is reported through invalidParams and
         * nothing is read.
         */
        static void enrollCoupon(final DatabaseReference dbRef, final String userId, final String couponCode, final SingleItemCallback<CouponVo> callback) {
            if (DiaryUtils.isEmpty(userId)) {
                callback.invalidParams("userId");
                return;
            }
            // A code is accepted only if DBUtils.validateKey returns it unchanged, so any code
            // that function would rewrite is refused rather than looked up under a different key.
            if (DiaryUtils.isEmpty(couponCode) || !couponCode.equals(DBUtils.validateKey(couponCode))) {
                callback.invalidParams("couponCode");
                return;
            }

            // Only getItem is overridden here; the coupon found under coupon/{code} decides which
            // outcome the caller gets.
            Coupon.getCoupon(dbRef, couponCode, new WrapSingleItemCallback<CouponVo>(callback) {
                @Override
                public void getItem(final CouponVo couponVo) {
                    switch (couponVo.getStatus()) {
                        case "ISSUED":
                            // A null expiry means no expiry check. Otherwise server time is
                            // compared: an expiry one day in the past makes after() true, and the
                            // coupon is rejected without any write.
                            if (couponVo.getExpireCalendar() != null
                                && ServerTime.currentCalendar().after(couponVo.getExpireCalendar())) {
                                callback.onException(new CouponException.CouponExpiredException(couponVo.getOwner(), couponVo.getExpireCalendar()));
                                break;
                            }
                            // These setters change the fetched object in memory before the write,
                            // so the caller later receives the same instance carrying owner,
                            // ENROLLED status and enroll time.
                            couponVo.setOwner(userId);
                            couponVo.setStatus("ENROLLED");
                            couponVo.updateEnroll(ServerTime.currentCalendar());

                            // updateChildren merges the coupon's map into owners/{userId}/{key},
                            // and nothing under coupon/ is changed here. The caller hears of
                            // success only after the write completes.
                            dbRef.child(PATH_OWNERS).child(userId).child(couponVo.getKey())
                                .updateChildren(couponVo.toMap(), new OnCompletionCallback() {
                                    @Override
                                    public void onTaskSuccess(DatabaseReference databaseReference) {
                                        callback.getItem(couponVo);
                                    }

                                    @Override
                                    public void onException(Exception e) {
                                        callback.onException(e);
                                    }
                                });
                            break;
                        // The remaining statuses are reported as typed CouponException subclasses
                        // carrying the stored owner and the matching timestamp, so the caller can
                        // tell who used the coupon and when.
                        case "ENROLLED":
                            callback.onException(new CouponException.CouponEnrolledException(couponVo.getOwner(), couponVo.getEnrollCalendar()));
                            break;
                        case "CONSUMED":
                            callback.onException(new CouponException.CouponConsumedException(couponVo.getOwner(), couponVo.getConsumeCalendar()));
                            break;
                        case "EXPIRED":
                            callback.onException(new CouponException.CouponExpiredException(couponVo.getOwner(), couponVo.getExpireCalendar()));
                            break;
                        // Any other status string ends the switch without calling the callback.
                        default:
                            break;
                    }
                }
            });
        }

        static void queryUserCouponList(final DatabaseReference dbRef, final String userId, final MultipleItemCallback<CouponVo> callback) {
            if (DiaryUtils.isEmpty(userId)) {
                callback.invalidParams();
                return;
            }

            // Reads the user's branch once, ordered by the enroll child, so matching items reach
            // addItem in enroll order.
            Query query = dbRef.child(PATH_OWNERS).child(userId)
                .orderByChild("enroll");
            query.addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for (DataSnapshot snap : dataSnapshot.getChildren()) {
                        CouponVo couponVo = DBUtils.getClassValue(snap, CouponVo.class);
                        // Entries that fail to map, or whose status is not ENROLLED (such as
                        // consumed ones), are skipped.
                        if (couponVo != null
                            && "ENROLLED".equals(couponVo.getStatus())) {
                            callback.addItem(couponVo);
                        }
                    }
                    // size reports every child read, not only those added. With three stored
                    // coupons of which one is ENROLLED, addItem is called once and size receives
                    // 3.
                    callback.size(dataSnapshot.getChildrenCount());
                }
            });
        }

        static void consumeCoupon(final DatabaseReference dbRef, final String userId, final CouponVo couponVo, final SingleItemCallback<CouponVo> callback) {
            if (DiaryUtils.isEmpty(userId)) {
                callback.invalidParams();
                return;
            }

            // The passed object is marked CONSUMED and stamped with server time before the write,
            // so it keeps these values even if the write later fails.
            couponVo.setStatus("CONSUMED");
            couponVo.updateConsume(ServerTime.currentCalendar());

            // Writes to the same owners/{userId}/{key} path used by enrollCoupon, so the enrolled
            // record is updated field by field in place.
            dbRef.child(PATH_OWNERS)
                .child(userId).child(couponVo.getKey())
                .updateChildren(couponVo.toMap(), new OnCompletionCallback() {
                    @Override
                    public void onTaskSuccess(DatabaseReference databaseReference) {
                        callback.getItem(couponVo);
                    }

                    @Override
                    public void onException(Exception e) {
                        callback.onException(e);
                    }
                });
        }
    }

    static class Coupon {
        static final String PATH_COUPON = "coupon";

        /**
         * Reads coupon/{code} once. A missing or unmappable value becomes CouponNotExistException
         * carrying the code, which is how enrollCoupon reports unknown codes.
         */
        static void getCoupon(DatabaseReference dbRef, final String couponCode, final SingleItemCallback<CouponVo> callback) {
            dbRef.child(PATH_COUPON).child(couponCode)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        CouponVo couponVo = DBUtils.getClassValue(dataSnapshot, CouponVo.class);
                        if (couponVo != null) {
                            callback.getItem(couponVo);
                        } else {
                            callback.onException(new CouponException.CouponNotExistException(couponCode));
                        }
                    }
                });
        }
    }

    static class Campaign {
        static final String PATH_CAMPAIGN = "campaign";

        /**
         * Follows the same single-read pattern as getCoupon, under campaign/{key}. A missing value
         * is reported through invalidResult with the key instead of an exception.
         */
        static void getCampaign(DatabaseReference dbRef, final String campaignKey, final SingleItemCallback<CampaignVo> callback) {
            dbRef
                .child(PATH_CAMPAIGN).child(campaignKey)
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        CampaignVo couponVo = DBUtils.getClassValue(dataSnapshot, CampaignVo.class);
                        if (couponVo != null) {
                            callback.getItem(couponVo);
                        } else {
                            callback.invalidResult(campaignKey);
                        }
                    }
                });
        }
    }
}
