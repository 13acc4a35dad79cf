/*
 * Caches banner templates for the device language by flattening the reference groups Firestore
 * returns into one list of BannerTemplateItem. The references of each group are appended in
 * arrival order and the list goes to BaseCachedListUtils when the size callback fires. Unlike the
 * ad banners, templates are not shuffled.
 */
package kr.co.tordetor.threelinediary.common.utils.cachedlist;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.adbanner.template.BannerReferenceGroup;
import kr.co.tordetor.threelinediary.common.vo.adbanner.template.BannerTemplateItem;

public class BannerReferenceUtils extends BaseCachedListUtils<BannerTemplateItem> {
	private static BannerReferenceUtils mInstance;

	public static BannerReferenceUtils getInstance() {
		if (mInstance == null)
			mInstance = new BannerReferenceUtils();
		return mInstance;
	}

	@Override
	protected String getLangCode() {
		return FBCommon.Langcode.getSupportedDeviceLangCode();
	}

	@Override
	protected void loadList(String langcode, final SimpleObjectCallback<List<BannerTemplateItem>> callback) {
		FirestoreUtils.getFSHelper().getBannerReference(langcode, new MultipleItemCallback<BannerReferenceGroup>() {
			private final ArrayList<BannerTemplateItem> list = new ArrayList<>();

			@Override
			public void addItem(BannerReferenceGroup item) {
				// A group adds all its references at once, so the list can hold more items than
				// the group count that size() later logs.
				list.addAll(item.getRef());
				TLog.d(0, "addBannerReferenceGroup", item);
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				// Items gathered before the failure are still delivered; if none arrived the cache
				// stays empty and the next request reloads.
				callback.getObject(list);
			}

			@Override
			public void size(long size) {
				callback.getObject(list);
				TLog.d(0, "size", size);
			}
		});
	}
}
