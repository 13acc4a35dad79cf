/*
 * Shows a diary's contents as rows in a RecyclerView from one items list, where a non-PageVo entry
 * (the diary) may lead and PageVo pages follow. reOrder sorts only the pages in place, while
 * setBookmarkPage and toggleViewMode change how rows are drawn and refresh everything.
 * onBindViewHolder picks the row look from the item's class. The layout manager must come from
 * makeRecyclerViewLayoutManager so it matches gridMode, and a tap sends the item's page index to
 * the listener.
 */
package kr.co.tordetor.threelinediary.diaries.diary.toc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

/**
 * Table of contents rows, in a list or a 3-column grid. A tapped row reports its page index
 * (0 for the diary itself); the bookmarked page is highlighted.
 */
public class TOCRecyclerAdapter extends RecyclerView.Adapter<TOCRecyclerAdapter.TOCViewHolder> {

    private static final int GRID_SPAN = 3;

    private final Context context;
    /**
     * Protected so the shared subclass can append rows; whoever appends must notify the insertion
     * itself.
     */
    protected final ArrayList<Page> items = new ArrayList<>();
    private final OnItemClickListener onItemClickListener;
    private boolean gridMode;
    /**
     * -1 means no bookmark; each item's getPageIndex is compared with it while binding.
     */
    private int bookmarkPageIndex = -1;

    /**
     * Leaves the list empty for subclasses that fill it later.
     */
    protected TOCRecyclerAdapter(Context context, boolean startingGridMode, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.gridMode = startingGridMode;
        this.onItemClickListener = onItemClickListener;
    }

    public TOCRecyclerAdapter(Context context, DiaryBookVo diary, ArrayList<PageVo> tocList, boolean startingGridMode,
                              OnItemClickListener onItemClickListener) {
        this(context, startingGridMode, onItemClickListener);
        // The diary goes in first so reOrder can recognise it and keep it at the top.
        items.add(diary);
        items.addAll(tocList);
    }

    /**
     * 0 date ascending, 1 date descending, 2 most comments, 3 most likes, 4 most scraps.
     */
    public void reOrder(int order) {
        // The diary row, when present, stays first; only the pages are reordered.
        int from = !items.isEmpty() && !(items.get(0) instanceof PageVo) ? 1 : 0;
        // Sorting the subList view reorders items itself. Every branch casts to PageVo, so every
        // entry from index from onward must be a page. Example: order 3 with like counts 2, 7, 5
        // gives 7, 5, 2, because the arguments are swapped for descending order.
        Collections.sort(items.subList(from, items.size()), (a, b) -> {
            PageVo p1 = (PageVo) a;
            PageVo p2 = (PageVo) b;
            switch (order) {
                case 1: return DiaryUtils.compareLong(p2.getUploaded(), p1.getUploaded());
                case 2: return DiaryUtils.compareLong(p2.getCommentnums(), p1.getCommentnums());
                case 3: return DiaryUtils.compareLong(p2.getLikenums(), p1.getLikenums());
                case 4: return DiaryUtils.compareLong(p2.getScrapnums(), p1.getScrapnums());
                // Any order outside 1 to 4, including 0, sorts by upload time, ascending.
                default: return DiaryUtils.compareLong(p1.getUploaded(), p2.getUploaded());
            }
        });
        notifyDataSetChanged();
    }

    public void setBookmarkPage(int pageIndex) {
        bookmarkPageIndex = pageIndex;
        notifyDataSetChanged();
    }

    public boolean isListMode() {
        return !gridMode;
    }

    public void toggleViewMode(RecyclerView recyclerView) {
        gridMode = !gridMode;
        // A new manager of the other kind replaces the current one, since list and grid need
        // different managers.
        recyclerView.setLayoutManager(makeRecyclerViewLayoutManager());
        notifyDataSetChanged();
    }

    public RecyclerView.LayoutManager makeRecyclerViewLayoutManager() {
        return gridMode ? new GridLayoutManager(context, GRID_SPAN) : new LinearLayoutManager(context);
    }

    @NonNull
    @Override
    public TOCViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TOCViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_toc_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TOCViewHolder holder, int position) {
        Page item = items.get(position);
        // Pages and the diary row are both checked through getPageIndex, so either can be the
        // bookmarked row.
        boolean bookmarked = item.getPageIndex() == bookmarkPageIndex;
        int color = bookmarked ? FBCommon.COLOR.diary_theme : FBCommon.COLOR.colorPrimary;

        if (item instanceof PageVo) {
            PageVo page = (PageVo) item;
            Calendar uploaded = page.getUploadedCalendar();
            holder.tvPageNum.setText(context.getString(R.string.table_of_contents_format_page_num, page.getPageIndex()));
            holder.tvDate.setText(DiaryUtils.makeLongDateOnlyString(uploaded));
            // Saturday and Sunday dates take their own colors and ignore the bookmark color; other
            // days follow it.
            switch (uploaded.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY: holder.tvDate.setTextColor(FBCommon.COLOR.table_of_contents_date_sunday); break;
                case Calendar.SATURDAY: holder.tvDate.setTextColor(FBCommon.COLOR.table_of_contents_date_saturday); break;
                default: holder.tvDate.setTextColor(color);
            }
            // Made visible again because a recycled holder may have hidden the date while showing
            // the diary row.
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvContents.setText(page.getContents());
        } else {
            holder.tvPageNum.setText(R.string.diary_toc_title_cover);
            // The diary row has no date.
            holder.tvDate.setVisibility(View.GONE);
            holder.tvContents.setText(((DiaryBookVo) item).getTitle());
        }
        holder.tvPageNum.setTextColor(color);
        holder.tvContents.setTextColor(color);
        // The grid shows numbers and dates only.
        holder.tvContents.setVisibility(gridMode ? View.GONE : View.VISIBLE);
        // Set on every bind, so a recycled holder never keeps an old selection.
        holder.itemView.setSelected(bookmarked);
        // The listener is replaced on every bind, so a tap always reports the item now at this
        // position.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(item.getPageIndex()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TOCViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPageNum;
        final TextView tvDate;
        final TextView tvContents;

        TOCViewHolder(View itemView) {
            super(itemView);
            tvPageNum = itemView.findViewById(R.id.view_holder_toc_tv_page_num);
            tvDate = itemView.findViewById(R.id.view_holder_toc_tv_date);
            tvContents = itemView.findViewById(R.id.view_holder_toc_tv_contents);
            // Fonts are applied once per holder, not on every bind.
            TypeFaceUtils.setSystemFont(tvPageNum, tvDate);
            TypeFaceUtils.setDiaryFont(tvContents);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int pageIndex);
    }
}
