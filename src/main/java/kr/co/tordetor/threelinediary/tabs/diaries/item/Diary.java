/*
 * Common shape of diary list items; the type value both names the kind of item and selects the row
 * view.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

import java.io.Serializable;

/**
 * An item of the diary lists. getDiaryType is also the RecyclerView view type.
 */
public interface Diary extends Serializable {
    int getDiaryType();

    String getKey();

    String getTitle();
}
