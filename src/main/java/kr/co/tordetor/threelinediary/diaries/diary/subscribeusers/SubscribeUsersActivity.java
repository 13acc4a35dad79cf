/*
 * Lists the subscribers of one diary, using the shared user-list screen it extends. buildUserList
 * takes the diary from the launching intent and closes the screen when the diary or its key is
 * missing. It then attaches an adapter whose delete action unsubscribes the chosen user after a
 * confirm dialog, and starts the subscriber query with the inherited CommonUserListCallback. The
 * isInprogress flag is raised just before that query and lowered when the base class reports the
 * load complete.
 */
package kr.co.tordetor.threelinediary.diaries.diary.subscribeusers;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.CommonUsersListActivity;
import kr.co.tordetor.threelinediary.common.ui.UsersAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class SubscribeUsersActivity extends CommonUsersListActivity {
    /**
     * Starts true even before any query is made, is set true again right before the subscriber
     * query, and goes false once hideProgressAndCompleteLoad runs.
     */
    private boolean isInprogress = true;

    @Override
    protected void initLayout() {
        super.initLayout();

        tvTitle.setText(R.string.subscribe_users_header_bar_title);
        tvEmptyView.setText(R.string.diary_toast_empty_subscribe_users);
    }

    @Override
    protected void buildUserList() {
        mDiary = (DiaryBookVo) getIntent().getSerializableExtra("extra_key_object_diary");

        if (mDiary == null) {
            finish();
            return;
        } else {
            String diaryKey = mDiary.getKey();
            if (DiaryUtils.isEmpty(diaryKey)) {
                finish();
                return;
            }
        }

        mUsersAdapter = new UsersAdapter(mDiary.isMine(), new UsersAdapter.OnUsersCallbackListener() {
            @Override
            public void onUserProfileClick(UserPreviewVo userPreviewVo) {
                openWriterActivity(userPreviewVo);
            }

            @Override
            public void onUserDeleted(UserPreviewVo userPreviewVo) {
                showDeleteDialog(R.string.dialog_delete_confirm_subscribe_user, (dialog, which) -> {
                    // The Long handed back by the unsubscribe call is ignored, and the row below
                    // is dropped without waiting for it, so the list shows the removal while the
                    // request may still be running.
                    DBUtils.getDiaryHelper().setUnSubscribeDiary(userPreviewVo, mDiary, new SingleItemCallback<Long>() {
                        @Override
                        public void getItem(Long item) {
                            // Nothing to do
                        }
                    });
                    mUsersAdapter.remove(userPreviewVo.getKey());

                    // Removing the last subscriber leaves nothing to show, so the screen closes
                    // through onBackPressed.
                    if (mUsersAdapter.isEmpty()) {
                        onBackPressed();
                    }
                });
            }
        });

        rvUsers.setAdapter(mUsersAdapter);

        showProgress(R.string.progress_dialog_message_get_user_info);
        isInprogress = true;
        DBUtils.getDiaryHelper().getSubscribeUsersList(mDiary, new CommonUserListCallback());
    }

    @Override
    protected void hideProgressAndCompleteLoad() {
        // The base class's completion handling runs first; only then is the flag cleared.
        super.hideProgressAndCompleteLoad();

        isInprogress = false;
    }

    @Override
    protected String getScreenName() {
        return "userlist_subscribe_diary";
    }
}
