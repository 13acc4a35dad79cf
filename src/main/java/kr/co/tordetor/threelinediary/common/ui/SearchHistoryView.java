/*
 * Fills a given root view with saved search keywords of one type, one SearchHistoryViewHolder row
 * for each entry that HistoryUtils returns at construction. Tapping a row passes its keyword to
 * the listener and hides the panel. A row's delete control removes that row and its stored entry.
 * The clear button removes all rows and the entries loaded at construction. show reveals the panel
 * only when rows exist, and hide reports whether it actually hid anything.
 */
package kr.co.tordetor.threelinediary.common.ui;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.objectbox.entity.OBHistoryItem;
import kr.co.tordetor.threelinediary.common.utils.HistoryUtils;
import kr.co.tordetor.threelinediary.common.utils.history.SearchHistoryViewHolder;

public class SearchHistoryView {
    private final View rootView;
    private final LinearLayout layoutSearchHistory;
    private final View btnClearHistory;

    public interface OnHistoryClickListener {
        void onHistoryItemClick(String keyword);
    }

    public SearchHistoryView(View rootView, String type, OnHistoryClickListener listener) {
        this.rootView = rootView;
        this.layoutSearchHistory = rootView.findViewById(R.id.inc_recently_search_item_view_parent);
        this.btnClearHistory = rootView.findViewById(R.id.inc_recently_search_btn_history_clear);

        // 검색 이력 목록 초기화
        HistoryUtils historyUtils = HistoryUtils.getInstance();
        // Loaded once, so entries saved later do not appear until a new instance is built.
        List<OBHistoryItem> list = historyUtils.getList(type);

        btnClearHistory.setOnClickListener(v -> {
            layoutSearchHistory.removeAllViews();
            // Deletes the entries loaded above, not the result of a fresh query.
            historyUtils.remove(list);
        });

        SearchHistoryViewHolder.OnHistoryItemClickListener historyClickListener = new SearchHistoryViewHolder.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemClick(OBHistoryItem historyItem) {
                listener.onHistoryItemClick(historyItem.value);
                hide();
            }

            @Override
            public void onDeleteHistoryItemClick(View view, OBHistoryItem historyItem) {
                layoutSearchHistory.removeView(view);
                historyUtils.remove(historyItem);
            }
        };

        for (OBHistoryItem historyItem : list) {
            SearchHistoryViewHolder searchHistoryViewHolder = new SearchHistoryViewHolder(rootView.getContext(), historyClickListener);
            searchHistoryViewHolder.setData(historyItem);
            layoutSearchHistory.addView(searchHistoryViewHolder.itemView);
        }
    }

    /**
     * With no rows, the panel stays hidden.
     */
    public void show() {
        if (layoutSearchHistory.getChildCount() > 0) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only if the panel was visible, so the caller learns whether this call changed
     * anything.
     */
    public boolean hide() {
        boolean isHidden = false;
        if (rootView.getVisibility() == View.VISIBLE) {
            isHidden = true;
            rootView.setVisibility(View.GONE);
        }
        return isHidden;
    }
}
