/*
 * Holds an ordered list of Page items and creates a new DiaryPageFragment for a position through
 * newInstance. Each change to the list calls notifyDataSetChanged so the pager redraws.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen.
 */
package kr.co.tordetor.threelinediary.common.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageFragment;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

/**
 * Pager over a flat list of pages (diary pages and ad items), one DiaryPageFragment each, as in
 * DiaryActivity's own adapter but without a cover or footer.
 */
public class DiaryPageAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Page> pageList = new ArrayList<>();

    public DiaryPageAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addPage(Page page) {
        pageList.add(page);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to page. When nothing matches, the pager is not notified, so
     * nothing is rebuilt.
     */
    public void removePage(PageVo page) {
        if (pageList.remove(page)) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        pageList.clear();
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return pageList.isEmpty();
    }

    public Page getPageItem(int position) {
        // Follows ArrayList indexing, so a position outside 0 to getCount() - 1 throws.
        return pageList.get(position);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment from the item currently at that position.
        return DiaryPageFragment.newInstance(pageList.get(position));
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    /**
     * Every fragment is rebuilt on a change, so a removal shifts the following pages into place.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
