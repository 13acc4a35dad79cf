package kr.co.tordetor.threelinediary.diaries.diary.likeusers;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.CommonUsersListActivity;
import kr.co.tordetor.threelinediary.common.ui.UsersAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

/**
 * Lists users who liked a page. When leaving after the list has loaded in full, it syncs the
 * page's like count to the number of loaded rows.
 */
public class LikePageUsersActivity extends CommonUsersListActivity {
	/**
	 * Set on the UI thread after the last row is added; a failed load leaves it false.
	 */
	private boolean isLoaded = false;

	@Override
	protected void initLayout() {
		super.initLayout();

		tvTitle.setText(R.string.like_users_header_bar_title);
		tvEmptyView.setText(R.string.diary_toast_empty_like_users);
	}

	/**
	 * Firebase 에서 유저 목록을 받아와, 목록에 추가한다.
	 */
	@Override
	protected void buildUserList() {
		mPage = (PageVo) getIntent().getSerializableExtra("extra_key_object_page");
		if (null == mPage) {
			finish();
			return;
		}

		String diaryId = mPage.getDiaryId();
		String pageId = mPage.getKey();
		// The page must carry both a diary id and a key, or the screen closes.
		if (DiaryUtils.isEmpty(diaryId) || DiaryUtils.isEmpty(pageId)) {
			finish();
			return;
		}

		mUsersAdapter = new UsersAdapter(false, new UsersAdapter.OnUsersCallbackListener() {
			@Override
			public void onUserProfileClick(UserPreviewVo userPreviewVo) {
				LikePageUsersActivity.this.openWriterActivity(userPreviewVo);
			}

			// Deletion callbacks are ignored here.
			@Override
			public void onUserDeleted(UserPreviewVo vo) {

			}
		});
		rvUsers.setAdapter(mUsersAdapter);

		showProgress(R.string.progress_dialog_message_get_user_info);
		DBUtils.getPageHelper().getLikePageUsersList(mPage, new CommonUserListCallback() {
			@Override
			public void size(long total) {
				runOnUiThread(() -> isLoaded = true);
				super.size(total);
			}
		});
	}

	@Override
	protected String getScreenName() {
		return "userlist_like_page";
	}

	@Override
	public void onBackPressed() {
		// 실제 파베값과 아이템 개수가 다를 경우
		if (isLoaded && mPage.getLikenums() != mUsersAdapter.getItemCount()) {
			// For example, likenums 5 with 4 loaded rows stores 4.
			DBUtils.getPageHelper().setPageLikeNums(mPage, mUsersAdapter.getItemCount());
		}

		super.onBackPressed();
	}
}
