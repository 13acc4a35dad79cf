/*
 * Shows one search page as a list with an optional header of three filter buttons. A page gets the
 * header, shown, with working buttons only when it is built with a SearchFragmentHeaderCallback;
 * that callback lives in a plain field, so the owner must set it again on recreation. onCreateView
 * binds the views and then calls applyOptions as a hook for subclasses. restoredPage finds a page
 * the fragment manager already brought back.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.ui.TLDRecyclerView;
import kr.co.tordetor.threelinediary.common.ui.TldDividerItemDecoration;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;

public class BaseSearchFragment extends BaseV4Fragment {
    protected TLDRecyclerView mRecyclerView;
    /**
     * Null means no filter clicks are wired and the header stays as the layout has it.
     */
    protected SearchFragmentHeaderCallback mOnHeaderClickListener;
    protected View mLayoutHeader;
    protected TextView mTvHeaderTitle;
    protected View mLayoutFilter;
    protected View mBtnTypeAll;
    protected View mBtnTypeSingle;
    protected View mBtnTypeShared;

    /**
     * The callback is kept only in the field, not in arguments, so it is gone after the fragment
     * is recreated.
     */
    public static BaseSearchFragment newInstance(SearchFragmentHeaderCallback callback){
        BaseSearchFragment fragment = new BaseSearchFragment();
        fragment.mOnHeaderClickListener = callback;
        return fragment;
    }

    /**
     * The fragment manager needs this public no-argument constructor to rebuild the page after a
     * recreation.
     */
    public BaseSearchFragment() {
    }

    /**
     * The page a recreation brought back for this position of a search screen's pager, found
     * under the tag FragmentPagerAdapter gave it, or null when the pager has not made it yet.
     */
    @SuppressWarnings("unchecked")
    static <T extends BaseSearchFragment> T restoredPage(FragmentManager fm, int position) {
        // The tag follows FragmentPagerAdapter's naming of pager id and item id, where the item id
        // is the position. The cast is unchecked, so the caller's type must match what was stored.
        return (T) fm.findFragmentByTag("android:switcher:" + R.id.act_search_view_pager + ":" + position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_search_recycler, container, false);
        mLayoutHeader = rootView.findViewById(R.id.frag_search_recycler_layout_header);
        mTvHeaderTitle = rootView.findViewById(R.id.frag_search_recycler_tv_header_title);
        mLayoutFilter = rootView.findViewById(R.id.frag_search_recycler_layout_filter);
        mBtnTypeAll = rootView.findViewById(R.id.frag_search_recycler_tv_type_all);
        mBtnTypeSingle = rootView.findViewById(R.id.frag_search_recycler_tv_type_single);
        mBtnTypeShared = rootView.findViewById(R.id.frag_search_recycler_tv_type_shared);
        mRecyclerView = rootView.findViewById(R.id.frag_search_recycler_list);
        // Each page gets its own new pool, in which holders of view types 0 to 3 are not kept for
        // reuse.
        mRecyclerView.setRecycledViewPool(RecyclerSearchAdapter.makeDefaultPool());
        TldDividerItemDecoration.apply(mRecyclerView);

        TypeFaceUtils.setSystemFont(rootView);

        if(null != mOnHeaderClickListener){
            mBtnTypeAll.setOnClickListener(view -> mOnHeaderClickListener.filterAll());
            mBtnTypeSingle.setOnClickListener(view -> mOnHeaderClickListener.filterSingleOnly());
            mBtnTypeShared.setOnClickListener(view -> mOnHeaderClickListener.filterSharedOnly());
        }

        // Runs after every field is bound, so overrides can use the header, filter and list views.
        applyOptions(rootView);

        return rootView;
    }

    protected void applyOptions(ViewGroup rootView){
        if(null != mOnHeaderClickListener){
            mLayoutHeader.setVisibility(View.VISIBLE);
        }
    }

    public void setAdapter(RecyclerSearchAdapter adapter){
        // Before onCreateView the list does not exist and the adapter is dropped, not queued for
        // later.
        if(null == mRecyclerView){
            return;
        }
        mRecyclerView.setAdapter(adapter);
    }

    static abstract class SearchFragmentHeaderCallback {
        public abstract void filterAll();
        public abstract void filterSingleOnly();
        public abstract void filterSharedOnly();
    }
}
