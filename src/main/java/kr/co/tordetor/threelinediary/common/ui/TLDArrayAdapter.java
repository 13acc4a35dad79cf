/*
 * ArrayAdapter base that keeps its own reference to the backing list and adds replace-or-append
 * updates; subclasses supply getView.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TLDArrayAdapter<T> extends ArrayAdapter<T> {

    protected final List<T> mList;

    public TLDArrayAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public TLDArrayAdapter(Context context, T[] objects) {
        // Arrays.asList is fixed-size, so add, insert and remove on an adapter built this way
        // throw UnsupportedOperationException.
        this(context, Arrays.asList(objects));
    }

    public TLDArrayAdapter(Context context, List<T> list) {
        super(context, 0, list);
        mList = list;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * @param item item to replace, or to add if not present
     */
    public void update(T item) {
        // Matching uses equals; a found item is removed and the new one is inserted at the same
        // index, so order is kept.
        int idx = mList.indexOf(item);
        if (idx < 0) {
            add(item);
        } else {
            mList.remove(idx);
            insert(item, idx);
        }
    }

    /**
     * @param items items to replace, or to add if not present
     */
    public void update(List<T> items) {
        for (T item : items) {
            update(item);
        }
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
