/*
 * Stores one entry of a user's diary collection: a sequence number, a lock flag and a diary type,
 * keyed by the diary key. Items are made from a diary preview, with a seq the user supplies, and
 * compare by seq so the collection can be sorted. update refreshes the cached title and reports
 * whether lock or type changed. toMap writes only seq, lock and type.
 */
package kr.co.tordetor.threelinediary.common.vo.user;

import com.google.firebase.database.Exclude;

import java.io.Serializable;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.part.Sequenced;

/**
 * 회원의 일기 컬렉션의 각각의 관리 항목입니다.
 */
public class OwnDiaryItem extends FirebaseVo implements FirebaseUpdatable, Serializable, Sequenced, Comparable<OwnDiaryItem> {

    public static final String DB_KEY_LOCK = "lock";
    public static final String DB_KEY_TYPE = "type";

    /**
     * Sets the sort order through compareTo and is renumbered from 1 when the user rebuilds its
     * diary map.
     */
    private long seq;
    private boolean lock;
    private int type;

    /**
     * Cached display text only; excluded from database and Firestore mapping and absent from
     * toMap.
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    private String title;

    public OwnDiaryItem() {
    }

    /**
     * 신규 일기를 관리 & 기존 일기 업데이트 - 생성자
     * @param user 회원
     * @param diaryPreview 일기
     */
    public OwnDiaryItem(final UserPreviewVo user, final DiaryPreviewVo diaryPreview) {
        // Takes the seq from the user's getAdditionalOwnDiarySeq and the key, type and lock from
        // the diary; the title is left null.
        this(diaryPreview.getKey(), user.getAdditionalOwnDiarySeq(), diaryPreview.getDiaryType(), diaryPreview.isLock());
    }

    /**
     * 일기 생성자 (기존 필드)
     * @param diaryKey 일기 키
     * @param seq 시퀀스
     * @param type 타입
     * @param lock 잠금
     */
    public OwnDiaryItem(String diaryKey, long seq, int type, boolean lock) {
        setKey(diaryKey);
        setSeq(seq);
        setType(type);
        setLock(lock);
    }

    /**
     * 캐시를 변경합니다.
     * @param diaryPreview 신규 캐시
     * @return 캐시 업데이트 여부
     */
    @Exclude
    @com.google.firebase.firestore.Exclude
    public boolean update(final DiaryPreviewVo diaryPreview) {
        // Always copies the title, but a title change alone returns false; true comes only when
        // lock or type differs, and then those fields are updated.
        boolean updated = false;

        title = diaryPreview.getTitle();
        if (lock != diaryPreview.isLock()) {
            setLock(diaryPreview.isLock());
            updated = true;
        }

        if (type != diaryPreview.getDiaryType()) {
            setType(diaryPreview.getDiaryType());
            updated = true;
        }
        return updated;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public String getTitle() {
        return title;
    }

    @Exclude
    @com.google.firebase.firestore.Exclude
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return getKey() + ", seq: " + seq + ", type: " + type + ", private: " + lock +" : " + DiaryUtils.convertSingleline(title);
    }

    @Override
    public FBHashMap toMap() {
        FBHashMap map = new FBHashMap();
        // Written under the literal "seq" key, next to the lock and type keys.
        map.put("seq", seq);
        map.put(DB_KEY_LOCK, lock);
        map.put(DB_KEY_TYPE, type);
        return map;
    }

    @Override
    public int compareTo(OwnDiaryItem ownDiaryItem) {
        // Ascending by seq, so an item with seq 1 sorts before one with seq 2.
        return DiaryUtils.compareLong(getSeq(), ownDiaryItem.getSeq());
    }
}
