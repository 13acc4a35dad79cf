/*
 * Runs the three-tab search screen: diary tags, diary titles and writer pen names. Each tab is a
 * HistorySearchFragment page, and the pages are owned by SearchPagerAdapter. The keyword box and
 * the search button are shared by all tabs, and every search goes through the button's click
 * handler, including IME search, history taps, tab switches and a keyword passed in the intent.
 * mCurrentMode tracks the selected tab; setSearchMode keeps it in step with the pager and with
 * each page's history panel. Result clicks open the diary or writer screen.
 */
package kr.co.tordetor.threelinediary.diaries.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.DiaryWrapperShell;

public class SearchActivity extends TLDBaseActivity {
	public static final int SEARCH_DIARY_TAG = 0;
	public static final int SEARCH_DIARY_TITLE = 1;
	public static final int SEARCH_WRITER_PENNAME = 2;
	public static final String EXTRA_TYPE = "extra_search_type";
	public static final String EXTRA_KEYWORD = "extra_search_keyword";

	private final TextView[] mTabView = new TextView[3];
	private EditText etKeywordInput;
	private View ivSearch;

	private ViewPager mViewPager;
	private SearchPagerAdapter mPagerAdapter;

	/**
	 * Known result classes open directly. Any other result is routed by getSearchType(): -1, 1 and
	 * 2 open a diary from the bare key wrapped in DiaryWrapperShell, 3 opens the writer by key,
	 * and any other value does nothing.
	 */
	private final RecyclerSearchAdapter.OnSearchResultClickListener onSearchResultClickListener = (result, clickView) -> {
		if (result instanceof DiaryPreviewVo) {
			startActivity(DiaryActivity.makeSearchDiaryIntent(this, (DiaryPreviewVo) result, clickView));
		} else if (result instanceof UserPreviewVo) {
			openWriterActivity(((UserPreviewVo) result));
		} else {
			switch (result.getSearchType()) {
				case -1:
				case 1:
				case 2:
					startActivity(DiaryActivity.makeSearchDiaryIntent(this, new DiaryWrapperShell(result.getKey()), clickView));
					break;
				case 3:
					openWriterActivity(result.getKey());
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initLayout();
		mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_TYPE, 0));
		// Called directly as well as from onPageSelected, so the tab highlight and history panel
		// are set even when the requested page is the one already showing.
		setSearchMode(mViewPager.getCurrentItem());

		final String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
		if (!DiaryUtils.isEmpty(keyword)) {
			etKeywordInput.setText(keyword);
			etKeywordInput.setSelection(etKeywordInput.length());
			// The search starts by clicking the button 100 ms later, so it takes the same path as
			// a tap: empty check, history hide, analytics, then search.
			ivSearch.postDelayed(() -> ivSearch.performClick(), 100);
		}
	}

	/**
	 * Index of the selected tab, 0 to 2, matching the SEARCH_* constants. It picks which page's
	 * history panel is shown or hidden, which tab label goes to analytics, and what onBackPressed
	 * returns.
	 */
	private int mCurrentMode = 0;

	/**
	 * Uses the pager's live position rather than mCurrentMode; the two agree once setSearchMode
	 * has run for that page.
	 */
	private HistorySearchFragment getCurrentFragment() {
		return mPagerAdapter.getItem(mViewPager.getCurrentItem());
	}

	private void initLayout() {
		ImageView ivBack = findViewById(R.id.act_search_tv_back_btn);
		etKeywordInput = findViewById(R.id.act_search_et_keyword);
		ivSearch = findViewById(R.id.act_search_iv_do_search);
		mTabView[0] = findViewById(R.id.act_search_tab_diary_tag);
		mTabView[1] = findViewById(R.id.act_search_tab_diary_title);
		mTabView[2] = findViewById(R.id.act_search_tab_writer);

		// The adapter exists before mViewPager is looked up; the callbacks only read the pager
		// when invoked. A history tap fills the box and searches; the filters pass "all", "normal"
		// or "shared" to the visible page.
		mPagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), onSearchResultClickListener, new HistorySearchFragment.HistorySearchFragmentHeaderCallback() {
			@Override
			public void onHistoryClick(String keyword) {
				etKeywordInput.setText(keyword);
				ivSearch.performClick();
			}

			@Override
			public void filterAll() {
				getCurrentFragment().applyFilter("all");
			}

			@Override
			public void filterSingleOnly() {
				getCurrentFragment().applyFilter("normal");
			}

			@Override
			public void filterSharedOnly() {
				getCurrentFragment().applyFilter("shared");
			}
		});

		mViewPager = findViewById(R.id.act_search_view_pager);
		// With exactly three pages, a limit of 3 keeps every page attached, so the adapter's
		// instances stay the live ones that hide/show calls reach.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				setSearchMode(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
		mViewPager.setAdapter(mPagerAdapter);

		setNotoSerifFont(etKeywordInput);
		for (int i = 0; i < mTabView.length; i++) {
			setSystemFont(mTabView[i]);
			final int idx = i;
			mTabView[i].setOnClickListener(v -> mViewPager.setCurrentItem(idx));
		}

		ivBack.setOnClickListener(v -> onBackPressed());
		// Moves the cursor to the end, then trims the keyword. An empty result, for example "   ",
		// only shows a toast. Otherwise it hides the current page's history, closes the keyboard,
		// logs the tab label and keyword, and searches on the visible page.
		ivSearch.setOnClickListener(view -> {
			etKeywordInput.setSelection(etKeywordInput.length());
			final String keyword = DiaryUtils.trim(etKeywordInput.getText().toString());
			if (1 > keyword.length()) {
				showToastCenter(R.string.search_keyword_is_empty);
				return;
			}
			mPagerAdapter.getItem(mCurrentMode).hideHistoryLayout();
			hideKeyboard(view);

			FBAnalytics.logActionSearch(this, mTabView[mCurrentMode].getText().toString(), keyword);
			getCurrentFragment().search(keyword);
		});
		// Only the IME search action is consumed; other actions return false and keep their
		// default handling.
		etKeywordInput.setOnEditorActionListener((v, actionId, event) -> {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				ivSearch.performClick();
				return true;
			}
			return false;
		});
		etKeywordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box brings back the current tab's history; any text hides it.
				if (0 == s.length()) {
					mPagerAdapter.getItem(mCurrentMode).showHistoryLayout();
				} else {
					mPagerAdapter.getItem(mCurrentMode).hideHistoryLayout();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}

	/**
	 * Hides the old tab's history before mCurrentMode changes, since afterwards it would address
	 * the new page. Exactly one tab is marked selected. With text in the box, switching re-runs
	 * it: "rain" typed on the tag tab is searched again on the writer tab.
	 */
	private void setSearchMode(int i) {
		mPagerAdapter.getItem(mCurrentMode).hideHistoryLayout();
		for (TextView tv : mTabView) {
			tv.setSelected(false);
		}
		mTabView[i].setSelected(true);
		mCurrentMode = i;
		if (DiaryUtils.isEmpty(etKeywordInput)) {
			mPagerAdapter.getItem(mCurrentMode).showHistoryLayout();
		} else {
			ivSearch.performClick();
		}
	}

	@Override
	public void onBackPressed() {
		Intent it = ExtraUtils.resultIntent();
		it.putExtra(EXTRA_TYPE, mCurrentMode);
		setResult(RESULT_OK, it);
		finish();
	}

	/**
	 * Holds three fixed pages created up front. getItem hands back the same instance each time, so
	 * the activity can call methods on a page directly. Only the visible page is resumed.
	 */
	static class SearchPagerAdapter extends FragmentPagerAdapter {
		private final HistorySearchFragment[] mFragment = new HistorySearchFragment[3];

		SearchPagerAdapter(FragmentManager fm, RecyclerSearchAdapter.OnSearchResultClickListener clickListener, HistorySearchFragment.HistorySearchFragmentHeaderCallback historyClickListener) {
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			// Page order must match the tab views and the SEARCH_* constants: tag, title, pen
			// name.
			mFragment[0] = HistorySearchFragment.newInstance(R.string.search_tab_topictag_nodata, "diaryTag", clickListener, historyClickListener);
			mFragment[1] = HistorySearchFragment.newInstance(R.string.search_tab_diary_title_nodata, "diaryTitle", clickListener, historyClickListener);
			mFragment[2] = HistorySearchFragment.newInstance(R.string.search_tab_writer_nodata, "penname", clickListener, historyClickListener);
			// After a recreation the fragment manager has brought the pages back under the pager's
			// tags, and the pager shows those: they take the new ones' place, with the callbacks.
			for (int i = 0; i < mFragment.length; i++) {
				HistorySearchFragment restored = BaseSearchFragment.restoredPage(fm, i);
				if (restored != null) {
					restored.mOnSearchResultClickListener = clickListener;
					restored.mOnHeaderClickListener = historyClickListener;
					mFragment[i] = restored;
				}
			}
		}

		@Override
		public int getCount() {
			return mFragment.length;
		}

		@Override
		public HistorySearchFragment getItem(int position) {
			return mFragment[position];
		}
	}

	@Override
	protected String getScreenName() {
		return "search_real";
	}
}
