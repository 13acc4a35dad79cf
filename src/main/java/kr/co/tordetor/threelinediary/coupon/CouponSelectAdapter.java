/*
 * Adapter for picking one coupon: coupons whose type starts with the given prefix and whose status
 * is "ENROLLED" can be tapped, and all others are shown faded and disabled. Matching-type coupons
 * go in the base list and other types in extraList, which is shown after them. Tapping a row
 * selects it and enables the external select button, and tapping the same coupon again clears the
 * selection. The select button then passes the chosen coupon to the callback.
 */
package kr.co.tordetor.threelinediary.coupon;

import android.view.View;

import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLDCopyOnWriteArrayList;
import kr.co.tordetor.threelinediary.common.vo.coupon.CouponVo;

public class CouponSelectAdapter extends CouponAdapter {

    /**
     * Type prefix used both to decide selectability and to sort coupons into the two lists. An
     * empty prefix matches every type, since startsWith("") is always true.
     */
    private final String mType;
    private CouponVo mSelectedCoupon;
    /**
     * Points at the row currently drawn as selected, so that row can be unhighlighted when another
     * is tapped. It must be cleared whenever that holder is rebound to a different coupon.
     */
    private CouponViewHolder mSelectedViewHolder = null;
    private final View btnSelect;

    /**
     * Coupons of other types. They follow the main list in adapter positions and are always drawn
     * disabled, because their type fails the prefix check.
     */
    final TLDCopyOnWriteArrayList<CouponVo> extraList = new TLDCopyOnWriteArrayList<>();

    /**
     * The select button is made visible but disabled, and its click passes the current selection
     * to the callback only when one exists.
     */
    protected CouponSelectAdapter(final String type, final CouponVo selectedCoupon, final View btnSelect, final SimpleObjectCallback<CouponVo> callback) {
        this.mType = DiaryUtils.parseString(type, "");
        this.mSelectedCoupon = selectedCoupon;
        this.btnSelect = btnSelect;

        this.btnSelect.setVisibility(View.VISIBLE);
        this.btnSelect.setEnabled(false);
        this.btnSelect.setOnClickListener(view -> {
            if (mSelectedCoupon != null) {
                callback.getObject(mSelectedCoupon);
            }
        });
    }

    @Override
    public void onBindViewHolder(final CouponViewHolder holder, final int position) {
        final CouponVo vo = getItem(position);
        holder.setData(vo);

        // Null items, items of another type and items whose status is not "ENROLLED" are faded and
        // cannot be clicked. If this recycled holder was the selected one, the reference is
        // dropped so a later tap does not unhighlight the wrong row.
        if (vo == null || !vo.getType().startsWith(this.mType) || !"ENROLLED".equals(vo.getStatus())) {
            holder.itemView.setAlpha(0.5f);
            holder.itemView.setEnabled(false);
            holder.itemView.setOnClickListener(null);
            holder.itemView.setSelected(false);
            if (mSelectedViewHolder == holder) {
                mSelectedViewHolder = null;
            }
            return;
        }

        holder.itemView.setEnabled(true);
        holder.itemView.setOnClickListener(view -> {
            if (mSelectedViewHolder != null) {
                mSelectedViewHolder.itemView.setSelected(false);
            }

            // Tapping the coupon that is already chosen clears the selection and disables the
            // button. Tapping any other selectable coupon moves the highlight and enables the
            // button.
            if (vo.equals(mSelectedCoupon)) {
                mSelectedCoupon = null;
                mSelectedViewHolder = null;
                btnSelect.setEnabled(false);
            } else {
                mSelectedCoupon = vo;
                mSelectedViewHolder = holder;
                view.setSelected(true);
                btnSelect.setEnabled(true);
            }
        });

        // Sets the highlight to match the chosen coupon each time a row is bound.
        final boolean selected = vo.equals(this.mSelectedCoupon);
        holder.itemView.setSelected(selected);
        // Recycling can hand the selected coupon to a new holder, so the reference follows
        // whichever holder now shows it and is dropped from a holder that no longer does.
        if (selected) {
            mSelectedViewHolder = holder;
        } else if (mSelectedViewHolder == holder) {
            mSelectedViewHolder = null;
        }
    }

    @Override
    public int getItemCount() {
        // Matching coupons come first, then the extras. For example, 3 matching and 2 other
        // coupons give 5 rows.
        return this.list.size() + this.extraList.size();
    }

    @Override
    public CouponVo getItem(final int position) {
        // Positions beyond the main list are shifted into extraList. With 3 matching coupons,
        // position 4 reads extraList index 1, and positions past both lists give null.
        if (this.list.size() > position) {
            return super.getItem(position);
        }

        final int extraPosition = position - this.list.size();
        if (this.extraList.size() <= extraPosition) {
            return null;
        }
        return this.extraList.get(extraPosition);
    }

    @Override
    public void insert(final CouponVo vo) {
        // Matching coupons use the base update-or-add. Other types go to extraList, and the
        // notifications are offset by the main list size so they point at the right adapter rows.
        if (vo.getType().startsWith(this.mType)) {
            super.insert(vo);
        } else {
            if (this.extraList.contains(vo)) {
                this.extraList.update(vo);
                notifyItemChanged(this.list.size() + this.extraList.indexOf(vo));
            } else {
                this.extraList.insert(vo);
                notifyItemInserted(this.list.size() + this.extraList.indexOf(vo));
            }
        }
    }

    /**
     * Returns the coupon chosen now, which may be the one given to the constructor, or null after
     * the user clears it.
     */
    public CouponVo getSelected() {
        return this.mSelectedCoupon;
    }
}
