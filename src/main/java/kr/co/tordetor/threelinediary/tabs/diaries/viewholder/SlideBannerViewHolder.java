/*
 * Shows a group of banner images in a ViewPager with a row of dot indicators under it. setData
 * gives the pager a fresh adapter and rebuilds the dots from the adapter's real count. The
 * page-change listener, registered once in the constructor, keeps the selected dot in step as
 * pages change. next() moves one page forward, wrapping at the adapter's own count. It does
 * nothing until the dots exist, or while they are hidden.
 */
package kr.co.tordetor.threelinediary.tabs.diaries.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.ui.slidebanner.ImagePagerAdapter;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SlideBannerGroup;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class SlideBannerViewHolder extends BaseDiaryViewHolder {

    final BaseCompatActivity mBaseActivity;
    final ViewPager mViewPager;
    final ImageView ivSample;
    final LinearLayout layoutIndicator;

    /**
     * Null until setData receives a banner group; next() and the page listener both depend on it.
     */
    private ImageView[] indicators;
    /**
     * Index of the dot that is highlighted now, kept so it can be unselected on the next page
     * change.
     */
    private int selectedPosition = 0;
    /**
     * The adapter count can differ from the dot count, so both are kept: the adapter count bounds
     * next(), and the dot count maps pages onto dots.
     */
    private int mAdapterCount = 0, mIndicatorSize = 0;

    public SlideBannerViewHolder(BaseCompatActivity baseActivity, ViewGroup parent, boolean resolutionChange) {
        this(LayoutInflater.from(baseActivity)
                .inflate(R.layout.view_holder_slide_banner_group, parent, false), baseActivity, resolutionChange);
    }

    /**
     * Takes an already inflated view, so any layout that carries the same view ids can be used.
     */
    public SlideBannerViewHolder(View itemView, BaseCompatActivity baseActivity, boolean resolutionChange) {
        super(itemView);

        mBaseActivity = baseActivity;

        mViewPager = itemView.findViewById(R.id.holder_slide_banner_group_pager);
        ivSample = itemView.findViewById(R.id.holder_slide_banner_group_indicator_sample);
        layoutIndicator = itemView.findViewById(R.id.holder_slide_banner_group_layout_indicator);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });

        // The container sizing is applied only when asked for; otherwise the layout's own size
        // stands.
        if (resolutionChange) {
            DiaryUtils.RESOLUTION.applyLayoutDiaryContainer(itemView, 3, 1);
        }
    }

    @Override
    public void setData(Diary item) {
        // Only SlideBannerGroup items are handled; anything else leaves the old adapter and dots
        // in place.
        if (item instanceof SlideBannerGroup) {
            final ImagePagerAdapter adapter = new ImagePagerAdapter(mBaseActivity,
                    ((SlideBannerGroup) item).getList());
            mViewPager.setAdapter(adapter);
            mAdapterCount = adapter.getCount();

            initIndicator(adapter.getRealCount());
        }
    }

    public void next() {
        if (indicators == null || layoutIndicator == null || View.GONE == layoutIndicator.getVisibility()) {
            return;
        }

        // Wraps to page 0 after the last adapter position. With 4 pages, current page 3 gives (3 +
        // 1) % 4 = 0.
        final int next = (mViewPager.getCurrentItem() + 1) % mAdapterCount;
        mViewPager.setCurrentItem(next);
    }

    private void initIndicator(int count) {
        mIndicatorSize = count;
        indicators = DiaryUtils.initPagerIndicator(layoutIndicator, ivSample, count);
        selectedPosition = 0;
    }

    /**
     * Pager positions are folded onto dots with modulo. With 3 dots, position 7 selects dot 1 and
     * unselects the previous one.
     */
    private void updateIndicator(int position) {
        indicators[selectedPosition].setSelected(false);
        indicators[position % mIndicatorSize].setSelected(true);
        selectedPosition = position % mIndicatorSize;
    }
}
