/*
 * Provides the shared pull-to-refresh list screen for diary tabs. It inflates a swipe layout that
 * holds a RecyclerView and an empty-data view, and leaves the adapter, refresh and load-more to
 * subclasses. onCreateView must run before the other methods, which use the views it finds. A load
 * starts with initLoad, which clears the adapter and shows the spinner. The subclass then calls
 * setRefreshing(false), which hides the spinner after a delay and shows the empty view when the
 * adapter has no items.
 */
package kr.co.tordetor.threelinediary.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;

public abstract class BaseSwipeRefreshRecyclerFragment extends BaseV4Fragment {
    private RecyclerView rvDiaries;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean isRefreshing() {
        // Reports true before the views exist, so callers treat a fragment without views as busy.
        return (swipeRefreshLayout == null || swipeRefreshLayout.isRefreshing());
    }
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 500);
            }

            // This empty-view check runs on every call with false, whether or not the spinner was
            // showing.
            if (getAdapter().getItemCount() == 0) {
                rvDiaries.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                rvDiaries.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean scrollToTop() {
        if (rvDiaries == null) {
            return true;
        } else {
            int firstVisiblePosition;
            final RecyclerView.LayoutManager lm = rvDiaries.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so it must be tested first. Its item
            // position is divided by the span count to get a row, so item 95 with 3 spans is row
            // 31.
            if (lm instanceof GridLayoutManager) {
                GridLayoutManager gm = (GridLayoutManager) lm;
                firstVisiblePosition = gm.findFirstVisibleItemPosition();
                firstVisiblePosition = firstVisiblePosition / gm.getSpanCount();
            } else if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager lnlm = (LinearLayoutManager) lm;
                firstVisiblePosition = lnlm.findFirstVisibleItemPosition();
            } else {
                firstVisiblePosition = 0;
            }

            // Returns false when a scroll was started and true when the list is already at the
            // top. An empty list gives -1 here and counts as at the top. Row 31 is past 30 and
            // jumps, while row 10 scrolls smoothly.
            if (firstVisiblePosition > 0) {
                // Far from the top: jump instead of a long smooth scroll
                if (30 < firstVisiblePosition) {
                    rvDiaries.scrollToPosition(0);
                } else {
                    rvDiaries.smoothScrollToPosition(0);
                }
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_swipe_refresh_recyclerview, container, false);

        mEmptyView = rootView.findViewById(R.id.fragment_tab_swipe_refresh_recycler_nodata);

        swipeRefreshLayout = rootView.findViewById(R.id.fragment_tab_swipe_refresh_recycler_container);
        swipeRefreshLayout.setColorSchemeColors(FBCommon.COLOR.diary_theme);

        rvDiaries = rootView.findViewById(R.id.fragment_tab_swipe_refresh_recycler_diaries);
        rvDiaries.setHasFixedSize(true);
        getAdapter().setToRecyclerView(rvDiaries);

        TypeFaceUtils.setSystemFont(mEmptyView);
        setListener();

        return rootView;
    }

    public void initLoad() {
        getAdapter().clear();
        mEmptyView.setVisibility(View.GONE);
        rvDiaries.setVisibility(View.VISIBLE);
        setRefreshing(true);
    }

    private void setListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The library spinner is hidden at once, and refresh decides whether to show it again.
            swipeRefreshLayout.setRefreshing(false);
            refresh();
        });
        rvDiaries.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (!swipeRefreshLayout.isRefreshing() && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int count = 0;
                    // Stays 0 for layout managers that are not linear, so with those only a
                    // one-item list can trigger loading.
                    int lastVisiblePosition = 0;
                    if (recyclerView.getAdapter() != null) {
                        count = recyclerView.getAdapter().getItemCount();
                        final RecyclerView.LayoutManager lm = rvDiaries.getLayoutManager();
                        if (lm instanceof LinearLayoutManager) {
                            LinearLayoutManager lnlm = (LinearLayoutManager) lm;
                            lastVisiblePosition = lnlm.findLastVisibleItemPosition();
                        }
                        // Load more when scrolled to the last item, up to 3000 items
                        if ((count < 3000) && (lastVisiblePosition == count - 1)) {
                            TLog.d("ScrollSateChanged", "do LoadMore!!! from " + count);
                            loadMore();
                        }
                    }
                }
            }
        });
    }

    /**
     * Called from onCreateView, so the adapter must be available before the view is built.
     */
    public abstract BaseDiaryAdapter getAdapter();
    public abstract void refresh();
    public abstract void loadMore();
}
