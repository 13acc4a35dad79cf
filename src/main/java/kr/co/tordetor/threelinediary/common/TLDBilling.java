/*
 * Wraps the Play Billing client in a lazily created singleton that checks and sells the diary's
 * "friends" subscription. The constructor builds the client and sends every purchase update to one
 * shared listener. Once the connection succeeds, it runs is3LineFriends and expires the stored
 * membership when that check reports a cancellation or an expired coupon. is3LineFriends compares
 * Google's subscription list with the user's MembershipVo from FBCommon, acknowledging and
 * recording purchases through DBUtils. purchaseSubs stores the caller's listener in
 * mBillingListener before launching the flow, so the purchase result arrives later through the
 * constructor's listener.
 */
package kr.co.tordetor.threelinediary.common;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.ads.Ads;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;

/**
 * 구매 및 관리
 */
public class TLDBilling {
    /**
     * Receives exactly one of three outcomes from is3LineFriends. The negative constants share the
     * errorCode slot with BillingClient response codes, so their values must stay apart from those
     * codes.
     */
    public interface OnFriendsListener {
        // 프렌즈 아닌 상태로 변경 케이스
        /** 구글계정에는 내역이 있는데, 세줄일기 계정에 내역 없음 */
        int ERROR_CODE_INVALID_ACCOUNT = -9999;
        /** 결제 서비스 준비 안됨 */
        int ERROR_CODE_SERVICE_UNAVAILABLE = -10000;
        /** 로컬 SUBS 상태와 DB상태가 다를때 */
        int ERROR_CODE_SUBS_CANCELED = -7777;
        /** 쿠폰 만료 */
        int ERROR_CODE_COUPON_EXPIRED = -8888;

        void onFriendsPromotion(MembershipVo membershipVo);
        void onFriendsConfirmed(MembershipVo membershipVo);
        void onFriendsUnidentified(int errorCode, String errorMsg);
    }
    /**
     * Receives the outcome of a purchase flow started by purchaseSubs, or a failed product query.
     */
    public interface OnBillingListener {
        void onBillingSuccess(Purchase purchase);
        void onBillingFailure(int code, String msg);
    }

    /**
     * Static, so the flag covers every instance. When true, each log line is also written remotely
     * by targetLog.
     */
    private static boolean targetLog;
    private final BillingClient mBillingClient;
    private OnBillingListener mBillingListener;

    // 정적 인스턴스 변수 선언
    private static TLDBilling mInstance;

    /**
     * 정적 메소드 선언 - 외부 클래스에서 인스턴스를 얻을 수 있게 한다.
     */
    public static TLDBilling getInstance(Context context) {
        // The context from the first call is the one kept; contexts passed in later calls are
        // ignored.
        if (null == mInstance)  mInstance = new TLDBilling(context);
        mInstance.targetLog("getInstance", mInstance);
        return mInstance;
    }

    /**
     * Builds the client and starts an asynchronous connection. Until setup finishes, isReady is
     * false and is3LineFriends answers SERVICE_UNAVAILABLE.
     */
    private TLDBilling(Context context) {
        targetLog("생성자", 2105);
        // 구매 요청을 통해 실행되는 부분 - 처리결과를 받을 리스너 구현
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            targetLog("구매리스너 호출됨", "mBillingListener", mBillingListener
                    , "\n\tbillingResult", billingResult
                    , "\n\tpurchases", purchases
            );
            // If no purchaseSubs call has set a listener yet, a listener that only logs is
            // installed. The success and failure calls below therefore never dereference null, and
            // this listener stays for later updates.
            if (null == mBillingListener) {
                targetLog("구매리스너 호출됨", "mBillingListener 디폴트로 작성.");
                mBillingListener = new OnBillingListener() {
                    @Override
                    public void onBillingSuccess(Purchase purchase) {
                        targetLog("구매리스너-디폴트 mBillingListener 호출됨 성공", purchase);
                    }
                    @Override
                    public void onBillingFailure(int responseCode, String debugMessage) {
                        targetLog("구매리스너-디폴트 mBillingListener 호출됨 실패", responseCode, debugMessage);
                    }
                };
            }
            //구매성공 BillingResponseCode.OK, 그 외(구매취소 등)는 실패 처리
            if (null != purchases && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                targetLog("구매리스너 호출됨", "BillingResponseCode.OK");
                for (Purchase purchase : purchases) {
                    targetLog("구매리스너 호출됨", "개별 구매 내용", purchase);
                    String purchaseProduct = purchase.getSku();
                    // Only the friends SKU in PURCHASED state is handled. A pending purchase or
                    // another SKU is skipped, and if nothing matches, neither listener method is
                    // called.
                    if ("tld_subscribe_three_line_diary_friends".equals(purchaseProduct)
                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        targetLog("구매리스너 호출됨", "구독 항목도 acknowledge purchase해줘야 한다!!!");
                        // Acknowledges the purchase first. Only response code 0 (OK) goes on to
                        // record it in the database and report success; any other code is passed
                        // to onBillingFailure.
                        consumeSubs(purchase, consumeSubsResponseListener -> {
                            if (0 == consumeSubsResponseListener.getResponseCode()) {
                                DBUtils.getUserHelper().createPurchaseInformation(FBCommon.getCurrentDiaryUser(), purchase);
                                mBillingListener.onBillingSuccess(purchase);
                            } else {
                                mBillingListener.onBillingFailure(consumeSubsResponseListener.getResponseCode(), consumeSubsResponseListener.getDebugMessage());
                            }
                        });
                        // Stops at the first matching purchase, so any later entries in the same
                        // list are not processed.
                        return;
                    }
                }
            } else {
                // Reached when the list is null or the code is not OK, for example when the user
                // cancels. The billing code and debug message go to the listener unchanged.
                targetLog("구매리스너 호출됨", "비정상 진행 - responseCode", billingResult.getResponseCode());
                mBillingListener.onBillingFailure(billingResult.getResponseCode(), billingResult.getDebugMessage());
            }

        };
        // Every purchase update from launchBillingFlow on this client, for any caller, goes to the
        // listener defined above.
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        targetLog("생성자", "mBillingClient 생성", mBillingClient);
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Prepare ads
                Ads.getInstance(context);

                targetLog("생성자", "Billing 셋업 완료", billingResult);
                // The friends check runs only after a successful setup. A failed setup is logged
                // and nothing else happens.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    targetLog("생성자", "Billing 셋업 결과 BillingResponseCode.OK", ">> 프렌즈 상태 체크 호출");
                    // The callbacks for promotion and confirmation only log. Only some failure
                    // codes change stored data.
                    is3LineFriends(new OnFriendsListener() {
                        @Override
                        public void onFriendsPromotion(MembershipVo membershipVo) {
                            targetLog("생성자", "Billing 셋업-프렌즈 상태", "쿠폰-프로모션!", membershipVo);
                        }

                        @Override
                        public void onFriendsConfirmed(MembershipVo membershipVo) {
                            targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈! 확인!", membershipVo);
                        }

                        @Override
                        public void onFriendsUnidentified(int errorCode, String errorMsg) {
                            targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈가 아니다.", errorCode, errorMsg);
                            // ERROR_CODE_SUBS_CANCELED has no break, so it runs the coupon case's
                            // expiry call too.
                            switch (errorCode) {
                                case OnFriendsListener.ERROR_CODE_SUBS_CANCELED:
                                    targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈가 아니다.", "취소상태");
                                    // 취소상태도 멤버십 만료 처리로 이어진다.
                                case OnFriendsListener.ERROR_CODE_COUPON_EXPIRED:
                                    targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈가 아니다.", "쿠폰-프로모션 기한만료");
                                    // Passes the original errorCode (-7777 or -8888) and message,
                                    // so the stored expiry records which case caused it.
                                    DBUtils.getUserHelper().expireMembership(FBCommon.getCurrentDiaryUser(), errorCode, errorMsg);
                                    break;
                                // Written without the interface prefix because the anonymous class
                                // implements OnFriendsListener and inherits its constants.
                                case ERROR_CODE_INVALID_ACCOUNT:
                                    targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈가 아니다.", "구글게정에는 내역이 있는데, 세줄일기 계정에 내역없음.");
                                    //아무것도 하지 않고, new 회원으로 취급한다.
                                    break;
                                // Produced when Google has no matching subscription and the stored
                                // membership is missing or of an unknown type.
                                case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                                    targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈가 아니다.", "구독정보가 없다.");
                                    break;
                                // Also catches ERROR_CODE_SERVICE_UNAVAILABLE, for example when no
                                // diary user is signed in yet. It is only logged.
                                default:
                                    targetLog("생성자", "Billing 셋업-프렌즈 상태", "프렌즈가 아니다.", "기타 상황.");
                                    break;
                            }
                        }
                    });
                } else {
                    targetLog("생성자", "Billing 셋업 결과 오류 BillingResponseCode", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only logged. The client is kept as is and no reconnect is attempted here.
                targetLog("생성자", "Billing 셋업 종료됨.");
            }
        });//end : 결제 서비스 연결.
    }

    /**
     * Decides in order: service and user availability, then a matching Google subscription, then
     * the stored membership type. The acknowledged and no-subscription branches call back
     * synchronously. The unacknowledged branch calls back later, from the acknowledgement
     * response.
     */
    public void is3LineFriends(OnFriendsListener onFriendsListener) {
        targetLog("구독여부 조회 - 준비상태 여부", mBillingClient.isReady());
        //0. 조회가능?
        if (!mBillingClient.isReady() || null == FBCommon.getCurrentDiaryUser()) {
            targetLog("구독여부 조회 - 준비안됨.");
            onFriendsListener.onFriendsUnidentified(OnFriendsListener.ERROR_CODE_SERVICE_UNAVAILABLE, "SERVICE_UNAVAILABLE");
            return;
        }

        // May be null for an account that has never had a membership. Every use below checks for
        // that.
        MembershipVo currentMember = FBCommon.getCurrentDiaryUser().getMembership();
        targetLog("구독여부 조회 - 세줄일기 계정 정보", currentMember);
        //1. 현재 구글구독정보 리스트 조회
        for (Purchase purchasedInfo : getPurchasedSubs()) {
            targetLog("구독여부 조회 - 구글 구독 항목", purchasedInfo);
            // Only an order id starting with "GPA", the friends SKU and the PURCHASED state count.
            // The first such entry decides the result.
            if (purchasedInfo.getOrderId().startsWith("GPA") && purchasedInfo.getSku().equals("tld_subscribe_three_line_diary_friends")
                    && purchasedInfo.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                targetLog("구독여부 조회 - 구글 구독 항목 - acknowledge 여부", purchasedInfo.isAcknowledged());
                // The acknowledged path compares the Google order id with the stored pid. When
                // there is no stored membership or the ids differ, createPurchaseInformation
                // writes a new record and its returned MembershipVo is reported. When they are
                // equal, the stored one is reported without a write.
                if (purchasedInfo.isAcknowledged()) {
                    //2. 구글과 세줄일기 간 최근 구독이 일치하는지 확인.
                    //  - 신규 구독 (DB에 없는 대상)
                    //  - 재설치 후 기존 구독(DB에 있는 대상)
                    if (null == currentMember || !purchasedInfo.getOrderId().equals(currentMember.getPid()))
                        onFriendsListener.onFriendsConfirmed(DBUtils.getUserHelper().createPurchaseInformation(FBCommon.getCurrentDiaryUser(), purchasedInfo));
                    else //DB 업데이트 할 필요 없다.
                        onFriendsListener.onFriendsConfirmed(currentMember);
                } else {
                    //3. acknowledged 받지 않았지만 구글계정 Purchase 조회가 가능한 경우(최초 실행 등).
                    consumeSubs(purchasedInfo, consume -> {
                        targetLog("구독여부 조회 - 구글 구독 항목 - acknowledge 요청", consume);
                        // Only an OK (0) acknowledgement goes on to record and confirm. Any other
                        // code returns here without calling the listener.
                        if (!(0 == consume.getResponseCode())) return;
                        //구독계정 정보 생성
                        MembershipVo currMembershipVo = DBUtils.getUserHelper().createPurchaseInformation(FBCommon.getCurrentDiaryUser(), purchasedInfo);
                        onFriendsListener.onFriendsConfirmed(currMembershipVo);
                    });
                }
                // Returns whether or not the acknowledgement has finished, so the unacknowledged
                // branch reports later and asynchronously.
                return;
            }
        }
        targetLog("구독여부 조회 - 구글 구독 항목중 해당사항 없는 상태");
        // No Google subscription matched, so the stored membership type decides between
        // cancellation, promotion and ITEM_NOT_OWNED.
        if (null != currentMember) {
            targetLog("구독여부 조회 - 구글 구독 항목중 해당사항 없는 상태", "세줄일기 이력은 있다?", currentMember.getType());
            switch (currentMember.getType()) {
                // The membership was recorded from a Google purchase that Google no longer lists,
                // so it is reported as canceled. The constructor then expires it.
                case "google": {
                    targetLog("구독여부 조회 - 구글 구독 항목중 해당사항 없는 상태", "구글 구독 만료(취소) 상태");
                    onFriendsListener.onFriendsUnidentified(OnFriendsListener.ERROR_CODE_SUBS_CANCELED, "Expired");
                    return;
                }
                case "willim": {
                    targetLog("구독여부 조회 - 구글 구독 항목중 해당사항 없는 상태", "쿠폰-프로모션 이력", DiaryUtils.makeFullTimeStamp(currentMember.getSince()));
                    // Here getSince acts as the end of the promotion, compared against server
                    // time. For example, since = now + 86,400,000 ms reports a promotion, while a
                    // since one millisecond in the past reports COUPON_EXPIRED with the formatted
                    // time in the message.
                    if (currentMember.getSince() > ServerTime.currentTimeMillis())
                        onFriendsListener.onFriendsPromotion(currentMember);
                    else
                        onFriendsListener.onFriendsUnidentified(OnFriendsListener.ERROR_CODE_COUPON_EXPIRED, "Expired: " + DiaryUtils.makeFullTimeStamp(currentMember.getSince()));
                    return;
                }
                // Any other type breaks out of the switch and ends in ITEM_NOT_OWNED below.
                default:
                    targetLog("구독여부 조회 - 구글 구독 항목중 해당사항 없는 상태", "이도 저도 아닌 상태!!!?");
                    break;

            }
        }else {
            targetLog("구독여부 조회 - 구글 구독 항목중 해당사항 없는 상태", "세줄일기 구독 항목도 없는 상태.");
        }
        // The shared answer for "not a friend": no Google subscription and no recognised stored
        // membership.
        onFriendsListener.onFriendsUnidentified(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, "ITEM_NOT_OWNED");
    } //end: is3LineFriends

    /**
     * 구독 신청
     *
     * @param activity 결제 화면을 띄울 액티비티
     */
    public void purchaseSubs(Activity activity, String subsProduct, OnBillingListener onBillingListener) {
        targetLog("구독 신청", subsProduct);
        // Replaces the shared listener. A flow started earlier but not yet finished will report to
        // this new listener.
        mBillingListener = onBillingListener; //구독리스너 추가.
        List<String> prodList = new ArrayList<>();
        prodList.add(subsProduct);
        // Loads the SUBS details for the single requested SKU. A flow can only be launched from
        // the SkuDetails that this query returns.
        mBillingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(prodList).setType(BillingClient.SkuType.SUBS).build(), (responseCode, resultList) -> {
            targetLog("구독 신청 결과", responseCode, resultList);
            if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && null != resultList) {
                for (SkuDetails skuDetailsParam : resultList) {
                    targetLog("구독 신청 결과 항목", skuDetailsParam);
                    // Only an exact SKU match launches. If the query returns no match, the failure
                    // below is reported.
                    if (subsProduct.equals(skuDetailsParam.getSku()) ) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsParam)
                                .build();
                        // The launch result is only logged. The purchase outcome reaches
                        // mBillingListener through the constructor's purchases listener.
                        targetLog("구독 신청 성공", subsProduct, mBillingClient.launchBillingFlow(activity, flowParams));
                        return;
                    }
                }
                targetLog("구독 신청 결과 중 해당사항이 없음.");
                // The query succeeded but did not contain the requested SKU, so the caller gets
                // ITEM_UNAVAILABLE.
                onBillingListener.onBillingFailure(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable for purchase.");
            } else {
                targetLog("구독 신청 실패", responseCode.getResponseCode(), responseCode.getDebugMessage());
                onBillingListener.onBillingFailure(responseCode.getResponseCode(), responseCode.getDebugMessage());
            }
        });
    }

    /**
     * '구독'을 소진(acknowledge)시킨다.
     */
    private void consumeSubs(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        // Calls acknowledgePurchase with the purchase token, so the subscription stays owned. The
        // listener gets the BillingResult asynchronously.
        targetLog("구독 소진", purchase);
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
    }


    /**
     * 구매리스트 체크
     */
    private List<Purchase> getPurchasedSubs() {
        targetLog("구독 내역 조회");
        List<Purchase> result = new ArrayList<>();
        // A synchronous query of the client's current subscription purchases. It is called only
        // from is3LineFriends after the readiness check.
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        targetLog("구독 내역 조회 결과", purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
        // A non-OK code or a null list leaves the result empty rather than failing.
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && // 구독의 경우
                null != purchasesResult.getPurchasesList()) {
            for (Purchase purchase: purchasesResult.getPurchasesList()) {
                targetLog("Billing.getPurchasedSubs.Purchase:", purchase);
                result.add(purchase);
            }
        }
        return result;
    }

    public static void setTargetLog(boolean isTargetLog){
        targetLog = isTargetLog;
    }
    /**
     * Always writes to TLog. When the static flag is set, it also writes remotely under the
     * validated current user id and this instance's hash code in hex, which keeps entries from
     * different instances apart.
     */
    private void targetLog(String method, Object ... param) {
        String log = TLog.buildParamsString(method, param);
        if (targetLog)
            DBUtils.getDevelopmentHelper().targetLog(DBUtils.validateKey(FBCommon.getCurrentUserId()), DBUtils.validateKey(Integer.toHexString(hashCode())), log);

        TLog.d(0, "TLDBilling", log);
    }

} //end: billing class
