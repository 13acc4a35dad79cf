/*
 * Generic RecyclerView adapter base that keeps its items in a CopyOnWriteArrayList and pairs each
 * list change with the matching row-level notify call, so subclasses only supply view holder
 * creation and binding. Lookups by item go through indexOf, so item equality decides which row an
 * update, insert or remove touches. getList hands out a separate ArrayList, so callers change the
 * adapter's rows only through these methods.
 */
package kr.co.tordetor.threelinediary.common.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class TLDRecyclerViewAdapter <T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Copy-on-write list: each change copies the backing array, and iteration works on a snapshot.
     */
    protected final CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<>();

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public T getItem(int position) {
        return this.list.get(position);
    }

    /**
     * Replaces an equal item in place and refreshes that row, or appends the item when no equal
     * item exists.
     */
    public void update(T item) {
        int position = this.list.indexOf(item);
        if (position >= 0) {
            this.list.remove(item);
            this.list.add(position, item);
            this.notifyItemChanged(position);
        } else {
            this.add(item);
        }
    }

    public void add(T item) {
        if (this.list.add(item)) {
            this.notifyItemInserted(this.list.indexOf(item));
        }
    }

    public void addAll(List<T> items) {
        int sizeBefore = this.list.size();
        if (this.list.addAll(items)) {
            this.notifyItemRangeInserted(sizeBefore, items.size());
        }
    }

    public void insert(T item) {
        this.insert(0, item);
    }

    /**
     * Moves an existing equal item to position, or inserts a new one, and ignores null. Example:
     * an item at 3 with position 0 is removed at 3 (row-removed notice) and then added at 0
     * (row-inserted notice). An item already at position causes no change.
     */
    public void insert(int position, T item) {
        if (item == null) {
            return;
        }

        int index = this.list.indexOf(item);
        if (index == position) {
            return;
        } else if (index >= 0) {
            this.list.remove(index);
            this.notifyItemRemoved(index);
        }

        this.list.add(position, item);
        this.notifyItemInserted(position);
    }

    public void remove(T item) {
        int index = this.list.indexOf(item);
        if (index >= 0) {
            this.list.remove(index);
            this.notifyItemRemoved(index);
        }
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (this.list) {
            Collections.sort(this.list, comparator);
        }
        this.notifyDataSetChanged();
    }

    public void clear() {
        // sizeBefore must be read before clearing so that the removed range, rows 0 to
        // sizeBefore-1, can be reported.
        int sizeBefore = this.list.size();
        this.list.clear();
        this.notifyItemRangeRemoved(0, sizeBefore);
    }

    public boolean isEmpty() {
        return this.list.isEmpty();
    }

    public List<T> getList() {
        return new ArrayList<>(this.list);
    }
}
