/*
 * Screen for reading and writing replies under one page comment. The diary, page, page writer and
 * parent comment arrive through the ExtraUtils singleton rather than intent extras, and the screen
 * closes at once when the diary, page or comment is missing. Replies come from the parent
 * comment's chats map into ChatAdapter. Every create, edit or delete is sent to DBUtils' page
 * helper and also mirrored into that map and into the adapter. On back, the parent comment, with
 * its chats rebuilt when they have drifted from the adapter, is handed back through ExtraUtils as
 * the result.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.exception.NoItemException;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.functions.UpdateActionHelper;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.CommentVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.tabs.write.SelectStickerActivity;

public class ChatListActivity extends TLDBaseActivity {
	private static final int REQUEST_UPDATE_RE_COMMENTS = 1001;
	private static final int REQUEST_CODE_SELECT_STICKER = 2001;

	public static final String EXTRA_KEY_OBJECT_DIARY_PREVIEW = "extra_key_object_diary_preview";
	public static final String EXTRA_KEY_OBJECT_COMMENT = "extra_key_object_comment";
	public static final String EXTRA_KEY_OBJECT_PAGE = "extra_object_page";
	public static final String EXTRA_KEY_OBJECT_USER = "extra_key_object_user";

	DiaryPreviewVo mDiary;
	PageVo mPage;
	CommentVo mBaseComment;
	private UserPreviewVo mPageWriter;

	private View btnClose;
	private View btnCreate;
	TLDRecyclerView rvComments;
	private SwipeRefreshLayout swipeRefreshLayout;

	private View layoutSticker;
	private ImageView ivSticker;
	private View btnAddSticker;
	private View btnDeleteSticker;
	EditText etComment;
	private String stickerPath;

	ChatAdapter mReCommentAdapter;

	/**
	 * The four objects are stored in the cleared ExtraUtils singleton, not in the Intent, so
	 * onCreate can read them only if nothing clears that singleton before this activity starts.
	 */
	public static Intent makeIntent(Context context, DiaryPreviewVo diaryPreviewVo, PageVo pageVo, UserPreviewVo pageWriter, CommentVo commentVo) {
		Intent intent = new Intent(context, ChatListActivity.class);
		ExtraUtils extra = ExtraUtils.getInstance().clear();
		extra.putExtra(ChatListActivity.EXTRA_KEY_OBJECT_DIARY_PREVIEW, diaryPreviewVo);
		extra.putExtra(ChatListActivity.EXTRA_KEY_OBJECT_PAGE, pageVo);
		extra.putExtra(ChatListActivity.EXTRA_KEY_OBJECT_USER, pageWriter);
		extra.putExtra(ChatListActivity.EXTRA_KEY_OBJECT_COMMENT, commentVo);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.enter_from_right, R.anim.hold);
		setContentView(R.layout.activity_re_comments);

		ExtraUtils extra = ExtraUtils.getInstance();
		mDiary = extra.getClassExtra(EXTRA_KEY_OBJECT_DIARY_PREVIEW, DiaryPreviewVo.class);
		mPage = extra.getClassExtra(EXTRA_KEY_OBJECT_PAGE, PageVo.class);
		mPageWriter = extra.getClassExtra(EXTRA_KEY_OBJECT_USER, UserPreviewVo.class);
		mBaseComment = extra.getClassExtra(EXTRA_KEY_OBJECT_COMMENT, CommentVo.class);

		// The page writer is not checked here; ChatAdapter's constructor reads its key.
		if(mDiary == null || mPage == null || mBaseComment == null) {
			finish();
			return;
		}

		initLayout();
		setListener();

		loadCommentChats();
	}

	private void initLayout() {
		setSystemFont(findViewById(R.id.activity_root));

		btnClose = findViewById(R.id.act_re_comment_btn_close);

		swipeRefreshLayout = findViewById(R.id.act_re_comment_swipe_refresh_recycler_container);
		swipeRefreshLayout.setColorSchemeColors(FBCommon.COLOR.diary_theme);
		swipeRefreshLayout.setOnRefreshListener(this::reloadBaseComment);

		rvComments = findViewById(R.id.act_re_comment_recyclerview);

		layoutSticker = findViewById(R.id.act_re_comment_layout_sticker);
		ivSticker = findViewById(R.id.act_re_comment_iv_sticker);
		btnAddSticker = findViewById(R.id.act_re_comment_btn_add_sticker);
		btnDeleteSticker = findViewById(R.id.act_re_comment_btn_delete_sticker);

		etComment = findViewById(R.id.act_re_comment_et_comment);
		btnCreate = findViewById(R.id.act_re_comment_btn_create);
		btnCreate.setEnabled(false);

		// Owner mode comes from mPage.isMine(), which lets the page owner delete other people's
		// replies.
		mReCommentAdapter = new ChatAdapter(mPageWriter, mBaseComment, mPage.isMine(), new OnChatCallbackListener() {
			@Override
			public void onUserProfileClick(UserPreviewVo userVo) {
				openWriterActivity(userVo);
			}

			@Override
			public void onCommentsMoreMenuClick(BaseCommentVo commentVo) {
				showSelectDialogSimple(R.string.dialog_update_delete_re_comment_title,
						new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialog_selection_update_delete))), (selectedIndex, selectedValue) -> {
							switch (selectedIndex) {
								case 0: // 수정
									// Index 0 opens the editor; its result returns through
									// onActivityResult under REQUEST_UPDATE_RE_COMMENTS.
									Intent intent = makeIntent(EditCommentActivity.class);
									intent.putExtra(EXTRA_KEY_OBJECT_COMMENT, commentVo);
									startActivityForResult(intent, REQUEST_UPDATE_RE_COMMENTS);
									break;
								case 1: // 삭제
									askDeleteChat(commentVo);
									break;
								default:
									break;
							}
						});
			}

			@Override
			public void onCommentsDelete(BaseCommentVo commentVo, boolean show) {
				if(show) {
					askDeleteChat(commentVo);
				} else {
					DBUtils.getPageHelper().deleteCommentChat(mPage, mBaseComment, commentVo);
					mBaseComment.getChats().remove(commentVo.getKey());
				}
			}
		});
		rvComments.setAdapter(mReCommentAdapter);
	}

	private void askDeleteChat(BaseCommentVo commentVo) {
		// Only after confirmation: the diary's reply count is decremented, then the reply is
		// removed from storage, the adapter and the parent's chats map.
		showDeleteDialog(R.string.dialog_delete_confirm_re_comment, (dialogInterface, i) -> {
			UpdateActionHelper.addRecomment(mDiary.getKey(), false);
			DBUtils.getPageHelper().deleteCommentChat(mPage, mBaseComment, commentVo);
			mReCommentAdapter.remove(commentVo);
			mBaseComment.getChats().remove(commentVo.getKey());
		});
	}

	private void setListener() {
		// Keep the last chat visible when the list shrinks (e.g. keyboard shown)
		rvComments.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			if (mReCommentAdapter.getItemCount() > 0 &&
					bottom < oldBottom) {
				rvComments.smoothScrollToPosition(mReCommentAdapter.getItemCount() - 1);
			}
		});

		btnClose.setOnClickListener(view -> onBackPressed());

		btnAddSticker.setOnClickListener(view -> callActivityForResult(SelectStickerActivity.class, REQUEST_CODE_SELECT_STICKER));

		// After each edit the create button tracks only whether the text is filled; a sticker
		// re-enables it through setSticker.
		etComment.addTextChangedListener(new LineLimitTextWatcher(etComment, 20, () -> btnCreate.setEnabled(DiaryUtils.isFilled(etComment))));

		btnDeleteSticker.setOnClickListener(view -> setSticker(null));

		btnCreate.setOnClickListener(view -> {
			hideKeyboard(view);

			showProgress();
			// The new reply carries the current user id, the trimmed text and the chosen sticker
			// path, which may be null.
			BaseCommentVo comment = new BaseCommentVo(FBCommon.getCurrentUserId(), DiaryUtils.trim(etComment.getText().toString()));
			comment.setStk(stickerPath);
			DBUtils.getPageHelper().createCommentChat(mPage, mBaseComment, comment, new SingleItemCallback<BaseCommentVo>() {
				@Override
				public void getItem(BaseCommentVo object) {
					hideProgress();

					// Clearing the text and the sticker here resets the create button through the
					// watcher and setSticker.
					UpdateActionHelper.addRecomment(mDiary.getKey(), true);

					etComment.setText(null);
					setSticker(null);
					// The adapter re-sorts on add, so the scroll targets the last position, which
					// assumes the new reply sorts last.
					mReCommentAdapter.add(object);
					mBaseComment.getChats().put(object.getKey(), comment);
					rvComments.scrollToPosition(mReCommentAdapter.getItemCount() - 1);
					// Every writer cached by the adapter, which includes the page owner and the
					// current user, gets a reply notification.
					Collection<UserPreviewVo> broadcastUsers = mReCommentAdapter.getAllInvolvedUsers();
					for (UserPreviewVo user : broadcastUsers) {
						CloudMessageHelper.sendLeaveReCommentMessage(user, mDiary, mPage, mBaseComment, comment);
					}
				}

				@Override
				public void onException(Exception e) {
					super.onException(e);
					hideProgress();
					// A failed create is treated as the parent comment having been deleted, so the
					// screen is left.
					showToastBottom(R.string.comments_chat_message_error_deleted_parent);
					onBackPressed();
				}
			});
		});
	}

	private void loadCommentChats() {
		// Each add re-sorts and redraws, so loading n replies sorts n times; the refresh spinner
		// is stopped once they are all in.
		for (BaseCommentVo baseCommentVo : mBaseComment.getChats().values()) {
			mReCommentAdapter.add(baseCommentVo);
		}
		swipeRefreshLayout.setRefreshing(false);
	}

	private void reloadBaseComment() {
		// clear empties only the replies; the header stays because the adapter still holds the
		// parent comment.
		mReCommentAdapter.clear();
		DBUtils.getPageHelper().reloadComment(mPage, mBaseComment, new SingleItemCallback<CommentVo>() {
			@Override
			public void invalidResult(String message) {
				// A reload the helper reports as invalid closes the screen without setting a
				// result.
				finish();
			}

			@Override
			public void getItem(CommentVo previewVo) {
				// The reloaded comment replaces both this field and the adapter header before its
				// replies are loaded.
				mBaseComment = previewVo;
				mReCommentAdapter.updateBaseComment(previewVo);
				loadCommentChats();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		if(data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_UPDATE_RE_COMMENTS:
					// Only a non-null edited reply is processed; a missing extra ends handling for
					// this request.
					final BaseCommentVo baseCommentVo = (BaseCommentVo) data.getSerializableExtra(EXTRA_KEY_OBJECT_COMMENT);
					if(baseCommentVo == null) return;

					DBUtils.getPageHelper().updateCommentChat(mPage, mBaseComment, baseCommentVo, new SingleItemCallback<BaseCommentVo>() {
						@Override
						public void getItem(BaseCommentVo object) {
							// On success the server's copy replaces the row and the entry in the
							// parent's chats map.
							mReCommentAdapter.updateItem(object);
							mBaseComment.getChats().put(object.getKey(), object);
						}

						@Override
						public void onException(Exception e) {
							super.onException(e);
							// Only NoItemException shows the deleted-parent toast, but every
							// failure leaves the screen.
							if(e instanceof NoItemException) {
								showToastBottom(R.string.comments_chat_message_error_deleted_parent);
							}
							onBackPressed();
						}
					});

					// The edited copy is put into the adapter here as well, separately from the
					// server callback.
					mReCommentAdapter.updateItem(baseCommentVo);

					break;
				case REQUEST_CODE_SELECT_STICKER:
					// The sticker is used only when the extra under this key is a StoreStickerVo;
					// its image path is then shown and stored.
					Serializable extra = data.getSerializableExtra("result_extra_key_object_sticker");
					if(extra instanceof StoreStickerVo) {
						setSticker(((StoreStickerVo) extra).getImagePath());
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Unsent text or a chosen sticker triggers a confirm dialog instead of leaving.
		if(isWriteInProgress()) {
			showCancelConfirmDialog();
		} else {
			// The adapter count includes the header, so 3 chats in the map match 4 rows; with 5
			// rows the map is rebuilt from positions 1 to 4, skipping the header at 0.
			boolean chatDiff = mBaseComment.getChatsCount() + 1 != mReCommentAdapter.getItemCount();
			if (chatDiff) {
				Map<String, BaseCommentVo> chats = new HashMap<>();
				for (int i = 1; i < mReCommentAdapter.getItemCount(); i++) {
					BaseCommentVo vo = mReCommentAdapter.getItem(i);
					chats.put(vo.getKey(), vo);
				}
				mBaseComment.setChats(chats);
			}

			Intent resultIntent = ExtraUtils.resultIntent();
			// The result comment goes through the ExtraUtils singleton, like the inputs in
			// makeIntent.
			ExtraUtils.getInstance().clear().putExtra(EXTRA_KEY_OBJECT_COMMENT, mBaseComment);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Pairs with the enter animation set in onCreate, so any path that finishes slides out to
		// the right.
		overridePendingTransition(R.anim.hold, R.anim.exit_to_right);
	}

	final void setSticker(String path) {
		stickerPath = path;
		// The sticker panel is shown only when a path is given and StorageHelper.cacheImage
		// reports success; a null path hides it and clears the stored path.
		if(path != null && StorageHelper.cacheImage(ivSticker, stickerPath)) {
			layoutSticker.setVisibility(View.VISIBLE);
		} else {
			layoutSticker.setVisibility(View.GONE);
		}

		// The create button is enabled when either a sticker path or comment text is present.
		btnCreate.setEnabled(isWriteInProgress());
	}

	private boolean isWriteInProgress() {
		TLog.d(0, "isWriteInProgress", DiaryUtils.isFilled(stickerPath), DiaryUtils.isFilled(etComment));
		return DiaryUtils.isFilled(stickerPath) || DiaryUtils.isFilled(etComment);
	}

	@Override
	protected String getScreenName() {
		return "page_comment_chat_list";
	}
}
