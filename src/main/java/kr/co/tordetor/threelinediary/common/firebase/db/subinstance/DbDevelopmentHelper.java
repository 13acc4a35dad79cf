/*
 * Writes diagnostic and moderation records to a separate development Firebase database. At
 * construction it reads a remote on/off flag once, and devLog writes only while that flag has come
 * back true; calls made before the read finishes are dropped. Other methods record timed target
 * actions, store review requests and accusations under complaint/, and check whether a requester
 * already has a matching review request. The writes are fire-and-forget: none of them reports
 * completion to the caller.
 */
package kr.co.tordetor.threelinediary.common.firebase.db.subinstance;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.callback.TLDValueEventListener;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.ComplaintVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

public class DbDevelopmentHelper {
    private static DbDevelopmentHelper mInstance = null;

    public static synchronized DbDevelopmentHelper getInstance() {
        if (mInstance == null) {
            mInstance = new DbDevelopmentHelper();
        }
        return mInstance;
    }

    public static void release() {
        mInstance = null;
    }

    protected final DatabaseReference mDbRef;

    /**
     * Stays false until the asynchronous read of dev_remove_log/activate returns, and changes only
     * on that single read.
     */
    private boolean mDevLogActivated;

    protected DbDevelopmentHelper() {
        FirebaseDatabase firebaseDatabase
            = FirebaseDatabase.getInstance("https://development-db.example");
        mDbRef = firebaseDatabase.getReference();

        // 개발 로그 사용설정 받아오기
        DevRemoveLog.isActivated(mDbRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing value leaves the flag unchanged, so it stays false unless the database
                // holds true.
                Boolean activated = dataSnapshot.getValue(Boolean.class);
                if (activated != null) {
                    mDevLogActivated = activated;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied read turns logging off.
                mDevLogActivated = false;
            }
        });
    }

    public void devLog(String string) {
        devLog(string, null, null);
    }

    public void devLog(String string, DiaryBookVo diaryBookVo) {
        devLog(string, diaryBookVo, null);
    }

    /**
     * Logs nothing for a signed-out user, since the user id is part of the storage path.
     */
    public void devLog(String string, DiaryBookVo diaryBookVo, Object object) {
        String myUid = FBCommon.getCurrentUserId();
        if (DiaryUtils.isEmpty(myUid)) {
            return;
        }
        if (mDevLogActivated) {
            DevRemoveLog.devLog(mDbRef, ServerTime.currentTimeMillis(), myUid, string, diaryBookVo, object);
        }
    }

    public void targetLog(String actionType, String userId, String fullTimeStamp) {
        TargetLog.targetLog(mDbRef, actionType, userId, fullTimeStamp);
    }

    public void registAccuse(ComplaintVo complaintVo, DiaryBookVo diaryBookVo) {
        Accuse.registAccuse(mDbRef, complaintVo, diaryBookVo);
    }

    public void checkAlreadyReviewRequest(final String diaryKey, final String reqeusterId, ExistCallback callback) {
        ReviewRequest.checkAlreadyReviewRequest(mDbRef, diaryKey, reqeusterId, callback);
    }

    public void registReviewRequest(ComplaintVo complaintVo) {
        ReviewRequest.registReviewRequest(mDbRef, complaintVo);
    }

    static class ReviewRequest extends Complaint {
        /**
         * Built from the parent's constant, giving the path complaint/review.
         */
        static final String PATH_REVIEW = PATH_COMPLAINT + "/review";

        static void checkAlreadyReviewRequest(DatabaseReference dbRef, final String diaryKey, final String reqeusterId, final ExistCallback callback) {
            // Fetches every review request for this diary, then filters by requester and status on
            // the client.
            Query query = dbRef.child(PATH_REVIEW).orderByChild("diaryId").equalTo(diaryKey);
            query.addListenerForSingleValueEvent(new TLDValueEventListener(callback) {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean alreadyRequested = false;

                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        // A request counts only if it came from this requester and its status
                        // equals the fixed status string. The first such match stops the scan, and
                        // no match yields false.
                        if (reqeusterId.equals(snapshot.child("requesterId").getValue())) {
                            if ("\uc811\uc218".equals(snapshot.child("status").getValue())) {
                                alreadyRequested = true;
                                break;
                            }
                        }
                    }
                    callback.getItem(alreadyRequested);
                }
            });
        }

        static void registReviewRequest(DatabaseReference dbRef, ComplaintVo complaintVo) {
            Map<String, Object> complaintMap = complaintVo.toMap();
            // ServerValue.TIMESTAMP is replaced by the server's clock on write, so the
            // registration time does not depend on the device clock.
            complaintMap.put("registTimemillis", ServerValue.TIMESTAMP);
            // push() creates a new unique child, so repeated calls add separate requests instead
            // of overwriting one.
            dbRef.child(PATH_REVIEW).push().setValue(complaintMap);
        }
    }

    static class Accuse extends Complaint {
        static final String PATH_ACCUSE = PATH_COMPLAINT + "/accuse";

        static void registAccuse(DatabaseReference dbRef, ComplaintVo complaintVo, DiaryBookVo diaryBookVo) {
            Map<String, Object> complaintMap = complaintVo.toMap();
            complaintMap.put("registTimemillis", ServerValue.TIMESTAMP);
            dbRef.child(PATH_ACCUSE).push().setValue(complaintMap);

            // The diary is flagged as accused right away through the diary helper, without waiting
            // for the complaint write to finish.
            DBUtils.getDiaryHelper().applyDiaryAccused(diaryBookVo, true);
        }
    }

    static class Complaint {
        static final String PATH_COMPLAINT = "complaint";
    }

    static class TargetLog {
        static final String PATH_TARGET_LOG = "target_log";

        static void targetLog(DatabaseReference dbRef, String actionType, String userId, String fullTimeStamp) {
            // Stores under target_log/{actionType}/{userId}/{current server time stamp}, with the
            // caller's fullTimeStamp as the value. Each call therefore adds an entry keyed by when
            // it was logged.
            dbRef.child(PATH_TARGET_LOG)
                .child(actionType)
                .child(userId)
                .child(DiaryUtils.makeFullTimeStamp(ServerTime.currentTimeMillis()))
                .setValue(fullTimeStamp);
        }
    }

    static class DevRemoveLog {
        static final String PATH_DEV_REMOVE = "dev_remove_log";
        static final String DB_KEY_DEV_LOG = "dev_log_2105";

        static final String DB_KEY_ACTIVATED = "activate";

        static final String DB_KEY_COMMENT = "remove_comment";
        static final String DB_KEY_DATA = "data";

        static void isActivated(DatabaseReference dbRef, ValueEventListener listener) {
            dbRef.child(PATH_DEV_REMOVE).child(DB_KEY_ACTIVATED).addListenerForSingleValueEvent(listener);
        }

        static void devLog(DatabaseReference dbRef, Long key, String userKey, String comment, DiaryBookVo diaryBookVo, Object data) {
            // - remove_comment : String
            // - diaryBookKey : String {diaryTitle}
            // - data : Object

            HashMap<String, Object> removeMap = new HashMap<>();
            // Alongside the comment and data keys, the diary's own key becomes a field holding its
            // title, prefixed with [H] when locked or [] otherwise; a locked diary titled Trip
            // gives [H]Trip.
            removeMap.put(DB_KEY_COMMENT, comment);
            if (diaryBookVo != null) {
                removeMap.put(diaryBookVo.getKey(), (diaryBookVo.isLock() ? "[H]" : "[]") + diaryBookVo.getTitle());
            }
            removeMap.put(DB_KEY_DATA, data);

            // Groups entries by day, then user, then full timestamp, all derived from the same
            // server time key, so one day's logs sit together.
            dbRef.child(PATH_DEV_REMOVE).child(DB_KEY_DEV_LOG)
                .child(DiaryUtils.makeYMDStamp(key))
                .child(userKey)
                .child(DiaryUtils.makeFullTimeStamp(key))
                .setValue(removeMap);
        }
    }
}
