/*
 * Shows a shared diary's table of contents with a filter between all pages and only the pages
 * whose isMine is true. initData builds two adapters that both begin with the diary entry followed
 * by the pages, the second one keeping only the user's own pages. The filter buttons swap which
 * adapter the RecyclerView shows. Both adapters share the one layout manager and switch view mode
 * together, so the mode holds across a filter change. Tapping an entry returns an index through
 * the result intent and closes the screen.
 */
package kr.co.tordetor.threelinediary.diaries.diary.toc;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

public class DiarySharedTOCActivity extends BaseTOCActivity {
    private SharedTOCRecyclerAdapter mAllPageAdapter;
    private SharedTOCRecyclerAdapter mMyPageAdapter;
    private View btnFilterMyPages;

    /**
     * Reads the chosen index from a result intent, falling back to defaultIndex when the extra is
     * absent.
     */
    public static int getTargetIndex(Intent i, int defaultIndex) {
        return i.getIntExtra(EXTRA_KEY_PAGE_INDEX, defaultIndex);
    }

    /**
     * Overwrites the static diary and list that onCreate reads, so the returned intent must start
     * this screen before another makeIntent call replaces them.
     */
    public static Intent makeIntent(Context context, DiaryBookVo diary, ArrayList<PageVo> tocList, int targetIndex, boolean isGridMode) {
        Intent intent = new Intent(context, DiarySharedTOCActivity.class);
        staticDiary = diary;
        staticTOCList = tocList;
        intent.putExtra(EXTRA_KEY_PAGE_INDEX, targetIndex);
        intent.putExtra(EXTRA_KEY_BOOL_IS_START_GRID_MODE, isGridMode);
        return intent;
    }

    @Override
    protected String getScreenName() {
        // The name follows the mode the screen opened in, not a mode toggled to later.
        if (getIntent().getBooleanExtra(EXTRA_KEY_BOOL_IS_START_GRID_MODE, false)) {
            return "shared_toc_grid";
        } else {
            return "shared_toc_list";
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_table_of_contents_shared;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        View btnAllPages = findViewById(R.id.act_toc_shared_btn_all_pages);
        btnFilterMyPages = findViewById(R.id.act_toc_shared_btn_my_pages);

        btnAllPages.setSelected(true);

        // Each filter tap scrolls to the top before the selection check, so tapping the filter
        // already shown only returns to the top.
        btnAllPages.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            if (v.isSelected()) return;

            rvTableOfContents.setAdapter(mAllPageAdapter);
            btnFilterMyPages.setSelected(false);
            btnAllPages.setSelected(true);
        });

        btnFilterMyPages.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            if (v.isSelected()) return;

            rvTableOfContents.setAdapter(mMyPageAdapter);
            btnAllPages.setSelected(false);
            btnFilterMyPages.setSelected(true);
        });
    }

    @Override
    protected void initData(int index, boolean startingGridMode) {
        super.initData(index, startingGridMode);

        // This class enables the my-pages filter only when the diary is writable and never
        // disables it.
        if (staticDiary.isWritable()) {
            btnFilterMyPages.setEnabled(true);
        }

        mAllPageAdapter = new SharedTOCRecyclerAdapter(this, index, startingGridMode, onItemClickListener);
        mMyPageAdapter = new SharedTOCRecyclerAdapter(this, index, startingGridMode, onItemClickListener);

        // The diary goes in first, so it sits at position 0 of both adapters.
        mAllPageAdapter.add(staticDiary);
        mMyPageAdapter.add(staticDiary);

        for (PageVo pageVo : staticTOCList) {
            mAllPageAdapter.add(pageVo);
            if (pageVo.isMine()) {
                mMyPageAdapter.add(pageVo);
            }
        }

        // The layout manager comes from the all-pages adapter and stays attached when a filter
        // swaps the adapter.
        rvTableOfContents.setLayoutManager(mAllPageAdapter.makeRecyclerViewLayoutManager());
        rvTableOfContents.setRecycledViewPool(DiaryUtils.makeDefaultPool());
        rvTableOfContents.setAdapter(mAllPageAdapter);

        // The starting index is scrolled to in the all-pages list, because that adapter is the one
        // shown first.
        scrollTo(index);

        if (mAllPageAdapter.isListMode()) {
            ivViewModeToggleBtn.setImageResource(R.drawable.icon_gridview);
        } else {
            ivViewModeToggleBtn.setImageResource(R.drawable.icon_listview);
        }
    }

    @Override
    protected View.OnClickListener getOnClickViewModeToggle() {
        // Both adapters switch so the hidden one already matches when the filter changes; the icon
        // shows grid while in list mode and list while in grid mode.
        return v -> {
            mAllPageAdapter.toggleViewMode(rvTableOfContents);
            mMyPageAdapter.toggleViewMode(rvTableOfContents);
            if (mAllPageAdapter.isListMode()) {
                ivViewModeToggleBtn.setImageResource(R.drawable.icon_gridview);
            } else {
                ivViewModeToggleBtn.setImageResource(R.drawable.icon_listview);
            }
        };
    }

    private final SharedTOCRecyclerAdapter.OnItemClickListener onItemClickListener = pageIndex -> {
        Intent i = ExtraUtils.resultIntent();
        // Page index 0 (the diary entry) returns 0, and any other page index p returns p + 1; for
        // example, page index 3 returns 4. The index is the tapped page's own, whichever filter
        // adapter is showing.
        i.putExtra(EXTRA_KEY_PAGE_INDEX, pageIndex == 0 ? 0 : pageIndex + 1);
        setResult(RESULT_OK, i);
        finish();
    };
}
