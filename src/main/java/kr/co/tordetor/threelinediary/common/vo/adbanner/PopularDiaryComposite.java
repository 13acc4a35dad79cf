/*
 * Bundles one main popular item and a list of sub entries into a single Diary entry. The left flag
 * goes into the key, so only two keys can result, one for true and one for false.
 */
package kr.co.tordetor.threelinediary.common.vo.adbanner;

import java.util.List;

import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class PopularDiaryComposite implements Diary {
    /**
     * The key depends only on this flag. It does not depend on the items.
     */
    private boolean left;
    private PopularDiaryItem mainItem;
    private List<Diary> subList;

    public PopularDiaryComposite(boolean left, PopularDiaryItem mainItem, List<Diary> subList) {
        this.left = left;
        this.mainItem = mainItem;
        this.subList = subList;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public List<Diary> getSubList() {
        return subList;
    }

    public void setSubList(List<Diary> subList) {
        this.subList = subList;
    }

    public PopularDiaryItem getMainItem() {
        return mainItem;
    }

    public void setMainItem(PopularDiaryItem mainItem) {
        this.mainItem = mainItem;
    }

    /**
     * For example, left true gives "TYPE_DIARY_POPULAR_true". Two composites with the same flag
     * share a key even when their contents differ.
     */
    @Override
    public String getKey() {
        return "TYPE_DIARY_POPULAR_" + left;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ", left : " + left + ", main : " + mainItem + ", sub : " + subList;
    }

    @Override
    public int getDiaryType() {
        return 93000;
    }

    @Override
    public String getTitle() {
        return "TYPE_DIARY_POPULAR";
    }
}
