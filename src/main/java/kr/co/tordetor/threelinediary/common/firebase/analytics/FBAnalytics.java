/*
 * Records one-off user actions as named events, each carrying a parameter Bundle. Every public
 * method picks an event name from the constants, maps its inputs to labels or values, and calls
 * the private logEvent overloads. Each overload starts from buildParams, so every event holds the
 * account provider id. The int and string overloads put their value under "value" or "valStr"
 * before reaching the Bundle overload, where the chain ends.
 */
package kr.co.tordetor.threelinediary.common.firebase.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;

/**
 * 단발적 이벤트 기록
 */
public class FBAnalytics {

    /**
     * Event names as sent to Analytics; renaming a value splits its history in reports.
     */
    private static final String EVENT_APP_OPEN = "EV_App_Open";
    private static final String EVENT_SIGN_UP = "EV_Sign_Up";

    private static final String EVENT_OPEN_TLD_HOUSE = "EV_Open_3LD_House";
    private static final String EVENT_ACTION_TLD_HOUSE = "EV_Action_3LD_House";

    private static final String EVENT_OPEN_PROMOTION_DIARY = "EV_Open_PromotionDiary";
    private static final String EVENT_OPEN_CURRENT_PAGES_TIMELINE = "EV_Open_CurrentPages";
    private static final String EVENT_OPEN_WRITE_ACTIVITY = "EV_Open_WriteActivity";
    private static final String EVENT_OPEN_DIARY_FAB_MENU = "EV_Open_Diary_FabMenu";
    private static final String EVENT_OPEN_SETTING_ACTIVITY = "EV_Open_SettingActivity";
    private static final String EVENT_CLOSE_POPUP_NOTICE = "EV_Close_PopupNotice";
    private static final String EVENT_USE_STICKER = "EV_Sticker_added";
    private static final String EVENT_OPEN_FRIENDS_BILLING = "EV_Open_FriendsBilling";
    private static final String EVENT_USE_ORDER_BY = "EV_Use_OrderBy";

    private static final String EVENT_REQUEST_FRIENDS_TRIAL = "EV_Request_Friends_Trial";

    private static final String EVENT_ACTION_SEARCH = "EV_Action_Search";

    private static final String EVENT_WRITE_NEW_PAGE = "EV_Write_NewPage";
    private static final String EVENT_USE_STORE_IMAGE = "EV_Use_StoreImage";


    /**
     * The only public event-name constant, so other classes can refer to it.
     */
    public static final String ERR_EVENT_JOIN_TOKEN_IS_EMPTY = "ER_Join_TokenIsEmpty";


    /**
     * Param key
     */
    private static final String PARAMS_TYPE = "type";
    private static final String PARAMS_VALUE = "value";
    private static final String PARAMS_VALUE_STRING = "valStr";
    private static final String PARAMS_PROVIDER_ID = "providerId";

    private static final String ERR_PARAMS_UID = "firebaseUserId";
    private static final String ERR_PARAMS_EMAIL = "emailAddress";


    /**
     * Values for the alarm_extra_type intent extra; CODE_NORMAL matches the -1 default that
     * logAppOpen uses when the extra or the intent is missing.
     */
    public interface AppOpen {
        int CODE_FCM = 1;
        int CODE_NORMAL = -1;
    }


    /**
     * Builds a fresh Bundle on every call, so parameters never carry over from one event to the
     * next.
     */
    private static Bundle buildParams() {
        Bundle bundle = new Bundle();
        bundle.putString(PARAMS_PROVIDER_ID, FBCommon.getFBUserProvider());
        return bundle;
    }


    public static void logAppOpen(Context context, final Intent intent) {
        // An intent with alarm_extra_type 1 logs value 1 (AppOpen.CODE_FCM); an intent without the
        // extra, or a null intent, logs -1.
        logEvent(context, EVENT_APP_OPEN, intent != null ? intent.getIntExtra("alarm_extra_type", -1) : -1);
    }


    public static void logSignUp(Context context) {
        logEvent(context, FBAnalytics.EVENT_SIGN_UP);
    }


    public static void logOpen3LDHouse(Context context) {
        logEvent(context, FBAnalytics.EVENT_OPEN_TLD_HOUSE);
    }


    public static void logAction3LDHouse(Context context, String type) {
        logEvent(context, FBAnalytics.EVENT_ACTION_TLD_HOUSE, type);
    }


    public static void logOpenPromotionDiary(Context context, String pairParams) {
        logEvent(context, FBAnalytics.EVENT_OPEN_PROMOTION_DIARY, pairParams);
    }


    /**
     * Maps the boolean to "timeline" or "subscribes" under valStr.
     */
    public static void logOpenCurrentPages(Context context, boolean isTimeline) {
        logEvent(context, FBAnalytics.EVENT_OPEN_CURRENT_PAGES_TIMELINE, isTimeline ? "timeline" : "subscribes");
    }


    public static void logOpenWriteActivity(Context context, boolean init, boolean edit) {
        Bundle bundle = buildParams();

        // When init is false the write screen was opened from home and edit is ignored; when init
        // is true, edit chooses between EditPage and NewPageFromDiary.
        if (init) {
            if (edit)
                bundle.putString(PARAMS_VALUE_STRING, "EditPage");
            else
                bundle.putString(PARAMS_VALUE_STRING, "NewPageFromDiary");

        } else {
            bundle.putString(PARAMS_VALUE_STRING, "NewPageFromHome");
        }

        logEvent(context, FBAnalytics.EVENT_OPEN_WRITE_ACTIVITY, bundle);
    }


    public static void logOpenDiaryFabMenu(Context context, boolean isCover) {
        logEvent(context, FBAnalytics.EVENT_OPEN_DIARY_FAB_MENU, isCover ? "Cover" : "Page");
    }


    public static void logOpenSetting(Context context, boolean withAnimation) {
        logEvent(context, FBAnalytics.EVENT_OPEN_SETTING_ACTIVITY, withAnimation ? "from Main" : "from My TLD");
    }


    public static void logClosePopupNotice(Context context, boolean okClicked, long visibleTimeSeconds) {
        Bundle bundle = buildParams();
        bundle.putString("action", okClicked ? "confirm" : "cancel");
        // Seconds are sent as text, so 12 becomes "12 sec.", next to an action of "confirm" or
        // "cancel".
        bundle.putString("stayOver", visibleTimeSeconds+" sec.");

        logEvent(context, FBAnalytics.EVENT_CLOSE_POPUP_NOTICE, bundle);
    }


    public static void logSelectSticker(Context context, StoreStickerVo vo) {
        // vo must be non-null; only its key is logged.
        logEvent(context, FBAnalytics.EVENT_USE_STICKER, vo.getKey());
    }


    public static void logOpenFriendsBillingActivity(Context context, String from) {
        logEvent(context, FBAnalytics.EVENT_OPEN_FRIENDS_BILLING, from);
    }


    public static void logUseOrderby(Context context, String orderBy) {
        logEvent(context, FBAnalytics.EVENT_USE_ORDER_BY, orderBy);
    }


    public static void logRequestFriendsTrial(Context context) {
        // The value is always the literal "android", marking the platform.
        logEvent(context, FBAnalytics.EVENT_REQUEST_FRIENDS_TRIAL, "android");
    }


    /**
     * Both type and value are sent as strings, under "type" and "valStr".
     */
    public static void logActionSearch(Context context, String type, String value) {
        Bundle bundle = buildParams();
        bundle.putString(PARAMS_TYPE, type);
        bundle.putString(PARAMS_VALUE_STRING, value);
        logEvent(context, FBAnalytics.EVENT_ACTION_SEARCH, bundle);
    }


    public static void logEventError(Context context, String event) {
    }


   public static void logWriteNewPage(Context context, DiaryBookVo diaryVo, PageVo newPage) {
       // Nothing is logged when either argument is missing.
       if (diaryVo == null || newPage == null)
           return;

       Bundle bundle = buildParams();

       bundle.putBoolean("isSharedDiary", diaryVo instanceof DiarySharedVo);
       bundle.putBoolean("isPrivateDiary", diaryVo.isLock());


       // The checks run in order, so a path that counts as a color is never treated as a store
       // image, and anything matching neither check counts as an upload.
       if (StorageHelper.isColorValue(newPage.getPageOriginalPath())) {
           bundle.putString("imageType", "color");

       } else if (StorageHelper.isStorePath(newPage.getPageOriginalPath())) {
           bundle.putString("imageType", "gallery");
           // Store images also log their own event. The name comes from getImage, not from the
           // path tested above, with the "stores/images/" prefix removed, so "stores/images/a.png"
           // becomes "a.png".
           logEvent(context, FBAnalytics.EVENT_USE_STORE_IMAGE, newPage.getImage().replace("stores/images/", ""));

       } else {
           bundle.putString("imageType", "upload");
       }

       // The list text starts with the count: stickers keyed k1 and k2 give stickerList "2, k1,
       // k2" and stickers 2.
       if (!DiaryUtils.isEmpty(newPage.getStickers())) {
           bundle.putInt("stickers", newPage.getStickers().size());
           StringBuilder stickers = new StringBuilder();
           stickers.append(newPage.getStickers().size());

           for (StoreStickerVo sticker : newPage.getStickers()) {
               stickers.append(", ").append(sticker.getKey());
           }

           bundle.putString("stickerList", stickers.toString());
       }

       bundle.putString("fontName", newPage.getFontname());

       logEvent(context, FBAnalytics.EVENT_WRITE_NEW_PAGE, bundle);
       // The font is logged twice: once inside the page event and once as its own event named
       // "fontName", with the font under valStr.
       logEvent(context, "fontName", newPage.getFontname());
   }

    // <!-- utils
    private static void logEvent(Context context, String event) {
            logEvent(context, event, buildParams());
    }


    private static void logEvent(Context context, String event, int value) {
            Bundle bundle = buildParams();
            bundle.putInt(PARAMS_VALUE, value);
            logEvent(context, event, bundle);
    }


    private static void logEvent(Context context, String event, String valueString) {
            Bundle bundle = buildParams();
            bundle.putString(PARAMS_VALUE_STRING, valueString);
            logEvent(context, event, bundle);
    }


    // Event reporting is disabled; events are dropped here.
    private static void logEvent(Context context, String event, Bundle bundle) {
    }
    // utils -->
}
