/*
 * Extends the chat callbacks with comment events: liking or unliking, listing likers, and opening
 * chat.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import kr.co.tordetor.threelinediary.common.vo.CommentVo;

public interface OnCommentCallbackListener extends OnChatCallbackListener {
    void onLike(CommentVo target, boolean cancel);

    void onShowLikeUsers(CommentVo target);

    void onShowChat(CommentVo target);
}
