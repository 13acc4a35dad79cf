/*
 * Shows a swipeable onboarding sequence of full-screen images with a row of indicator dots, and a
 * start button that moves on to the login screen. OnboardAdapter builds one image page per entry
 * of FBCommon.DrawableArray.APPSTART_ONBOARD, so the page count and the indicator count both come
 * from that array's length. A page-change listener keeps the indicator row in step with the pager.
 * It clears the indicator remembered in selectedPosition and marks the newly selected one.
 */
package kr.co.tordetor.threelinediary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.login.LoginActivity;

public class AppstartOnboardActivity extends BaseCompatActivity {

    /**
     * One indicator view per page, indexed by page position; its length equals adapter.getCount()
     * because initPagerIndicator is given that count.
     */
    private ImageView[] indicators;
    /**
     * Index of the indicator currently marked; updateIndicator needs it to unmark the old dot
     * before marking the new one.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard);
        ViewPager pager = findViewById(R.id.act_onboard_viewpager);
        ImageView indicatorSample = findViewById(R.id.act_onboard_indicator_sample);
        LinearLayout indicatorLayout = findViewById(R.id.act_onboard_layout_indicator);
        View btnNext = findViewById(R.id.act_onboard_btn_start);
        setSystemFont(btnNext);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        OnboardAdapter adapter = new OnboardAdapter(this);
        pager.setAdapter(adapter);
        // Built after the adapter is set so the count matches the pages; updateIndicator indexes
        // this array, so it must exist before a page change is reported.
        indicators = DiaryUtils.initPagerIndicator(indicatorLayout, indicatorSample, adapter.getCount());
        selectedPosition = 0;

        // Finishing after starting login takes this screen off the back stack, so Back from login
        // does not return to onboarding.
        btnNext.setOnClickListener( $ -> {
                callActivity(LoginActivity.class);
                finish();
        });
    }

    /**
     * Example: moving from page 0 to page 2 unselects indicators[0], selects indicators[2] and
     * stores 2, so the next change unselects index 2.
     */
    private void updateIndicator(int position) {
        indicators[selectedPosition].setSelected(false);
        indicators[position].setSelected(true);
        selectedPosition = position;
    }

    @Override
    protected String getScreenName() {
        return "appstart_onboard";
    }


    /**
     * Used only as a wrapper that inflates and holds the image view; it is never attached to a
     * RecyclerView. The layout is inflated with attachToRoot false because instantiateItem adds
     * the view to the container itself.
     */
    static class OnboardViewHolder extends RecyclerView.ViewHolder{
        public OnboardViewHolder(Context context, ViewGroup parent){
            this(LayoutInflater.from(context).inflate(R.layout.view_holder_full_image, parent, false));
        }

        public OnboardViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.view_holder_full_imageview);
        }

        public void setData(int drawableId){
            ivImage.setImageResource(drawableId);
        }

        private final ImageView ivImage;
    }

    static class OnboardAdapter extends PagerAdapter {

        public OnboardAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return FBCommon.DrawableArray.APPSTART_ONBOARD.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new view is inflated for every page request; nothing is cached, and destroyItem
            // simply drops it.
            OnboardViewHolder holder = new OnboardViewHolder(mContext, container);
            holder.setData(FBCommon.DrawableArray.APPSTART_ONBOARD[position]);

            container.addView(holder.itemView);
            return holder.itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key object is the view returned by instantiateItem, so it can be removed
            // directly from the container.
            container.removeView((View) object);
        }

        private final Context mContext;
    }

}
