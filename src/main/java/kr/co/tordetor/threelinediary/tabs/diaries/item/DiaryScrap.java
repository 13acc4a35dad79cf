/*
 * A fixed header item: every instance has the same type, key and title, and it holds no state.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

/**
 * The "scrapped pages" header item of a diary list.
 */
public class DiaryScrap implements Diary {

    @Override
    public int getDiaryType() {
        return 92002;
    }

    @Override
    public String getKey() {
        return "TYPE_DIARY_SCRAP";
    }

    @Override
    public String getTitle() {
        return "TYPE_DIARY_SCRAP";
    }
}
