package kr.co.tordetor.threelinediary.common.firebase.functions.params;

import com.google.firebase.database.Exclude;

import kr.co.tordetor.threelinediary.common.utils.FBHashMap;

/**
 * Asks the server to change one counter or flag of a diary. action names which one, and added
 * chooses increase (true) or decrease (false).
 */
public class UpdateActionParam implements FunctionsParams {
    private static final String SEARCH_KEY_DIARY_ID = "did";
    private static final String SEARCH_KEY_ACTION = "action";
    private static final String SEARCH_KEY_ADDED = "isAdded";

    private String diaryId;
    private String action;
    private boolean added;

    /**
     * These strings are sent unchanged as the action value.
     */
    public interface Action {
        String PAGES = "pages";
        String LOCK = "lock";
        String VIEWS = "views";
        String COMMENTS = "comments";
        String RECOMMENTS = "recomments";
        String LIKES = "likes";
        String SUBSCRIBES = "subscribes";
    }

    public UpdateActionParam(String diaryId, String action, boolean added) {
        this.diaryId = diaryId;
        this.action = action;
        this.added = added;
    }

    /**
     *
     * 글 작성을 위한 파라미터
     * description : 일기의 PAGES COUNT 증가/축소 처리를 위한 파라미터 생성
     * @param diaryId
     * @return
     */
    public static UpdateActionParam buildWritePage(String diaryId) {
        boolean added = true; // 글 작성은 무조건 +1
        return new UpdateActionParam(diaryId, Action.PAGES, added);
    }

    /**
     *
     * 일기 조회를 위한 파라미터
     * description : 일기 조회/열람 처리를 위한 파라미터 생성
     * @param diaryId
     * @return
     */
    public static UpdateActionParam buildViewDiary(String diaryId) {
        boolean added = true; // 일기 열람/조회는 무조건 +1
        return new UpdateActionParam(diaryId, Action.VIEWS, added);
    }

    /**
     *
     * 글 좋아요 등록, 취소를 위한 파라미터
     * @param diaryId
     * @param added
     * @return
     */
    public static UpdateActionParam buildLikePage(String diaryId, boolean added) {
        // Pass false when the like is cancelled.
        return new UpdateActionParam(diaryId, Action.LIKES, added);
    }

    /**
     *
     * 일기 잠금 등록, 취소를 위한 파라미터
     * @param diaryId
     * @param added
     * @return
     */
    public static UpdateActionParam buildLockDiary(String diaryId, boolean added) {
        return new UpdateActionParam(diaryId, Action.LOCK, added);
    }

    /**
     *
     * 일기 구독 등록, 취소를 위한 파라미터
     * @param diaryId
     * @param added
     * @return
     */
    public static UpdateActionParam buildSubscribeDiary(String diaryId, boolean added) {
        return new UpdateActionParam(diaryId, Action.SUBSCRIBES, added);
    }

    /**
     *
     * 글에 댓글 등록, 삭제를 위한 파라미터
     * @param diaryId
     * @param added
     * @return
     */
    public static UpdateActionParam buildAddComment(String diaryId, boolean added) {
        return new UpdateActionParam(diaryId, Action.COMMENTS, added);
    }

    /**
     *
     * 댓글에 답글 등록, 삭제를 위한 파라미터
     * @param diaryId
     * @param added
     * @return
     */
    public static UpdateActionParam buildAddRecomment(String diaryId, boolean added) {
        return new UpdateActionParam(diaryId, Action.RECOMMENTS, added);
    }

    public String getDiaryId() {
        return diaryId;
    }

    public void setDiaryId(String diaryId) {
        this.diaryId = diaryId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean getAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    @Override
    @Exclude
    @com.google.firebase.firestore.Exclude
    public FBHashMap buildParamMap() {
        // All three keys use plain put, so diaryId and action are sent even when null. isAdded is
        // always a boolean.
        FBHashMap paramMap = new FBHashMap();
        paramMap.put(SEARCH_KEY_DIARY_ID, diaryId);
        paramMap.put(SEARCH_KEY_ACTION, action);
        paramMap.put(SEARCH_KEY_ADDED, added);

        return paramMap;
    }
}
