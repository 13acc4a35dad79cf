/*
 * Shows a diary tab whose ViewPager holds two pages: a timeline of single diaries and the user's
 * subscribed diaries. The host inflates its view once, applies the theme, builds both page
 * fragments and wires the tabs, the title and the FAB. Selecting a page, resuming with a changed
 * query langcode, or a page's refresh calls initDiaries, which records the langcode, restyles the
 * tabs and calls initLoad on the matching page. The timeline page streams diaries through a
 * callback into a grid, slotting in life tags and popular-diary composites. The subscribed page
 * fetches each subscribed id separately and publishes the sorted set once every fetch has
 * answered.
 */
package kr.co.tordetor.threelinediary.tabs;

import android.content.Context;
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

import kr.co.tordetor.threelinediary.MainActivity;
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
import kr.co.tordetor.threelinediary.common.utils.cachedlist.PopularDiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryComposite;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.adbanner.SlideBannerGroup;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPromotionLinkVo;
import kr.co.tordetor.threelinediary.common.vo.part.DiaryTagVo;
import kr.co.tordetor.threelinediary.common.vo.part.LifeTagGroupVo;
import kr.co.tordetor.threelinediary.common.vo.purchase.ThemeVo;
import kr.co.tordetor.threelinediary.diaries.PagesOnTimelineActivity;
import kr.co.tordetor.threelinediary.diaries.search.BaseSearchActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.BaseDiaryAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.DiaryBookSubscribedAdapter;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;

public class DiarySingleFragment extends BaseV4Fragment implements TimerTicker {

    /**
     * Modes double as ViewPager page indices, matching the order pages are added to
     * subFragmentList: timeline is page 0, subscribes page 1.
     */
    public static final int MODE_TIMELINE = 0;
    public static final int MODE_SUBSCRIBES = 1;

    /**
     * Used when opening the subscribed diaries in PagesOnTimelineActivity, so the result comes
     * back through onActivityResult.
     */
    private static final int REQUEST_CODE_SUBSCRIBE_TIMELINE = 1001;

    /**
     * Points at the tab label currently styled as selected; updateSelectedTab unstyles it before
     * moving it.
     */
    private TextView vSelectedMode;
    private TextView tvTimeline;
    private TextView tvSubscribe;
    private View vTabTimeline;
    private View vTabSubscribe;

    private ImageView ivSearchBtn;

    private TimelineSwipeRefreshRecyclerFragment mSRRFragmentTimeline;
    private SubscribeSwipeRefreshRecyclerFragment mSRRFragmentSubscribe;
    private ViewPager mViewPager;
    private SubFragmentPagerAdapter mViewPagerAdapter;

    private View rootView;

    /**
     * Page shown first (set by newInstance before the view exists), later kept in step with the
     * selected page by updateSelectedTab.
     */
    private int currentMode = MODE_TIMELINE;
    /**
     * Langcode used by the last initDiaries; onResume compares it with the current one to decide
     * on a reload, and the timeline queries read it directly.
     */
    private String mLastQueryLangcode;

    public DiarySingleFragment() {
    }

    public static DiarySingleFragment newInstance(int mode) {
        DiarySingleFragment fragment = new DiarySingleFragment();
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

        TLog.d(0, "DiarySingleFragment.onResume", mLastQueryLangcode, FBCommon.Langcode.getQueryLangcode());

        // On the first resume this field is still null, so the comparison fails and the starting
        // page is loaded; later resumes reload only after the query langcode changes. Posting
        // defers the load to the view's message queue.
        if (mViewPager != null &&
                !FBCommon.Langcode.getQueryLangcode().equals(mLastQueryLangcode)) {
            mViewPager.post(() -> initDiaries(currentMode));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a DiaryBookAdapter on the current page is offered the result, and super sees it
        // only when that adapter declines it; for any other adapter type the result is not passed
        // on.
        BaseSwipeRefreshRecyclerFragment baseSwipeRefreshRecyclerFragment = mViewPagerAdapter.getItem(mViewPager.getCurrentItem());
        BaseDiaryAdapter adapter = baseSwipeRefreshRecyclerFragment.getAdapter();
        if (adapter instanceof DiaryBookAdapter) {
            if (!((DiaryBookAdapter)adapter).processActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view when the view is recreated means the page fragments, pager
        // adapter and listeners below are built once per fragment instance.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_tab_diary, container, false);

        final ImageView ivBackground = rootView.findViewById(R.id.fragment_diary_iv_header_background);
        final TextView tvTitle = rootView.findViewById(R.id.fragment_diary_tv_title);

        tvTimeline = rootView.findViewById(R.id.fragment_diary_btn_timeline);
        tvSubscribe = rootView.findViewById(R.id.fragment_diary_btn_subscribe);
        vSelectedMode = tvTimeline;
        vTabTimeline = rootView.findViewById(R.id.fragment_diary_v_indicator_timeline);
        vTabSubscribe = rootView.findViewById(R.id.fragment_diary_v_indicator_subscribe);

        final ImageView ivTitle = rootView.findViewById(R.id.fragment_diary_iv_title_image);

        DBUtils.getPreferenceHelper().getTheme(new SingleItemCallback<ThemeVo>() {
            @Override
            public void getItem(ThemeVo item) {
                // Inside getItem the title text is made INVISIBLE rather than GONE when the logo
                // image loads, so it keeps its place and still receives clicks forwarded from the
                // logo.
                StorageHelper.loadThemeImage(ivBackground, item.getHeaderBackground());

                if (StorageHelper.loadThemeImage(ivTitle, item.getHeaderLogoTitle())) {
                    tvTitle.setVisibility(View.INVISIBLE);
                }
                else {
                    ivTitle.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                }

                String background = item.getBodyBackground();
                // An empty body background falls back to white; otherwise the theme's string is
                // parsed as a color.
                if (!DiaryUtils.isEmpty(background)) {
                    rootView.setBackgroundColor(Color.parseColor(background));
                }
                else {
                    rootView.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public void onException(Exception e) {
                // When the theme cannot be read, the header image and logo are hidden and the
                // plain text title on white is shown.
                super.onException(e);

                ivBackground.setVisibility(View.GONE);
                ivTitle.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);

                rootView.setBackgroundColor(Color.WHITE);
            }
        });

        final View fabTimeline = rootView.findViewById(R.id.fragment_diary_fab_btn_timeline);
        ivSearchBtn = rootView.findViewById(R.id.fragment_diary_iv_btn_search);

        // Both pages keep a reference to this host so their refresh calls can route back into
        // initDiaries.
        mSRRFragmentTimeline = TimelineSwipeRefreshRecyclerFragment.build(getBaseCompatActivity(), this);
        mSRRFragmentSubscribe = SubscribeSwipeRefreshRecyclerFragment.build(getBaseCompatActivity(), this);

        mViewPager = rootView.findViewById(R.id.fragment_diary_viewpager);
        List<BaseSwipeRefreshRecyclerFragment> subFragmentList = new ArrayList<>();
        subFragmentList.add(mSRRFragmentTimeline);
        subFragmentList.add(mSRRFragmentSubscribe);

        mViewPagerAdapter = new SubFragmentPagerAdapter(getChildFragmentManager(), subFragmentList);
        mViewPager.setAdapter(mViewPagerAdapter);
        // A limit of 2 keeps both pages alive while the other is shown, so their loaded lists
        // survive switching tabs.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // One flag per page, so the array size must match the two pages. The first selection
            // of a page loads it, except a starting timeline, which onResume loads; later selections
            // only restyle the tabs.
            final boolean[] isFirstTime = {currentMode != MODE_TIMELINE, true};

            @Override
            public void onPageSelected(int position) {
                if (isFirstTime[position]) {
                    isFirstTime[position] = false;

                    initDiaries(position);
                }
                else {
                    updateSelectedTab(position);
                }
            }
        });

        TypeFaceUtils.setDiaryFont(tvTitle, tvTimeline, tvSubscribe);

        setListener();

        // Tapping either the logo or the text title scrolls whichever page is showing back to the
        // top.
        ivTitle.setOnClickListener(view -> tvTitle.performClick());
        tvTitle.setOnClickListener(view -> mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).scrollToTop());

        // The FAB opens the pager view over the current page's diaries: the timeline passes its
        // previews directly, while the subscribed list is opened for a result under
        // REQUEST_CODE_SUBSCRIBE_TIMELINE.
        fabTimeline.setOnClickListener(view -> {
            Context context = getContext();
            if (context != null) {
                if (mViewPager.getCurrentItem() == 0) {
                    startActivity(PagesOnTimelineActivity.makeIntent(context, mSRRFragmentTimeline.getDiaryList()));
                }
                else {
                    startActivityForResult(PagesOnTimelineActivity.makeSubscribeIntent(context, mSRRFragmentSubscribe.getDiaryList()), REQUEST_CODE_SUBSCRIBE_TIMELINE);
                }
            }
        });

        // Moves the pager to the starting page; the listener's first-time flags decide whether
        // this selection triggers a load.
        mViewPager.setCurrentItem(currentMode);

        return rootView;
    }

    /**
     * Returns true when the caller may exit. From MainActivity, a page other than the timeline
     * first switches back to the timeline and returns false; otherwise it returns whatever the
     * current page's scrollToTop reports, and true when no view was built.
     */
    public boolean requestExit() {
        if (mViewPager != null) {
            if (getLifecycleActivity() instanceof MainActivity && 0 != mViewPager.getCurrentItem()) {
                vTabTimeline.performClick();
                return false;
            }
            else {
                return mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).scrollToTop();
            }
        }
        else {
            return true;
        }
    }

    /**
     * Clears selection and bold from the old label, selects and bolds the new one, then copies
     * each label's selected state to its indicator view. An unknown mode re-selects the previous
     * label.
     */
    private void updateSelectedTab(int mode) {
        currentMode = mode;

        vSelectedMode.setSelected(false);
        DiaryUtils.applyBold(vSelectedMode, false);

        switch (mode) {
            case MODE_TIMELINE: vSelectedMode = tvTimeline; break;
            case MODE_SUBSCRIBES: vSelectedMode = tvSubscribe; break;
            default: break;
        }

        vSelectedMode.setSelected(true);
        DiaryUtils.applyBold(vSelectedMode, true);

        vTabTimeline.setSelected(tvTimeline.isSelected());
        vTabSubscribe.setSelected(tvSubscribe.isSelected());
    }

    /**
     * Skips when the views are not built yet or when the page the pager currently shows, which
     * need not be the page for mode, is already refreshing.
     */
    private void initDiaries(int mode) {
        if (mViewPager == null ||
                mViewPagerAdapter == null ||
                mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).isRefreshing()) {
            return;
        }

        // Recorded before loading so the timeline queries use this value and onResume sees it as
        // current.
        mLastQueryLangcode = FBCommon.Langcode.getQueryLangcode();

        updateSelectedTab(mode);

        TLog.d("initDiaries", currentMode, mLastQueryLangcode);

        switch (mode) {
            case MODE_TIMELINE:
                markScreenName("main_single_diary_timeline");

                mSRRFragmentTimeline.initLoad();
                break;

            case MODE_SUBSCRIBES:
                markScreenName("main_single_diary_subscribe");

                mSRRFragmentSubscribe.initLoad();
                break;

            default: break;
        }
    }

    private void setListener() {
        ivSearchBtn.setOnClickListener(view -> {
            Context context = getContext();
            if (context != null) {
                startActivity(new Intent(context, BaseSearchActivity.class));
            }
        });

        // Indicator taps only move the pager; the page change listener then either loads the page
        // or just restyles the tabs.
        vTabTimeline.setOnClickListener(view -> mViewPager.setCurrentItem(MODE_TIMELINE));
        vTabSubscribe.setOnClickListener(view -> mViewPager.setCurrentItem(MODE_SUBSCRIBES));
    }

    @Override
    public void tick() {
        if (mSRRFragmentTimeline != null) {
            mSRRFragmentTimeline.tick();
        }
    }

    /**
     * Timeline page: loads single diaries page by page and lays them out in rows of three span
     * units, interleaving life tags and popular-diary composites.
     */
    public static class TimelineSwipeRefreshRecyclerFragment extends BaseSwipeRefreshRecyclerFragment {

        private BaseCompatActivity mBaseActivity;
        private DiarySingleFragment mFragment;
        private DiaryBookAdapter mAdapter;

        /**
         * Filled from the preference helper when the page is built and reshuffled on each
         * initLoad, so inserted tags come in a new order after every reload.
         */
        private final List<DiaryTagVo> mDiaryLifetagList = new ArrayList<>();
        /**
         * Only the diary previews actually shown, without banners, tags or composites; handed to
         * PagesOnTimelineActivity by the FAB.
         */
        private final List<Diary> mRealDiaryList = new ArrayList<>();
        /**
         * When non-null, the next two diaries added go into this composite instead of straight
         * into the adapter.
         */
        private PopularDiaryComposite mBuildingComposite = null;

        /**
         * Flipped each time a composite starts, so successive composites alternate sides.
         */
        private boolean lastLeft = false;
        /**
         * Running total of span sizes added to the adapter; colIndex is that total modulo 3, the
         * column where the next item begins.
         */
        private int childIndex = 0;
        private int colIndex = 0;
        /**
         * Compared with childIndex % 5 after each preview to decide where a life tag goes; reset
         * from DiaryUtils.pickRandomInt(5) on every initLoad.
         */
        private int INSERT_PADDING;

        /**
         * Paging cursor: the lastUpdated value from the last callback, passed to loadMore's query.
         */
        private long mLastDiaryUpdated = Long.MIN_VALUE;

        static TimelineSwipeRefreshRecyclerFragment build(BaseCompatActivity activity, DiarySingleFragment pair) {
            TimelineSwipeRefreshRecyclerFragment fragment = new TimelineSwipeRefreshRecyclerFragment();
            fragment.mBaseActivity = activity;
            fragment.mFragment = pair;
            fragment.mAdapter = new DiaryBookAdapter(activity, pair);

            // Starts filling the life tag list as soon as the page is built, before any diary
            // load.
            fragment.initDiaryCategoryList();

            return fragment;
        }

        public TimelineSwipeRefreshRecyclerFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }


        public List<Diary> getDiaryList() {
            return mRealDiaryList;
        }


        public void tick() {
            // The banner advance is posted to the UI thread because tick is not assumed to arrive
            // on it.
            if (mAdapter != null && mAdapter.getSlideBannerViewHolder() != null) {
                runOnUiThread(() -> mAdapter.getSlideBannerViewHolder().next());
            }
        }


        private void resetInsertPadding() {
            INSERT_PADDING = DiaryUtils.pickRandomInt(5);
        }

        @Override
        public void initLoad() {
            super.initLoad();

            mRealDiaryList.clear();
            childIndex = 0;
            colIndex = 0;
            resetInsertPadding();

            Collections.shuffle(mDiaryLifetagList);

            TLog.d(0, "init getNext");

            // The first diary query is issued only from the popular-diary cache callback; its
            // items are unused here, and addDiary later draws from that cache through
            // getNextSingle.
            PopularDiaryUtils.getInstance().getCachedListSingle(items -> {
                ApiHelper.getInstance().querySingleDiaryFirst(mFragment.mLastQueryLangcode, mCallback);
            });
        }

        @Override
        public BaseDiaryAdapter getAdapter() {
            if (mAdapter == null) {
                mAdapter = new DiaryBookAdapter(mBaseActivity, mFragment);
            }
            return mAdapter;
        }


        @Override
        public void refresh() {
            mFragment.initDiaries(MODE_TIMELINE);
        }

        @Override
        public void loadMore() {
            // Shows the refresh state until setValue or onException clears it, then asks for
            // diaries after the stored cursor.
            setRefreshing(true);

            FirestoreUtils.getFSHelper().querySingleDiary(mFragment.mLastQueryLangcode, mLastDiaryUpdated, mCallback);
        }

        /**
         * Shared by the first query and every loadMore: diaries pass through processDiaryAdding,
         * and setValue stores the cursor and ends refreshing.
         */
        private final MultipleItemCallback<Diary> mCallback = new MultipleItemCallback<Diary>() {
            @Override
            public void addItem(Diary item) {
                processDiaryAdding(mAdapter, item);
            }

            @Override
            public void setValue(long lastUpdated) {
                TLog.d("mTimelineCallback setValue", lastUpdated);

                mLastDiaryUpdated = lastUpdated;

                setRefreshing(false);
            }

            @Override
            public void size(long totalCount) {
                TLog.d("mTimelineCallback size", mAdapter.getItemCount(), totalCount);

            }

            @Override
            public void addList(List<Diary> diaryList, long lastUpdated) {
                // A batch is applied on the UI thread, adding each diary in order before storing
                // the cursor.
                runOnUiThread(() -> {
                    for (Diary diary : diaryList) addItem(diary);
                    setValue(lastUpdated);
                });
            }

            @Override
            public void onException(Exception e) {
                TLog.e("mTimelineCallback cancelled " + e);

                showDatabaseErrorAlertDialog();

                setRefreshing(false);
            }
        };


        private void initDiaryCategoryList() {
            mDiaryLifetagList.clear();

            DBUtils.getPreferenceHelper().queryDiaryLifeTag(new MultipleItemCallback<LifeTagGroupVo>() {
                @Override
                public void addItem(LifeTagGroupVo item) {
                    // Each group contributes all of its tags to the one flat list that
                    // processDiaryAdding picks from.
                    mDiaryLifetagList.addAll(item.getTagList());
                }

                @Override
                public void addList(List<LifeTagGroupVo> list) {
                    for (LifeTagGroupVo categoryVo : list) {
                        mDiaryLifetagList.addAll(categoryVo.getTagList());
                    }
                }

                @Override
                public void size(long totalCount) {

                }
            });
        }


        /**
         * Any Diary, including tags and banners, can fill a composite slot; a completed composite
         * counts as one adapter item with its own span.
         */
        private void addDiary(Diary diary) {
            if (mBuildingComposite != null) {
                mBuildingComposite.getSubList().add(diary);
                if (2 == mBuildingComposite.getSubList().size()) {
                    // composite item would be completed & added.
                    mAdapter.addDiary(mBuildingComposite);

                    colIndex = (childIndex += mAdapter.calcSpanSize(mBuildingComposite.getDiaryType())) % 3;

                    mBuildingComposite = null;
                }
            }
            else {
                mAdapter.addDiary(diary);

                // A composite starts only when childIndex/3 is a multiple of 11 at column 0: with
                // positive spans that means childIndex 33, 66 and so on, e.g. 33/3 = 11, 11 % 11 =
                // 0.
                colIndex = (childIndex += mAdapter.calcSpanSize(diary.getDiaryType())) % 3;
                // start a popular-diary composite every 11 full rows
                if (0 == (childIndex / 3) % 11 && 0 == colIndex) {
                    // No composite starts when the cache has no next item, and the check waits for
                    // the next matching position.
                    PopularDiaryItem diaryItem = PopularDiaryUtils.getInstance().getNextSingle();
                    if (diaryItem != null) {
                        lastLeft = !lastLeft;
                        mBuildingComposite = new PopularDiaryComposite(lastLeft, diaryItem, new ArrayList<>());
                    }
                }
            }
        }

        /**
         * Banners are added without counting as real diaries, promotion links are dropped, and
         * accused previews are skipped when the user hides them; other Diary types are ignored.
         */
        private void processDiaryAdding(DiaryBookAdapter adapter, Diary diary) {
            if (adapter == null || diary == null) return;

            if (diary instanceof SlideBannerGroup) {
                addDiary(diary);
            }
            else if (diary instanceof DiaryPromotionLinkVo) {
                // promotion links are not shown on the timeline
            }
            else if (diary instanceof DiaryPreviewVo) {
                DiaryPreviewVo diaryPreviewVo = (DiaryPreviewVo) diary;
                if (diaryPreviewVo.isAccused() &&
                        PreferenceUtils.APP_SETTINGS.isHideAccusedDiaries(getContext())) {
                    return;
                }

                mRealDiaryList.add(diaryPreviewVo);

                addDiary(diaryPreviewVo);

                if (!DiaryUtils.isEmpty(mDiaryLifetagList)) {
                    // Example: with INSERT_PADDING 2, reaching childIndex 12 gives 12 % 5 = 2, so
                    // the tag at (12 / 5) % size = 2 % size is inserted.
                    if (childIndex % 5 == INSERT_PADDING) {
                        int categoryIndex = (childIndex / 5) % mDiaryLifetagList.size();
                        addDiary(mDiaryLifetagList.get(categoryIndex));
                    }
                }
            }
        }
    }

    /**
     * Subscribed page: loads the whole subscribed set in one pass, so loadMore has nothing to do.
     */
    public static class SubscribeSwipeRefreshRecyclerFragment extends BaseSwipeRefreshRecyclerFragment {

        private BaseCompatActivity mBaseActivity;
        private DiarySingleFragment mFragment;
        private DiaryBookSubscribedAdapter mAdapter;

        static SubscribeSwipeRefreshRecyclerFragment build(BaseCompatActivity activity, DiarySingleFragment pair) {
            SubscribeSwipeRefreshRecyclerFragment fragment = new SubscribeSwipeRefreshRecyclerFragment();
            fragment.mBaseActivity = activity;
            fragment.mFragment = pair;
            fragment.mAdapter = new DiaryBookSubscribedAdapter(activity, pair);

            return fragment;
        }

        public SubscribeSwipeRefreshRecyclerFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }


        /**
         * Comes from the adapter, since this page keeps no separate list of its own.
         */
        public List<Diary> getDiaryList() {
            return getAdapter().getDiaryList();
        }


        @Override
        public BaseDiaryAdapter getAdapter() {
            if (mAdapter == null) {
                mAdapter = new DiaryBookSubscribedAdapter(mBaseActivity, mFragment);
            }
            return mAdapter;
        }


        @Override
        public void loadMore() {

        }

        @Override
        public void refresh() {
            mFragment.initDiaries(MODE_SUBSCRIBES);
        }


        @Override
        public void initLoad() {
            super.initLoad();

            // size gives the number of subscribed ids, and each id is fetched on its own.
            DBUtils.getUserHelper().getSubscribedDiaries(FBCommon.getCurrentDiaryUser(), new MultipleItemCallback<String>() {

                final ArrayList<Diary> diaryList = new ArrayList<>();

                // realCount is the expected total; ignoreCount counts shared diaries and failed
                // fetches, which are not shown but still count towards completion.
                private long realCount = 0;
                private long ignoreCount = 0;

                private void checkDone() {
                    // Publishes once every id is accounted for, in whatever order size and the
                    // fetch results arrive. Example: size 3, one shared diary and two fetched
                    // gives 2 + 1 = 3. A size of 0 publishes an empty list at once.
                    if (diaryList.size() + ignoreCount == realCount) {
                        Collections.sort(diaryList, new DiaryUtils.DiaryComparatorUpdated());

                        mAdapter.addDiaries(diaryList);

                        setRefreshing(false);
                    }
                }

                @Override
                public void size(long totalCount) {
                    realCount = totalCount;

                    checkDone();
                }

                @Override
                public void addItem(String diaryId) {
                    FirestoreUtils.getFSHelper().getSingleDiary(diaryId, new SingleItemCallback<DiaryPreviewVo>() {
                        @Override
                        public void getItem(DiaryPreviewVo diary) {
                            // Results arriving while the host is finishing are dropped without
                            // counting, so the set is then never published.
                            if (isFinishing()) {
                                return;
                            }

                            if (diary.isSharedDiary()) {
                                ignoreCount++;
                            }
                            else {
                                diaryList.add(diary);
                            }

                            checkDone();
                        }

                        @Override
                        public void onException(Exception e) {
                            super.onException(e);

                            ignoreCount++;

                            checkDone();
                        }
                    });
                }
            });
        }
    }
}
