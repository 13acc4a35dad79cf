/*
 * Keeps one shared cache of ad banner items for the device language, fetched from Firestore and
 * handed to BaseCachedListUtils. loadList gathers the items the helper reports one at a time and
 * shuffles them when the size callback arrives, so each load gives a fresh rotation order.
 */
package kr.co.tordetor.threelinediary.common.utils.cachedlist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.vo.adbanner.AdBannerItem;

public class AdBannerUtils extends BaseCachedListUtils<AdBannerItem> {
	private static AdBannerUtils mInstance;

	private AdBannerUtils() {
	}

	public static AdBannerUtils getInstance() {
		if (mInstance == null)
			mInstance = new AdBannerUtils();
		return mInstance;
	}

	@Override
	protected String getLangCode() {
		return FBCommon.Langcode.getSupportedDeviceLangCode();
	}

	@Override
	protected void loadList(String langcode, final SimpleObjectCallback<List<AdBannerItem>> callback) {
		// The count passed to size() is not used, and on an exception the items gathered so far
		// are delivered unshuffled. An empty result leaves the cache empty, so the next
		// getCachedList loads again.
		FirestoreUtils.getFSHelper().getSharedDiaryAdBanner(langcode, new MultipleItemCallback<AdBannerItem>() {
			private final ArrayList<AdBannerItem> list = new ArrayList<>();

			@Override
			public void addItem(AdBannerItem item) {
				list.add(item);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				callback.getObject(list);
			}

			@Override
			public void size(long size) {
				Collections.shuffle(list);
				callback.getObject(list);
			}
		});
	}
}
