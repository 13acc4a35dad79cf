/*
 * Lets the user write a new three-line diary page or edit an existing one, then saves it to
 * Firebase. onCreate reads an optional diary and page from the intent and picks one of three
 * modes: create and choose a diary, create on a given diary, or edit a given page. setDiaryInfo
 * loads the diary's pages into pageMap, grouped by written date, so the date picker can slot the
 * page among same-day pages by adjusting mUploadDateTimeCalendar. Image, sticker, font, footage
 * and background choices come back through onActivityResult and land on mEditingPage, imageItem or
 * mImageBitmap. The done button joins the text lines, uploads any local bitmap as a full image and
 * a thumbnail, then writes the page and returns the diary and page as the activity result.
 */
package kr.co.tordetor.threelinediary.tabs.write;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBHelperPage;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.ui.StickerDrawer;
import kr.co.tordetor.threelinediary.common.ui.dialog.InputPlaceDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreBgColorVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreImageVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.StoreStickerVo;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;
import kr.co.tordetor.threelinediary.photoedit.IFImageItem;
import kr.co.tordetor.threelinediary.photoedit.SelectGalleryImageActivity;
import kr.co.tordetor.threelinediary.photoedit.SelectLocalImageActivity;
import kr.co.tordetor.threelinediary.photoedit.UploadImage;

/**
 * Most state lives in mEditingPage, mDiary and mUploadDateTimeCalendar. The views found in
 * initLayout must exist before any setter that writes to them runs.
 */
public class EditPageActivity extends TLDBaseActivity {

    /**
     * Keys for the diary and page passed in. The RESULT_ keys are the ones finishUpload uses to
     * hand back the saved diary and page.
     */
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";
    public static final String RESULT_KEY_OBJECT_DIARY = "result_extra_key_object_diary";

    public static final String EXTRA_KEY_OBJECT_PAGE = "extra_key_object_page";
    public static final String RESULT_KEY_OBJECT_PAGE = "result_extra_key_object_page";

    /**
     * Request codes for the child screens, which onActivityResult dispatches on. A non-OK result
     * is dropped, except for REQUEST_CODE_NEW_DIARY, where it closes this screen.
     */
    private static final int REQUEST_CODE_NEW_DIARY = 1001;
    private static final int REQUEST_CODE_SELECT_PHOTO = 2002;
    private static final int REQUEST_CODE_SELECT_STICKER = 3006;
    private static final int REQUEST_CODE_SELECT_FONT = 3007;
    private static final int REQUEST_CODE_SELECT_WEATHER_BACKGROUND = 3008;
    private static final int REQUEST_TAKE_PHOTO = 2001;
    private static final int REQUEST_CODE_EDIT_HIDDEN_FOOTAGE = 3005;

    private DBHelperPage dbHelperPage;

    /**
     * True after setEditingPage and false after setNewPage. It decides whether a new page key is
     * generated, whether the new-page analytics and diary cache update run, and whether the edited
     * page is left out of pageMap.
     */
    private boolean isUpdateMode;
    /**
     * Set only by setFixedDiaryInfo. While true, tapping the diary title no longer reopens the
     * diary chooser.
     */
    private boolean isFixedDiary = false;
    /**
     * Bitmap decoded from a locally picked image. It is recycled before being replaced and in
     * onDestroy. When non-null, uploadPage sends it to storage and onBackPressed treats it as an
     * unsaved change.
     */
    private Bitmap mImageBitmap;
    /**
     * Image newly chosen on this screen; null means the page keeps whatever image it already
     * stores. Per the switches below, type 0 is a local upload, 1 a store image and 2 a background
     * colour.
     */
    private IFImageItem imageItem;
    private DiaryBookVo mDiary;
    private PageVo mEditingPage;
    /**
     * The timestamp that is saved as the page's uploaded time. It is shared by the date and time
     * pickers, the same-day ordering logic and the done button.
     */
    private Calendar mUploadDateTimeCalendar;

    private FrameLayout layoutStickers;
    private ImageView ivEditingBackground;
    private EditText etPageContent;
    private View layoutAreaDateNPlace;
    private TextView tvPageUploaded;
    private TextView tvPagePlace;
    private ImageView ivPageImage;
    private View btnDeleteImage;
    private TextView tvCurrentDiaryBook;

    private View layoutActivityRoot;
    private View vChangeDiaryBook;
    private View vCloseBtn;
    private View vCheckBtn;
    private View btnHiddenFootage;
    private View btnFont;
    private View btnTextsize;
    private View btnFitImage;
    // 기본 3줄의 간격을 기준으로 잡고 +5과 같은 간격이 될 수 있도록 함. 이 간격보다 커지면(3줄보다 작아지면) 글자크기를 줄임.
    private SeekBar sbTextsize;

    private static final int COUNT_OF_COVER_PAGE = 1;
    /**
     * Keyed by the date sequence of each page's written date. Each list holds that day's pages in
     * the order the diary fetch delivered them, and excludes the page being edited.
     */
    private SparseArray<ArrayList<PageVo>> pageMap;

    /**
     * Changes only the hour and minute. The date label is not redrawn because it shows the date
     * alone.
     */
    private final TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hourOfDay, minute) -> updateUploadTimeCalendar(hourOfDay, minute);

    /**
     * After a date is picked, checks whether that day already has pages. If it does, it builds a
     * preview list with a placeholder for the current page appended last and lets the user choose
     * an insert position; the callback then moves the upload time between the chosen neighbours.
     */
    private final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, final int year, final int month, final int dayOfMonth) {
            updateUploadDateCalendar(year, month, dayOfMonth);
            final int sequenceWrittenDate = DiaryUtils.makeDateSequence(mUploadDateTimeCalendar);

            // No other pages on that day: keep the picked date with the current time, since
            // nothing needs ordering.
            if (pageMap.indexOfKey(sequenceWrittenDate) < 0) {
                return;
            }

            // Copied so that appending the placeholder does not touch the list stored in pageMap.
            ArrayList<PageVo> orderOfSelectedPages = new ArrayList<>(pageMap.get(sequenceWrittenDate));
            PageVo lastPage = orderOfSelectedPages.get(orderOfSelectedPages.size() - 1);
            PageVo currentPage = new PageVo();

            final String descWritingInfo;
            // In edit mode the placeholder shows a label plus the page's raw text and keeps the
            // real diary id and key. In create mode it shows another label with the key "NEW".
            if (isUpdateMode) {
                descWritingInfo = getString(R.string.write_page_reorder_editing) + mEditingPage.getRaw();
                currentPage.setDiaryId(mEditingPage.getDiaryId());
                currentPage.setKey(mEditingPage.getKey());
            } else {
                descWritingInfo = getString(R.string.write_page_reorder_writing);
                currentPage.setDiaryId(mDiary.getKey());
                currentPage.setKey("NEW");
            }

            currentPage.setContents(descWritingInfo);
            // The placeholder's index is one past the last page of that day.
            currentPage.setPageIndex(lastPage.getPageIndex() + 1);
            long lastPageUploadedTime = lastPage.getUploaded();
            // If the day's last page is later than the picked time, the placeholder goes 1000 ms
            // after it so it shows last. Example: last page at 21:00:00 and picked time 09:00 give
            // 21:00:01.
            if (lastPageUploadedTime > mUploadDateTimeCalendar.getTimeInMillis()) {
                currentPage.setUploaded(lastPageUploadedTime + 1000L);
            } else {
                currentPage.setUploaded(mUploadDateTimeCalendar.getTimeInMillis());
            }

            orderOfSelectedPages.add(currentPage);
            // A negative position means the dialog was cancelled. The list is re-read from pageMap
            // rather than from the preview copy, so positions index existing pages only and a
            // position equal to its size means "after all of them".
            showInsertPageDialog(orderOfSelectedPages, currentPage, (sequenceOrder, insertedPages) -> {
                ArrayList<PageVo> sortedPages = pageMap.get(sequenceWrittenDate);
                if (sequenceOrder < 0 || sortedPages == null) {
                    return;
                }

                // Inserting before the page at sequenceOrder: otherTime is one millisecond before
                // that page.
                if (sequenceOrder < sortedPages.size()) {
                    final long otherTime = sortedPages.get(sequenceOrder).getUploaded() - 1L;
                    // Takes the later of otherTime and midnight of otherTime's day. Example: a
                    // first page at 08:30:00.000 gives 08:29:59.999.
                    if (sequenceOrder == 0) {
                        final Calendar calendarOfTheDay = ServerTime.currentCalendar();
                        // 가장 작은 타임스탬프를 가지도록 한다.
                        calendarOfTheDay.setTimeInMillis(otherTime);
                        calendarOfTheDay.set(Calendar.HOUR_OF_DAY, 0);
                        calendarOfTheDay.set(Calendar.MINUTE, 0);
                        calendarOfTheDay.set(Calendar.SECOND, 0);
                        calendarOfTheDay.set(Calendar.MILLISECOND, 0);
                        mUploadDateTimeCalendar.setTimeInMillis(Math.max(otherTime, calendarOfTheDay.getTimeInMillis()));
                    } else {
                        // Takes the later of otherTime and the preceding page's time. Example:
                        // previous page at 10:00 and next at 12:00 give max(11:59:59.999, 10:00) =
                        // 11:59:59.999, just before the next page.
                        final long nextTime = sortedPages.get(sequenceOrder - 1).getUploaded();
                        mUploadDateTimeCalendar.setTimeInMillis(Math.max(otherTime, nextTime));
                    }

                    // Refreshes the date label from the moved calendar.
                    setUpdatedCalendar(mUploadDateTimeCalendar);

                } else if (sequenceOrder == sortedPages.size()) {
                    // Appending after the last page: one millisecond after it, capped at
                    // 23:59:59.999 of that day. Example: last page at 22:15:00.000 gives
                    // 22:15:00.001.
                    final long otherTime = sortedPages.get(sequenceOrder - 1).getUploaded() + 1L;
                    final Calendar calendarOfTheDay = ServerTime.currentCalendar();
                    // 가장 큰 타임스탬프를 가지도록 한다.
                    calendarOfTheDay.setTimeInMillis(otherTime);
                    calendarOfTheDay.set(Calendar.HOUR_OF_DAY, 23);
                    calendarOfTheDay.set(Calendar.MINUTE, 59);
                    calendarOfTheDay.set(Calendar.SECOND, 59);
                    calendarOfTheDay.set(Calendar.MILLISECOND, 999);
                    mUploadDateTimeCalendar.setTimeInMillis(Math.min(otherTime, calendarOfTheDay.getTimeInMillis()));
                }
            });
        }
    };

    /**
     * Views are bound before the intent is read because setUpdatedCalendar, setDiaryInfo and the
     * page setters all write to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write);
        dbHelperPage = DBUtils.getPageHelper();
        pageMap = new SparseArray<>();

        initLayout();

        Intent intent = getIntent();
        DiaryBookVo intentDiary = (DiaryBookVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_DIARY);
        PageVo intentPage = (PageVo) intent.getSerializableExtra(EXTRA_KEY_OBJECT_PAGE);

        // The starting upload time is the page's stored time when editing, and the current server
        // time otherwise.
        Calendar calendar = intentPage == null ? ServerTime.currentCalendar() : intentPage.getUploadedCalendar();

        setUpdatedCalendar(calendar);
        FBAnalytics.logOpenWriteActivity(this, intentDiary != null, intentPage != null);

        // With no diary passed in, a blank page is prepared and a diary is chosen. That step may
        // pick the only diary, open NewDiaryActivity, or show a chooser.
        if (intentDiary == null) {
            markScreenName("create_page");
            setNewPage();
            showDiarySelectingDialog();

        } else {
            // The diary fetch starts before the page is set. Its callback later reads isUpdateMode
            // and mEditingPage to leave the edited page out of pageMap.
            setFixedDiaryInfo(intentDiary);
            if (intentPage != null) {
                markScreenName("edit_page");
                setEditingPage(intentPage);
            } else {
                markScreenName("create_page_on_diary");
                setNewPage();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Frees the decoded local image's memory when the screen goes away.
        if (mImageBitmap != null) {
            mImageBitmap.recycle();
            mImageBitmap = null;
        }
    }

    /**
     * Chooses a diary from the cached list. With none, it opens NewDiaryActivity, whose result or
     * cancel is handled in onActivityResult. With one, it is taken only if no diary is set yet.
     * With several, a chooser is shown, and dismissing it while no diary is set finishes the
     * screen.
     */
    private void showDiarySelectingDialog() {
        List<DiaryBookVo> diaries = DBUtils.getDiaryHelper().getCachedMyDiaryList(true, true);
        if (diaries.isEmpty()) {
            callActivityForResult(NewDiaryActivity.class, REQUEST_CODE_NEW_DIARY);

        } else if (1 == diaries.size()) {
            if (mDiary == null) {
                setDiaryInfo(diaries.get(0));
            }
        } else {
            showSelectDialogWriteDiary(diaries, mDiary, dialog -> {
                if (mDiary == null) {
                    finish();
                }
            }, this::setDiaryInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling diary creation leaves the screen with no diary to write into, so it closes.
        if (RESULT_OK != resultCode) {
            if (REQUEST_CODE_NEW_DIARY == requestCode) {
                finish();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_NEW_DIARY:
                setDiaryInfo(NewDiaryActivity.getResultDiary(data));
                break;

            case REQUEST_TAKE_PHOTO:
                // A photo from the camera goes through the local image selector together with the
                // capture file.
                callSelectLocalImageActivity(getCaptureImageFile());
                break;

            case REQUEST_CODE_SELECT_PHOTO:
                // Frees the previous bitmap before switching items; updatePageImageView decodes a
                // fresh one if the new item is a local image.
                if (mImageBitmap != null) {
                    mImageBitmap.recycle();
                    mImageBitmap = null;
                }
                imageItem = (IFImageItem) data.getSerializableExtra("result_extra_key_image_item");
                updatePageImageView();
                break;

            case REQUEST_CODE_EDIT_HIDDEN_FOOTAGE:
                final String editedFootage = data.getStringExtra("result_key_edited_footage");
                // The footage text is stored on the page, and the button background shows whether
                // any footage exists.
                mEditingPage.setFootage(editedFootage);
                if (DiaryUtils.isEmpty(editedFootage)) {
                    btnHiddenFootage.setBackground(null);
                } else {
                    btnHiddenFootage.setBackgroundResource(R.drawable.store_sticker_bg);
                }
                break;

            case REQUEST_CODE_SELECT_STICKER:
                StoreStickerVo addedSticker = (StoreStickerVo) data.getSerializableExtra("result_extra_key_object_sticker");
                // Redraws the already saved stickers before adding the new one; the new one is
                // drawn with the isNew flag set.
                initStickers();
                mEditingPage.addSticker(addedSticker);
                addStickerItem(true, addedSticker);
                break;

            case REQUEST_CODE_SELECT_FONT:
                final String selectedFontName = data.getStringExtra("extra_key_font_name");
                // The font goes to the content, date and place views. Setting the text again on
                // the next frame runs it back through the line-limit watcher with the new font's
                // metrics.
                setFont(selectedFontName, etPageContent, tvPageUploaded, tvPagePlace);

                mEditingPage.setFontname(selectedFontName);
                etPageContent.post(() -> etPageContent.setText(etPageContent.getText()));
                break;

            case REQUEST_CODE_SELECT_WEATHER_BACKGROUND:
                // Colours and image picked on the weather background screen are stored on the page
                // and applied at once.
                mEditingPage.setPageFgColor(data.getStringExtra("extra_key_fg_color"));
                mEditingPage.setPageBgColor(data.getStringExtra("extra_key_bg_color"));
                mEditingPage.setPageBgImage(data.getStringExtra("extra_key_bg_image"));
                applyBackground(mEditingPage);
                break;
        }

    }

    /**
     * Asks for confirmation only when the trimmed text is non-empty and differs from the stored
     * raw text, or when a local bitmap was decoded. On a new page any typed text counts; clearing
     * all text counts as unchanged.
     */
    @Override
    public void onBackPressed() {
        final String trimmedContent = DiaryUtils.trim(etPageContent.getText().toString());
        // 내용을 수정한 경우 or 사진을 등록한 경우
        if ((DiaryUtils.isFilled(trimmedContent) && !trimmedContent.equals(mEditingPage.getRaw()))
                || mImageBitmap != null) {
            showCancelConfirmDialog();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * Color.parseColor throws on a string it cannot parse, so the page's foreground and background
     * values must be colour strings.
     */
    private void applyBackground(PageVo pageVo) {
        etPageContent.setTextColor(Color.parseColor(pageVo.getPageFgColor()));
        layoutActivityRoot.setBackgroundColor(Color.parseColor(pageVo.getPageBgColor()));
        StorageHelper.loadThemeImage(ivEditingBackground, pageVo.getPageBgImage());
    }

    /**
     * Keeps the given Calendar object itself rather than a copy, so later set calls change that
     * same object.
     */
    private void setUpdatedCalendar(Calendar updatedCalendar) {
        mUploadDateTimeCalendar = updatedCalendar;
        tvPageUploaded.setText(getUploaded(updatedCalendar));
    }

    /**
     * The month is zero-based, as DatePicker delivers it.
     */
    private void updateUploadDateCalendar(int selectedYear, int selectedMonth, int selectedDay) {
        mUploadDateTimeCalendar.set(Calendar.YEAR, selectedYear);
        mUploadDateTimeCalendar.set(Calendar.MONTH, selectedMonth);
        mUploadDateTimeCalendar.set(Calendar.DAY_OF_MONTH, selectedDay);
        tvPageUploaded.setText(getUploaded(mUploadDateTimeCalendar));
    }

    private void updateUploadTimeCalendar(int hourOfDay, int minute) {
        mUploadDateTimeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mUploadDateTimeCalendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Must run before setListener and before any method that reads these fields.
     */
    private void initLayout() {
        vCloseBtn = findViewById(R.id.act_write_btn_close);
        vCheckBtn = findViewById(R.id.act_write_btn_done);
        tvCurrentDiaryBook = findViewById(R.id.act_write_tv_current_diary_title);

        layoutActivityRoot = findViewById(R.id.activity_root);
        ivEditingBackground = findViewById(R.id.act_write_iv_page_background);
        etPageContent = findViewById(R.id.act_write_et_page_content);
        btnHiddenFootage = findViewById(R.id.act_write_btn_page_footage);
        btnFont = findViewById(R.id.act_write_btn_page_font);
        btnTextsize = findViewById(R.id.act_write_btn_page_textsize);
        layoutAreaDateNPlace = findViewById(R.id.act_write_layout_page_date_n_place);
        sbTextsize = findViewById(R.id.act_write_seekbar_page_textsize);

        tvPageUploaded = findViewById(R.id.act_write_tv_page_uploaded);
        tvPagePlace = findViewById(R.id.act_write_tv_page_place);
        ivPageImage = findViewById(R.id.act_write_iv_page_image);
        layoutStickers = findViewById(R.id.act_write_layout_page_stickers);
        btnDeleteImage = findViewById(R.id.act_write_btn_delete_page_image);
        btnFitImage = findViewById(R.id.act_write_btn_page_image_fit);

        setDiaryFont(tvCurrentDiaryBook);
        setListener();
    }

    /**
     * Starts a blank page with the device language, the device time zone and the user's favourite
     * font, then applies that font and the page's default background.
     */
    private void setNewPage() {
        isUpdateMode = false;
        mEditingPage = new PageVo();
        mEditingPage.setLangCode(FBCommon.Langcode.getDeviceLangCode());
        mEditingPage.setTimezoneId(FBCommon.getDeviceTimezoneId());
        mEditingPage.setFontname(PreferenceUtils.APP_SETTINGS.getFavoriteDiaryFont(this));
        setFont(mEditingPage.getFontname(), etPageContent, tvPageUploaded, tvPagePlace);
        applyBackground(mEditingPage);
    }

    /**
     * Loads an existing page into the editor. A stored text size step of -2, for example, becomes
     * seekbar progress 3.
     */
    private void setEditingPage(PageVo editingPageVo) {
        isUpdateMode = true;
        mEditingPage = editingPageVo;

        // fall back to the contents when no raw text is stored
        if (DiaryUtils.isEmpty(mEditingPage.getRaw())) {
            mEditingPage.setRaw(editingPageVo.getContents());
        }

        // The size is applied directly as well, because setProgress does not notify the listener
        // when the progress value does not change.
        sbTextsize.setProgress(mEditingPage.getContentsTextsize() + 5);
        setFont(editingPageVo.getFontname(), etPageContent, tvPageUploaded, tvPagePlace);
        DiaryUtils.applyTextsizeDimenFromStep(etPageContent, editingPageVo.getContentsTextsize() + 5);

        etPageContent.setText(mEditingPage.getRaw());
        // The line count is only known after layout, so the check is posted. Text that still wraps
        // past three lines drops the seekbar to 0 and shrinks the text to fit three lines.
        etPageContent.post(() -> {
            if (etPageContent.getLineCount() > 3) {
                // 3줄 이상일 시에 가장 작게 줄임.
                sbTextsize.setProgress(0);
                DiaryUtils.adjustTextSizeForLimitedLine(etPageContent, 3);
            }
        });
        // Places the cursor after the last character.
        etPageContent.setSelection(etPageContent.length());

        setUpdatedCalendar(mEditingPage.getUploadedCalendar());

        if (DiaryUtils.isEmpty(editingPageVo.getPlace())) {
            tvPagePlace.setText(null);
        } else {
            try {
                // If formatting fails, the place label keeps its previous text.
                tvPagePlace.setText(getString(R.string.diary_msg_in_place_00, editingPageVo.getPlace()));
            } catch (Exception ignore) {
            }
        }

        updatePageImageView();
        applyBackground(mEditingPage);
        if (DiaryUtils.isEmpty(mEditingPage.getFootage())) {
            btnHiddenFootage.setBackground(null);
        } else {
            btnHiddenFootage.setBackgroundResource(R.drawable.store_sticker_bg);
        }
    }

    private void setListener() {

        // Sticker placement depends on the container width, so stickers are rebuilt once a
        // non-zero width is known and whenever it changes.
        layoutStickers.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right != 0 && oldRight != right) {
                initStickers();
            }
        });

        ((View) tvCurrentDiaryBook.getParent()).setOnClickListener(view -> {
            // Tapping the diary title area reopens the chooser, unless the diary came from the
            // intent.
            hideTextSizeLayout();
            if (!isFixedDiary) {
                showDiarySelectingDialog();
            }
        });

        vCloseBtn.setOnClickListener(view -> onBackPressed());

        // Saving needs a chosen diary and content that is not empty once trailing whitespace is
        // removed.
        vCheckBtn.setOnClickListener(view -> {
            if (mDiary == null) {
                showToastCenter(R.string.write_page_empty_diary);
                return;
            }

            final String trimmedContent = DiaryUtils.trimEnd(etPageContent.getText().toString());
            if (DiaryUtils.isEmpty(trimmedContent)) {
                showToastCenter(R.string.write_page_empty_contents);
                return;
            }

            showProgress(R.string.write_page_progress_message);

            // A new page gets its diary id and a fresh key here, before any upload, because the
            // image storage paths are built from both.
            if (!isUpdateMode) {
                mEditingPage.setDiaryId(mDiary.getKey());
                mEditingPage.setKey(dbHelperPage.getNewPageKey(mEditingPage.getDiaryId()));
            }
            mEditingPage.setWriter(FBCommon.getCurrentUserId());
            // Converts the seekbar position back into the stored step, for example progress 3 to
            // -2.
            mEditingPage.setContentsTextsize(sbTextsize.getProgress() - 5);

            // The processed lines are joined with "\n"; for example ["a", "b"] becomes "a\nb". If
            // no lines come back, raw is cleared and contents takes the trimmed text.
            DiaryUtils.processCRLF(etPageContent, true, linedContent -> {
                StringBuilder cleansedContent = null;
                for (String stringPerLine : linedContent) {
                    if (cleansedContent == null) {
                        cleansedContent = new StringBuilder();
                    } else {
                        cleansedContent.append("\n");
                    }
                    cleansedContent.append(stringPerLine);
                }
                if (cleansedContent != null) {
                    mEditingPage.setRaw(trimmedContent);
                    mEditingPage.setContents(cleansedContent.toString());
                } else {
                    mEditingPage.setRaw(null);
                    mEditingPage.setContents(trimmedContent);
                }
                // The upload time is read from the calendar at save time, so any picker or reorder
                // changes made earlier take effect.
                mEditingPage.setUploaded(mUploadDateTimeCalendar.getTimeInMillis());
                uploadPage(mDiary, mEditingPage);
            });
        });

        // A tap opens a date picker seeded from the current calendar; the date listener may then
        // reorder the page among that day's pages.
        tvPageUploaded.setOnClickListener(view -> {
            hideTextSizeLayout();
            DatePickerDialog datePickerDialog = new DatePickerDialog(EditPageActivity.this,
                    onDateSetListener,
                    mUploadDateTimeCalendar.get(Calendar.YEAR),
                    mUploadDateTimeCalendar.get(Calendar.MONTH),
                    mUploadDateTimeCalendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // A long press opens a 24-hour time picker; returning true consumes the press so the click
        // does not also fire.
        tvPageUploaded.setOnLongClickListener(view -> {
            hideTextSizeLayout();
            new TimePickerDialog(EditPageActivity.this,
                    onTimeSetListener,
                    mUploadDateTimeCalendar.get(Calendar.HOUR_OF_DAY),
                    mUploadDateTimeCalendar.get(Calendar.MINUTE), true)
                    .show();
            return true;
        });

        tvPagePlace.setOnClickListener(view -> {
            hideTextSizeLayout();
            // An empty place clears the label; otherwise the place is shown through a formatted
            // string.
            InputPlaceDialogFragment.build(mEditingPage.getPlace(), inputPlace -> {
                mEditingPage.setPlace(inputPlace);
                if (DiaryUtils.isEmpty(inputPlace)) {
                    tvPagePlace.setText(null);
                } else {
                    try {
                        tvPagePlace.setText(getString(R.string.diary_msg_in_place_00, inputPlace));
                    } catch (Exception ignore) {
                    }
                }
            }).show(getSupportFragmentManager(), "InputPlaceDialogFragment");
        });

        // Keeps the content to at most three lines.
        etPageContent.addTextChangedListener(new LineLimitTextWatcher(etPageContent, 3));

        // Opens the preview screen in "Font" mode with the current text, size, date and place,
        // colours and font. The chosen font comes back under REQUEST_CODE_SELECT_FONT.
        btnFont.setOnClickListener(v -> {
            hideTextSizeLayout();
            Intent i = makeIntent(WriteContentPreviewActivity.class);
            i.putExtra("extra_key_content", etPageContent.getText().toString());
            i.putExtra("extra_key_textsize", etPageContent.getTextSize());
            i.putExtra("extra_key_date_place",
                    DiaryUtils.trim(tvPageUploaded.getText().toString() + " " + tvPagePlace.getText().toString()));
            i.putExtra("extra_key_isExchangeDiary", mDiary instanceof DiarySharedVo);
            i.putExtra("extra_key_fg_color", mEditingPage.getPageFgColor());
            i.putExtra("extra_key_bg_color", mEditingPage.getPageBgColor());
            i.putExtra("extra_key_bg_image", mEditingPage.getPageBgImage());
            i.putExtra("extra_key_font_name", mEditingPage.getFontname());
            i.putExtra("extra_key_service_type", "Font");
            startActivityForResult(i, REQUEST_CODE_SELECT_FONT);
        });

        btnHiddenFootage.setOnClickListener(v -> {
            hideTextSizeLayout();
            Intent i = makeIntent(WriteFootageActivity.class);
            i.putExtra("extra_key_footage", mEditingPage.getFootage());
            i.putExtra("extra_key_font_name", mEditingPage.getFontname());
            startActivityForResult(i, REQUEST_CODE_EDIT_HIDDEN_FOOTAGE);
        });

        // Taps are ignored while the seekbar is animating; each animation clears itself from the
        // seekbar when it ends.
        btnTextsize.setOnClickListener(v -> {
            if (sbTextsize.getAnimation() != null) {
                // animation not finished
                return;
            }
            if (sbTextsize.getVisibility() == View.VISIBLE) {
                hideTextSizeLayout();
            } else {
                showTextSizeLayout();
            }
        });

        sbTextsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Resizes the content live as the seekbar moves.
                DiaryUtils.applyTextsizeDimenFromStep(etPageContent, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resets the selection while dragging starts; at the end the text is set again so
                // the line-limit watcher re-checks it at the new size.
                etPageContent.setSelection(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                etPageContent.setText(etPageContent.getText());
            }
        });

        ivPageImage.setOnClickListener(view -> {
            hideTextSizeLayout();
            // The first options map to camera, local image, gallery and sticker, at indices 0 to 3
            // as in the switch below. The weather background option is added as index 4 only when
            // the laboratory flag named in the call is active.
            List<String> titleList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialog_selection_select_page_image)));
            if (PreferenceUtils.LABORATORY.isActivated("\ud398\uc774\uc9c0 \ub0a0\uc528\ubc30\uacbd \uc0ac\uc6a9")) {
                titleList.add(getString(R.string.btn_text_weather));
            }
            showSelectDialogSimpleNoTitle(titleList, (index, title) -> {
                switch (index) {
                    case 0:
                        // Camera capture needs camera and storage permission; the result arrives
                        // as REQUEST_TAKE_PHOTO.
                        checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                Intent cameraIntent = createCaptureIntent();
                                if (cameraIntent != null) {
                                    startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);

                                } else {
                                    showToastBottom("Camera app is not found.");
                                }
                            }
                        });
                        break;

                    case 1:
                        checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                callSelectLocalImageActivity();
                            }
                        });
                        break;

                    case 2:
                        callSelectGalleryImageActivity();
                        break;

                    case 3:
                        // A page holds at most three stickers; at that limit a message is shown
                        // instead of the sticker screen.
                        if (mEditingPage.getStickers().size() < 3) {
                            callActivityForResult(SelectStickerActivity.class, REQUEST_CODE_SELECT_STICKER);

                        } else {
                            showMessageDialog(getString(R.string.message_stickers_of_page_limit, 3));
                        }
                        break;

                    case 4:
                        Intent i = makeIntent(WriteContentPreviewActivity.class);
                        i.putExtra("extra_key_content", etPageContent.getText().toString());
                        i.putExtra("extra_key_textsize", etPageContent.getTextSize());
                        i.putExtra("extra_key_date_place",
                                DiaryUtils.trim(tvPageUploaded.getText().toString() + " " + tvPagePlace.getText().toString()));
                        i.putExtra("extra_key_isExchangeDiary", mDiary instanceof DiarySharedVo);
                        i.putExtra("extra_key_fg_color", mEditingPage.getPageFgColor());
                        i.putExtra("extra_key_bg_color", mEditingPage.getPageBgColor());
                        i.putExtra("extra_key_bg_image", mEditingPage.getPageBgImage());
                        i.putExtra("extra_key_font_name", mEditingPage.getFontname());
                        i.putExtra("extra_key_service_type", "WeatherBg");
                        startActivityForResult(i, REQUEST_CODE_SELECT_WEATHER_BACKGROUND);
                }
            });
        });

        // Removes every image field and the no-crop flag from the page, refreshes the image view,
        // then hides this button.
        btnDeleteImage.setOnClickListener(view -> {
            hideTextSizeLayout();
            mImageBitmap = null;
            imageItem = null;
            mEditingPage.setImage(null);
            mEditingPage.setImageResize(null);
            mEditingPage.setImageThumb(null);
            mEditingPage.setNoCrop(false);

            updatePageImageView();
            view.setVisibility(View.GONE);
        });

        // Toggles cropping of the stored image; updatePageImageView picks the scale type from the
        // page when no new item is chosen.
        btnFitImage.setOnClickListener(view -> {
            hideTextSizeLayout();
            mEditingPage.setNoCrop(!mEditingPage.isNoCrop());
            updatePageImageView();
        });
    }

    /**
     * Resolves the page's image fields and then saves. With no new item the page is saved
     * unchanged. A store image copies its URLs and a colour stores the colour value as the image.
     * A local item without a bitmap clears the image. Otherwise the full image and then the
     * thumbnail are uploaded before finishUpload runs.
     */
    private void uploadPage(final DiaryBookVo diaryBookVo, final PageVo pageVo) {
        if (imageItem == null) {
            finishUpload(diaryBookVo, pageVo);
            return;
        }

        pageVo.setNoCrop(imageItem.isNoCrop());
        // store image
        if (1 == imageItem.getType()) {
            StoreImageVo imageVo = (StoreImageVo) imageItem;
            pageVo.setImage(imageVo.getImage());
            pageVo.setImageResize(imageVo.getImageResize());
            pageVo.setImageThumb(imageVo.getImageThumb());
            finishUpload(diaryBookVo, pageVo);
            return;
        }

        // background color
        if (2 == imageItem.getType()) {
            StoreBgColorVo bgColorVo = (StoreBgColorVo) imageItem;
            pageVo.setImage(bgColorVo.getColorValue());
            pageVo.setImageResize(null);
            pageVo.setImageThumb(null);
            finishUpload(diaryBookVo, pageVo);
            return;
        }

        if (mImageBitmap == null) {
            pageVo.setImage(null);
            pageVo.setImageResize(null);
            pageVo.setImageThumb(null);
            finishUpload(diaryBookVo, pageVo);
            return;
        }

        // A picked file inside the external cache directory triggers a move of the capture file
        // into the app's image folder under a timestamped name, and the media scanner is told
        // about the new file.
        if (getExternalCacheDir() != null && ((UploadImage) imageItem).getLocalPath().startsWith(getExternalCacheDir().getPath())) {
            File newFile = new File(DiaryUtils.getImageFilePath(), "3LINEDIARY" + DiaryUtils.makeFullTimeStamp(ServerTime.currentTimeMillis()) + ".jpeg");
            getCaptureImageFile().renameTo(newFile);

            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
        }

        // One timestamp suffix is shared by the full and thumbnail paths, so both uploads of one
        // save belong together.
        final String timeStamp = "_" + ServerTime.currentTimeMillis();
        // The thumbnail upload starts only once the full image's URL has arrived, and finishUpload
        // runs only once the thumbnail URL has arrived.
        uploadByteStream(StorageHelper.makePageImagePath(timeStamp, FBCommon.getCurrentUserId(), pageVo.getDiaryId(), pageVo.getKey()),
                DiaryUtils.bitmapToByteArray(mImageBitmap, 1080, 100), new UploadCallback() {
            @Override
            public void getItem(String url) {
                pageVo.setImageResize(null);
                pageVo.setImage(url);
                pageVo.setImageStamp(ServerTime.currentTimeMillis());

                uploadByteStream(StorageHelper.makePageImageThumbPath(timeStamp, FBCommon.getCurrentUserId(), pageVo.getDiaryId(), pageVo.getKey()),
                        DiaryUtils.bitmapToByteArray(mImageBitmap, 360, 60), new UploadCallback() {
                    @Override
                    public void getItem(String thumbUrl) {
                        pageVo.setImageThumb(thumbUrl);
                        finishUpload(diaryBookVo, pageVo);
                    }
                });
            }
        });
    }

    /**
     * Writes the page. On success, a new page is logged and added to the diary cache, the diary
     * and page are returned with RESULT_OK, and the screen closes. On failure only the progress
     * dialog is hidden, so the user can try again.
     */
    private void finishUpload(final DiaryBookVo target, final PageVo pageVo) {
        dbHelperPage.updatePage(pageVo, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference reference) {
                if (!isUpdateMode) {
                    FBAnalytics.logWriteNewPage(EditPageActivity.this, target, pageVo);
                    DBUtils.getDiaryHelper().addPage(target, pageVo);
                }
                TLog.d("finishUpload - " + pageVo.getDiaryId() + ", " + pageVo.getKey() + "  >>  " + target.getLastPage());

                // The updated time is set on the in-memory page after the write, so the page
                // returned to the caller carries it.
                pageVo.setUpdated(ServerTime.currentTimeMillis());
                Intent resultIntent = ExtraUtils.resultIntent();
                resultIntent.putExtra(RESULT_KEY_OBJECT_DIARY, target);
                resultIntent.putExtra(RESULT_KEY_OBJECT_PAGE, pageVo);
                setResult(RESULT_OK, resultIntent);
                showToastBottom(R.string.write_page_complete_message);
                hideProgress();
                finish();
            }

            @Override
            public void onException(Exception e) {
                hideProgress();
            }
        });
    }

    private String getUploaded(Calendar uploadDateTimeCalendar) {
        return DiaryUtils.makeLongDateOnlyString(uploadDateTimeCalendar);
    }

    /**
     * Selects the diary, shows its title in its own font, then fetches its pages to build pageMap.
     * The callback relies on size arriving after every addItem.
     */
    private void setDiaryInfo(DiaryBookVo intentDiary) {
        if(tvCurrentDiaryBook == null) {
            return;
        }
        mDiary = intentDiary;
        setFont(mDiary.getFontname(), tvCurrentDiaryBook);
        tvCurrentDiaryBook.setText(DiaryUtils.getLocaleDiaryTitle(EditPageActivity.this, mDiary));
        ((View) tvCurrentDiaryBook.getParent()).invalidate();

        dbHelperPage.getDiaryPages(mDiary, new MultipleItemCallback<PageVo>() {

            final List<PageVo> pages = new ArrayList<>();

            @Override
            public void size(long size) {
                // If the stored page count differs from the number of pages loaded, the stored
                // count is corrected.
                if (mDiary.getPageNum() != pages.size()) {
                    // fixed pageCount.
                    DBUtils.getDiaryHelper().updatePageCount(mDiary, pages.size());
                }

                // Rebuilds the map from scratch. Indices count the skipped edited page too: for
                // pages A, B (being edited) and C, A gets 1 and C gets 3.
                pageMap.clear();
                for (int i = 0; i < pages.size(); i++) {
                    PageVo item = pages.get(i);
                    if (isUpdateMode && item.equals(mEditingPage)) {
                        // skip this order sequence
                    } else {
                        item.setPageIndex(i + 1);
                        if (pageMap.get(item.getWrittenDate()) == null) {
                            pageMap.put(item.getWrittenDate(), new ArrayList<>());
                        }
                        pageMap.get(item.getWrittenDate()).add(item);
                    }
                }

                // For a new page, if the start date already has a later page, the time is pushed
                // to 1000 ms after that page so the new page sorts last. Example: a page at
                // 23:10:00 and a current time of 23:05 give 23:10:01.
                if (!isUpdateMode) {
                    final int initialSelectedDate = DiaryUtils.makeDateSequence(mUploadDateTimeCalendar);
                    ArrayList<PageVo> todayPages = pageMap.get(initialSelectedDate);
                    if (!DiaryUtils.isEmpty(todayPages)) {
                        TLog.d("updated init!!! - " + mUploadDateTimeCalendar.getTimeInMillis() + "  >> " + initialSelectedDate + " - " + todayPages.size());
                        long lastTime = todayPages.get(todayPages.size() - 1).getUploaded();
                        if (lastTime > mUploadDateTimeCalendar.getTimeInMillis()) {
                            mUploadDateTimeCalendar.setTimeInMillis(lastTime + 1000L);
                            setUpdatedCalendar(mUploadDateTimeCalendar);
                        }
                    }
                }
            }

            @Override
            public void addItem(PageVo item) {
                pages.add(item);
            }
        });
    }

    /**
     * A diary passed in the intent is fixed: reselection is blocked and the title's chooser
     * drawables are removed.
     */
    private void setFixedDiaryInfo(DiaryBookVo intentDiary) {
        setDiaryInfo(intentDiary);
        isFixedDiary = true;
        tvCurrentDiaryBook.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Needs a measured container; the layout listener calls this again once the width is known.
     * Existing sticker views are removed before each rebuild.
     */
    private void initStickers() {
        if (mEditingPage == null || layoutStickers.getWidth() == 0) {
            return;
        }
        layoutStickers.removeAllViews();
        for (StoreStickerVo sticker : mEditingPage.getStickers()) {
            addStickerItem(false, sticker);
        }
    }

    /**
     * The delete callback removes both the sticker's view and the sticker itself from the page.
     */
    private void addStickerItem(boolean isNew, StoreStickerVo sticker) {
        StickerDrawer.create(isNew, getLayoutInflater(), layoutStickers, sticker, (view, deletedSticker) -> {
            layoutStickers.removeView(view);
            mEditingPage.removeSticker(deletedSticker);
        });
    }

    /**
     * Shows either the page's stored image or the newly chosen item, and toggles the delete and
     * fit buttons to match.
     */
    private void updatePageImageView() {
        try {
            if (imageItem == null) {
                // With no new item, the page's resized image path is loaded with a default
                // placeholder. loadImage's result decides whether the delete button shows, and
                // colour values never show the fit button.
                ivPageImage.setScaleType(mEditingPage.getScaleType());
                if (StorageHelper.loadImage(ivPageImage,
                        mEditingPage.getPageResizePath(),
                        mEditingPage.getCacheSignature(),
                        R.drawable.pic_diary_page_image)) {
                    btnDeleteImage.setVisibility(View.VISIBLE);

                    if (StorageHelper.isColorValue(mEditingPage.getPageResizePath())) {
                        btnFitImage.setVisibility(View.GONE);
                    } else {
                        // The fit button appears for stored images only when the laboratory flag
                        // named in the call is active.
                        if (PreferenceUtils.LABORATORY.isActivated("\uae30\uc874 \ub4f1\ub85d \uc774\ubbf8\uc9c0 Crop \ubaa8\ub4dc \ubcc0\uacbd \uae30\ub2a5")) {
                            btnFitImage.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    btnDeleteImage.setVisibility(View.GONE);
                    btnFitImage.setVisibility(View.GONE);
                }

                return;
            }

            // A new item can always be deleted; the fit button is hidden until its type is known.
            btnDeleteImage.setVisibility(View.VISIBLE);
            btnFitImage.setVisibility(View.GONE);

            ivPageImage.setScaleType(DiaryUtils.getScaleType(imageItem.isNoCrop()));

            switch (imageItem.getType()) {
                // local image
                case 0:
                    // A local image is decoded from its URI with 1080 as the size bound, after the
                    // previous bitmap is freed.
                    if (mImageBitmap != null) {
                        mImageBitmap.recycle();
                    }
                    mImageBitmap = DiaryUtils.decodeSampledBitmapFromUri(((UploadImage) imageItem).getSelectedImageUri(), 1080);
                    ivPageImage.setImageBitmap(mImageBitmap);
                    break;

                // store image
                case 1:
                    StoreImageVo storeImageVo = (StoreImageVo) imageItem;
                    StorageHelper.cacheImage(ivPageImage, storeImageVo.getImageResizePath());
                    break;

                // background color
                case 2:
                    StoreBgColorVo storeBgColorVo = (StoreBgColorVo) imageItem;
                    StorageHelper.loadColorValue(ivPageImage, storeBgColorVo.getColorValue());
                    break;
            }

            // A colour cannot be fitted or cropped, so the fit button is hidden; other types show
            // it only under the laboratory flag.
            if (imageItem.getType() == 2) {
                btnFitImage.setVisibility(View.GONE);
            } else {
                if (PreferenceUtils.LABORATORY.isActivated("\uae30\uc874 \ub4f1\ub85d \uc774\ubbf8\uc9c0 Crop \ubaa8\ub4dc \ubcc0\uacbd \uae30\ub2a5")) {
                    btnFitImage.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // Any failure is logged, and the views stay as far as they got.
            TLog.e(e);
        }
    }

    /**
     * Expands the seekbar horizontally from zero width over 500 ms while the date and place row
     * fades out and is then removed. Does nothing if the seekbar is already visible.
     */
    private void showTextSizeLayout() {
        if (sbTextsize.getVisibility() != View.VISIBLE) {
            Animation scaleAnimation = new ScaleAnimation(0, 1, 1, 1);
            scaleAnimation.setDuration(500);
            scaleAnimation.setInterpolator(new DecelerateInterpolator());
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    sbTextsize.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sbTextsize.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    layoutAreaDateNPlace.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            sbTextsize.startAnimation(scaleAnimation);
            layoutAreaDateNPlace.startAnimation(alphaAnimation);
        }
    }

    /**
     * Reverses showTextSizeLayout: the seekbar shrinks and is hidden at the end, and the date and
     * place row reappears as its fade starts. Does nothing if the seekbar is already hidden.
     */
    private void hideTextSizeLayout() {
        if (sbTextsize.getVisibility() == View.VISIBLE) {
            Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 1);
            scaleAnimation.setDuration(500);
            scaleAnimation.setInterpolator(new AccelerateInterpolator());
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sbTextsize.setVisibility(View.GONE);
                    sbTextsize.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            Animation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(500);
            alphaAnimation.setInterpolator(new AccelerateInterpolator());
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutAreaDateNPlace.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            sbTextsize.startAnimation(scaleAnimation);
            layoutAreaDateNPlace.startAnimation(alphaAnimation);
        }
    }

    /**
     * Opens the local image selector with no captured file.
     */
    final void callSelectLocalImageActivity() {
        callSelectLocalImageActivity(null);
    }

    /**
     * Passes the image view's height and the page background colour, plus the camera file when
     * there is one; the result arrives as REQUEST_CODE_SELECT_PHOTO.
     */
    private void callSelectLocalImageActivity(File takenImageFile) {
        final Intent i = makeIntent(SelectLocalImageActivity.class);
        i.putExtra("extra_key_is_cover_image", 2);
        i.putExtra("extra_key_int_image_height", ivPageImage.getHeight());
        i.putExtra("extra_key_is_cover_image", false);
        i.putExtra("extra_key_bg_color", mEditingPage.getPageBgColor());

        if (takenImageFile != null) {
            i.putExtra("extra_key_file_capture_taken", takenImageFile);
        }

        startActivityForResult(i, REQUEST_CODE_SELECT_PHOTO);
    }

    /**
     * Same extras as the local selector, but there is never a captured file; the result is handled
     * by the same REQUEST_CODE_SELECT_PHOTO case.
     */
    private void callSelectGalleryImageActivity() {
        final Intent i = makeIntent(SelectGalleryImageActivity.class);
        i.putExtra("extra_key_is_cover_image", 2);
        i.putExtra("extra_key_int_image_height", ivPageImage.getHeight());
        i.putExtra("extra_key_is_cover_image", false);
        i.putExtra("extra_key_bg_color", mEditingPage.getPageBgColor());

        startActivityForResult(i, REQUEST_CODE_SELECT_PHOTO);
    }
}
