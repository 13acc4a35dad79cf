/*
 * Caches popular diaries in three forms: the shuffled normal results, the shuffled shared results,
 * and a merged list that alternates the two. The merged list feeds the base rotation. loadList
 * runs the normal query, then the shared query, and builds all three lists. The Single and Shared
 * methods first go through getCachedList so a load has happened. After that they rotate through
 * their own lists with their own indices, in the same way the base getNext does.
 */
package kr.co.tordetor.threelinediary.common.utils.cachedlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;

public class PopularDiaryUtils extends BaseCachedListUtils<PopularDiaryItem> {
	private static PopularDiaryUtils mInstance;
	/**
	 * Replaced only when both queries succeed. After a failed load they keep their previous
	 * contents.
	 */
	private final TLDCopyOnWriteArrayList<PopularDiaryItem> mListSingle = new TLDCopyOnWriteArrayList<>();
	private final TLDCopyOnWriteArrayList<PopularDiaryItem> mListShared = new TLDCopyOnWriteArrayList<>();
	/**
	 * The base reload does not reset these, unlike mIndex. After a reload to a shorter list they
	 * wrap to 0 on the next call.
	 */
	private int mIndexSingle = 0;
	private int mIndexShared = 0;

	protected PopularDiaryUtils() {
	}

	public static PopularDiaryUtils getInstance() {
		if (mInstance == null)
			mInstance = new PopularDiaryUtils();
		return mInstance;
	}

	@Override
	protected String getLangCode() {
		return FBCommon.Langcode.getSupportedQueryOrDeviceLangcode();
	}

	@Override
	protected void loadList(String langcode, final SimpleObjectCallback<List<PopularDiaryItem>> callback) {
		final List<PopularDiaryItem> single = new ArrayList<>();
		final List<PopularDiaryItem> shared = new ArrayList<>();
		FirestoreUtils.getFSHelper().getPopularity(langcode, "normal", new MultipleItemCallback<PopularDiaryItem>() {

			@Override
			public void addItem(PopularDiaryItem item) {
				single.add(item);
			}

			@Override
			public void size(long size) {
				Collections.shuffle(single);
				// The shared query starts only inside the completion of the normal one, so both
				// lists are complete before the merge.
				FirestoreUtils.getFSHelper().getPopularity(langcode, "shared", new MultipleItemCallback<PopularDiaryItem>() {

					@Override
					public void addItem(PopularDiaryItem item) {
						shared.add(item);
					}

					@Override
					public void size(long size) {
						Collections.shuffle(shared);
						mListSingle.clear();
						mListSingle.addAll(single);
						mListShared.clear();
						mListShared.addAll(shared);
						ArrayList<PopularDiaryItem> list = new ArrayList<>(mListSingle);
						// Each shared item i is inserted just before single item i. With singles
						// S0 S1 S2 and shared H0 H1, inserting from the highest index down keeps
						// the positions valid and gives H0 S0 H1 S1 S2.
						int lastSharedIndex = (mListShared.size() - 1);
						// 공유 일기가 더 많으면 남는 항목은 뒤에 붙이고, 나머지는 싱글 사이에 끼워 넣는다.
						if (lastSharedIndex >= list.size()) {
							// With singles S0 S1 and shared H0 to H3, H2 and H3 are appended
							// first. Then only H1 and H0 are interleaved, giving H0 S0 H1 S1 H2
							// H3. With no singles, every shared item is appended and the loop does
							// nothing.
							list.addAll(mListShared.subList(list.size(), mListShared.size()));
							lastSharedIndex = mListSingle.size() - 1;
						}
						for (int i = lastSharedIndex; i >= 0; i--) {
							list.add(i, mListShared.get(i));
						}

						callback.getObject(list);
					}

					@Override
					public void onException(Exception e) {
						super.onException(e);
						// Either query failing yields an empty merged list, so the base cache
						// stays empty and retries on the next request.
						callback.getObject(new ArrayList<>());
					}
				});


			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				callback.getObject(new ArrayList<>());
			}
		});
	}

	public void getCachedListSingle(SimpleObjectCallback<List<PopularDiaryItem>> callback) {
		// The base call only makes sure a load has finished. The caller receives the single-only
		// list, not the merged one.
		super.getCachedList(list -> callback.getObject(mListSingle));
	}

	public void getCachedListShared(SimpleObjectCallback<List<PopularDiaryItem>> callback) {
		// As with getCachedListSingle, the merged list is ignored and the shared-only list is
		// returned.
		super.getCachedList(list -> callback.getObject(mListShared));
	}

	public PopularDiaryItem getNextSingle() {
		// The emptiness check is left to DiaryUtils.isFilled. If it fails, the method returns null
		// and the callback versions report invalidResult.
		if (DiaryUtils.isFilled(mListSingle)) {
			if (++mIndexSingle >= mListSingle.size()) {
				mIndexSingle = 0;
			}
			TLog.d(0, getClass().getSimpleName() + " getNext", mListSingle.get(mIndexSingle));
			return mListSingle.get(mIndexSingle);
		} else {
			return null;
		}
	}

	/**
	 * 항목을 차례대로 1개씩 제공한다.
	 *
	 * @param callback invalidResult : 전달 가능한 항목이 없다.
	 */
	public void getNextSingle(SingleItemCallback<PopularDiaryItem> callback) {
		getCachedList(list -> {
			PopularDiaryItem t = getNextSingle();
			if (t == null)
				callback.invalidResult("nextCachedList");
			else
				callback.getItem(t);
		});
	}

	/**
	 * 항목을 차례대로 복수로 제공한다.
	 * count 와 리스트 크기가 순환이 될 경우 중복으로 들어오지 않도록 한다.
	 *
	 * @param count    제공받을 리스트의 크기
	 * @param callback 최대 count 갯수만큼 들어있는 리스트를 제공한다.
	 */
	public void getNextSingle(int count, MultipleItemCallback<PopularDiaryItem> callback) {
		getCachedList(list -> {
			List<PopularDiaryItem> tList = new ArrayList<>();
			PopularDiaryItem t = getNextSingle();
			// Stops at count, at null, or when rotation wraps to an item already taken, so the
			// list never holds the same item twice.
			while (t != null && tList.size() < count && !tList.contains(t)) {
				tList.add(t);
				t = getNextSingle();
			}
			callback.addList(tList);
		});
	}

	public PopularDiaryItem getNextShared() {
		if (DiaryUtils.isFilled(mListShared)) {
			if (++mIndexShared >= mListShared.size()) {
				mIndexShared = 0;
			}
			TLog.d(0, getClass().getSimpleName() + " getNext", mListShared.get(mIndexShared));
			return mListShared.get(mIndexShared);
		} else {
			return null;
		}
	}

	/**
	 * 항목을 차례대로 1개씩 제공한다.
	 *
	 * @param callback invalidResult : 전달 가능한 항목이 없다.
	 */
	public void getNextShared(SingleItemCallback<PopularDiaryItem> callback) {
		getCachedList(list -> {
			PopularDiaryItem t = getNextShared();
			if (t == null)
				callback.invalidResult("nextCachedList");
			else
				callback.getItem(t);
		});
	}

	/**
	 * 항목을 차례대로 복수로 제공한다.
	 * count 와 리스트 크기가 순환이 될 경우 중복으로 들어오지 않도록 한다.
	 *
	 * @param count    제공받을 리스트의 크기
	 * @param callback 최대 count 갯수만큼 들어있는 리스트를 제공한다.
	 */
	public void getNextShared(int count, MultipleItemCallback<PopularDiaryItem> callback) {
		getCachedList(list -> {
			List<PopularDiaryItem> tList = new ArrayList<>();
			PopularDiaryItem t = getNextShared();
			// Follows the same stopping rules as getNextSingle(int, ...), using the shared list
			// and mIndexShared.
			while (t != null && tList.size() < count && !tList.contains(t)) {
				tList.add(t);
				t = getNextShared();
			}
			callback.addList(tList);
		});
	}
}
