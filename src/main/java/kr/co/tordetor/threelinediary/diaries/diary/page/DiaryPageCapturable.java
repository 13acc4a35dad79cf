/*
 * Provides a page's foreground and background bitmaps and its summary text.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page;

import android.graphics.Bitmap;

public interface DiaryPageCapturable {
	Bitmap getForegroundBitmap();

	Bitmap getBackgroundBitmap();

	String getSummaryText();
}
