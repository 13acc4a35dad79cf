/*
 * Runs the home tab of the PDF screen: the user picks one of their cached diaries and a page
 * range, then asks DownloadPDFActivity to build the PDF. Choosing a diary resets the range and
 * loads that diary's pages into mDiaryPagesMap, keyed by diary key; the range dialog opens only
 * once those pages are present. The activity feeds in the used monthly count through
 * applyMadeBookCount, which tints the book icons and blocks creation at two. Users who are not
 * subscribers are sent to the subscription view instead.
 */
package kr.co.tordetor.threelinediary.diaries.diary.pdf;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.FriendsWannabeViewHelper;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.SelectPageRangeDialogFragment;

public class HomeFragment extends BaseV4Fragment {

    /**
     * The layout has five book icons, but only the first two are shown, matching the limit of 2
     * used below.
     */
    private static final int   BOOKS_MAX_SIZE      = 5;
    private static final int   PAGE_INDEX_FIRST    = 1;
    private final  ColorStateList COLOR_STATE_LIST_PDF_BOOK_MADE = ColorStateList.valueOf(FBCommon.COLOR.diary_theme);
    private final ImageView[]   ivBooks   = new ImageView[BOOKS_MAX_SIZE];

    private DiaryBookVo    currentBook;
    private List<DiaryBookVo>   myDiaries;
    private TextView           tvDiarySelected;

    private HashMap<String, ArrayList<PageVo>> mDiaryPagesMap = new HashMap<>();

    /**
     * 0 and -1 mean no range is chosen. A chosen range is 1-based and inclusive.
     */
    private int startPage = 0;
    private int endPage   = -1;
    private TextView    tvPageRange;
    private DownloadPDFActivity mPDFActivity;

    private int consumedCount = 0;

    /**
     * State is set on fields rather than in arguments. A fragment the system recreates through the
     * empty constructor gets the activity and diary list back in onCreateView.
     */
    public static HomeFragment newInstance(DiaryBookVo bookVo, DownloadPDFActivity activity) {
        HomeFragment fragment = new HomeFragment();
        fragment.currentBook = bookVo;
        fragment.mPDFActivity = activity;
        fragment.mDiaryPagesMap = new HashMap<>();
        fragment.myDiaries = DBUtils.getDiaryHelper().getCachedMyDiaryList(true, true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_download_pdf_home, container, false);
        if (mPDFActivity == null && getActivity() instanceof DownloadPDFActivity) {
            mPDFActivity = (DownloadPDFActivity) getActivity();
        }
        if (myDiaries == null) {
            myDiaries = DBUtils.getDiaryHelper().getCachedMyDiaryList(true, true);
        }
        View btnSelectDiary = view.findViewById(R.id.fragment_download_pdf_home_layout_diary_selected);
        tvDiarySelected = view.findViewById(R.id.fragment_download_pdf_home_tv_diary_selected);

        View btnSelectPageRange = view.findViewById(R.id.fragment_download_pdf_home_layout_page_range);
        tvPageRange = view.findViewById(R.id.fragment_download_pdf_home_tv_page_range);

        LinearLayout booksLayout = view.findViewById(R.id.fragment_download_pdf_home_layout_books);
        for (int i=0; i<BOOKS_MAX_SIZE; i++) {
            ivBooks[i] = (ImageView) booksLayout.getChildAt(i);
            // Only icons 0 and 1 are visible, for a monthly limit of two.
            ivBooks[i].setVisibility(i < 2 ? View.VISIBLE : View.GONE);
        }

        TextView tvGuideForLimit = view.findViewById(R.id.fragment_download_pdf_home_tv_guide_for_limit);
        tvGuideForLimit.setText(getString(R.string.description_for_download_pdf_limit, 2));
        View btnBuyPDF = view.findViewById(R.id.fragment_download_pdf_home_btn_create);

        TypeFaceUtils.setSystemFont(view);

        // Runs after tvDiarySelected is bound, so the guard in applyCurrentDiaryInform lets the
        // initial diary through.
        applyCurrentDiaryInform(currentBook);

        btnSelectDiary.setOnClickListener(view1 -> {
            if (DiaryUtils.isEmpty(myDiaries)) {
                showToastCenter(R.string.alert_message_no_diary);
            } else {
                showSelectDialogPrintDiary(myDiaries, currentBook, (diaryBookVo) -> applyCurrentDiaryInform(diaryBookVo));
            }
        });

        btnSelectPageRange.setOnClickListener(view1 -> {
            if (currentBook==null) {
                showSimpleMessageAlertDialog(R.string.write_page_empty_diary);
            } else {
                final ArrayList<PageVo> pageVoList = mDiaryPagesMap.get(currentBook.getKey());
                // Until the selected diary's pages finish loading, the click does nothing.
                if (pageVoList != null) {
                    int start = Math.max(startPage, 1);
                    // Unset values become the whole diary. For example, with 30 pages loaded,
                    // start 0 and end -1 open the dialog at 1 to 30.
                    int end = endPage < 0 ? pageVoList.size() : endPage;
                    SelectPageRangeDialogFragment.build(currentBook, pageVoList, start, end, (start1, end1) -> {
                        setPageRange(pageVoList, start1, end1);
                    }).show(getFragmentManager(), "selectPageRangeDialogFragment");
                }
            }
        });

        btnBuyPDF.setOnClickListener(v -> {
            // A visible progress dialog means a request is already running, so the repeated click
            // is ignored.
            if (isShowingProgress()) {
                TLog.d("기 작업중! 버튼 중복 클릭으로 의심.. ");
                return;
            }
            if (mPDFActivity != null) {
                if (FBCommon.Friends.is3LineFriends()) {
                    TLog.d("############### \t\t used ticket count : " + consumedCount);
                    // Creation is blocked once two or more of this month's books are counted as
                    // "In Progress" or "Done".
                    if (2 <= consumedCount) {
                        showMessageDialog(getString(R.string.description_for_download_pdf_limit, 2));
                    } else if (currentBook != null && PAGE_INDEX_FIRST <= startPage && startPage <= endPage) {
                        showMessageDialog(R.string.dialog_message_build_diary_pdf, R.string.dialog_btn_confirm, (dialog, which) -> {
                            mPDFActivity.callSavePdfFileRequest(currentBook, startPage, endPage);
                        });
                    } else {
                        showSimpleMessageAlertDialog(R.string.alert_message_select_all_options);
                    }
                } else {
                    FriendsWannabeViewHelper.show(mPDFActivity, "Pdf", DownloadPDFActivity.REQUEST_CODE_FRIENDS_SUBSCRIBE_BILLING);
                }
            }
        });

        return view;
    }

    private void resetPageRange() {
        this.startPage = 0;
        this.endPage = -1;
        tvPageRange.setText(R.string.text_printbook_title_page_range);
    }

    /**
     * Returns without doing anything when the fragment is finishing or its view is not yet built.
     * The range is reset before the null check, so a null book clears the range but keeps the
     * previous currentBook.
     */
    private void applyCurrentDiaryInform(final DiaryBookVo bookVo) {
        if (isFinishing() || tvDiarySelected == null) {
            return;
        }

        resetPageRange();

        if (bookVo == null) {
            return;
        }

        this.currentBook = bookVo;

        tvDiarySelected.setText(DiaryUtils.getLocaleDiaryTitle(getContext(), currentBook));
        // Pages are fetched only when nothing is cached for this key; a cached empty list is
        // fetched again.
        if (DiaryUtils.isEmpty(mDiaryPagesMap.get(bookVo.getKey()))) {
            showProgress(R.string.progress_dialog_message_get_diary_pages);

            DBUtils.getPageHelper().getDiaryPages(bookVo, new MultipleItemCallback<PageVo>() {
                private final ArrayList<PageVo> pageList = new ArrayList<>();

                @Override
                public void size(long size) {
                    if (isFinishing()) {
                        return;
                    }

                    // For books with isInvolved set, a stored page count that differs from the
                    // loaded pages is corrected both on the object and through updatePageCount.
                    if (bookVo.isInvolved() && bookVo.getPageNum() != pageList.size()) {
                        TLog.d("!!!!!!!!!!\n\n " + bookVo.getPageNum() + " :: " + pageList.size() + "\n\n!!!!!!!!!!!!!!");
                        bookVo.setPageNum(pageList.size());
                        DBUtils.getDiaryHelper().updatePageCount(bookVo, pageList.size());
                    }
                    // The page list becomes visible to the range button only when size() is
                    // reported.
                    mDiaryPagesMap.put(bookVo.getKey(), pageList);
                    hideProgress();
                }

                @Override
                public void addItem(PageVo page) {
                    pageList.add(page);
                }
            });
        }
    }

    private void setPageRange(final ArrayList<PageVo> pageVoList, int start, int end) {
        // Rejects start below 1 or start above end. The end is clamped to the page count: 5 to 50
        // on 30 pages becomes 5 to 30, shown as a partial range, while 1 to 30 is shown as all
        // pages.
        if (PAGE_INDEX_FIRST<=start && start<=end) {
            this.startPage = start;
            this.endPage = Math.min(end, pageVoList.size());
            if (PAGE_INDEX_FIRST == startPage && pageVoList.size() == endPage) {
                tvPageRange.setText( getString(R.string.text_printbook_page_range_all, startPage, endPage) );
            } else {
                tvPageRange.setText( getString(R.string.text_printbook_page_range_part, startPage, endPage) );
            }
        } else {
            showSimpleMessageAlertDialog(R.string.dialog_message_printbook_minimum_size);
        }
    }

    /**
     * Stores the count checked by the create button. Icons below the count lose their tint, and
     * the rest get the theme color; for example, a count of 1 leaves icon 0 plain and tints icons
     * 1 to 4. The catch stops a call that comes before the icons are bound from throwing.
     */
    void applyMadeBookCount(int count) {
        this.consumedCount = count;
        try {
            for (int i=0; i<BOOKS_MAX_SIZE; i++) {
                ImageViewCompat.setImageTintList(ivBooks[i], (i < count) ? null : COLOR_STATE_LIST_PDF_BOOK_MADE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
