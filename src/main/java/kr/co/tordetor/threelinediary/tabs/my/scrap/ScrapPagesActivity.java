/*
 * Shows the current user's scrapped pages as a swipeable pager. A bar shows the title of each
 * page's diary, and a bottom sheet unscraps the page on screen. onCreate wires up the views and
 * listeners first. getScrapPages then streams pages, diaries and writers from the database into
 * the adapter and two lookup maps, which getDiaryBook, getDiaryOwner and getDiaryWriter later
 * read. The screen closes itself when the list turns out empty, either while loading or after the
 * last page is unscrapped. For users who are not friends, advertisement pages are mixed in between
 * scrapped pages.
 */
package kr.co.tordetor.threelinediary.tabs.my.scrap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.ComplexCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.UnknownPage;
import kr.co.tordetor.threelinediary.common.ui.DiaryPageAdapter;
import kr.co.tordetor.threelinediary.common.ui.TLDPageTransformer;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.DiaryHostable;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.toc.DiaryTOCActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;
import kr.co.tordetor.threelinediary.tabs.diaries.item.PageAdvertiseItem;

public class ScrapPagesActivity extends TLDBaseActivity implements DiaryHostable {

    /**
     * Request code for the table-of-contents screen; its result moves the pager to the chosen
     * index.
     */
    private static final int REQUEST_DIARY_TABLE_OF_CONTENTS = 1000;

    private View layoutBottomSheetMenu, layoutBottomSheetMenuBg, btnMoreMenu, btnUnScrap;

    /**
     * Keyed by diary key and by user key. Filled during loading, then read by the title bar and
     * the host callbacks.
     */
    private Map<String, DiaryBookVo> diaryMap;
    private Map<String, UserPreviewVo> writerMap;

    /**
     * Holds only real scrapped pages, in arrival order. Its size gives each new page its index, so
     * ad pages do not shift the indexes.
     */
    private ArrayList<PageVo> tableOfContents;

    private ViewPager scrapViewPager;
    private DiaryPageAdapter scrapPageAdapter;
    private TextView tvPageDiaryTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_pages);

        // The views must exist before loading starts, because loading writes to the title view and
        // the adapter.
        initLayout();

        getScrapPages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result that carries data moves the pager; getTargetIndex falls back to
        // 0.
        if (data != null && RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_DIARY_TABLE_OF_CONTENTS:
                    scrapViewPager.setCurrentItem(DiaryTOCActivity.getTargetIndex(data, 0));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLayout() {

        findViewById(R.id.act_scrap_pages_btn_back).setOnClickListener(v -> onBackPressed());

        scrapViewPager = findViewById(R.id.act_scrap_pages_viewpager);
        scrapPageAdapter = new DiaryPageAdapter(getSupportFragmentManager());
        scrapViewPager.setAdapter(scrapPageAdapter);

        tvPageDiaryTitle = findViewById(R.id.act_scrap_pages_tv_diary_title);
        layoutBottomSheetMenuBg = findViewById(R.id.act_scrap_pages_bottom_sheet_layout);
        layoutBottomSheetMenu = findViewById(R.id.act_scrap_pages_bottom_sheet_layout_wrapper);

        btnMoreMenu = findViewById(R.id.act_scrap_pages_btn_more_menu);
        btnUnScrap = findViewById(R.id.act_scrap_pages_bottom_sheet_btn_scrap);

        findViewById(R.id.act_scrap_pages_bottom_sheet_btn_close).setOnClickListener(v -> hideBottomSheetMenu());

        setSystemFont(layoutBottomSheetMenuBg);
        setListener();
    }

    private void setListener() {

        layoutBottomSheetMenuBg.setOnClickListener(v -> hideBottomSheetMenu());

        btnMoreMenu.setOnClickListener(v -> showBottomSheetMenu());

        // The page is read when the button is clicked, so the dialog acts on the page that was
        // visible at that moment.
        btnUnScrap.setOnClickListener(v -> requestConfirmUnscrap(getCurrentPage()));

        tvPageDiaryTitle.setOnClickListener(v -> {

            // Guards against reading a page from an empty adapter.
            if (scrapPageAdapter.isEmpty()) return;

            final Page curPageItem = getCurrentPage();
            if (curPageItem instanceof PageVo) {
                final DiaryPreviewVo diaryBook = getDiaryBook(curPageItem);

                if (diaryBook != null) {
                    startActivity(DiaryActivity.makePageIntent(ScrapPagesActivity.this, diaryBook,
                            (PageVo) curPageItem));
                }
            }
        });

        scrapViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateBottomBar(position);

                // The last adapter position can also be an ad page, so the toast marks the end of
                // the pager rather than of the scraps.
                if (position == scrapPageAdapter.getCount() - 1) {
                    showToastCenter(R.string.diary_toast_last_page_of_diary);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        scrapViewPager.setPageTransformer(true, TLDPageTransformer.getTransformer());
    }

    private void updateBottomBar(int position) {
        updateBottomBar(scrapPageAdapter.getPageItem(position));
    }

    /**
     * Shows the title in the diary's own font. An ad page, or a page whose diary has not been
     * loaded yet, clears the title instead.
     */
    private void updateBottomBar(Page pageItem) {

        if (pageItem instanceof PageVo) {

            final DiaryPreviewVo diaryBook = getDiaryBook(pageItem);

            if (diaryBook != null) {
                setFont(diaryBook.getFontname(), tvPageDiaryTitle);
                tvPageDiaryTitle.setText(DiaryUtils.getLocaleDiaryTitle(this, diaryBook));
                return;
            }
        }

        tvPageDiaryTitle.setText(null);
    }

    private void hideBottomSheetMenu() {
        DiaryUtils.hideBottomView(layoutBottomSheetMenu, layoutBottomSheetMenuBg);
    }

    private void showBottomSheetMenu() {
        DiaryUtils.showBottomView(layoutBottomSheetMenu, layoutBottomSheetMenuBg);
    }

    private void requestConfirmUnscrap(Page item) {

        hideBottomSheetMenu();

        showMessageDialog(R.string.scrap_dialog_title_unscrap_confirm,
                (dialogInterface, i) -> {
                    // Only real pages can be unscrapped. Confirming on an ad page closes the sheet
                    // and does nothing else.
                    if (item instanceof PageVo) {
                        final PageVo vo = (PageVo) item;

                        DBUtils.getPageHelper().setUnScrapPage(FBCommon.getCurrentDiaryUser(), vo);
                        // The page is removed locally right after the database call, without
                        // waiting for it. The bar is then refreshed for whichever page the pager
                        // now shows, or the screen closes when nothing is left.
                        scrapPageAdapter.removePage(vo);

                        if (scrapPageAdapter.getCount() > 0) {
                            updateBottomBar(scrapViewPager.getCurrentItem());
                        } else {
                            showToastBottom(R.string.toast_empty_like_pages);
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open bottom sheet, and only leaves the screen when the sheet is not
        // visible.
        if (layoutBottomSheetMenuBg != null && View.VISIBLE == layoutBottomSheetMenuBg.getVisibility()) {
            hideBottomSheetMenu();
        } else {
            super.onBackPressed();
        }
    }

    private Page getCurrentPage() {
        return scrapPageAdapter.getPageItem(scrapViewPager.getCurrentItem());
    }

    private void getScrapPages() {
        showProgress(R.string.progress_dialog_message_get_scrap_pages);

        // Fresh collections on every load, so a repeated call starts from nothing.
        tableOfContents = new ArrayList<>();
        diaryMap = new HashMap<>();
        writerMap = new HashMap<>();

        tvPageDiaryTitle.setText(null);

        DBUtils.getUserHelper().getScrapPages(FBCommon.getCurrentDiaryUser(),
                new ComplexCallback<DiaryBookVo, UserPreviewVo>() {

                    // number of scrapped pages still expected; -1 until reported
                    long size = -1L;

                    @Override
                    public void setValue(long value) {
                        size = value;

                        // A reported total of zero closes the screen at once with a toast.
                        if (0L == size) {
                            showToastBottom(R.string.toast_empty_like_pages);
                            finish();
                        }
                    }

                    @Override
                    public DiaryBookVo getDiary(String key) {
                        // Lets the loader look up, by key, diaries it has already added.
                        return diaryMap.get(key);
                    }

                    @Override
                    public void addDiary(DiaryBookVo value) {
                        diaryMap.put(value.getKey(), value);
                    }

                    @Override
                    public void addPage(PageVo vo) {

                        // Unknown pages are skipped and counted down from the reported total. Real
                        // pages never decrement the total, so it reaches zero only when every
                        // reported page was unknown, for example a total of 2 followed by two
                        // unknown pages.
                        if (vo instanceof UnknownPage) {
                            if (0L == --size) {
                                showToastBottom(R.string.toast_empty_like_pages);
                                finish();
                            }

                            return;
                        }

                        vo.setPageIndex(tableOfContents.size());
                        scrapPageAdapter.addPage(vo);
                        tableOfContents.add(vo);

                        // The first real page fills the title bar and dismisses the progress
                        // dialog; later pages leave both alone.
                        if (1 == scrapPageAdapter.getCount()) {
                            updateBottomBar(vo);
                            hideProgress();
                        }

                        // periodically insert an ad page for users who are not friends
                        if (!FBCommon.Friends.is3LineFriends() &&
                                0 == (scrapPageAdapter.getCount() % 6) - 2) {
                            // The check runs after the real page is counted, so an ad follows
                            // whenever the count reaches 2, 8, 14 and so on. With the ad added,
                            // the count goes from 2 to 3, then five more real pages bring it to 8.
                            scrapPageAdapter.addPage(new PageAdvertiseItem(0));
                        }
                    }

                    @Override
                    public void addUser(UserPreviewVo value) {
                        writerMap.put(value.getKey(), value);
                    }

                    @Override
                    public UserPreviewVo getUser(String key) {
                        return writerMap.get(key);
                    }

                    @Override
                    public void onException(Exception e) {
                        // A load failure hides the progress dialog and shows the database error
                        // dialog; pages already added stay in the pager.
                        hideProgress();
                        showDatabaseErrorAlertDialog();
                    }
                });
    }

    @Override
    public DiaryPreviewVo getDiaryBook(Page item) {
        // Looks up the diary by the page's diary id. Non-PageVo items, and diaries not loaded yet,
        // give null.
        return (item instanceof PageVo) ? diaryMap.get(((PageVo) item).getDiaryId()) : null;
    }

    @Override
    public UserPreviewVo getDiaryOwner() {
        final Page item = getCurrentPage();
        // The owner here is the writer of the page currently shown, taken from the writer map.
        return (item instanceof PageVo) ? writerMap.get(((PageVo) item).getWriter()) : null;
    }

    @Override
    public UserPreviewVo getDiaryWriter(String uid) {
        return writerMap.get(uid);
    }

    @Override
    protected String getScreenName() {
        return "scrap_page_list";
    }
}
