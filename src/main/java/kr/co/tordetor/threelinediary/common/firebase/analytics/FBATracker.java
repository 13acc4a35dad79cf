/*
 * Reports to Firebase Analytics who the user is and which screen is showing. markUser tags the
 * analytics instance with the user's key and with two provider properties taken from FBCommon.
 * markScreen logs a screen_view event built from the activity's class and one of the Screen names.
 * The Screen and UserProperty interfaces hold the string values these calls send.
 */
package kr.co.tordetor.threelinediary.common.firebase.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class FBATracker {


    /**
     * user must be non-null, since its key is read directly; the two properties come from FBCommon
     * rather than from user.
     */
    public static void markUser(Activity activity, DiaryUserVo user) {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.setUserId(user.getKey());

        analytics.setUserProperty(UserProperty.ACCOUNT_TYPE, FBCommon.getFBUserProvider());
        analytics.setUserProperty(UserProperty.KEY_MEMBERSHIP, FBCommon.Friends.get3LineFriendsProvider());
    }



    /**
     * Example: MainActivity with Screen.MAIN_MY sends SCREEN_CLASS "MainActivity" and SCREEN_NAME
     * "main_my"; activity must be non-null because its class is read first.
     */
    public static void markScreen(Activity activity, String screenName) {
        Log.d("FBATracker", "markScreen "+activity.getClass().getSimpleName()+" : "+screenName);

        // A null name skips the analytics event, but the debug log above is still written.
        if (screenName != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);

            FirebaseAnalytics.getInstance(activity)
                    .logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }


    /**
     * Interface constants are implicitly public static final. Reports show these string values,
     * not the constant names, and several differ: INTRO is "splash", VIEW_IMAGE_DETAIL is
     * "image_detail_viewer", PROVISION_UTILIZATION is "provision_eula". Changing a value starts a
     * new screen name in reports, separate from past data.
     */
    public interface Screen {

        String INTRO = "splash";

        /**
         * Onboarding, location and welcome-board screens; the welcome boards differ only by their
         * trailing digit.
         */
        String APPSTART_ONBOARD = "appstart_onboard";
        String APPSTART_LOCATION = "appstart_location";
        String APPSTART_WELCOMEBOARD_1 = "appstart_welcomeboard1";
        String APPSTART_WELCOMEBOARD_2 = "appstart_welcomeboard2";
        String APPSTART_WELCOMEBOARD_3 = "appstart_welcomeboard3";


        /**
         * Login and sign-up screens, split between email and OAuth.
         */
        String LOGIN = "login";
        String LOGIN_EMAIL = "login_email";
        String JOIN_EMAIL = "join_email";
        String JOIN_OAUTH = "join_oauth";


        /**
         * Main tabs: the single and shared diary tabs each have timeline and subscribe variants,
         * alongside My and Alarms.
         */
        String MAIN_SINGLE_TIMELINE = "main_single_diary_timeline";
        String MAIN_SINGLE_SUBSCRIBE = "main_single_diary_subscribe";

        String MAIN_SHARED_TIMELINE = "main_shared_diary_timeline";
        String MAIN_SHARED_SUBSCRIBE = "main_shared_diary_subscribe";

        String MAIN_MY = "main_my";
        String MAIN_ALARMS = "main_alarms";

        String RECENT_PAGES_TIMELINE = "recent_pages_timeline";
        String RECENT_PAGES_SUBSCRIBE = "recent_pages_subscribe";

        /**
         * The only value here that ends in a hyphen, so anything concatenated onto it follows the
         * hyphen directly.
         */
        String EVENT_DIARY_LIST = "event_diary_list-";
        String MONTHLY_DIARY_LIST = "monthly_diary_list";
        String CAPTEEN_DIARY_LIST = "capteen_diary_list";
        String WRITERS_DIARY_LIST = "writers_diary_list";
        String RECOMMEND_DIARY_LIST = "recommend_diary_list";

        String BILLING_3LD_FRIENDS = "billing_3ld_friends";


        String SEARCH_BASE = "search_base";
        String SEARCH_REAL = "search_real";

        String COWRITER_LIST = "cowriter_list";
        String CHANGE_PASSWORD = "change_password";
        String COMPLAINT_ACCUSE = "complaint_accuse";
        String COMPLAINT_REQUEST_REVIEW = "complaint_request_review";

        String COUPON_ADD = "coupon_add";
        String COUPON_LIST = "coupon_list";
        String COUPON_SELECT = "coupon_select";

        /**
         * Diary creation has one name for each kind (exchange, shared, topic) besides the general
         * one.
         */
        String CREATE_DIARY = "create_diary";
        String CREATE_DIARY_EXCHANGE = "create_diary_exchange";
        String CREATE_DIARY_SHARED = "create_diary_shared";
        String CREATE_DIARY_TOPIC = "create_diary_topic";
        String EDIT_DIARY = "edit_diary";
        String EDIT_TOPIC_INTRODUCE = "edit_topic_introduce";

        String CREATE_PAGE = "create_page";
        String CREATE_PAGE_ON_DIARY = "create_page_on_diary";
        String EDIT_PAGE = "edit_page";
        String EDIT_PAGE_COMMENT = "edit_page_comment";
        String EDIT_PAGE_FOOTAGE = "edit_page_footage";
        String SCAN_QR = "scan_qr";

        String EDIT_COWRITER_LIST = "edit_cowriter_list";
        String SELECT_COWRITER = "select_cowriter";

        /**
         * Image editing and picking screens come as a general name plus cover, page and profile
         * variants, so reports can tell which image slot was being set.
         */
        String EDIT_IMAGE_FILE = "edit_image_file";
        String EDIT_IMAGE_FILE_COVER = "edit_image_file_cover";
        String EDIT_IMAGE_FILE_PAGE = "edit_image_file_page";
        String EDIT_IMAGE_FILE_PROFILE = "edit_image_file_profile";
        String SELECT_IMAGE_LOCAL = "select_image_local";
        String SELECT_IMAGE_LOCAL_COVER = "select_image_local_cover";
        String SELECT_IMAGE_LOCAL_PAGE = "select_image_local_page";
        String SELECT_IMAGE_LOCAL_PROFILE = "select_image_local_profile";

        /**
         * Searching the image store is tracked apart from selecting from it.
         */
        String SEARCH_IMAGE_STORE_COLLECTION = "search_image_store_collection";

        String SELECT_IMAGE_STORE_COLLECTION = "select_image_store_collection";
        String SELECT_IMAGE_STORE_COLLECTION_COVER = "select_image_store_collection_cover";
        String SELECT_IMAGE_STORE_COLLECTION_PAGE = "select_image_store_collection_page";
        String SELECT_IMAGE_STORE_COLLECTION_PROFILE = "select_image_store_collection_profile";
        String SELECT_MAIN_TOPIC = "select_main_topic";
        String SELECT_LIFETAG = "select_lifetag";
        String SELECT_TOPICTAG = "select_topictag";

        /**
         * These two values drop the select_ prefix that their constant names carry.
         */
        String SELECT_CONFIG_SHARED_DIARY = "config_shared_diary";
        String SELECT_SHARED_DIARY_SETTING_PAGE_ORDER = "shared_diary_set_page_order";
        String SELECT_STICKER = "select_sticker";

        String FONT_PREVIEW = "font_preview";
        String DOWNLOAD_PDF = "download_pdf";

        /**
         * User lists reached from a liked or scrapped page, a subscribed diary or a liked comment.
         */
        String USERLIST_LIKE_PAGE = "userlist_like_page";
        String USERLIST_SCRAP_PAGE = "userlist_scrap_page";
        String USERLIST_SUBSCRIBE_DIARY = "userlist_subscribe_diary";
        String USERLIST_LIKE_COMMENT = "userlist_like_comment";

        String PAGE_COMMENT_LIST = "page_comment_list";
        String PAGE_COMMENT_CHAT_LIST = "page_comment_chat_list";
        String PINLOCK_SCREEN = "pinlock_screen";
        String POPUP_NOTICE = "popup_notice";
        String PRINTBOOK = "printbook";
        String PRINTBOOK_SELECT_COVER = "printbook_select_cover";
        String PRINTBOOK_VIEW_COVER_DETAIL = "printbook_view_cover_detail";
        String VIEW_DIARY = "view_diary";
        String VIEW_IMAGE_DETAIL = "image_detail_viewer";
        String VIEW_PAGE_FOOTAGE = "view_page_footage";

        /**
         * The value is "scrap_page_list", without the my_ prefix of its name.
         */
        String MY_SCRAP_PAGE_LIST = "scrap_page_list";
        // setting
        String SETTING_EDIT_PROFILE = "setting_edit_profile";
        String SETTING_MAIN = "setting_main";
        String SETTING_MANAGE_ACCOUNT = "setting_manage_account";
        String SETTING_SECURITY = "setting_security";
        String SETTING_FRIENDS = "setting_friends";
        String SETTING_NOTIFICATION = "setting_notification";
        String SETTING_TIMELINE_LANGUAGE = "setting_timeline_language";
        String SETTING_PAGE_READING_ORDER = "setting_page_reading_order";
        String SETTING_HOME_SCREEN = "setting_home_screen";
        String INFORMATION_ACCOUNT = "information_account";
        String INFORMATION_3LD_FRIENDS = "information_3ld_friends";
        String WILLIM_NOTICE_BOARD = "willim_notice_board";
        String WILLIM_CO_INFORMATION = "willim_co_information";
        String WILLIM_SNS_LIST = "willim_sns_list";
        String WILLIM_EULA = "willim_eula";
        String WITHDRAW_ACCOUNT = "withdraw_account";

        /**
         * The table of contents has list and grid layouts; shared diaries have their own pair
         * under the shorter shared_toc_ prefix.
         */
        String TABLE_OF_CONTENT_LIST = "table_of_content_list";
        String TABLE_OF_CONTENT_GRID = "table_of_content_grid";
        String SHARED_DIARY_TOC_LIST = "shared_toc_list";
        String SHARED_DIARY_TOC_GRID = "shared_toc_grid";

        /**
         * Terms and consent screens, one per document.
         */
        String PROVISION_JOIN = "provision_join";
        String PROVISION_LOCATION = "provision_location";
        String PROVISION_PRIVACY = "provision_privacy";
        String PROVISION_UTILIZATION = "provision_eula";
        String PROVISION_FRIENDS = "provision_friends";
    }


    /**
     * Keys for the user properties that markUser sets: accType gets the login provider, and
     * membership gets the friends-membership provider from FBCommon.
     */
    public interface UserProperty {
        String KEY_MEMBERSHIP = "membership";
        String ACCOUNT_TYPE = "accType";
    }
}
