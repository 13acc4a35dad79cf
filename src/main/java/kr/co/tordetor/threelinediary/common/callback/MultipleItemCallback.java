/*
 * Collects a list result item by item and then reports the counts.
 */
package kr.co.tordetor.threelinediary.common.callback;

import java.util.List;

public abstract class MultipleItemCallback<T> extends DatabaseCallback {
    public abstract void addItem(T item);

    public abstract void size(long total);

    public void addList(List<T> list) {
        addList(list, list.size());
    }

    /**
     * For a list of 3 with a total of 10, this calls addItem three times, then size(3), then
     * setValue(10). size always gets the list's own length.
     */
    public void addList(List<T> list, long total) {
        for (T t : list) {
            addItem(t);
        }
        size(list.size());
        setValue(total);
    }

    public void setValue(long value) {
    }
}
