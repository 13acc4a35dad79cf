/*
 * Extends the full user record with a deleted flag and a deletion timestamp, both stored with the
 * user. It also holds an in-memory deletion time string that is excluded from database and
 * Firestore mapping.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.vo.part.FirebaseDeletable;

@IgnoreExtraProperties
public class DeletedDiaryUserVo extends DiaryUserVo implements FirebaseDeletable {

    private boolean deleted;

    /**
     * Marked Exclude on the field and on both accessors, so it is never written to or read from
     * the database and lives only in this object.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String deletedTime;

    /**
     * The stored form of the deletion time, unlike deletedTime above.
     */
    private long deletedTimestamp;

    public DeletedDiaryUserVo() { }

    /**
     * Sets only the inherited key; every other field keeps its default until set.
     */
    public DeletedDiaryUserVo(final String key) {
        setKey(key);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getDeletedTime() {
        return deletedTime;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setDeletedTime(String deletedTime) {
        this.deletedTime = deletedTime;
    }

    public long getDeletedTimestamp() {
        return deletedTimestamp;
    }

    public void setDeletedTimestamp(long deletedTimestamp) {
        this.deletedTimestamp = deletedTimestamp;
    }
}
