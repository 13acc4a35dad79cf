/*
 * Comment record stored in Firebase. It holds the author uid, text, sticker, timestamp and lock
 * flag, serialises them through toMap, and orders comments by timestamp through compareTo. The
 * two-argument constructor stamps the time from ServerTime. The no-argument constructor, used when
 * Firebase maps data back, leaves timestamp at 0 until it is set.
 */
package kr.co.tordetor.threelinediary.common.vo;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Lockable;

@IgnoreExtraProperties
public class BaseCommentVo extends FirebaseVo implements Lockable, FirebaseUpdatable, Comparable<BaseCommentVo> {

    public static final String DB_KEY_UID = "uid";
    public static final String DB_KEY_CONTENTS = "contents";
    public static final String DB_KEY_TIMESTAMP = "timestamp";
    public static final String DB_KEY_STICKER = "stk";

    private String uid;
    private String contents;
    private long timestamp;
    private String stk;
    private boolean lock;

    public BaseCommentVo() {
    }

    public BaseCommentVo(String uid, String contents) {
        this.uid = uid;
        this.contents = contents;
        // The creation time comes from ServerTime at construction, and compareTo later sorts on
        // it.
        this.timestamp = ServerTime.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getStk() {
        return stk;
    }

    public void setStk(String stk) {
        this.stk = stk;
    }

    @Override
    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    @Override
    public FBHashMap toMap() {
        FBHashMap map = new FBHashMap();

        map.put(DB_KEY_UID, uid);
        map.put(DB_KEY_CONTENTS, contents);
        map.put(DB_KEY_TIMESTAMP, timestamp);
        map.put(DB_KEY_STICKER, stk);

        // lock is written under a literal key that has no DB_KEY constant.
        map.put("lock", lock);

        return map;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean isMine() {
        // Compares the current user id against the author uid. It returns false when uid is null,
        // because String.equals(null) is false.
        return FBCommon.getCurrentUserId().equals(uid);
    }

    @Override
    public String toString() {
        // Debug form "key]contents".
        return key +
                "]" +
                contents;
    }

    @Override
    public int compareTo(BaseCommentVo o) {
        // Ascending by timestamp, using comparisons rather than subtraction so large longs cannot
        // overflow. Example: 100 vs 200 gives -1, and equal times give 0.
        return this.timestamp < o.timestamp ? -1 : (this.timestamp == o.timestamp ? 0 : 1);
    }
}
