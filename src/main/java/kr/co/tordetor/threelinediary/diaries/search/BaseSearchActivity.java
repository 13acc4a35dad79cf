/*
 * Runs the search home screen: three tabs (diary tag, diary title and writer pen name) over a
 * ViewPager, with tab labels and pages kept in step through setSearchMode. Tapping the keyword
 * field, the search button or a tag opens SearchActivity for a result, and a returned search type
 * moves the pager to that tab. Once the pager is posted to, the tag page is filled with picked
 * tags from Firestore and the title page with cached recommended diaries. The title page's filter
 * buttons call buildRecommendedDiaryList again, which swaps in a new adapter each time. The writer
 * page gets no default list.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.ui.SimpleObjectCallback;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.RecommendedDiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.part.TopicTagVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;

public class BaseSearchActivity extends TLDBaseActivity {

    public static final int SEARCH_DIARY_TAG = 0;
    public static final int SEARCH_DIARY_TITLE = 1;
    public static final int SEARCH_WRITER_PENNAME = 2;
    /**
     * Indexed by the three SEARCH_ constants 0 to 2, so a mode outside that range would overflow
     * in setSearchMode.
     */
    private final TextView[] mTabView = new TextView[3];
    private SearchPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private int mCurrentMode = SEARCH_DIARY_TAG;

    /**
     * Sent with every SearchActivity launch and matched in onActivityResult, so results from other
     * requests are ignored there.
     */
    private static final int REQUEST_CODE_SEARCH = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter_from_right, R.anim.hold);
        setContentView(R.layout.activity_search);
        // initLayout must run first because it assigns mViewPager and fills mTabView, which the
        // next calls use.
        initLayout();
        mViewPager.setCurrentItem(0);
        setSearchMode(mViewPager.getCurrentItem());
        initDefaultList();
    }

    private void initLayout() {
        final ImageView btnBack = findViewById(R.id.act_search_tv_back_btn);
        final TextView inputKeyword = findViewById(R.id.act_search_et_keyword);
        // Not focusable, so a tap does not start typing here; the click listener below opens
        // SearchActivity instead.
        inputKeyword.setFocusable(false);
        final View btnSearch = findViewById(R.id.act_search_iv_do_search);

        mTabView[SEARCH_DIARY_TAG] = findViewById(R.id.act_search_tab_diary_tag);
        mTabView[SEARCH_DIARY_TITLE] = findViewById(R.id.act_search_tab_diary_title);
        mTabView[SEARCH_WRITER_PENNAME] = findViewById(R.id.act_search_tab_writer);

        mPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.act_search_view_pager);
        // With three pages, a limit of 3 keeps every page's fragment alive, so the adapters set
        // from initDefaultList are not lost when the user swipes away.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Fires for tab taps and swipes alike, so mCurrentMode always follows the page
                // shown.
                setSearchMode(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        mViewPager.setAdapter(mPagerAdapter);

        setNotoSerifFont(inputKeyword);
        for(int i = 0; i < mTabView.length; i++){
            setSystemFont(mTabView[i]);
            final int tab = i;
            mTabView[i].setOnClickListener(view -> mViewPager.setCurrentItem(tab));
        }
        btnBack.setOnClickListener(view -> onBackPressed());
        // A null keyword means SearchActivity opens with no keyword, only with the current tab's
        // type.
        btnSearch.setOnClickListener(view -> callSearchActivity(mCurrentMode, null));
        inputKeyword.setOnClickListener(view -> callSearchActivity(mCurrentMode, null));
    }

    /**
     * mode is a page position and is used directly as an index into mTabView; exactly one tab ends
     * up selected.
     */
    private void setSearchMode(int mode){
        for (TextView textView : mTabView) {
            textView.setSelected(false);
        }
        mTabView[mode].setSelected(true);
        mCurrentMode = mode;
    }

    private void initDefaultList(){
        // Deferred to a later main-thread message because setAdapter silently drops the adapter
        // while a page's view is not made yet, as it is not during onCreate.
        mViewPager.post(() -> {
            {
                final RecyclerSearchAdapter adapter = new RecyclerSearchAdapter("",
                        (result, list) -> {
                            if(result instanceof TopicTagVo){
                                // A tapped tag runs a tag search in SearchActivity with the tag's
                                // title as keyword; other result types are ignored here.
                                callSearchActivity(SEARCH_DIARY_TAG, ((TopicTagVo) result).getTitle());
                            }
                        });
                mPagerAdapter.getItem(SEARCH_DIARY_TAG).setAdapter(adapter);
                // The callback adds each returned tag to this same adapter, so tags appear on the
                // already-attached list.
                FirestoreUtils.getFSHelper().getPickedTagList(FBCommon.Langcode.getSupportedDeviceLangCode(), new PickedTagCallback(this, adapter));
            }
            {
                buildRecommendedDiaryList("");
            }
        });
    }

    /**
     * Each call builds a new adapter and sets it on the title page, replacing the old list before
     * the new items arrive. The category picks the source: "normal" uses getCachedListSingle,
     * "shared" uses getCachedListShared, and "" or any other value falls to getCachedList.
     */
    private void buildRecommendedDiaryList(String category){
        final RecyclerSearchAdapter adapter = new RecyclerSearchAdapter("",
                (result, list) -> {
                    if(result instanceof DiaryPreviewVo){
                        // The whole list is handed on with the tapped diary, so DiaryActivity gets
                        // its neighbours too.
                        startActivity(DiaryActivity.makeSearchDiaryIntent(this, (DiaryPreviewVo) result, list));
                    }
                });
        mPagerAdapter.getItem(SEARCH_DIARY_TITLE).setAdapter(adapter);
        final SimpleObjectCallback<List<PopularDiaryItem>> callback = popularDiaryItems -> {
            for(PopularDiaryItem item : popularDiaryItems){
                // Only each item's diary preview goes into the adapter; the rest of the
                // PopularDiaryItem is not used.
                adapter.add(item.getDiaryPreview());
            }
        };
        switch (category){
            case "":
            default:
                RecommendedDiaryUtils.getInstance().getCachedList(callback);
                break;
            case "normal":
                RecommendedDiaryUtils.getInstance().getCachedListSingle(callback);
                break;
            case "shared":
                RecommendedDiaryUtils.getInstance().getCachedListShared(callback);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (data != null) {
            if (RESULT_OK == resultCode
                    && REQUEST_CODE_SEARCH == requestCode) {
                // The default is the current mode, so a result without "extra_search_type" leaves
                // the page as it is; a new page also updates the tabs through onPageSelected.
                mViewPager.setCurrentItem(data.getIntExtra("extra_search_type", mCurrentMode));
            }
        }
        // Called in all cases, after the pager update when it applies.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void callSearchActivity(final int searchType, final String keyword){
        Intent intent = makeIntent(SearchActivity.class);
        intent.putExtra("extra_search_type", searchType);
        intent.putExtra("extra_search_keyword", keyword);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    @Override
    @CallSuper
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation mirrors the enter animation set in
        // onCreate.
        overridePendingTransition(R.anim.hold, R.anim.exit_to_right);
    }

    /**
     * Fragments are built (or, after a recreation, taken back) once here, and getItem returns the
     * same instance each time, so the activity can reach a page's fragment by position. Only the
     * title tab gets a header callback, so only it has working filter buttons and a visible header.
     */
    class SearchPagerAdapter extends FragmentPagerAdapter {
        private final BaseSearchFragment[] mFragment = new BaseSearchFragment[3];

        SearchPagerAdapter(FragmentManager fm) {
            // With this behaviour only the page on screen reaches the resumed state; the other two
            // stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mFragment[SEARCH_DIARY_TAG] = BaseSearchFragment.newInstance(null);
            // The filter buttons map to categories as follows: all to "", single to "normal",
            // shared to "shared".
            mFragment[SEARCH_DIARY_TITLE] = BaseSearchFragment.newInstance(new BaseSearchFragment.SearchFragmentHeaderCallback() {
                @Override
                public void filterAll() {
                    buildRecommendedDiaryList("");
                }

                @Override
                public void filterSingleOnly() {
                    buildRecommendedDiaryList("normal");
                }

                @Override
                public void filterSharedOnly() {
                    buildRecommendedDiaryList("shared");
                }
            });
            mFragment[SEARCH_WRITER_PENNAME] = BaseSearchFragment.newInstance(null);
            // After a recreation the fragment manager has brought the pages back under the pager's
            // tags, and the pager shows those: they take the new ones' place, the title page with
            // its callback, before their views are made.
            for (int i = 0; i < mFragment.length; i++) {
                BaseSearchFragment restored = BaseSearchFragment.restoredPage(fm, i);
                if (restored != null) {
                    // The header callback is held only in a field and not in arguments, so a
                    // restored page lacks it; it is copied from the freshly built page of the same
                    // position.
                    restored.mOnHeaderClickListener = mFragment[i].mOnHeaderClickListener;
                    mFragment[i] = restored;
                }
            }
        }

        @Override
        public int getCount() {
            return mFragment.length;
        }

        @Override
        @NonNull
        public BaseSearchFragment getItem(int position) {
            return mFragment[position];
        }
    }

    @Override
    protected String getScreenName() {
        return "search_base";
    }
}
