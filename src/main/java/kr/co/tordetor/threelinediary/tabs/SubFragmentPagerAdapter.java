/*
 * Serves pages from the list given at construction, so position n is always the n-th fragment and
 * the page count is the list size.
 */
package kr.co.tordetor.threelinediary.tabs;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager over a fixed list of list fragments (a tab's timeline and subscriptions pages).
 */
public class SubFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseSwipeRefreshRecyclerFragment> fragments;

    public SubFragmentPagerAdapter(FragmentManager fm, List<BaseSwipeRefreshRecyclerFragment> fragments) {
        // With this behavior only the page on screen reaches the resumed state; the other pages
        // stay at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public BaseSwipeRefreshRecyclerFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
