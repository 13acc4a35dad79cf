/*
 * Reads and writes per-user records under the "users" node of the realtime database, keeping the
 * in-memory user object and the current user cached in FBCommon in step with the stored data. Most
 * setters change the local object and write the matching child with setValue, updateChildren or
 * removeValue, usually without waiting for the result; only some accept an OnCompletionCallback.
 * getCurrentUserInfo is the login path: it loads the user, fills missing fields, records device
 * metadata and the messaging token, removes duplicate push refusals, and caches the result.
 * release(true) on sign-out undoes the token and topic registration and clears the cache.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import android.os.Build;

import com.android.billingclient.api.Purchase;
import com.facebook.Profile;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBilling;
import kr.co.tordetor.threelinediary.common.callback.ComplexCallback;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbBaseHelper;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;
import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.user.PushVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class DBHelperUser extends DbBaseHelper {

    private static DBHelperUser mInstance;

    protected DBHelperUser() {
        usersRef = mDbRootRef.child("users");
    }

    static synchronized DBHelperUser getInstance() {
        if (mInstance == null) {
            mInstance = new DBHelperUser();
        }
        return mInstance;
    }

    /**
     * Only a sign-out release clears the stored token, the topic subscriptions and the cached
     * user. A plain release drops the instance and leaves all of that in place.
     */
    static void release(boolean signOut) {
        if(signOut && mInstance != null) {
            mInstance.reset();
        }
        mInstance = null;
    }

    private void reset(){
        // The user id is read before clearCurrentTLDUser runs at the end, so this order must hold
        // or the token path could not be built.
        String userId = FBCommon.getCurrentUserId();
        if(!DiaryUtils.isEmpty(userId)) {
            //unregist from Topic
            usersRef.child(userId).child("token")
                    .removeValue();
            TLog.d("unsubscribeFromTopic");
            CloudMessageHelper.setSubscribeWillimLangCode("OfficialWillim", false);
            CloudMessageHelper.setSubscribeWillimLangCode("SecondaryWillim", false);
        }
        FBCommon.clearCurrentTLDUser();
    }

    final DatabaseReference usersRef;

    /**
     * The local object gets a client estimate of the join time, but the stored createJoinStamp is
     * replaced by the server timestamp, so the two values can differ slightly.
     */
    public void createUser(DiaryUserVo userVo, final OnCompletionCallback callback) {
        userVo.setCreateJoinStamp(ServerTime.currentTimeMillis());
        FBHashMap userValue = userVo.toMap();
        usersRef.child(userVo.getKey())
                .updateChildren(userValue.put("createJoinStamp", ServerValue.TIMESTAMP), callback);
    }

    private void updateUserProfile(DiaryUserVo currentTLDUser, OnCompletionCallback callback) {
        FBHashMap userValue = currentTLDUser.toMap();
        // updateChildren merges, so stored keys that are absent from toMap() are kept and not
        // deleted.
        usersRef.child(currentTLDUser.getKey()).updateChildren(userValue, callback);
    }

    /**
     * The create, update and exit hooks write the user's ownDiary entry only when the in-memory
     * user reports a change, which avoids redundant writes.
     */
    void onCreateDiary(DiaryUserVo userVo, DiaryBookVo diaryVo) {
        if(userVo.updateDiary(diaryVo)) {
            updateUserOwnDiary(userVo, diaryVo);
        }
    }

    void onUpdateDiary(DiaryUserVo userVo, DiaryBookVo diaryVo) {
        if(userVo.updateDiary(diaryVo)) {
            updateUserOwnDiary(userVo, diaryVo);
        }
    }

    void onExitDiary(DiaryUserVo userVo, DiaryBookVo diaryVo) {
        if(userVo.removeDiary(diaryVo)) {
            updateUserOwnDiary(userVo, diaryVo);
        }
    }

    /**
     * FullPath version of user-diary list.
     * @param userVo user
     * @param diaryVo diary which need to update.
     * **/
    public void updateUserOwnDiary(DiaryUserVo userVo, DiaryBookVo diaryVo) {
        // Only the ownDiary/<diaryKey> path is written, using whatever the in-memory map holds for
        // that key. When the map has no entry, the null value makes updateChildren delete that
        // child.
        FBHashMap userValue = new FBHashMap();
        userValue.put(DBUtils.buildPath("ownDiary", diaryVo.getKey()),
                (FirebaseUpdatable) userVo.getOwnDiary().get(diaryVo.getKey()));
        usersRef.child(userVo.getKey()).updateChildren(userValue);
    }

    /**
     * whole-map version of user-diary list.
     * @param userVo user
     * **/
    public void updateUserOwnDiaryMap(DiaryUserVo userVo) {
        // The whole ownDiary child is replaced by the rebuilt map, and sibling fields of the user
        // stay untouched.
        FBHashMap userValue = new FBHashMap();
        userValue.put("ownDiary", userVo.rebuildOwnDiaryMap());
        usersRef.child(userVo.getKey()).updateChildren(userValue);
    }

    public void applyExchangeDiaryOwnList(DiarySharedVo sharedVo,
                                          ArrayList<UserPreviewVo> addedUsers,
                                          ArrayList<UserPreviewVo> removedUsers) {

        // Every path is relative to the users node, so one updateChildren call applies all users'
        // changes together.
        HashMap<String, Integer> states = sharedVo.getWriterMap();
        HashMap<String, Object> updateMap = new HashMap<>();

        for(UserPreviewVo userVo : addedUsers) {
            // An added user who is already an active writer keeps the existing entry. Example:
            // with A active and B absent from the writer map, only B gets a new OwnDiaryItem.
            if(!(states.containsKey(userVo.getKey()) && DiarySharedVo.WriterState.STATE_ACTIVE.equals(states.get(userVo.getKey())))) {
                updateMap.put(DBUtils.buildPath(userVo.getKey(), "ownDiary", sharedVo.getKey()),
                        new OwnDiaryItem(userVo, sharedVo));
            }
        }

        // Removed users lose both listOwnDiaries and ownDiary entries. These null puts come after
        // the additions, so a user in both lists ends up removed.
        for(UserPreviewVo userVo : removedUsers) {
            updateMap.put(DBUtils.buildPath(userVo.getKey(), "listOwnDiaries", sharedVo.getKey()), null);
            updateMap.put(DBUtils.buildPath(userVo.getKey(), "ownDiary", sharedVo.getKey()), null);
        }

        usersRef.updateChildren(updateMap);
    }

    public void applyQuitFromSharedDiary(DiarySharedVo sharedVo, UserPreviewVo userVo) {
        usersRef.child(userVo.getKey()).child("ownDiary").child(sharedVo.getKey()).removeValue();
    }

    /**
     * Reloads the current user from the database even when one is cached. A missing or unparsable
     * record leaves the cache unchanged, and no caller is told of the result.
     */
    public synchronized void forceQueryCurrentUserInfo(){
        FirebaseUser firebaseUser = FBCommon.getCurrentUser();
        if(firebaseUser == null) {
            return;
        }
        usersRef.child(firebaseUser.getUid())
                .addListenerForSingleValueEvent(new TLDValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DiaryUserVo vo = DBUtils.getClassValue(dataSnapshot, DiaryUserVo.class);
                        if (vo != null) {
                            FBCommon.setCurrentTLDUser(vo);
                        }
                    }
                });
    }

    public void getUserPreview(String userId, final SingleItemCallback<UserPreviewVo> callback) {
        if(DiaryUtils.isEmpty(userId)) {
            callback.invalidParams("userId");
            return;
        }
        // The signed-in user is answered from the cache without a read. Other ids are read once,
        // and a missing record is reported through invalidResult with the id.
        if(FBCommon.getCurrentDiaryUser() != null && userId.equals(FBCommon.getCurrentDiaryUser().getKey())) {
            callback.getItem(FBCommon.getCurrentDiaryUser());
            return;
        }
        usersRef.child(userId).addListenerForSingleValueEvent(new TLDValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DiaryUserVo ownerPreviewVo = DBUtils.getClassValue(dataSnapshot, DiaryUserVo.class);
                if (ownerPreviewVo == null) {
                    callback.invalidResult(userId);
                } else {
                    callback.getItem(ownerPreviewVo);
                }
            }
        });
    }

    /**
     * A cached user is returned at once, with none of the login bookkeeping below. That
     * bookkeeping runs only when the record is loaded from the database.
     */
    public synchronized void getCurrentUserInfo(final SingleItemCallback<DiaryUserVo> callback){
        if(FBCommon.getCurrentDiaryUser() != null) {
            callback.getItem(FBCommon.getCurrentDiaryUser());
            return;
        }
        final FirebaseUser firebaseUser = FBCommon.getCurrentUser();
        if(firebaseUser == null) {
            callback.invalidParams("FirebaseUser");
            return;
        }

        usersRef.child(firebaseUser.getUid())
                .addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DiaryUserVo vo = DBUtils.getClassValue(dataSnapshot, DiaryUserVo.class);
                        if (vo == null) {
                            callback.invalidResult(firebaseUser.getUid());
                        } else {
                            // The _dblog flag stored on the user record turns billing target
                            // logging on or off.
                            TLDBilling.setTargetLog(DiaryUtils.parseBoolean(dataSnapshot.child("_dblog").getValue()));
                            /*
                              The points below records the final login time of the user to the DB.
                            */
                            FBHashMap userValue = new FBHashMap();
                            // The language code is always refreshed. updated, email and penName
                            // are filled from the auth account only when the stored record lacks
                            // them, so existing values are never overwritten.
                            vo.setLangCode(FBCommon.Langcode.getDeviceLangCode());
                            userValue.put("langCode", vo.getLangCode());
                            if(dataSnapshot.child("updated").getValue() == null) {
                                vo.setUpdated(ServerTime.currentTimeMillis());
                                userValue.put("updated", ServerValue.TIMESTAMP);
                            }
                            if(dataSnapshot.child("email").getValue() == null) {
                                vo.setEmail(firebaseUser.getEmail());
                                userValue.put("email", vo.getEmail());
                            }
                            if(dataSnapshot.child("penName").getValue() == null) {
                                vo.setPenName(firebaseUser.getDisplayName());
                                userValue.put("penName", vo.getPenName());
                            }
                            // The collected map is written only once the instance-id token has
                            // been fetched. If that fetch fails, none of these fields, langCode
                            // included, reach the database, although the in-memory object already
                            // holds them.
                            FirebaseInstanceId.getInstance().getInstanceId()
                                    .addOnCompleteListener(task -> {
                                        TLog.d("FirebaseInstanceId", task);
                                        if (!task.isSuccessful() || task.getResult() == null) {
                                            return;
                                        }
                                        userValue.put("token", task.getResult().getToken());
                                        dataSnapshot.getRef().updateChildren(addUserMetaData(userValue));

                                        /**
                                         *  subscribe Willim topics.
                                         */
                                        CloudMessageHelper.setSubscribeWillimLangCode(
                                                "OfficialWillim",
                                                PreferenceUtils.APP_SETTINGS.isPushAllowed("OfficialWillim"));
                                        CloudMessageHelper.setSubscribeWillimLangCode(
                                                "SecondaryWillim",
                                                PreferenceUtils.APP_SETTINGS.isPushAllowed("SecondaryWillim"));
                                    });

                            // Duplicate ids in the refusal list are dropped in order and written
                            // back only if any were found. Example: [a, a, b] becomes [a, b] and
                            // is saved.
                            PushVo push = vo.getPush();
                            List<String> sets = new ArrayList<>();
                            for(String diary : push.getRefuseDiaryList()) {
                                if(sets.contains(diary)) {
                                    continue;
                                }
                                sets.add(diary);
                            }
                            if(push.getRefuseDiaryList().size() != sets.size()) {
                                push.setRefuseDiaryList(sets);
                                updatePush(vo.getKey(), push);
                            }

                            // The cache and callback are updated right away, without waiting for
                            // the token write above.
                            FBCommon.setCurrentTLDUser(vo);
                            callback.getItem(vo);
                        }
                    }
                });
    }

    /**
     * Adds device and access metadata to the given map in place and returns the same map, so it
     * can be passed straight to updateChildren.
     */
    private FBHashMap addUserMetaData(FBHashMap userValue) {
        userValue.put("agentVersion", "2.1.05");
        // The format is MANUFACTURER[MODEL], RELEASE(name:SDK_INT). The name is that of the
        // VERSION_CODES field found at index SDK_INT.
        String deviceState = Build.MANUFACTURER
                + "[" + Build.MODEL  + "]"
                + ", " + Build.VERSION.RELEASE
                + "(" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName()
                + ":" + Build.VERSION.SDK_INT
                + ")";
        userValue.put("deviceName", deviceState + ", " + FBCommon.DEVICE_UNIQUE_ID);
        // A deviceHistory entry is added only when a device id exists. Its key joins model and id
        // and is passed through validateKey before being used as a path segment.
        if(!DiaryUtils.isEmpty(FBCommon.DEVICE_UNIQUE_ID)) {
            userValue.put(DBUtils.buildPath("deviceHistory",
                    DBUtils.validateKey(Build.MODEL + "_" + FBCommon.DEVICE_UNIQUE_ID)),
                    DiaryUtils.makeFullTimeStamp(ServerTime.currentTimeMillis()) + ", " + deviceState);
        }
        userValue.put("latestAccessTime", ServerValue.TIMESTAMP);
        userValue.putNull("badgeCountios");
        Profile facebook = com.facebook.Profile.getCurrentProfile();
        // fbAdId is written only when a Facebook profile is signed in. Otherwise the stored value
        // is left as it was.
        if(facebook != null){
            userValue.put("fbAdId", facebook.getId());
        }
        return userValue;
    }

    /**
     * A null user is ignored. The local list is set before the remote write, which replaces the
     * whole purposeOfUse child.
     */
    public void updateUserPurposeOfUse(DiaryUserVo userVo, List<String> purposeOfUse) {
        if(userVo == null) {
            return;
        }
        TLog.d(0, "updateUserPurposeOfUse", new Object[]{userVo.getKey(), purposeOfUse});

        userVo.setPurposeOfUse(purposeOfUse);
        usersRef.child(userVo.getKey()).child("purposeOfUse").setValue(purposeOfUse);
    }

    public void updateUserMetaInformation(DiaryUserVo userVo, final OnCompletionCallback callback) {
        // Only the meta-information subset of the user is sent, as a merge, and the callback
        // reports the write.
        FBHashMap userValue = userVo.toMetaInformationMap().trimForFirestore(false);
        TLog.d(0, "updateUserMetaInformation", new Object[]{userValue});
        usersRef.child(userVo.getKey()).updateChildren(userValue, callback);
    }

    public void updateUserGoogleAdId(String userId, String googleAdId) {
        if(DiaryUtils.isEmpty(userId)) {
            return;
        }
        usersRef.child(userId).child("googleAdId").setValue(googleAdId);
    }

    /**
     * The toggle setters do nothing for a null user; otherwise they write the flag and then mirror
     * it on the local object.
     */
    public void lockSearchPenname(DiaryUserVo userVo, boolean lockSearchPenname) {
        if(userVo == null) {
            return;
        }
        usersRef.child(userVo.getKey()).child("lockSearchPenname").setValue(lockSearchPenname);
        userVo.setLockSearchPenname(lockSearchPenname);
    }

    public void refuseExchangeDiary(DiaryUserVo userVo, boolean refuseExchangeDiary) {
        if(userVo == null) {
            return;
        }
        usersRef.child(userVo.getKey()).child("refuseExchangeDiary").setValue(refuseExchangeDiary);
        userVo.setRefuseExchangeDiary(refuseExchangeDiary);
    }

    /**
     * The cache is updated before the write completes, so readers see the new profile even if the
     * write later fails.
     */
    public void updateCurrentUserInfo(DiaryUserVo userVo, OnCompletionCallback callback){
        FBCommon.setCurrentTLDUser(userVo);
        updateUserProfile(userVo, callback);
    }

    public void expireMembership(DiaryUserVo userVo, int code ,String reason){
        if(userVo != null) {
            MembershipVo membership = userVo.getMembership();
            if(membership != null) {
                // Only memberships from Google billing are reported to the store helper as
                // canceled. All memberships are then cleared both locally and remotely.
                if(membership.isFromGoogle()) {
                    DBUtils.getStoreHelper().canceledBilling(userVo.getMembership().getPid(), code, reason);
                }
                userVo.setMembership(null);
                usersRef.child(userVo.getKey()).child("membership").removeValue();
            }
        }
    }

    public void updatePush(String userId, PushVo pushVo) {
        if(DiaryUtils.isEmpty(userId)) {
            return;
        }
        // A merge into the push child, so push fields absent from the map are kept.
        usersRef.child(userId).child("push").updateChildren(pushVo.toMap());
    }


    public boolean isDiaryPushAlarmsAllowed(DiaryUserVo userVo, String diaryId) {
        // Returns false for a null user; otherwise a diary is allowed unless its id is in the
        // refusal list.
        return userVo != null && !userVo.getPush().getRefuseDiaryList().contains(diaryId);
    }

    public void updateDiaryPushAlarmsAllow(DiaryUserVo userVo, String diaryId, boolean allow) {
        if(userVo == null || diaryId == null) {
            return;
        }
        PushVo push = userVo.getPush();
        List<String> sets = new ArrayList<>();
        for(String diary : push.getRefuseDiaryList()) {
            if(sets.contains(diary)) {
                continue;
            }
            sets.add(diary);
        }
        // The list is first cleared of duplicates, then the id is removed or added. A write
        // happens only when the final size differs from the stored list. Example: [a, b] with
        // allow=false for c gives [a, b, c] and is saved, while allow=true for c leaves the size
        // at 2 and nothing is written.
        if(allow) {
            sets.remove(diaryId);
        } else {
            sets.add(diaryId);
        }
        if(push.getRefuseDiaryList().size() != sets.size()) {
            push.setRefuseDiaryList(sets);
            updatePush(userVo.getKey(), push);
        }
    }

    /**
     * The billing log is created first. Membership and a purchasedHistory/<sku>/<purchase time
     * stamp> entry holding the order id are then written in one merge, and the membership is
     * returned without waiting for that write.
     */
    public MembershipVo createPurchaseInformation(DiaryUserVo userVo, Purchase purchase) {
        if(userVo == null){
            return null;
        }
        DBUtils.getStoreHelper().createBillingLog(userVo, purchase);

        MembershipVo membership = new MembershipVo(purchase);
        userVo.setMembership(membership);
        FBHashMap value = new FBHashMap();
        value.put("membership", membership.toMap());
        value.put(DBUtils.buildPath("purchasedHistory", purchase.getSku(), DiaryUtils.makeFullTimeStamp(purchase.getPurchaseTime())),
                purchase.getOrderId());
        usersRef.child(userVo.getKey()).updateChildren(value);
        return membership;
    }

    public void createMembershipFromCoupon(final DiaryUserVo userVo, final CouponVo coupon, final SingleItemCallback<MembershipVo> callback){
        if(userVo == null){
            callback.invalidParams();
            return;
        }
        // The membership is created only after the coupon is consumed. It is built from the coupon
        // passed in, not from the callback's result, and is recorded under
        // purchasedHistory/willim/<consume value>.
        DBUtils.getCouponHelper().consumeCoupon(coupon, new SingleItemCallback<CouponVo>() {
            @Override
            public void getItem(CouponVo result) {
                MembershipVo membership = new MembershipVo(coupon);
                userVo.setMembership(membership);
                FBHashMap value = new FBHashMap();
                value.put("membership", membership.toMap());
                value.put(DBUtils.buildPath("purchasedHistory", "willim", coupon.getConsume()),
                        coupon.getKey());
                usersRef.child(userVo.getKey()).updateChildren(value);
                callback.getItem(membership);
            }

            @Override
            public void onException(Exception e) {
                callback.onException(e);
            }
        });
    }

    public void updateUserEmailAddress(String userId, String emailAddress) {
        if(DiaryUtils.isEmpty(userId)) {
            return;
        }
        usersRef.child(userId).child("email").setValue(emailAddress);
    }

    public void setSubscribeDiary(final UserPreviewVo target, final String diaryKey,
                                     final boolean subscribe, final OnCompletionCallback callback) {
        // The local subscribes map is changed only for a full DiaryUserVo; a plain preview has no
        // such map. Locally the client time estimate is stored, while the database gets the server
        // timestamp.
        if(subscribe) {
            if(target instanceof DiaryUserVo) {
                ((DiaryUserVo)target).getSubscribes().put(diaryKey, ServerTime.currentTimeMillis());
            }
            usersRef.child(target.getKey()).child("subscribes").child(diaryKey)
                    .setValue(ServerValue.TIMESTAMP, callback);
        } else {
            if(target instanceof DiaryUserVo) {
                ((DiaryUserVo)target).getSubscribes().remove(diaryKey);
            }
            usersRef.child(target.getKey()).child("subscribes").child(diaryKey)
                    .removeValue(callback);
        }
    }

    public void getSubscribedDiaries(DiaryUserVo userVo, MultipleItemCallback<String> callback) {
        if(userVo == null) {
            callback.invalidParams("user");
            return;
        }
        // Answered from the in-memory subscribes map only, with no database read. The callback
        // receives a new list of the keys.
        callback.addList(new ArrayList<>(userVo.getSubscribes().keySet()));
    }

    public void isSubscribedDiary(DiaryUserVo user, DiaryBookVo diary, ExistCallback callback){
        if(user == null || DiaryUtils.isEmpty(diary.getKey())){
            callback.invalidParams("user","diaryId");
            return;
        }
        /**
         * @description subscribed is valid only if diary is not locked.
         */
        callback.getItem(!diary.isLock() && user.getSubscribes().containsKey(diary.getKey()));
    }

    /**
     * Scraps map a page key to its diary id. As with subscriptions, only a DiaryUserVo has its
     * local map updated, and the callback reports the remote write.
     */
    public void setScrapPage(UserPreviewVo target, final PageVo pageVo,
                             final boolean scrap, final OnCompletionCallback callback){
        if(scrap) {
            if(target instanceof DiaryUserVo) {
                ((DiaryUserVo)target).getScraps().put(pageVo.getKey(), pageVo.getDiaryId());
            }
            usersRef.child(target.getKey()).child("scraps").child(pageVo.getKey()).setValue(pageVo.getDiaryId(), callback);
        } else {
            if(target instanceof DiaryUserVo) {
                ((DiaryUserVo)target).getScraps().remove(pageVo.getKey());
            }
            usersRef.child(target.getKey()).child("scraps").child(pageVo.getKey()).removeValue(callback);
        }
    }

    public void getScrapPages(final DiaryUserVo userVo, final ComplexCallback<DiaryBookVo, UserPreviewVo> callback){
        if(userVo == null) {
            callback.invalidParams("user");
            return;
        }
        Map<String, String> pages = userVo.getScraps();
        // The expected count is announced before any result. Every entry then leads either to an
        // UnknownPage placeholder or to a getScrapPage request.
        callback.setValue(pages.size());
        for(Map.Entry<String, String> item : pages.entrySet()) {
            final String pageId = item.getKey();
            final String diaryId = item.getValue();
            if(DiaryUtils.isEmpty(pageId) || DiaryUtils.isEmpty(diaryId)) {
                callback.addPage(new UnknownPage(diaryId, pageId));
                continue;
            }
            // A diary the callback already holds is reused. Otherwise it is fetched, and a locked,
            // deleted or failed diary yields a placeholder instead of a page.
            final DiaryBookVo diaryVo = callback.getDiary(diaryId);
            if(diaryVo == null) {
                DBUtils.getDiaryHelper().getDiary(diaryId, new SingleItemCallback<DiaryBookVo>() {
                    @Override
                    public void getItem(DiaryBookVo result) {
                        if(!result.isLock() && !result.isDeleted()) {
                            callback.addDiary(result);
                            DBUtils.getPageHelper().getScrapPage(result, pageId, callback);
                        } else {
                            callback.addPage(new UnknownPage(diaryId, pageId));
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        callback.addPage(new UnknownPage(diaryId, pageId));
                    }
                });
            } else {
                DBUtils.getPageHelper().getScrapPage(diaryVo, pageId, callback);
            }
        }
    }
    public void isScrapPage(DiaryUserVo userVo, DiaryBookVo diaryVo, ExistCallback callback){
        if(userVo == null || DiaryUtils.isEmpty(diaryVo.getKey())){
            callback.invalidParams("user","diaryId");
            return;
        }
        // True when any scrapped page belongs to this diary, checked against the in-memory scraps
        // values only.
        callback.getItem(userVo.getScraps().containsValue(diaryVo.getKey()));
    }
}
