/*
 * Binds one reply, or the parent comment shown as header, into a row of ChatAdapter.
 * setChatComment runs first: it resets what the recycled row showed and sets the menu and lock
 * state. It also fills in the sticker, text and time. Its boolean result tells the adapter whether
 * to follow with setUserProfile, which fills in the writer's pen name and avatar. Taps are passed
 * back through OnChatCallbackListener.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class ChatViewHolder extends RecyclerView.ViewHolder {

	private final View btnMoreMenu;
	private final View btnDelete;
	private final ImageView ivUserProfile;
	private final TextView tvUserPenName;
	private final ImageView ivSticker;
	private final TextView tvCommentsContent;
	private final TextView tvCommentDateTime;
	private final View layoutLocked;
	private final View ivLocked;


	ChatViewHolder(View itemView) {
		super(itemView);

		ivUserProfile = itemView.findViewById(R.id.view_comment_iv_user_profile);
		tvUserPenName = itemView.findViewById(R.id.view_comment_tv_user_pen_name);
		ivSticker = itemView.findViewById(R.id.view_comment_iv_sticker);
		tvCommentsContent = itemView.findViewById(R.id.view_comment_tv_contents);

		btnMoreMenu = itemView.findViewById(R.id.view_comment_iv_btn_more);
		btnDelete = itemView.findViewById(R.id.view_comment_iv_btn_delete);
		tvCommentDateTime = itemView.findViewById(R.id.view_comment_tv_datetime);
		layoutLocked = itemView.findViewById(R.id.view_comment_layout_locked);
		ivLocked = itemView.findViewById(R.id.view_comment_iv_locked);

		TypeFaceUtils.setSystemFont(itemView);
	}


	/**
	 * An UnknownUser gets the placeholder name and icon and no click listener. Any other user gets
	 * a bold pen name and a thumbnail loaded with the user's cache signature and a default
	 * drawable. Tapping the avatar reports the user to the callback.
	 */
	public void setUserProfile(UserPreviewVo user, OnChatCallbackListener callbackListener) {
		if (user instanceof UnknownUser) {
			tvUserPenName.setText(R.string.penname_unknown);
			ivUserProfile.setImageResource(R.drawable.icon_unknown_person);
		} else {
			tvUserPenName.setText(user.getPenName());
			DiaryUtils.applyBold(tvUserPenName, true);

			StorageHelper.loadImage(ivUserProfile, user.getProfileThumbPath(), user.getCacheSignature(), R.drawable.pic_user_profile);
			ivUserProfile.setOnClickListener(v -> callbackListener.onUserProfileClick(user));
		}

	}

	public boolean setChatComment(final BaseCommentVo comment, boolean isParentCommentVo, boolean isOwnerMode, OnChatCallbackListener callbackListener) {
		// A comment with an empty uid is reported through onCommentsDelete with show false, so the
		// activity deletes it silently, and false stops the adapter from loading a profile.
		if (DiaryUtils.isEmpty(comment.getUid())) {
			callbackListener.onCommentsDelete(comment, false);
			return false;
		}

		// Recycled rows keep the previous binding's views, so text, tag, avatar click and both
		// buttons are cleared before the new comment is applied.
		tvUserPenName.setText(null);
		tvUserPenName.setTag(null);
		tvCommentsContent.setText(null);
		tvCommentDateTime.setText(null);
		ivUserProfile.setOnClickListener(null);

		btnMoreMenu.setVisibility(View.GONE);
		btnDelete.setVisibility(View.GONE);

		// The header row gets no buttons. For a reply, its writer gets the edit/delete menu, and
		// the page owner gets a delete button on other people's replies.
		if (!isParentCommentVo) {
			if (comment.isMine()) {
				btnMoreMenu.setVisibility(View.VISIBLE);
				btnMoreMenu.setOnClickListener(view -> callbackListener.onCommentsMoreMenuClick(comment));
			} else if (isOwnerMode) {
				btnDelete.setVisibility(View.VISIBLE);
				btnDelete.setOnClickListener(view -> callbackListener.onCommentsDelete(comment, true));
			}
		}

		layoutLocked.setVisibility(View.GONE);
		ivLocked.setVisibility(View.GONE);
		// A locked comment is shown with a lock icon to its writer or the page owner. For anyone
		// else the lock cover replaces the content, and false skips the profile, so the pen name
		// stays empty.
		if (comment.isLock()) {
			if (comment.isMine() || isOwnerMode) {
				ivLocked.setVisibility(View.VISIBLE);
			} else {
				layoutLocked.setVisibility(View.VISIBLE);
				ivSticker.setVisibility(View.GONE);
				ivUserProfile.setImageResource(R.drawable.pic_user_profile);
				return false;
			}
		}

		tvUserPenName.setTag(comment.getUid());

		if (StorageHelper.cacheImage(ivSticker, comment.getStk())) {
			ivSticker.setVisibility(View.VISIBLE);
		} else {
			ivSticker.setVisibility(View.GONE);
		}
		tvCommentsContent.setText(comment.getContents());

		long timestamp = comment.getTimestamp();
		// A timestamp of zero or less hides the time but keeps its space with INVISIBLE.
		if (0 < timestamp) {
			tvCommentDateTime.setText(DiaryUtils.makeLongDateShortTimeString(timestamp));
			tvCommentDateTime.setVisibility(View.VISIBLE);
		} else {
			tvCommentDateTime.setVisibility(View.INVISIBLE);
		}

		return true;
	}
}
