/*
 * Reads app configuration from a Firebase Realtime Database instance: notices, popup notices,
 * maintenance flags, daily themes, monthly diary guides, life tags, provision documents, version
 * info and print-book service settings. The public methods of the singleton work out the device
 * language code and hand off to static nested helpers. Each helper attaches one single-value
 * listener under a path built from the shared root reference, the language code and its own
 * constants, and reports through the given callback. Several public methods wrap the callback so
 * that an empty result in a language other than Korean triggers a second query in Korean.
 * initAndCheckAppVersion chains the theme, setting and version queries in that order, and the
 * setting step also clears ObjectBox tables whose server timestamp has moved forward.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.callback.WrapMultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.WrapSingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.exception.NoItemException;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.objectbox.ObjectBox;
import kr.co.tordetor.threelinediary.common.objectbox.entity.LocalDBUpdated;
import kr.co.tordetor.threelinediary.common.objectbox.entity.LocalDBUpdated_;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionCategory;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionHashtag;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreCollectionImage;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerCategory;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBStoreStickerImage;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.part.LifeTagGroupVo;
import kr.co.tordetor.threelinediary.common.vo.part.LifeTagGroupVo_;
import kr.co.tordetor.threelinediary.common.vo.part.MonthlyDiaryVo;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;
import kr.co.tordetor.threelinediary.common.vo.pref.AppVersionInfoVo;
import kr.co.tordetor.threelinediary.common.vo.pref.NoticeVo;
import kr.co.tordetor.threelinediary.common.vo.pref.PopupNoticeVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.ThemeVo;
import kr.co.tordetor.threelinediary.common.vo.service.print.ServicePrintBookVo;

public class DbPreferenceHelper {

    /**
     * Service name callers pass to checkUnderConstruction; it becomes the child key under the
     * underConstruction node.
     */
    public static final String UNDER_CONSTRUCTION_SERVICE_NAME_PDF = "pdf";

    /**
     * Fallback language code taken from Locale.KOREAN; queries that come back empty in another
     * language are retried with it.
     */
    private static final String DEFAULT_LANGCODE = Locale.KOREAN.getLanguage();
    /**
     * Lazily created shared instance; getInstance is synchronized so concurrent first calls still
     * share one helper.
     */
    private static DbPreferenceHelper mInstance;

    /**
     * Root of the settings database; every nested helper builds its query path from this
     * reference.
     */
    protected final DatabaseReference mDbRef;

    /**
     * Protected so subclasses can reuse the root reference; callers go through getInstance.
     */
    protected DbPreferenceHelper() {
        mDbRef = FirebaseDatabase.getInstance("https://settings-store.example").getReference();
    }

    public synchronized static DbPreferenceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DbPreferenceHelper();
        }
        return mInstance;
    }

    /**
     * Drops the shared instance so the next getInstance builds a new helper with a fresh root
     * reference.
     */
    public static void release() {
        mInstance = null;
    }


    /**
     * 특정 서비스/기능의 점검 확인 (예 : pdf 추출 서비스)
     */
    public void checkUnderConstruction(final String serviceName, final ExistCallback callback) {
        // The callback receives a boolean read from underConstruction/<serviceName>; this node is
        // not scoped by language.
        UnderConstruction.checkUnderConstruction(mDbRef, serviceName, callback);
    }

    /**
     * 공지사항 리스트 반환
     */
    public void queryNoticeList(final MultipleItemCallback<NoticeVo> noticeListCallback) {
        // Notices are read only in the device language; unlike the monthly diary and life tag
        // queries there is no Korean fallback.
        NoticeBBSAndroid.queryNoticeList(mDbRef, FBCommon.Langcode.getSupportedDeviceLangCode(), noticeListCallback);
    }

    /**
     * 팝업 여부 확인 및 결과를 반환
     */
    public void checkPopupNotice(final MultipleItemCallback<PopupNoticeVo> popupCallback) {
        PopupNotice.checkPopupNotice(mDbRef, FBCommon.Langcode.getSupportedDeviceLangCode(), popupCallback);
    }

    /**
     * 테마정보를 가져오기
     */
    public void getTheme(final SingleItemCallback<ThemeVo> callback) {
        // ServerTime is used so the day key for the theme follows the server clock rather than the
        // device clock.
        Theme.getTheme(mDbRef, FBCommon.Langcode.getSupportedDeviceLangCode(), ServerTime.currentTimeMillis(), callback);
    }

    /**
     * 월별 다이어리 안내정보를 가져오기
     */
    public void queryMonthlyDiary(final String dateStamp, final MultipleItemCallback<MonthlyDiaryVo> monthlyCallback) {
        // Captured once so the wrapper compares against the same code the first query used.
        final String langCode = FBCommon.Langcode.getSupportedDeviceLangCode();
        MonthlyDiary.query(mDbRef, langCode, dateStamp, new WrapMultipleItemCallback<MonthlyDiaryVo>(monthlyCallback) {

            @Override
            public void size(long count) {
                // Only size is overridden, so a retry happens only after the first query has
                // reported its count. When the count is zero or less and the language is not
                // Korean, the query reruns in Korean with the caller's own callback, so the retry
                // reports straight to the caller and cannot loop. Example: "en" with no children
                // gives size(0), which triggers a query for "ko"; an empty "ko" result passes
                // size(0) through.
                if ((0 >= count) && !DEFAULT_LANGCODE.equals(langCode)) {
                    // 나온 데이터가 하나도 없으면서, 기본 언어가 아니었다면? 기본 언어인 한국어로 쿼리를 다시
                    MonthlyDiary.query(mDbRef, DEFAULT_LANGCODE, dateStamp, monthlyCallback);
                } else {
                    super.size(count);
                }
            }
        });
    }

    /**
     * 생활태그 정보를 획득
     */
    public void queryDiaryLifeTag(final MultipleItemCallback<LifeTagGroupVo> callback) {
        final String langCode = FBCommon.Langcode.getSupportedDeviceLangCode();
        DiaryLifetag.queryLifeTag(mDbRef, langCode, new WrapMultipleItemCallback<LifeTagGroupVo>(callback) {

            @Override
            public void size(long count) {
                // Same Korean fallback as the monthly diary, but it can fire only on the network
                // path, because the memory and ObjectBox paths in DiaryLifetag deliver through
                // addList and never call size.
                if ((0 >= count) && !DEFAULT_LANGCODE.equals(langCode)) {
                    // 나온 데이터가 하나도 없으면서, 기본 언어가 아니었다면? 기본 언어인 한국어로 쿼리를 다시
                    DiaryLifetag.queryLifeTag(mDbRef, DEFAULT_LANGCODE, callback);
                } else {
                    super.size(count);
                }
            }
        });
    }

    /**
     * 약관/정책/약관 가져오기
     */
    public void getProvision(final String item, final SingleItemCallback<String> callback) {
        final String langCode = FBCommon.Langcode.getSupportedDeviceLangCode();
        Provision.queryProvision(mDbRef, langCode, item, new WrapSingleItemCallback<String>(callback) {

            @Override
            public void onException(Exception e) {
                // Only NoItemException triggers a fallback; any other exception is passed to the
                // caller unchanged. In a non-Korean language the provision is queried again in
                // Korean with the original callback. If the language was already Korean, the item
                // name is reported through invalidResult.
                if (e instanceof NoItemException) {    // 내용이 비어있다면,
                    if (!DEFAULT_LANGCODE.equals(langCode)) {  // 기본 언어가 아니었다면,
                        Provision.queryProvision(mDbRef, DEFAULT_LANGCODE, item, callback); // 기본 언어로 다시 쿼리
                    } else {    // 기본 언어였다면, invalid로 이슈 등록;
                        super.invalidResult(item);
                    }
                } else {
                    super.onException(e);
                }
            }
        });
    }

    /**
     * 테마와 버전 정보를 확인 후, 업데이트할게 있냐 없냐를 확인해서 통보함
     */
    public void initAndCheckAppVersion(final SingleItemCallback<AppVersionInfoVo> callback) {

        // 테마 적용
        getTheme(new SingleItemCallback<ThemeVo>() {
            // The theme is only logged here; whether it loads or fails, the settings are fetched
            // next, so a theme failure never blocks the version check.
            @Override
            public void getItem(ThemeVo themeVo) {
                TLog.d("initAndCheckAppVersion", "get theme : " + themeVo);

                getSettings();
            }

            @Override
            public void onException(Exception e) {
                TLog.d("initAndCheckAppVersion", "get theme failure", e);

                getSettings();
            }


            // Setting.getSetting refreshes the local ObjectBox caches before it hands back the app
            // value, so that cache maintenance runs on every version check.
            private void getSettings() {

                // 앱 버전 확인, 업데이트가 필요하면 버전 정보가 오고, 필요 없다면 invalid 처리
                Setting.getSetting(mDbRef, new SingleItemCallback<Long>() {
                    @Override
                    public void getItem(Long vc) {

                        // The setting value goes through DiaryUtils.parseLong. A value of 2105 or
                        // less reports invalidResult("latestAppVersion"), and a value such as 2110
                        // goes on to the version list query. Example: 2105 gives invalid, 2106
                        // queries versions.
                        if (2105L >= DiaryUtils.parseLong(vc)) {
                            callback.invalidResult("latestAppVersion");
                        } else {
                            LatestVersion.checkAppVersion(mDbRef, callback);
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        // Errors from the setting read reach the caller, unlike theme errors,
                        // which are swallowed above.
                        callback.onException(e);
                    }
                });
            }
        });
    }


    /**
     * 인쇄 서비스를 결제 준비/진행함에 있어 어느 업체로 결제요청을 보내야 하는가에 대한 정보를 획득
     */
    public void getPrintbookServiceSetting(final SingleItemCallback<ServicePrintBookVo> callback) {
        Service.getPrintbookServiceSetting(mDbRef, FBCommon.Langcode.getSupportedDeviceLangCode(), callback);
    }




    /**
     * Holds the base notice path that the platform-specific subclass extends.
     */
    static class NoticeBBS {
        static final String PATH_NOTICE_BBS = "notice";
    }

    static class NoticeBBSAndroid extends NoticeBBS {
        /**
         * Resolves to "notice/android", read under the language node.
         */
        static final String PATH_NOTICE_BBS_ANDROID = PATH_NOTICE_BBS + "/" + "android";

        static void queryNoticeList(final DatabaseReference root, final String langCode, final MultipleItemCallback<NoticeVo> callback) {
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // Children that fail to parse into NoticeVo are skipped. size still reports
                    // the raw child count, so it can be larger than the number of items delivered.
                    for (DataSnapshot child : snapshot.getChildren()) {
                        NoticeVo noticeVo = DBUtils.getClassValue(child, NoticeVo.class);

                        if (null != noticeVo) {
                            callback.addItem(noticeVo);
                        }
                    }

                    callback.size(snapshot.getChildrenCount());
                }
            };

            // Children are ordered by their "order" value and read once; the listener is not kept
            // attached.
            root.child(langCode).child(PATH_NOTICE_BBS_ANDROID).orderByChild("order").addListenerForSingleValueEvent(valueEventl);
        }

    }


    static class PopupNotice {
        static final String PATH_POPUP_NOTICE = "popupNotice";

        static void checkPopupNotice(final DatabaseReference root, final String langCode, final MultipleItemCallback<PopupNoticeVo> callback) {
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot child : snapshot.getChildren()) {
                        PopupNoticeVo noticeVo = DBUtils.getClassValue(child, PopupNoticeVo.class);

                        if (null != noticeVo) {
                            // When a notice carries alterTargetVer, every child of alterData is
                            // copied into a map and applied together with the parsed target
                            // version. What changes is decided inside
                            // PopupNoticeVo.applyAlterData.
                            if (child.hasChild("alterTargetVer")) {
                                FBHashMap alterDataMap = new FBHashMap();
                                for (DataSnapshot data : child.child("alterData").getChildren()) {
                                    alterDataMap.put(data.getKey(), data.getValue());
                                }
                                noticeVo.applyAlterData(DiaryUtils.parseInt(child.child("alterTargetVer").getValue()), alterDataMap);
                            }
                            // Only notices reporting isOpened are delivered; the others are
                            // logged. Either way they are counted in size.
                            if (noticeVo.isOpened()) {
                                TLog.d("checkPopupNotice : " + noticeVo);
                                callback.addItem(noticeVo);
                            } else {
                                TLog.d("checkPopupNotice notOpened : " + noticeVo);
                            }
                        } else {
                            TLog.d("checkPopupNotice isNull : " + child.getKey() + " : " + child.getValue());
                        }
                    }

                    callback.size(snapshot.getChildrenCount());
                }
            };

            // Only children whose order value lies between 1.0 and 10.0 inclusive are returned, so
            // a popup with an order outside that range or with no order is never read.
            root.child(langCode).child(PATH_POPUP_NOTICE).orderByChild("order").startAt(1.0).endAt(10.0).addListenerForSingleValueEvent(valueEventl);
        }

    }


    static class UnderConstruction {
        static final String PATH_SERVICE_UNDER_CONSTRUCTION = "underConstruction";

        static void checkUnderConstruction(final DatabaseReference root, final String serviceName, final ExistCallback callback) {
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    // The Boolean read from the node goes through DiaryUtils.parseBoolean; a
                    // missing node yields null from getValue before that conversion.
                    callback.getItem(DiaryUtils.parseBoolean(snapshot.getValue(Boolean.class)));
                }
            };
            root.child(PATH_SERVICE_UNDER_CONSTRUCTION).child(serviceName).addListenerForSingleValueEvent(valueEventl);
        }
    }


    /**
     * Public so callers of getProvision can use the item constants as keys.
     */
    public static class Provision {
        static final String PATH_PROVISION = "provision";

        public static final String ITEM_FRIENDS_EULA = "eula";                 // 친구목적 EULA
        public static final String ITEM_UTILIZATION = "utilization";
        public static final String ITEM_LOCATION = "location";
        public static final String ITEM_PRIVACY = "personal_data";

        static final String KEY_DATE_INDEXED = "date";
        static final String KEY_DOCUMENT = "document";


        static void queryProvision(final DatabaseReference root, final String langCode, final String item, final SingleItemCallback<String> callback) {
            TLog.d(0, "Provision.query", langCode, item);

            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // limitToLast(1) on the date index returns at most the child with the newest
                    // date. The first non-empty document is delivered and the method returns.
                    // Otherwise invalidResult names the item and language, which the wrapper in
                    // getProvision may treat as a no-item case.
                    for (DataSnapshot child : snapshot.getChildren()) {
                        String document = child.child(KEY_DOCUMENT).getValue(String.class);

                        if (!DiaryUtils.isEmpty(document)) {
                            callback.getItem(document);
                            return;
                        }
                    }

                    callback.invalidResult("Provision " + item + " : " + langCode);
                }
            };

            // The path is <lang>/provision/<item>, indexed by each child's date field.
            root.child(langCode).child(PATH_PROVISION).child(item).orderByChild(KEY_DATE_INDEXED).limitToLast(1).addListenerForSingleValueEvent(valueEventl);
        }


    }


    static class MonthlyDiary {
        static final String PATH_MONTHLY_DIARY = "monthlyDiary";

        /**
         * Reads <lang>/monthlyDiary/<dateStamp> and parses each child through
         * DBUtils.parseMonthlyDiaryVo. Null results are skipped, but size reports the full child
         * count.
         */
        static void query(final DatabaseReference root, final String langCode, final String dateStamp, final MultipleItemCallback<MonthlyDiaryVo> callback) {
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    for (DataSnapshot child : snapshot.getChildren()) {
                        MonthlyDiaryVo monthlyDiaryVo = DBUtils.parseMonthlyDiaryVo(child);

                        if (null != monthlyDiaryVo) {
                            callback.addItem(monthlyDiaryVo);
                        }
                    }

                    callback.size(snapshot.getChildrenCount());
                }
            };
            root.child(langCode).child(PATH_MONTHLY_DIARY).child(dateStamp).addListenerForSingleValueEvent(valueEventl);
        }
    }


    static class Theme {
        static final String PATH_THEME = "theme";
        /**
         * Process-wide cache of the most recent theme, keyed by its date stamp through getKey.
         */
        private static ThemeVo mThemeVo;

        /**
         * Synchronized guards the cache check and the start of the query. The listener later
         * writes mThemeVo from its own callback, outside this lock.
         */
        static synchronized void getTheme(final DatabaseReference root, final String langCode, final long timeMillis, final SingleItemCallback<ThemeVo> callback) {
            // A cache hit needs the stored theme's key to equal today's stamp, so the server is
            // read at most once per day while the theme stays cached. The language code is not
            // part of that key, so a language change on the same day still returns the cached
            // theme.
            final String dateStamp = DiaryUtils.makeYMDStamp(timeMillis);

            // 아직 유효한 테마가 있다면,
            if (null != mThemeVo && dateStamp.equals(mThemeVo.getKey())) {
                callback.getItem(mThemeVo);
                return;
            }

            TLog.d("Theme.query", "langCode", langCode, "dateStamp", dateStamp, "mThemeVo", mThemeVo);

            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    ThemeVo result = DBUtils.getClassValue(snapshot, ThemeVo.class);
                    if (null != result) {
                        mThemeVo = result;
                    } else {
                        // A missing or unparseable theme caches a placeholder keyed by today's
                        // date, so the same day does not query again.
                        mThemeVo = new ThemeVo(dateStamp);
                    }

                    TLog.d("Theme.getTheme", mThemeVo);

                    callback.getItem(mThemeVo);
                }
            };
            root.child(langCode).child(PATH_THEME).child(dateStamp).addListenerForSingleValueEvent(valueEventl);
        }
    }


    static class LatestVersion {
        static final String PATH_VERSION_INFO = "version/android";

        static void checkAppVersion(final DatabaseReference root, final SingleItemCallback<AppVersionInfoVo> callback) {
            // Versions are read from versionCode 2106.0 upward, one above the threshold that
            // initAndCheckAppVersion compares against.
            final double startAt = 2106.0;
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    AppVersionInfoVo infoVo = null;
                    boolean isMandatory = false;
                    // infoVo is overwritten on every pass and ends as the last child's parse
                    // result, which in versionCode order is the highest one. isMandatory is set if
                    // any parsed entry is mandatory. Example: entries 2107 (mandatory) and 2110
                    // (optional) return 2110 marked as mandatory.
                    for (DataSnapshot child : snapshot.getChildren()) {
                        infoVo = DBUtils.getClassValue(child, AppVersionInfoVo.class);

                        if (null != infoVo && infoVo.isMandatory()) {
                            isMandatory = true;
                        }
                    }
                    if (null != infoVo) {
                        infoVo.setMandatory(isMandatory);

                        callback.getItem(infoVo);
                    } else {
                        // If infoVo ends null, the caller gets invalidResult("latestVersion")
                        // instead of an item.
                        callback.invalidResult("latestVersion");
                    }
                }
            };
            root.child(PATH_VERSION_INFO).orderByChild("versionCode").startAt(startAt).addListenerForSingleValueEvent(valueEventl);
        }

    }


    static class Setting {
        static final String PATH_SETTING = "setting";

        /**
         * Reads the whole setting node once. It performs the local cache invalidation and then
         * returns the Android app value.
         */
        static void getSetting(final DatabaseReference root, final SingleItemCallback<Long> callback) {
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {

                    TLog.d("getSetting", snapshot.getValue());
                    DataSnapshot updated = snapshot.child(UPDATED.PATH);
                    // Every timestamp goes through DiaryUtils.parseLong, so missing children are
                    // read as whatever that helper returns for null.
                    long appAndroid = DiaryUtils.parseLong(updated.child(UPDATED.APP_ANDROID).getValue());

                    long lastUpdated_sticker = DiaryUtils.parseLong(updated.child(UPDATED.TYPE_STICKER).getValue());
                    long lastUpdated_collectionLangpack = DiaryUtils.parseLong(updated.child(UPDATED.TYPE_COLLECTION_LANGPACK).getValue());
                    long lastUpdated_collection = DiaryUtils.parseLong(updated.child(UPDATED.TYPE_COLLECTION).getValue());
                    long lastUpdated_diaryLifetag = DiaryUtils.parseLong(updated.child(UPDATED.TYPE_DIARY_LIFETAG).getValue());
                    long lastUpdated_diaryTags = DiaryUtils.parseLong(updated.child(UPDATED.TYPE_DIARY_TAGS).getValue());


                    // Each cache type repeats the same steps. The local LocalDBUpdated record is
                    // loaded, or a new one is built with 0. If the server value is negative or
                    // newer than the local one, the related tables are cleared and the server
                    // value is stored. Example: local 100, server 150 clears the tables and stores
                    // 150, while server 100 leaves them alone. A negative value clears the tables
                    // on every call, because the stored value stays negative.
                    LocalDBUpdated sticker = ObjectBox.findUnique(LocalDBUpdated.class, LocalDBUpdated_.type, UPDATED.TYPE_STICKER);
                    if (null == sticker) {
                        sticker = new LocalDBUpdated(UPDATED.TYPE_STICKER, 0L);
                    }
                    // The sticker tables are also cleared on every call while the laboratory flag
                    // is active, whatever the timestamps say.
                    if (0L > lastUpdated_sticker || sticker.getLastUpdated() < lastUpdated_sticker || PreferenceUtils.LABORATORY.isActivated("스티커 v2 사용")) {
                        TLog.d("getSetting", UPDATED.TYPE_STICKER, "updated!", sticker + " >> " + lastUpdated_sticker);

                        ObjectBox.removeAll(OBStoreStickerCategory.class);
                        ObjectBox.removeAll(OBStoreStickerImage.class);

                        sticker.setLastUpdated(lastUpdated_sticker);
                        ObjectBox.put(LocalDBUpdated.class, sticker);
                    }

                    // The collection language pack drops both the category and hashtag tables
                    // together.
                    LocalDBUpdated collectionLangpack = ObjectBox.findUnique(LocalDBUpdated.class, LocalDBUpdated_.type, UPDATED.TYPE_COLLECTION_LANGPACK);
                    if (null == collectionLangpack) {
                        collectionLangpack = new LocalDBUpdated(UPDATED.TYPE_COLLECTION_LANGPACK, 0L);
                    }
                    if (0L > lastUpdated_collectionLangpack || collectionLangpack.getLastUpdated() < lastUpdated_collectionLangpack) {
                        TLog.d("getSetting", UPDATED.TYPE_COLLECTION_LANGPACK, "updated!", collectionLangpack + " >> " + lastUpdated_collectionLangpack);

                        ObjectBox.removeAll(OBStoreCollectionCategory.class);
                        ObjectBox.removeAll(OBStoreCollectionHashtag.class);

                        collectionLangpack.setLastUpdated(lastUpdated_collectionLangpack);
                        ObjectBox.put(LocalDBUpdated.class, collectionLangpack);
                    }

                    // The collection type drops only the image table, separately from the language
                    // pack.
                    LocalDBUpdated collection = ObjectBox.findUnique(LocalDBUpdated.class, LocalDBUpdated_.type, UPDATED.TYPE_COLLECTION);
                    if (null == collection) {
                        collection = new LocalDBUpdated(UPDATED.TYPE_COLLECTION, 0L);
                    }
                    if (0L > lastUpdated_collection || collection.getLastUpdated() < lastUpdated_collection) {
                        TLog.d("getSetting", UPDATED.TYPE_COLLECTION, "updated!", collection + " >> " + lastUpdated_collection);

                        ObjectBox.removeAll(OBStoreCollectionImage.class);

                        collection.setLastUpdated(lastUpdated_collection);
                        ObjectBox.put(LocalDBUpdated.class, collection);
                    }

                    LocalDBUpdated diaryLifetag = ObjectBox.findUnique(LocalDBUpdated.class, LocalDBUpdated_.type, UPDATED.TYPE_DIARY_LIFETAG);
                    if (null == diaryLifetag) {
                        diaryLifetag = new LocalDBUpdated(UPDATED.TYPE_DIARY_LIFETAG, 0L);
                    }
                    if (0L > lastUpdated_diaryLifetag || diaryLifetag.getLastUpdated() < lastUpdated_diaryLifetag) {
                        TLog.d("getSetting", UPDATED.TYPE_DIARY_LIFETAG, "updated!", diaryLifetag + " >> " + lastUpdated_diaryLifetag);

                        // Clearing the life tag table makes the ObjectBox branch of DiaryLifetag
                        // miss until the network path writes the rows back.
                        ObjectBox.removeAll(LifeTagGroupVo.class);

                        diaryLifetag.setLastUpdated(lastUpdated_diaryLifetag);
                        ObjectBox.put(LocalDBUpdated.class, diaryLifetag);
                    }

                    LocalDBUpdated diaryTags = ObjectBox.findUnique(LocalDBUpdated.class, LocalDBUpdated_.type, UPDATED.TYPE_DIARY_TAGS);
                    if (null == diaryTags) {
                        diaryTags = new LocalDBUpdated(UPDATED.TYPE_DIARY_TAGS, 0L);
                    }
                    if (0L > lastUpdated_diaryTags || diaryTags.getLastUpdated() < lastUpdated_diaryTags) {
                        TLog.d("getSetting", UPDATED.TYPE_DIARY_TAGS, "updated!", diaryTags + " >> " + lastUpdated_diaryTags);

                        // The tags type clears the TopicTagVo table.
                        ObjectBox.removeAll(TopicTagVo.class);

                        diaryTags.setLastUpdated(lastUpdated_diaryTags);
                        ObjectBox.put(LocalDBUpdated.class, diaryTags);
                    }

                    // The app value is delivered only after every cache check above has run,
                    // inside the same data callback.
                    callback.getItem(appAndroid);
                }
            };
            root.child(PATH_SETTING).addListenerForSingleValueEvent(valueEventl);
        }


        /**
         * Child keys of setting/updated; each TYPE_ value also serves as the type key of its
         * LocalDBUpdated record.
         */
        static class UPDATED {
            static final String PATH = "updated";
            static final String APP_ANDROID = "appAndroid";
            static final String APP_IOS = "appIos";
            static final String TYPE_STICKER = "sticker";
            static final String TYPE_COLLECTION_LANGPACK = "collectionLangpack";
            static final String TYPE_COLLECTION = "collection";
            static final String TYPE_DIARY_LIFETAG = "lifetag";
            static final String TYPE_DIARY_TAGS = "tags";

        }
    }



    static class DiaryLifetag {
        static final String PATH_LIFETAG_GROUP = "lifetag";
        /**
         * In-memory life tag groups shared across calls; the language of the first element
         * identifies the whole list.
         */
        private static TLDCopyOnWriteArrayList<LifeTagGroupVo> mLifetagList;

        static void queryLifeTag(final DatabaseReference root, final String langCode, final MultipleItemCallback<LifeTagGroupVo> callback) {
            TLog.d(0, "DiaryLifetag.query", langCode);

            // Three tiers are tried in order. The memory list answers when it is non-empty and its
            // first group matches the language. An ObjectBox query ordered by seq comes next, and
            // a true return is treated as already answered. Only after both does the network query
            // run. The ObjectBox callback rebuilds the memory list from its result.
            if (!DiaryUtils.isEmpty(mLifetagList) && langCode.equals(mLifetagList.get(0).getLangCode())) {
                callback.addList(mLifetagList);
            } else if (ObjectBox.queryMatchOrdered(LifeTagGroupVo.class, LifeTagGroupVo_.langCode, langCode, LifeTagGroupVo_.seq, result -> {
                mLifetagList = new TLDCopyOnWriteArrayList<>();
                callback.addList(result);
                mLifetagList.addAll(result);
            })) {
                // 로컬 DB에서 결과를 전달함
            } else {
                final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        // On the network path each parsed group is stamped with the requested
                        // language so later cache checks match. size reports the parsed count
                        // rather than the raw child count. The groups are then stored in ObjectBox
                        // for the next call.
                        mLifetagList = new TLDCopyOnWriteArrayList<>();
                        List<LifeTagGroupVo> list = new ArrayList<>();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            LifeTagGroupVo result = DBUtils.getClassValue(child, LifeTagGroupVo.class);

                            if (null != result) {
                                result.setLangCode(langCode);
                                list.add(result);
                                mLifetagList.add(result);
                                callback.addItem(result);
                            }
                        }

                        callback.size(mLifetagList.size());

                        ObjectBox.put(LifeTagGroupVo.class, list);
                    }
                };
                // Groups are read ordered by their seq child under <lang>/lifetag.
                root.child(langCode).child(PATH_LIFETAG_GROUP).orderByChild("seq").addListenerForSingleValueEvent(valueEventl);
            }
        }
    }


    static class Service {
        static final String PATH_SERVICE = "service";
        static final String PATH_PRINTBOOK = "printbook";

        /**
         * Reads <lang>/service/printbook as one ServicePrintBookVo.
         */
        static void getPrintbookServiceSetting(final DatabaseReference root, final String langCode, final SingleItemCallback<ServicePrintBookVo> callback) {
            final TLDValueEventListener valueEventl = new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    ServicePrintBookVo servicePrintBookVo = DBUtils.getClassValue(snapshot, ServicePrintBookVo.class);

                    if (null != servicePrintBookVo) {
                        callback.getItem(servicePrintBookVo);
                        // The activation flag is saved to app settings after the callback receives
                        // the item. A missing node leaves the stored flag unchanged and reports
                        // invalidResult.
                        PreferenceUtils.APP_SETTINGS.setActivate("service_printbook", servicePrintBookVo.isActivated());
                    } else {
                        callback.invalidResult("ServicePrintbook " + langCode);
                    }
                }
            };
            root.child(langCode).child(PATH_SERVICE).child(PATH_PRINTBOOK).addListenerForSingleValueEvent(valueEventl);
        }
    }

}
