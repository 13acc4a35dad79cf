/*
 * Callback that receives a single query result through getItem.
 */
package kr.co.tordetor.threelinediary.common.callback;

public abstract class SingleItemCallback<T> extends DatabaseCallback {
    public abstract void getItem(T item);
}
