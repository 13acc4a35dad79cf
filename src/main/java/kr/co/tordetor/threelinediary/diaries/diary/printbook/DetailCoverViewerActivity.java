/*
 * Shows one book cover on three swipeable pages: the full cover, the front and the back. Each page
 * has an indicator view that is selected while the page is showing. The cover arrives as a
 * serializable extra set by makeIntent, and the screen closes at once if it is missing.
 * TabPageAdapter keeps three ready-made PrintCoverFragment instances and returns one of them for
 * each position.
 */
package kr.co.tordetor.threelinediary.diaries.diary.printbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.purchase.BookCoverVo;

public class DetailCoverViewerActivity extends TLDBaseActivity {
    public static final String EXTRA_KEY_OBJECT_COVER = "extra_key_object_cover";

    public static Intent makeIntent(Context context, BookCoverVo cover) {
        Intent intent = new Intent(context, DetailCoverViewerActivity.class);
        intent.putExtra(EXTRA_KEY_OBJECT_COVER, cover);
        return intent;
    }

    private BookCoverVo selectedCover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer_cover_detail);

        // A missing or null extra finishes the activity before any layout is built.
        selectedCover = (BookCoverVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_COVER);
        if(selectedCover == null) {
            finish();
            return;
        }

        TLog.d("full : " + selectedCover.getFull());
        TLog.d("front : " + selectedCover.getFront());
        TLog.d("back : " + selectedCover.getBack());

        initLayout();
    }

    private void initLayout() {
        setSystemFont(findViewById(R.id.activity_root));

        findViewById(R.id.viewer_cover_detail_btn_close).setOnClickListener(view -> {
            onBackPressed();
        });

        final View indicatorFull = findViewById(R.id.frag_print_cover_indicator_full);
        final View indicatorFront = findViewById(R.id.frag_print_cover_indicator_front);
        final View indicatorBack = findViewById(R.id.frag_print_cover_indicator_back);

        // Page positions map to views as follows: 0 is full, 1 is front and 2 is back. The
        // indicators and TabPageAdapter.getItem must keep this same order.
        vpTabPager = findViewById(R.id.viewer_cover_detail_viewpager);
        vpTabPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorFull.setSelected(position == 0);
                indicatorFull.setSelected(position == 0);
                indicatorFront.setSelected(1 == position);
                indicatorBack.setSelected(2 == position);
            }
        });

        TabPageAdapter pageAdapter = new TabPageAdapter(getSupportFragmentManager()
                , PrintCoverFragment.build(selectedCover.getFull())
                , PrintCoverFragment.build(selectedCover.getFront())
                , PrintCoverFragment.build(selectedCover.getBack()));
        vpTabPager.setAdapter(pageAdapter);
        // A limit of 3 is above the two neighbouring pages, so all three cover fragments stay
        // created while the user swipes.
        vpTabPager.setOffscreenPageLimit(3);

        // onPageSelected does not run for the first page, so the full-cover indicator is selected
        // here.
        indicatorFull.setSelected(true);

    }

    private ViewPager vpTabPager;

    @Override
    protected String getScreenName() {
        return "printbook_view_cover_detail";
    }

    static class TabPageAdapter extends FragmentStatePagerAdapter {
        final PrintCoverFragment fragmentFull;
        final PrintCoverFragment fragmentFront;
        final PrintCoverFragment fragmentBack;

        TabPageAdapter(FragmentManager fm, PrintCoverFragment full, PrintCoverFragment front, PrintCoverFragment back) {
            // Only the page on screen reaches the resumed state. The other pages stay started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            fragmentFull = full;
            fragmentFront = front;
            fragmentBack = back;
        }

        @Override
        public PrintCoverFragment getItem(int position) {
            switch (position) {
                case 1:
                    return fragmentFront;
                case 2:
                    return fragmentBack;
                // Position 0, and any position outside 1 and 2, returns the full-cover fragment.
                default:
                    return fragmentFull;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
