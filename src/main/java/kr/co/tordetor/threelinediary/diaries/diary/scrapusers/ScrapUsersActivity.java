/*
 * Lists the users who scrapped one diary page, using the shared user-list screen it extends.
 * buildUserList reads the diary and page from the launching intent and closes the screen when
 * either is missing or the page has no diary id or key. It then attaches an adapter and asks the
 * page helper for the scrap users, whose results go to the inherited CommonUserListCallback.
 * Deleting a user, after a confirm dialog, unscraps the page for that user and drops the row at
 * once.
 */
package kr.co.tordetor.threelinediary.diaries.diary.scrapusers;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.CommonUsersListActivity;
import kr.co.tordetor.threelinediary.common.ui.UsersAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class ScrapUsersActivity extends CommonUsersListActivity {

    @Override
    protected void initLayout() {
        super.initLayout();

        tvTitle.setText(R.string.text_page_scrap);
        tvEmptyView.setText(R.string.diary_toast_empty_scrap_users);
    }

    @Override
    protected void buildUserList() {
        // Both objects arrive as serializable intent extras, but only mPage's two ids are checked
        // further, because the unscrap and list calls below take the page.
        mDiary = (DiaryBookVo) getIntent().getSerializableExtra("extra_key_object_diary");
        mPage = (PageVo) getIntent().getSerializableExtra("extra_key_object_page");

        if (mDiary == null || mPage == null) {
            finish();
            return;
        } else {
            String diaryKey = mPage.getDiaryId();
            String pageKey = mPage.getKey();
            if (DiaryUtils.isEmpty(diaryKey) || DiaryUtils.isEmpty(pageKey)) {
                finish();
                return;
            }
        }

        // The adapter gets the page's isMine flag, not the diary's, and its delete handler closes
        // over mPage, so this must run after the checks above.
        mUsersAdapter = new UsersAdapter(mPage.isMine(), new UsersAdapter.OnUsersCallbackListener() {
            @Override
            public void onUserProfileClick(UserPreviewVo userPreviewVo) {
                openWriterActivity(userPreviewVo);
            }

            @Override
            public void onUserDeleted(UserPreviewVo userPreviewVo) {
                showDeleteDialog(R.string.dialog_delete_confirm_scrap_user, (dialog, which) -> {
                    DBUtils.getPageHelper().setUnScrapPage(userPreviewVo, mPage);
                    // The row is removed as soon as the unscrap request is made; setUnScrapPage
                    // takes no callback, so nothing waits for it to finish.
                    mUsersAdapter.remove(userPreviewVo.getKey());

                    // When the last row is removed, the screen closes through onBackPressed
                    // instead of showing an empty list.
                    if (mUsersAdapter.isEmpty()) {
                        onBackPressed();
                    }
                });
            }
        });

        rvUsers.setAdapter(mUsersAdapter);

        showProgress(R.string.progress_dialog_message_get_scrap_pages);
        DBUtils.getPageHelper().getScrapUsersList(mPage, new CommonUserListCallback());
    }


    @Override
    protected String getScreenName() {
        return "userlist_scrap_page";
    }
}
