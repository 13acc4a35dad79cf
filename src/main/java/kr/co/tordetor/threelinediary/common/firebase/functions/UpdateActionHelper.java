/*
 * Thin wrappers that each build one UpdateActionParam for a user action and send it through
 * FunctionHelper.updateAction. That call only logs the finished task, so none of these methods
 * reports a result or error to its caller. The boolean arguments pick the direction of the change
 * and are passed unchanged to the param builder.
 */
package kr.co.tordetor.threelinediary.common.firebase.functions;

import kr.co.tordetor.threelinediary.common.firebase.functions.params.UpdateActionParam;

public class UpdateActionHelper {

    /**
     * 각 액션별 updateAction 호출.
     */

    // 디알 쓰기
    public static void writePage(String diaryKey) {
        FunctionHelper.updateAction(UpdateActionParam.buildWritePage(diaryKey));
    }

    // 디알 조회
    public static void viewDiary(String diaryKey) {
        FunctionHelper.updateAction(UpdateActionParam.buildViewDiary(diaryKey));
    }

    // 디알 좋아요 증가/감소
    public static void likePage(String postkey, boolean bUp) {
        FunctionHelper.updateAction(UpdateActionParam.buildLikePage(postkey, bUp));
    }

    // 디알 비공개 설정/해제
    public static void lockDiary(String diaryKey, boolean bLocked) {
        FunctionHelper.updateAction(UpdateActionParam.buildLockDiary(diaryKey, bLocked));
    }
    // 디알 구독 증가/감소
    public static void subscribeDiary(String diaryKey, boolean bSubscribe) {
        FunctionHelper.updateAction(UpdateActionParam.buildSubscribeDiary(diaryKey, bSubscribe));
    }
    // 디알 댓글 증가/감소
    public static void addComment(String postkey, boolean bAdd) {
        FunctionHelper.updateAction(UpdateActionParam.buildAddComment(postkey, bAdd));
    }
    // 디알 재댓글 증가/감소
    public static void addRecomment(String postkey, boolean bAdd) {
        FunctionHelper.updateAction(UpdateActionParam.buildAddRecomment(postkey, bAdd));
    }
}
