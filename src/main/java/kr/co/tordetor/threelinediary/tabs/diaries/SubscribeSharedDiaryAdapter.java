/*
 * Shows subscribed shared diaries as a single kind of row. Every view type gets a
 * SubscribeSharedDiaryBookViewHolder, each bind sets the holder's data, and a tap opens that
 * diary. setToRecyclerView wires in a fresh pool, a vertical list and dividers, then attaches the
 * adapter.
 */
package kr.co.tordetor.threelinediary.tabs.diaries;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.ui.TldDividerItemDecoration;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.BaseDiaryViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.SubscribeSharedDiaryBookViewHolder;

/**
 * The subscribed shared diaries, each marked when it has pages not yet seen.
 */
public class SubscribeSharedDiaryAdapter extends BaseDiaryAdapter {

	public SubscribeSharedDiaryAdapter(BaseCompatActivity activity, BaseV4Fragment fragment) {
		super(activity, fragment);
	}

	@Override public BaseDiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is ignored, so any item kind gets this holder.
		return new SubscribeSharedDiaryBookViewHolder(mBaseActivity, parent);
	}

	@Override public void onBindViewHolder(BaseDiaryViewHolder holder, int position) {
		final Diary diary = getItemAtPosition(position);
		holder.setData(diary);
		// The listener is replaced on each bind, so a reused holder opens the item it now shows.
		holder.itemView.setOnClickListener(v -> openDiaryActivity(diary, holder.getMaterialViewsMap()));
	}

	@Override public void setToRecyclerView(RecyclerView recyclerView) {
		recyclerView.setRecycledViewPool(makeRecycledViewPool());
		recyclerView.setLayoutManager(makeLayoutManager());
		TldDividerItemDecoration.apply(recyclerView);
		recyclerView.setAdapter(this);
	}

	@Override public RecyclerView.RecycledViewPool makeRecycledViewPool() {
		// A default pool with no per-type limits.
		return new RecyclerView.RecycledViewPool();
	}

	@Override public RecyclerView.LayoutManager makeLayoutManager() {
		return new LinearLayoutManager(mBaseActivity);
	}
}
