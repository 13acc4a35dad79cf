/*
 * Shows shared diaries in two swipeable pages, a public timeline and the user's subscriptions,
 * under a themed header whose images and background colour come from a stored theme. The first
 * time a page is selected, initDiaries records the current query language code, highlights the
 * matching tab and asks that page to load from scratch; onResume does the same again when the
 * language code has changed. The timeline page loads its first result page after fetching cached
 * banners and popular diaries, which it then mixes into the rows, and it pages on with a cursor.
 * The subscription page fetches each subscribed diary one by one and shows them all only when
 * every one is accounted for. TimerTicker ticks are passed to the timeline's banner slider.
 */
package kr.co.tordetor.threelinediary.tabs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ApiHelper;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.db.StorageHelper;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.AdBannerUtils;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.PopularDiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SlideBannerGroup;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.ThemeVo;
import kr.co.tordetor.threelinediary.diaries.search.BaseSearchActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.SharedDiaryAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.SubscribeSharedDiaryAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiarySharedFragment extends BaseV4Fragment implements TimerTicker {
    /**
     * The mode values also serve as ViewPager page indexes, because the timeline page is added
     * first and the subscription page second, and setCurrentItem is called with these constants.
     */
    public static final int MODE_TIMELINE = 0;
    public static final int MODE_SUBSCRIBES = 1;

    /**
     * Kept after the first inflation so that later onCreateView calls hand back the same view tree
     * and do not rebuild the pages or the listeners.
     */
    private View rootView;

    private ViewPager mViewPager;
    private SubFragmentPagerAdapter mViewPagerAdapter;

    private ImageView ivSearchBtn;
    private TextView tvTimeline;
    private View vTabTimeline;
    private TextView tvSubscribe;
    private View vTabSubscribe;

    /**
     * Set by newInstance before the view exists and used as the starting page; updateSelectedTab
     * then keeps it in step with the visible tab.
     */
    private int currentMode = MODE_TIMELINE;

    /**
     * The tab label that is currently selected and bold, so updateSelectedTab knows which one to
     * reset before it marks the new one.
     */
    private TextView vSelectedMode;

    /**
     * Holds the language code used for the last load and is read by both child pages as their
     * query parameter. It stays null until the first initDiaries, so the first onResume after the
     * view is built always triggers a load.
     */
    private String mLastQueryLangcode = null;
    /**
     * The mode should be MODE_TIMELINE or MODE_SUBSCRIBES. It is stored in a plain field, not in
     * the fragment arguments.
     */
    public static DiarySharedFragment newInstance(int mode) {
        DiarySharedFragment fragment = new DiarySharedFragment();
        fragment.currentMode = mode;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        TLog.d(0, "DiarySharedFragment.onResume", mLastQueryLangcode, FBCommon.Langcode.getQueryLangcode());
        // mViewPager is null until onCreateView has run, so a resume before that does nothing.
        // Posting to the pager runs the reload later on the UI thread, after the current pass has
        // finished.
        if(mViewPager != null && !FBCommon.Langcode.getQueryLangcode().equals(mLastQueryLangcode)) {
            mViewPager.post(() -> initDiaries(currentMode));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the visible page's adapter. super receives it only when that adapter
        // is a SharedDiaryAdapter whose processActivityResult returns false; any other adapter
        // type does not pass it on.
        BaseSwipeRefreshRecyclerFragment fragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        BaseDiaryAdapter adapter = fragment.getAdapter();
        if(adapter instanceof SharedDiaryAdapter) {
            if(!adapter.processActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // Reuse the layout that was already inflated.
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_tab_diary_shared, container, false);

        View vHeaderBackground = rootView.findViewById(R.id.fragment_shared_iv_header_background);
        TextView tvTitle = rootView.findViewById(R.id.fragment_shared_tv_title);
        ImageView ivTitle = rootView.findViewById(R.id.fragment_shared_iv_title_image);
        tvTimeline = rootView.findViewById(R.id.fragment_shared_btn_timeline);
        tvSubscribe = rootView.findViewById(R.id.fragment_shared_btn_subscribe);
        vSelectedMode = tvTimeline;
        vTabTimeline = rootView.findViewById(R.id.fragment_shared_v_indicator_timeline);
        vTabSubscribe = rootView.findViewById(R.id.fragment_shared_v_indicator_subscribe);

        // If the logo image loads, the text title is hidden but still takes its space (INVISIBLE);
        // otherwise the image is removed and the text is shown. The body colour goes through
        // Color.parseColor, which expects a form such as "#RRGGBB" or "#AARRGGBB".
        DBUtils.getPreferenceHelper().getTheme(new SingleItemCallback<ThemeVo>() {
            @Override
            public void getItem(ThemeVo themeVo) {
                StorageHelper.loadThemeImage((ImageView) vHeaderBackground, themeVo.getHeaderBackground());
                if(StorageHelper.loadThemeImage(ivTitle, themeVo.getHeaderLogoTitle())) {
                    tvTitle.setVisibility(View.INVISIBLE);
                } else {
                    ivTitle.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                }

                String bodyColor = themeVo.getBodyBackground();
                if(!DiaryUtils.isEmpty(bodyColor)) {
                    rootView.setBackgroundColor(Color.parseColor(bodyColor));
                } else {
                    rootView.setBackgroundColor(Color.WHITE); // 흰
                }
            }

            @Override
            public void onException(Exception e) {
                super.onException(e);
                vHeaderBackground.setVisibility(View.GONE);
                ivTitle.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);

                rootView.setBackgroundColor(Color.WHITE);
            }
        });

        ivSearchBtn = rootView.findViewById(R.id.fragment_shared_iv_btn_search);

        // Both pages get a reference to this fragment so that their refresh calls can go back
        // through initDiaries and they can read mLastQueryLangcode.
        mSRRFragmentTimeline = TimelineSwipeRefreshRecyclerFragment.build(getBaseCompatActivity(), this);
        mSRRFragmentSubscribe = SubscribeSwipeRefreshRecyclerFragment.build(getBaseCompatActivity(), this);

        mViewPager = rootView.findViewById(R.id.fragment_shared_viewpager);

        List<BaseSwipeRefreshRecyclerFragment> fragments = new ArrayList<>();
        fragments.add(mSRRFragmentTimeline);
        fragments.add(mSRRFragmentSubscribe);
        mViewPagerAdapter = new SubFragmentPagerAdapter(getChildFragmentManager(), fragments);
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 2 keeps both pages alive while the other one is shown, so a switch back does
        // not rebuild its list.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // One flag per page index. The first selection of a page starts a full load, and later
            // selections only move the tab highlight.
            final boolean[] isFirstTime = new boolean[]{true, true};
            @Override
            public void onPageSelected(int position) {
                if(isFirstTime[position]) {
                    isFirstTime[position] = false;
                    initDiaries(position);
                } else {
                    updateSelectedTab(position);
                }
            }
        });

        TypeFaceUtils.setDiaryFont(tvTitle, tvTimeline, tvSubscribe);

        setListener();

        // A tap on the logo image acts like a tap on the title, and either one scrolls the visible
        // page back to the top.
        ivTitle.setOnClickListener((iv) -> tvTitle.performClick());
        tvTitle.setOnClickListener((tv) -> {
            mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).scrollToTop();
        });

        // Starting in subscription mode moves the pager from page 0 to 1, which fires
        // onPageSelected(1) and starts the load. Page 0 is already the current item, so selecting
        // it fires no page change, and the timeline's first load then comes from onResume instead.
        mViewPager.setCurrentItem(currentMode);

        return rootView;
    }

    private TimelineSwipeRefreshRecyclerFragment mSRRFragmentTimeline;
    private SubscribeSwipeRefreshRecyclerFragment mSRRFragmentSubscribe;

    /**
     * Clears the selection and bold style on the old label, then applies them to the label for the
     * new mode. The indicator bars copy their labels' selected state. A mode other than the two
     * constants selects the previous label again.
     */
    private void updateSelectedTab(int mode) {
        this.currentMode = mode;
        vSelectedMode.setSelected(false);
        DiaryUtils.applyBold(vSelectedMode, false);

        switch (mode) {
            case MODE_TIMELINE :
                vSelectedMode = tvTimeline;
                break;
            case MODE_SUBSCRIBES :
                vSelectedMode = tvSubscribe;
                break;
        }
        vSelectedMode.setSelected(true);
        DiaryUtils.applyBold(vSelectedMode, true);

        vTabTimeline.setSelected(tvTimeline.isSelected());
        vTabSubscribe.setSelected(tvSubscribe.isSelected());
    }

    /**
     * Does nothing before the view exists or while the visible page is still refreshing. The
     * language code is saved before initLoad because the page's queries read mLastQueryLangcode.
     */
    public void initDiaries(int mode) {
        if(mViewPager == null || mViewPagerAdapter == null || mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).isRefreshing())
            return;

        mLastQueryLangcode = FBCommon.Langcode.getQueryLangcode();
        updateSelectedTab(mode);
        TLog.d("initDiaries", currentMode, mLastQueryLangcode);

        switch (mode) {
            case MODE_TIMELINE : {
                markScreenName("main_shared_diary_timeline");
                mSRRFragmentTimeline.initLoad();
                break;
            }
            case MODE_SUBSCRIBES : {
                markScreenName("main_shared_diary_subscribe");
                mSRRFragmentSubscribe.initLoad();
                break;
            }
        }
    }

    private void setListener() {
        ivSearchBtn.setOnClickListener(v -> {
            if(getContext() != null) {
                startActivity(new Intent(getContext(), BaseSearchActivity.class));
            }
        });

        // A tab tap only changes the page. The load or the highlight change then happens in the
        // page-change listener.
        vTabTimeline.setOnClickListener(v -> mViewPager.setCurrentItem(MODE_TIMELINE));
        vTabSubscribe.setOnClickListener(v -> mViewPager.setCurrentItem(MODE_SUBSCRIBES));
    }

    @Override
    public void tick() {
        if(mSRRFragmentTimeline != null)
            mSRRFragmentTimeline.tick();
    }

    /**
     * Its activity, parent and adapter are set by build and not through arguments. getAdapter
     * creates a new adapter if none is present.
     */
    public static class TimelineSwipeRefreshRecyclerFragment extends BaseSwipeRefreshRecyclerFragment {
        private SharedDiaryAdapter mAdapter;
        private BaseCompatActivity mBaseActivity;
        private DiarySharedFragment mFragment;
        /**
         * Holds the banner groups first and then the popular diaries. They are handed out in turn
         * as rows to mix into the timeline.
         */
        private final InsertItemListUtils mInsertItemListUtil = new InsertItemListUtils();

        static TimelineSwipeRefreshRecyclerFragment build(BaseCompatActivity activity, DiarySharedFragment fragment) {
            TimelineSwipeRefreshRecyclerFragment fragmentTimeline = new TimelineSwipeRefreshRecyclerFragment();
            fragmentTimeline.mBaseActivity = activity;
            fragmentTimeline.mFragment = fragment;
            fragmentTimeline.mAdapter = new SharedDiaryAdapter(activity, fragment);
            return fragmentTimeline;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * next() is run on the UI thread because the tick may come from another thread.
         */
        public void tick() {
            if(mAdapter != null && mAdapter.getSlideBannerViewHolder() != null) {
                runOnUiThread(() -> mAdapter.getSlideBannerViewHolder().next());
            }
        }
        @Override
        public void initLoad() {
            super.initLoad();

            // Clearing also resets the rotation, so each reload starts mixing in from the first
            // banner again.
            mInsertItemListUtil.clear();
            // Load the banners and popular diaries to insert first, then query the timeline.
            AdBannerUtils.getInstance().getCachedList(slideBannerGroups -> {
                mInsertItemListUtil.addAll(slideBannerGroups);

                PopularDiaryUtils.getInstance().getCachedListShared(list -> {
                    mInsertItemListUtil.addAll(list);

                    ApiHelper.getInstance().querySharedDiaryFirst(mFragment.mLastQueryLangcode, mCallback);
                });
            });
        }

        @Override
        public BaseDiaryAdapter getAdapter() {
            if(mAdapter == null) {
                mAdapter = new SharedDiaryAdapter(mBaseActivity, mFragment);
            }
            return mAdapter;
        }

        @Override
        public void refresh() {
            mFragment.initDiaries(MODE_TIMELINE);
        }

        /**
         * The query goes on from mLastDiaryUpdated, the cursor stored by the previous result page.
         */
        @Override
        public void loadMore() {
            setRefreshing(true);
            FirestoreUtils.getFSHelper().querySharedDiary(mFragment.mLastQueryLangcode, mLastDiaryUpdated, mCallback);
        }

        /**
         * Banner groups are added as they come. Diary previews that are marked as accused are
         * skipped when the setting to hide them is on.
         */
        private void processDiaryAdding(SharedDiaryAdapter adapter, Diary diary) {
            if(adapter == null || diary == null)
                return;

            if(diary instanceof SlideBannerGroup) {
                adapter.addDiary(diary);
            } else if(diary instanceof DiaryPreviewVo){
                DiaryPreviewVo sharedDiary = (DiaryPreviewVo) diary;

                if(sharedDiary.isAccused() && PreferenceUtils.APP_SETTINGS.isHideAccusedDiaries(getContext())) {
                    return;
                }

                // Every 11 items, insert the next banner or popular diary.
                if((adapter.getItemCount() % 11) == 0 && mInsertItemListUtil.isFilled()) {
                    adapter.addDiary(mInsertItemListUtil.getNext());
                }
                adapter.addDiary(sharedDiary);
            }
        }

        /**
         * Starts at Long.MIN_VALUE and is replaced by the value each result page gives to
         * setValue.
         */
        private long mLastDiaryUpdated = Long.MIN_VALUE;
        private final MultipleItemCallback<Diary> mCallback = new MultipleItemCallback<Diary>() {
            @Override
            public void addItem(Diary item) {
                processDiaryAdding(mAdapter, item);
            }

            @Override
            public void size(long size) {
                TLog.d("mTimelineCallback size", mAdapter.getItemCount(), size);
            }

            @Override
            public void addList(List<Diary> diaryList, long totalsize) {
                // Rows are added on the UI thread. The totalsize value is then stored as the
                // paging cursor, and the refresh indicator is stopped.
                runOnUiThread(() -> {
                    for (Diary d : diaryList) {
                        this.addItem(d);
                    }

                    this.setValue(totalsize);
                });
            }

            @Override
            public void setValue(long value) {
                TLog.d("mTimelineCallback setValue", value);
                mLastDiaryUpdated = value;
                setRefreshing(false);
            }

            // A failed query shows the database error dialog and stops the refresh indicator, so
            // the list is not left spinning.
            @Override
            public void onException(Exception de) {
                TLog.e("mTimelineCallback cancelled " + de);
                showDatabaseErrorAlertDialog();
                setRefreshing(false);
            }
        };
    }

    /**
     * Loads the whole list of subscribed diaries in initLoad, so loadMore has nothing to fetch.
     */
    public static class SubscribeSwipeRefreshRecyclerFragment extends BaseSwipeRefreshRecyclerFragment {
        private SubscribeSharedDiaryAdapter mAdapter;
        private BaseCompatActivity mBaseActivity;
        private DiarySharedFragment mFragment;

        static SubscribeSwipeRefreshRecyclerFragment build(BaseCompatActivity activity, DiarySharedFragment fragment) {
            SubscribeSwipeRefreshRecyclerFragment fragmentTimeline = new SubscribeSwipeRefreshRecyclerFragment();
            fragmentTimeline.mBaseActivity = activity;
            fragmentTimeline.mFragment = fragment;
            fragmentTimeline.mAdapter = new SubscribeSharedDiaryAdapter(activity, fragment);
            return fragmentTimeline;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void initLoad() {
            super.initLoad();
            DBUtils.getUserHelper().getSubscribedDiaries(FBCommon.getCurrentDiaryUser(), new MultipleItemCallback<String>() {
                // Diaries that loaded and are shared go into diaryList. Failed or non-shared ones
                // only add to ignoreCount. realCount is the number of subscriptions reported by
                // size().
                final ArrayList<Diary> diaryList = new ArrayList<>();
                private long realCount = 0;
                private long ignoreCount = 0;

                @Override
                public void addItem(String item) {
                    FirestoreUtils.getFSHelper().getSharedDiary(item, new SingleItemCallback<DiaryPreviewVo>(){
                        @Override
                        public void getItem(DiaryPreviewVo item) {
                            // Once isFinishing() reports true, the result is dropped without being
                            // counted.
                            if(isFinishing()) {
                                return;
                            }

                            if(item.isSharedDiary()) {
                                diaryList.add(item);
                            } else {
                                ignoreCount++;
                            }
                            checkDone();
                        }

                        @Override
                        public void onException(Exception de) {
                            super.onException(de);
                            ignoreCount++;
                            checkDone();
                        }
                    });
                }

                // Show the list once every subscribed diary has been loaded or skipped.
                private void checkDone() {
                    if (diaryList.size() + ignoreCount == realCount) {
                        // The list is sorted with DiaryUtils.DiaryComparatorUpdated and then given
                        // to the adapter in one batch.
                        Collections.sort(diaryList, new DiaryUtils.DiaryComparatorUpdated());
                        mAdapter.addDiaries(diaryList);
                        setRefreshing(false);
                    }
                }

                @Override
                public void size(long size) {
                    this.realCount = size;
                    checkDone();
                }
            });
        }

        @Override
        public BaseDiaryAdapter getAdapter() {
            if(mAdapter == null) {
                mAdapter = new SubscribeSharedDiaryAdapter(mBaseActivity, mFragment);
            }
            return mAdapter;
        }

        @Override
        public void refresh() {
            mFragment.initDiaries(MODE_SUBSCRIBES);
        }

        /**
         * Left empty because initLoad already fetches every subscription.
         */
        @Override
        public void loadMore() {
        }
    }

    /**
     * A rotating list of items to mix into the timeline. getNext cycles through it in order and
     * wraps around without end.
     */
    private static class InsertItemListUtils {
        private final List<Diary> mInsertItemList = new ArrayList<>();
        /**
         * Starts at -1 so that the first getNext returns element 0.
         */
        private int index = -1;

        void add(Diary slideBannerGroup) {
            this.mInsertItemList.add(slideBannerGroup);
        }

        void addAll(List<? extends Diary> itemList) {
            this.mInsertItemList.addAll(itemList);
        }

        void clear() {
            index = -1;
            this.mInsertItemList.clear();
        }

        boolean isFilled() {
            return !this.mInsertItemList.isEmpty();
        }

        Diary getNext() {
            // Example: with 3 items, successive calls return indexes 0, 1, 2, 0 and so on. The
            // list must not be empty or the modulo divides by zero, which is why callers check
            // isFilled first.
            index = (index + 1) % this.mInsertItemList.size();
            return this.mInsertItemList.get(index);
        }
    }
}
