/*
 * Shows the users who liked one comment, reusing the shared user-list screen with its own title
 * and an empty-state text left blank. buildUserList reads the page and the comment from the intent
 * and closes the screen if either is missing. It then attaches an adapter and starts the lookup
 * while the progress dialog is shown.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.CommonUsersListActivity;
import kr.co.tordetor.threelinediary.common.ui.UsersAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class LikeCommentUsersActivity extends CommonUsersListActivity {

	@Override
	protected void initLayout() {
		super.initLayout();

		tvTitle.setText(R.string.activity_title_like_comments_users);
		// Null text leaves the empty state without any message.
		tvEmptyView.setText(null);
	}

	/**
	 * Firebase 에서 유저 목록을 받아와, 목록에 추가한다.
	 */
	@Override
	protected void buildUserList() {
		mPage = (PageVo) getIntent().getSerializableExtra("extra_key_object_page");
		CommentVo target = (CommentVo) getIntent().getSerializableExtra("extra_key_object_comment");
		if (null == mPage || null == target) {
			finish();
			return;
		}

		String diaryId = mPage.getDiaryId();
		String pageId = mPage.getKey();
		// The page's diary id and key are only validated here; the lookup itself receives just the
		// comment.
		if (DiaryUtils.isEmpty(diaryId) || DiaryUtils.isEmpty(pageId)) {
			finish();
			return;
		}

		mUsersAdapter = new UsersAdapter(false, new UsersAdapter.OnUsersCallbackListener() {
			@Override
			public void onUserProfileClick(UserPreviewVo userPreviewVo) {
				// A profile tap opens that user's writer screen; deletion callbacks are ignored.
				LikeCommentUsersActivity.this.openWriterActivity(userPreviewVo);
			}

			@Override
			public void onUserDeleted(UserPreviewVo vo) {

			}
		});
		rvUsers.setAdapter(mUsersAdapter);

		showProgress(R.string.progress_dialog_message_get_user_info);
		DBUtils.getPageHelper().getLikeCommentUsersList(target, new CommonUserListCallback());
	}

	@Override
	protected String getScreenName() {
		return "userlist_like_comment";
	}
}
