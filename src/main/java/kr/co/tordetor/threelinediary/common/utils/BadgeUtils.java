/*
 * Publishes an app icon badge count. It broadcasts the badge-update intent naming this package and
 * its IntroActivity class, then saves the same count in the private "tld_badge" preferences under
 * "tld_badge_count".
 */
package kr.co.tordetor.threelinediary.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import kr.co.tordetor.threelinediary.IntroActivity;

public class BadgeUtils {

	// 배지 관련 intent
	private static final String INTENT_ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
	private static final String BADGE_EXTRA_KEY_PACKAGE_NAME = "badge_count_package_name";
	private static final String BADGE_EXTRA_KEY_CLASS_NAME = "badge_count_class_name";
	private static final String BADGE_EXTRA_KEY_COUNT = "badge_count";

	public static void updateBadgeCount(Context context, int count) {
		Intent intent = new Intent(INTENT_ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra(BADGE_EXTRA_KEY_PACKAGE_NAME, "kr.co.tordetor.threelinediary");
		intent.putExtra(BADGE_EXTRA_KEY_CLASS_NAME, "kr.co.tordetor.threelinediary." + IntroActivity.class.getSimpleName());
		intent.putExtra(BADGE_EXTRA_KEY_COUNT, count);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get this broadcast as well.
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		context.sendBroadcast(intent);

		SharedPreferences sharedPreferences = context.getSharedPreferences("tld_badge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("tld_badge_count", count);
		// apply writes the value in the background and reports no success or failure.
		editor.apply();
	}
}
