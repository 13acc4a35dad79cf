/*
 * Provides static access to the app's lazily created database helper singletons, and turns
 * Firebase DataSnapshots into the app's value objects. Most parsers go through getClassValue,
 * which rejects absent or null snapshots and copies the snapshot key onto FirebaseVo results. The
 * diary and page parsers then drop records the isEmpty* checks treat as empty and fill blank
 * fields from legacy ones (title from raw, tags from lifetag or nameOfLife, contents from raw).
 * For the user's own records, that fill-in is written back through the diary or page helper.
 * release drops every helper at once.
 */
package kr.co.tordetor.threelinediary.common.firebase.db;

import com.google.firebase.database.DataSnapshot;

import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbBackupHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbCouponHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbDevelopmentHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbPreferenceHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.DbStoreHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.subinstance.TestDbStoreHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.legacy.DiaryExchangeTopicVo;
import kr.co.tordetor.threelinediary.common.vo.legacy.DiaryExchangeVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.part.MonthlyDiaryVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.setting.recyclebin.RecycleBinItem;

public class BaseDBUtils {
    public static final int DB_DIARY_FORMAT_VERSION_SUPPORT_SHARED_DIARY = 11;
    public static final int DB_DIARY_FORMAT_VERSION = 11;
    public static final int DB_PAGE_FORMAT_VERSION_RAW_CRLF = 11;
    public static final int DB_PAGE_FORMAT_VERSION = 12;
    public static final int DB_USER_FORMAT_VERSION_SUPPORT_SHARED_DIARY = 13;
    public static final int DB_USER_FORMAT_VERSION_SUPPORT_LIST_OWN_DIARIES = 6;
    public static final int DB_USER_FORMAT_VERSION_SUPPORT_LOCATION = 11;
    public static final int DB_USER_FORMAT_VERSION = 13;

    public static DBHelperAlarms getAlarmHelper() {
        return DBHelperAlarms.getInstance();
    }

    public static DBHelperDiary getDiaryHelper() {
        return DBHelperDiary.getInstance();
    }

    public static DBHelperPage getPageHelper() {
        return DBHelperPage.getInstance();
    }

    public static DBHelperPdf getPdfHelper() {
        return DBHelperPdf.getInstance();
    }

    public static DBHelperUser getUserHelper() {
        return DBHelperUser.getInstance();
    }

    public static DbBackupHelper getBackupHelper() {
        return DbBackupHelper.getInstance();
    }

    public static DbDevelopmentHelper getDevelopmentHelper() {
        return DbDevelopmentHelper.getInstance();
    }

    public static DbPreferenceHelper getPreferenceHelper() {
        return DbPreferenceHelper.getInstance();
    }

    public static DbStoreHelper getStoreHelper() {
        return DbStoreHelper.getInstance();
    }

    public static DbCouponHelper getCouponHelper() {
        return DbCouponHelper.getInstance();
    }

    public static TestDbStoreHelper getTestStoreHelper() {
        return TestDbStoreHelper.getInstance();
    }

    /**
     * Only the user helper receives releaseUser. Afterwards each getter builds a fresh instance on
     * its next call, as DBHelperAlarms.getInstance does when its instance is null.
     */
    public static void release(boolean releaseUser) {
        DBHelperAlarms.release();
        DBHelperDiary.release();
        DBHelperPage.release();
        DBHelperPdf.release();
        DBHelperUser.release(releaseUser);
        DbBackupHelper.release();
        DbDevelopmentHelper.release();
        DbPreferenceHelper.release();
        DbStoreHelper.release();
        DbCouponHelper.release();
        TestDbStoreHelper.release();
    }

    /**
     * Each character in the set (space, square brackets, dot, #, $, newline, tab, backquote and
     * other punctuation) is replaced one-for-one with '_'. Firebase keys may not contain . # $ [ ]
     * or /, so "a.b#c" becomes "a_b_c". The text must be non-null.
     */
    public static String validateKey(String text) {
        return text.replaceAll("[ \\[\\]\\.#$\n\t`~!@%^&*()+={}\\\\|;:',\"<>/?]", "_");
    }

    /**
     * A user record without a pen name counts as empty, even if other fields are present.
     */
    public static boolean isEmptyUserVo(UserPreviewVo vo) {
        return vo == null || vo.getPenName() == null;
    }

    /**
     * Reads only one level of children, so nested nodes stay as whatever getValue returns for
     * them. A snapshot with no children gives an empty map.
     */
    public static FBHashMap parseSnapshot(DataSnapshot ds) {
        FBHashMap map = new FBHashMap();
        for (DataSnapshot item : ds.getChildren()) {
            map.put(item.getKey(), item.getValue());
        }
        return map;
    }

    public static UserPreviewVo parseUserPreviewVo(DataSnapshot ds) {
        UserPreviewVo vo = getClassValue(ds, UserPreviewVo.class);
        return isEmptyUserVo(vo) ? null : vo;
    }

    /**
     * The record counts as empty only when both title and legacy raw are null. A record with
     * either one is kept and repaired by checkDiaryTitleRaw.
     */
    public static boolean isEmptyDiaryBookVo(DiaryBookVo vo) {
        return vo == null || (vo.getTitle() == null && vo.getRaw() == null);
    }

    /**
     * Does nothing when a title exists. Otherwise the legacy raw text becomes the title (via
     * trimEnd) and raw is cleared, or the title falls back to "_" when raw is also blank. vo must
     * be non-null.
     */
    public static void checkDiaryTitleRaw(DiaryBookVo vo) {
        if (DiaryUtils.isEmpty(vo.getTitle())) {
            if (DiaryUtils.isFilled(vo.getRaw())) {
                vo.setTitle(DiaryUtils.trimEnd(vo.getRaw()));
                vo.setRaw(null);
            } else {
                vo.setTitle("_");
            }
            // The repaired title is persisted only for the user's own diaries that have a cover;
            // other diaries are fixed in memory only.
            if (vo.isMine() && DiaryUtils.isFilled(vo.getCover())) {
                getDiaryHelper().updateDiaryContentExplicitNewLine(vo);
            }
        }
    }

    public static RecycleBinItem parseDiaryRecycleBin(DataSnapshot ds, long deletedLimitTimestamp) {
        if (!ds.exists() || ds.getValue() == null) {
            return null;
        }

        RecycleBinItem item = new RecycleBinItem();
        long deletedTimestamp = DiaryUtils.parseLong(ds.child("deletedTimestamp").getValue(Long.class));
        // Items deleted before the limit are dropped, while an equal timestamp is kept. For
        // example, with a limit of 1000, deletedTimestamp 999 gives null and 1000 gives an item.
        if (deletedLimitTimestamp > deletedTimestamp) return null;
        item.setKey(ds.getKey());
        item.setDeletedTimeInMillis(deletedTimestamp);
        item.put("cover_s", ds.child("cover_s").getValue());
        item.put("title", ds.child("title").getValue());
        item.put("diaryType", ds.child("diaryType").getValue());
        item.put("writer", ds.child("writer").getValue());
        // A stored original_writer, when present, overrides writer, and original_lock likewise
        // overrides lock.
        String writerPenname = ds.child("original_writer").getValue(String.class);
        if (writerPenname != null)
            item.put("writer", writerPenname);
        item.put("lock", ds.child("lock").getValue());
        Boolean myLockBoolean = ds.child("original_lock").getValue(Boolean.class);
        if (myLockBoolean != null)
            item.put("lock", myLockBoolean);
        return item;
    }

    public static DiaryBookVo parseDiaryBookVo(DataSnapshot ds) {
        if (!ds.exists() || ds.getValue() == null) return null;
        // A missing diaryType is read as 0, the plain diary.
        int diaryType = DiaryUtils.parseInt(ds.child("diaryType").getValue(), 0);
        DiaryBookVo vo = null;
        // Types 2 and 2001 share the exchange layout and type 3 uses the topic-exchange layout;
        // both are converted into a DiaryBookVo. Type 4 maps to the shared-diary class. Any other
        // type yields null and is then logged as a ghost diary.
        switch (diaryType) {
            case 0: vo = getClassValue(ds, DiaryBookVo.class); break;
            case 2001:
            case 2: DiaryExchangeVo exchangeVo = getClassValue(ds, DiaryExchangeVo.class); vo = exchangeVo != null ? exchangeVo.convert() : null; break;
            case 3: DiaryExchangeTopicVo topicExchangeVo = getClassValue(ds, DiaryExchangeTopicVo.class); vo = topicExchangeVo != null ? topicExchangeVo.convert() : null; break;
            case 4: vo = getClassValue(ds, DiarySharedVo.class); break;
            default: vo = null; break;
        }
        if (isEmptyDiaryBookVo(vo)) {
            getDevelopmentHelper().devLog("Ghost Diary : " + ds.getKey());
            return null;
        }
        checkDiaryTitleRaw(vo);

        // 태그가 없으면 lifetag 목록에서 채움
        if (DiaryUtils.isEmpty(vo.getTags())) {
            for (DataSnapshot child : ds.child("lifetag").getChildren()) {
                // Adds to the existing tag collection, so getTags() must return a mutable,
                // non-null list here.
                vo.getTags().add(child.getValue(String.class));
            }
        }

        // 그래도 없으면 nameOfLife 값에서 채움
        if (DiaryUtils.isEmpty(vo.getTags())) {
            String oldLifetag = ds.child("nameOfLife").getValue(String.class);
            if (DiaryUtils.isFilled(oldLifetag)) {
                vo.getTags().add(oldLifetag);
            }
        }

        return vo;
    }

    public static boolean isEmptyPageVo(PageVo vo) {
        return vo == null || (vo.getContents() == null && vo.getRaw() == null);
    }

    /**
     * diaryVo supplies diary id, writer and language code when the page lacks them, so it must be
     * non-null whenever any of those is blank.
     */
    public static PageVo parsePageVo(DiaryPreviewVo diaryVo, DataSnapshot ds) {
        PageVo pageVo = getClassValue(ds, PageVo.class);
        if (isEmptyPageVo(pageVo)) {
            TLog.d("parsePageVo", "empty! ", ds.getKey());
            return null;
        }
        // 하위 호환
        if (DiaryUtils.isEmpty(pageVo.getContents()) && DiaryUtils.isFilled(pageVo.getRaw())) {
            pageVo.setContents(pageVo.getRaw());
            if (pageVo.isMine()) {
                pageVo.setRaw(null);
                getPageHelper().updatePageContentExplicitNewLine(pageVo);
            }
        }
        if (DiaryUtils.isEmpty(pageVo.getDiaryId())) {
            pageVo.setDiaryId(diaryVo.getKey());
        }
        if (DiaryUtils.isEmpty(pageVo.getWriter())) {
            pageVo.setWriter(diaryVo.getWriter());
        }
        if (DiaryUtils.isEmpty(pageVo.getLangCode())) {
            pageVo.setLangCode(diaryVo.getLangCode());
        }
        return pageVo;
    }

    /**
     * Reads the snapshot directly rather than through getClassValue, so the key is set explicitly
     * below. Records without a nested diary or without writers are rejected.
     */
    public static MonthlyDiaryVo parseMonthlyDiaryVo(DataSnapshot ds) {
        if (!ds.exists() || DiaryUtils.isEmpty(ds.getKey()) || ds.getValue() == null) {
            return null;
        }
        MonthlyDiaryVo monthlyDiaryVo = ds.getValue(MonthlyDiaryVo.class);
        if (monthlyDiaryVo == null || monthlyDiaryVo.getDiary() == null || !DiaryUtils.isFilled(monthlyDiaryVo.getWriters())) {
            return null;
        }
        monthlyDiaryVo.setKey(ds.getKey());
        // A blank diaryId is taken from the nested diary's own id.
        if (DiaryUtils.isEmpty(monthlyDiaryVo.getDiaryId())) {
            monthlyDiaryVo.setDiaryId(monthlyDiaryVo.getDiary().getDiaryId());
        }
        return monthlyDiaryVo;
    }

    public static String buildPath(String... subPaths) {
        // Joins the parts with "/", so buildPath("alarms2", "uid") gives "alarms2/uid".
        return DiaryUtils.joinStrings("/", false, subPaths);
    }

    /**
     * Returns null for a missing node, a null value or an empty key. The database root has a null
     * key, so a root snapshot always yields null. Any result that is a FirebaseVo gets the
     * snapshot key as its key.
     */
    public static <T> T getClassValue(DataSnapshot ds, Class<T> valueType) {
        if (!ds.exists() || DiaryUtils.isEmpty(ds.getKey()) || ds.getValue() == null) {
            return null;
        }
        T vo = ds.getValue(valueType);
        if (vo instanceof FirebaseVo) {
            ((FirebaseVo) vo).setKey(ds.getKey());
        }
        return vo;
    }

    public static String buildUserPennameDecorated(UserPreviewVo vo) {
        return vo.getPenName();
    }

    public static String buildDiaryPrefix(DiaryPreviewVo vo) {
        return "";
    }

}
