/*
 * Shows one diary's table of contents with sort buttons. initLayout wires five order buttons that
 * call reOrder on the adapter with codes 0 to 4, and uses mCurrentSelectedOrderView to keep a
 * single button selected. The two date buttons share one slot: tapping the selected one hides it
 * and hands over to the other. initData builds the adapter from the static diary and list, marks
 * the starting index as the bookmark and scrolls to it. A tapped entry's index is returned
 * unchanged in the result intent.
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

public class DiaryTOCActivity extends BaseTOCActivity {
    private TOCRecyclerAdapter mTableOfContentsRecyclerAdapter;
    /**
     * The button whose order is in effect; each handler clears its selection before selecting its
     * own button, which starts as the ascending date button.
     */
    private View mCurrentSelectedOrderView;

    public static int getTargetIndex(Intent i, int defaultIndex) {
        return i.getIntExtra(EXTRA_KEY_PAGE_INDEX, defaultIndex);
    }

    /**
     * Like the shared screen's makeIntent, it writes the static diary and list that onCreate reads
     * and passes only the index and starting mode as extras.
     */
    public static Intent makeIntent(Context context, DiaryBookVo diary, ArrayList<PageVo> tocList, int targetIndex, boolean isGridMode) {
        Intent intent = new Intent(context, DiaryTOCActivity.class);
        staticDiary = diary;
        staticTOCList = tocList;

        intent.putExtra(EXTRA_KEY_PAGE_INDEX, targetIndex);
        intent.putExtra(EXTRA_KEY_BOOL_IS_START_GRID_MODE, isGridMode);
        return intent;
    }

    @Override
    protected String getScreenName() {
        if (getIntent().getBooleanExtra(EXTRA_KEY_BOOL_IS_START_GRID_MODE, false)) {
            return "table_of_content_grid";
        } else {
            return "table_of_content_list";
        }
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.activity_table_of_contents;
    }

    @Override
    protected void initLayout() {
        super.initLayout();

        View btnOrderDatetimeAsc = findViewById(R.id.act_toc_single_btn_order_datetime_asc);
        View btnOrderDatetimeDesc = findViewById(R.id.act_toc_single_btn_order_datetime_desc);
        View btnOrderCommentCount = findViewById(R.id.act_toc_single_btn_order_comment_count);
        View btnOrderLikeCount = findViewById(R.id.act_toc_single_btn_order_like_count);
        View btnOrderScrapCount = findViewById(R.id.act_toc_single_btn_order_scrap_count);

        btnOrderDatetimeAsc.setSelected(true);
        mCurrentSelectedOrderView = btnOrderDatetimeAsc;

        // Tapping the selected ascending button hides it, shows the descending one and clicks it.
        // That click finds descending unselected, so it runs reOrder(1) and moves the selection
        // there; the descending handler mirrors this back to code 0.
        btnOrderDatetimeAsc.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            if (v.isSelected()) {
                v.setVisibility(View.GONE);
                btnOrderDatetimeDesc.setVisibility(View.VISIBLE);
                btnOrderDatetimeDesc.performClick();
            } else {
                // Each button passes its own code: 0 here, 1 for the descending button, and 2, 3
                // and 4 for the comment, like and scrap count buttons.
                mTableOfContentsRecyclerAdapter.reOrder(0);
                mCurrentSelectedOrderView.setSelected(false);
                btnOrderDatetimeAsc.setSelected(true);
                mCurrentSelectedOrderView = btnOrderDatetimeAsc;
            }
        });

        btnOrderDatetimeDesc.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            if (v.isSelected()) {
                v.setVisibility(View.GONE);
                btnOrderDatetimeAsc.setVisibility(View.VISIBLE);
                btnOrderDatetimeAsc.performClick();
            } else {
                mTableOfContentsRecyclerAdapter.reOrder(1);
                mCurrentSelectedOrderView.setSelected(false);
                btnOrderDatetimeDesc.setSelected(true);
                mCurrentSelectedOrderView = btnOrderDatetimeDesc;
            }
        });

        btnOrderCommentCount.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            // The count orders have no reverse button; tapping the selected one only scrolls to
            // the top.
            if (v.isSelected()) return;
            mTableOfContentsRecyclerAdapter.reOrder(2);
            mCurrentSelectedOrderView.setSelected(false);
            btnOrderCommentCount.setSelected(true);
            mCurrentSelectedOrderView = btnOrderCommentCount;
        });

        btnOrderLikeCount.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            if (v.isSelected()) return;
            mTableOfContentsRecyclerAdapter.reOrder(3);
            mCurrentSelectedOrderView.setSelected(false);
            btnOrderLikeCount.setSelected(true);
            mCurrentSelectedOrderView = btnOrderLikeCount;
        });

        btnOrderScrapCount.setOnClickListener(v -> {
            rvTableOfContents.scrollToPosition(0);
            if (v.isSelected()) return;
            mTableOfContentsRecyclerAdapter.reOrder(4);
            mCurrentSelectedOrderView.setSelected(false);
            btnOrderScrapCount.setSelected(true);
            mCurrentSelectedOrderView = btnOrderScrapCount;
        });
    }

    @Override
    protected void initData(int index, boolean startingGridMode) {
        super.initData(index, startingGridMode);

        mTableOfContentsRecyclerAdapter = new TOCRecyclerAdapter(this, staticDiary, staticTOCList, startingGridMode,
                tocIndex -> {
                    Intent i = ExtraUtils.resultIntent();
                    i.putExtra(EXTRA_KEY_PAGE_INDEX, tocIndex);
                    setResult(RESULT_OK, i);
                    finish();
                });

        // The starting index is passed as the bookmark before the adapter is attached to the view.
        mTableOfContentsRecyclerAdapter.setBookmarkPage(index);

        // The layout manager comes from the adapter, which was built with the starting grid or
        // list mode.
        rvTableOfContents.setLayoutManager(mTableOfContentsRecyclerAdapter.makeRecyclerViewLayoutManager());
        rvTableOfContents.setRecycledViewPool(DiaryUtils.makeDefaultPool());
        rvTableOfContents.setAdapter(mTableOfContentsRecyclerAdapter);

        scrollTo(index);

        if (mTableOfContentsRecyclerAdapter.isListMode()) {
            ivViewModeToggleBtn.setImageResource(R.drawable.icon_gridview);
        } else {
            ivViewModeToggleBtn.setImageResource(R.drawable.icon_listview);
        }
    }

    @Override
    protected View.OnClickListener getOnClickViewModeToggle() {
        // With a single adapter, one toggle is enough; the icon shows grid in list mode and list
        // in grid mode.
        return v -> {
            mTableOfContentsRecyclerAdapter.toggleViewMode(rvTableOfContents);
            if (mTableOfContentsRecyclerAdapter.isListMode()) {
                ivViewModeToggleBtn.setImageResource(R.drawable.icon_gridview);
            } else {
                ivViewModeToggleBtn.setImageResource(R.drawable.icon_listview);
            }
        };
    }
}
