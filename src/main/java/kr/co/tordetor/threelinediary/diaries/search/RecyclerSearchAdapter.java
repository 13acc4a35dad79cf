/*
 * Lists mixed search results (tags, diaries, users), choosing a holder from each item's search
 * type and passing taps to one OnSearchResultClickListener. The keyword is given to diary and user
 * holders when they bind their data.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerViewAdapter;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;

public class RecyclerSearchAdapter extends TLDRecyclerViewAdapter<IFSearchResult, RecyclerView.ViewHolder> {
    private final String mKeyword;
    private final OnSearchResultClickListener mCallback;

    public RecyclerSearchAdapter(final String keyword, final OnSearchResultClickListener callback){
        mKeyword = keyword;
        mCallback = callback;
    }

    public static RecyclerView.RecycledViewPool makeDefaultPool(){
        RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
        // A maximum of 0 for types 0 to 3 means holders of these types are never kept for reuse.
        pool.setMaxRecycledViews(0, 0);
        pool.setMaxRecycledViews(1, 0);
        pool.setMaxRecycledViews(2, 0);
        pool.setMaxRecycledViews(3, 0);
        return pool;
    }

    // View types are the items' search types.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 builds a hashtag holder, types 1 and 2 a diary holder, and any other value a user
        // holder.
        switch (viewType) {
            case 0:
                return new SearchHashtagViewHolder(parent.getContext(), parent);
            case 1:
            case 2:
                return new SearchDiaryViewHolder(parent.getContext(), parent);
            default:
                return new SearchUserViewHolder(parent.getContext(), parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final IFSearchResult item = getItem(position);
        // A missing item leaves the holder unbound and without a click listener.
        if(null == item){
            return;
        }
        if(holder instanceof SearchHashtagViewHolder){
            ((SearchHashtagViewHolder) holder).setData(item);
            // Tag and diary taps pass the adapter's whole list along with the item.
            holder.itemView.setOnClickListener(v -> mCallback.onSearchResultClick(item, getList()));
        }
        if(holder instanceof SearchDiaryViewHolder){
            ((SearchDiaryViewHolder) holder).setData(item, mKeyword);
            holder.itemView.setOnClickListener(v -> mCallback.onSearchResultClick(item, getList()));
        }else if(holder instanceof SearchUserViewHolder){
            ((SearchUserViewHolder) holder).setData(item, mKeyword);
            // User taps pass an empty new list instead of the results.
            holder.itemView.setOnClickListener(v -> mCallback.onSearchResultClick(item, new ArrayList<IFSearchResult>()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        final IFSearchResult item = getItem(position);
        if(null == item){
            // A missing item maps to type 0, which builds a hashtag holder.
            return 0;
        }
        return item.getSearchType();
    }

    public interface OnSearchResultClickListener {
        void onSearchResultClick(IFSearchResult result, List<IFSearchResult> list);
    }
}
