/*
 * Turns the shared timeline's items into rows by view type: 92201 is a slide banner, 92202 an ad
 * banner, 92203 a popular diary, and anything else a shared diary row. Binding sets each holder's
 * data and, for all but the two banner types, opens a diary on tap. The adapter keeps the latest
 * slide banner holder for outside use. It also gives the RecyclerView a pool that never reuses
 * that holder.
 */
package kr.co.tordetor.threelinediary.tabs.diaries;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.ui.TldDividerItemDecoration;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.AdBannerViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.BaseDiaryViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.DiaryBannerViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.SharedDiaryBookViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.SlideBannerViewHolder;

/**
 * Shared diaries timeline: a list of shared diary rows with slide banners, ad banners and popular
 * diaries mixed in.
 */
public class SharedDiaryAdapter extends BaseDiaryAdapter {
	/**
	 * Holds only the most recently created slide banner holder; it is null until one is created.
	 */
	private SlideBannerViewHolder mSlideBannerViewHolder;

	public SharedDiaryAdapter(BaseCompatActivity activity, BaseV4Fragment fragment) {
		super(activity, fragment);
	}

	@Override public BaseDiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
			case 92201:
				// The latest banner holder is the one the timer advances.
				mSlideBannerViewHolder = new SlideBannerViewHolder(mBaseActivity, parent, false);
				return mSlideBannerViewHolder;
			case 92202:
				return new AdBannerViewHolder(mBaseActivity, parent);
			case 92203:
				return new DiaryBannerViewHolder(mBaseActivity, parent);
			default:
				return new SharedDiaryBookViewHolder(mBaseActivity, parent);
		}
	}

	@Override public void onBindViewHolder(BaseDiaryViewHolder holder, int position) {
		final Diary diary = getItemAtPosition(position);
		holder.setData(diary);

		// An item's diary type is also its view type, so this switch matches the holder built
		// above.
		switch (diary.getDiaryType()) {
			// banners handle their own clicks
			case 92201:
			case 92202:
				break;
			case 92203:
				// Items of type 92203 must be PopularDiaryItem.
				final DiaryPreviewVo preview = ((PopularDiaryItem) diary).getDiaryPreview();
				// Without a preview, this bind sets no click listener.
				if (preview != null) {
					// Opens the preview rather than the item itself.
					holder.itemView.setOnClickListener(v -> openDiaryActivity(preview, holder.getMaterialViewsMap()));
				}
				break;
			default:
				// Captured as final, so the listener opens the item bound now, passing along the
				// holder's material views.
				holder.itemView.setOnClickListener(v -> openDiaryActivity(diary, holder.getMaterialViewsMap()));
				break;
		}
	}

	public SlideBannerViewHolder getSlideBannerViewHolder() {
		return mSlideBannerViewHolder;
	}

	@Override public void setToRecyclerView(RecyclerView recyclerView) {
		// The pool, layout manager and dividers are set before the adapter is attached.
		recyclerView.setRecycledViewPool(makeRecycledViewPool());
		recyclerView.setLayoutManager(makeLayoutManager());
		TldDividerItemDecoration.apply(recyclerView);
		recyclerView.setAdapter(this);
	}

	@Override public RecyclerView.RecycledViewPool makeRecycledViewPool() {
		RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
		// A recycled banner holder would keep the old pager; a new one is built each time.
		pool.setMaxRecycledViews(92201, 0);
		return pool;
	}

	@Override public RecyclerView.LayoutManager makeLayoutManager() {
		return new LinearLayoutManager(mBaseActivity);
	}
}
