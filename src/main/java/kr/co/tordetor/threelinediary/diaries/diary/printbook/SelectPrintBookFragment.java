/*
 * Lets the user assemble a print-book order: pick one of their diaries, an inclusive page range, a
 * soft or hard cover type, a cover design and an optional coupon, then hand everything to
 * PrintBookActivity for billing. onCreateView wires every row's click handler and then calls
 * applySettings, which decides whether ordering is open. Only when it is open does applySettings
 * trigger loading the selected diary's pages into a cache keyed by diary key. startPage, endPage
 * and selectedCoverType are shared by the range dialog, the cover-type dialog and the order
 * button, and each later choice is validated against the earlier ones. Discount rows are
 * recomputed on every resume while the order layout is visible, and the order button turns their
 * visibility into a discount rate.
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.ui.dialog.SelectDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.PrintBookVo;
import kr.co.tordetor.threelinediary.common.vo.service.print.ServicePrintBookVo;
import kr.co.tordetor.threelinediary.common.vo.service.print.ServicePrintDetailVo;
import kr.co.tordetor.threelinediary.coupon.SelectCouponActivity;

/**
 * Holds all selection state in instance fields; collaborators are assigned directly by newInstance
 * rather than through fragment arguments.
 */
public class SelectPrintBookFragment extends BaseV4Fragment {

    private static final String COVER_TYPE_HARD = "hardcover";
    private static final String COVER_TYPE_SOFT = "softcover";

    /**
     * Soft-cover page-count floor; the page-range row also refuses to open for diaries with fewer
     * pages than this.
     */
    public static final int MIN_PAGE_SIZE = 30;
    /**
     * Hardcover needs at least twice the soft-cover minimum; the hardcover choice is disabled
     * below this size.
     */
    public static final int MIN_PAGE_SIZE_HARDCOVER = 60;
    public static final int MAX_PAGE_SIZE = 400;

    private static final int PAGE_INDEX_FIRST = 1; // 페이지는 1부터 시작한다.

    private static final int REQUEST_CODE_SELECT_BOOK_COVER = 5001;
    private static final int REQUEST_CODE_SELECT_COUPON = 5002;

    /**
     * Cached list of the user's diaries offered by the diary selector; when null, tapping the
     * diary row does nothing.
     */
    private List<DiaryBookVo> myDiaries;

    private DiaryBookVo currentBook;
    private ServicePrintBookVo currentPrintBookSetting;

    /**
     * Page lists already fetched, keyed by diary key, so switching back to a diary does not
     * refetch its pages.
     */
    private HashMap<String, ArrayList<PageVo>> mDiaryPagesMap = new HashMap<>();

    private BookCoverVo selectedBookCover;
    private CouponVo selectedCoupon;

    private LinearLayout layoutDetail;

    private View tvDCFirstOrder, tvDCSecondOrder, tvDCFriends, tvGuideFriends,
            layoutOrder, layoutDiarySelected, layoutPageRange,
            layoutCoverType, layoutCoverDesign, layoutCoupon;
    private TextView tvDiarySelected, tvPageRange, tvCoverType, tvCoverDesign, tvCoupon;
    private ImageView ivCoverDesignPreview;

    private View btnCreate;

    /**
     * Inclusive, 1-based page range; 0 and -1 mean no range is chosen yet, which the
     * PAGE_INDEX_FIRST <= start <= end checks reject.
     */
    private int startPage = 0, endPage = -1;
    private String selectedCoverType;

    /**
     * Fields are set directly on the new instance, so they exist before onCreateView reads them;
     * myDiaries comes from the diary helper's cached list.
     */
    public static SelectPrintBookFragment newInstance(DiaryBookVo currentBook, ServicePrintBookVo currentPrintBookSetting) {
        SelectPrintBookFragment fragment = new SelectPrintBookFragment();
        fragment.currentBook = currentBook;
        fragment.currentPrintBookSetting = currentPrintBookSetting;
        fragment.mDiaryPagesMap = new HashMap<>();
        fragment.myDiaries = DBUtils.getDiaryHelper().getCachedMyDiaryList(true, true);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // layoutOrder is only visible while ordering is open, so the discount rows are refreshed
        // only when the order form is actually shown.
        if (View.VISIBLE != layoutOrder.getVisibility()) return;
        applyFriendsMembershipInfo();
    }

    /**
     * Returns true only when the order form is shown, which tells onCreateView to load the current
     * diary. The first laboratory flag forces the closed state and takes precedence over the
     * second, which forces the open state. With neither flag, the server's current detail images
     * are shown and isOrderOpened decides. Returns false before any views exist or without a print
     * setting.
     */
    private boolean applySettings() {
        if (null == layoutOrder || null == currentPrintBookSetting) return false;

        if (PreferenceUtils.LABORATORY.isActivated("[fake] \uc778\uc1c4 \uc8fc\ubb38 \ub9c8\uac10")) {
            layoutOrder.setVisibility(View.GONE);
            btnCreate.setVisibility(View.GONE);
            applyDetailImages(currentPrintBookSetting.getClosed());
        } else if (PreferenceUtils.LABORATORY.isActivated("[fake] \uc778\uc1c4 \uc8fc\ubb38 \uc624\ud508")) {
            layoutOrder.setVisibility(View.VISIBLE);
            btnCreate.setVisibility(View.VISIBLE);
            applyDetailImages(currentPrintBookSetting.getOpened());
            return true;
        } else {
            applyDetailImages(currentPrintBookSetting.getCurrent());

            if (currentPrintBookSetting.isOrderOpened()) {
                layoutOrder.setVisibility(View.VISIBLE);
                btnCreate.setVisibility(View.VISIBLE);
                return true;
            } else {
                layoutOrder.setVisibility(View.GONE);
                btnCreate.setVisibility(View.GONE);
            }
        }
        return false;
    }

    private void applyDetailImages(ServicePrintDetailVo vo) {
        // Each call appends one full-width ImageView per URL without clearing layoutDetail, and
        // returns early when DiaryUtils.isEmpty reports no URLs.
        ArrayList<String> urls = vo.getOrderDetailList();
        if (DiaryUtils.isEmpty(urls)) return;

        for (String url : urls) {
            ImageView iv = new ImageView(layoutDetail.getContext());
            iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setAdjustViewBounds(true);
            StorageHelper.cacheImage(iv, url);
            layoutDetail.addView(iv);
        }
    }

    /**
     * All four discount and guide rows are hidden first, so each call rebuilds their state from
     * scratch; the order button later reads these visibilities to compute the discount.
     */
    private void applyFriendsMembershipInfo() {
        tvDCFirstOrder.setVisibility(View.GONE);
        tvDCSecondOrder.setVisibility(View.GONE);
        tvDCFriends.setVisibility(View.GONE);
        tvGuideFriends.setVisibility(View.GONE);

        // 최초 및 2회 주문 할인 적용
        if (null != FBCommon.getCurrentDiaryUser()) {
            // The order list is queried only for a signed-in diary user. The first addItem for any
            // existing order shows the second-order discount. size() marks the end of the results:
            // if no item arrived, the user has never ordered and the first-order discount is shown
            // instead.
            DBUtils.getStoreHelper().queryMyPrintBookList(new MultipleItemCallback<PrintBookVo>() {
                private boolean isFirstOrder = true;

                @Override
                public void addItem(PrintBookVo vo) {
                    if (isFirstOrder) {
                        isFirstOrder = false;
                        tvDCSecondOrder.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void size(long total) {
                    if (isFirstOrder) {
                        tvDCFirstOrder.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // 3줄일기 친구 구독 적용
        switch (FBCommon.Friends.get3LineFriendsProvider()) {
            // Only the "google" provider yields the friends discount; "willim" and every other
            // value show the subscription guide instead.
            case "google":
                tvDCFriends.setVisibility(View.VISIBLE);
                break;

            case "willim":
            default:
                tvGuideFriends.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Clearing the range also clears the cover type, because hardcover eligibility depends on the
     * range size.
     */
    private void resetPageRange() {
        startPage = 0;
        endPage = -1;
        tvPageRange.setText(R.string.text_printbook_title_page_range);
        resetCoverType();
    }

    private void resetCoverType() {
        selectedCoverType = null;
        tvCoverType.setText(R.string.text_printbook_title_cover_type);
    }

    /**
     * The range is reset even when the argument is null, so a dismissed selection still clears the
     * old range. Pages are fetched only when the cache for this diary key is empty, behind a
     * progress dialog.
     */
    private void applyCurrentDiaryInform(final DiaryBookVo diaryBook) {
        resetPageRange();

        if (null == diaryBook) return;
        currentBook = diaryBook;
        tvDiarySelected.setText(DiaryUtils.getLocaleDiaryTitle(getContext(), diaryBook));

        if (DiaryUtils.isEmpty(mDiaryPagesMap.get(diaryBook.getKey()))) {
            showProgress(R.string.progress_dialog_message_get_diary_pages);
            DBUtils.getPageHelper().getDiaryPages(diaryBook, new MultipleItemCallback<PageVo>() {
                private final ArrayList<PageVo> pageList = new ArrayList<>();

                @Override
                public void addItem(PageVo vo) {
                    pageList.add(vo);
                }

                @Override
                public void size(long total) {
                    // Results that arrive after the host is finishing are dropped, so no cache
                    // write or progress hiding happens.
                    if (isFinishing()) return;

                    // For a diary where isInvolved holds, a stored page count that differs from
                    // the fetched count is corrected both locally and through updatePageCount;
                    // e.g. stored 32 with 30 pages fetched becomes 30.
                    if (diaryBook.isInvolved() && diaryBook.getPageNum() != pageList.size()) {
                        TLog.d("!!!!!!!!!!\n\n " + diaryBook.getPageNum() + " :: " + pageList.size() + "\n\n!!!!!!!!!!!!!!");
                        diaryBook.setPageNum(pageList.size());
                        DBUtils.getDiaryHelper().updatePageCount(diaryBook, pageList.size());
                    }

                    // The list is cached even when empty; the page-range click then rejects it as
                    // below the minimum.
                    mDiaryPagesMap.put(diaryBook.getKey(), pageList);
                    hideProgress();
                }
            });
        }
    }

    /**
     * A null cover restores the placeholder label and thumbnail; otherwise the label reads
     * "category - title" and the thumbnail is loaded from storage.
     */
    private void applyCurrentCoverInform(BookCoverVo selectedBookCover) {
        this.selectedBookCover = selectedBookCover;

        if (null == selectedBookCover) {
            tvCoverDesign.setText(R.string.text_printbook_title_cover_design);
            ivCoverDesignPreview.setImageResource(R.drawable.main_card_option_btn_3_cell_thumbnail_img);
        } else {
            tvCoverDesign.setText(DiaryUtils.joinStrings(" - ", false, this.selectedBookCover.getCategoryTitle().getDisplayName() + " - " + this.selectedBookCover.getTitle().getDisplayName()));
            StorageHelper.cacheImage(ivCoverDesignPreview, this.selectedBookCover.getThumb());
        }
    }

    /**
     * Accepts only 1 <= start <= end; end is clamped to the page count, e.g. a request for 1..50
     * on a 45-page diary stores 1..45. That range counts as the whole diary and uses the "all"
     * text. After storing the range, the size is checked and an alert is shown if it is out of
     * bounds, but the range is kept.
     */
    private void setPageRange(ArrayList<PageVo> pageVos, int start, int end) {
        if (PAGE_INDEX_FIRST <= start && start <= end) {
            // 페이지 범위를 선택할 때마다 표지 타입을 초기화한다.
            resetCoverType();

            startPage = start;
            endPage = Math.min(end, pageVos.size());

            if (PAGE_INDEX_FIRST == startPage && pageVos.size() == endPage) {
                tvPageRange.setText(getString(R.string.text_printbook_page_range_all, startPage, endPage));
            } else {
                tvPageRange.setText(getString(R.string.text_printbook_page_range_part, startPage, endPage));
            }

            isInvalidatePageSize();
        } else {
            showSimpleMessageAlertDialog(R.string.dialog_message_printbook_minimum_size);
        }
    }


    /**
     * Validates the stored range; the name means a true result is an invalid size, for which an
     * alert has already been shown.
     */
    private boolean isInvalidatePageSize() {
        return isInvalidatePageSize(startPage, endPage);
    }

    private boolean isInvalidatePageSize(int start, int end) {
        // Inclusive count: pages 1..60 give 60, the hardcover minimum, while 1..59 gives 59 and
        // fails hardcover but passes soft cover.
        int size = end - start + 1;

        // A null or soft cover type falls to the soft-cover limits of 30 to 400 pages.
        if (COVER_TYPE_HARD.equals(selectedCoverType)) {
            if (!(PAGE_INDEX_FIRST <= start && MAX_PAGE_SIZE >= size && size >= MIN_PAGE_SIZE_HARDCOVER)) {
                showSimpleMessageAlertDialog(R.string.dialog_message_printbook_minimum_size_hardcover);
                return true;
            }
        } else {
            if (!(PAGE_INDEX_FIRST <= start && MAX_PAGE_SIZE >= size && size >= MIN_PAGE_SIZE)) {
                showSimpleMessageAlertDialog(R.string.dialog_message_printbook_minimum_size);
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_printbook_select, container, false);

        layoutOrder = rootView.findViewById(R.id.fragment_printbook_select_layout_order);
        layoutDetail = rootView.findViewById(R.id.fragment_printbook_select_layout_detail);

        // Discount View
        tvDCFirstOrder = rootView.findViewById(R.id.fragment_printbook_select_tv_dc_first_order);
        tvDCSecondOrder = rootView.findViewById(R.id.fragment_printbook_select_tv_dc_second_order);
        tvDCFriends = rootView.findViewById(R.id.fragment_printbook_select_tv_dc_friends);
        tvGuideFriends = rootView.findViewById(R.id.fragment_printbook_select_tv_guide_friends);

        // Select Diary Inform
        layoutDiarySelected = rootView.findViewById(R.id.fragment_printbook_select_layout_diary_selected);
        tvDiarySelected = rootView.findViewById(R.id.fragment_printbook_select_tv_diary_selected);

        layoutPageRange = rootView.findViewById(R.id.fragment_printbook_select_layout_page_range);
        tvPageRange = rootView.findViewById(R.id.fragment_printbook_select_tv_page_range);

        layoutCoverType = rootView.findViewById(R.id.fragment_printbook_select_layout_cover_type);
        tvCoverType = rootView.findViewById(R.id.fragment_printbook_select_tv_cover_type);

        layoutCoverDesign = rootView.findViewById(R.id.fragment_printbook_select_layout_cover_design);
        tvCoverDesign = rootView.findViewById(R.id.fragment_printbook_select_tv_cover_design);
        ivCoverDesignPreview = rootView.findViewById(R.id.fragment_printbook_select_iv_cover_design_preview);

        layoutCoupon = rootView.findViewById(R.id.fragment_printbook_select_layout_coupon);
        tvCoupon = rootView.findViewById(R.id.fragment_printbook_select_tv_coupon);
        btnCreate = rootView.findViewById(R.id.fragment_printbook_select_btn_create);

        TypeFaceUtils.setSystemFont(rootView);

        // 스크롤 TOP 버튼 동작 설정
        final ScrollView scrollView = rootView.findViewById(R.id.fragment_printbook_select_scrollview);
        final View btnScrollUp = rootView.findViewById(R.id.fragment_printbook_select_btn_scroll_up);

        // The scroll-up button hides at the very top and is made visible only when not already
        // visible, avoiding redundant visibility changes on every scroll event.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (scrollView.getScrollY() == 0) {
                btnScrollUp.setVisibility(View.GONE);
            } else if (View.VISIBLE != btnScrollUp.getVisibility()) {
                btnScrollUp.setVisibility(View.VISIBLE);
            }
        });
        btnScrollUp.setOnClickListener(view -> scrollView.smoothScrollTo(0, 0));

        // Only a PrintBookActivity host can open the friends subscription screen; any other host
        // ignores the tap.
        tvGuideFriends.setOnClickListener(v -> {
            if (getLifecycleActivity() instanceof PrintBookActivity) {
                 ((PrintBookActivity) getLifecycleActivity()).openFriendsSubscribeActivity();
            }
        });

        // 일기 변경
        layoutDiarySelected.setOnClickListener(view -> {
            if (null != myDiaries)
                showSelectDialogPrintDiary(myDiaries, currentBook, diaryBookVo -> applyCurrentDiaryInform(diaryBookVo));
        });

        layoutPageRange.setOnClickListener(view -> {
            if (null == currentBook) {
                showSimpleMessageAlertDialog(R.string.write_page_empty_diary);
            } else {
                ArrayList<PageVo> pageVos = mDiaryPagesMap.get(currentBook.getKey());
                // Diaries with no cached pages, including ones still loading, or with fewer than
                // the soft-cover minimum cannot have a range chosen.
                if (DiaryUtils.isEmpty(pageVos) || MIN_PAGE_SIZE > pageVos.size()) {
                    showSimpleMessageAlertDialog(R.string.dialog_message_printbook_minimum_size);
                } else {
                    // With no prior range the dialog opens on the whole diary: startPage 0 becomes
                    // 1 and endPage -1 becomes the page count, e.g. 1..45.
                    int start = Math.max(startPage, PAGE_INDEX_FIRST);
                    int end = (0 > endPage) ? pageVos.size() : endPage;

                    SelectPageRangeDialogFragment.build(currentBook, pageVos, start, end, (start1, end1) -> setPageRange(pageVos, start1, end1))
                            .show(getFragmentManager(), "selectPageRangeDialogFragment");
                }
            }
        });

        // The cover-type row is offered only when the setting carries a positive hardcover option
        // value, which is also formatted into the hardcover label.
        if (null != currentPrintBookSetting && 0 < currentPrintBookSetting.getOptHardcover()) {
            final SelectDialogFragment.SimpleItem soft = new SelectDialogFragment.SimpleItem(COVER_TYPE_SOFT, getString(R.string.text_printbook_cover_type_soft));
            final SelectDialogFragment.SimpleItem hard = new SelectDialogFragment.SimpleItem(COVER_TYPE_HARD, getString(R.string.text_printbook_cover_type_hard, currentPrintBookSetting.getOptHardcover()));
            final ArrayList<SelectDialogFragment.SimpleItem> coverTypes = new ArrayList<>();
            coverTypes.add(soft);
            coverTypes.add(hard);

            // 표지 타입 변경
            layoutCoverType.setOnClickListener(v -> {
                // The range must be chosen first, since hardcover availability is computed from
                // its size.
                if (null == currentBook || !(PAGE_INDEX_FIRST <= startPage && startPage <= endPage)) {
                    showSimpleMessageAlertDialog(R.string.dialog_message_printbook_select_diary_page_range);
                    return;
                }

                int size = endPage - startPage + 1;
                // The hard item object is shared across taps, so its enabled state is recomputed
                // on each open; a 45-page range disables it.
                hard.setEnabled(MIN_PAGE_SIZE_HARDCOVER <= size);
                // The current key is wrapped in a SimpleItem with a null value and passed
                // alongside the list. Choosing a type re-runs the size check, so picking hard on
                // an invalid range shows the hardcover alert.
                showSelectDialog(R.string.text_printbook_title_cover_type, coverTypes, new SelectDialogFragment.SimpleItem(selectedCoverType, null), true, (idx, item) -> {
                    if (item instanceof SelectDialogFragment.SimpleItem) {
                        SelectDialogFragment.SimpleItem type = (SelectDialogFragment.SimpleItem) item;
                        selectedCoverType = type.getKey();
                        tvCoverType.setText(type.getValue());
                        isInvalidatePageSize();
                    }
                });
            });
        } else {
            // Without a hardcover option the row is hidden and soft cover is preselected.
            layoutCoverType.setVisibility(View.GONE);
            selectedCoverType = COVER_TYPE_SOFT;
        }


        // 책 표지 변경
        layoutCoverDesign.setOnClickListener(view -> {
            // The cover picker receives the current cover so it can be reopened with the prior
            // choice; the result returns through onActivityResult.
            if (null != getContext()) {
                Intent intent = SelectBookCoverActivity.makeIntent(getContext(), selectedBookCover);
                startActivityForResult(intent, REQUEST_CODE_SELECT_BOOK_COVER);
            }
        });

        // 쿠폰 선택
        layoutCoupon.setOnClickListener(view -> {
            // The select-type extra limits the coupon screen to print coupons, and the current
            // coupon is passed back in so it can be shown as the prior choice.
            Intent intent = new Intent(getContext(), SelectCouponActivity.class);
            intent.putExtra("extra_key_string_select_type", "Print");
            intent.putExtra("extra_key_object_coupon", selectedCoupon);
            startActivityForResult(intent, REQUEST_CODE_SELECT_COUPON);
        });

        // 인쇄 주문
        btnCreate.setOnClickListener(v -> {
            // Non-PrintBookActivity hosts cannot take the order. The do/while(true) runs once:
            // every failing check shows its alert and breaks out, while success ends with return,
            // so the loop never repeats.
            if (!(getLifecycleActivity() instanceof PrintBookActivity)) return;
            do {
                if (null == currentBook) {
                    showSimpleMessageAlertDialog(R.string.write_page_empty_diary);
                    // Without a diary the view also scrolls to the top, where the diary row sits.
                    btnScrollUp.performClick();
                    return;
                }

                if (!(PAGE_INDEX_FIRST <= startPage && startPage <= endPage)) {
                    showSimpleMessageAlertDialog(R.string.dialog_message_printbook_select_diary_page_range);
                    break;
                }

                if (isInvalidatePageSize()) break;

                if (null == selectedCoverType) {
                    showSimpleMessageAlertDialog(R.string.text_printbook_title_cover_type);
                    break;
                }

                if (null == selectedBookCover) {
                    showSimpleMessageAlertDialog(R.string.text_printbook_title_cover_design);
                    break;
                }

                // 회원 할인 정보
                int discountRate = 0;

                // Each visible discount row adds 10 percent, e.g. a first order with the friends
                // discount gives 20.
                if (View.VISIBLE == tvDCFirstOrder.getVisibility()) {
                    discountRate += 10;
                }

                if (View.VISIBLE == tvDCSecondOrder.getVisibility()) {
                    discountRate += 10;
                }

                if (View.VISIBLE == tvDCFriends.getVisibility()) {
                    discountRate += 10;
                }

                // The chosen cover type travels to billing as a flag on the cover object itself.
                selectedBookCover.setHardcover(COVER_TYPE_HARD.equals(selectedCoverType));

                // 주문 페이지로 이동
                ((PrintBookActivity) getLifecycleActivity()).callSweetBookBillingPage(currentBook, startPage, endPage, discountRate, selectedBookCover, selectedCoupon);
                return;
            } while (true);
        });

        // Discounts are computed before applySettings so the rows are populated even before the
        // order form is shown.
        applyFriendsMembershipInfo();

        if (applySettings()) {
            applyCurrentDiaryInform(currentBook);
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the superclass and leave the current cover and coupon
        // unchanged.
        if (Activity.RESULT_OK != resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_SELECT_BOOK_COVER:
                applyCurrentCoverInform(SelectBookCoverActivity.parseResult(data));
                break;

            case REQUEST_CODE_SELECT_COUPON:
                applyCoupon(SelectCouponActivity.parse(data));
                break;

            default:
                break;

        }
    }

    /**
     * A null coupon, or no attached context to format text with, restores the default "show
     * available coupons" label; the coupon itself is stored either way.
     */
    private void applyCoupon(CouponVo coupon) {
        this.selectedCoupon = coupon;
        if (null == selectedCoupon || null == getContext()) {
            tvCoupon.setText(R.string.btn_text_show_available_coupon);
        } else {
            tvCoupon.setText(DiaryUtils.joinStrings(" ", false, coupon.getTypeText(getContext()) + " " + coupon.getBenefitText(getContext())));
        }
    }
}
