/*
 * Adds vertical-list dividers to a RecyclerView using a given drawable, a drawable resource, or
 * the app's default divider resource. The static apply methods build a decoration from the view's
 * own context and attach it. Each call adds a further decoration to the view rather than replacing
 * an earlier one.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;

public class TldDividerItemDecoration
        extends DividerItemDecoration {

    protected TldDividerItemDecoration(Context context, Drawable drawable) {
        super(context, VERTICAL);
        this.setDrawable(drawable);
    }

    /**
     * If the resource resolves to null or throws while loading, the superclass's own divider
     * drawable stays in place.
     */
    protected TldDividerItemDecoration(Context context, @DrawableRes int drawableResId) {
        super(context, VERTICAL);
        try {
            Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
            if (drawable != null) {
                this.setDrawable(drawable);
            }
        } catch (Exception ignored) {}
    }

    protected TldDividerItemDecoration(Context context) {
        this(context, R.drawable.bar_divider_item_decoration);
    }

    public static void apply(RecyclerView parentView) {
        TldDividerItemDecoration.apply(parentView, R.drawable.bar_divider_item_decoration);
    }

    public static void apply(RecyclerView parentView, @DrawableRes int drawableResId) {
        Context context = parentView.getContext();
        // With no context, no decoration is attached.
        if (context != null) {
            TldDividerItemDecoration decoration = new TldDividerItemDecoration(context, drawableResId);
            parentView.addItemDecoration(decoration);
        }
    }

    public static void apply(RecyclerView parentView, Drawable drawable) {
        Context context = parentView.getContext();
        if (context != null) {
            TldDividerItemDecoration decoration = new TldDividerItemDecoration(context, drawable);
            parentView.addItemDecoration(decoration);
        }
    }
}
