/*
 * Builds the shared diary's contents list one row at a time, and each append notifies only the new
 * last position. The bookmark index is set at construction.
 */
package kr.co.tordetor.threelinediary.diaries.diary.toc;

import android.content.Context;

import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;

/**
 * Table of contents of a shared diary: the diary row first, then the pages as they are added.
 */
public class SharedTOCRecyclerAdapter extends TOCRecyclerAdapter {

    public SharedTOCRecyclerAdapter(Context context, int index, boolean startingGridMode, OnItemClickListener onItemClickListener) {
        super(context, startingGridMode, onItemClickListener);
        // setBookmarkPage triggers a full refresh even though the list is still empty here.
        setBookmarkPage(index);
    }

    public void add(DiaryBookVo diary) {
        items.add(diary);
        notifyItemInserted(items.size() - 1);
    }

    public void add(PageVo page) {
        items.add(page);
        notifyItemInserted(items.size() - 1);
    }
}
