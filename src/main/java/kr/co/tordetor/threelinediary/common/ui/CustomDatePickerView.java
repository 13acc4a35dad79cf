/*
 * Wraps a CalendarView and maps a picked day to a page of the table of contents passed to init. On
 * each date change the day is turned into a date sequence with DiaryUtils.makeDateSequence.
 * findPage then scans tocList in one pass. The listener gets the page index only when a page was
 * found and a listener is set.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CalendarView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;

/**
 * Calendar for jumping in a table of contents: picking a day reports the index of the first page
 * written on or after it (or of the latest page when the day is past them all).
 */
public class CustomDatePickerView extends LinearLayout {

    private final CalendarView calendarView;
    /**
     * Starts empty rather than null, so a pick made before init finds no page and reports nothing.
     */
    private ArrayList<PageVo> tocList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public CustomDatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Shown over the list, so it hides and catches what lies beneath.
        setBackgroundColor(FBCommon.COLOR.note_background);
        setClickable(true);
        calendarView = new CalendarView(context);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        calendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            // Only year, month and day are set; the time of day stays at the current time.
            picked.set(year, month, dayOfMonth);
            PageVo page = findPage(DiaryUtils.makeDateSequence(picked));
            if (page != null && onItemClickListener != null) {
                onItemClickListener.onItemClick(page.getPageIndex());
            }
        });
    }

    public void init(ArrayList<PageVo> tocList) {
        // The list is kept by reference, so later changes the caller makes are seen by the next
        // pick.
        this.tocList = tocList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Tracks two candidates: the earliest page written on or after dateSequence, with ties going
     * to the lower page index, and the first page with the latest date. Example: pages dated 5, 8,
     * 8 with indexes 0, 1, 2. A pick of 6 gives index 1. A pick of 9 matches none, so the latest
     * page, index 1, is returned. The result is null only for an empty list.
     */
    private PageVo findPage(int dateSequence) {
        PageVo after = null;
        PageVo latest = null;
        for (PageVo page : tocList) {
            int date = page.getWrittenDate();
            if (date >= dateSequence && (after == null || date < after.getWrittenDate()
                    || (date == after.getWrittenDate() && page.getPageIndex() < after.getPageIndex()))) {
                after = page;
            }
            if (latest == null || date > latest.getWrittenDate()) {
                latest = page;
            }
        }
        return after != null ? after : latest;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
