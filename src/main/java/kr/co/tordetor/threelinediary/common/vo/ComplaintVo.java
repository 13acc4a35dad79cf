/*
 * Holds one user report or review request about a diary as a flat database record. The two static
 * factories fill it from the requester, the diary and, for reports, the page writer, and toMap
 * turns it into the key-value map that gets written. Both factories set the status to
 * DB_VALUE_STATUS_REGIST and the time field to -1, so every record made here starts in that state.
 * The DB_KEY constants use the same names as the fields, so a written map reads back through the
 * getters and setters.
 */
package kr.co.tordetor.threelinediary.common.vo;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseUpdatable;
import kr.co.tordetor.threelinediary.common.vo.part.FirebaseVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Stored keys with no matching property in this class are ignored when a record is read back.
 */
@IgnoreExtraProperties
public class ComplaintVo extends FirebaseVo implements FirebaseUpdatable {

    private String category;
    private String managedReason;
    private String statement;
    private String requesterPenname;
    private String requesterId;
    private String diaryTitle;
    /**
     * Copied as the diary's int type; an instance that never had it set writes 0.
     */
    private int diaryType;
    private String diaryId;
    /**
     * Only makeAccuse sets this; review records keep it null.
     */
    private String pageId;
    /**
     * The writer fields are filled only by makeAccuse, from the UserPreviewVo of the reported
     * page's author.
     */
    private String writerPenname;
    private String writerId;
    /**
     * Both factories leave this at -1, so readers of the record must handle -1 until something
     * else sets a real time.
     */
    private long registTimemillis;
    /**
     * Holds one of the DB_VALUE_STATUS strings below; the factories only ever set the registered
     * value.
     */
    private String status;

    /**
     * Builds a report against one page. The requester's pen name and key, the diary's title, type
     * and key, and the writer's pen name and key are copied in, and whyComplaint becomes the
     * category. requester, diary and writerVo are all dereferenced, so none of them may be null.
     */
    public static ComplaintVo makeAccuse(DiaryUserVo requester, DiaryBookVo diary, UserPreviewVo writerVo, String pageId, String whyComplaint, String statement, boolean lock, String managedReason) {
        ComplaintVo vo = new ComplaintVo();
        vo.setStatus(DB_VALUE_STATUS_REGIST);
        vo.setRequesterPenname(requester.getPenName());
        vo.setRequesterId(requester.getKey());
        vo.setDiaryTitle(diary.getTitle());
        vo.setDiaryType(diary.getDiaryType());
        vo.setDiaryId(diary.getKey());
        vo.setWriterPenname(writerVo.getPenName());
        vo.setWriterId(writerVo.getKey());
        vo.setPageId(pageId);
        vo.setCategory(whyComplaint);
        vo.setStatement(statement);
        vo.setRegistTimemillis(-1);
        return vo;
    }

    /**
     * Builds a review request for a whole diary, with no page or writer. The category and managed
     * reason are copied from the diary's own managed category and reason, not passed in by the
     * caller. requester and diary must not be null.
     */
    public static ComplaintVo makeReview(DiaryUserVo requester, DiaryBookVo diary, String statement, boolean lock, String managedReason) {
        ComplaintVo vo = new ComplaintVo();
        vo.setStatus(DB_VALUE_STATUS_REGIST);
        vo.setRequesterPenname(requester.getPenName());
        vo.setRequesterId(requester.getKey());
        vo.setDiaryTitle(diary.getTitle());
        vo.setDiaryType(diary.getDiaryType());
        vo.setDiaryId(diary.getKey());

        // Category and reason come from the diary's current managed state, so the record captures
        // the reason the diary is under review at the time it is made.
        vo.setCategory(diary.getManagedCategory());
        vo.setManagedReason(diary.getManagedReason());

        vo.setStatement(statement);
        vo.setRegistTimemillis(-1);
        return vo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStatement() {
        return statement;
    }

    public void setStatement(String statement) {
        this.statement = statement;
    }

    public String getRequesterPenname() {
        return requesterPenname;
    }

    public void setRequesterPenname(String requesterPenname) {
        this.requesterPenname = requesterPenname;
    }

    public String getRequesterId() {
        return requesterId;
    }

    public void setRequesterId(String requesterId) {
        this.requesterId = requesterId;
    }

    public String getDiaryTitle() {
        return diaryTitle;
    }

    public void setDiaryTitle(String diaryTitle) {
        this.diaryTitle = diaryTitle;
    }

    public int getDiaryType() {
        return diaryType;
    }

    public void setDiaryType(int diaryType) {
        this.diaryType = diaryType;
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getWriterPenname() {
        return writerPenname;
    }

    public void setWriterPenname(String writerPenname) {
        this.writerPenname = writerPenname;
    }

    public String getWriterId() {
        return writerId;
    }

    public void setWriterId(String writerId) {
        this.writerId = writerId;
    }

    public long getRegistTimemillis() {
        return registTimemillis;
    }

    public void setRegistTimemillis(long registTimemillis) {
        this.registTimemillis = registTimemillis;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManagedReason() {
        return managedReason;
    }

    public void setManagedReason(String managedReason) {
        this.managedReason = managedReason;
    }

    /**
     * Marked Exclude for both the Realtime Database and Firestore mappers, so the map itself is
     * not stored as a property.
     */
    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap toMap() {
        // managedReason, pageId and the writer fields go through putExNull, while every other
        // field uses plain put. A review made by makeReview leaves pageId and both writer fields
        // null, and its managedReason is whatever the diary held.
        FBHashMap map = new FBHashMap();
        map.put(DB_KEY_CATEGORY, category);
        map.putExNull(DB_KEY_MANAGED_REASON, managedReason);
        map.put(DB_KEY_STATEMENT, statement);
        map.put(DB_KEY_REQUESTER_PENNAME, requesterPenname);
        map.put(DB_KEY_REQUESTER_ID, requesterId);
        map.put(DB_KEY_DIARY_TITLE, diaryTitle);
        // diaryType is a primitive int, so it is always written; an unset value becomes 0.
        map.put(DB_KEY_DIARY_TYPE, diaryType);
        map.put(DB_KEY_DIARY_ID, diaryId);
        map.putExNull(DB_KEY_PAGE_ID, pageId);
        map.putExNull(DB_KEY_WRITER_PENNAME, writerPenname);
        map.putExNull(DB_KEY_WRITER_ID, writerId);
        map.put(DB_KEY_REGIST_TIMEMILLIS, registTimemillis);
        map.put(DB_KEY_STATUS, status);
        return map;
    }

    @Override
    public String toString() {
        // Debug text with the key, diary id, page id, category and status, for example
        // "ComplaintID: k1] did:d1, pid:null, cat:etc, status:" followed by the status string.
        return "ComplaintID: "
                + key + "] "
                + "did:" + diaryId + ", "
                + "pid:" + pageId + ", "
                + "cat:" + category + ", "
                + "status:" + status;
    }

    /**
     * Stored field names; each matches its Java field name exactly.
     */
    public static final String DB_KEY_CATEGORY = "category";
    public static final String DB_KEY_MANAGED_REASON = "managedReason";
    public static final String DB_KEY_STATEMENT = "statement";
    public static final String DB_KEY_REQUESTER_PENNAME = "requesterPenname";
    public static final String DB_KEY_REQUESTER_ID = "requesterId";
    public static final String DB_KEY_DIARY_TITLE = "diaryTitle";
    public static final String DB_KEY_DIARY_TYPE = "diaryType";
    public static final String DB_KEY_DIARY_ID = "diaryId";
    public static final String DB_KEY_PAGE_ID = "pageId";
    public static final String DB_KEY_WRITER_PENNAME = "writerPenname";
    public static final String DB_KEY_WRITER_ID = "writerId";
    public static final String DB_KEY_REGIST_TIMEMILLIS = "registTimemillis";
    public static final String DB_KEY_STATUS = "status";
    /**
     * Status strings are written and compared as these exact Korean literals, so changing one
     * breaks matching against records already stored.
     */
    public static final String DB_VALUE_STATUS_ALLOW_REOPEN = "일기책 공개 허용";
    public static final String DB_VALUE_STATUS_DONE = "조치완료";
    public static final String DB_VALUE_STATUS_FORCE_LOCK = "일기책 잠금처리";
    public static final String DB_VALUE_STATUS_KEEP = "상태유지";
    public static final String DB_VALUE_STATUS_REGIST = "접수";
    public static final String DB_VALUE_STATUS_REJECT = "반려";
    /**
     * Category values for reports; makeAccuse stores whyComplaint as given, without checking it
     * against these.
     */
    public static final String DB_VALUE_TYPE_ETC = "etc";
    public static final String DB_VALUE_TYPE_SUGGESTIVE = "suggestive";
    public static final String DB_VALUE_TYPE_TBD = "TBD";
    public static final String DB_VALUE_TYPE_VIOLENT = "violent";
}
