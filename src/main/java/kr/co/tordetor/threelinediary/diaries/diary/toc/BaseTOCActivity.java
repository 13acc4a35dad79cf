/*
 * Base for the table-of-contents screens: a page list in a RecyclerView, a calendar picker, a
 * result count, and buttons to close, switch view mode and jump to the top or bottom. A subclass's
 * makeIntent stores the diary and page list in the static fields before launch. onCreate sets the
 * subclass layout, then initLayout binds the views and initData fills them; subclasses override
 * both and call super first. Choosing an entry returns its index under EXTRA_KEY_PAGE_INDEX with
 * RESULT_OK. The scroll helpers count three grid items as one row, and they jump instead of
 * animating when the distance is over 30.
 */
package kr.co.tordetor.threelinediary.diaries.diary.toc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.ui.CustomDatePickerView;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

public abstract class BaseTOCActivity extends TLDBaseActivity {
    /**
     * Carries the starting page index into the screen and the chosen index back out in the result
     * intent.
     */
    protected static final String EXTRA_KEY_PAGE_INDEX = "index";
    protected static final String EXTRA_KEY_BOOL_IS_START_GRID_MODE = "startingGridMode";

    /**
     * Static so that makeIntent can hand over the diary and page list without putting them in the
     * intent; every subclass reads and writes these same two fields.
     */
    protected static DiaryBookVo staticDiary;
    protected static ArrayList<PageVo> staticTOCList;

    protected RecyclerView rvTableOfContents;
    protected TextView tvResultCount;
    protected CustomDatePickerView mCustomDatePicker;
    protected ImageView ivViewModeToggleBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewLayout());

        // The list is present only when makeIntent ran in this process and onDestroy has not
        // cleared it since; without it the screen closes before any view is bound.
        if (staticTOCList == null) {
            finish();
            return;
        }

        Intent i = getIntent();
        // Without extras the screen starts at index 0 in list mode.
        int targetIndex = i.getIntExtra(EXTRA_KEY_PAGE_INDEX, 0);
        boolean startingGridMode = i.getBooleanExtra(EXTRA_KEY_BOOL_IS_START_GRID_MODE, false);

        initLayout();
        initData(targetIndex, startingGridMode);
    }

    protected abstract int getContentViewLayout();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the list is released here, and only when the screen is closing for good: a screen
        // made again, as on a rotation, still needs it. staticDiary keeps its last value.
        if (isFinishing()) {
            staticTOCList = null;
        }
    }

    protected void initLayout() {
        setSystemFont(findViewById(R.id.activity_root));

        // CloseButton bind
        View btnClose = findViewById(R.id.act_toc_base_btn_close);

        // 목차 선택 달력 활성화
        View btnCalendar = findViewById(R.id.act_toc_base_btn_calendar);

        // 뷰 모드 변경 버튼 활성화
        ivViewModeToggleBtn = findViewById(R.id.act_toc_base_btn_change_mode);

        // 달력 view
        mCustomDatePicker = findViewById(R.id.act_toc_base_custom_calendar_picker);

        // TOC 영역
        rvTableOfContents = findViewById(R.id.act_toc_base_recyclerview);
        rvTableOfContents.setHasFixedSize(true);

        // 전체 갯수
        tvResultCount = findViewById(R.id.act_toc_base_tv_result);

        // 최상단으로 가기 버튼
        View btnMoveToTop = findViewById(R.id.act_toc_base_btn_move_to_top);

        // 최하단으로 가기 버튼
        View btnMoveToBottom = findViewById(R.id.act_toc_base_btn_move_to_bottom);


        btnClose.setOnClickListener(v -> finish());

        ivViewModeToggleBtn.setOnClickListener(getOnClickViewModeToggle());

        // This button only shows or hides the picker; onBackPressed can hide it too.
        btnCalendar.setOnClickListener(v -> {
            if (mCustomDatePicker.getVisibility() == View.VISIBLE) {
                mCustomDatePicker.setVisibility(View.GONE);
            } else {
                mCustomDatePicker.setVisibility(View.VISIBLE);
            }
        });

        // A calendar choice returns the picker position unchanged and closes the screen, so the
        // position must match the caller's page index.
        mCustomDatePicker.setOnItemClickListener(position -> {
            Intent i = ExtraUtils.resultIntent();
            i.putExtra(EXTRA_KEY_PAGE_INDEX, position);
            setResult(RESULT_OK, i);
            finish();
        });

        btnMoveToTop.setOnClickListener(v -> scrollToTop());
        btnMoveToBottom.setOnClickListener(v -> scrollToBottom());
    }

    protected abstract View.OnClickListener getOnClickViewModeToggle();

    protected void initData(int index, boolean startingGridMode) {
        // Runs after initLayout, so the picker and count view are already bound; subclasses build
        // their adapters after this super call.
        mCustomDatePicker.init(staticTOCList);

        // 목차 갯수 표시
        tvResultCount.setText(getString(R.string.table_of_contents_result_summary, staticTOCList.size()));
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open calendar and leaves the screen only when the calendar is
        // hidden.
        if (mCustomDatePicker.getVisibility() == View.VISIBLE) {
            mCustomDatePicker.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns false when it starts a scroll, and true when there is no view or the list already
     * counts as being at the top.
     */
    protected boolean scrollToTop() {
        if (rvTableOfContents != null) {
            RecyclerView.LayoutManager lm = rvTableOfContents.getLayoutManager();
            int firstVisibleItemPosition = 0;
            // GridLayoutManager extends LinearLayoutManager, so the grid test must come first.
            // Dividing by 3 turns an item position into a row, so in a grid, items 1 and 2 count
            // as the top row and cause no scroll.
            if (lm instanceof GridLayoutManager) {
                firstVisibleItemPosition = ((GridLayoutManager) lm).findFirstVisibleItemPosition() / 3;
            } else if (lm instanceof LinearLayoutManager) {
                firstVisibleItemPosition = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            }

            if (firstVisibleItemPosition > 0) {
                // Distances over 30 jump instead of animating. In a grid, first visible item 120
                // gives row 40 and jumps, while item 60 gives row 20 and scrolls smoothly.
                if (30 < firstVisibleItemPosition) {
                    rvTableOfContents.scrollToPosition(0);
                } else {
                    rvTableOfContents.smoothScrollToPosition(0);
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as scrollToTop, but the distance is measured from the start of the list, and the
     * undivided position is the target. For example, grid position 100 gives 33 and jumps, while
     * 60 gives 20 and animates. Position 0, or 1 and 2 in a grid, returns true without scrolling.
     */
    protected boolean scrollTo(int position) {
        if (rvTableOfContents != null && rvTableOfContents.getAdapter() != null) {

            int resultPosition;

            if (rvTableOfContents.getLayoutManager() instanceof GridLayoutManager) {
                resultPosition = position / 3;
            } else {
                resultPosition = position;
            }

            if (resultPosition > 0) {
                if (30 < resultPosition) {
                    rvTableOfContents.scrollToPosition(position);
                } else {
                    rvTableOfContents.smoothScrollToPosition(position);
                }

                return false;
            }
        }
        return true;
    }

    protected boolean scrollToBottom() {
        if (rvTableOfContents != null && rvTableOfContents.getAdapter() != null) {
            // On an empty adapter this is -1, the distance comes out negative, nothing scrolls and
            // true is returned.
            int position = rvTableOfContents.getAdapter().getItemCount() - 1;
            RecyclerView.LayoutManager lm = rvTableOfContents.getLayoutManager();
            int resultPos = 0;
            if (lm instanceof GridLayoutManager) {
                // The distance runs from the first visible item to the last item. A list of 50
                // items showing item 10 gives 39, which is over 30, so it jumps.
                resultPos = (position - ((GridLayoutManager) lm).findFirstVisibleItemPosition()) / 3;
            } else if (lm instanceof LinearLayoutManager) {
                resultPos = position - ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            }

            if (resultPos > 0) {
                if (30 < resultPos) {
                    rvTableOfContents.scrollToPosition(position);
                } else {
                    rvTableOfContents.smoothScrollToPosition(position);
                }

                return false;
            }
        }
        return true;
    }
}
