/*
 * Builds the screen that creates a new diary book or edits an existing one, choosing between the
 * two from whether a diary object arrived in the launching intent. onCreate wires the views and
 * calls initValues, which binds mEditingDiary, the shared selectedTagList and the title, button
 * and switch state. Tag pickers, image pickers and the shared-diary settings screen are started
 * for a result, and onActivityResult writes their answers back into mEditingDiary and the view.
 * The done button checks tags, title and cover, then either opens the shared settings screen (new
 * shared diary) or calls uploadDiaryBook. uploadDiaryBook uploads the cover if needed, then
 * finishUpload saves the diary, returns it as the result and closes the screen.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBgColorVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.complaint.ComplaintRequestReviewActivity;
import kr.co.tordetor.threelinediary.photoedit.IFImageItem;
import kr.co.tordetor.threelinediary.photoedit.SelectGalleryImageActivity;
import kr.co.tordetor.threelinediary.photoedit.SelectLocalImageActivity;
import kr.co.tordetor.threelinediary.photoedit.UploadImage;

public class NewDiaryActivity extends TLDBaseActivity {


    /**
     * Extra holding the DiaryBookVo to edit; its presence in onCreate puts the screen in edit
     * mode.
     */
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";

    /**
     * Result extra under which finishUpload returns the saved diary; getResultDiary reads it back
     * with the same literal, so the two must stay equal.
     */
    public static final String RESULT_KEY_OBJECT_DIARY = "result_extra_key_object_diary";

        /**
         * 생성할 다이어리 타입 정보를 전달하는 extra key
         */
        public static final String EXTRA_KEY_INT_CREATE_TARGET_DIARY_TYPE = "extra_key_int_new_diary_type";

        /**
         * Request codes sent to startActivityForResult; onActivityResult switches on them, so each
         * must be distinct from the others, including REQUEST_CODE_CONFIG_SHARED_DIARY further
         * down.
         */
        private static final int REQUEST_CODE_SELECT_LIFETAG = 1000;
        private static final int REQUEST_CODE_SELECT_TOPIC_TAG = 1001;


        private static final int REQUEST_CODE_SELECT_MAIN_TAG = 1002;

        private static final int REQUEST_TAKE_PHOTO = 2001;
        private static final int REQUEST_CODE_SELECT_PHOTO = 2002;

        /**
         * Returns null because onCreate reports the screen name itself through markScreenName once
         * it knows whether this is an edit, a shared create or a plain create.
         */
        @Override
        protected String getScreenName() {
            return null;
        }

        /**
         * 결과 값을 가져오는 함수이며 결과 값은
         * RESULT_KEY_OBJECT_DIARY extra key 이름으로 DiaryBookVo 가 전달된다.
         */
        public static DiaryBookVo getResultDiary(Intent data) {
            // Throws a ClassCastException if the extra holds something other than a DiaryBookVo;
            // returns null if the key is absent.
            return (DiaryBookVo) data.getSerializableExtra("result_extra_key_object_diary");
        }

        /**
         * create일경우: 새로 생성한 DiaryBookVo
         * Edit일경우: 수정할 다이어리 정보
         */
        DiaryBookVo mEditingDiary;

        /**
         * btnNext is shown instead of btnDone only when a new shared diary is being created, and
         * its visibility later decides whether done opens settings or uploads.
         */
        private View btnDone, btnNext;

        private TextView tvActivityTitle;
        private ImageView btnBack;

        /**
         * Cover picked in this session; null means the diary keeps its existing cover (edit) or
         * has none yet (create), and getType() selects local photo (0), store image (1) or colour
         * (2).
         */
        private IFImageItem imageItem;
        private ImageView ivNewDiaryCover;
        private EditText etDiaryTitle;
        private TextView tvDiaryTitlePostfix;
        private TextView tvAbout;
        private View swDiaryPublic;
        private View btnFitImage;
        private View vBubbleHelp;

        /**
         * True when a diary arrived in the intent; decides update versus create, the confirm rules
         * on back, and whether a cover is mandatory.
         */
        private boolean mIsEditingMode;
        /**
         * Decoded local photo, set only for image type 0; it is recycled before each replacement
         * and in onDestroy, and its presence drives both the back confirmation and the storage
         * upload branch.
         */
        private Bitmap mCoverBitmap;

        /**
         * Same list object as mEditingDiary's tags after initValues, replaced by each picker
         * result and written back with setTags before saving.
         */
        private List<String> selectedTagList;

        /**
         * 주제 태그 저장용
         */
        private String selectedMainTag;


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_new_diary);

            // initLayout must run before initValues because initValues writes into the views it
            // looks up.
            initLayout();

            final DiaryBookVo fromList = (DiaryBookVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_DIARY);
            if (fromList != null) {
                markScreenName("edit_diary");
                mIsEditingMode = true;
                initValues(fromList);
            } else {
                mIsEditingMode = false;
                // Missing extra defaults to 0, which falls into the plain personal-diary branch.
                final int target_type = getIntent().getIntExtra(EXTRA_KEY_INT_CREATE_TARGET_DIARY_TYPE, 0);

                switch (target_type) {
                    case 4:     // 공유 다이어리
                        markScreenName("create_diary_shared");
                        initValues(new DiarySharedVo());
                        // The topic tag is picked before anything else; if that picker ends
                        // without RESULT_OK, onActivityResult finishes this screen and the
                        // creation is abandoned.
                        callSelectMainTagActivity(false);
                        // 주제태그에 대한 정보를 제공하기 위한 말풍선 실행
                        showBubbleHelpTopicTag();
                        break;
                    default:
                        markScreenName("create_diary");
                        initValues(new DiaryBookVo());
                        break;
                }
            }
        }

        /**
         * Releases the decoded cover so its pixel memory is freed as soon as the screen is gone.
         */
        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mCoverBitmap != null) {
                mCoverBitmap.recycle();
                mCoverBitmap = null;
            }
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every cancelled or failed result is ignored, except a cancelled topic-tag pick,
            // which closes the whole screen.
            if (Activity.RESULT_OK != resultCode) {
                // SelectMainTagActivity 에서 성공적으로 끝나지 않은 경우 ( back 버튼을 눌러서 끝난 경우 ) 에는 다이어리 만들기를 취소
                if (REQUEST_CODE_SELECT_MAIN_TAG == requestCode) {

                    finish();

                }
                return;
            }

            switch (requestCode) {
                case REQUEST_CODE_SELECT_LIFETAG:
                    if (data != null) {
                        // The two tag pickers answer under different extra keys, matching the keys
                        // used when each was started.
                        selectedTagList = data.getStringArrayListExtra("extra_key_lifetag_list");
                        mEditingDiary.setTags(selectedTagList);
                        updateAboutTagText();
                    }
                    break;
                case REQUEST_CODE_SELECT_TOPIC_TAG:
                    if (data != null) {
                        selectedTagList = data.getStringArrayListExtra("extra_key_tag_list");
                        mEditingDiary.setTags(selectedTagList);
                        updateAboutTagText();
                    }
                    break;
                case REQUEST_CODE_SELECT_MAIN_TAG:
                    if (data != null) {

                        // 이전 주제 태그의 값이 존재한다면 리스트에서 삭제한다.
                        if (DiaryUtils.isFilled(selectedMainTag)) {
                            // Removing the old topic tag first keeps exactly one topic tag in
                            // front. Example: [a, T1, b] with old T1 and new T2 becomes [a, b],
                            // then [T2, a, b]; if T2 was already in [a, T2], it becomes [T2, a].
                            selectedTagList.remove(selectedMainTag);
                            selectedMainTag = null;
                        }

                        //신규 주제 태그의 값을 받아오고 첫번째에 추가 한다.
                        selectedMainTag = SelectMainTagActivity.getResultTopicTag(data);
                        if (DiaryUtils.isFilled(selectedMainTag)) {
                            selectedTagList.remove(selectedMainTag);
                            selectedTagList.add(0, selectedMainTag);
                        }

                        mEditingDiary.setTags(selectedTagList);
                        updateAboutTagText();
                    }
                    break;
                case REQUEST_TAKE_PHOTO:
                    // A camera capture is not used directly; its file is handed to the local image
                    // picker, whose result comes back as REQUEST_CODE_SELECT_PHOTO.
                    callSelectLocalImageActivity(getCaptureImageFile());
                    break;
                case REQUEST_CODE_SELECT_PHOTO:
                    // The old bitmap is dropped before the new item is read; updateCoverImageView
                    // decodes a fresh one only for a type 0 item.
                    if (mCoverBitmap != null) {
                        mCoverBitmap.recycle();
                        mCoverBitmap = null;
                    }

                    if (data != null) {
                        imageItem = (IFImageItem) data.getSerializableExtra("result_extra_key_image_item");
                        updateCoverImageView();
                    }
                    break;
                case REQUEST_CODE_CONFIG_SHARED_DIARY:
                    // 설정 값을 받아 서버로 전달한다.
                    if (data != null && mEditingDiary instanceof DiarySharedVo) {
                        // Settings chosen for a new shared diary are copied onto it and the upload
                        // starts from here, because the done button deferred uploading to this
                        // result.
                        mEditingDiary.setLock(ConfigSharedDiaryActivity.getResultIsLock(data));
                        ((DiarySharedVo) mEditingDiary).setOpenRequest(ConfigSharedDiaryActivity.getResultIsOpenRequest(data));
                        ((DiarySharedVo) mEditingDiary).setPageOrder(ConfigSharedDiaryActivity.getResultPageOrder(data));
                        uploadDiaryBook(mEditingDiary);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressed() {

            // Back has three outcomes: a new shared diary goes back to the topic tag picker,
            // unsaved changes ask for confirmation, and anything else closes normally.
            String title = etDiaryTitle.getText().toString();

            // 공유 다이어리 신규 생성 시에는 제목이나 이미지 존재 여부와 관계없이 SelectMainTagActivity 로 복귀
            if (!mIsEditingMode && mEditingDiary instanceof DiarySharedVo) {
                // hasChanged tells the topic picker whether a title or photo has been entered,
                // e.g. a typed title gives true, an empty title with no photo gives false.
                callSelectMainTagActivity(DiaryUtils.isFilled(title) || mCoverBitmap != null);

            // 3줄일기 제목이 있거나 설정한 이미지가 있는 경우 이전 작성 진행중에 따라 취소 여부 확인 다이얼로그 표시
            } else if ( (DiaryUtils.isFilled(title) && !title.equals(mEditingDiary.getRaw())) || mCoverBitmap != null) {
                showCancelConfirmDialog();

            } else {
                super.onBackPressed();
            }
        }

        private void showBubbleHelpTopicTag() {
            // The preference is set before the bubble is shown, so the hint appears at most once
            // per install for this key.
            if ( vBubbleHelp != null && PreferenceUtils.NOTICE_POPUP.isBubbleHelpNotShown( this, "NewTopicDiaryTopicTagArea" ) ) {
                PreferenceUtils.NOTICE_POPUP.setBubbleHelpShown( this, "NewTopicDiaryTopicTagArea", true );
                vBubbleHelp.setVisibility(View.VISIBLE);
                vBubbleHelp.setOnClickListener(v -> DiaryUtils.hideBubbleHelp(vBubbleHelp));
            }
        }

        private void callSelectMainTagActivity( boolean hasChanged ) {
            Intent intent = makeIntent(SelectMainTagActivity.class);
            // Tags are copied into a new ArrayList so the extra is an ArrayList whatever List type
            // the field holds, and the picker's edits do not touch this screen's list.
            intent.putExtra("extra_key_topictag_list", new ArrayList<String>(selectedTagList) );
            intent.putExtra("extra_key_has_changed", hasChanged );
            startActivityForResult(intent, REQUEST_CODE_SELECT_MAIN_TAG);
        }

        private void callSelectTagsActivity() {
            Intent intent = makeIntent(SelectTagListActivity.class);
            intent.putExtra("extra_key_tag_list", new ArrayList<String>(selectedTagList) );
            startActivityForResult(intent, REQUEST_CODE_SELECT_TOPIC_TAG);
        }

        private void callSelectLifetagActivity() {
            Intent intent = makeIntent(SelectLifetagActivity.class);
            intent.putExtra("extra_key_lifetag_list", new ArrayList<String>(selectedTagList) );
            startActivityForResult(intent, REQUEST_CODE_SELECT_LIFETAG);
        }

        private static final int REQUEST_CODE_CONFIG_SHARED_DIARY = 3001;
        /**
         * Only shared diaries have settings; for any other type this does nothing, and the done
         * flow only reaches here when btnNext is visible, which is only for shared creates.
         */
        private void callConfigSharedDiaryActivity() {
            if (mEditingDiary instanceof DiarySharedVo) {
                Intent intent = makeIntent(ConfigSharedDiaryActivity.class);
                    intent.putExtra("extra_key_boolean_is_lock", mEditingDiary.isLock());
                intent.putExtra("extra_key_boolean_is_open_request", ((DiarySharedVo) mEditingDiary).isOpenRequest());
                    intent.putExtra("extra_key_int_page_order", ((DiarySharedVo) mEditingDiary).getPageOrder());
                startActivityForResult(intent, REQUEST_CODE_CONFIG_SHARED_DIARY);
            }
        }

        private void initLayout() {
            tvActivityTitle = findViewById(R.id.act_new_diary_tv_page_title);
            btnBack = findViewById(R.id.act_new_diary_btn_back);
            btnDone = findViewById(R.id.act_new_diary_btn_done);
            btnNext = findViewById(R.id.act_new_diary_btn_next);
            ivNewDiaryCover = findViewById(R.id.act_new_diary_iv_cover_image);
            etDiaryTitle = findViewById(R.id.act_new_diary_et_diary_title);
            tvDiaryTitlePostfix = findViewById(R.id.act_new_diary_et_diary_title_postfix);
            tvAbout = findViewById(R.id.act_new_diary_tv_name_of_life);
            swDiaryPublic = findViewById(R.id.act_new_diary_sw_public_diary);
            btnFitImage = findViewById(R.id.act_new_diary_iv_icon_fit);
            vBubbleHelp = findViewById(R.id.act_new_diary_layout_bg_bubble_help);

            // Applies the diary font to the whole layout, then switches the page title and the
            // help bubble back to the system font.
            setDiaryFont(findViewById(R.id.activity_root));
            setSystemFont(tvActivityTitle, vBubbleHelp);

            initListener();
        }

        private void initValues(DiaryBookVo editing) {
            // Clears any picked cover so the view falls back to the diary's stored cover.
            mCoverBitmap = null;
            imageItem = null;

            mEditingDiary = editing;

            // The field and the diary now share one list, so in-place removals in onActivityResult
            // also change the diary until setTags replaces it.
            selectedTagList = editing.getTags();

            // The switch is selected when the diary is public, i.e. not locked; the done handler
            // inverts it back into setLock.
            swDiaryPublic.setSelected(!editing.isLock());
            if (mEditingDiary instanceof DiarySharedVo) {
                tvDiaryTitlePostfix.setText(R.string.diary_title_postfix_together);
                // Shared diaries hide the public switch; their lock value is set on the settings
                // screen instead.
                swDiaryPublic.setVisibility(View.GONE);

            } else {
                tvDiaryTitlePostfix.setText(R.string.diary_title_postfix);
                swDiaryPublic.setVisibility(View.VISIBLE);
            }

            if (mIsEditingMode) {
                tvActivityTitle.setText(R.string.diary_menu_title_edit_diary);
                // Edit mode shows the raw text the user typed, not the processed title, and puts
                // the cursor at its end.
                etDiaryTitle.setText(editing.getRaw());
                etDiaryTitle.setSelection(etDiaryTitle.length());
            } else {
                // New diaries take the device language code; edited ones keep the one they were
                // saved with.
                mEditingDiary.setLangCode(FBCommon.Langcode.getDeviceLangCode());

                tvActivityTitle.setText(R.string.new_diary_header_bar_title);

                etDiaryTitle.setText(null);
            }

            // 생성 페이지 이면서 다이어리가 공유 ( Shared ) 일 경우 생성 버튼 대신 다음 버튼을 Layout에 적용 한뒤, 다음 버튼이 설정 UI가 나오도록 설정한다.
            if (!mIsEditingMode && mEditingDiary instanceof DiarySharedVo) {
                btnDone.setVisibility(View.GONE);
                btnNext.setVisibility(View.VISIBLE);
            } else {
                btnNext.setVisibility(View.GONE);
                btnDone.setVisibility(View.VISIBLE);
            }
            updateAboutTagText();
            updateCoverImageView();
        }

        private void initListener() {
            btnBack.setOnClickListener(v -> {
                onBackPressed();
            });

            // Next reuses the done handler so the same checks run; the branch at the end of that
            // handler picks settings over upload.
            btnNext.setOnClickListener(v -> btnDone.performClick());

            btnDone.setOnClickListener(v -> {
                if (mEditingDiary == null) return;

                // Checks run in order tags, title, cover, stopping at the first failure; a missing
                // tag also opens the right tag picker through tvAbout's click handler.
                if (DiaryUtils.isEmpty(selectedTagList)) {
                    showToastCenter(R.string.new_diary_empty_new_category);
                    tvAbout.performClick();
                    return;
                }

                final String title = DiaryUtils.trim(etDiaryTitle.getText().toString());
                if (DiaryUtils.isEmpty(title)) {
                    showToastCenter(R.string.new_diary_empty_title);
                    return;
                }

                // A cover is required only when creating; an edit without a new pick keeps the
                // stored cover.
                if (!mIsEditingMode && imageItem == null) {
                    showToastCenter(R.string.new_diary_empty_cover);
                    return;
                }

                mEditingDiary.setLock(!swDiaryPublic.isSelected());
                //최초로 등록하는 경우 고유 Key값을 부여한다.
                if (DiaryUtils.isEmpty(mEditingDiary.getKey())) {
                    mEditingDiary.setKey(DBUtils.getDiaryHelper().generateNewDiaryId());
                }
                if (DiaryUtils.isEmpty(mEditingDiary.getWriter())) {
                    mEditingDiary.setWriter(FBCommon.getCurrentUserId());
                }

                mEditingDiary.setTags(selectedTagList);
                // 키보드 개행문자에 대한 처리 진행
                DiaryUtils.processCRLF(etDiaryTitle, true, lines -> {
                    StringBuilder pray = null;

                    for ( String line : lines ) {
                        if ( pray == null ) pray = new StringBuilder();
                        else pray.append("\n");
                        pray.append(line);
                    }

                    if ( pray != null ) {
                        mEditingDiary.setRaw(title);
                        mEditingDiary.setTitle(DiaryUtils.trimEnd(pray.toString()));
                    } else {
                        mEditingDiary.setRaw(null);
                        mEditingDiary.setTitle(title);
                    }

                    // 생성 페이지 이면서 다이어리가 공유 ( Shared ) 일 경우 업로드 대신 설정값을 설정 하는 창을 띄운다.
                    if (btnNext.getVisibility() == View.VISIBLE) {
                        callConfigSharedDiaryActivity();
                    } else {
                        uploadDiaryBook(mEditingDiary);
                    }
                });
        });

            ivNewDiaryCover.setOnClickListener(v -> {
                // Dialog positions match the string array order: 0 camera, 1 local photos, 2 image
                // search.
                final ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialog_selection_select_diary_cover)));

                        showSelectDialogSimpleNoTitle(arrayList, (position, value) -> {
                            switch (position) {
                                case 0:     // 카메라로 찍기
                                    checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            final Intent takePictureIntent = createCaptureIntent();
                                            // createCaptureIntent can return null, in which case
                                            // only a toast is shown and no request is started.
                                            if (takePictureIntent != null) {
                                                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                                            } else {
                                                showToastBottom("Camera app is not found.");
                                            }
                                        }
                                    });
                                    break;
                                case 1:     // 사진에서 선택
                                    checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            callSelectLocalImageActivity();
                                        }
                                    });
                                    break;
                                case 2:    // Photo, Gif 검색
                                    callSelectGalleryImageActivity();
                                    break;
                            }
                        });
        });

            tvAbout.setOnClickListener(v -> {
                if (mEditingDiary instanceof DiarySharedVo) {
                    callSelectTagsActivity();
                } else {
                    callSelectLifetagActivity();
                }
        });

            // Tapping the switch changes visibility only for personal diaries that are not under
            // management; a managed diary being edited instead leads to a review request flow and
            // keeps its current setting.
            swDiaryPublic.setOnClickListener(v -> {
                // 공유 다이어리는 공개 설정 변경 불필요
                if (mEditingDiary instanceof DiarySharedVo) {
                    return;

                // 관리 대상 다이어리 수정 시에는 재검토 요청 여부를 확인한다.
                } else if (mIsEditingMode && mEditingDiary.isManaged()) {
                    showProgress();
                    // Progress stays up until the server answers whether this user already asked
                    // for a review of this diary.
                    DBUtils.getDevelopmentHelper().checkAlreadyReviewRequest(mEditingDiary.getKey(), FBCommon.getCurrentUserId(), new ExistCallback() {
                        @Override
                        public void getItem(Boolean exist) {
                            hideProgress();
                            if (exist) {
                                showMessageAlertDialog(R.string.dialog_complaint_request_review_inprogress_title);

                            } else {
                                // The dialog shows the management reason and, on confirm, opens
                                // the review request screen with the diary.
                                showMessageDialog(
                                        R.string.complaint_request_review_title,
                                        getString(R.string.dialog_complaint_request_review_with_reason, mEditingDiary.getManagedReason()),
                                        R.string.dialog_btn_confirm,
                                        (dialog, which) -> {
                                            final Intent intent = makeIntent(ComplaintRequestReviewActivity.class);
                                            intent.putExtra("extra_key_object_diary", mEditingDiary);
                                            startActivity(intent);
                                        }
                                );
                            }
                        }
                    });

                    return;
                }

                // 공개/비공개 설정 토글
                swDiaryPublic.setSelected(!swDiaryPublic.isSelected());
        });

            etDiaryTitle.addTextChangedListener(new LineLimitTextWatcher(etDiaryTitle, 2));

            btnFitImage.setOnClickListener(v -> {
                // Toggles crop on the diary itself; this changes the stored cover's scale type,
                // while a newly picked image uses its own isNoCrop, which uploadDiaryBook copies
                // over this value.
                mEditingDiary.setNoCrop(!mEditingDiary.isNoCrop());
                updateCoverImageView();
        });
        }

        private void updateAboutTagText() {
            DiaryUtils.applyDiaryTagString(tvAbout, mEditingDiary);
        }

        private void uploadDiaryBook(DiaryBookVo diaryBook) {
            // 이미지 업로드 작업 시작

            showProgress(R.string.new_diary_progress_message);
            // With no picked image the diary is saved as is, keeping its stored cover fields.
            if (imageItem == null) {
                finishUpload(diaryBook);

            } else {
                // The picked image's crop setting overrides the diary's own flag before saving.
                diaryBook.setNoCrop(imageItem.isNoCrop());
                // 1: 스토어 이미지
                if (1 == imageItem.getType()) {
                    StoreImageVo vo = (StoreImageVo) imageItem;
                    diaryBook.setCover(vo.getImage());
                    diaryBook.setCover_r(vo.getImageResize());
                    diaryBook.setCover_s(vo.getImageThumb());
                    finishUpload(diaryBook);

                // 2: 배경 색상
                } else if (2 == imageItem.getType()) {
                    // A colour cover stores the colour value in both the full and small cover
                    // fields and clears the resized one.
                    StoreBgColorVo vo = (StoreBgColorVo) imageItem;
                    diaryBook.setCover(vo.getColorValue());
                    diaryBook.setCover_r(null);
                    diaryBook.setCover_s(vo.getColorValue());
                    finishUpload(diaryBook);

                } else if (mCoverBitmap == null) {
                    diaryBook.setCover(null);
                    diaryBook.setCover_r(null);
                    diaryBook.setCover_s(null);
                    finishUpload(diaryBook);

                } else {
                    // One timestamp suffix is shared by the full image and its thumbnail so both
                    // paths carry the same name part.
                    final String dateString = "_" + ServerTime.currentTimeMillis();
                    uploadByteStream(
                            StorageHelper.makeCoverPath(dateString, FBCommon.getCurrentUserId(), diaryBook.getKey()),
                            DiaryUtils.bitmapToByteArray(mCoverBitmap, 1080, 100),
                            new UploadCallback() {
                                @Override
                                public void getItem(String item) {
                                    // The thumbnail upload starts only after the full image
                                    // succeeds, and finishUpload runs only after the thumbnail, so
                                    // the diary is saved with both URLs set.
                                    diaryBook.setCover_r(null);
                                    diaryBook.setCover(item);
                                    diaryBook.setUpdated(ServerTime.currentTimeMillis());
                                    // 성공 후 썸네일 이미지를 저장한다.
                                    uploadByteStream(
                                            StorageHelper.makeCoverThumbPath(dateString, FBCommon.getCurrentUserId(), diaryBook.getKey()),
                                            DiaryUtils.bitmapToByteArray(mCoverBitmap, 360, 90),
                                            new UploadCallback() {
                                                @Override
                                                public void getItem(String item) {
                                                    diaryBook.setCover_s(item);
                                                    finishUpload(diaryBook);
                                                }
                                            });
                                }
                            });
                }
            }
        }

        /**
         * 최종적으로 데이터 업로드 완료
         * 업로드된 데이터를 이 액티비티를 호출한 곳에서도 리프레쉬 할 수 있도록 결과 값을 넘김
         *
         * @param editingDiaryBook 업로드할 다이어리
         */
        private void finishUpload(final DiaryBookVo editingDiaryBook) {
            // Without a current diary user nothing is saved and the screen stays open.
            DiaryUserVo user = FBCommon.getCurrentDiaryUser();
            if (user == null) return;
            if (mIsEditingMode) {
                DBUtils.getDiaryHelper().updateDiary(user, editingDiaryBook);
            } else {
                // Only new diaries get an upload time; updates keep the original one.
                editingDiaryBook.setUploaded(ServerTime.currentTimeMillis());
                DBUtils.getDiaryHelper().createDiary(user, editingDiaryBook);
            }

            // The saved diary is returned under RESULT_KEY_OBJECT_DIARY so the caller can refresh
            // with it through getResultDiary.
            Intent i = ExtraUtils.resultIntent();
            i.putExtra(RESULT_KEY_OBJECT_DIARY, editingDiaryBook);
            setResult(Activity.RESULT_OK, i);
            hideProgress();

            showToastBottom(mIsEditingMode ? R.string.diary_editing_complete_message : R.string.new_diary_complete_message);
            finish();
        }

        /**
         * default 커버 이미지와 캡쳐 / 갤러리 / 색상채움 방법에 따라 이미지 설정이 달라진다.
         */
        private void updateCoverImageView() {
            try {
                // With no picked image, the stored cover is loaded with a default picture as
                // fallback; the fit button appears only for a loaded image cover when the
                // laboratory flag is on.
                if (imageItem == null) {
                    ivNewDiaryCover.setScaleType(mEditingDiary.getScaleType());
                    if (StorageHelper.loadImage(ivNewDiaryCover, mEditingDiary.getCoverResizePath(), mEditingDiary.getCacheSignature(), R.drawable.pic_diary_cover)) {
                        if (StorageHelper.isColorValue(mEditingDiary.getCoverResizePath())) {
                            btnFitImage.setVisibility(View.GONE);
                        } else if (PreferenceUtils.LABORATORY.isActivated("\uae30\uc874 \ub4f1\ub85d \uc774\ubbf8\uc9c0 Crop \ubaa8\ub4dc \ubcc0\uacbd \uae30\ub2a5")) {
                            btnFitImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btnFitImage.setVisibility(View.GONE);
                    }

                } else {
                    // The fit button is hidden first and shown again below only for non-colour
                    // covers under the laboratory flag.
                    btnFitImage.setVisibility(View.GONE);
                    ivNewDiaryCover.setScaleType(DiaryUtils.getScaleType(imageItem.isNoCrop()));

                    switch (imageItem.getType()) {
                        case 0:     // 로컬 사진
                            if (mCoverBitmap != null) {
                                mCoverBitmap.recycle();
                            }
                            // A local photo is decoded from its URI with 1080 passed as the
                            // sampling bound, and the result becomes mCoverBitmap for display and
                            // upload.
                            mCoverBitmap = DiaryUtils.decodeSampledBitmapFromUri(((UploadImage)imageItem).getSelectedImageUri(), 1080);
                            ivNewDiaryCover.setImageBitmap(mCoverBitmap);
                            break;
                        case 1:     // 스토어 이미지
                            StoreImageVo vo = (StoreImageVo) imageItem;
                            StorageHelper.cacheImage(ivNewDiaryCover, vo.getImageResizePath());

                            break;
                        case 2:     // 배경 색상
                            StorageHelper.loadColorValue(ivNewDiaryCover, ((StoreBgColorVo) imageItem).getColorValue());
                            break;
                        default:
                            break;
                    }
                    if (imageItem.getType() == 2) {
                        btnFitImage.setVisibility(View.GONE);
                    } else if (PreferenceUtils.LABORATORY.isActivated("\uae30\uc874 \ub4f1\ub85d \uc774\ubbf8\uc9c0 Crop \ubaa8\ub4dc \ubcc0\uacbd \uae30\ub2a5")) {
                        btnFitImage.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any failure while loading or decoding is only logged, leaving the cover view as
                // it was.
                TLog.e(e);
            }
        }

        /**
         * Opens the local picker without a capture file, for choosing an existing photo.
         */
        final void callSelectLocalImageActivity() {
            callSelectLocalImageActivity(null);
        }

        private void callSelectLocalImageActivity(File captureTaken) {
            Intent intent = makeIntent(SelectLocalImageActivity.class);
            intent.putExtra("extra_key_is_cover_image", 1);
            // Passes the cover view's current height so the picker can size the image to it.
            intent.putExtra("extra_key_int_image_height", ivNewDiaryCover.getHeight());
            intent.putExtra("extra_key_is_cover_image", false);
            intent.putExtra("extra_key_bg_color", "#FAFAFA");

            if (captureTaken != null) {
                // Only a camera result passes its file, so the picker starts from the captured
                // photo.
                intent.putExtra("extra_key_file_capture_taken", captureTaken);
            }

            startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
        }

        private void callSelectGalleryImageActivity() {
            // The search picker gets the same extras as the local picker and returns through the
            // same request code, so onActivityResult handles both alike.
            Intent intent = makeIntent(SelectGalleryImageActivity.class);
            intent.putExtra("extra_key_is_cover_image", 1);
            intent.putExtra("extra_key_int_image_height", ivNewDiaryCover.getHeight());
            intent.putExtra("extra_key_is_cover_image", false);
            intent.putExtra("extra_key_bg_color", "#FAFAFA");

            startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
        }
    }
