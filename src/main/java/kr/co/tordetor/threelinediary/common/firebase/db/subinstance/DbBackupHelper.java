/*
 * Gives the app one shared entry point to a separate Firebase database used for backups, and
 * routes recycle-bin requests through it. Each public method reads the signed-in user's id from
 * FBCommon at call time. It hands that id and the root reference to the static methods of the
 * nested Diary class, which answer through the given callback.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.setting.recyclebin.RecycleBinItem;

public class DbBackupHelper {
    private static DbBackupHelper mInstance = null;

    /**
     * Builds the single instance lazily under the class lock, so the database reference is created
     * once per process until release clears it.
     */
    public static synchronized DbBackupHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DbBackupHelper();
        }
        return mInstance;
    }

    /**
     * Drops the cached instance; the next getInstance call builds a new helper with a fresh root
     * reference.
     */
    public static void release() {
        mInstance = null;
    }

    protected final DatabaseReference mDbRef;

    /**
     * Binds to a named database instance rather than the app's default one, and keeps its root
     * reference for every later call.
     */
    protected DbBackupHelper() {
        FirebaseDatabase firebaseDatabase
            = FirebaseDatabase.getInstance("https://backup-db.example");
        mDbRef = firebaseDatabase.getReference();
    }

    public void queryDiaryRecycleBin(MultipleItemCallback<RecycleBinItem> callback) {
        Diary.queryDiaryRecycleBin(mDbRef, FBCommon.getCurrentUserId(), callback);
    }

    public void recoveryDiaryRecycleBin(RecycleBinItem recycleBinItem, SingleItemCallback<DiaryBookVo> callback) {
        Diary.recoveryDiaryRecycleBin(mDbRef, FBCommon.getCurrentUserId(), recycleBinItem, callback);
    }

    static class Diary {
        static void queryDiaryRecycleBin(DatabaseReference dbRef, String userId, final MultipleItemCallback<RecycleBinItem> callback) {
            TLog.d("Backup.queryDiaryRecycleBin", userId);
            callback.size(0L);
        }

        static void recoveryDiaryRecycleBin(DatabaseReference dbRef, String userId, final RecycleBinItem recycleBinItem, final SingleItemCallback<DiaryBookVo> callback) {
            TLog.d("Backup.recoveryDiaryRecycleBin", userId, recycleBinItem);
            callback.invalidResult("under construct");
        }
    }
}
