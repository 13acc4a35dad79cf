/*
 * Passes each item, count, list and exception straight to the parent callback, so a subclass can
 * override only the steps it needs to intercept.
 */
package kr.co.tordetor.threelinediary.common.callback;

import java.util.List;

public abstract class WrapMultipleItemCallback<T> extends MultipleItemCallback<T> {
    private final MultipleItemCallback<T> mParent;

    public WrapMultipleItemCallback(MultipleItemCallback<T> parent) {
        mParent = parent;
    }

    @Override
    public void addItem(T item) {
        mParent.addItem(item);
    }

    @Override
    public void size(long total) {
        mParent.size(total);
    }

    @Override
    public void setValue(long value) {
        mParent.setValue(value);
    }

    @Override
    public void addList(List<T> list) {
        // Hands the whole list to the parent instead of iterating here, so the parent's own
        // addList and its overrides run once per list.
        mParent.addList(list);
    }

    @Override
    public void addList(List<T> list, long total) {
        mParent.addList(list, total);
    }

    @Override
    public void onException(Exception e) {
        mParent.onException(e);
    }
}
