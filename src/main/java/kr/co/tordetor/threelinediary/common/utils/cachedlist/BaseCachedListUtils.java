/*
 * Holds one loaded list per language and hands out its items in rotation. Subclasses supply the
 * language code and an asynchronous loadList. The constructor starts a first load, and
 * getCachedList reloads when the list is empty or the language has changed. The getNext overloads
 * wait on getCachedList and then advance one shared index.
 */
package kr.co.tordetor.threelinediary.common.utils.cachedlist;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public abstract class BaseCachedListUtils<T> {
	private final TLDCopyOnWriteArrayList<T> mList = new TLDCopyOnWriteArrayList<>();

	private int mIndex = 0;
	private String mLangcode;

	protected BaseCachedListUtils() {
		mLangcode = getLangCode();
		loadList(mLangcode, mList::addAll);
	}

	protected abstract String getLangCode();

	protected abstract void loadList(String langcode, final SimpleObjectCallback<List<T>> callback);

	public void getCachedList(SimpleObjectCallback<List<T>> callback) {
		// The language is read again on every call, so a change of device language drops the cache
		// and restarts rotation at index 0.
		if (mList.isEmpty() || !getLangCode().equals(mLangcode)) {
			mIndex = 0;
			mList.clear();
			mLangcode = getLangCode();
			loadList(mLangcode, list -> {
				mList.clear();
				mList.addAll(list);
				callback.getObject(mList);
			});
		} else
			callback.getObject(mList);
	}

	public T getNext() {
		if (!mList.isEmpty()) {
			// The index is advanced before the read. With three items and mIndex 0, successive
			// calls return items 1, 2, 0, 1.
			if (++mIndex >= mList.size()) {
				mIndex = 0;
			}
			TLog.d(0, getClass().getSimpleName() + " getNext", mList.get(mIndex));
			return mList.get(mIndex);
		} else {
			return null;
		}
	}

	/**
	 * 템플릿을 차례대로 1개씩 제공한다.
	 *
	 * @param callback invalidResult : 전달 가능한 배너 템플릿이 없다.
	 */
	public void getNext(SingleItemCallback<T> callback) {
		getCachedList(list -> {
			T t = getNext();
			if (t == null)
				callback.invalidResult("nextCachedList");
			else
				callback.getItem(t);
		});
	}

	/**
	 * 템플릿을 차례대로 복수로 제공한다.
	 * count 와 리스트 크기가 순환이 될 경우 중복으로 들어오지 않도록 한다.
	 *
	 * @param count    제공받을 리스트의 크기
	 * @param callback 최대 count 갯수만큼 들어있는 리스트를 제공한다.
	 */
	public void getNext(int count, MultipleItemCallback<T> callback) {
		getCachedList(list -> {
			List<T> tList = new ArrayList<>();
			T t = getNext();
			// Stops at count, on an empty list, or when rotation wraps to an item already taken.
			// With two items and count 5 only two are returned, and the extra call still moves the
			// index.
			while (t != null && tList.size() < count && !tList.contains(t)) {
				tList.add(t);
				t = getNext();
			}
			callback.addList(tList);
		});
	}
}
