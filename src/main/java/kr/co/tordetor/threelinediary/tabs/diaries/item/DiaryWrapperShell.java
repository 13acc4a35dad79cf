/*
 * Placeholder diary item of type 90000 that holds a key and, when built from an OwnDiaryItem, that
 * item's title. Equality depends on the key alone.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.item;

import kr.co.tordetor.threelinediary.common.vo.user.OwnDiaryItem;

/**
 * Stands for a diary known only by its key, until the diary itself is loaded.
 */
public class DiaryWrapperShell implements Diary {
    private final String key;
    private final String title;

    public DiaryWrapperShell(String diaryKey) {
        this.key = diaryKey;
        // A shell built from a bare key has a null title.
        this.title = null;
    }

    public DiaryWrapperShell(OwnDiaryItem item) {
        this.key = item.getKey();
        this.title = item.getTitle();
    }

    @Override
    public int getDiaryType() {
        return 90000;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Equal to any Diary with the same key, so the loaded diary replaces this shell in a list.
     */
    @Override
    public boolean equals(Object obj) {
        // A null key equals nothing, not even another shell.
        return obj instanceof Diary && key != null && key.equals(((Diary) obj).getKey());
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal shells share a key and therefore a hash.
        return key == null ? 0 : key.hashCode();
    }
}
