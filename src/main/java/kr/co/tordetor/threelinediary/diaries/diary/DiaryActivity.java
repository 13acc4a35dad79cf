/*
 * Shows one diary as a swipeable book in a ViewPager whose adapter lays out header entries (the
 * cover, plus an introduction for shared diaries), then the diary's pages, then one trailing
 * advertisement entry. onCreate reads the diary, target page and alarm from the launching intent,
 * and initDiaryBook loads the full diary, its writers and its pages asynchronously. setPageInit's
 * callback fills the adapter and only then positions the pager, so page lookups by key depend on
 * that order. The adapter holds the current diary object, and the bottom bar and bottom sheet read
 * it on each page change to decide which buttons to show. Results from child screens return
 * through onActivityResult, keyed by request code, and are folded back into the adapter and menus.
 */
package kr.co.tordetor.threelinediary.diaries.diary;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ApiHelper;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownUser;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.firebase.functions.UpdateActionHelper;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.ui.IndicatorAnimHandler;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.ui.TLDPageTransformer;
import kr.co.tordetor.threelinediary.common.ui.dialog.OptionDialogOnClickListener;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.AlarmMessageVo;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryIntroduceVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;
import kr.co.tordetor.threelinediary.common.vo.part.MonthlyDiaryVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.complaint.ComplaintAccuseActivity;
import kr.co.tordetor.threelinediary.diaries.DiaryHostable;
import kr.co.tordetor.threelinediary.diaries.diary.comments.CommentListActivity;
import kr.co.tordetor.threelinediary.diaries.diary.likeusers.LikePageUsersActivity;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageCapturable;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageFragment;
import kr.co.tordetor.threelinediary.diaries.diary.page.FilePathCallback;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.CoverFragment;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.DiaryIntroduceFragment;
import kr.co.tordetor.threelinediary.diaries.diary.pdf.DownloadPDFActivity;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.PrintBookActivity;
import kr.co.tordetor.threelinediary.diaries.diary.scrapusers.ScrapUsersActivity;
import kr.co.tordetor.threelinediary.diaries.diary.subscribeusers.SubscribeUsersActivity;
import kr.co.tordetor.threelinediary.diaries.diary.toc.DiarySharedTOCActivity;
import kr.co.tordetor.threelinediary.diaries.diary.toc.DiaryTOCActivity;
import kr.co.tordetor.threelinediary.newdiary.EditDiaryIntroduceActivity;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;
import kr.co.tordetor.threelinediary.tabs.diaries.item.PageAdvertiseItem;
import kr.co.tordetor.threelinediary.tabs.write.EditPageActivity;

/**
 * Implements DiaryHostable so page fragments can ask this activity for the diary, its owner and a
 * writer by user id. resetDiaryBook followed by initDiaryBook lets one instance switch to another
 * diary (openDiaryBook) without being restarted.
 */
public class DiaryActivity extends TLDBaseActivity implements DiaryHostable {
    /**
     * Static, so it outlives any single activity instance. makeDiaryIntent, makeSearchDiaryIntent
     * and makeMonthlyDiaryIntent each replace it; the key, page and alarm factories leave it as it
     * was. getNextDiaryBook reads it to find the diary that follows the current one.
     */
    private static List<DiaryPreviewVo> staticDiaryList;

    /**
     * Intent extra keys read back in onCreate; the page id and last-page id are both optional and
     * may be absent.
     */
    private static final String EXTRA_KEY_STR_PAGE_ID = "extra_key_str_page_id";
    private static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";
    private static final String EXTRA_KEY_OBJECT_ALARM_MESSAGE = "extra_key_object_alarm_message";
    private static final String EXTRA_KEY_STR_LAST_PAGE_ID = "extra_key_str_last_page_id";

    /**
     * Keys for the result intent read by the caller: the possibly changed diary object, and a flag
     * set only when the diary was deleted here.
     */
    public static final String RESULT_KEY_OBJECT_DIARY = "result_extra_key_object_diary";
    public static final String RESULT_KEY_BOOLEAN_DIARY_DELETED = "result_extra_key_boolean_diary_deleted";

    /**
     * The cover is always the first header, so position 0 is the cover. The ARRAY_INDEX values
     * index the next-page choice array shown by the dialog in onPageScrollStateChanged;
     * ARRAY_INDEX_FIRST is also compared against a pager position in onPageSelected.
     */
    private static final int INDEX_OF_COVER = 0;
    private static final int ARRAY_INDEX_RESUME = 0;
    private static final int ARRAY_INDEX_FIRST = 1;
    private static final int ARRAY_INDEX_LAST = 2;

    /**
     * Each request code picks a branch in onActivityResult; launches that use startActivity carry
     * no code and return nothing here.
     */
    private static final int REQUEST_CODE_TOC = 1000;
    private static final int REQUEST_CODE_TOC_SHARED = 1001;
    private static final int REQUEST_CODE_EDIT_DIARY_COVER = 1100;
    private static final int REQUEST_CODE_EDIT_DIARY_INTRODUCE = 1101;
    private static final int REQUEST_CODE_WRITE_NEW_PAGE = 1200;
    private static final int REQUEST_CODE_EDIT_DIARY_PAGE = 1201;
    private static final int REQUEST_CODE_QUERY_SUBSCRIBE_USER_LIST = 1301;
    private static final int REQUEST_CODE_COMMENTS = 1303;
    private static final int REQUEST_CODE_PAGE_LIKE_USER_LIST = 1304;
    private static final int REQUEST_CODE_SCRAP_USER_LIST = 1305;
    private static final int REQUEST_CODE_SHOW_COWRITER_LIST = 1400;

    /**
     * Wraps the bare key in a DiaryWrapperShell; initDiaryBook later fetches the full diary from
     * that key, so the shell only needs to carry the key.
     */
    public static Intent makeKeyIntent(Context context, String diaryKey, String pageKey) {
        return makeIntent(context, new DiaryWrapperShell(diaryKey), pageKey);
    }

    /**
     * Keeps only entries that are DiaryPreviewVo and drops any other Diary types, so the "next
     * diary" list may be shorter than the list passed in. No page id is passed, so makeIntent also
     * attaches the stored last page.
     */
    public static Intent makeDiaryIntent(Context context, Diary diary, List<? extends Diary> list) {
        staticDiaryList = new ArrayList<>();
        for (Diary d : list) {
            if (d instanceof DiaryPreviewVo) {
                staticDiaryList.add((DiaryPreviewVo) d);
            }
        }
        return makeIntent(context, diary, null);
    }

    /**
     * Same filtering as makeDiaryIntent but over search results, which may mix diaries with other
     * result kinds; only DiaryPreviewVo entries are kept.
     */
    public static Intent makeSearchDiaryIntent(Context context, Diary diary, List<? extends IFSearchResult> list) {
        staticDiaryList = new ArrayList<>();
        for (IFSearchResult d : list) {
            if (d instanceof DiaryPreviewVo) {
                staticDiaryList.add((DiaryPreviewVo) d);
            }
        }
        return makeIntent(context, diary, null);
    }

    /**
     * Unlike the other list factories there is no type check: every monthly entry contributes the
     * diary returned by getDiary.
     */
    public static Intent makeMonthlyDiaryIntent(Context context, Diary diary, List<? extends MonthlyDiaryVo> list) {
        staticDiaryList = new ArrayList<>();
        for (MonthlyDiaryVo m : list) {
            staticDiaryList.add(m.getDiary());
        }
        return makeIntent(context, diary, null);
    }

    /**
     * Opens the diary directly at the given page; because a page id is present, no stored last
     * page is attached.
     */
    public static Intent makePageIntent(Context context, Diary diary, PageVo page) {
        return makeIntent(context, diary, page.getKey());
    }

    /**
     * Builds a shell diary from the alarm's diary id and delegates to the overload below.
     */
    public static Intent makeAlarmIntent(Context context, AlarmMessageVo alarmMessage) {
        return makeAlarmIntent(context, new DiaryWrapperShell(alarmMessage.getDiaryId()), alarmMessage);
    }

    /**
     * Attaches the alarm so setCurrentPage can act on its type, and never attaches a last-page id,
     * so the resume-page prompt in onPageScrollStateChanged has nothing to offer for alarm
     * launches.
     */
    public static Intent makeAlarmIntent(Context context, Diary diary, AlarmMessageVo alarmMessage) {
        Intent intent = new Intent(context, ClientProperties.getDiaryActivity());
        intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diary);
        intent.putExtra(EXTRA_KEY_STR_PAGE_ID, alarmMessage.getPageId());
        intent.putExtra(EXTRA_KEY_OBJECT_ALARM_MESSAGE, alarmMessage);
        return intent;
    }

    /**
     * The stored last page is looked up only when pageId is null; for example opening from a list
     * passes null, so the preference value for the diary's key becomes EXTRA_KEY_STR_LAST_PAGE_ID,
     * while a page or alarm launch skips it.
     */
    private static Intent makeIntent(Context context, Diary diaryBook, String pageId) {
        Intent intent = new Intent(context, ClientProperties.getDiaryActivity());
        intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
        intent.putExtra(EXTRA_KEY_STR_PAGE_ID, pageId);
        if (null == pageId) {
            intent.putExtra(EXTRA_KEY_STR_LAST_PAGE_ID, PreferenceUtils.DIARY_HISTORY.getLastPage(context, diaryBook.getKey()));
        }
        return intent;
    }

    /**
     * The diary owner; set by setOwner once the writer preview arrives, so it is null until then.
     */
    private UserPreviewVo mDiaryWriter;
    /**
     * Writer previews keyed by user key, created lazily by getWritersMap and reset to null by
     * resetDiaryBook.
     */
    private Map<String, UserPreviewVo> writerMap;
    /**
     * Consumed once: setCurrentPage clears it after acting on it, and onBackPressed treats a
     * non-null alarm as "leave immediately".
     */
    private AlarmMessageVo mAlarmMessage;
    private String mPageId;
    private String mLastPageId;
    /**
     * Once true, neither the automatic resume setting in onPageSelected nor the resume dialog in
     * onPageScrollStateChanged runs again for this diary.
     */
    private boolean checkNextPage;

    /**
     * Owns the current diary object and the page list; every getDiaryBook call reads from it.
     */
    protected DiaryPageFragmentAdapter diaryPageAdapter;

    protected ViewPager vpDiaryPages;
    private DiaryBottomMenuBar bottomMenuBar;
    private View mLayoutBubbleHelp;

    private TextView tvCopyright;

    /**
     * Kept so the same intent can be returned as the activity result with the updated diary added;
     * resetDiaryBook replaces it with an empty intent.
     */
    private Intent originIntent;

    @Override
    protected String getScreenName() {
        return "view_diary";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a diary extra the activity finishes before building any layout, so nothing below
        // runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary);

        originIntent = getIntent();

        mAlarmMessage = (AlarmMessageVo) originIntent.getSerializableExtra(EXTRA_KEY_OBJECT_ALARM_MESSAGE);
        mPageId = originIntent.getStringExtra(EXTRA_KEY_STR_PAGE_ID);
        mLastPageId = originIntent.getStringExtra(EXTRA_KEY_STR_LAST_PAGE_ID);
        checkNextPage = false;

        Diary diaryBookObject = (Diary) originIntent.getSerializableExtra(EXTRA_KEY_OBJECT_DIARY);
        TLog.d("DiaryActivity init", diaryBookObject);

        if (null == diaryBookObject) {
            TLog.d("Invalid request. finish!!!");
            finish();
            return;
        }

        // Order matters: initLayout creates the pager and bottom bar that initListener and the
        // asynchronous callbacks of initDiaryBook use.
        initLayout();
        initListener();

        initDiaryBook(diaryBookObject);
    }

    protected void initLayout() {
        // Created before the adapter because the adapter's refreshPageDataMap calls into
        // bottomMenuBar. Its constructor also builds the bottom sheet menu.
        bottomMenuBar = new DiaryBottomMenuBar(this);

        vpDiaryPages = findViewById(R.id.act_diary_viewpager);
        diaryPageAdapter = new DiaryPageFragmentAdapter(getSupportFragmentManager());
        vpDiaryPages.setAdapter(diaryPageAdapter);

        tvCopyright = findViewById(R.id.textview_3line_diary_copyright);

        mLayoutBubbleHelp = findViewById(R.id.act_diary_layout_bg_bubble_help);

        setSystemFont(findViewById(R.id.activity_root));
        setDiaryFont(bottomMenuBar.tvCommentNums, bottomMenuBar.tvLikeNums, tvCopyright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results that carry data and RESULT_OK are applied; anything else, including
        // cancellation, goes straight to super.
        if (data != null && Activity.RESULT_OK == resultCode) {
            DiaryBookVo diaryBookObject = getDiaryBook();
            switch (requestCode) {
                case REQUEST_CODE_TOC: {
                    // The table of contents returns a pager position, falling back to the cover
                    // when none is given.
                    int pageIndex = DiaryTOCActivity.getTargetIndex(data, INDEX_OF_COVER);
                    vpDiaryPages.setCurrentItem(pageIndex);
                    break;
                }
                case REQUEST_CODE_TOC_SHARED:
                    int pageIndex = DiarySharedTOCActivity.getTargetIndex(data, INDEX_OF_COVER);
                    vpDiaryPages.setCurrentItem(pageIndex);
                    break;
                case REQUEST_CODE_EDIT_DIARY_COVER:
                    updateDiaryCover(NewDiaryActivity.getResultDiary(data));
                    break;
                case REQUEST_CODE_EDIT_DIARY_INTRODUCE:
                    updateDiaryCover(EditDiaryIntroduceActivity.getResultDiary(data));
                    break;
                // The new page is applied only if it belongs to this diary. The diary's last-page
                // and last-update fields are set, the page is inserted (which re-sorts), and the
                // pager jumps to its sorted position. Shared diaries notify the active writers,
                // other diaries use the plain page-added message.
                case REQUEST_CODE_WRITE_NEW_PAGE: {
                    PageVo page = (PageVo) data.getSerializableExtra("result_extra_key_object_page");
                    if (diaryBookObject != null && page != null && page.getDiaryId().equals(diaryBookObject.getKey())) {
                        diaryBookObject.setLastPage(page.getKey());
                        diaryBookObject.setLastUdt(page.getUpdated());
                        diaryPageAdapter.addPage(page);
                        vpDiaryPages.setCurrentItem(diaryPageAdapter.getPagePosition(page));

                        if (diaryBookObject instanceof DiarySharedVo) {
                            CloudMessageHelper.sendSharedDiaryPageAdded(
                                    getActiveWriterList(),
                                    (DiarySharedVo) diaryBookObject,
                                    page);
                        } else {
                            CloudMessageHelper.sendDiaryPageAdded(diaryBookObject, page);
                        }
                    }
                }
                break;
                // An edited page replaces the old copy in place and the pager moves to its
                // position after re-sorting.
                case REQUEST_CODE_EDIT_DIARY_PAGE: {
                    PageVo page = (PageVo) data.getSerializableExtra("result_extra_key_object_page");
                    if (null != page) {
                        updatePage(page);
                    }
                }
                break;
                // A count of -1 is the default for a missing extra, so only values of 0 or more
                // update the subscriber label.
                case REQUEST_CODE_QUERY_SUBSCRIBE_USER_LIST: {
                    int count = data.getIntExtra(
                            "result_extra_key_int_users_count",
                            -1);
                    if (-1 < count) {
                        bottomMenuBar.setSubscribesCounts(count);
                    }
                }
                break;
                // The returned count applies to the page currently shown. It is written only if it
                // differs; for example a page showing 3 comments that returns 5 gets
                // setCommentnums(5), then updatePage re-sorts and refreshes the bottom bar.
                case REQUEST_CODE_COMMENTS: {
                    final PageVo page = diaryPageAdapter.getDiaryPageObject(
                            vpDiaryPages.getCurrentItem());
                    final int count = CommentListActivity.parseResult(data);
                    if (null != page && -1 < count && page.getCommentnums() != count) {
                        page.setCommentnums(count);
                        updatePage(page);
                    }
                }
                break;
                // Same pattern as comments, for the like count of the current page; unchanged or
                // missing counts are ignored.
                case REQUEST_CODE_PAGE_LIKE_USER_LIST: {
                    final PageVo page = diaryPageAdapter.getDiaryPageObject(
                            vpDiaryPages.getCurrentItem());
                    final int count = data.getIntExtra(
                            "result_extra_key_int_users_count",
                            -1);
                    if (null != page && -1 < count && page.getLikenums() != count) {
                        page.setLikenums(count);
                        updatePage(page);
                    }
                }
                break;
                // Same pattern for the scrap count of the current page.
                case REQUEST_CODE_SCRAP_USER_LIST: {
                    final PageVo page = diaryPageAdapter.getDiaryPageObject(
                            vpDiaryPages.getCurrentItem());
                    final int count = data.getIntExtra(
                            "result_extra_key_int_users_count",
                            -1);
                    if (null != page && -1 < count && page.getScrapnums() != count) {
                        page.setScrapnums(count);
                        updatePage(page);
                    }
                }
                break;
                // The writer list screen returns both an updated diary and the co-writer list. The
                // writers map is rebuilt from that list, pushed to the cover and introduction
                // fragments, and the ExtraUtils singleton that carried the request data is
                // cleared.
                case REQUEST_CODE_SHOW_COWRITER_LIST:
                    DiaryBookVo resultDiary = WriterListActivity.getResultDiary(data);
                    updateDiaryCover(resultDiary);

                    getWritersMap().clear();
                    for (UserPreviewVo u : WriterListActivity.getResultCowriterList(data)) {
                        getWritersMap().put(u.getKey(), u);
                    }

                    diaryPageAdapter.setWritersList(
                            getDiaryOwner(), getActiveWriterList());
                    diaryPageAdapter.notifyDataSetChanged();
                    ExtraUtils.getInstance().clear();
                    break;
            }
        }

        // super is called for every result, handled or not, so other result handling in the base
        // class still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are consumed in order: an open bottom sheet closes first, then a visible
        // help bubble is dismissed through its click listener.
        if (bottomMenuBar.exit()) {
            return;
        }

        if (mLayoutBubbleHelp.getVisibility() == View.VISIBLE) {
            mLayoutBubbleHelp.performClick();
            return;
        }

        // Away from the cover and not opened from an alarm, back saves the current page as the
        // last page and returns to the cover; a second back then finishes. For example on position
        // 5, the first back stores that page's id and shows the cover.
        int currentPage = vpDiaryPages.getCurrentItem();
        if (0 != currentPage && mAlarmMessage == null) {
            setDiaryLastpageValue(diaryPageAdapter.getPageId(currentPage));
            vpDiaryPages.setCurrentItem(INDEX_OF_COVER);
        } else {
            // When the pager holds a single child view, the stored last page for this diary is
            // cleared to null.
            if (1 == vpDiaryPages.getChildCount()) {
                setDiaryLastpageValue(null);
            }
            // The caller receives the current diary object when one was loaded; otherwise the
            // result is cancelled.
            if (getDiaryBook() == null) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                originIntent.putExtra(RESULT_KEY_OBJECT_DIARY, getDiaryBook());
                setResult(Activity.RESULT_OK, originIntent);
            }
            finish();
        }
    }

    /**
     * Stores the page id under the diary key for the next launch through makeIntent, and marks the
     * result as OK with the original intent so the caller sees a change even if the activity is
     * then left by other means.
     */
    private void setDiaryLastpageValue(final String pageId) {
        if (null != getDiaryBook()) {
            PreferenceUtils.DIARY_HISTORY.setLastPage(this, getDiaryBook().getKey(), pageId);
            setResult(Activity.RESULT_OK, originIntent);
        }
    }

    /**
     * Shows a progress dialog, reports the view, then fetches the full diary. The progress is
     * hidden only in setPageInit's size callback, after pages have loaded. A failed fetch shows a
     * toast and finishes with result code 9 on the original intent.
     */
    private void initDiaryBook(Diary diarySource) {
        showProgress(R.string.progress_dialog_message_get_diary);

        TLog.d("initDiaryBook", diarySource);
        UpdateActionHelper.viewDiary(diarySource.getKey());

        DBUtils.getDiaryHelper().getDiary(diarySource, new SingleItemCallback<DiaryBookVo>() {
            @Override
            public void getItem(final DiaryBookVo diaryBook) {
                TLog.d("initDiaryBook", diaryBook);
                // The help bubble appears at most once per diary: only for shared diaries open to
                // join requests that this user cannot write to, and the preference flag is set
                // before showing it.
                if (diaryBook instanceof DiarySharedVo) {
                    final String key = "TopicDiaryRequestJoin" + diaryBook.getKey();
                    if (((DiarySharedVo) diaryBook).isOpenRequest()
                            && !diaryBook.isWritable()
                            && PreferenceUtils.NOTICE_POPUP.isBubbleHelpNotShown(DiaryActivity.this, key)) {
                        PreferenceUtils.NOTICE_POPUP.setBubbleHelpShown(DiaryActivity.this, key, true);
                        mLayoutBubbleHelp.setVisibility(View.VISIBLE);
                        mLayoutBubbleHelp.setOnClickListener(v -> DiaryUtils.hideBubbleHelp(mLayoutBubbleHelp));
                    }
                }
                // Resetting to the cover before initDiaryCover matters when openDiaryBook reuses
                // the activity, so the new diary starts on its cover. Writers are requested before
                // pages, but both load asynchronously and may finish in either order.
                vpDiaryPages.setCurrentItem(INDEX_OF_COVER, false);
                diaryPageAdapter.initDiaryCover(diaryBook);
                bottomMenuBar.setDiaryBook(diaryBook);
                setWriterInit(diaryBook);
                setPageInit(diaryBook);

                // reset Subscribe read version
                PreferenceUtils.DIARY_HISTORY.updateSubscribesLastRead(DiaryActivity.this, diaryBook);
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);

                showToastBottom(R.string.error_msg_not_exist_diary);
                setResult(9, originIntent);
                finish();
            }
        });
    }

    /**
     * Null results are ignored; otherwise both the adapter's headers and the bottom bar are
     * refreshed from the new diary.
     */
    private void updateDiaryCover(DiaryBookVo bookVo) {
        if (null != bookVo) {
            diaryPageAdapter.updateDiaryCover(bookVo);
            bottomMenuBar.setDiaryBook(bookVo);
        }
    }

    /**
     * For shared diaries, every writer entry is resolved: active writers are fetched, any other
     * state becomes an UnknownUser at once. Only when the map holds as many users as the writer
     * map does are the lists pushed to the adapter. For example with three entries, one quit and
     * two active, the quit user is added immediately and the list is pushed after both fetches
     * answer, whether they succeed or fail.
     */
    private void setWriterInit(DiaryBookVo diaryBookObject) {
        if (diaryBookObject instanceof DiarySharedVo) {
            final DiarySharedVo book = (DiarySharedVo) diaryBookObject;
            final HashMap<String, ?> userMap = book.getWriterMap();

            // Clears any owner seeded by getWritersMap, so the map ends up holding exactly the
            // resolved writers.
            getWritersMap().clear();

            final SimpleObjectCallback<UserPreviewVo> writerCallback = user -> {

                // A user becomes the owner only when its key matches the diary's writer and it was
                // actually fetched; an unknown owner is added to the map like any other writer.
                if (user.getKey().equals(book.getWriter()) && !(user instanceof UnknownUser)) {
                    setOwner(user);
                } else {
                    updateWriter(user);
                }

                if (userMap.size() == getWritersMap().size()) {
                    diaryPageAdapter.setWritersList(getDiaryOwner(), getActiveWriterList());
                }
            };

            for (final Map.Entry<String, ?> entry : userMap.entrySet()) {
                final String key = entry.getKey();
                // The raw state value is parsed to an int, with STATE_QUIT passed as the fallback,
                // so an unparseable value counts as not active.
                final int writerState = DiaryUtils.parseInt(
                        entry.getValue(), DiarySharedVo.WriterState.STATE_QUIT.intValue());

                if (DiarySharedVo.WriterState.STATE_ACTIVE.equals(writerState)) {
                    FirestoreUtils.getFSHelper().getUserPreview(key, new SingleItemCallback<UserPreviewVo>() {
                        @Override
                        public void getItem(UserPreviewVo item) {

                            TLog.d("setWriterInit.user", item);

                            writerCallback.getObject(item);
                        }

                        @Override
                        public void onException(Exception e) {
                            super.onException(e);

                            TLog.e("setWriterInit.no_user", key);

                            // Unknown user
                            writerCallback.getObject(new UnknownUser(key, getString(R.string.penname_unknown)));
                        }
                    });
                } else {
                    TLog.d("setWriterInit.state ", writerState);
                    writerCallback.getObject(new UnknownUser(key, getString(R.string.penname_unknown)));
                }
            }
        } else {
            FirestoreUtils.getFSHelper().getUserPreview(diaryBookObject.getWriter(), new SingleItemCallback<UserPreviewVo>() {
                @Override
                public void getItem(UserPreviewVo item) {
                    setOwner(item);

                    tvCopyright.setText(getString(R.string.diary_copy_right, item.getPenName()));

                    diaryPageAdapter.setWriterInfo(item);
                }

                @Override
                public void onException(Exception e) {
                    getItem(new UnknownUser(diaryBookObject.getWriter(), getString(R.string.penname_unknown)));
                }
            });
        }
    }

    /**
     * Pages arrive one by one through addItem and are applied together in size, so the adapter is
     * re-sorted once rather than per page.
     */
    private void setPageInit(final DiaryBookVo diaryBookObject) {
        showProgress(R.string.progress_dialog_message_get_diary_pages);

        DBUtils.getPageHelper().getDiaryPages(diaryBookObject, new MultipleItemCallback<PageVo>() {
            final ArrayList<PageVo> pageList = new ArrayList<>();

            @Override
            public void addItem(PageVo item) {
                pageList.add(item);
            }

            @Override
            public void size(long count) {
                // Ignores results that arrive after the activity has started finishing, since the
                // views and adapter are no longer in use.
                if (DiaryActivity.this.isFinishing()) {
                    return;
                }

                diaryPageAdapter.setPages(pageList);
                // For diaries the user is involved in, the diary's stored page count is compared
                // with the number of pages loaded and, when they differ, written back locally and
                // to the database.
                if (diaryBookObject.isInvolved() && diaryBookObject.getPageNum() != diaryPageAdapter.getPageCount()) {
                    TLog.d("!!!!!!!!!!\n\n " + diaryBookObject.getPageNum() + " :: " + diaryPageAdapter.getPageCount() + "\n\n!!!!!!!!!!!!!!");
                    diaryBookObject.setPageNum(diaryPageAdapter.getPageCount());
                    DBUtils.getDiaryHelper().updatePageCount(diaryBookObject, diaryPageAdapter.getPageCount());
                }

                // Positioning must wait until pages are in the adapter, because getPageIndex
                // searches the loaded page list.
                setCurrentPage();
                hideProgress();
            }
        });

    }

    private void initListener() {
        vpDiaryPages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Runs once, the first time position 1 is selected. With more than one child view,
                // resume setting 1 jumps to the last page, 2 stays where it is, and 3 goes to the
                // stored last page; any other value leaves checkNextPage false.
                if (ARRAY_INDEX_FIRST == position && !checkNextPage) {
                    if (vpDiaryPages.getChildCount() > 1) {
                        int resumeSettingPref = PreferenceUtils.APP_SETTINGS.getResumePageSetting(DiaryActivity.this);
                        switch (resumeSettingPref) {
                            case 1:
                                checkNextPage = true;
                                TLog.d("Always_last - " + diaryPageAdapter.lastPageIndex());
                                gotoLastPage();
                                break;
                            case 2:
                                checkNextPage = true;
                                TLog.d("Always_first");
                                break;
                            case 3:
                                checkNextPage = true;
                                TLog.d("Always_resume - " + mLastPageId);
                                gotoResumePage();
                                break;
                        }
                    }
                }
                // The bottom bar is refreshed on every selection, including those caused by the
                // jumps above.
                bottomMenuBar.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Offers the resume dialog only when the user starts dragging off the cover, no
                // choice was made yet, the resume setting is 0 and a last page is stored.
                if (!checkNextPage && vpDiaryPages.getCurrentItem() == INDEX_OF_COVER &&
                        state == ViewPager.SCROLL_STATE_DRAGGING &&
                        PreferenceUtils.APP_SETTINGS.getResumePageSetting(DiaryActivity.this) == 0 &&
                        !DiaryUtils.isEmpty(mLastPageId)) {
                    // Set before the dialog so this branch cannot fire again while the dialog is
                    // open; setting the cover again cancels the drag in progress.
                    checkNextPage = true;
                    vpDiaryPages.setCurrentItem(INDEX_OF_COVER);

                    showSelectDialogSimple(R.string.dialog_select_next_page_title,
                            new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.dialog_selection_next_page))),
                            (i, item) -> {
                                checkNextPage = true;
                                switch (i) {
                                    case ARRAY_INDEX_RESUME:
                                        if (!DiaryUtils.isEmpty(mLastPageId)) {
                                            gotoResumePage();
                                        }
                                        break;
                                    case ARRAY_INDEX_FIRST:
                                        vpDiaryPages.setCurrentItem(1);
                                        break;
                                    case ARRAY_INDEX_LAST:
                                        gotoLastPage();
                                        break;
                                }
                            });
                }
            }
        });

        // The transformer is installed with reverse drawing order enabled.
        vpDiaryPages.setPageTransformer(true, TLDPageTransformer.getTransformer());
    }

    /**
     * Uses a fixed 720 pixel width; the height is computed by DiaryUtils.IMAGE.calcHeight from the
     * pager's measured width and height for that width.
     */
    private void downloadPagOriginal(FilePathCallback callback) {
        final int newWidth = 720;
        final int newHeight = DiaryUtils.IMAGE.calcHeight(
                new PointF(vpDiaryPages.getMeasuredWidth(), vpDiaryPages.getMeasuredHeight()), newWidth);

        doDownloadPage(newWidth, newHeight, callback);
    }

    /**
     * Produces a 960 by 960 image.
     */
    private void downloadPageSquare(FilePathCallback callback) {
        final int size = 960;
        doDownloadPage(size, size, callback);
    }

    /**
     * Needs the storage permission first. Captures the fragment at the current position and does
     * nothing when that fragment is not in the adapter's cache. A hidden layout is sized to the
     * target dimensions and filled with the page's background and foreground bitmaps. The file is
     * then written, handed to the callback when one is given, otherwise announced to the media
     * scanner and shown as a notification.
     */
    private void doDownloadPage(final int newWidth, final int newHeight, final FilePathCallback callback) {
        TLog.d("doDownloadPage - " + newWidth + ", " + newHeight);
        checkCameraStoragePermission(new BaseCompatActivity.TLDTedPermissionListener() {
            @Override
            public void onPermissionGranted() {
                final int index = vpDiaryPages.getCurrentItem();
                final DiaryPageCapturable page = diaryPageAdapter.getCurrentCapturable(index);

                if (null == page) {
                    return;
                }

                showProgress(R.string.diary_menu_title_download_image);
                TLog.d("DiaryPageCapturable : " + page.getSummaryText());
                final View squareLayout = findViewById(R.id.layout_page_square_image);
                squareLayout.setVisibility(View.VISIBLE);

                // The target size is applied through the layout params, so the capture happens at
                // the requested pixel size rather than the pager's size.
                ViewGroup.LayoutParams layoutParams = squareLayout.getLayoutParams();
                layoutParams.width = newWidth;
                layoutParams.height = newHeight;
                squareLayout.setLayoutParams(layoutParams);
                squareLayout.invalidate();

                ImageView background = findViewById(R.id.imageview_page_square_background);
                ImageView foreground = findViewById(R.id.imageview_page_square_image);

                background.setImageBitmap(page.getBackgroundBitmap());
                // Scaling the background by 1.2 enlarges it past the layout's bounds, so its edges
                // are cropped off in the capture.
                background.setScaleX(1.2f);
                background.setScaleY(1.2f);

                foreground.setImageBitmap(page.getForegroundBitmap());

                // Delay for update view
                squareLayout.post(() -> {
                    // Runs in a posted block so the resized layout has been measured and drawn
                    // before its drawing cache is read.
                    squareLayout.buildDrawingCache();
                    final Bitmap bitmap = squareLayout.getDrawingCache();

                    final String filePath = DiaryUtils.getImageFilePath();
                    // The name is "tld" followed by the current server time in milliseconds, so
                    // two captures in the same millisecond would share a name.
                    final String fileName = "tld"
                            + ServerTime.currentTimeMillis() + ".jpeg";

                    TLog.d("createSnapshot", "save as : " + filePath + " / " + fileName);

                    File outputFile = new File(filePath, fileName);
                    try {
                        outputFile.createNewFile();
                        OutputStream fout = new FileOutputStream(outputFile);
                        // JPEG at quality 90; the stream is closed before the file is handed on.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
                        fout.close();

                        if (callback != null) {
                            callback.getFile(outputFile);
                        } else {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outputFile)));
                            showToastBottom(R.string.diary_title_download);

                            NotificationManager notificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            if (null != notificationManager) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(DiaryUtils.getUriFromFile(DiaryActivity.this, outputFile), "image/*");
                                // The viewer opened from the notification needs read access to the
                                // content URI built for the file.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                TLog.d(intent.toString());
                                // FLAG_ONE_SHOT lets the pending intent fire only once. The
                                // notification always uses id 1, so a newer capture replaces the
                                // previous notification.
                                PendingIntent pendingIntent = PendingIntent.getActivity(DiaryActivity.this, 0,
                                        intent, PendingIntent.FLAG_ONE_SHOT);
                                notificationManager.notify(1,
                                        new NotificationCompat.Builder(
                                                DiaryActivity.this,
                                                DiaryUtils.getNotificationChannelId(DiaryActivity.this))
                                                .setSmallIcon(R.mipmap.ic_launcher)
                                                .setContentTitle(getString(R.string.diary_title_download))
                                                .setContentText(DiaryUtils.convertSingleline(page.getSummaryText()))
                                                .setAutoCancel(true)
                                                .setContentIntent(pendingIntent)
                                                .build());
                            }
                        }
                        // Both the success path and the exception path hide the capture layout and
                        // the progress, so a failed write does not leave the overlay on screen.
                        squareLayout.setVisibility(View.GONE);
                        hideProgress();
                    } catch (Exception e) {
                        TLog.e("doDownloadPage", e);
                        squareLayout.setVisibility(View.GONE);
                        hideProgress();
                    }
                });
            }
        });
    }

    /**
     * With no target page, the only action is for alarm type 16 on a shared diary that does not
     * auto-accept joins: the writer list opens with requests shown and the alarm is consumed.
     * Otherwise the pager jumps to the target page.
     */
    private void setCurrentPage() {
        if (DiaryUtils.isEmpty(mPageId)) {
            if (null != mAlarmMessage
                    && 16 == mAlarmMessage.getType()
                    && getDiaryBook() instanceof DiarySharedVo
                    && !((DiarySharedVo) getDiaryBook()).isAcceptAddAuto()) {

                mAlarmMessage = null;
                callWriterListActivity(true);
            }

            return;
        }
        // getPageIndex returns 0, the cover, when the key is not among the loaded pages.
        int index = diaryPageAdapter.getPageIndex(mPageId);
        // Landing past the cover means a page was chosen explicitly, so the resume prompts are
        // disabled.
        if (index > 0) {
            checkNextPage = true;
        }
        vpDiaryPages.setCurrentItem(index);

        // Alarm types 2, 5 and 6 open the comments of the target page, unless feedback is locked
        // and the user cannot write. Any alarm is cleared afterwards so it acts only once.
        if (null != mAlarmMessage) {
            switch (mAlarmMessage.getType()) {
                case 2:
                case 5:
                case 6:
                    final DiaryBookVo diary = getDiaryBook();
                    if (null != diary
                            && diary.isLockFeedback()
                            && !diary.isWritable()) {
                        showToastCenter(R.string.error_msg_not_allow_diary_feedback);
                    } else {
                        showComments(diaryPageAdapter.getDiaryPageObject(index), mAlarmMessage);
                    }

                    break;
            }
            mAlarmMessage = null;
        }
    }

    /**
     * Posted with a 10 ms delay so the jump runs after the current listener call returns, not
     * inside it.
     */
    private void gotoLastPage() {
        vpDiaryPages.postDelayed(() -> vpDiaryPages.setCurrentItem(diaryPageAdapter.lastPageIndex(), true), 10);
    }

    /**
     * Does nothing without a stored last page; if that page is no longer loaded, getPageIndex
     * returns 0 and the pager goes to the cover.
     */
    private void gotoResumePage() {
        if (DiaryUtils.isEmpty(mLastPageId)) {
            return;
        }
        vpDiaryPages.postDelayed(() -> vpDiaryPages.setCurrentItem(diaryPageAdapter.getPageIndex(mLastPageId), true), 10);

    }

    /**
     * The subscriber list is reachable only for unlocked diaries; its count comes back as
     * REQUEST_CODE_QUERY_SUBSCRIBE_USER_LIST.
     */
    private void callSubscribeUsersActivity() {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook && !diaryBook.isLock()) {
            Intent intent = makeIntent(SubscribeUsersActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            startActivityForResult(intent, REQUEST_CODE_QUERY_SUBSCRIBE_USER_LIST);
        }
    }

    /**
     * Passes a copy of the page list and the page index of the current item. Shared and normal
     * diaries use different table-of-contents screens and request codes, but both results end as a
     * pager position.
     */
    private void callTableOfContentsActivity() {

        DiaryBookVo diaryBook = getDiaryBook();
        if (diaryBook instanceof DiarySharedVo) {
            startActivityForResult(
                    DiarySharedTOCActivity.makeIntent(
                            this,
                            diaryBook,
                            diaryPageAdapter.getTOCList(),
                            diaryPageAdapter.getPageItem(vpDiaryPages.getCurrentItem()).getPageIndex(),
                            false),
                    REQUEST_CODE_TOC_SHARED);
        } else if (null != diaryBook) {
            startActivityForResult(
                    DiaryTOCActivity.makeIntent(
                            this,
                            diaryBook,
                            diaryPageAdapter.getTOCList(),
                            diaryPageAdapter.getPageItem(vpDiaryPages.getCurrentItem()).getPageIndex(),
                            false),
                    REQUEST_CODE_TOC);
        }
    }

    /**
     * Writers go to the page editor. For a shared diary the user cannot write to, involvement
     * means a join request is pending, so the dialog offers to cancel it; otherwise it offers to
     * send one. Non-shared diaries the user cannot write to do nothing.
     */
    private void callWriteNewPageActivity() {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook) {
            if (diaryBook.isWritable()) {

                Intent intent = makeIntent(EditPageActivity.class);
                intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
                startActivityForResult(intent, REQUEST_CODE_WRITE_NEW_PAGE);
            } else if (diaryBook instanceof DiarySharedVo) {
                if (diaryBook.isInvolved()) {
                    showMessageDialog(
                            R.string.dialog_title_cancel_join_topic_diary,
                            R.string.dialog_message_cancel_join_topic_diary,
                            R.string.no,
                            R.string.dialog_btn_cancel_request,
                            (di, which)
                                    -> cancelJoinSharedDiary((DiarySharedVo) diaryBook));
                } else {
                    showMessageDialog(
                            R.string.dialog_title_request_join_topic_diary,
                            R.string.dialog_message_request_join_topic_diary,
                            R.string.text_exchange_diary_send_request,
                            (di, which)
                                    -> requestJoinSharedDiary((DiarySharedVo) diaryBook));
                }
            }
        }
    }

    /**
     * requestJoinDiaryShared returning true leads to the "waiting for acceptance" toast; false
     * leads to the auto-accepted toast, and in that case the cover and writers are reloaded.
     * Either way the owner is notified, any subscription is cancelled, and the diary object is
     * stored back in the adapter.
     */
    private void requestJoinSharedDiary(DiarySharedVo shared) {
        DiaryUserVo writer = FBCommon.getCurrentDiaryUser();
        if (null != writer) {
            if (DBUtils.getDiaryHelper().requestJoinDiaryShared(shared, writer)) {
                showToastCenter(R.string.dialog_message_state_waiting_accept);
            } else {
                showToastCenter(R.string.dialog_message_state_auto_accepted);
                updateDiaryCover(shared);
                setWriterInit(shared);
            }

            CloudMessageHelper.sendSharedDiaryRequestJoin(getDiaryOwner(), shared);
            bottomMenuBar.cancelSubscribe(shared);
            applyDiaryBook(shared);
        }
    }

    /**
     * Leaves the shared diary for the current user and stores the diary object back in the
     * adapter; no dialog or progress is shown.
     */
    private void cancelJoinSharedDiary(DiarySharedVo shared) {
        if (null != FBCommon.getCurrentDiaryUser()) {
            DBUtils.getDiaryHelper().exitSharedDiary(FBCommon.getCurrentDiaryUser(), shared);
            applyDiaryBook(shared);
        }
    }

    /**
     * Only the writer of the page can edit it, and only while the diary is writable; the edited
     * page returns as REQUEST_CODE_EDIT_DIARY_PAGE.
     */
    private void callPageEditActivity(PageVo editPage) {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook && diaryBook.isWritable() && editPage.isMine()) {

            Intent intent = makeIntent(EditPageActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            intent.putExtra("extra_key_object_page", editPage);
            startActivityForResult(intent, REQUEST_CODE_EDIT_DIARY_PAGE);
        }
    }

    /**
     * Only the owner may edit the cover; the result is applied through updateDiaryCover.
     */
    private void callEditDiaryActivity() {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook && diaryBook.isMine()) {

            Intent intent = makeIntent(NewDiaryActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            startActivityForResult(intent, REQUEST_CODE_EDIT_DIARY_COVER);
        }
    }

    /**
     * Only owners of shared diaries have an introduction to edit. The owner preview is passed
     * along and may still be null if the writer fetch has not returned.
     */
    private void callEditDiaryIntroduceActivity() {
        DiaryBookVo diaryBook = getDiaryBook();
        if (diaryBook instanceof DiarySharedVo && diaryBook.isMine()) {

            Intent intent = makeIntent(EditDiaryIntroduceActivity.class);
            intent.putExtra("extra_key_object_shared_diary", diaryBook);
            intent.putExtra("extra_key_object_owner_user", getDiaryOwner());
            startActivityForResult(intent, REQUEST_CODE_EDIT_DIARY_INTRODUCE);
        }
    }

    /**
     * Opened without a request code, so nothing comes back to onActivityResult.
     */
    private void callPrintBookActivity() {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook) {
            Intent intent = makeIntent(PrintBookActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            startActivity(intent);
        }
    }

    private void callDownloadPdfActivity() {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook) {
            Intent intent = makeIntent(DownloadPDFActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            startActivity(intent);
        }
    }

    private void callPageLikeUsersActivity(PageVo page) {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook) {
            Intent intent = makeIntent(LikePageUsersActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            intent.putExtra("extra_key_object_page", page);
            startActivityForResult(intent, REQUEST_CODE_PAGE_LIKE_USER_LIST);
        }
    }

    private void callPageScrapUsersActivity(PageVo page) {
        DiaryBookVo diaryBook = getDiaryBook();
        if (null != diaryBook) {
            Intent intent = makeIntent(ScrapUsersActivity.class);
            intent.putExtra(EXTRA_KEY_OBJECT_DIARY, diaryBook);
            intent.putExtra("extra_key_object_page", page);
            startActivityForResult(intent, REQUEST_CODE_SCRAP_USER_LIST);
        }
    }

    /**
     * Offered only to a current user who is a writer of a shared diary but not its owner. The
     * option value from the dialog is passed to exitDiaryApp. On success the diary is removed from
     * the user's list, the user is marked as exited, and the activity returns the diary as its
     * result.
     */
    private void callExitConfirmDialog() {
        final DiaryBookVo diary = getDiaryBook();
        final DiaryUserVo writer = FBCommon.getCurrentDiaryUser();
        if (null != writer
                && diary instanceof DiarySharedVo
                && !diary.isMine(writer.getKey())
                && diary.isWritable(writer.getKey())) {
            showMessageDialog(
                    R.string.diary_menu_title_exit_diary,
                    R.string.dialog_msg_confirm_exit_exchange_diary,
                    R.string.dialog_msg_confirm_exit_exchange_diary_delete_mine,
                    R.string.dialog_btn_exit_exchange_diary,
                    new OptionDialogOnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which, boolean optionVal) {
                            showProgress(R.string.diary_menu_title_exit_diary);

                            ApiHelper.getInstance().exitDiaryApp(writer, (DiarySharedVo) diary, optionVal, success -> {
                                hideProgress();

                                if (success) {
                                    writer.removeDiary(diary);
                                    ((DiarySharedVo) diary).exit(writer.getKey());
                                    Intent resultData = ExtraUtils.resultIntent();
                                    resultData.putExtra(RESULT_KEY_OBJECT_DIARY, diary);
                                    setResult(Activity.RESULT_OK, resultData);
                                    finish();
                                } else {
                                    showDatabaseErrorAlertDialog();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Only the owner may delete. A shared diary with more than one writer is refused with an alert
     * before any confirmation. On success the result carries the deleted flag and the diary so the
     * caller can drop it.
     */
    private void callDeleteConfirmDialog() {
        final DiaryBookVo diaryBookObject = getDiaryBook();
        final DiaryUserVo writer = FBCommon.getCurrentDiaryUser();
        if (null != writer
                && null != diaryBookObject
                && diaryBookObject.isMine(writer.getKey())) {

            if (diaryBookObject instanceof DiarySharedVo
                    && 1L < diaryBookObject.getWriterNum()) {
                showMessageAlertDialog(R.string.dialog_msg_cannot_delete_topic_diary);
                return;
            }

            showMessageDialog(
                    R.string.dialog_delete_confirm_diary,
                    R.string.dialog_delete_confirm_diary_desc,
                    R.string.dialog_btn_delete,
                    (di, which) -> {
                        showProgress(R.string.diary_menu_title_delete_diary);
                        ApiHelper.getInstance().deleteDiaryApp(diaryBookObject, success -> {

                            hideProgress();
                            if (success) {
                                writer.removeDiary(diaryBookObject);
                                showToastBottom(getString(R.string.diary_msg_delete_00, DiaryUtils.convertSingleline(diaryBookObject.getTitle())));

                                Intent resultData = ExtraUtils.resultIntent();
                                resultData.putExtra(RESULT_KEY_BOOLEAN_DIARY_DELETED, true);
                                resultData.putExtra(RESULT_KEY_OBJECT_DIARY, diaryBookObject);
                                setResult(Activity.RESULT_OK, resultData);
                                finish();
                            } else {
                                showDatabaseErrorAlertDialog();
                            }
                        });

                    });
        }
    }

    public void callWriterListActivity() {
        callWriterListActivity(false);
    }

    /**
     * Shared diaries pass their data through the ExtraUtils singleton instead of intent extras; it
     * is cleared in the REQUEST_CODE_SHOW_COWRITER_LIST branch of onActivityResult. Other diaries
     * open the owner's profile, if the owner has loaded.
     */
    public void callWriterListActivity(boolean firstViewRequest) {
        DiaryBookVo diaryBook = getDiaryBook();
        if (diaryBook instanceof DiarySharedVo) {
            Intent intent = makeIntent(WriterListActivity.class);
            ExtraUtils ext = ExtraUtils.getInstance();
            ext.putExtra("extra_key_boolean_show_requests", firstViewRequest);
            ext.putExtra("extra_key_object_exchange_diary", diaryBook);
            ext.putExtra("extra_user_list_cowriters", getActiveWriterList());
            startActivityForResult(intent, REQUEST_CODE_SHOW_COWRITER_LIST);
        } else {
            UserPreviewVo user = getDiaryOwner();
            if (null != user) {
                openWriterActivity(user);
            }
        }
    }

    /**
     * After confirmation the page is scrapped, the button switches to its selected state, and the
     * page's writer, looked up in the writers map, is notified.
     */
    private void callScrapConfirmDialog(final PageVo page) {
        final DiaryBookVo diaryBookObject = getDiaryBook();
        if (null != diaryBookObject) {
            showMessageDialog(
                    R.string.diary_confirm_msg_scrap,
                    R.string.diary_toast_scrap_page,
                    (di, which) -> {
                        showToastBottom(R.string.diary_toast_scrap_page);
                        DBUtils.getPageHelper().setScrapPage(FBCommon.getCurrentDiaryUser(), page);
                        bottomMenuBar.setPageScrapsButtonSelected(true);

                        CloudMessageHelper.sendScrapDiaryPageMessage(
                                getWritersMap().get(page.getWriter()),
                                diaryBookObject,
                                page);
                    });
        }
    }

    /**
     * The adapter, not this activity, holds the diary; this returns null until initDiaryCover has
     * run.
     */
    public DiaryBookVo getDiaryBook() {
        return diaryPageAdapter.getDiaryObject();
    }

    /**
     * Replaces the adapter's diary object only; headers and fragments are not rebuilt, unlike
     * updateDiaryCover.
     */
    public void applyDiaryBook(DiaryBookVo source) {
        diaryPageAdapter.setDiaryObject(source);
    }

    /**
     * The page argument is ignored; every page belongs to the one diary shown.
     */
    @Override
    public DiaryPreviewVo getDiaryBook(Page page) {
        return getDiaryBook();
    }

    @Override
    public UserPreviewVo getDiaryOwner() {
        return mDiaryWriter;
    }

    /**
     * The owner is also put into the writers map, so getDiaryWriter finds it by key.
     */
    private void setOwner(UserPreviewVo user) {
        this.mDiaryWriter = user;
        updateWriter(user);
    }

    /**
     * Keeps the order of keys and skips keys with no entry, and unknown users unless retainUnknown
     * is set. For keys [a, b, c] where a is known, b is an UnknownUser and c is missing, the
     * result is [a], or [a, b] when retainUnknown is true.
     */
    private ArrayList<UserPreviewVo> buildWriterList(ArrayList<String> keys, boolean retainUnknown) {
        ArrayList<UserPreviewVo> list = new ArrayList<>();
        final Map<String, UserPreviewVo> readWriterMap = getWritersMap();
        for (String key : keys) {
            UserPreviewVo p = readWriterMap.get(key);
            if (null == p || (p instanceof UnknownUser && !retainUnknown)) {
                continue;
            }
            list.add(p);
        }
        return list;
    }

    /**
     * Shared diaries list every writer, with unknown users kept only if ClientProperties allows
     * them. Other diaries return a one-element list holding the owner, which is null before the
     * owner loads.
     */
    public ArrayList<UserPreviewVo> getAllWriterList() {
        if (getDiaryBook() instanceof DiarySharedVo) {
            return buildWriterList(((DiarySharedVo) getDiaryBook()).getAllWriterIdList(),
                    ClientProperties.isAllowShowUnknownUser());
        }
        ArrayList<UserPreviewVo> list = new ArrayList<>();
        list.add(getDiaryOwner());
        return list;
    }

    /**
     * Like getAllWriterList but limited to active writers and always dropping unknown users.
     */
    private ArrayList<UserPreviewVo> getActiveWriterList() {
        if (getDiaryBook() instanceof DiarySharedVo) {
            return buildWriterList(((DiarySharedVo) getDiaryBook()).getActiveWriterIdList(), false);
        }
        ArrayList<UserPreviewVo> list = new ArrayList<>();
        list.add(getDiaryOwner());
        return list;
    }

    /**
     * Created on first use and seeded with the owner when the owner is already known.
     */
    public Map<String, UserPreviewVo> getWritersMap() {
        if (null == writerMap) {
            writerMap = new HashMap<>();
            if (null != mDiaryWriter) {
                writerMap.put(mDiaryWriter.getKey(), mDiaryWriter);
            }
        }
        return writerMap;
    }

    private void updateWriter(UserPreviewVo user) {
        getWritersMap().put(user.getKey(), user);
    }

    /**
     * Unknown ids fall back to the owner rather than null, so single-writer diaries resolve every
     * page to the owner.
     */
    @Override
    public UserPreviewVo getDiaryWriter(String userId) {
        if (getWritersMap().containsKey(userId)) {
            return getWritersMap().get(userId);
        }
        return getDiaryOwner();
    }

    /**
     * For shared diaries the map is looked up with the given string and an UnknownUser is returned
     * when there is no entry; other diaries report invalidResult instead.
     */
    public void getDiaryWriterForPenname(String penname, SingleItemCallback<UserPreviewVo> callback) {
        if (getDiaryBook() instanceof DiarySharedVo) {
            UserPreviewVo writer = getWritersMap().get(penname);
            callback.getItem(
                    null == writer ? new UnknownUser(penname) : writer);
        } else {
            callback.invalidResult(penname);
        }
    }

    private void askDownload() {
        askDownload(null);
    }

    /**
     * Downloads are refused when the diary locks image download and the user is not involved. A
     * null callback means save to storage; a non-null one receives the file to share. Any choice
     * other than 1 produces the original-ratio image.
     */
    private void askDownload(FilePathCallback callback) {
        if (null != getDiaryBook()
                && getDiaryBook().isLockDownloadImage()
                && !getDiaryBook().isInvolved()) {
            showToastBottom(R.string.toast_msg_image_download_is_disallowed);
            return;
        }

        showDownloadImageTypeDialog(item -> {
            switch (item) {
                default:
                case 0:
                    downloadPagOriginal(callback);
                    break;
                case 1:
                    downloadPageSquare(callback);
                    break;
            }
        });
    }

    public void toggleSubBottomBar() {
        bottomMenuBar.toggleSubMenuBar();
    }

    /**
     * True when more than one loaded page shares this page's written date.
     */
    public boolean isPluralPage(PageVo c) {
        return diaryPageAdapter.isPlural(c);
    }

    public ArrayList<PageVo> getPluralPageList(PageVo pageVo) {
        return diaryPageAdapter.getPluralPages(pageVo);
    }

    /**
     * Re-sorts through the adapter, then moves the pager to the page's new sorted position.
     */
    public void updatePage(PageVo page) {
        diaryPageAdapter.updatePage(page);
        vpDiaryPages.setCurrentItem(
                diaryPageAdapter.getPagePosition(page));
    }

    /**
     * The current position is captured before the asynchronous delete. On success the page is
     * removed, the pager goes back to that same position (now the following page), and the new
     * page count is written to the diary. On failure only the progress is hidden.
     */
    public void deletePage(PageVo page) {

        final DiaryBookVo diary = getDiaryBook();

        if (null == diary) {
            return;
        }

        final int position = vpDiaryPages.getCurrentItem();
        showProgress(R.string.diary_menu_title_delete_page);
        ApiHelper.getInstance().deletePageApp(diary, page, success -> {

            hideProgress();

            if (success) {
                diaryPageAdapter.removePage(page);
                vpDiaryPages.setCurrentItem(position);

                DBUtils.getDiaryHelper().updatePageCount(diary, diaryPageAdapter.getPageCount());
            }
        });
    }

    /**
     * The optional bundle carries a page key when a specific page is reported; the diary and owner
     * are always added.
     */
    public void doAccuseDiary(Bundle extra) {
        Intent intent = makeIntent(ComplaintAccuseActivity.class);
        if (null != extra) {
            intent.putExtras(extra);
        }
        intent.putExtra("extra_key_object_diary", getDiaryBook());
        intent.putExtra("extra_key_object_owner", getDiaryOwner());
        startActivity(intent);
    }

    /**
     * Clears everything tied to the previous diary. checkNextPage is set to true so no resume
     * setting or resume dialog runs for the diary opened next, and originIntent is replaced so old
     * extras are not returned as the result.
     */
    public void resetDiaryBook() {
        originIntent = new Intent();
        mDiaryWriter = null;
        writerMap = null;
        mAlarmMessage = null;
        mPageId = null;
        mLastPageId = null;
        checkNextPage = true;
    }

    /**
     * Reuses this activity for another diary, for example the one after the advertisement page.
     */
    @Override
    public void openDiaryBook(Diary diary) {
        resetDiaryBook();
        initDiaryBook(diary);
    }

    /**
     * An inner class that looks up its views in the activity layout. It is created by
     * DiaryBottomMenuBar's field initializer, so the sheet exists whenever the bar does.
     */
    class DiaryBottomSheetMenu {
        private final View layoutBottomSheetMenuBg, layoutBottomSheetMenu;
        private final View btnOrderBookPrinting;
        private final View btnOrderPDFDownload;
        private final View btnDiaryExit;
        private final View btnDiaryDelete, btnDiaryEdit, btnDiaryEditIntroduce, vAllowDiaryAlarm;
        private final SwitchCompat swAllowDiaryAlarm;
        private final View btnSaveCapturedImage, btnShareCapturedImage;
        private final View btnPageReorder, btnPageDelete, btnPageEdit;
        private final View btnPageScraps;
        private final TextView tvPageScrapsButton;
        private final View btnAccuseDiary;
        private final TextView tvAccuseDiary;

        private DiaryBottomSheetMenu() {
            layoutBottomSheetMenuBg = findViewById(R.id.act_diary_bottom_sheet_layout);
            layoutBottomSheetMenu = findViewById(R.id.act_diary_bottom_sheet_layout_wrapper);
            btnOrderBookPrinting = findViewById(R.id.act_diary_bottom_sheet_btn_print_diary_book);
            btnOrderPDFDownload = findViewById(R.id.act_diary_bottom_sheet_btn_download_pdf);
            btnDiaryExit = findViewById(R.id.act_diary_bottom_sheet_btn_exit_diary);
            btnDiaryDelete = findViewById(R.id.act_diary_bottom_sheet_btn_delete_diary);
            btnDiaryEdit = findViewById(R.id.act_diary_bottom_sheet_btn_edit_cover);
            btnDiaryEditIntroduce = findViewById(R.id.act_diary_bottom_sheet_btn_edit_introduce);
            vAllowDiaryAlarm = findViewById(R.id.act_diary_bottom_sheet_btn_set_push_alarms);
            swAllowDiaryAlarm = findViewById(R.id.act_diary_bottom_sheet_sw_allow_diary_alarm);
            btnSaveCapturedImage = findViewById(R.id.act_diary_bottom_sheet_btn_download_image);
            btnShareCapturedImage = findViewById(R.id.act_diary_bottom_sheet_btn_share_image);
            btnPageReorder = findViewById(R.id.act_diary_bottom_sheet_btn_reorder_page);
            btnPageDelete = findViewById(R.id.act_diary_bottom_sheet_btn_delete_page);
            btnPageEdit = findViewById(R.id.act_diary_bottom_sheet_btn_edit_page);
            btnAccuseDiary = findViewById(R.id.act_diary_bottom_sheet_btn_accuse);
            tvAccuseDiary = findViewById(R.id.act_diary_bottom_sheet_btn_accuse_textview);
            btnPageScraps = findViewById(R.id.act_diary_bottom_sheet_btn_scrap);
            tvPageScrapsButton = findViewById(R.id.act_diary_bottom_sheet_btn_scrap_textview);

            initListener();
        }

        private void initListener() {
            // Tapping the dimmed background closes the sheet, like back does through exit.
            layoutBottomSheetMenuBg.setOnClickListener(view -> hideBottomSheetMenu());

            btnOrderBookPrinting.setOnClickListener(view -> {
                hideBottomSheetMenu();
                callPrintBookActivity();
            });

            btnOrderPDFDownload.setOnClickListener(view -> {
                hideBottomSheetMenu();
                callDownloadPdfActivity();
            });

            // Save and share share the same capture path; share passes mFilePathCallback so the
            // file is sent to a share intent instead of the gallery.
            btnSaveCapturedImage.setOnClickListener(view -> {
                hideBottomSheetMenu();
                askDownload();
            });

            btnShareCapturedImage.setOnClickListener(view -> {
                hideBottomSheetMenu();
                askDownload(mFilePathCallback);
            });

            btnDiaryExit.setOnClickListener(view -> {
                hideBottomSheetMenu();
                callExitConfirmDialog();
            });

            btnDiaryDelete.setOnClickListener(view -> {
                hideBottomSheetMenu();
                callDeleteConfirmDialog();
            });

            btnDiaryEdit.setOnClickListener(view -> {
                hideBottomSheetMenu();
                callEditDiaryActivity();
            });
            btnDiaryEditIntroduce.setOnClickListener(view -> {
                hideBottomSheetMenu();
                callEditDiaryIntroduceActivity();
            });

            // On one's own page, or when page feedback is locked app-wide, the scrap users list
            // opens. Otherwise the button toggles: a selected button un-scraps at once, an
            // unselected one asks for confirmation first.
            btnPageScraps.setOnClickListener(view -> {
                hideBottomSheetMenu();
                final PageVo selectedItem = diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem());
                if (null == selectedItem) {
                    return;
                }
                if (selectedItem.isMine() || ClientProperties.isLockPageFeedback()) {
                    if (!isFinishing()) {
                        callPageScrapUsersActivity(selectedItem);
                    }
                } else {
                    if (btnPageScraps.isSelected()) {
                        showToastBottom(R.string.diary_toast_cancel_scrap_page);
                        DBUtils.getPageHelper().setUnScrapPage(FBCommon.getCurrentDiaryUser(), selectedItem);
                        setPageScrapsButtonSelected(false);
                    } else {
                        callScrapConfirmDialog(selectedItem);
                    }
                }
            });

            // Reordering is limited to pages written on the same date. rearrangeSequence returns
            // the pager position to show afterwards; any exception, such as a page missing from
            // the list, is logged and the pager stays put.
            btnPageReorder.setOnClickListener(view -> {
                hideBottomSheetMenu();

                PageVo selectedItem = diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem());
                if (null != selectedItem) {
                    showReorderPageDialog(
                            getPluralPageList(selectedItem),
                            selectedItem,
                            (currentPuzzleId, puzzle) -> {
                                try {
                                    int fixedIndex = diaryPageAdapter.rearrangeSequence(
                                            vpDiaryPages.getCurrentItem(), puzzle);
                                    vpDiaryPages.setCurrentItem(fixedIndex);
                                } catch (Exception e) {
                                    TLog.e(e);
                                }
                            });
                }
            });

            // Deletion is allowed for the writer of the page while the diary is writable, or for
            // the owner of a shared diary deleting anyone's page.
            btnPageDelete.setOnClickListener(view -> {
                hideBottomSheetMenu();

                DiaryBookVo diary = getDiaryBook();

                PageVo selectedItem = diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem());
                if (null != diary && null != selectedItem
                        && ((diary.isWritable() && selectedItem.isMine())
                        || (diary.isMine() && diary instanceof DiarySharedVo))) {

                    showDeleteDialog(R.string.dialog_delete_confirm_page,
                            (di, which) -> deletePage(selectedItem));
                }
            });

            btnPageEdit.setOnClickListener(view -> {
                hideBottomSheetMenu();

                PageVo selectedItem = diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem());
                if (null != selectedItem) {
                    callPageEditActivity(selectedItem);
                }
            });
            // When a page is showing, its key goes into the bundle so the report targets that
            // page; on the cover or introduction the bundle is null.
            btnAccuseDiary.setOnClickListener(view -> {
                hideBottomSheetMenu();
                PageVo selectedItem = diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem());
                Bundle bundle = null;
                if (null != selectedItem) {
                    bundle = new Bundle();
                    bundle.putString("EXTRA_KEY_STR_PAGE_ID",
                            selectedItem.getKey());
                }
                doAccuseDiary(bundle);
            });
        }

        /**
         * The label shows the cancel text while selected and the scrap text otherwise.
         */
        public void setPageScrapsButtonSelected(boolean selected) {
            btnPageScraps.setSelected(selected);
            if (selected) {
                tvPageScrapsButton.setText(R.string.diary_toast_cancel_scrap_page);
            } else {
                tvPageScrapsButton.setText(R.string.text_page_scrap);
            }
        }

        /**
         * Enables both image buttons. Printing and PDF are offered only to involved users,
         * printing additionally only when the service is activated, while reporting is offered
         * only to users who are not involved. The alarm switch shows the stored preference and
         * writes its new checked state on each click.
         */
        private void setDiaryBook(DiaryBookVo diaryBook) {
            btnSaveCapturedImage.setEnabled(true);
            btnSaveCapturedImage.setAlpha(1f);
            btnShareCapturedImage.setEnabled(true);
            btnShareCapturedImage.setAlpha(1f);

            if (diaryBook.isInvolved()) {
                if (PreferenceUtils.APP_SETTINGS
                        .isActivated("service_printbook")) {
                    btnOrderBookPrinting.setVisibility(View.VISIBLE);
                }
                btnOrderPDFDownload.setVisibility(View.VISIBLE);

                btnAccuseDiary.setVisibility(View.GONE);
            } else {
                btnOrderBookPrinting.setVisibility(View.GONE);
                btnOrderPDFDownload.setVisibility(View.GONE);

                btnAccuseDiary.setVisibility(View.VISIBLE);
            }

            swAllowDiaryAlarm.setChecked(
                    DBUtils.getUserHelper().isDiaryPushAlarmsAllowed(FBCommon.getCurrentDiaryUser(), diaryBook.getKey()));
            swAllowDiaryAlarm.setOnClickListener(v -> DBUtils.getUserHelper()
                    .updateDiaryPushAlarmsAllow(FBCommon.getCurrentDiaryUser(), diaryBook.getKey(), swAllowDiaryAlarm.isChecked()));
        }

        /**
         * Returns true when the sheet was open and is now closing, which tells onBackPressed the
         * press was consumed.
         */
        private boolean exit() {
            if (null != layoutBottomSheetMenuBg
                    && layoutBottomSheetMenuBg.getVisibility() == View.VISIBLE) {
                hideBottomSheetMenu();
                return true;
            }
            return false;
        }

        private void hideBottomSheetMenu() {
            DiaryUtils.hideBottomView(layoutBottomSheetMenu, layoutBottomSheetMenuBg);
        }

        /**
         * Visibilities are recomputed before showing, so the sheet always reflects the current
         * page.
         */
        private void showBottomSheetMenu() {
            updateBottomSheetMenus();
            DiaryUtils.showBottomView(layoutBottomSheetMenu, layoutBottomSheetMenuBg);
        }

        /**
         * Everything is hidden first, then shown by the type of the current entry. The cover
         * offers image buttons and, for writable diaries, alarm, edit, delete or exit depending on
         * ownership. The introduction offers introduction editing to the owner. A page offers
         * scrapping when the diary is unlocked, plus edit, delete and reorder as ownership allows.
         * The advertisement entry gets none of these.
         */
        private void updateBottomSheetMenus() {
            setPageScrapsButtonSelected(false);
            btnSaveCapturedImage.setVisibility(View.GONE);
            btnShareCapturedImage.setVisibility(View.GONE);
            btnDiaryExit.setVisibility(View.GONE);
            btnDiaryDelete.setVisibility(View.GONE);
            btnDiaryEdit.setVisibility(View.GONE);
            btnDiaryEditIntroduce.setVisibility(View.GONE);
            vAllowDiaryAlarm.setVisibility(View.GONE);
            btnPageScraps.setVisibility(View.GONE);
            btnPageReorder.setVisibility(View.GONE);
            btnPageDelete.setVisibility(View.GONE);
            btnPageEdit.setVisibility(View.GONE);

            DiaryBookVo diary = getDiaryBook();
            if (null == diary) {
                return;
            }
            Page selectedItem = diaryPageAdapter.getPageItem(vpDiaryPages.getCurrentItem());
            if (selectedItem instanceof DiaryBookVo) {
                tvAccuseDiary.setText(R.string.complaint_btn_accuse_diary);
                btnSaveCapturedImage.setVisibility(View.VISIBLE);
                btnShareCapturedImage.setVisibility(View.VISIBLE);

                if (diary.isWritable()) {
                    if (diary.isSharedDiary()) {
                        vAllowDiaryAlarm.setVisibility(View.VISIBLE);
                        if (diary.isMine()) {
                            btnDiaryDelete.setVisibility(View.VISIBLE);
                            btnDiaryEdit.setVisibility(View.VISIBLE);
                        } else {
                            btnDiaryExit.setVisibility(View.VISIBLE);
                            if (!diary.isLock()) {
                                vAllowDiaryAlarm.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (diary.isMine()) {
                            btnDiaryDelete.setVisibility(View.VISIBLE);
                            btnDiaryEdit.setVisibility(View.VISIBLE);
                        }
                        if (!diary.isLock()) {
                            vAllowDiaryAlarm.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if (selectedItem instanceof DiaryIntroduceVo) {
                tvAccuseDiary.setText(R.string.complaint_btn_accuse_diary);
                if (diary.isMine()) {
                    btnDiaryEditIntroduce.setVisibility(View.VISIBLE);
                }
            } else if (selectedItem instanceof PageVo) {
                tvAccuseDiary.setText(R.string.complaint_btn_accuse_diary_page);
                btnSaveCapturedImage.setVisibility(View.VISIBLE);
                btnShareCapturedImage.setVisibility(View.VISIBLE);

                if (diary.isLock()) {
                    btnPageScraps.setVisibility(View.GONE);
                } else {
                    btnPageScraps.setVisibility(View.VISIBLE);
                }
                PageVo page = (PageVo) selectedItem;
                if (page.isMine()) {
                    if (diary.isWritable()) {
                        if (isPluralPage(page)) {
                            btnPageReorder.setVisibility(View.VISIBLE);
                        }
                        btnPageDelete.setVisibility(View.VISIBLE);
                        btnPageEdit.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (diary instanceof DiarySharedVo && diary.isMine()) {
                        btnPageDelete.setVisibility(View.VISIBLE);
                    }
                    if (!diary.isLockFeedback()) {
                        // The scrap state of another writer's page is fetched asynchronously and
                        // applied to the button when it arrives.
                        DBUtils.getPageHelper().checkUserScrapedPage(page, FBCommon.getCurrentUserId(), new ExistCallback() {
                            @Override
                            public void getItem(Boolean item) {
                                setPageScrapsButtonSelected(item);
                            }
                        });
                    }
                }

            }
        }
    }

    /**
     * The bottom bar, page seek bar and page indicator. It owns the bottom sheet and is refreshed
     * from setCurrentPage on every page change.
     */
    class DiaryBottomMenuBar {
        private final View btnBack, btnShareDiaryLink, btnWriteNewPage, btnBottomMoreMenu, btnGoNextDiary;
        private final View btnPageLike, btnPageComment;
        private final View layoutCoverButtons, layoutBookButtons, layoutPageButtons;
        private final SeekBar seekBarPage;
        private final TextView tvLikeNums;
        private final TextView tvCommentNums;
        private final View btnDiarySubscribe;
        private final TextView tvDiarySubscribeNums;
        private final Button btnLink;
        private final View layoutSubBottomBar, btnTOC;
        /**
         * Field initializers run before the constructor body, so the sheet's views are looked up
         * before the bar's own.
         */
        private final DiaryBottomSheetMenu bottomSheetMenu = new DiaryBottomSheetMenu();
        private final IndicatorAnimHandler mAnimHandler;

        private DiaryBottomMenuBar(Activity activity) {
            mAnimHandler = new IndicatorAnimHandler(activity,
                    findViewById(R.id.act_diary_tv_page_indicator));
            btnBack = findViewById(R.id.act_diary_btn_back);
            layoutCoverButtons = findViewById(R.id.act_diary_layout_buttons_cover);
            btnDiarySubscribe = findViewById(R.id.act_diary_btn_subscribe);
            tvDiarySubscribeNums = findViewById(R.id.act_diary_tv_subscriber_count);
            layoutPageButtons = findViewById(R.id.act_diary_layout_buttons_page);
            btnPageComment = findViewById(R.id.act_diary_layout_comment);
            tvCommentNums = findViewById(R.id.act_diary_tv_comment_count);
            btnPageLike = findViewById(R.id.act_diary_layout_like);
            tvLikeNums = findViewById(R.id.act_diary_tv_like_count);
            layoutBookButtons = findViewById(R.id.act_diary_layout_buttons_book);
            btnShareDiaryLink = findViewById(R.id.act_diary_btn_share_diary_link);
            btnWriteNewPage = findViewById(R.id.act_diary_btn_write_new_page);
            btnBottomMoreMenu = findViewById(R.id.act_diary_btn_more_menu);
            btnGoNextDiary = findViewById(R.id.act_diary_btn_go_next_diary);
            layoutSubBottomBar = findViewById(R.id.act_diary_sub_bottom_bar_layout);
            seekBarPage = findViewById(R.id.act_diary_sub_bottom_bar_seekbar_page);
            btnTOC = findViewById(R.id.act_diary_sub_bottom_bar_btn_toc);

            btnLink = findViewById(R.id.act_diary_btn_link_uri);

            initListener();
        }

        private void initListener() {
            btnBack.setOnClickListener(view -> onBackPressed());

            btnShareDiaryLink.setOnClickListener(view -> askShareDynamicLink());

            btnWriteNewPage.setOnClickListener(view -> callWriteNewPageActivity());

            btnBottomMoreMenu.setOnClickListener(view -> bottomSheetMenu.showBottomSheetMenu());

            // Ignored without a diary, for involved users and for locked diaries. Subscribing asks
            // for confirmation; unsubscribing happens immediately.
            btnDiarySubscribe.setOnClickListener(view -> {
                DiaryBookVo diary = getDiaryBook();
                if (null == diary || diary.isInvolved() || diary.isLock()) {
                    return;
                }
                if (!view.isSelected()) {
                    showMessageDialog(R.string.diary_dialog_title_subscribe_diary_confirm,
                            R.string.diary_toast_subscribe_diary,
                            (di, which) -> setSubscribe(diary));
                } else {
                    cancelSubscribe(diary);
                }
            });

            tvDiarySubscribeNums.setOnClickListener(view -> callSubscribeUsersActivity());

            btnPageComment.setOnClickListener(view -> showComments(
                    diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem())));

            // Own pages, or app-wide locked feedback, open the like users list. Otherwise the like
            // toggles at once without waiting for the database. The count moves by one and never
            // drops below zero; for example a page at 0 likes that is unliked stays at 0.
            btnPageLike.setOnClickListener(view -> {
                DiaryBookVo diary = getDiaryBook();
                PageVo page = diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem());
                if (null == diary || null == page) {
                    return;
                }
                if (page.isMine() || ClientProperties.isLockPageFeedback()) {
                    if (!isFinishing()) {
                        callPageLikeUsersActivity(page);
                    }
                } else {
                    long nums = page.getLikenums();
                    boolean isLike = !btnPageLike.isSelected();
                    UpdateActionHelper.likePage(diary.getKey(), isLike);
                    if (isLike) {
                        showToastBottom(R.string.diary_toast_like_page);
                        DBUtils.getPageHelper().setLikePage(FBCommon.getCurrentUserId(), page);
                        page.setLikenums(nums + 1);

                        CloudMessageHelper.sendLikeDiaryPageMessage(
                                getWritersMap().get(page.getWriter()),
                                diary,
                                page);
                    } else {
                        showToastBottom(R.string.diary_toast_cancel_like_page);
                        DBUtils.getPageHelper().setUnLikePage(FBCommon.getCurrentUserId(), page);
                        page.setLikenums(Math.max(0, nums - 1));
                    }
                    tvLikeNums.setText(DiaryUtils.parseCommaNumber(page.getLikenums()));
                    btnPageLike.setSelected(isLike);
                }
            });

            btnTOC.setOnClickListener(view -> callTableOfContentsActivity());

            // While dragging, only the indicator text changes; the pager moves when the finger is
            // lifted.
            seekBarPage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mAnimHandler.showUpdateIndicator(diaryPageAdapter.makePageIndicatorString(progress));
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    vpDiaryPages.setCurrentItem(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
            });
        }

        /**
         * Sets up the bar for a diary. The share link is hidden for locked diaries. Involved users
         * get the write button; others get the subscribe button, and the write button too when a
         * shared diary accepts join requests. Their subscription state is fetched and stored in
         * the diary and the adapter. Feedback buttons are disabled at half opacity when feedback
         * is locked, and the link button shows the diary's link text or a default.
         */
        private void setDiaryBook(DiaryBookVo diary) {
            bottomSheetMenu.setDiaryBook(diary);
            if (diary.isLock()) {
                btnShareDiaryLink.setVisibility(View.GONE);
                tvDiarySubscribeNums.setText(R.string.diary_msg_subscribed_locked);
            } else {
                btnShareDiaryLink.setVisibility(View.VISIBLE);
                tvDiarySubscribeNums.setText(DiaryUtils.getQuantityString(getResources(), R.plurals.text_total_subscriber_count, (int) diary.getSubscribesnum()));
            }
            tvDiarySubscribeNums.setVisibility(View.VISIBLE);

            if (diary.isInvolved()) {
                btnWriteNewPage.setVisibility(View.VISIBLE);
                btnDiarySubscribe.setVisibility(View.GONE);
            } else {
                if (diary instanceof DiarySharedVo && ((DiarySharedVo) diary).isOpenRequest()) {
                    btnWriteNewPage.setVisibility(View.VISIBLE);
                } else {
                    btnWriteNewPage.setVisibility(View.GONE);
                }
                btnDiarySubscribe.setVisibility(View.VISIBLE);
                DBUtils.getUserHelper().isSubscribedDiary(FBCommon.getCurrentDiaryUser(), diary, new ExistCallback() {
                    @Override
                    public void getItem(Boolean item) {
                        btnDiarySubscribe.setSelected(item);
                        diary.setSubscribe(item);
                        applyDiaryBook(diary);
                    }
                });
            }

            if (diary.isLockFeedback()) {
                btnPageComment.setEnabled(false);
                btnPageComment.setAlpha(0.5f);
                btnPageLike.setEnabled(false);
                btnPageLike.setAlpha(0.5f);
            } else {
                btnPageComment.setEnabled(true);
                btnPageComment.setAlpha(1f);
                btnPageLike.setEnabled(true);
                btnPageLike.setAlpha(1f);

            }

            if (DiaryUtils.isEmpty(diary.getUri())) {
                btnLink.setVisibility(View.GONE);
            } else {
                if (DiaryUtils.isEmpty(diary.getUriText())) {
                    btnLink.setText(R.string.button_link);
                } else {
                    btnLink.setText(diary.getUriText());
                }
                btnLink.setOnClickListener(view -> openLinkUri(diary.getUri()));
                btnLink.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stores the count on the diary and shows it with a plural string; the count is cast to
         * int for the quantity lookup.
         */
        private void setSubscribesCounts(long subscribesCount) {
            DiaryBookVo diary = getDiaryBook();
            if (null != diary) {
                diary.setSubscribesnum(subscribesCount);
            }
            tvDiarySubscribeNums.setText(
                    DiaryUtils.getQuantityString(
                            getResources(),
                            R.plurals.text_total_subscriber_count,
                            (int) subscribesCount));
        }

        public void setSubscribe(DiaryBookVo diary) {
            applySubscribe(diary, true);
        }

        public void cancelSubscribe(DiaryBookVo diary) {
            applySubscribe(diary, false);
        }

        /**
         * Does nothing when the button already shows the requested state, so repeated calls do not
         * subscribe twice. The subscriber count comes back from the database through the callback,
         * and a failure blanks the label. setDiaryBook then refreshes the bar.
         */
        private void applySubscribe(DiaryBookVo diary, boolean subscribe) {
            if (btnDiarySubscribe.isSelected() == subscribe) {
                return;
            }

            SingleItemCallback<Long> subscribesCount = new SingleItemCallback<Long>() {

                @Override
                public void getItem(Long item) {
                    setSubscribesCounts(item);
                }

                @Override
                public void onException(Exception e) {
                    super.onException(e);

                    tvDiarySubscribeNums.setText(null);
                }
            };

            UpdateActionHelper.subscribeDiary(diary.getKey(), subscribe);
            if (subscribe) {
                DBUtils.getDiaryHelper().setSubscribeDiary(FBCommon.getCurrentDiaryUser(), diary, subscribesCount);
                CloudMessageHelper.sendSubscribeMessage(getDiaryOwner(), diary);
                showToastBottom(R.string.diary_toast_subscribe_diary);
            } else {
                DBUtils.getDiaryHelper().setUnSubscribeDiary(FBCommon.getCurrentDiaryUser(), diary, subscribesCount);
                showToastBottom(R.string.diary_toast_cancel_subscribe_diary);
            }
            btnDiarySubscribe.setSelected(subscribe);
            diary.setSubscribe(subscribe);
            setDiaryBook(diary);
        }

        /**
         * Shows the sub bar only if hideSubBottomBar did not just hide it, so each call flips its
         * visibility.
         */
        private void toggleSubMenuBar() {
            if (!hideSubBottomBar()) {
                layoutSubBottomBar.setVisibility(View.VISIBLE);
            }
        }

        private boolean hideSubBottomBar() {
            if (layoutSubBottomBar.getVisibility() == View.VISIBLE) {
                layoutSubBottomBar.setVisibility(View.GONE);
                return true;
            } else {
                return false;
            }
        }

        /**
         * The current user is the inviter when signed in; otherwise the owner is used. The current
         * page, or null on the cover, is passed with the diary.
         */
        private void askShareDynamicLink() {
            if (null != getDiaryBook()) {
                UserPreviewVo invitor = FBCommon.getCurrentDiaryUser();
                if (null == invitor) {
                    invitor = getDiaryOwner();
                }
                callInviteTo3lineDiaryLinkShare(
                        invitor,
                        getDiaryBook(),
                        diaryPageAdapter.getDiaryPageObject(vpDiaryPages.getCurrentItem()));
            }
        }

        private boolean exit() {
            return bottomSheetMenu.exit();
        }

        /**
         * Called with lastPageIndex, so the seek bar covers headers and pages but not the
         * advertisement. For example, a shared diary with 10 pages has a maximum of 11.
         */
        private void setMaxPageSize(int size) {
            seekBarPage.setMax(size);
        }

        private void setCurrentPage(int index) {
            seekBarPage.setProgress(index);
            mAnimHandler.showUpdateIndicator(diaryPageAdapter.makePageIndicatorString(index));

            updateBottomMenuBar(index);
        }

        /**
         * Everything is hidden first. The advertisement entry shows only a next-diary button, and
         * only when getNextDiaryBook finds one. Other entries show the book buttons, with page
         * buttons on pages and cover buttons on the headers. Comment and like are shown on one's
         * own pages and on unlocked pages of others.
         */
        private void updateBottomMenuBar(int index) {
            DiaryBookVo selectedDiary = getDiaryBook();
            if (null == selectedDiary) {
                return;
            }

            Page selectedItem = diaryPageAdapter.getPageItem(index);
            btnLink.setVisibility(View.GONE);
            btnPageComment.setVisibility(View.GONE);
            btnPageLike.setVisibility(View.GONE);
            layoutPageButtons.setVisibility(View.GONE);
            layoutCoverButtons.setVisibility(View.GONE);
            layoutBookButtons.setVisibility(View.GONE);
            btnGoNextDiary.setVisibility(View.GONE);

            if (selectedItem instanceof PageAdvertiseItem) {
                hideSubBottomBar();
                DiaryPreviewVo nextDiary = getNextDiaryBook();
                if (null != nextDiary) {
                    btnGoNextDiary.setVisibility(View.VISIBLE);
                    btnGoNextDiary.setOnClickListener(view -> openDiaryBook(nextDiary));
                }
            } else {
                layoutBookButtons.setVisibility(View.VISIBLE);
                if (!DiaryUtils.isEmpty(selectedDiary.getUri())) {
                    btnLink.setVisibility(View.VISIBLE);
                }

                if (selectedItem instanceof PageVo) {
                    PageVo page = (PageVo) selectedItem;

                    layoutPageButtons.setVisibility(View.VISIBLE);

                    if (page.isMine()) {
                        btnPageComment.setVisibility(View.VISIBLE);
                        btnPageLike.setVisibility(View.VISIBLE);
                    } else {
                        if (!page.isLock()) {
                            btnPageComment.setVisibility(View.VISIBLE);
                            btnPageLike.setVisibility(View.VISIBLE);
                        }
                    }

                    // With feedback locked, both counters show a dash instead of numbers.
                    if (selectedDiary.isLockFeedback()) {
                        final String notAllow = "-";
                        tvCommentNums.setText(notAllow);
                        tvLikeNums.setText(notAllow);
                    } else {
                        tvCommentNums.setText(DiaryUtils.parseCommaNumber(page.getCommentnums()));
                        tvLikeNums.setText(DiaryUtils.parseCommaNumber(page.getLikenums()));

                        // Own pages, or app-wide locked feedback, always show the like button as
                        // selected; otherwise the user's like state is fetched asynchronously.
                        if (page.isMine() || ClientProperties.isLockPageFeedback()) {
                            btnPageLike.setSelected(true);
                        } else {
                            DBUtils.getPageHelper().checkUserLikedPage(page, FBCommon.getCurrentUserId(), new ExistCallback() {
                                @Override
                                public void getItem(Boolean item) {
                                    btnPageLike.setSelected(item);
                                }
                            });
                        }
                    }
                } else {
                    layoutCoverButtons.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setPageScrapsButtonSelected(boolean selected) {
            bottomSheetMenu.setPageScrapsButtonSelected(selected);
        }
    }

    /**
     * Positions run headers first, then pages, then the footer. For a shared diary with 5 pages: 0
     * is the cover, 1 the introduction, 2 to 6 the pages, and 7 the advertisement, so getCount is
     * 8 and lastPageIndex is 6.
     */
    protected class DiaryPageFragmentAdapter extends FragmentStatePagerAdapter {
        private final ArrayList<Page> headerList = new ArrayList<>();
        private final ArrayList<PageVo> pageList = new ArrayList<>();
        private final ArrayList<Page> footerList = new ArrayList<>();
        /**
         * Maps a page's written date to the pages written on that date; rebuilt by arrangeDataMap
         * after every change to the page list.
         */
        private final SparseArray<ArrayList<PageVo>> pageOnDateMap = new SparseArray<>();

        /**
         * Fragments by position as currently instantiated. They are removed in destroyItem, so
         * lookups for off-screen positions can return null.
         */
        private final SparseArray<DiaryPageFragment> mDiaryPageFragment = new SparseArray<>();

        private DiaryBookVo mDiary;
        private CoverFragment coverFragment;
        private DiaryIntroduceVo mIntroPage;
        private DiaryIntroduceFragment introFragment;
        private PageAdvertiseItem mAdPage;

        DiaryPageFragmentAdapter(FragmentManager fm) {
            // Only the current fragment is moved to the resumed state; neighbours stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        /**
         * Returns the pager position of the page with this key, or 0 (the cover) when no loaded
         * page matches. The key must not be null because equals is called on it.
         */
        int getPageIndex(String pageKey) {
            for (int index = 0; index < pageList.size(); index++) {
                if (pageKey.equals(pageList.get(index).getKey())) {
                    return index + headerList.size();
                }
            }
            return 0;
        }

        /**
         * Each updated page is matched to the loaded copy by equals, given the new uploaded value,
         * and saved. When the loaded copy's page index equals currentIndex as passed, that
         * update's page index becomes the result. After re-sorting, the 1-based page index is
         * converted to a pager position; for example page index 4 in a diary with one header gives
         * 4 + 1 - 1 = 4.
         */
        int rearrangeSequence(int currentIndex, List<PageVo> updates) {

            int resultIndex = currentIndex - headerList.size();
            for (PageVo page : updates) {
                final PageVo old = pageList.get(pageList.indexOf(page));
                if (old.getPageIndex() == currentIndex) {
                    resultIndex = page.getPageIndex();
                }
                old.setUploaded(page.getUploaded());
                DBUtils.getPageHelper().updatePageUploaded(old);
            }

            refreshPageDataMap();

            return resultIndex
                    + headerList.size()
                    - 1;
        }

        /**
         * A copy, so the table of contents cannot change the adapter's list.
         */
        ArrayList<PageVo> getTOCList() {
            return new ArrayList<>(pageList);
        }

        /**
         * Clears all page data and cached page fragments and rebuilds the footer advertisement
         * with a shared or normal label, then rebuilds the headers. setPages later appends to the
         * emptied page list.
         */
        void initDiaryCover(DiaryBookVo diaryBook) {
            pageList.clear();
            footerList.clear();
            pageOnDateMap.clear();
            mDiaryPageFragment.clear();

            if (null != coverFragment) {
                coverFragment.clear();
            }

            mAdPage = new PageAdvertiseItem(
                    1,
                    diaryBook instanceof DiarySharedVo
                            ? "shared"
                            : "normal");
            footerList.add(mAdPage);

            updateDiaryCover(diaryBook);

            notifyDataSetChanged();
        }

        /**
         * Rebuilds the headers: the diary itself, and the introduction for shared diaries. Cover
         * and introduction fragments that already exist are updated in place, since
         * getItemPosition keeps them across notifyDataSetChanged.
         */
        void updateDiaryCover(DiaryBookVo diaryBook) {
            headerList.clear();
            mDiary = diaryBook;
            headerList.add(diaryBook);

            if (mDiary instanceof DiarySharedVo) {
                DiarySharedVo vo = (DiarySharedVo) mDiary;
                mIntroPage = vo.getIntroduce();
                headerList.add(mIntroPage);
            } else {
                mIntroPage = null;
            }

            if (null != coverFragment) {
                coverFragment.setDiaryCoverInfo(mDiary);
            }

            if (null != mIntroPage && null != introFragment) {
                introFragment.updateIntroduce(mIntroPage);
            }
        }

        void setWriterInfo(UserPreviewVo user) {
            if (null != coverFragment) {
                coverFragment.setWriterInfo(user);
            }
        }

        /**
         * Only updates fragments already created; getItem passes the current writers to any cover
         * created later.
         */
        void setWritersList(UserPreviewVo writer, ArrayList<UserPreviewVo> writersList) {
            if (null != coverFragment) {
                coverFragment.setWritersList(writer, writersList);
            }

            if (null != introFragment && null != writer) {
                introFragment.updateIntroduceOwner(writer);
            }
        }

        /**
         * Appends rather than replaces, so it relies on initDiaryCover having cleared the list. A
         * null list counts as empty.
         */
        void setPages(ArrayList<PageVo> pageList) {
            if (null == pageList) {
                pageList = new ArrayList<>();
            }
            this.pageList.addAll(pageList);
            refreshPageDataMap();
        }

        DiaryBookVo getDiaryObject() {
            return mDiary;
        }

        void setDiaryObject(DiaryBookVo diaryBookObject) {
            this.mDiary = diaryBookObject;
        }

        public ArrayList<PageVo> getPageList() {
            return pageList;
        }

        /**
         * Latest update time among loaded pages, or 0 when there are none.
         */
        public long getPageLastUpdated() {
            long lastUpdate = 0;
            for (PageVo page : pageList) {
                lastUpdate = Math.max(lastUpdate, page.getUpdated());
            }
            return lastUpdate;
        }

        /**
         * Any position past the last page returns the advertisement item, so out-of-range
         * positions never yield null.
         */
        Page getPageItem(int index) {
            if (index < headerList.size()) {
                return headerList.get(index);
            }
            if (index - headerList.size() < pageList.size()) {
                return pageList.get(index - headerList.size());
            }
            return mAdPage;
        }

        public PageVo getDiaryPageObject(int position) {
            Page item = getPageItem(position);
            if (item instanceof PageVo) {
                return (PageVo) item;
            }
            return null;
        }

        String getPageId(int position) {
            Page item = getPageItem(position);
            if (item instanceof PageVo) {
                return ((PageVo) item).getKey();
            }
            return null;
        }

        /**
         * Looks up the pages sharing this page's written date; a date with no entry yields null.
         */
        ArrayList<PageVo> getPluralPages(PageVo selectedPage) {
            return pageOnDateMap.get(selectedPage.getWrittenDate());
        }

        boolean isPlural(PageVo selectedPage) {
            return null != selectedPage
                    && 1 < getPluralPages(selectedPage).size();
        }

        /**
         * Removing first means a page equal to one already listed replaces it rather than
         * appearing twice; re-sorting then places it.
         */
        void addPage(PageVo page) {
            pageList.remove(page);
            pageList.add(page);
            refreshPageDataMap();
        }

        /**
         * An existing page keeps its slot before re-sorting; an unknown page is appended.
         */
        void updatePage(PageVo page) {
            int index = pageList.indexOf(page);
            if (pageList.remove(page)) {
                pageList.add(index, page);
            } else {
                pageList.add(page);
            }

            refreshPageDataMap();
        }

        /**
         * Pages that are not in the list are ignored and cause no refresh.
         */
        void removePage(PageVo page) {
            int pos = pageList.indexOf(page);
            if (0 <= pos) {
                pageList.remove(pos);
                refreshPageDataMap();
            }
        }

        /**
         * Sorts with the diary's comparator, numbers pages from 1 in that order, and groups them
         * by written date. For pages A and B on date X and C on date Y, the indices become 1, 2
         * and 3, with X mapped to [A, B] and Y to [C].
         */
        void arrangeDataMap() {
            Collections.sort(
                    pageList,
                    DiaryUtils.getDiaryPageComparator(mDiary)
            );

            pageOnDateMap.clear();
            for (int n = 0; n < pageList.size(); n++) {
                PageVo page = pageList.get(n);
                page.setPageIndex(n + 1);

                ArrayList<PageVo> pages = pageOnDateMap.get(page.getWrittenDate());
                if (null == pages) {
                    pages = new ArrayList<>();
                    pageOnDateMap.put(page.getWrittenDate(), pages);
                }
                pages.add(page);
            }
        }

        public SparseArray<ArrayList<PageVo>> getPageMap() {
            return pageOnDateMap;
        }

        /**
         * Cover and introduction fragments are also kept in fields so updateDiaryCover and
         * setWritersList can update them; any other entry, including the advertisement, becomes a
         * DiaryPageFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Page item = getPageItem(position);
            if (item instanceof DiaryBookVo) {
                coverFragment = CoverFragment.newInstance(
                        mDiary, getDiaryOwner(), getActiveWriterList());
                mDiaryPageFragment.put(position, coverFragment);
            } else if (item instanceof DiaryIntroduceVo) {
                introFragment = DiaryIntroduceFragment.newInstance(
                        mDiary, mIntroPage, getDiaryOwner());
                mDiaryPageFragment.put(position, introFragment);
            } else {
                mDiaryPageFragment.put(position, DiaryPageFragment.newInstance(item));
            }
            return mDiaryPageFragment.get(position);
        }

        @Override
        public int getCount() {
            return headerList.size() + pageList.size() + footerList.size();
        }

        /**
         * Position of the last real page, excluding the footer; with no pages it is the last
         * header.
         */
        int lastPageIndex() {
            return headerList.size() + pageList.size() - 1;
        }

        /**
         * Page fragments report POSITION_NONE so notifyDataSetChanged recreates them after any
         * reorder, while the cover and introduction stay in place and are updated directly.
         */
        @Override
        public int getItemPosition(Object object) {
            if (!(object instanceof CoverFragment)
                    && !(object instanceof DiaryIntroduceFragment)) {
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            mDiaryPageFragment.delete(position);
        }

        /**
         * Every change to the page list ends here: it stores the page count on the diary, re-sorts
         * and renumbers, sets the seek bar range, refreshes the bottom bar and redraws the pager.
         * It requires a diary and the bottom bar to exist.
         */
        public void refreshPageDataMap() {
            mDiary.setPageNum(getPageCount());
            arrangeDataMap();
            bottomMenuBar.setMaxPageSize(lastPageIndex());
            bottomMenuBar.setCurrentPage(vpDiaryPages.getCurrentItem());
            notifyDataSetChanged();
        }

        int getPageCount() {
            return pageList.size();
        }

        /**
         * Header types give fixed titles, page types give "n of total" with n counted after the
         * headers; for example index 2 in a shared diary gives page 1. Other types, such as the
         * advertisement, and indexes past getCount give null.
         */
        private String makePageIndicatorString(int index) {
            if (index < getCount()) {
                switch (getPageItem(index).getPageType()) {
                    case -200:
                        return DiaryActivity.this.getString(R.string.text_topic_intro_title);
                    case -100:
                        return DiaryActivity.this.getString(R.string.diary_toc_title_cover);
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return DiaryActivity.this.getString(R.string.diary_format_page_indicator,
                                DiaryUtils.parseCommaNumber(index + 1 - headerList.size()),
                                Integer.valueOf(pageList.size()));
                }
            }
            return null;
        }

        /**
         * Returns headerList.size() - 1 when the page is not in the list.
         */
        private int getPagePosition(PageVo newPage) {
            return pageList.indexOf(newPage) + headerList.size();
        }

        /**
         * Null when the fragment at that position has not been created or has been destroyed,
         * which doDownloadPage treats as nothing to capture.
         */
        public DiaryPageFragment getCurrentCapturable(int position) {
            return mDiaryPageFragment.get(position);
        }
    }

    /**
     * Finds the current diary in the static list by equals and returns the entry after it. A diary
     * not in the list gives index -1 + 1 = 0, so the first entry is returned; at the end of the
     * list the result is null.
     */
    private DiaryPreviewVo getNextDiaryBook() {
        if (null != staticDiaryList) {
            int nextPos = staticDiaryList.indexOf(getDiaryBook()) + 1;
            if (nextPos < staticDiaryList.size()) {
                return staticDiaryList.get(nextPos);
            }
        }
        return null;
    }

    private void showComments(PageVo page) {
        showComments(page, null);
    }

    /**
     * Opens comments only when both the diary and the page exist. The page's writer comes from the
     * writers map, and the optional alarm is passed through to the comment list.
     */
    private void showComments(PageVo page, AlarmMessageVo alarm) {
        final DiaryBookVo diary = getDiaryBook();
        if (null != diary && null != page) {
            startActivityForResult(
                    CommentListActivity.makeIntent(
                            this,
                            diary,
                            page,
                            getWritersMap().get(page.getWriter()),
                            alarm),
                    REQUEST_CODE_COMMENTS);
        }
    }

    /**
     * Used for sharing: a file is shared only if it is non-null and exists on disk.
     */
    private final FilePathCallback mFilePathCallback = file -> {
        if (null != file && file.exists()) {
            callImageShareIntent(file);
        }
    };
}
