/*
 * Forwards each result and exception of a subtype list query to a parent callback typed on the
 * supertype. Subclasses can override single steps.
 */
package kr.co.tordetor.threelinediary.common.callback;

import java.util.ArrayList;
import java.util.List;

public abstract class WrapExtendsMultipleItemCallback<E, T extends E> extends MultipleItemCallback<T> {
    private final MultipleItemCallback<E> mParent;

    public WrapExtendsMultipleItemCallback(MultipleItemCallback<E> parent) {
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
        // A List<T> is not a List<E>, so the items are copied into a new list. The parent's
        // addList then drives addItem, size and setValue itself.
        List<E> parentList = new ArrayList<>(list);
        mParent.addList(parentList);
    }

    @Override
    public void addList(List<T> list, long total) {
        List<E> parentList = new ArrayList<>(list);
        mParent.addList(parentList, total);
    }

    @Override
    public void onException(Exception e) {
        mParent.onException(e);
    }
}
