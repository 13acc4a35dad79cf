/*
 * Shows CouponVo items in a RecyclerView, using one CouponViewHolder per row that is filled by
 * setData. Items live in a TLDCopyOnWriteArrayList that the select subclass also reads. insert
 * either updates a coupon that is already present or adds it, then sends the matching change
 * notification. clear empties the list and redraws everything.
 */
package kr.co.tordetor.threelinediary.coupon;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class CouponAdapter extends RecyclerView.Adapter<CouponViewHolder> {
    /**
     * Package-private so CouponSelectAdapter can count and index these rows in front of its own
     * extra list.
     */
    final TLDCopyOnWriteArrayList<CouponVo> list = new TLDCopyOnWriteArrayList<>();

    @Override
    public CouponViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new CouponViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder holder, final int position) {
        holder.setData(getItem(position));
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Out-of-range positions return null instead of throwing, and subclasses treat that null as a
     * row with no coupon.
     */
    public CouponVo getItem(final int position) {
        if (0 <= position && position < list.size()) {
            return this.list.get(position);
        } else {
            return null;
        }
    }

    /**
     * Presence is decided by CouponVo equality. An equal coupon is replaced in place and that row
     * redrawn; otherwise the coupon is added and the notification uses whatever index the list
     * placed it at, so no position is assumed.
     */
    public void insert(final CouponVo vo) {
        if (this.list.contains(vo)) {
            this.list.update(vo);
            notifyItemChanged(this.list.indexOf(vo));
        } else {
            this.list.insert(vo);
            notifyItemInserted(this.list.indexOf(vo));
        }
    }

    public void clear() {
        this.list.clear();
        notifyDataSetChanged();
    }
}
