/*
 * Wraps Android SharedPreferences in static helpers grouped by nested class, where each group owns
 * one preferences file name plus the keys and accessors for it. DIARY_HISTORY and NOTICE_POPUP
 * open their file on every call, while APP_SETTINGS and STICKER_HISTORY keep a SharedPreferences
 * in a static field set by their initInstance. Methods without a Context read that field, and
 * while it is null they fall back to defaults or skip the write. Migration routines copy values
 * out of older preference files into the current ones and then empty the old files. clearAll
 * empties every file listed in ARRAY_PREFERENCES, and STICKER_HISTORY also keeps an in-memory list
 * that it rebuilds when a stored marker timestamp changes.
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;

public class PreferenceUtils {
    /**
     * Names of the preference files that clearAll empties. The "subscribes" entry is the legacy
     * file that DIARY_HISTORY.migrate reads from, so it is cleared here too even though no
     * accessor here writes to it.
     */
    private static final String[] ARRAY_PREFERENCES = {
            AUTH_LOGIN.PREFERENCE_NAME_TOKEN,
            DIARY_HISTORY.PREFERENCE_NAME_LAST_PAGE,
            DIARY_HISTORY.PREFERENCE_NAME_SUBSCRIBES_LAST_READ_TIME,
            "subscribes", // old style. must do remove.
            ALARM.PREFERENCE_NAME,
            NOTICE_POPUP.PREFERENCE_NAME,
            BADGE.PREFERENCE_NAME,
            PIN_LOCK.PREFERENCE_NAME,
            APP_SETTINGS.PREFERENCE_NAME,
            LABORATORY.PREFERENCE_NAME,
            STICKER_HISTORY.PREFERENCE_NAME,
    };

    /**
     * Empties each listed file with clear().apply(), which changes memory at once and writes to
     * disk in the background. Since getSharedPreferences returns the same instance per file name
     * within a process, the static fields cached by the nested classes see the emptied contents
     * without being reset.
     */
    public static void clearAll(Activity activity) {
        for(String pref_name : PreferenceUtils.ARRAY_PREFERENCES) {
            SharedPreferences preferences = activity.getSharedPreferences(pref_name, Activity.MODE_PRIVATE);
            preferences.edit().clear().apply();
        }
    }

    /**
     * Holds only names. PREFERENCE_NAME_TOKEN is also listed in ARRAY_PREFERENCES, so clearAll
     * empties that file.
     */
    public static class AUTH_LOGIN {
        public static final String PREFERENCE_NAME_TOKEN = "token";
        public static final String PREFERENCE_NAME_LAST_LOGIN_EMAIL = "last_login_email";
    }

    /**
     * Tracks per-diary reading state in two files: the last page tag opened for each friends key,
     * and the last-read update time for each subscribed diary key.
     */
    public static class DIARY_HISTORY {
        static final String PREFERENCE_NAME_LAST_PAGE = "lastpage";
        static final String PREFERENCE_NAME_SUBSCRIBES_LAST_READ_TIME = "subscribes_last_read";

        private static final String OLD_PREFERENCE_NAME_SUBSCRIBES = "subscribes";

        /**
         * Moves legacy "<key>_time" long values from the "subscribes" file into the last-read file
         * under "<key>", and removes every key from the old file, including keys that are not
         * copied. Example: old entry "d1_time"=1500 becomes "d1"=1500 in the new file. The
         * removals are only staged on oldEditor, so getLong inside the loop still reads the
         * original values. The new values are applied before the old file is emptied. When the old
         * file is already empty nothing is written.
         */
        public static void migrate(Context context) {
            SharedPreferences preferences = context.getSharedPreferences(OLD_PREFERENCE_NAME_SUBSCRIBES, Activity.MODE_PRIVATE);
            Map<String, ?> map = preferences.getAll();
            TLog.d("DIARY_HISTORY", "migrate map.size() : " + map.size());
            if(map.size() > 0) {
                SharedPreferences.Editor oldEditor = preferences.edit();
                SharedPreferences.Editor newEditor = context.getSharedPreferences(PREFERENCE_NAME_SUBSCRIBES_LAST_READ_TIME, Activity.MODE_PRIVATE).edit();
                for (String name : map.keySet()) {
                    if (name.endsWith("_time")) {
                        TLog.d("DIARY_HISTORY", "migrate time!" + name + " >> " + name.replace("_time", ""));
                        newEditor.putLong(name.replace("_time", ""), preferences.getLong(name, 0));
                    }

                    oldEditor.remove(name);
                }

                newEditor.apply();
                oldEditor.apply();
            }
        }

        /**
         * Returns the stored page tag for this friends key, or null when none was saved or
         * setLastPage removed it.
         */
        public static String getLastPage(Context context, String friendsKey) {
            SharedPreferences preferences = context.getSharedPreferences(DIARY_HISTORY.PREFERENCE_NAME_LAST_PAGE, Context.MODE_PRIVATE);
            return preferences.getString(friendsKey, null);
        }

        public static void setLastPage(Context context, String friendsKey, String pageNumberTag) {
            SharedPreferences preferences = context.getSharedPreferences(DIARY_HISTORY.PREFERENCE_NAME_LAST_PAGE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // A tag that DiaryUtils.isEmpty rejects deletes the entry instead of being stored, so
            // getLastPage then returns null rather than an empty string.
            if (DiaryUtils.isEmpty(pageNumberTag)) {
                editor.remove(friendsKey);
            } else {
                editor.putString(friendsKey, pageNumberTag);
            }

            editor.apply();
        }

        /**
         * Records the diary's last update time as its last-read time, keyed by diary key. A diary
         * whose key DiaryUtils.isEmpty rejects is skipped, since it gives no usable key.
         */
        public static void updateSubscribesLastRead(Context context, DiaryPreviewVo diary) {
            if (!DiaryUtils.isEmpty(diary.getKey())) {
                SharedPreferences pref = context.getSharedPreferences(DIARY_HISTORY.PREFERENCE_NAME_SUBSCRIBES_LAST_READ_TIME, Activity.MODE_PRIVATE);
                pref.edit().putLong(diary.getKey(), diary.getLastUdt()).apply();
            }
        }

        /**
         * Reports new content when the diary's last update is strictly later than the recorded
         * last-read time for its key.
         */
        public static boolean isThereAreNewPageOnSubscribes(Context context, DiaryPreviewVo diary) {
            SharedPreferences pref = context.getSharedPreferences(DIARY_HISTORY.PREFERENCE_NAME_SUBSCRIBES_LAST_READ_TIME, Activity.MODE_PRIVATE);
            // 기록이 없으면 일주일 전을 마지막 읽은 시간으로 본다.
            long lastRead = pref.getLong(diary.getKey(), ServerTime.currentTimeMillis() - 604800000L);
            // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Example with no record: a diary
            // updated three days ago is newer than the week-old default and returns true, while
            // one updated ten days ago returns false. Equal times also return false because the
            // comparison is strict.
            return lastRead < diary.getLastUdt();
        }
    }

    /**
     * Only names are defined here: the file name, which clearAll empties, and the keys stored
     * inside it.
     */
    public static class ALARM {
        public static final String PREFERENCE_NAME = "alarm_setting";

        public static final String KEY_ALARM = "alarm";
        public static final String KEY_ALARM_SCRAP_PAGE = "alarm_scrap_page";
        public static final String KEY_ALARM_LIKE_PAGE = "alarm_like_page";
        public static final String KEY_ALARM_SUBSCRIBE = "alarm_subscribe";
        public static final String KEY_ALARM_LEAVE_COMMENT = "alarm_leave_comment";

        public static final String KEY_REMIND_FORWEEK = "remind_forweek";
        public static final String KEY_REMIND_FORWEEK_MON = "remind_forweek_mon";
        public static final String KEY_REMIND_FORWEEK_TUE = "remind_forweek_tue";
        public static final String KEY_REMIND_FORWEEK_WED = "remind_forweek_wed";
        public static final String KEY_REMIND_FORWEEK_THU = "remind_forweek_thu";
        public static final String KEY_REMIND_FORWEEK_FRI = "remind_forweek_fri";
        public static final String KEY_REMIND_FORWEEK_SAT = "remind_forweek_sat";
        public static final String KEY_REMIND_FORWEEK_SUN = "remind_forweek_sun";
        // 요일별 적용 기능.
        public static final String KEY_REMIND_FORWEEK_CUSTOM_MSG = "remind_forweek_custom_message";
        public static final String KEY_REMIND_FORWEEK_TIME_HOUR = "remind_forweek_time_hour";
        public static final String KEY_REMIND_FORWEEK_TIME_MINUTE = "remind_forweek_time_minute";

        public static final String KEY_RETAIN_3DAYS_MSG_INDEX = "retain_3days_message_index";
        public static final String KEY_RETAIN_6DAYS_MSG_INDEX = "retain_6days_message_index";
        public static final String KEY_RETAIN_9DAYS_MSG_INDEX = "retain_9days_message_index";

        public static final String KEY_RESET_REMIND_FORWEEK_171214 = "reset_remind_forweek_171214";
    }

    /**
     * File and key names for the stored badge count; clearAll empties this file.
     */
    public static class BADGE {
        public static final String PREFERENCE_NAME = "tld_badge";
        public static final String KEY_BADGE_COUNT = "tld_badge_count";
    }

    /**
     * Records which notice popups and bubble help hints have already been seen, all in one file
     * that clearAll empties.
     */
    public static class NOTICE_POPUP {
        public static final String PREFERENCE_NAME = "notice_popup_confirmed";
        public static final String KEY_EXIT_201704_TIMESTAMP = "exit_popup_201704_timestamp";

        private static final String KEY_PREFIX_BUBBLE_HELP_SHOWN = "bubble_help_show_";

        public static SharedPreferences getPreference(Context context) {
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        /**
         * Returns -1 for a key never written, letting callers tell "never stored" apart from the
         * non-negative values setPrefPopupValue stores.
         */
        public static long getPrefPopupValue(Context context, final String preferenceName) {
            return getPreference(context).getLong(preferenceName, -1);
        }

        public static void setPrefPopupValue(Context context, final String preferenceName, final long value) {
            getPreference(context).edit().putLong(preferenceName, value).apply();
        }

        /**
         * The stored key is the prefix plus the view id; for example, "bubble_help_show_" +
         * NEW_TOPIC_DIARY_INTRO gives "bubble_help_show_TopicDiaryIntroduce". With no entry the
         * flag reads false, so this returns true until setBubbleHelpShown stores true for that id.
         */
        public static boolean isBubbleHelpNotShown(Context context, String bubbleViewId) {
            return !getPreference(context).getBoolean(KEY_PREFIX_BUBBLE_HELP_SHOWN + bubbleViewId, false);
        }

        public static void setBubbleHelpShown(Context context, String bubbleViewId, boolean shown) {
            getPreference(context).edit().putBoolean(KEY_PREFIX_BUBBLE_HELP_SHOWN + bubbleViewId, shown).apply();
        }

        /**
         * Id strings that can be passed as bubbleViewId. Each distinct id yields its own key, so
         * each one keeps an independent shown flag.
         */
        public static class BUBBLE_HELP {
            public static final String NEW_TOPIC_DIARY_INTRO = "TopicDiaryIntroduce";
            public static final String EXCHANGE_DIARY_PROFILE_AREA = "ExchangeDiaryProfileArea";

            public static final String NEW_SHARED_DIARY_REQUEST_JOIN = "TopicDiaryRequestJoin";
            public static final String NEW_TOPIC_DIARY_TOPIC_TAG_AREA = "NewTopicDiaryTopicTagArea";


        }
    }

    /**
     * File and key names for the PIN lock settings; clearAll empties this file.
     */
    public static class PIN_LOCK {
        public static final String PREFERENCE_NAME = "pinlock_setting";

        public static final String KEY_PINLOCK_ACTIVATED = "tld_pinlock_activated";
        public static final String KEY_PINLOCK_CODE = "tld_pinlock_code";
        public static final String KEY_PINLOCK_SCREENOFF_LOCKED = "tld_pinlock_screenoff_locked";
    }

    /**
     * Keeps general app settings in one file through a cached static SharedPreferences.
     * Context-taking accessors create it on demand, while the Context-free ones work only after
     * one of those has run.
     */
    public static class APP_SETTINGS {
        static final String PREFERENCE_NAME = "app_settings";

        /**
         * Int codes stored under KEY_HOMEBASE_SETTING; getHomeBaseSetting returns 0 when nothing
         * is stored.
         */
        public static class HOMEBASE {
            public static final int SINGLE_DIARIES_FRAGMENT_TIMELINE_DEFAULT = 0;
            public static final int SINGLE_DIARIES_FRAGMENT_SUBSCRIBE = 1;
            public static final int MY_DIARIES_FRAGMENT = 2;
            public static final int SHARED_DIARIES_FRAGMENT_TIMELINE = 3;
            public static final int SHARED_DIARIES_FRAGMENT_SUBSCRIBE = 4;
        }

        /**
         * Int codes stored under KEY_RESUME_PAGE_SETTING; getResumePageSetting falls back to 0
         * when unset.
         */
        public static class RESUME_PAGE {
            public static final int SELECT_BY_POPUP_DEFAULT = 0;
            public static final int ALWAYS_LATEST = 1;
            public static final int ALWAYS_FIRST = 2;
            public static final int ALWAYS_RESUME = 3;
        }

        /**
         * Int codes stored under KEY_DOWNLOAD_TYPE, with 0 as the fallback in getDownloadType.
         */
        public static class DOWNLOAD_IMAGE_TYPE {
            public static final int ORIGINAL_DEFAULT = 0;
            public static final int SQUARE = 1;
        }

        /**
         * Set by initInstance and never reset. Until it is set, isActivated, getValue,
         * setStringValue and isPushAllowed return defaults or skip their writes.
         */
        private static SharedPreferences mPrefAppSettings;

        /**
         * The field is assigned before migratePreference runs. This matters because migration
         * calls setters that call initInstance again; with the field already set, those nested
         * calls return it instead of recursing. Migration therefore runs once per process, the
         * first time any Context-taking accessor is used.
         */
        public static SharedPreferences initInstance(Context context) {
            if (mPrefAppSettings == null) {
                mPrefAppSettings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                migratePreference(context);
            }

            return mPrefAppSettings;
        }

        /**
         * For each of three legacy files, copies its int value into this file and then clears the
         * legacy file, so a later run finds no key and skips it. A legacy file that lacks its key
         * is left untouched.
         */
        private static void migratePreference(Context context) {
            TLog.d("APP_SETTINGS", "migratePreference.");

            String download_type_preference = "download_image_type";
            String download_type_key = "download_type_last_selected";
            SharedPreferences tmpPref = context.getSharedPreferences(download_type_preference, Context.MODE_PRIVATE);
            if (tmpPref.contains(download_type_key)) {
                TLog.d("APP_SETTINGS", "migratePreference contains " + download_type_key);
                setDownloadType(context, tmpPref.getInt(download_type_key, 0));
                tmpPref.edit().clear().apply();
            }

            String homebase_preference = "homebase_setting";
            String homebase_key = "homebase_selected";
            tmpPref = context.getSharedPreferences(homebase_preference, Context.MODE_PRIVATE);
            if (tmpPref.contains(homebase_key)) {
                TLog.d("APP_SETTINGS", "migratePreference contains " + homebase_key);
                setHomeBaseSetting(context, tmpPref.getInt(homebase_key, 0));
                tmpPref.edit().clear().apply();
            }

            String resume_page_preference = "resume_page_setting";
            String resume_page_key = "resume_page_selected";
            tmpPref = context.getSharedPreferences(resume_page_preference, Context.MODE_PRIVATE);
            if (tmpPref.contains(resume_page_key)) {
                TLog.d("APP_SETTINGS", "migratePreference contains " + resume_page_key);
                setResumePageSetting(context, tmpPref.getInt(resume_page_key, 0));
                tmpPref.edit().clear().apply();
            }
        }

        /**
         * This key string equals the legacy file name used in migratePreference, but here it is a
         * key inside the app_settings file, a separate store.
         */
        private static final String KEY_DOWNLOAD_TYPE = "download_image_type";
        public static int getDownloadType(Context context) {
            SharedPreferences preferences = initInstance(context);
            return preferences.getInt(KEY_DOWNLOAD_TYPE, APP_SETTINGS.DOWNLOAD_IMAGE_TYPE.ORIGINAL_DEFAULT);
        }

        public static void setDownloadType(Context context, int download_type) {
            SharedPreferences preferences = initInstance(context);
            preferences.edit().putInt(KEY_DOWNLOAD_TYPE, download_type).apply();
        }

        private static final String KEY_HOMEBASE_SETTING = "homebase_setting";

        public static int getHomeBaseSetting(Context context) {
            SharedPreferences preferences = initInstance(context);
            return preferences.getInt(KEY_HOMEBASE_SETTING, HOMEBASE.SINGLE_DIARIES_FRAGMENT_TIMELINE_DEFAULT);
        }

        public static void setHomeBaseSetting(Context context, int homebase_setting) {
            SharedPreferences preferences = initInstance(context);
            preferences.edit().putInt(KEY_HOMEBASE_SETTING, homebase_setting).apply();
        }

        private static final String KEY_RESUME_PAGE_SETTING = "resume_page_setting";

        public static int getResumePageSetting(Context context) {
            SharedPreferences preferences = initInstance(context);
            return preferences.getInt(KEY_RESUME_PAGE_SETTING, RESUME_PAGE.SELECT_BY_POPUP_DEFAULT);
        }

        public static void setResumePageSetting(Context context, int resume_page_setting) {
            SharedPreferences preferences = initInstance(context);
            preferences.edit().putInt(KEY_RESUME_PAGE_SETTING, resume_page_setting).apply();
        }

        private static final String KEY_HIDE_ACCUSED_DIARIES = "hide_accused_diaries";

        /**
         * A null Context returns true, hiding accused diaries, without touching storage. Otherwise
         * the stored flag defaults to false.
         */
        public static boolean isHideAccusedDiaries(Context context) {
            if (context == null) {
                return true;
            }

            SharedPreferences preferences = initInstance(context);
            return preferences.getBoolean(KEY_HIDE_ACCUSED_DIARIES, false);
        }

        public static void setHideAccusedDiaries(Context context, boolean isHide) {
            SharedPreferences preferences = initInstance(context);
            preferences.edit().putBoolean(KEY_HIDE_ACCUSED_DIARIES, isHide).apply();
        }


        /**
         * 최근까지 개별 일기에 적용된 폰트 . 없을 경우 end user 는 default font 를 가져와 .
         * 폰트는 friends 에 따라 다름.
         */
        private static final String KEY_FAVORITE_DIARY_FONT = "favorite_diary_font";

        /**
         * Stores the font only when FBCommon.Friends.is3LineFriends() is true; in any other case
         * the call writes nothing.
         */
        public static void setFavoriteDiaryFont(Context context, String fontName) {
            if (FBCommon.Friends.is3LineFriends()) {
                SharedPreferences preferences = initInstance(context);
                preferences.edit().putString(KEY_FAVORITE_DIARY_FONT, fontName).apply();
            }
        }

        /**
         * Outside that case the stored value is ignored and the device language's default font
         * name is returned. Inside it, that default is used only when nothing is stored.
         */
        public static String getFavoriteDiaryFont(Context context) {
            if (FBCommon.Friends.is3LineFriends()) {
                SharedPreferences preferences = initInstance(context);
                return preferences.getString(KEY_FAVORITE_DIARY_FONT,
                        TypeFaceUtils.getDefaultDiaryFontname(FBCommon.Langcode.getDeviceLangCode()));
            } else {
                return TypeFaceUtils.getDefaultDiaryFontname(FBCommon.Langcode.getDeviceLangCode());
            }
        }

        public static final String KEY_SERVICE_PRINTBOOK = "service_printbook";
        private static final String KEY_TIMELINE_LANGCODE = "timeline_langcode";

        public static void setTimelineLangcode(Context context, String langcode) {
            SharedPreferences preferences = initInstance(context);
            preferences.edit().putString(KEY_TIMELINE_LANGCODE, langcode).apply();
        }

        /**
         * Takes no Context, so before initInstance has run it returns the supported device
         * language code even if a value was saved earlier.
         */
        public  static String getTimelineLangcode() {
            return getValue(KEY_TIMELINE_LANGCODE, FBCommon.Langcode.getSupportedDeviceLangCode());
        }

        /**
         * These generic accessors use the cached field directly and never create it. While it is
         * null they return false or the given default, or skip the write.
         */
        public static boolean isActivated(String preferenceKey) {
            return mPrefAppSettings != null && mPrefAppSettings.getBoolean(preferenceKey, false);
        }

        public static void setActivate(String preferenceKey, boolean isActivate) {
            if (mPrefAppSettings != null) {
                mPrefAppSettings.edit().putBoolean(preferenceKey, isActivate).apply();
            }
        }

        public static String getValue(String preferenceKey, String defaultValue) {
            return mPrefAppSettings != null ? mPrefAppSettings.getString(preferenceKey, defaultValue) : defaultValue;
        }

        /**
         * Values that are not Strings, including null, are dropped without a write.
         */
        public static void setStringValue(String preferenceKey, Object value) {
            if (mPrefAppSettings != null && value instanceof String) {
                mPrefAppSettings.edit().putString(preferenceKey, (String)value).apply();
            }
        }

        /**
         * Keys here are language codes. Once the cache exists, an unset code counts as allowed
         * (true), but every code reads false before initInstance.
         */
        public static boolean isPushAllowed(String langCode) {
            return mPrefAppSettings != null && mPrefAppSettings.getBoolean(langCode, true);
        }

        /**
         * Stores the local flag first, then passes the same code and flag to CloudMessageHelper.
         * The local write is skipped while the cache is null, but the helper call still runs.
         */
        public static void setPushAllowed(String langCode, boolean isAllow) {
            setActivate(langCode, isAllow);
            CloudMessageHelper.setSubscribeWillimLangCode(langCode, isAllow);
        }
    }


    /**
     * Label strings plus a separate preference file, which clearAll empties, read and written
     * through null-guarded accessors like those in APP_SETTINGS.
     */
    public static class LABORATORY {
        static final String PREFERENCE_NAME = "preference_name_laboratory";

        public static final String FRIENDS = "프렌즈 상태";

        /**
         * Labels in fixed order with null entries at indexes 5, 9 and 12, so code iterating this
         * array must handle null. The constants referenced are compile-time String constants, so
         * using them before their declarations below still yields their values, not null.
         */
        public static final String[] LABORATORY_ITEMS = {
                FRIENDS,
                LABORATORY.USE_STICKER_V2,
                LABORATORY.USE_PAGE_WEATHER_BG,
                LABORATORY.AUTO_BACKGROUND_NO_CROP_IMAGE,
                LABORATORY.CHANGE_IMAGE_CROP_MODE,
                null,
                LABORATORY.SKIP_FCM_PUSH,
                LABORATORY.SAVE_LTE_DATA,
                LABORATORY.IMAGE_DETAIL_LIGHT_BG,
                null,
                LABORATORY.CLEAR_POPUP_NOTICE_PREFERENCE,
                LABORATORY.CLEAR_SEARCH_HISTORY,
                null,
                LABORATORY.SERVICE_PRINTBOOK2_LIST_ALL,
                LABORATORY.SERVICE_PRINTBOOK2_ORDER_OPEN,
                LABORATORY.SERVICE_PRINTBOOK2_ORDER_CLOSED,
        };

        private static SharedPreferences mPreferenceLaboratory;
        public static void initInstance(Context context) {
            if (mPreferenceLaboratory == null) {
                mPreferenceLaboratory = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            }

            mPreferenceLaboratory.edit().clear().apply();
            mPreferenceLaboratory = null;
        }

        /**
         * Returns false for any key while mPreferenceLaboratory is null; getValue likewise returns
         * defaultValue, and the setters write nothing.
         */
        public static boolean isActivated(String preferenceKey) {
            return mPreferenceLaboratory != null && mPreferenceLaboratory.getBoolean(preferenceKey, false);
        }

        public static void setActivate(String preferenceKey, boolean isActivate) {
            if (mPreferenceLaboratory != null) {
                mPreferenceLaboratory.edit().putBoolean(preferenceKey, isActivate).apply();
            }
        }

        public static String getValue(String preferenceKey, String defaultValue) {
            return mPreferenceLaboratory != null ? mPreferenceLaboratory.getString(preferenceKey, defaultValue) : defaultValue;
        }

        /**
         * Values that are not Strings, including null, are dropped without a write.
         */
        public static void setStringValue(String preferenceKey, Object value) {
            if (mPreferenceLaboratory != null && value instanceof String) {
                mPreferenceLaboratory.edit().putString(preferenceKey, (String)value).apply();
            }

        }

        public static final String USE_STICKER_V2 = "스티커 v2 사용";

        public static final String USE_PAGE_WEATHER_BG = "페이지 날씨배경 사용";

        public static final String AUTO_BACKGROUND_NO_CROP_IMAGE = "NoCrop 이미지에 자동 배경 적용";

        public static final String CHANGE_IMAGE_CROP_MODE = "기존 등록 이미지 Crop 모드 변경 기능";

        public static final String IMAGE_DETAIL_LIGHT_BG = "이미지 상세 밝은 배경";

        public static final String SKIP_FCM_PUSH = "FCM Push 보내지 않기";

        public static final String SAVE_LTE_DATA = "데이터 절약 모드 (썸네일 이미지 사용)";

        public static final String CLEAR_POPUP_NOTICE_PREFERENCE = "팝업공지 확인 이력 초기화";
        public static final String CLEAR_SEARCH_HISTORY = "검색 history 초기화";


        public static final String SERVICE_PRINTBOOK2_LIST_ALL = "[fake] 인쇄 이력 전체 조회";
        public static final String SERVICE_PRINTBOOK2_ORDER_OPEN = "[fake] 인쇄 주문 오픈";
        public static final String SERVICE_PRINTBOOK2_ORDER_CLOSED = "[fake] 인쇄 주문 마감";

    }

    /**
     * Stores recently chosen stickers as one entry per sticker key with the value
     * "imagePath\ntimestamp", plus a long under PREF_KEY_TIMESTAMP holding the time of the latest
     * add. That marker lets getHistoryList reuse its cached list until something new is added.
     */
    public static class STICKER_HISTORY {
        static final String PREFERENCE_NAME = "preference_name_sticker_history";
        static final String PREF_KEY_TIMESTAMP = "key_timestamp";
        private static SharedPreferences mPrefStickerHistory;
        /**
         * Starts at -1 so the first comparison in getHistoryList normally mismatches and builds
         * the list.
         */
        private static long cachedTimestamp = -1L;
        /**
         * Shared across calls and handed to callbacks. It is cleared and refilled in place on each
         * rebuild and holds at most 30 stickers.
         */
        private static final List<StoreStickerVo> cachedHistoryList = new ArrayList<>();

        static class StickerHistory {
            private static final String SPLITTER = "\n";

            final String key;
            final String imagePath;
            final long timestamp;

            /**
             * Stamps the current server time, so the entry sorts as the most recent.
             */
            StickerHistory(StoreStickerVo sticker) {
                key = sticker.getKey();
                imagePath = sticker.getImagePath();
                timestamp = ServerTime.currentTimeMillis();
            }

            /**
             * The value must contain the newline separator; otherwise valueArray has one element
             * and reading index 1 throws ArrayIndexOutOfBoundsException. Example:
             * "img/a.png\n1500" gives imagePath "img/a.png" and a timestamp parsed from "1500".
             */
            StickerHistory(String key, String value) {
                // key = sticker.key
                this.key = key;

                // value = imagePath '\n' timestamp;
                String[] valueArray = value.split(SPLITTER);
                imagePath = valueArray[0];
                timestamp = DiaryUtils.parseLong(valueArray[1]);
            }

            /**
             * Inverse of the parsing constructor: "img/a.png" with timestamp 1500 becomes
             * "img/a.png\n1500".
             */
            String makeValue() {
                return imagePath + SPLITTER + timestamp;
            }
        }

        /**
         * Must run before addHistory or getHistoryList do anything. Later calls keep the first
         * instance.
         */
        public static void initInstance(Context context) {
            if (mPrefStickerHistory == null) {
                mPrefStickerHistory = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            }
        }

        /**
         * 최근 선택한 스티커를 저장한다.
         * @param sticker 선택한 스티커.
         */
        public static void addHistory(StoreStickerVo sticker) {
            if (mPrefStickerHistory == null) {
                return;
            }

            // Adding a sticker that is already stored overwrites its entry with a newer time,
            // moving it up rather than duplicating it. The marker gets the same time, so the next
            // getHistoryList rebuilds.
            StickerHistory sh = new StickerHistory(sticker);
            SharedPreferences.Editor editor = mPrefStickerHistory.edit();
            editor.putString(sticker.getKey(), sh.makeValue());
            editor.putLong(PREF_KEY_TIMESTAMP, sh.timestamp);
            editor.apply();
        }

        /**
         * 최근 선택한 스티커 목록을 반환한다.
         * @param callback 스티커 목록을 받을 콜백.
         */
        public static void getHistoryList(MultipleItemCallback<StoreStickerVo> callback) {
            // Without initInstance the callback gets size 0 and addList is never called.
            if (mPrefStickerHistory == null) {
                callback.size(0L);
                return;
            }

            // When no marker is stored, as before any add or after clearAll, the default is the
            // current time. This normally differs from cachedTimestamp and forces a rebuild on
            // each call until an add stores a marker.
            long timestamp = mPrefStickerHistory.getLong(PREF_KEY_TIMESTAMP, ServerTime.currentTimeMillis());
            if (cachedTimestamp != timestamp) {
                // 타임스템프가 다르므로 새로 만듦.
                // 최근 30 개만 만들어둔다.
                cachedHistoryList.clear();
                cachedTimestamp = timestamp;

                ArrayList<StickerHistory> historyArray = new ArrayList<>();
                for (String key : mPrefStickerHistory.getAll().keySet()) {
                    // Skipping the marker is required: it holds a long, and getString on it would
                    // throw ClassCastException.
                    if(PREF_KEY_TIMESTAMP.equals(key)) {
                        // 타임스템프 키는 제외한다.
                        continue;
                    }

                    String value = mPrefStickerHistory.getString(key, null);
                    // Entries with an empty value cannot be parsed, so they are deleted from
                    // storage instead.
                    if (DiaryUtils.isEmpty(value)) {
                        mPrefStickerHistory.edit().remove(key).apply();
                    } else{
                        historyArray.add(new StickerHistory(key, value));
                    }
                }

                // 시간별로 정렬.
                Collections.sort(historyArray, (o1, o2) -> DiaryUtils.compareLong(o2.timestamp, o1.timestamp));
                // After sorting by timestamp with o2 and o1 swapped, the first 30 entries go into
                // the cache and any beyond that are deleted from storage; for example, 35 stored
                // stickers keep 30 and delete 5. These deletions leave the marker untouched, so
                // the rebuilt cache stays valid.
                for (StickerHistory sh : historyArray) {
                    if(cachedHistoryList.size() < 30) {
                        cachedHistoryList.add(new StoreStickerVo(sh.key, sh.imagePath));
                    } else {
                        // 30 개가 넘었다면 더 이상 포함 시키지 않고, 프리퍼런스에서도 삭제한다.
                        mPrefStickerHistory.edit().remove(sh.key).apply();
                    }
                }
            }

            // The callback receives the shared cached list itself, which later rebuilds clear and
            // refill.
            callback.addList(cachedHistoryList);
        }
    }

}
