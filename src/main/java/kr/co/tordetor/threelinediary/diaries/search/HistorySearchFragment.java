/*
 * A search-result page that runs server searches by a history type ("diaryTag", "diaryTitle",
 * "penname") and pages the results in blocks of 50. search records the keyword in the history and,
 * like applyFilter, calls loadFirst, which sets a fresh adapter and asks for page 0. Scrolling to
 * the end of a full block calls loadMore for the next page. Each request shows a progress state
 * that is hidden when the result callback reports the total size or an error. Every request writes
 * into the adapter set last.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.functions.FunctionHelper;
import kr.co.tordetor.threelinediary.common.ui.SearchHistoryView;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.HistoryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.part.IFSearchResult;

public class HistorySearchFragment extends BaseSearchFragment {
    /**
     * The no-data text and the history type go into arguments so they survive a recreation; the
     * click listener and the header callback do not.
     */
    private static final String ARG_RES_ID_NO_DATA = "resIdNoData";
    private static final String ARG_HISTORY_TYPE = "historyType";
    protected String mHistoryType;
    protected int mResIdNoData = R.string.search_tab_writer_nodata;
    protected TextView mNodata;
    protected SearchHistoryView mHistoryView;
    RecyclerSearchAdapter.OnSearchResultClickListener mOnSearchResultClickListener;
    private RecyclerSearchAdapter mSearchAdapter;

    /**
     * Both must be non-empty before loadFirst makes a request; search sets both and applyFilter
     * changes only the filter.
     */
    private String mFilter;
    private String mKeyword;

    public static HistorySearchFragment newInstance(final int resIdNoData, final String historyType,
                                                    RecyclerSearchAdapter.OnSearchResultClickListener callback,
                                                    final HistorySearchFragmentHeaderCallback headerCallback){
        HistorySearchFragment fragment = new HistorySearchFragment();
        fragment.mResIdNoData = resIdNoData;
        fragment.mHistoryType = historyType;
        fragment.mOnSearchResultClickListener = callback;
        fragment.mOnHeaderClickListener = headerCallback;
        Bundle args = new Bundle();
        args.putInt(ARG_RES_ID_NO_DATA, resIdNoData);
        args.putString(ARG_HISTORY_TYPE, historyType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(null != args){
            // Each value falls back to what newInstance already put in the field when the argument
            // is missing.
            mResIdNoData = args.getInt(ARG_RES_ID_NO_DATA, mResIdNoData);
            mHistoryType = args.getString(ARG_HISTORY_TYPE, mHistoryType);
        }
    }

    @Override
    protected void applyOptions(ViewGroup rootView) {
        // Falls through on purpose: any type other than "diaryTag" and "diaryTitle", such as
        // "penname", hides the filter row, while those two keep it.
        switch (mHistoryType){
            default:
                mLayoutFilter.setVisibility(View.GONE);
            case "diaryTag":
            case "diaryTitle":
                break;
        }
        mHistoryView = new SearchHistoryView(rootView.findViewById(R.id.frag_search_recycler_layout_history)
                , mHistoryType
                , keyword -> {
                    // History taps are forwarded only when the header callback is the history
                    // subtype; with a plain filter callback or none, they do nothing.
                    if(mOnHeaderClickListener instanceof HistorySearchFragmentHeaderCallback){
                        ((HistorySearchFragmentHeaderCallback) mOnHeaderClickListener).onHistoryClick(keyword);
                    }
                });
        mNodata = rootView.findViewById(R.id.frag_search_recycler_tv_nodata);
        mNodata.setText(mResIdNoData);
        mRecyclerView.setEmptyView(mNodata);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // While a request is in flight, scroll events start no new load, so a page is not
                // fetched twice.
                if(isShowingProgress()){
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE && null != recyclerView.getAdapter()) {
                    int itemCount = recyclerView.getAdapter().getItemCount();
                    // The starting value can never equal itemCount-1, so a layout manager that is
                    // not linear never triggers a load.
                    int lastVisibleItem = Integer.MIN_VALUE;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if(layoutManager instanceof LinearLayoutManager){
                        lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }

                    // Results come in pages of 50; a full last page means more may follow.
                    if (lastVisibleItem == itemCount-1
                            && itemCount % 50 == 0) {
                        // Example: 100 items with item 99 visible asks for page 2. With 0 items,
                        // -1 matches -1 here, but loadMore returns because the page is 0.
                        TLog.d("ScrollSateChanged", "do LoadMore!!! from " + itemCount);
                        HistorySearchFragment.this.loadMore(itemCount / 50);
                    }
                }
            }
        });
        showHistoryLayout();
    }

    public void search(String keyword){
        mFilter = "all";
        mKeyword = keyword;
        // The keyword is written to this type's history before the search runs.
        HistoryUtils.getInstance().add(mHistoryType, keyword);
        loadFirst();
    }

    public void applyFilter(String filter){
        // Keeps the current keyword, so a filter change before any search loads nothing.
        mFilter = filter;
        loadFirst();
    }
    private void loadFirst(){
        if(DiaryUtils.isEmpty(mFilter) || DiaryUtils.isEmpty(mKeyword)){
            return;
        }
        // A new adapter carrying the keyword replaces any earlier results, so page 0 starts from
        // an empty list.
        setAdapter(new RecyclerSearchAdapter(mKeyword, mOnSearchResultClickListener));
        switch (mHistoryType){
            case "diaryTag":
                searchDiaryTag(mFilter, mKeyword, 0);
                break;
            case "penname":
                // Pen-name search takes no filter; any unknown history type falls to title search.
                searchWriterPenName(mKeyword, 0);
                break;
            case "diaryTitle":
            default:
                searchDiaryTitle(mFilter, mKeyword, 0);
                break;
        }
    }

    private void loadMore(int paging){
        // Without a search adapter there are no results to add to; page 0 is left to loadFirst.
        if(!(mRecyclerView.getAdapter() instanceof RecyclerSearchAdapter)
                || paging == 0){
            return;
        }
        switch (mHistoryType){
            case "diaryTag":
                searchDiaryTag(mFilter, mKeyword, paging);
                break;
            case "penname":
                searchWriterPenName(mKeyword, paging);
                break;
            case "diaryTitle":
            default:
                searchDiaryTitle(mFilter, mKeyword, paging);
                break;
        }
    }

    private void searchDiaryTag(final String filter, final String keyword, int paging){
        showProgress();
        FunctionHelper.searchDiaryTag(filter, keyword, paging, mSearchResultCallback);
    }

    private void searchDiaryTitle(final String filter, final String keyword, int paging){
        showProgress();
        FunctionHelper.searchDiaryTitle(filter,keyword, paging, mSearchResultCallback);
    }

    private void searchWriterPenName(final String keyword, int paging){
        showProgress();
        FunctionHelper.searchUserPenname(keyword, paging, mSearchResultCallback);
    }

    @Override
    public void setAdapter(RecyclerSearchAdapter adapter) {
        // The reference is kept even when the base class drops the adapter because the view does
        // not exist yet.
        super.setAdapter(adapter);
        this.mSearchAdapter = adapter;
    }

    private final MultipleItemCallback<IFSearchResult> mSearchResultCallback = new MultipleItemCallback<IFSearchResult>() {
        @Override
        public void addItem(IFSearchResult item) {
            // Results are added to whichever adapter was set last, so a new search or filter sends
            // late results into the new list.
            mSearchAdapter.add(item);
        }

        @Override
        public void size(final long size) {
            // Returns early when isFinishing reports true, skipping all view updates.
            if(isFinishing()){
                return;
            }
            // The total is narrowed from long to int for the header text.
            updateHeaderResult((int) size);
            hideProgress();
            mSearchAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(final Exception e){
            super.onException(e);
            // Hiding the progress here lets scrolling start another load after a failed one.
            hideProgress();
        }
    };

    public void showHistoryLayout(){
        if(null != mHistoryView){
            mHistoryView.show();
        }
    }

    public boolean hideHistoryLayout(){
        if(null != mHistoryView){
            // Returns what the history view reports, or false when applyOptions has not built it
            // yet.
            return mHistoryView.hide();
        }else{
            return false;
        }
    }

    public void updateHeaderResult(final int size){
        // A total of zero hides the header; a total of 120 shows it with 120 put into the
        // result-size text.
        if(0 == size){
            mLayoutHeader.setVisibility(View.GONE);
        }else{
            mTvHeaderTitle.setText(getString(R.string.text_search_result_size, size));
            mLayoutHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a history-keyword tap to the three filter actions; only this subtype receives history
     * clicks.
     */
    public abstract static class HistorySearchFragmentHeaderCallback extends SearchFragmentHeaderCallback {
        public abstract void onHistoryClick(final String keyword);
    }
}
