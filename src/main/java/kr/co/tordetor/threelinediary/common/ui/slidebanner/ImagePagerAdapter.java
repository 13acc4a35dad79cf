/*
 * Supplies ad banner items to a ViewPager as an endless loop. A large virtual count is mapped back
 * onto the real list by taking the position modulo its size, and each page gets a fresh
 * AdBannerViewHolder view.
 */
package kr.co.tordetor.threelinediary.common.ui.slidebanner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.vo.adbanner.AdBannerItem;
import kr.co.tordetor.threelinediary.tabs.diaries.viewholder.AdBannerViewHolder;

public class ImagePagerAdapter extends PagerAdapter {

	private final BaseCompatActivity mBaseCompatActivity;
	private final List<AdBannerItem> mList;

	public ImagePagerAdapter(BaseCompatActivity activity, List<AdBannerItem> list) {
		mBaseCompatActivity = activity;
		// The caller's list is copied into a new list, so later changes to that list do not alter
		// the pages.
		mList = new ArrayList<>();
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		// With two or more items the count is Integer.MAX_VALUE, so the pager can keep scrolling
		// in one direction. A single item or an empty list returns the real size, so neither one
		// loops.
		if (1 < mList.size()) {
			return Integer.MAX_VALUE;
		}
		return mList.size();
	}

	/**
	 * Use this when the number of distinct banners is needed, because getCount may return
	 * Integer.MAX_VALUE.
	 */
	public int getRealCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		AdBannerViewHolder adBannerViewHolder = new AdBannerViewHolder(mBaseCompatActivity, container);
		// Maps the virtual position onto a real item; with 3 items, position 7 shows item 7 % 3 =
		// 1.
		adBannerViewHolder.setData(mList.get(position % mList.size()));
		container.addView(adBannerViewHolder.itemView);
		return adBannerViewHolder.itemView;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}
}
