/*
 * Shows the comments of one diary page and lets the user write, edit, delete, like and open reply
 * chats for them. Callers build the Intent with makeIntent, and onCreate finishes at once unless
 * the diary, page and writer objects all arrived. Row actions come back through the
 * OnCommentCallbackListener handed to the adapter. Results from the edit, chat and sticker screens
 * return through onActivityResult. Alarm extras (comment id and alarm type) are used only by the
 * first load, to scroll to a comment and possibly open its chat. Leaving through onBackPressed
 * saves a changed comment count on the page and returns it to the caller, who reads it with
 * parseResult.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.functions.UpdateActionHelper;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.write.SelectStickerActivity;

public class CommentListActivity extends TLDBaseActivity {
    public static final String EXTRA_KEY_OBJECT_DIARY_PREVIEW = "extra_key_object_diary_preview";
    public static final String EXTRA_KEY_OBJECT_PAGE = "extra_object_page";
    public static final String EXTRA_KEY_OBJECT_USER = "extra_key_object_user";
    public static final String EXTRA_KEY_INT_FROM_ALARM_TYPE = "extra_key_int_from_alarm_type";
    public static final String EXTRA_KEY_STR_COMMENT_ID = "extra_key_str_comment_id";

    /**
     * Result extra holding the final comment count; parseResult gives -1 when it is missing.
     */
    private static final String RESULT_KEY_INT_COMMENTS_COUNT = "result_extra_key_int_comments_count";
    private static final int REQUEST_UPDATE_COMMENT = 1001;
    /**
     * Evaluates to 1003, distinct from the edit and sticker request codes handled in
     * onActivityResult.
     */
    private static final int REQUEST_OPEN_COMMENT_CHATS = REQUEST_UPDATE_COMMENT + 2;
    private static final int REQUEST_CODE_SELECT_STICKER = 2001;

    private View btnClose;
    private View emptyView;
    private View layoutSticker;

    private View btnAddSticker;
    private View btnDeleteSticker;
    private View btnCreate;

    DiaryPreviewVo mDiary;
    PageVo mPage;
    UserPreviewVo mPageWriter;
    CommentAdapter mCommentAdapter;

    private ImageView ivSticker;
    EditText etComment;
    TLDRecyclerView rvComments;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Alarm type from the launching Intent; loadComments resets it to Integer.MIN_VALUE once the
     * alarm target has been handled.
     */
    private int mFromAlarmType = Integer.MIN_VALUE;
    private String mAlarmCommentId = null;
    /**
     * Image path of the chosen sticker, or null when none. A non-empty path alone counts as a
     * draft and enables posting.
     */
    private String stickerPath;

    public static int parseResult(Intent intent) {
        return intent.getIntExtra(RESULT_KEY_INT_COMMENTS_COUNT, -1);
    }

    public static Intent makeIntent(Context context, DiaryPreviewVo diaryPreview, PageVo page, UserPreviewVo user) {
        return makeIntent(context, diaryPreview, page, user, null);
    }

    /**
     * When user is null the page writer's uid is wrapped in an UnknownUser, so the writer extra is
     * always set; page must therefore be non-null. The comment id extra is only added when
     * non-empty, while the alarm type is added whenever messageVo is given.
     */
    public static Intent makeIntent(Context context, DiaryPreviewVo diaryPreview, PageVo page, UserPreviewVo user, AlarmMessageVo messageVo) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra(EXTRA_KEY_OBJECT_DIARY_PREVIEW, diaryPreview);
        intent.putExtra(EXTRA_KEY_OBJECT_PAGE, page);
        intent.putExtra(EXTRA_KEY_OBJECT_USER, (user == null) ? new UnknownUser(page.getWriter()) : user);
        if (messageVo != null) {
            if (!DiaryUtils.isEmpty(messageVo.getCommentId())) {
                intent.putExtra(EXTRA_KEY_STR_COMMENT_ID, messageVo.getCommentId());
            }
            intent.putExtra(EXTRA_KEY_INT_FROM_ALARM_TYPE, messageVo.getType());
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
        setContentView(R.layout.activity_comments);

        Intent intent = getIntent();
        // -1 when the screen was not opened from an alarm.
        mFromAlarmType = intent.getIntExtra(EXTRA_KEY_INT_FROM_ALARM_TYPE, -1);
        mAlarmCommentId = intent.getStringExtra(EXTRA_KEY_STR_COMMENT_ID);
        mDiary = (DiaryPreviewVo) intent.getSerializableExtra(EXTRA_KEY_OBJECT_DIARY_PREVIEW);
        mPage = (PageVo) intent.getSerializableExtra(EXTRA_KEY_OBJECT_PAGE);
        mPageWriter = (UserPreviewVo) intent.getSerializableExtra(EXTRA_KEY_OBJECT_USER);

        // Every later step dereferences these three objects, so the screen closes without building
        // its views when any is absent.
        if (mDiary == null || mPage == null || mPageWriter == null) {
            finish();
        } else {
            initLayout();
            setListener();
            loadComments();
        }
    }

    private void initLayout() {
        setSystemFont(findViewById(R.id.activity_root));

        btnClose = findViewById(R.id.act_comment_btn_close);
        swipeRefreshLayout = findViewById(R.id.act_comment_swipe_refresh_recycler_container);
        swipeRefreshLayout.setColorSchemeColors(FBCommon.COLOR.diary_theme);
        // Pull-to-refresh clears and reloads the whole list.
        swipeRefreshLayout.setOnRefreshListener(() -> loadComments());
        emptyView = findViewById(R.id.act_comment_tv_nodata);

        rvComments = findViewById(R.id.act_comment_recyclerview);
        rvComments.setEmptyView(emptyView);

        layoutSticker = findViewById(R.id.act_comment_layout_sticker);
        ivSticker = findViewById(R.id.act_comment_iv_sticker);
        btnAddSticker = findViewById(R.id.act_comment_btn_add_sticker);
        btnDeleteSticker = findViewById(R.id.act_comment_btn_delete_sticker);

        etComment = findViewById(R.id.act_comment_et_comment);
        btnCreate = findViewById(R.id.act_comment_btn_create);
        // Stays disabled until there is text or a sticker; the text watcher and setSticker
        // re-evaluate it through isWriteInProgress.
        btnCreate.setEnabled(false);

        mCommentAdapter = new CommentAdapter(mPageWriter, new OnCommentCallbackListener() {
            @Override
            public void onUserProfileClick(UserPreviewVo user) {
                openWriterActivity(user);
            }

            @Override
            public void onCommentsMoreMenuClick(BaseCommentVo vo) {
                // Two-option dialog: index 0 opens the editor, index 1 asks to confirm deletion.
                showSelectDialogSimple(R.string.dialog_update_delete_comment_title,
                        new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialog_selection_update_delete))),
                        (index, item) -> {
                            switch (index) {
                                case 0: {
                                    // The edited comment comes back under the same extra key and
                                    // is handled by the REQUEST_UPDATE_COMMENT branch of
                                    // onActivityResult.
                                    Intent intent = makeIntent(EditCommentActivity.class);
                                    intent.putExtra("extra_key_object_comment", vo);
                                    startActivityForResult(intent, REQUEST_UPDATE_COMMENT);
                                    break;
                                }
                                case 1: {
                                    showDeleteDialog(
                                            R.string.dialog_delete_confirm_comment,
                                            (dialog, which) -> {
                                                // Reports the removal with false, the counterpart of
                                                // the true call made after a comment is created,
                                                // then deletes it from the page. The adapter row is
                                                // removed only for a CommentVo, since the adapter
                                                // holds CommentVo items.
                                                UpdateActionHelper.addComment(mDiary.getKey(), false);
                                                DBUtils.getPageHelper().deleteComment(mPage, vo);
                                                if (vo instanceof CommentVo) {
                                                    mCommentAdapter.remove((CommentVo) vo);
                                                }
                                            });
                                    break;
                                }
                            }
                        });
            }

            @Override
            public void onCommentsDelete(BaseCommentVo vo, boolean confirm) {
                // With confirm the user is asked first and the row is removed locally. Without it
                // the comment is only deleted from storage and the list is left as it is. Neither
                // path here calls UpdateActionHelper.
                if (confirm) {
                    showDeleteDialog(
                            R.string.dialog_delete_confirm_comment,
                            (dialog, which) -> {
                                DBUtils.getPageHelper().deleteComment(mPage, vo);
                                if (vo instanceof CommentVo) {
                                    mCommentAdapter.remove((CommentVo) vo);
                                }
                            });
                } else {
                    DBUtils.getPageHelper().deleteComment(mPage, vo);
                }
            }

            @Override
            public void onShowChat(CommentVo vo) {
                TLog.d("onShowChat", mDiary.getKey(), mPage.getKey(), vo.getKey());
                // On return, the updated comment is read from ExtraUtils in the
                // REQUEST_OPEN_COMMENT_CHATS branch of onActivityResult.
                startActivityForResult(
                        ChatListActivity.makeIntent(CommentListActivity.this, mDiary, mPage, mPageWriter, vo),
                        REQUEST_OPEN_COMMENT_CHATS);
            }

            @Override
            public void onLike(CommentVo vo, boolean isLike) {
                // A like is stored under the current user's id, and the comment's author is
                // notified unless the comment is the user's own. An unlike is only stored, with no
                // message.
                if (isLike) {
                    DBUtils.getPageHelper().setLikeComment(FBCommon.getCurrentUserId(), mPage, vo);
                    if (!vo.isMine()) {
                        CloudMessageHelper.sendLikeCommentMessage(vo.getUid(), mDiary, mPage, vo);
                    }
                } else {
                    DBUtils.getPageHelper().setUnLikeComment(FBCommon.getCurrentUserId(), mPage, vo);
                }
            }

            @Override
            public void onShowLikeUsers(CommentVo vo) {
                Intent intent = makeIntent(LikeCommentUsersActivity.class);
                intent.putExtra("extra_key_object_page", mPage);
                intent.putExtra("extra_key_object_comment", vo);
                startActivity(intent);
            }
        });
        rvComments.setAdapter(mCommentAdapter);
    }

    private void setListener() {
        // When the list's bottom edge moves up (for example when its height shrinks) and there are
        // items, it scrolls to the last comment so the newest stays visible.
        rvComments.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (mCommentAdapter.getItemCount() > 0 && bottom < oldBottom) {
                rvComments.smoothScrollToPosition(mCommentAdapter.getItemCount() - 1);
            }
        });

        btnClose.setOnClickListener(v -> onBackPressed());
        btnAddSticker.setOnClickListener(v -> callActivityForResult(SelectStickerActivity.class, REQUEST_CODE_SELECT_STICKER));

        // The watcher's callback runs on text changes and re-checks whether posting is allowed.
        etComment.addTextChangedListener(new LineLimitTextWatcher(etComment, 20, () -> {
            btnCreate.setEnabled(isWriteInProgress());
            TLog.d(0, "btnCreate.isEnabled()", btnCreate.isEnabled());
        }));

        btnDeleteSticker.setOnClickListener(v -> setSticker(null));

        btnCreate.setOnClickListener(v -> {
            // Posting hides the keyboard and shows progress, then builds a comment from the
            // trimmed text and the current sticker path, which may be null.
            hideKeyboard(v);

            showProgress();
            final CommentVo comment = new CommentVo(FBCommon.getCurrentUserId(), DiaryUtils.trim(etComment.getText().toString()));
            comment.setStk(stickerPath);
            DBUtils.getPageHelper().createComment(mPage, comment, new SingleItemCallback<CommentVo>() {
                @Override
                public void getItem(final CommentVo vo) {
                    // On success the draft is cleared, the saved comment is appended and scrolled
                    // to, and the page writer is sent a message.
                    hideProgress();
                    UpdateActionHelper.addComment(mDiary.getKey(), true);

                    etComment.setText(null);
                    setSticker(null);
                    mCommentAdapter.add(vo);
                    rvComments.scrollToPosition(mCommentAdapter.getItemCount() - 1);
                    CloudMessageHelper.sendLeaveCommentMessage(mPageWriter, mDiary, mPage, vo);
                }

                @Override
                public void onException(Exception ex) {
                    hideProgress();
                    TLog.e("createComment", comment, ex);
                }
            });
        });
    }

    private void loadComments() {
        // The adapter is cleared before the asynchronous fetch, so a refresh replaces the list
        // rather than appending duplicates.
        emptyView.setVisibility(View.GONE);

        mCommentAdapter.clear();
        DBUtils.getPageHelper().getCommentsList(mPage, new MultipleItemCallback<CommentVo>() {
            @Override
            public void addItem(CommentVo vo) {
                mCommentAdapter.add(vo);
            }

            // size is treated as the end of the load: it positions the list, redraws it and stops
            // the refresh spinner.
            @Override
            public void size(long count) {
                // Opened from an alarm with a comment id: scroll to that comment if it is loaded,
                // otherwise to the end. The alarm fields are then cleared so that later refreshes
                // just scroll to the end.
                if (DiaryUtils.isFilled(mAlarmCommentId)) {
                    int position = mCommentAdapter.getCommentPosition(mAlarmCommentId);
                    if (position >= 0) {
                        rvComments.scrollToPosition(position);

                        // Only for alarm type 5 is the comment's reply chat also opened
                        // automatically.
                        if (5 == mFromAlarmType) {
                            CommentVo comment = mCommentAdapter.getItem(position);
                            // Guards against a null row before opening the chat screen.
                            if (comment != null && comment.getKey().equals(mAlarmCommentId)) {
                                mCommentAdapter.showChat(comment);
                            }
                        }
                    } else {
                        rvComments.scrollToPosition(mCommentAdapter.getItemCount() - 1);
                    }
                    mFromAlarmType = Integer.MIN_VALUE;
                    mAlarmCommentId = null;
                } else {
                    rvComments.scrollToPosition(mCommentAdapter.getItemCount() - 1);
                }

                mCommentAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled; anything else goes straight to the
        // superclass.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_UPDATE_COMMENT: {
                    // The edited comment is written to the page and then replaces its row in the
                    // adapter.
                    final CommentVo editVo = (CommentVo) data.getSerializableExtra("extra_key_object_comment");
                    if (editVo == null) {
                        return;
                    }
                    DBUtils.getPageHelper().updateComment(mPage, editVo);
                    mCommentAdapter.update(editVo);
                    break;
                }
                case REQUEST_OPEN_COMMENT_CHATS: {
                    // The chat screen hands back its comment through the ExtraUtils instance, not
                    // the Intent, and it is cleared right after reading so a stale value is not
                    // picked up later.
                    CommentVo comment = ExtraUtils.getInstance().getClassExtra("extra_key_object_comment", CommentVo.class);
                    ExtraUtils.getInstance().clear();
                    if (comment == null) {
                        return;
                    }
                    mCommentAdapter.update(comment);
                    break;
                }
                case REQUEST_CODE_SELECT_STICKER: {
                    // Only a StoreStickerVo result sets a sticker; any other value leaves the
                    // current one unchanged.
                    Serializable serializable = data.getSerializableExtra("result_extra_key_object_sticker");
                    if (serializable instanceof StoreStickerVo)
                        setSticker(((StoreStickerVo) serializable).getImagePath());
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With an unsent draft the user is asked to confirm leaving. Otherwise the page's stored
        // count is synced and the count is returned to the caller.
        if (isWriteInProgress()) {
            showCancelConfirmDialog();
        } else {
            // For example, if the page records 3 comments and the list now holds 4, the page is
            // set to 4 and the new count is saved.
            if (mPage.getCommentnums() != mCommentAdapter.getItemCount()) {
                mPage.setCommentnums(mCommentAdapter.getItemCount());
                DBUtils.getPageHelper().setCommentsNum(mPage, mCommentAdapter.getItemCount());
            }
            Intent intent = ExtraUtils.resultIntent();
            intent.putExtra(RESULT_KEY_INT_COMMENTS_COUNT, mCommentAdapter.getItemCount());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Exit animation matching the enter-from-bottom animation set in onCreate.
        overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
    }

    /**
     * The path is stored even if loading the image fails. The sticker panel is shown only when the
     * path is non-null and the image is cached into ivSticker. The create button is then
     * re-evaluated.
     */
    final void setSticker(@Nullable String imagePath) {
        this.stickerPath = imagePath;
        if (imagePath != null && StorageHelper.cacheImage(ivSticker, imagePath)) {
            layoutSticker.setVisibility(View.VISIBLE);
        } else {
            layoutSticker.setVisibility(View.GONE);
        }
        btnCreate.setEnabled(isWriteInProgress());
    }

    /**
     * A draft is a non-empty sticker path or non-empty comment text; this decides both the create
     * button state and the back confirmation.
     */
    private boolean isWriteInProgress() {
        TLog.d(0, "isWriteInProgress", DiaryUtils.isFilled(stickerPath), DiaryUtils.isFilled(etComment));
        return DiaryUtils.isFilled(stickerPath) || DiaryUtils.isFilled(etComment);
    }

    @Override
    protected String getScreenName() {
        return "page_comment_list";
    }
}
