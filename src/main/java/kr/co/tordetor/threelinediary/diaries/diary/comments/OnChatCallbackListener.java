package kr.co.tordetor.threelinediary.diaries.diary.comments;

import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Callbacks from a comment or chat row to its host screen. It is package-private, so only this
 * package can implement it directly.
 */
interface OnChatCallbackListener {
    void onCommentsMoreMenuClick(BaseCommentVo target);

    void onUserProfileClick(UserPreviewVo userPreviewVo);

    /**
     * @param target     삭제 타겟
     * @param isHardMode 하드 삭제 유무
     */
    void onCommentsDelete(BaseCommentVo target, boolean isHardMode);
}
