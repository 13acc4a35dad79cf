/*
 * Lays out event diaries as one vertical list. Every row, whatever its view type, is a
 * SharedDiaryBookViewHolder filled from the base adapter's item at that position.
 * setToRecyclerView wires up the pool, layout manager, divider and adapter in one call. Tapping a
 * row opens the diary through the base class's openDiaryActivity.
 */
package kr.co.tordetor.threelinediary.magazine.event;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.ui.TldDividerItemDecoration;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.BaseDiaryViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.SharedDiaryBookViewHolder;

public class EventListDiaryAdapter extends BaseDiaryAdapter {
    public EventListDiaryAdapter(BaseCompatActivity activity) {
        super(activity, null);
    }

    @Override
    public BaseDiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SharedDiaryBookViewHolder(mBaseActivity, parent);
    }

    @Override
    public void onBindViewHolder(BaseDiaryViewHolder holder, int position) {
        Diary diary = getItemAtPosition(position);
        holder.setData(diary);

        // The listener captures this position's diary, so rebinding a reused row replaces the old
        // one.
        holder.itemView.setOnClickListener((view) -> openDiaryActivity(diary, holder.getMaterialViewsMap()));
    }

    @Override
    public void setToRecyclerView(RecyclerView recyclerView) {
        // The pool and layout manager are set before setAdapter, so the first layout already uses
        // them.
        recyclerView.setRecycledViewPool(makeRecycledViewPool());
        recyclerView.setLayoutManager(makeLayoutManager());
        TldDividerItemDecoration.apply(recyclerView);
        recyclerView.setAdapter(this);
    }

    @Override
    public RecyclerView.RecycledViewPool makeRecycledViewPool() {
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        // With zero recycled views allowed for view type 0, rows of that type are not kept for
        // reuse once they scroll off, and new holders are created instead.
        viewPool.setMaxRecycledViews(0, 0);
        return viewPool;
    }

    @Override
    public RecyclerView.LayoutManager makeLayoutManager() {
        return new LinearLayoutManager(mBaseActivity);
    }
}
