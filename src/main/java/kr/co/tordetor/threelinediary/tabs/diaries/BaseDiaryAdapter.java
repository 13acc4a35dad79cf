/*
 * Keeps the rows of a RecyclerView in three ordered lists (headers, then diaries, then footers)
 * and maps each adapter position onto them, so every diary insert, change and remove notification
 * is shifted by the current header count. Subclasses launch screens through
 * startActivityForResult, which starts them from the fragment when one was given and from the
 * activity otherwise. Once a launch starts, further launches are ignored until
 * processActivityResult is called. processActivityResult then applies the returned diary to the
 * list: it adds and opens a newly created one, or removes or updates an opened one depending on a
 * deleted flag. Subclasses supply the view pool, the layout manager and the RecyclerView wiring.
 */
package kr.co.tordetor.threelinediary.tabs.diaries;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPromotionLinkVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.BaseDiaryViewHolder;

public abstract class BaseDiaryAdapter extends RecyclerView.Adapter<BaseDiaryViewHolder> {
	/**
	 * processActivityResult matches these request codes to decide how to apply the returned
	 * intent.
	 */
	protected static final int REQUEST_CODE_OPEN_DIARY = 9909;
	protected static final int REQUEST_CODE_SEARCH = 9709;
	protected static final int REQUEST_CODE_NEW_DIARY = 9809;

	protected final BaseCompatActivity mBaseActivity;
	/**
	 * May be null; startActivityForResult then launches from mBaseActivity, so the result reaches
	 * the activity rather than a fragment.
	 */
	protected final BaseV4Fragment mFragment;
	/**
	 * Middle section of the adapter positions; the whole list is also passed to
	 * DiaryActivity.makeDiaryIntent with the chosen item.
	 */
	final List<Diary> diaryList;

	/**
	 * Rows before diaryList; its size is the offset added to every diaryList index when notifying
	 * RecyclerView.
	 */
	final List<Diary> headerList;

	final List<Diary> footerList;

	private OnDiaryNotExistListener mOnDiaryNotExistListener;

	/**
	 * Set after a launch and cleared at the start of processActivityResult, so repeated taps made
	 * before a result arrives start only one activity.
	 */
	private boolean mIsLoadingActivity = false;

	public interface OnDiaryNotExistListener {
		void onDiaryNotExist(String key);
	}

	public BaseDiaryAdapter(BaseCompatActivity activity, BaseV4Fragment fragment) {
		mBaseActivity = activity;
		mFragment = fragment;

		diaryList = new ArrayList<>();

		headerList = new ArrayList<>();
		footerList = new ArrayList<>();
	}

	void openDiaryActivity(Diary diaryItem) {
		openDiaryActivity(diaryItem, null);
	}

	protected void openDiaryActivity(Diary diaryItem, Map<String, View> materialViewsMap) {
		Intent intent = DiaryActivity.makeDiaryIntent(mBaseActivity, diaryItem, diaryList);
		startActivityForResult(intent, REQUEST_CODE_OPEN_DIARY);
	}

	void openPromotionLink(DiaryPromotionLinkVo diaryPromotionLinkVo) {
		// The promotion key is logged to analytics before the link URL is handed to the activity
		// to open.
		FBAnalytics.logOpenPromotionDiary(mBaseActivity, diaryPromotionLinkVo.getKey());
		mBaseActivity.openLinkUri(diaryPromotionLinkVo.getLinkURL());
	}

	/**
	 * Returns true only for a RESULT_OK result that this switch handles. The loading flag is
	 * cleared before any check, so a cancelled screen still allows the next launch.
	 */
	public boolean processActivityResult(int requestCode, int resultCode, Intent data) {
		mIsLoadingActivity = false;

		if (resultCode != Activity.RESULT_OK) {
			return false;
		}

		switch (requestCode) {
			case REQUEST_CODE_NEW_DIARY:
				// A created diary is appended and opened at once; opening works here because the
				// loading flag was just cleared. Execution then falls into the search case and
				// returns true, even when no diary came back.
				DiaryBookVo newDiary = (DiaryBookVo) data.getSerializableExtra("result_extra_key_object_diary");
				if (newDiary != null) {
					addDiary(newDiary);
					openDiaryActivity(newDiary);
				}
			case REQUEST_CODE_SEARCH:
				return true;
			case REQUEST_CODE_OPEN_DIARY:
				// An opened diary returns its latest state. The deleted flag selects removal;
				// otherwise updateDiary replaces the matching entry, or appends it if none
				// matches. A non-DiaryBookVo extra leaves the switch and returns false.
				Serializable object = data.getSerializableExtra("result_extra_key_object_diary");
				if (object instanceof DiaryBookVo) {
					boolean isDeleted = data.getBooleanExtra("result_extra_key_boolean_diary_deleted", false);
					if (isDeleted) {
						removeDiary((DiaryBookVo) object);
					} else {
						updateDiary((DiaryBookVo) object);
					}
					return true;
				}
		}
		return false;
	}

	@Override public int getItemViewType(int position) {
		return getItemAtPosition(position).getDiaryType();
	}

	@Override public int getItemCount() {
		return headerList.size() + diaryList.size() + footerList.size();
	}

	/**
	 * Example with 2 headers, 5 diaries and 1 footer: position 1 gives headerList[1], position 4
	 * gives diaryList[2], and position 7 gives footerList[0].
	 */
	public Diary getItemAtPosition(int position) {
		if (position < headerList.size()) {
			return headerList.get(position);
		} else if (position < headerList.size() + diaryList.size()) {
			return diaryList.get(position - headerList.size());
		} else if (position < headerList.size() + diaryList.size() + footerList.size()) {
			return footerList.get(position - headerList.size() - diaryList.size());
		} else {
			// Positions past the end fall back to the last footer, or to the last diary when
			// footerList is empty.
			return DiaryUtils.isFilled(footerList) ? footerList.get(footerList.size() - 1) : diaryList.get
					(diaryList.size() - 1);
		}
	}

	protected void startActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode, null);
	}

	protected void startActivityForResult(Intent intent, int requestCode, Map<String, View> materialViewsMap) {
		// A launch is still pending, so this call is dropped without starting anything.
		if (mIsLoadingActivity) {
			return;
		}

		// Shared-element transitions are used only when the platform supports them and views are
		// supplied. Each map key becomes the transition name of its view.
		if (DiaryUtils.isSupportSharedElementTransition() && materialViewsMap != null) {
			List<Pair<View, String>> pairList = new ArrayList<>();
			for (String key : materialViewsMap.keySet()) {
				pairList.add(Pair.create(materialViewsMap.get(key), key));
			}

			Pair<View, String>[] pairArray = new Pair[pairList.size()];

			ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(mBaseActivity, pairList.toArray
					(pairArray));

			// Launching from the fragment routes the result to the fragment's onActivityResult
			// instead of the activity's.
			if (mFragment != null) {
				mFragment.startActivityForResult(intent, requestCode, options.toBundle());
			} else {
				mBaseActivity.startActivityForResult(intent, requestCode, options.toBundle());
			}
		} else {
			if (mFragment != null) {
				mFragment.startActivityForResult(intent, requestCode);
			} else {
				mBaseActivity.startActivityForResult(intent, requestCode);
			}
		}

		// The flag is set only after the launch call, so an early return never leaves it set.
		mIsLoadingActivity = true;
	}

	public void addHeaderDiary(Diary diaryItem) {
		headerList.add(diaryItem);
		// A new header is placed just before the first diary, and every diary and footer row
		// shifts down by one.
		notifyItemInserted(headerList.size() - 1);
	}

	public void addFooterDiary(Diary diaryItem) {
		footerList.add(diaryItem);
		// The new footer is always the last adapter position.
		notifyItemInserted(getItemCount() - 1);
	}

	public void setDiaries(List<Diary> diaryList) {
		// Only diaryList is emptied here; headers and footers stay. The full refresh from clear is
		// followed by a range insert.
		clear();
		addDiaries(diaryList);
	}

	public void addDiaries(List<Diary> diaryList) {
		final int firstIndex = this.diaryList.size();
		this.diaryList.addAll(diaryList);
		// Example: with 2 headers and 5 existing diaries, adding 3 notifies an insert at position
		// 7 with count 3.
		notifyItemRangeInserted(headerList.size() + firstIndex, diaryList.size());
	}

	public void addDiary(Diary diaryItem) {
		diaryList.add(diaryItem);
		// The position is the header offset plus the index where indexOf finds the item.
		notifyItemInserted(headerList.size() + diaryList.indexOf(diaryItem));
	}

	/**
	 * Null is ignored. An item with no equal entry in diaryList goes through addDiary, which
	 * subclasses may override. Otherwise the entry is replaced at the same index and that single
	 * row is refreshed.
	 */
	public void updateDiary(Diary diaryItem) {
		if (diaryItem == null) {
			return;
		}

		int diaryIndex = diaryList.indexOf(diaryItem);
		if (diaryIndex < 0) {
			addDiary(diaryItem);
		} else {
			diaryList.remove(diaryIndex);
			diaryList.add(diaryIndex, diaryItem);
			notifyItemChanged(headerList.size() + diaryIndex);
		}
	}

	public void removeDiary(Diary diaryItem) {
		// An item with no equal entry in diaryList changes nothing.
		final int index = diaryList.indexOf(diaryItem);
		if (index >= 0) {
			diaryList.remove(index);
			notifyItemRemoved(headerList.size() + index);
		}
	}

	void diaryNotExist(String diaryKey) {
		// A DiaryWrapperShell built from the key serves as the match for removeDiary. The listener
		// is told afterwards, even if no entry matched.
		removeDiary(new DiaryWrapperShell(diaryKey));

		if (mOnDiaryNotExistListener != null) {
			mOnDiaryNotExistListener.onDiaryNotExist(diaryKey);
		}
	}

	public void clear() {
		clear(false, false);
	}

	/**
	 * diaryList is always emptied; headers and footers are emptied only when asked. Any change is
	 * followed by a full refresh.
	 */
	public void clear(boolean includeHeaders, boolean includeFooters) {
		if (includeHeaders) {
			headerList.clear();
		}
		diaryList.clear();
		if (includeFooters) {
			footerList.clear();
		}

		notifyDataSetChanged();
	}

	public List<Diary> getDiaryList() {
		// The live list is returned, so callers that change it bypass the adapter notifications.
		return diaryList;
	}

	public void setOnDiaryNotExistListener(OnDiaryNotExistListener onDiaryNotExistListener) {
		mOnDiaryNotExistListener = onDiaryNotExistListener;
	}

	public abstract void setToRecyclerView(RecyclerView recyclerView);

	public abstract RecyclerView.RecycledViewPool makeRecycledViewPool();

	public abstract RecyclerView.LayoutManager makeLayoutManager();
}
