/*
 * Extends the chat row with the controls shown only for top-level comments: the reply button, the
 * has-chats badge, the like toggle and the like count. setComment first lets ChatViewHolder fill
 * the shared parts through setChatComment. Only when that returns true does it show the
 * comment-only layout and wire the listeners. The return value tells CommentAdapter whether to
 * load the writer profile for the row.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.view.View;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;

public class CommentViewHolder extends ChatViewHolder {
    private final View layoutCommentOnly;
    private final TextView btnWriteRecomments;
    private final View badgeHasChats;
    private final TextView btnLikeComment;
    private final TextView tvLikeCount;

    public CommentViewHolder(View view) {
        super(view);
        layoutCommentOnly = view.findViewById(R.id.layout_comment_only);
        btnWriteRecomments = view.findViewById(R.id.view_comment_tv_btn_re_comment);
        badgeHasChats = view.findViewById(R.id.view_comment_iv_badge_chat);
        btnLikeComment = view.findViewById(R.id.view_comment_tv_btn_like);
        tvLikeCount = view.findViewById(R.id.view_comment_like_count);
    }

    public boolean setComment(final CommentVo vo, boolean isPageOwnerMode, final OnCommentCallbackListener callbackListener) {
        // All comment-only views are left untouched when the base fill reports false.
        if (super.setChatComment(vo, false, isPageOwnerMode, callbackListener)) {
            layoutCommentOnly.setVisibility(View.VISIBLE);

            btnWriteRecomments.setOnClickListener(v -> callbackListener.onShowChat(vo));

            // The badge marks comments that already have at least one chat reply.
            if (vo.getChatsCount() > 0) {
                badgeHasChats.setVisibility(View.VISIBLE);
            } else {
                badgeHasChats.setVisibility(View.GONE);
            }

            btnLikeComment.setSelected(vo.amILike());
            // The selection is flipped first, so the listener receives the new state. The
            // comment's liker list is then changed locally so the count updates without a reload;
            // for example 2 likes become 3 after a tap to like.
            btnLikeComment.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                callbackListener.onLike(vo, v.isSelected());
                if (v.isSelected()) {
                    vo.addLiker(FBCommon.getCurrentUserId());
                } else {
                    vo.removeLikes(FBCommon.getCurrentUserId());
                }

                // Only the text and visibility change here; the count's click listener is set at
                // bind time below.
                if (vo.getLikeUsersCount() > 0) {
                    tvLikeCount.setText(DiaryUtils.parseCommaNumber(vo.getLikeUsersCount()));
                    tvLikeCount.setVisibility(View.VISIBLE);
                } else {
                    tvLikeCount.setVisibility(View.GONE);
                }
            });

            // At bind time the count text is always set, but it is shown and clickable only when
            // at least one user likes the comment.
            tvLikeCount.setText(DiaryUtils.parseCommaNumber(vo.getLikeUsersCount()));
            if (vo.getLikeUsersCount() > 0) {
                tvLikeCount.setVisibility(View.VISIBLE);
                tvLikeCount.setOnClickListener(v -> callbackListener.onShowLikeUsers(vo));
            } else {
                tvLikeCount.setVisibility(View.GONE);
                tvLikeCount.setOnClickListener(null);
            }
            return true;
        }
        return false;
    }
}
