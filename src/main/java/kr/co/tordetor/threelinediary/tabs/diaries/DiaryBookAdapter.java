/*
 * Fills a three-column grid with diary rows. calcSpanSize sets how many columns each view type
 * fills, makeRecycledViewPool caps how many holders of each type are kept, and onCreateViewHolder
 * picks a holder class per type. bindView sets each holder's data and then attaches type-specific
 * behaviour. That behaviour is one of: launching the new-diary, search, scrap or diary screens
 * with the base request codes; opening promotion links; or loading data in the background and
 * rebinding. buildView runs the same create-and-bind path to produce a standalone view outside the
 * RecyclerView.
 */
package kr.co.tordetor.threelinediary.tabs.diaries;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SubUserItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPromotionLinkVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.search.SearchActivity;
import kr.co.tordetor.threelinediary.newdiary.NewDiaryActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryCreate;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.BaseDiaryViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.DiaryBookViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.DiaryCardViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.DiaryImageLinkViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.DiaryTitleOnlyViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.DiaryWrapperViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.PopularDiaryCompositeViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.SlideBannerViewHolder;
import kr.co.tordetor.threelinediary.tabs.my.scrap.ScrapPagesActivity;

public class DiaryBookAdapter extends BaseDiaryAdapter {
	private SlideBannerViewHolder mSlideBannerViewHolder;

	public DiaryBookAdapter(BaseCompatActivity activity) {
		this(activity, null);
	}

	public DiaryBookAdapter(BaseCompatActivity activity, BaseV4Fragment fragment) {
		super(activity, fragment);
	}

	@Override public void setToRecyclerView(RecyclerView recyclerView) {
		recyclerView.setRecycledViewPool(makeRecycledViewPool());
		recyclerView.setLayoutManager(makeLayoutManager());
		recyclerView.setAdapter(this);
	}

	@Override public RecyclerView.RecycledViewPool makeRecycledViewPool() {
		RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
		// A cap of 0 means holders of that type are discarded instead of reused. The three types
		// capped at 1 keep one spare holder.
		pool.setMaxRecycledViews(0, 0);
		pool.setMaxRecycledViews(1003, 0);
		pool.setMaxRecycledViews(2, 0);
		pool.setMaxRecycledViews(3, 0);
		pool.setMaxRecycledViews(4, 0);

		pool.setMaxRecycledViews(90000, 0);
		pool.setMaxRecycledViews(92005, 0);

		pool.setMaxRecycledViews(92002, 1);
		pool.setMaxRecycledViews(-91001, 1);
		pool.setMaxRecycledViews(92201, 1);

		pool.setMaxRecycledViews(93000, 0);
		return pool;
	}

	@Override public RecyclerView.LayoutManager makeLayoutManager() {
		// Three columns: calcSpanSize gives the full-row types 3 and every other type 1, so
		// ordinary items sit three to a row.
		final GridLayoutManager layoutManager = new GridLayoutManager(mBaseActivity, 3);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override public int getSpanSize(int position) {
				int viewType = getItemViewType(position);
				return calcSpanSize(viewType);
			}
		});
		return layoutManager;
	}

	@Override public BaseDiaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseDiaryViewHolder viewHolder;
		switch (viewType) {
			// create diary header
			case -91001:
				viewHolder = DiaryTitleOnlyViewHolder.buildCreate(mBaseActivity, parent);
				break;
			// diary books
			case 0:
			case 2:
			case 3:
			case 4:
			case 2001:
				viewHolder = new DiaryBookViewHolder(mBaseActivity, parent, this);
				break;

			case 90000:
				viewHolder = new DiaryWrapperViewHolder(mBaseActivity, parent);
				break;
			case 1003:
				viewHolder = new DiaryImageLinkViewHolder(mBaseActivity, parent);
				break;
			case 93000:
				viewHolder = new PopularDiaryCompositeViewHolder(mBaseActivity, parent, this);
				break;

			case 92002:
				viewHolder = DiaryTitleOnlyViewHolder.buildScrap(mBaseActivity, parent);
				break;
			case 92201:
				// The holder is kept so getSlideBannerViewHolder can reach it. Each later creation
				// of this type, including one through buildView, replaces the reference.
				mSlideBannerViewHolder = new SlideBannerViewHolder(mBaseActivity, parent, true);
				viewHolder = mSlideBannerViewHolder;
				break;

			case 92203:
				viewHolder = new DiaryCardViewHolder(mBaseActivity, parent);
				break;

			// lifetag header
			case 92005: default:
				viewHolder = DiaryTitleOnlyViewHolder.buildLifetag(mBaseActivity, parent);
				break;
		}
		return viewHolder;
	}

	@Override public void onBindViewHolder(final BaseDiaryViewHolder viewHolder, int position) {
		final Diary diaryItem = getItemAtPosition(position);

		bindView(viewHolder, diaryItem);
	}

	/**
	 * Called from both onBindViewHolder and buildView. Listeners are set again on each bind, so
	 * they capture the item currently shown.
	 */
	protected void bindView(final BaseDiaryViewHolder viewHolder, final Diary diaryItem) {
		viewHolder.setData(diaryItem);

		switch (diaryItem.getDiaryType()) {
			// header diaries
			case -91001:
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						Intent intent = new Intent(mBaseActivity, NewDiaryActivity.class);

						final DiaryCreate diaryCreate = (DiaryCreate) diaryItem;

						// CREATE_TOGETHER targets pass new-diary type 4 and all others pass 0. The
						// result comes back through processActivityResult under
						// REQUEST_CODE_NEW_DIARY.
						switch (diaryCreate.getTargetType()) {
							case CREATE_TOGETHER:
								intent.putExtra("extra_key_int_new_diary_type", 4);
								break;
							default:
								intent.putExtra("extra_key_int_new_diary_type", 0);
								break;
						}

						startActivityForResult(intent, REQUEST_CODE_NEW_DIARY);
					}
				});
				break;

			case 92005:
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						openSearchLifeTagActivity(diaryItem.getTitle());
					}
				});
				break;

			case 90000:
				// The full diary is fetched each time this row binds and is applied on the UI
				// thread through the view's post. There, updateDiary replaces the matching entry,
				// or appends the diary if nothing matches. A failed fetch removes the row through
				// diaryNotExist.
				DBUtils.getDiaryHelper().getDiary(diaryItem, new SingleItemCallback<DiaryBookVo>() {
					@Override public void getItem(final DiaryBookVo item) {
						viewHolder.itemView.post(new Runnable() {
							@Override public void run() {
								updateDiary(item);
							}
						});
					}

					@Override public void onException(Exception e) {
						super.onException(e);
						diaryNotExist(diaryItem.getKey());
					}
				});
				break;

			case 0:
			case 2:
			case 3:
			case 4:
			case 2001:
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						openDiaryActivity(diaryItem, viewHolder.getMaterialViewsMap());
					}
				});
				break;
			case 1003:
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View view) {
						openPromotionLink((DiaryPromotionLinkVo) diaryItem);
					}
				});
				break;
			case 92203:
				// When a popular item has no writer yet, the writer's preview is fetched and
				// stored on the item. The holder is rebound only if it is unattached or still
				// shows this item, because by then it may have been recycled for another row.
				final PopularDiaryItem popularDiaryItem = (PopularDiaryItem) diaryItem;
				final DiaryPreviewVo diaryPreviewVo = popularDiaryItem.getDiaryPreview();
				if (diaryPreviewVo != null) {
					if (popularDiaryItem.getUser() == null) {
						FirestoreUtils.getFSHelper().getUserPreview(diaryPreviewVo.getWriter(), new
								SingleItemCallback<UserPreviewVo>() {
									@Override public void getItem(UserPreviewVo item) {
										((PopularDiaryItem) diaryItem).setUser(new SubUserItem(item.getKey(), item
												.getPenName()));
										int position = viewHolder.getAdapterPosition();
										if (position == RecyclerView.NO_POSITION || getItemAtPosition(position) == diaryItem) {
											viewHolder.setData(diaryItem);
										}
									}
								});
					}
					// The click listener is attached only when a preview exists, and it opens that
					// preview rather than the popular item itself.
					viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							openDiaryActivity(diaryPreviewVo, viewHolder.getMaterialViewsMap());
						}
					});
				}

				break;

			case 92002:
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						// A toast is shown instead of the scrap screen when there is no current
						// user or the user has no scraps.
						if (FBCommon.getCurrentDiaryUser() == null || FBCommon.getCurrentDiaryUser().getScraps()
								.isEmpty()) {
							mBaseActivity.showToastBottom(R.string.toast_empty_like_pages);
						} else {
							mBaseActivity.callActivity(ScrapPagesActivity.class);
						}
					}
				});
				break;

			// non clickable
			case 93000:
			case 92201:
				break;
		}
	}

	/**
	 * Creates and binds a holder directly, outside RecyclerView recycling. The returned view keeps
	 * the listeners that bindView attached.
	 */
	public View buildView(final Diary diaryItem, ViewGroup parent) {
		BaseDiaryViewHolder viewHolder = onCreateViewHolder(parent, diaryItem.getDiaryType());

		bindView(viewHolder, diaryItem);

		return viewHolder.itemView;
	}

	private void openSearchLifeTagActivity(String lifetag) {
		Intent intent = new Intent(mBaseActivity, SearchActivity.class);
		// Search type 0 with the lifetag as keyword. A REQUEST_CODE_SEARCH result makes the base
		// processActivityResult just return true.
		intent.putExtra("extra_search_type", 0);
		intent.putExtra("extra_search_keyword", lifetag);
		startActivityForResult(intent, REQUEST_CODE_SEARCH);
	}

	public SlideBannerViewHolder getSlideBannerViewHolder() {
		return mSlideBannerViewHolder;
	}

	/**
	 * Only 92201 and 93000 fill the row. Every other type, including unknown ones, takes a single
	 * column.
	 */
	public int calcSpanSize(int viewType) {
		switch (viewType) {
			// slide banner and popular composite span the full row
			case 92201:
			case 93000:
				return 3;
			case 0:
			case 2:
			case 3:
			case 4:
			case 2001:

			case -91001:

			case 92005:
			case 92002:

			case 90000:
			case 1003:

			case 92203:
			default:
				return 1;
		}
	}
}
