/*
 * Reuses the popular diary loading, interleaving and rotation as a separate singleton with its own
 * cache. That cache is keyed only by the device language code rather than the query-or-device
 * code.
 */
package kr.co.tordetor.threelinediary.common.utils.cachedlist;

import kr.co.tordetor.threelinediary.common.FBCommon;

public class RecommendedDiaryUtils extends PopularDiaryUtils {
	private static RecommendedDiaryUtils mInstance;

	public static RecommendedDiaryUtils getInstance() {
		if (mInstance == null)
			mInstance = new RecommendedDiaryUtils();
		return mInstance;
	}

	@Override
	protected String getLangCode() {
		return FBCommon.Langcode.getSupportedDeviceLangCode();
	}

}
