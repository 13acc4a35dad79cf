/*
 * Holds the two values an ad page needs and answers the Page queries with fixed values: one page
 * type shared by every ad page, index zero, and never locked.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

/**
 * An ad page in a diary pager. adType indexes the native ad units; diaryType ("normal" or
 * "shared") picks the recommended diaries shown with the ad.
 */
public class PageAdvertiseItem implements Page {
    private final int adType;
    private final String diaryType;

    public PageAdvertiseItem(int adType) {
        // Without a diary type, the page falls back to the "normal" recommendations.
        this(adType, "normal");
    }

    public PageAdvertiseItem(int adType, String diaryType) {
        this.adType = adType;
        this.diaryType = diaryType;
    }

    public int getAdType() {
        return adType;
    }

    public String getDiaryType() {
        return diaryType;
    }

    @Override
    public int getPageType() {
        return -900;
    }

    @Override
    public int getPageIndex() {
        return 0;
    }

    @Override
    public boolean isLock() {
        return false;
    }
}
