/*
 * Gives database helpers one root reference from the shared database instance, the child path
 * names they use, a guarded multi-path write, and the choice of node where a diary book is stored.
 * Subclasses set the root through the protected constructor. updateDataMap sends a map of paths
 * and values as one update from the root, and getDiaryReference picks the node by format version,
 * diary type and lock flag.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.google.firebase.database.DatabaseReference;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

public class DbBaseHelper {
    public static final String REFERENCE_PATH_ALARMS_V2 = "alarms2";
    public static final String REFERENCE_PATH_STORE = "stores";
    public static final String REFERENCE_PATH_USERS = "users";
    public static final String REFERENCE_PATH_DIARIES = "diaries";
    public static final String REFERENCE_PATH_TOPIC_DIARIES = "topic_diaries";
    public static final String REFERENCE_PATH_HIDDEN_DIARIES = "hidden_diaries";
    public static final String REFERENCE_PATH_DIARY2 = "diary2";
    public static final String REFERENCE_PATH_COMMENTS = "comments";
    public static final String REFERENCE_PATH_PAGES = "pages";
    public static final String REFERENCE_PATH_TOPIC_SUBSCRIBE = "topic_subscribe";
    public static final String REFERENCE_PATH_SUBSCRIBE_USERS = "subscribe_users";
    public static final String REFERENCE_PATH_LIKE_USERS = "like_users";
    public static final String REFERENCE_PATH_SCRAP_USERS = "scrap_users";

    /**
     * Set once at construction; every path built here hangs off this root.
     */
    protected final DatabaseReference mDbRootRef;

    protected DbBaseHelper() {
        mDbRootRef = FBCommon.getDBInstance().getReference();
    }

    public void updateDataMap(FBHashMap dataMap) {
        // Passes a null listener, so no completion callback is made.
        updateDataMap(dataMap, null);
    }

    public void updateDataMap(FBHashMap dataMap, DatabaseReference.CompletionListener listener) {
        // An empty map is only logged and no write is sent, so the listener is never called.
        if (DiaryUtils.isEmpty(dataMap)) {
            TLog.d("updateDataMap called with empty map.");
        } else {
            TLog.d(0, "updateDataMap", dataMap);
            mDbRootRef.updateChildren(dataMap, listener);
        }
    }

    protected DatabaseReference getDiaryReference(DiaryBookVo diaryBookVo) {
        // Version 10 with type 3 gives topic_diaries/key; version 10, locked, gives
        // hidden_diaries/key; version 12 always gives diary2/key.
        if (diaryBookVo.getFormatVer() < 11) {
            // 기존 DB 형식인 경우
            if (3 == diaryBookVo.getDiaryType()) {
                // Type is checked before the lock flag, so a locked type-3 book still maps to
                // topic_diaries.
                return mDbRootRef.child(REFERENCE_PATH_TOPIC_DIARIES).child(diaryBookVo.getKey());
            } else if (diaryBookVo.isLock()) {
                return mDbRootRef.child(REFERENCE_PATH_HIDDEN_DIARIES).child(diaryBookVo.getKey());
            } else {
                return mDbRootRef.child(REFERENCE_PATH_DIARIES).child(diaryBookVo.getKey());
            }
        } else {
            return mDbRootRef.child(REFERENCE_PATH_DIARY2).child(diaryBookVo.getKey());
        }
    }
}
