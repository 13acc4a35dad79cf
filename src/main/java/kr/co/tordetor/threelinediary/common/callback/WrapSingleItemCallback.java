/*
 * Relays a single result and any exception to the parent callback. Exceptions skip this class's
 * default logging and use the parent's handling instead.
 */
package kr.co.tordetor.threelinediary.common.callback;

public class WrapSingleItemCallback<T> extends SingleItemCallback<T> {
    private final SingleItemCallback<T> mParent;

    public WrapSingleItemCallback(SingleItemCallback<T> parent) {
        mParent = parent;
    }

    @Override
    public void getItem(T item) {
        mParent.getItem(item);
    }

    @Override
    public void onException(Exception e) {
        mParent.onException(e);
    }
}
