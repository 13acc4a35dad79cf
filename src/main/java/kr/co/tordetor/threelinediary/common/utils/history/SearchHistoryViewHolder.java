/*
 * Holds one row of a search-history list. setData writes the OBHistoryItem's value into the text
 * view and wires a tap on the row, or on its delete button, to the listener given at construction.
 * setData must run for each bound item, because it replaces both click handlers so they refer to
 * the item now shown.
 */
package kr.co.tordetor.threelinediary.common.utils.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {

    private final TextView tvPenname;
    private final View btnDelete;
    private final OnHistoryItemClickListener mListener;

    public SearchHistoryViewHolder(Context context, OnHistoryItemClickListener listener) {
        this(LayoutInflater.from(context).inflate(R.layout.view_item_history_items, null), listener);
    }

    public SearchHistoryViewHolder(View itemView, OnHistoryItemClickListener listener) {
        super(itemView);

        mListener = listener;

        tvPenname = itemView.findViewById(R.id.view_item_recently_items_textview);
        btnDelete = itemView.findViewById(R.id.view_item_recently_items_btn_delete);

        TypeFaceUtils.setSystemFont(itemView);
    }

    public void setData(OBHistoryItem item) {
        tvPenname.setText(item.value);

        // Each call replaces the earlier handlers, so a recycled row never reports the item it
        // showed before.
        itemView.setOnClickListener(v -> mListener.onHistoryItemClick(item));
        btnDelete.setOnClickListener(v -> mListener.onDeleteHistoryItemClick(itemView, item));
    }

    public interface OnHistoryItemClickListener {
        void onHistoryItemClick(OBHistoryItem item);

        void onDeleteHistoryItemClick(View view, OBHistoryItem item);
    }
}
