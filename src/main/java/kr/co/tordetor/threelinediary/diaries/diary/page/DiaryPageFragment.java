/*
 * Base fragment for a single diary page. It picks its subclass from the page type and builds its
 * view in a fixed order. newInstance chooses the subclass and stores the page in the arguments.
 * onCreateView inflates the root, binds the views, sets the listeners, applies the system font and
 * calls applyPage last, so applyPage can rely on views bound earlier. Capture returns the drawing
 * cache of the capture layout.
 */
package kr.co.tordetor.threelinediary.diaries.diary.page;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseV4Fragment;
import kr.co.tordetor.threelinediary.common.utils.TypeFaceUtils;
import kr.co.tordetor.threelinediary.diaries.DiaryHostable;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.AdvertisePageFragment;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.CoverFragment;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.DefaultPageFragment;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.DiaryIntroduceFragment;
import kr.co.tordetor.threelinediary.diaries.diary.page.impl.ImagePageFragment;
import kr.co.tordetor.threelinediary.tabs.diaries.item.Page;

public abstract class DiaryPageFragment extends BaseV4Fragment implements DiaryPageCapturable {
	protected static final String EXTRA_KEY_OBJECT_PAGE = "extra_key_object_page";
	protected static final String EXTRA_KEY_OBJECT_OWNER_USER = "extra_key_object_owner_user";

	protected View mLayoutCapture;
	protected DiaryHostable mDiaryHostable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The hosting activity must implement DiaryHostable, or this cast throws
		// ClassCastException.
		mDiaryHostable = (DiaryHostable) getLifecycleActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflateRootView(inflater, container);
		initViews(rootView);
		setListener(rootView);
		TypeFaceUtils.setSystemFont(rootView);
		applyPage();

		return rootView;
	}

	protected void initViews(View rootView) {
		// Subclasses that override initViews must call this, or getForegroundBitmap returns null.
		mLayoutCapture = rootView.findViewById(R.id.frag_page_layout_capture);
	}

	protected void setListener(View rootView) {
		if (isCapturable()) {
			rootView.setOnClickListener((View view) -> {
                // Only a DiaryActivity host gets the toggle; taps under other hosts do nothing.
                if (mDiaryHostable instanceof DiaryActivity)
                    ((DiaryActivity) mDiaryHostable).toggleSubBottomBar();
            });
		}
	}

	@Override
	public Bitmap getForegroundBitmap() {
		// Null when the root has no capture layout or the views have not been created yet.
		if (null != mLayoutCapture) {
			mLayoutCapture.buildDrawingCache();
			return mLayoutCapture.getDrawingCache();
		}

		return null;
	}

	protected abstract void applyPage();

	/**
	 * @return true 면 페이지 클릭 시 하단 보조 바를 토글한다.
	 */
	protected abstract boolean isCapturable();

	/**
	 * @param inflater  LayoutInflater
	 * @param container 해당 뷰가 들어갈 부모 뷰
	 * @return 레이아웃 XML 을 메모리에 할당한 뒤 배치시킬 루트 뷰
	 */
	protected abstract View inflateRootView(LayoutInflater inflater, ViewGroup container);

	@Override
	public Bitmap getBackgroundBitmap() {
		// No background by default; subclasses override this to supply one.
		return null;
	}

	public static DiaryPageFragment newInstance(Page page) {
		DiaryPageFragment fragment = newInstance(page.getPageType());

		Bundle args = new Bundle();
		args.putSerializable(EXTRA_KEY_OBJECT_PAGE, page);
		// Keeping the page in the arguments lets it survive when the fragment is re-created.
		fragment.setArguments(args);

		return fragment;
	}

	protected static DiaryPageFragment newInstance(int viewType) {
		switch (viewType) {
			case -100:
				return new CoverFragment();
			case -200:
				return new DiaryIntroduceFragment();
			case -900:
				return new AdvertisePageFragment();
			case 1:
				return new ImagePageFragment();
		}

		// Any other type, such as 0 or 5, falls back to DefaultPageFragment.
		return new DefaultPageFragment();
	}
}
