/*
 * Lets the user change an existing comment's text and sticker, then returns the edited comment to
 * the caller. onCreate reads the comment from the intent, fills the text box and shows its
 * sticker. The sticker can be replaced through a picker screen or removed. Done and back both
 * depend on isWriteInProgress: done returns the comment with RESULT_OK only when something
 * changed, otherwise RESULT_CANCELED, and back with changes asks for confirmation instead of
 * leaving.
 */
package kr.co.tordetor.threelinediary.diaries.diary.comments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.Serializable;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.BaseCommentVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.tabs.write.SelectStickerActivity;

public class EditCommentActivity extends TLDBaseActivity {
	public static final String EXTRA_KEY_OBJECT_COMMENT = "extra_key_object_comment";
	private static final int REQUEST_CODE_SELECT_STICKER = 2001;

	private View btnCancel;
	private EditText etComment;
	private View btnAddSticker;
	private View btnDone;

	private View layoutSticker;
	private ImageView ivSticker;
	private View btnDeleteSticker;

	/**
	 * Comment being edited, read from the launching intent; its fields are overwritten only when
	 * done is pressed with a change.
	 */
	private BaseCommentVo target;

	/**
	 * Sticker chosen on screen: it starts as the comment's own, becomes null when removed, and is
	 * compared with the saved one to detect changes.
	 */
	private String stickerPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_comments);

		// The caller must pass the comment under EXTRA_KEY_OBJECT_COMMENT; without it, the views,
		// listeners and text are left unset.
		if (null == (target = (BaseCommentVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_COMMENT)))
			return;

		initLayout();
		setListener();
		etComment.setText(target.getContents());
		etComment.setSelection(etComment.length());
		// This also sets stickerPath to the saved sticker, so an untouched sticker does not count
		// as a change.
		setSticker(target.getStk());
	}

	private void initLayout() {
		setSystemFont(findViewById(R.id.activity_root));

		btnCancel = findViewById(R.id.act_edit_comment_btn_cancel);
		btnAddSticker = findViewById(R.id.act_edit_comment_btn_sticker);
		btnDone = findViewById(R.id.act_edit_comment_btn_done);

		layoutSticker = findViewById(R.id.act_edit_comment_layout_sticker);
		ivSticker = (ImageView) findViewById(R.id.act_edit_comment_iv_sticker);
		btnDeleteSticker = findViewById(R.id.act_edit_comment_btn_delete_sticker);

		etComment = (EditText) findViewById(R.id.act_edit_comment_et_edittext);
	}

	private void setListener() {
		btnCancel.setOnClickListener(v -> onBackPressed());
		btnAddSticker.setOnClickListener(v -> callActivityForResult(SelectStickerActivity.class, REQUEST_CODE_SELECT_STICKER));

		etComment.addTextChangedListener(new LineLimitTextWatcher(etComment, 20, () -> {}));
		btnDeleteSticker.setOnClickListener(v -> setSticker(null));
		btnDone.setOnClickListener(v -> {
			Intent intent;
			if (this.isWriteInProgress()) {
				String contents = DiaryUtils.trim(etComment.getText().toString());
				TLog.d(0, "Edit1Comment", new Object[]{"Changed!", "lock", target.isLock(), "stk", target.getStk(), stickerPath, "\t", "content", target.getContents(), contents});
				intent = ExtraUtils.resultIntent();
				// The received comment is updated in place and returned, so fields other than the
				// sticker and contents keep their original values.
				target.setStk(stickerPath);
				target.setContents(contents);

				intent.putExtra(EXTRA_KEY_OBJECT_COMMENT, target);
				setResult(Activity.RESULT_OK, intent);
			} else {
				TLog.d(0, "EditComment", new Object[]{"NO Change!"});
				setResult(Activity.RESULT_CANCELED);
			}
			finish();
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful sticker pick that carries data is handled; every other result goes
		// straight to the superclass.
		if (null != data && Activity.RESULT_OK == resultCode && REQUEST_CODE_SELECT_STICKER == requestCode) {
			Serializable serializable = data.getSerializableExtra("result_extra_key_object_sticker");
			if (serializable instanceof StoreStickerVo)
				setSticker(((StoreStickerVo) serializable).getImagePath());
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When there are pending changes, back opens a confirmation dialog instead of closing; the
		// cancel button also routes here.
		if (this.isWriteInProgress()) {
			showCancelConfirmDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void setSticker(String stickerPath) {
		this.stickerPath = stickerPath;

		// The path is kept even when caching fails; the sticker area is shown only when a non-null
		// path loads into the image view.
		if (null != stickerPath && StorageHelper.cacheImage(ivSticker, stickerPath))
			layoutSticker.setVisibility(View.VISIBLE);
		else
			layoutSticker.setVisibility(View.GONE);
	}

	/**
	 * True when a non-empty sticker path differs from the saved one, when the saved sticker is
	 * removed while the text stays filled, or when non-empty text differs from the saved contents.
	 * Emptying the text alone does not count, so a comment is never left empty. The
	 * raw text is compared, while done saves the trimmed text.
	 */
	private boolean isWriteInProgress() {
		TLog.d(0, "isWriteInProgress", new Object[]{"stk", target.getStk(), this.stickerPath, DiaryUtils.isFilled(this.stickerPath) && !String.valueOf(this.stickerPath).equals(target.getStk())});
		TLog.d(0, "isWriteInProgress", new Object[]{"content", target.getContents(), etComment.getText().toString(), DiaryUtils.isFilled(etComment) && !etComment.getText().toString().equals(target.getContents())});

		// && binds tighter than ||, so the sticker part reads as (new sticker filled, or saved
		// sticker filled and text filled) and the paths differ. Example: saved sticker "a",
		// sticker removed, text "hi": stickerPath is null, "null".equals("a") is false, so the
		// result is true.
		return ((DiaryUtils.isFilled(this.stickerPath) || DiaryUtils.isFilled(target.getStk()) && DiaryUtils.isFilled(etComment)) && !String.valueOf(this.stickerPath).equals(target.getStk())) || (DiaryUtils.isFilled(etComment) && !etComment.getText().toString().equals(target.getContents()));
	}

	@Override
	protected String getScreenName() {
		return "edit_page_comment";
	}
}
