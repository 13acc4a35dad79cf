/*
 * Gives the app one place to reach Firebase and to find shared constants. The auth, database and
 * storage handles are created on first use by their getters and then kept in static fields. The
 * diary user stored by setCurrentTLDUser is shared state: getCurrentUserId and the Friends checks
 * read it, so their answers differ before it is set and after clearCurrentTLDUser. The provider
 * helpers read the signed-in Firebase user's provider list, and getAuthCredential builds its
 * credential for whichever provider getFBUserProvider returns first. The language helpers resolve
 * a language from preferences or the device locale and fall back to English when it is not
 * supported.
 */
package kr.co.tordetor.threelinediary.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.LangProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.MembershipVo;

public class FBCommon {

    /**
     * Zero is not a valid Android resource id, so it can mark an absent one.
     */
    public static final int RES_ID_NULL = 0;

    /**
     * Mutable and starts empty, so readers get an empty string until something assigns it.
     */
    public static String DEVICE_UNIQUE_ID = "";

    public static final String UNICODE_F_FFFF = "\uDBBF\uDFFF";

    /**
     * Firebase Instance
     */
    private static FirebaseDatabase mDbInstance;
    /**
     * These handles are null until the matching getter first runs, so read them only through the
     * getters.
     */
    private static FirebaseStorage mStorageInstance;
    private static FirebaseAuth mAuthInstance;

    /**
     * 다이어리 사용자
     */
    private static DiaryUserVo mTLDUser;

    public static FirebaseAuth getAuthInstance() {
        if (mAuthInstance == null) {
            mAuthInstance = FirebaseAuth.getInstance();
        }
        return mAuthInstance;
    }

    /**
     * Ends the Google, Firebase and Facebook sessions in that order but leaves mTLDUser in place,
     * so getCurrentUserId keeps returning the diary user's key until clearCurrentTLDUser is
     * called.
     */
    public static void signOut(BaseCompatActivity activity) {
        activity.getGoogleSignInClient().signOut();
        getAuthInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    public static FirebaseUser getCurrentUser() {
        return getAuthInstance().getCurrentUser();
    }

    /**
     * Returns the signed-in user's provider ids in the order getProviderData gives them, minus the
     * "firebase" entry. For example, entries "firebase" and "google.com" yield ["google.com"].
     * With no user signed in, the list is empty.
     */
    public static List<String> getFBUserProviders() {
        List<String> userProviders = new ArrayList<>();

        FirebaseUser currentUser = getCurrentUser();
        if (null != currentUser) {
            for (UserInfo provider : currentUser.getProviderData()) {
                if (provider instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) provider;
                    if ("firebase".equals(userInfo.getProviderId())) {
                        continue;
                    }

                    userProviders.add(userInfo.getProviderId());
                }
            }
        }
        return userProviders;
    }

    /**
     * Returns "" when no provider is left after filtering, and that empty string sends
     * getAuthCredential to its default branch.
     */
    public static String getFBUserProvider() {
        List<String> fbUserProviders = getFBUserProviders();
        if (DiaryUtils.isEmpty(fbUserProviders)) {
            return "";
        }
        return fbUserProviders.get(0);
    }

    /**
     * "password" is the provider id Firebase uses for email and password sign-in. With no user
     * signed in, this returns false.
     */
    public static boolean isContainsEmailProvider() {
        FirebaseUser currentUser = getCurrentUser();
        if (null != currentUser) {
            for (UserInfo provider : currentUser.getProviderData()) {
                if (provider instanceof UserInfo) {
                    UserInfo userInfo = (UserInfo) provider;
                    if ("password".equals(userInfo.getProviderId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Picks the credential type from the first provider. For Facebook, the token is passed as an
     * access token. For Google, it is passed as an ID token with a null access token. Any other
     * first provider, such as "password" or "" when no one is signed in, returns null, so callers
     * must handle a null result.
     */
    public static AuthCredential getAuthCredential(String token) {
        AuthCredential credentail = null;
        switch (getFBUserProvider()) {
            case FacebookAuthProvider.PROVIDER_ID:
                credentail = FacebookAuthProvider.getCredential(token);
                break;
            case GoogleAuthProvider.PROVIDER_ID:
                credentail = GoogleAuthProvider.getCredential(token, null);
                break;
            default:
        }
        return credentail;
    }

    /**
     * True only when a user is signed in, has a password provider and has not yet verified the
     * email address.
     */
    public static boolean isNeedForEmailVerification() {
        return isContainsEmailProvider() && null != getCurrentUser() && !getCurrentUser().isEmailVerified();
    }

    /**
     * Tries the diary user's key first, then the Firebase uid, then "". For example, if no diary
     * user is set and a Firebase user is signed in, the uid is returned. If neither exists, "" is
     * returned.
     */
    public static String getCurrentUserId() {
        if (mTLDUser != null) {
            return mTLDUser.getKey();
        }
        if (null != getCurrentUser()) {
            return getCurrentUser().getUid();
        }
        return "";
    }


    public static DiaryUserVo getCurrentDiaryUser() {
        return mTLDUser;
    }

    /**
     * The log call builds its message before the assignment, so it shows the new key next to the
     * id that was current before. A null diaryUser throws at getKey before mTLDUser changes.
     * checkManagerAccount runs only after the field already holds the new user.
     */
    public static void setCurrentTLDUser(DiaryUserVo diaryUser) {
        TLog.d("setCurrentDiaryUser:" + diaryUser.getKey() + " :: " + getCurrentUserId());
        mTLDUser = diaryUser;

        ClientProperties.checkManagerAccount(diaryUser);
    }

    public static void clearCurrentTLDUser() {
        mTLDUser = null;
    }

    public static FirebaseDatabase getDBInstance() {
        if (mDbInstance == null) {
            mDbInstance = FirebaseDatabase.getInstance();
        }

        return mDbInstance;
    }

    public static FirebaseStorage getStorageInstance() {
        if (mStorageInstance == null) {
            mStorageInstance = FirebaseStorage.getInstance();
        }

        return mStorageInstance;
    }

    /**
     * Subtracts a fixed constant from server time in milliseconds. A server time of 1535000012345
     * gives 12345.
     */
    private static long createTimestamp() {
        return ServerTime.currentTimeMillis() - 1535000000000L;
    }

    /**
     * Formats the penname_noname string with the timestamp as its argument. Two calls in the same
     * millisecond of server time get the same name.
     */
    public static String makeRandomPenname(Resources resources) {
        return resources.getString(R.string.penname_noname, createTimestamp());
    }

    // 디바이스에 설정된 timezone id
    public static String getDeviceTimezoneId() {
        // Returns the id of the JVM's default TimeZone, which can differ from
        // getDefaultTimezoneId.
        return TimeZone.getDefault().getID();
    }

    // 기본 설정되는 timezone id ( 한국 시간 ).
    public static String getDefaultTimezoneId() {
        // This is an IANA time zone database id, which TimeZone.getTimeZone accepts.
        return "Asia/Seoul";
    }

    public static class Langcode {

        public static final String LANGCODE_KO = "ko";
        public static final String LANGCODE_EN = "en";
        public static final String LANGCODE_JA = "ja";
        public static final String LANGCODE_ZH = "zh";

        /**
         * Returns only the language part of the default locale, so ko_KR and ko both give "ko".
         */
        public static String getDeviceLangCode() {
            return Locale.getDefault().getLanguage();
        }

        /**
         * 기본 설정한 언어가 한국어인지 확인
         */
        public static boolean isDeviceLangCodeDefaultKorean() {
            // Compares the language only, so any Korean region counts.
            return Locale.KOREAN.getLanguage().equals(getDeviceLangCode());
        }

        /**
         * Query 용 언어코드가 설정되지 않았다면 디바이스에 설정된 언어를 반환<br>
         * 반환 가능한 언어인지도 함께 확인<br>
         * <p>
         * 반환 가능한 언어가 아니라면, Locale.ENGLISH를 return
         */
        public static String getSupportedQueryOrDeviceLangcode() {
            String queryLangcode = PreferenceUtils.APP_SETTINGS.getTimelineLangcode();

            TLog.d("langCode getQueryOrDeviceLangcode", queryLangcode);
            if (DiaryUtils.isEmpty(queryLangcode)) {
                TLog.d("langCode getQueryOrDeviceLangcode return deviceLangCode", getDeviceLangCode());
                queryLangcode = getDeviceLangCode();
            }

            return getSupportedLangCode(queryLangcode);
        }

        /**
         * Returns the raw preference without checking support or falling back to the device, so
         * the result may be empty or unsupported.
         */
        public static String getQueryLangcode() {
            TLog.d("langCode getQueryLocale", PreferenceUtils.APP_SETTINGS.getTimelineLangcode());
            return PreferenceUtils.APP_SETTINGS.getTimelineLangcode();
        }

        /**
         * Storing a value that DiaryUtils.isEmpty treats as empty makes
         * getSupportedQueryOrDeviceLangcode fall back to the device language.
         */
        public static void setQueryLangcode(Context context, String langcode) {
            PreferenceUtils.APP_SETTINGS.setTimelineLangcode(context, langcode);
        }

        /**
         * 보여질 수 있는 언어로 변환.<br>
         * 보여질 수 있는 언어를 찾지 못한다면 Locale.ENGLISH를 return
         */
        public static String getSupportedLangCode(String langCode) {
            for (Locale spLocale : LangProperties.supportedLocaleList) {
                if (spLocale.getLanguage().equals(langCode)) {
                    return spLocale.getLanguage();
                }
            }

            TLog.d("langCode getSupportedLangCode", langCode + " is not supported. return Locale.ENGLISH.getLanguage()");
            return Locale.ENGLISH.getLanguage();
        }

        /**
         * Maps the device language the same way, skipping the preference that
         * getSupportedQueryOrDeviceLangcode checks first.
         */
        public static String getSupportedDeviceLangCode() {
            return getSupportedLangCode(getDeviceLangCode());
        }
    }

    public static final class FCM {

        /**
         * 3LINEDIARY Official Topic
         */
        public static final String TOPIC_OFFICIAL_WILLIM = "OfficialWillim";

        /**
         * 3LINEDIARY Secondary Official Topic
         */
        public static final String TOPIC_SECONDARY_WILLIM = "SecondaryWillim";
    }

    public static final class COLOR {

        public static final int diary_theme = Color.parseColor("#6eabbf");
        /**
         * Eight hex digits are read as AARRGGBB. Here alpha is 0x22, which is 34/255, about 13% of
         * full opacity.
         */
        public static final int diary_theme_opacity_13 = Color.parseColor("#226eabbf");

        public static final int colorPrimary = Color.parseColor("#2c2c2c"); //actionbar bg color!
        public static final int note_background = Color.parseColor("#FAFAFA");

        public static final int dialog_button_store_confirm = Color.parseColor("#F48772");

        // 목차 리스트에서 날자
        public static final int table_of_contents_date_sunday = Color.parseColor("#bb2a1d");
        /**
         * Relies on diary_theme being declared above it, because static fields are initialized in
         * textual order.
         */
        public static final int table_of_contents_date_saturday = FBCommon.COLOR.diary_theme;
        public static final int holo_red_dark = Color.parseColor("#cc0000");
    }

    /**
     * Opacity fractions in the 0 to 1 range.
     */
    public static class Alpha {

        public static final float NORMAL = 1;

        public static final float DISABLED = 0.5f;

        public static final float DISABLED_40P = 0.4f;
    }

    public static final class ANIM {

        /**
         * All durations in ANIM are in milliseconds.
         */
        public static final long ANIM_DURATION = 300L;

        public static final long ANIM_DURATION_LONG = 1 * 1000L;

        public static final long ANIM_DURATION_MID = 500L;

        // 부드러운 변경 ( 다이어리 스크롤 사장, 다이어리 작성, 수정 시에도 사라지는 속도 )
        public static final long DURATION_CURRENT_PAGES_SPLASH = 1 * 1000L;

        public static final long DURATION_DIARY_CONTAINER_ANIMATION = 1 * 1000L;

        // 사용자 정보가 나타나는 속도
        public static final long DURATION_DIARY_USER_INFO_SLIDE = 1 * 1 * 1000;
    }

    public static final class DrawableArray {
        /**
         * Four entries in day order, so any index used to pick one must be 0 to 3.
         */
        public static final int[] NOW_TIMELINE_BG = {R.drawable.timeline_bg_morning,
                R.drawable.timeline_bg_noon,
                R.drawable.timeline_bg_evening,
                R.drawable.timeline_bg_night,};
        /**
         * Eight entries. The friends array below also has eight, but nothing here ties the two
         * lengths together.
         */
        public static final int[] ILLUST_AD_BACKGROUNDS = {R.drawable.bg_illust_statue, R.drawable.bg_illust_sea,
                R.drawable.bg_illust_gwanghwamun, R.drawable.bg_illust_snow,
                R.drawable.bg_illust_growth, R.drawable.bg_illust_moon,
                R.drawable.bg_illust_perspective, R.drawable.bg_illust_milk
        };

        public static final int[] ILLUST_AD_BACKGROUND_FRIENDS = {R.drawable.bg_friends_illu_nightgrowth, R.drawable.bg_friends_illu_fish,
                R.drawable.bg_friends_illu_green,
                R.drawable.bg_friends_illu_card,
                R.drawable.bg_friends_illu_row,
                R.drawable.bg_friends_illu_cat,
                R.drawable.bg_friends_illu_katri,
                R.drawable.bg_friends_illu_marguerite
        };

        public static final int[] APPSTART_ONBOARD = {
                R.drawable.appstart_onboard01,
                R.drawable.appstart_onboard02,
                R.drawable.appstart_onboard03,
                R.drawable.appstart_onboard04,
        };
        public static final int[] FRIENDS_BENEFIT_GALLERY = {
                R.drawable.friends_benefit_1,
                R.drawable.friends_benefit_2,
                R.drawable.friends_benefit_3,
                R.drawable.friends_benefit_4,
                R.drawable.friends_benefit_5
        };
    }

    public static class Friends {

        /**
         * The subscriptions URL in LINKS repeats this product id as its sku parameter, so a change
         * must be made in both places.
         */
        public static final String IAP_SKU_MEMBERSHIP = "tld_subscribe_three_line_diary_friends";

        public static final String SVC_TYPE_WEATHER_BG = "WeatherBg";
        public static final String SVC_TYPE_FONT = "Font";
        public static final String SVC_TYPE_STICKER = "Sticker";
        public static final String SVC_TYPE_PDF = "Pdf";
        public static final String SVC_TYPE_GALLERY = "Gallery";

        /**
         * Returns false if no diary user is set or the membership is null. Otherwise it returns
         * true only when the membership reports Google or Willim as its source.
         */
        public static boolean is3LineFriends() {
            boolean isFriends = false;
            if (mTLDUser == null) {
                return isFriends;
            }

            MembershipVo membership = getCurrentDiaryUser().getMembership();
            if (membership != null && (membership.isFromGoogle() || membership.isFromWillim())) {
                isFriends = true;
            }

            return isFriends;
        }

        /**
         * Returns the membership's type string, or "" when there is no diary user or no
         * membership. Unlike is3LineFriends, it does not check where the membership came from.
         */
        public static String get3LineFriendsProvider() {

            if (mTLDUser == null) {
                return "";
            }

            MembershipVo membership = getCurrentDiaryUser().getMembership();
            if (membership != null) {
                return membership.getType();
            }
            return "";
        }
    }

    public static final class Condition {
        public static final int START_OF_MONTHLY_DIARY_YEAR = 2019;
        public static final int START_OF_MONTHLY_DIARY_MONTH = 5;

        /**
         * Counts and limits here are plain numbers, while the two time limits further down are in
         * milliseconds.
         */
        public static final int X_DIARIES_QUERY_UNIT_ORDER_BY_UPDATED = 100;
        public static final int X_DIARIES_LIST_MAX_LIMIT = 3000;

        public static final int X_DIARIES_LIFETAG_INSERT_TERM = 5;
        public static final int X_LIFETAG_LIMIT = 3;
        public static final int X_PURPOSE_OF_USE_LIMIT = 3;

        public static final int X_DIARIES_BANNER_INSERT_ROW_TERM = 11;

        public static final int X_DIARIES_GRID_SPAN_COUNT = 3;
        public static final int X_TOPIC_TAG_GRID_SPAN_COUNT = 2;

        public static final int X_LINE_LIMIT_BASE = 3;

        public static final int X_LINE_LIMIT_COMMENT = 20;

        public static final int X_SMOOTH_SCROLL_SIZE_LIMIT = 30;

        public static final double X_STICKER_SIZE_IN_DP = 100d;
        public static final int X_AD_PAGE_PADDING = 2;
        public static final int X_AD_PAGE_PERIOD = 6;
        public static final int X_AD_DIARY_PERIOD = 30;


        public static final int X_SEARCH_HISTORY_LIMIT = 5;
        public static final int X_MIN_SEARCH_KEYWORD_LENGTH = 1;

        public static final int X_FUNCTION_SEARCH_PAGE_SIZE = 50;

        // 광고에서 사용자가 포인트 받을 때, 300초 ( 5분 ) 의 제한을 둔다.
        public static final long X_AD_REWARD_REFRESH_TIME_LIMIT = 300 * TIME.ONE_SECOND;

        // 휴지통에서 복구 가능한 기간 ( 7일 )
        public static final long X_RECYCLEBIN_RECOVER_TIME_LIMIT = 7 * TIME.ONE_DAY;

        // 최대 알람 개수
        public static final int X_ALARMS_MAX_COUNT = 100;

        // 이미지 최대 확대 크기
        public static final float X_IMAGE_SCALE_MAX = 10f;

        // 최대 스티커 저장 개수.
        public static final int X_STORE_STICKER_HISTORY_SIZE = 30;

        // 페이지당 스티커 제한 개수
        public static final int LIMIT_STICKERS_OF_PAGE = 3;

        // 친구 혜택 - pdf 티켓 개수
        public static final int FRIENDS_PDF_TICKET_COUNT = 2;
    }

    public static final class SweetBookParams {
        // 주문 식별
        public static final String ORDER_IDENTIFY = "ON";
        // 사용자 식별용 UID
        public static final String USER_IDENTIFY = "UD";

        // 쿠폰코드
        public static final String COUPON_CODE = "coupon";
        // 페이지 수
        public static final String PAGE_SIZE = "PN";
        // 다이어리 제목
        public static final String DIARY_TITLE = "DT";
        // 할인율
        public static final String DISCOUNT_RATIO = "DC";
        // 할인 금액
        public static final String DISCOUNT_WON = "DCW";
        // 커버아이디
        public static final String COVER_ID = "coverid";
    }

    public static final class LINKS {
        /**
         * The market scheme opens the app's page in the Play Store app instead of a browser.
         */
        public static final String URI_GOOGLE_PLAY_STORE = "market://details?id=kr.co.tordetor.threelinediary";
        public static final String URL_FRIENDS_SUBSCRIPTIONS = "https://play.google.com/store/account/subscriptions?package=kr.co.tordetor.threelinediary&sku=tld_subscribe_three_line_diary_friends";
        public static final String SNS_FACEBOOK = "https://www.facebook.com/sample.page";
        public static final String SNS_FACEBOOK_KO = "https://www.facebook.com/sample.page.ko";
        public static final String SNS_INSTAGRAM = "https://www.instagram.com/sample.page";
        public static final String SNS_INSTAGRAM_KO = "https://www.instagram.com/sample.page.ko";
        public static final String SNS_YOUTUBE = "https://www.youtube.com/channel/SAMPLE_CHANNEL_ID";
        public static final String BLOG_NAVER = "http://sample-blog.example/";
        /**
         * Holds only the scheme, so an address has to be appended before use.
         */
        public static final String MAILTO = "mailto:";
    }

    public static class TIME {
        /**
         * Every unit here is in milliseconds and is built as a long from ONE_SECOND, so the
         * products below never fall back to int arithmetic.
         */
        public static final long ONE_SECOND = 1_000;
        public static final long ONE_MINUTE = 60 * ONE_SECOND;
        public static final long ONE_HOUR = 60 * ONE_MINUTE;
        /**
         * ONE_DAY is 86,400,000 ms and ONE_WEEK is 604,800,000 ms.
         */
        public static final long ONE_DAY = 24 * ONE_HOUR;
        public static final long ONE_WEEK = 7 * ONE_DAY;

        /**
         * 알람 히스토리를 가져올 때, 기준
         */
        public static final long ALARMS_HISTORY_RANGE = 28 * ONE_DAY;
    }

    public static class FILE {
        // PREFIX ( 3LINEDIARY ) + POST ( .jpeg )
        public static final String PREFIX_3LINE = "3LINEDIARY";
        /**
         * The dot is part of the constant, so it should be appended as is without adding a
         * separator.
         */
        public static final String POSTFIX_JPEG = ".jpeg";
    }
}
