/*
 * Shows the latest pages of a set of diaries in a swipeable pager, covered at first by a dated
 * splash. A static list filled by the intent factories names the diaries, and onCreate asks the
 * page helper for their pages. The query callback fills a diary map, a writer map and the page
 * adapter, inserting ads for non-friends. The bottom bar follows the selected page and opens
 * comments, likes or the diary. Returned results update the page counts or the diary map.
 */
package kr.co.tordetor.threelinediary.diaries;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.ComplexCallback;
import kr.co.tordetor.threelinediary.common.callback.ExistCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.ui.DiaryPageAdapter;
import kr.co.tordetor.threelinediary.common.ui.TLDPageTransformer;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.comments.CommentListActivity;
import kr.co.tordetor.threelinediary.diaries.diary.likeusers.LikePageUsersActivity;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Diary;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;
import kr.co.tordetor.threelinediary.tabs.diaries.item.PageAdvertiseItem;

public class PagesOnTimelineActivity extends TLDBaseActivity implements DiaryHostable {

	/**
	 * Chooses the splash title and the analytics screen name; a missing extra reads as
	 * MODE_TIMELINE.
	 */
	private static final String EXTRA_KEY_INT_MODE = "extra_timeline_mode";
	private static final int    MODE_TIMELINE      = 0;
	private static final int    MODE_SUBSCRIBES    = 1;

	private static final int REQUEST_CODE_OPEN_DIARY = 9909;
	private static final int REQUEST_CODE_COMMENTS   = 1120;
	private static final int REQUEST_CODE_LIKES      = 1130;

	/**
	 * Holds the diaries for the next launch; each makeIntent call replaces the previous list, so
	 * onCreate reads the diaries from the newest intent.
	 */
	@Nullable
	private static List<DiaryPreviewVo> staticDiaryList;

	public static Intent makeIntent(Context context, List<Diary> diaryList) {
		return makeIntent(context, diaryList, MODE_TIMELINE);
	}

	public static Intent makeSubscribeIntent(Context context, List<Diary> diaryList) {
		return makeIntent(context, diaryList, MODE_SUBSCRIBES);
	}

	private static Intent makeIntent(Context context, List<Diary> diaryList, int mode) {
		Intent intent = new Intent(context, PagesOnTimelineActivity.class);

		// 다이어리 목록은 intent 가 아닌 static 필드로 전달한다.
		staticDiaryList = new ArrayList<>();
		// Only DiaryPreviewVo entries are kept; any other Diary implementation in the list is
		// dropped.
		for (Diary diary : diaryList) {
			if (diary instanceof DiaryPreviewVo) {
				staticDiaryList.add((DiaryPreviewVo) diary);
			}
		}

		intent.putExtra(EXTRA_KEY_INT_MODE, mode);
		return intent;
	}

	/**
	 * Time the splash began covering a load, set by showCornerProgress and used to keep the splash
	 * up for at least one second.
	 */
	private long mSplashStartTimeMillis = 0;

	private ProgressBar mCornerProgress;
	private View        splash;
	private ViewPager   mViewPager;

	private TextView tvPageDiaryTitle;
	private View     commentsBtnContainer;
	private TextView tvCommentNums;
	private View     likesBtnContainer;
	private TextView tvLikeNums;

	private DiaryPageAdapter mPageAdapter;

	/**
	 * Both maps are keyed by record key and filled by the query callback; pages find their diary
	 * by diary id and their writer by writer id.
	 */
	private Map<String, DiaryPreviewVo> diaryMap;
	private Map<String, UserPreviewVo>  writerMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.enter_from_right, R.anim.hold);
		setContentView(R.layout.activity_current_pages_timeline);

		// With no diaries to query, the screen closes at once through the base back handling,
		// which skips this class's onBackPressed, so no RESULT_OK is set here.
		if (DiaryUtils.isEmpty(staticDiaryList)) {
			super.onBackPressed();
			return;
		}

		diaryMap  = new HashMap<>();
		writerMap = new HashMap<>();

		initLayout();

		queryCurrentPages();

		FBAnalytics.logOpenCurrentPages(this, false);
	}

	/**
	 * Receives the page query's results; the maps keep diaries and writers so that added pages can
	 * be resolved later, and any exception shows a database error dialog.
	 */
	private final ComplexCallback<DiaryPreviewVo, UserPreviewVo> mCallback = new ComplexCallback<DiaryPreviewVo, UserPreviewVo>() {
		@Override
		public void setValue(long num) {
			// The reported number is ignored; the call only ends the loading state.
			hideCornerProgress();
		}

		@Override
		public void addDiary(DiaryPreviewVo diary) {
			// 고유번호를 key 로 해서 저장한다.
			diaryMap.put(diary.getKey(), diary);
		}

		@Override
		public void addPage(PageVo page) {
			mPageAdapter.addPage(page);

			// The first page added fills the bottom bar, because the pager shows position 0
			// without calling onPageSelected.
			if (1 == mPageAdapter.getCount()) {
				updateBottomBar(page);
			}

			// 친구가 아닌 경우 페이지 사이에 광고를 끼워 넣는다.
			if (!FBCommon.Friends.is3LineFriends() && mPageAdapter.getCount() % 6 - 2 == 0) {
				// The count includes earlier ads, so an ad goes in each time it reaches 2, 8, 14
				// and so on: after the 2nd real page, then after every 5 more.
				mPageAdapter.addPage(new PageAdvertiseItem(0));
			}
		}

		@Override
		public void addUser(UserPreviewVo user) {
			writerMap.put(user.getKey(), user);
		}

		@Override
		public UserPreviewVo getUser(String key) {
			return writerMap.get(key);
		}

		@Override
		public DiaryPreviewVo getDiary(String key) {
			return diaryMap.get(key);
		}

		@Override
		public void onException(Exception e) {
			showDatabaseErrorAlertDialog();
		}
	};

	private void hideCornerProgress() {

		// The splash fades only when both it and the progress are showing; otherwise just the
		// progress is hidden.
		if (mCornerProgress.getVisibility() == View.VISIBLE && splash.getVisibility() == View.VISIBLE) {
			// Keeps the splash up for at least one second: a start 300 ms ago gives a 700 ms
			// delay, and 1500 ms ago gives -500, posted as 0.
			long stayTime = 1000l - (ServerTime.currentTimeMillis() - mSplashStartTimeMillis);

			splash.postDelayed(new TimerTask() {
				@Override
				public void run() {

					// A splash that is already animating is left alone, so repeated calls start
					// only one fade.
					if (PagesOnTimelineActivity.this.splash.getAnimation() == null) {
						AlphaAnimation fadeOut = new AlphaAnimation(1.f, 0.f);
						fadeOut.setDuration(1000l);
						fadeOut.setAnimationListener(new Animation.AnimationListener() {
							@Override public void onAnimationRepeat(Animation animation) {}
							// The progress disappears as the one-second fade begins, and the
							// splash leaves the layout only when the fade ends.
							@Override public void onAnimationStart(Animation animation) {
								mCornerProgress.setVisibility(View.GONE);
							}
							@Override public void onAnimationEnd(Animation animation) {
								splash.setVisibility(View.GONE);
							}
						});
						PagesOnTimelineActivity.this.splash.startAnimation(fadeOut);
					}

				}
			}, stayTime <= 0l ? 0l : stayTime);

			return;
		}

		mCornerProgress.setVisibility(View.GONE);
	}

	private void showCornerProgress() {

		if (splash.getVisibility() == View.VISIBLE) {
			// Only a visible splash records the start time, so the one-second minimum counts from
			// the load shown under it.
			mSplashStartTimeMillis = ServerTime.currentTimeMillis();
		}

		mCornerProgress.setVisibility(View.VISIBLE);
	}

	private void initLayout() {
		splash = findViewById(R.id.act_timeline_splash);
		splash.setBackgroundResource(DiaryUtils.selectRandomArray(FBCommon.DrawableArray.NOW_TIMELINE_BG));
		splash.setVisibility(View.VISIBLE);

		mCornerProgress = findViewById(R.id.act_timeline_progress);

		TextView tvSplashDate = findViewById(R.id.act_timeline_splash_tv_date);
		TextView tvSplashTime = findViewById(R.id.act_timeline_splash_tv_time);

		TextView tvSplashJust = findViewById(R.id.act_timeline_splash_tv_title);

		if (getIntent().getIntExtra(EXTRA_KEY_INT_MODE, MODE_TIMELINE) != MODE_SUBSCRIBES) {
			tvSplashJust.setText(R.string.timeline_pages_splash_title);
		}
		else {
			tvSplashJust.setText(R.string.timeline_pages_splash_title_subscribe);
		}

		long currentTimeMillis = ServerTime.currentTimeMillis();
		// The empty listener makes the splash consume touches, so the pager and buttons behind it
		// get none while it covers them.
		splash.setOnClickListener(v -> { /*아무것도 안해도 onClick*/ });

		tvSplashDate.setText(DiaryUtils.makeLongDateOnlyString(currentTimeMillis));
		tvSplashTime.setText(DiaryUtils.makeTimeSymbol(currentTimeMillis));

		commentsBtnContainer = findViewById(R.id.act_timeline_layout_comment);
		tvCommentNums = findViewById(R.id.act_timeline_tv_comment_count);
		likesBtnContainer = findViewById(R.id.act_timeline_layout_like);
		tvLikeNums = findViewById(R.id.act_timeline_tv_like_count);

		mViewPager = findViewById(R.id.act_timeline_viewpager);
		mPageAdapter = new DiaryPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPageAdapter);

		findViewById(R.id.act_timeline_btn_back).setOnClickListener(v -> onBackPressed());

		tvPageDiaryTitle = findViewById(R.id.act_timeline_tv_diary_title);

		setSystemFont(tvSplashDate, tvSplashTime, tvSplashJust);
		setDiaryFont(tvPageDiaryTitle, tvCommentNums, tvLikeNums);

		setListener();
	}

	private void queryCurrentPages() {
		showCornerProgress();

		// The adapter reset and the query run later on the UI thread, not inside onCreate; the
		// callback then adds pages into the emptied adapter.
		mViewPager.post(() -> {
			mPageAdapter.clear();
			DBUtils.getPageHelper().getPagesByDiaries(staticDiaryList, mCallback);
		});
	}

	private void showComments(Page currentPage) {
		// Ads and other non-PageVo items, and pages whose diary is not in the map, open nothing;
		// the writer passed along may be null if it was never loaded.
		if (currentPage instanceof PageVo) {
			DiaryPreviewVo diary = getDiaryBook(currentPage);
			if (diary != null) {
				PageVo vo = (PageVo) currentPage;
				startActivityForResult(CommentListActivity.makeIntent(this, diary, vo, getDiaryWriter(vo.getWriter())), REQUEST_CODE_COMMENTS);
			}
		}
	}

	private void setListener() {

		commentsBtnContainer.setOnClickListener(v -> {
			// The buttons do nothing until at least one page has arrived.
			if (mPageAdapter.isEmpty()) { return; }
			showComments(getCurrentPage());
		});

		likesBtnContainer.setOnClickListener(v -> {
			if (mPageAdapter.isEmpty()) { return; }

			Page currentPage = getCurrentPage();
			if (!(currentPage instanceof PageVo)) { return; }

			PageVo         page  = (PageVo) currentPage;
			DiaryPreviewVo diary = getDiaryBook(currentPage);

			// Other users' pages toggle the like when isLockPageFeedback is off; the user's own
			// pages, or any page while it is on, open the list of users who liked it.
			if (!page.isMine() && !ClientProperties.isLockPageFeedback()) {
				long likeNum = page.getLikenums();    // 기존에 있었던 좋아요 갯수를 미리 저장해 둡니다.
				// The button's selected state means already liked, so the new mode is its
				// opposite.
				boolean likeMode = !likesBtnContainer.isSelected();

				if (likeMode) {
					showToastBottom(R.string.diary_toast_like_page);
					DBUtils.getPageHelper().setLikePage(FBCommon.getCurrentUserId(), page);

					if (diary != null) {
						CloudMessageHelper.sendLikeDiaryPageMessage(page.getWriter(), diary, page);
					}
					// The count changes locally right after the write is issued, without waiting
					// for the database; unliking floors at 0, so a count of 0 stays 0.
					page.setLikenums(likeNum + 1);
				} else {
					showToastBottom(R.string.diary_toast_cancel_like_page);
					DBUtils.getPageHelper().setUnLikePage(FBCommon.getCurrentUserId(), page);
					page.setLikenums(Math.max(0, likeNum - 1));
				}

				tvLikeNums.setText(DiaryUtils.parseCommaNumber(page.getLikenums()));
				likesBtnContainer.setSelected(likeMode);

			} else if (!isFinishing()) {
				Intent intent = makeIntent(LikePageUsersActivity.class);
				intent.putExtra("extra_key_object_page", page);
				startActivityForResult(intent, REQUEST_CODE_LIKES);
			}
		});

		tvPageDiaryTitle.setOnClickListener(v -> {
			if (mPageAdapter.isEmpty()) { return; }
			Page currentPage = getCurrentPage();

			if (currentPage instanceof PageVo) {
				PageVo         page  = (PageVo) currentPage;
				// Opens the diary at this page; onActivityResult stores any updated diary that
				// comes back.
				DiaryPreviewVo diary = diaryMap.get(page.getDiaryId());
				if (diary != null) {
					startActivityForResult(DiaryActivity.makePageIntent(PagesOnTimelineActivity.this, diary, page), REQUEST_CODE_OPEN_DIARY);
				}
			}
		});

		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				// Refreshes the bottom bar on every selection, including ad items, which disable
				// it.
				updateBottomBar(mPageAdapter.getPageItem(position));
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		mViewPager.setPageTransformer(true, TLDPageTransformer.getTransformer());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_COMMENTS: {
				if (mPageAdapter.isEmpty()) { return; }
				Page currentPage = getCurrentPage();
				if (currentPage instanceof PageVo) {
					PageVo page = (PageVo) currentPage;
					int commentNums = CommentListActivity.parseResult(data);
					// Negative counts are ignored, and an unchanged count skips the redraw.
					if (-1 < commentNums && page.getCommentnums() != commentNums) {
						page.setCommentnums(commentNums);
						updateBottomBar(page);
					}
				}
			} break;
			case REQUEST_CODE_OPEN_DIARY: {
				// Only the diary map is replaced; the bottom bar shows the new diary the next time
				// it updates.
				updateDiary((DiaryPreviewVo) data.getSerializableExtra("result_extra_key_object_diary"));
			} break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Every back press reports RESULT_OK to the caller, whether or not anything changed.
		setResult(RESULT_OK);
		finish();
	}

	private void updateDiary(DiaryPreviewVo diary) {
		if (diary == null) { return; }
		diaryMap.put(diary.getKey(), diary);
	}

	/**
	 * Sets the bar to one of three states: a page with a known, unlocked diary shows the title and
	 * live counts; a locked diary shows the title with dimmed buttons and dashes; an unknown diary
	 * or a non-page item also clears the title.
	 */
	private void updateBottomBar(Page pageItem) {
		if (pageItem instanceof PageVo) {
			PageVo         page  = (PageVo) pageItem;
			DiaryPreviewVo diary = diaryMap.get(page.getDiaryId());

			if (diary != null) {
				// Showing a page also records its diary in the subscription read history through
				// PreferenceUtils.
				PreferenceUtils.DIARY_HISTORY.updateSubscribesLastRead(PagesOnTimelineActivity.this, diary);
				tvPageDiaryTitle.setText(DiaryUtils.getLocaleDiaryTitle(this, diary));

				if (diary.isLockFeedback()) {
					commentsBtnContainer.setEnabled(false);
					likesBtnContainer.setEnabled(false);
					commentsBtnContainer.setAlpha(.5f);
					likesBtnContainer.setAlpha(.5f);
					tvCommentNums.setText("-");
					tvLikeNums.setText("-");
				}
				else {
					commentsBtnContainer.setEnabled(true);
					likesBtnContainer.setEnabled(true);
					commentsBtnContainer.setAlpha(1.f);
					likesBtnContainer.setAlpha(1.f);

					tvCommentNums.setText(DiaryUtils.parseCommaNumber(page.getCommentnums()));
					tvLikeNums.setText(DiaryUtils.parseCommaNumber(page.getLikenums()));

					// The user's own page, or any page while isLockPageFeedback is on, shows the
					// like button selected without a query; otherwise the selected state is set
					// when the existence check answers.
					if (!page.isMine() && !ClientProperties.isLockPageFeedback()) {
						DBUtils.getPageHelper()
							   .checkUserLikedPage(page, FBCommon.getCurrentUserId(), new ExistCallback() {
								   @Override
								   public void getItem(Boolean item) {
									   likesBtnContainer.setSelected(item);
								   }
							   });
					}
					else {
						likesBtnContainer.setSelected(true);
					}
				}
			}
			else {
				commentsBtnContainer.setEnabled(false);
				likesBtnContainer.setEnabled(false);
				commentsBtnContainer.setAlpha(.5f);
				likesBtnContainer.setAlpha(.5f);
				tvCommentNums.setText("-");
				tvLikeNums.setText("-");
				tvPageDiaryTitle.setText(null);
			}
		}
		else {
			commentsBtnContainer.setEnabled(false);
			likesBtnContainer.setEnabled(false);
			commentsBtnContainer.setAlpha(.5f);
			likesBtnContainer.setAlpha(.5f);
			tvCommentNums.setText("-");
			tvLikeNums.setText("-");
			tvPageDiaryTitle.setText(null);
		}
	}

	private Page getCurrentPage() {
		return mPageAdapter.getPageItem(mViewPager.getCurrentItem());
	}

	@Nullable
	@Override
	public DiaryPreviewVo getDiaryBook(@NonNull Page currentPageItem) {
		// Resolves through the diary map, so it returns null for non-page items and for diaries
		// not yet loaded.
		return currentPageItem instanceof PageVo ? diaryMap.get(((PageVo) currentPageItem).getDiaryId()) : null;
	}

	@Nullable
	@Override
	public UserPreviewVo getDiaryOwner() {
		Page currentPageItem = getCurrentPage();
		// Returns the writer of the page now shown, not one fixed owner, since this screen mixes
		// pages from several diaries.
		return currentPageItem instanceof PageVo ? writerMap.get(((PageVo) currentPageItem).getWriter()) : null;
	}

	@Nullable
	@Override
	public UserPreviewVo getDiaryWriter(String writerId) {
		return writerMap.get(writerId);
	}

	@Override
	public void finish() {
		super.finish();
		// Pairs with the enter transition in onCreate, so the screen slides out to the right on
		// every finish.
		overridePendingTransition(R.anim.hold, R.anim.exit_to_right);
	}

	@Override
	protected String getScreenName() {
		return getIntent().getIntExtra(EXTRA_KEY_INT_MODE, 0) != MODE_SUBSCRIBES ? "recent_pages_timeline" : "recent_pages_subscribe";
	}
}
