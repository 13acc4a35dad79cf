/*
 * A diary page that shows a native ad and a link to a recommended diary over a randomly chosen
 * illustrated background, in place of diary content. onCreate reads the page item from the
 * arguments. initViews then sets the background and asks the recommended-diary cache for the next
 * diary, and the callback fills the recommendation panel. onStart binds the ad, or hides it in
 * friends mode. Both initViews and onStart read mPageObject, so the arguments must carry it under
 * "extra_key_object_page".
 */
package kr.co.tordetor.threelinediary.diaries.diary.page.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.nativead.NativeAdView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.ads.Ads;
import kr.co.tordetor.threelinediary.common.ads.NativeAdViewHolder;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.cachedlist.RecommendedDiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.adbanner.PopularDiaryItem;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryPreviewVo;
import kr.co.tordetor.threelinediary.diaries.diary.page.DiaryPageFragment;
import kr.co.tordetor.threelinediary.magazine.recommended.PopularDiaryItemViewHolder;
import kr.co.tordetor.threelinediary.tabs.diaries.item.PageAdvertiseItem;

public class AdvertisePageFragment extends DiaryPageFragment {
	/**
	 * Its diary type picks the recommendation source, and its ad type picks which loaded ad is
	 * shown.
	 */
	private PageAdvertiseItem mPageObject;

	private View layoutRoot;
	private NativeAdView adView;

    private View layoutRecommendedDiary;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		if(args != null)
			mPageObject = (PageAdvertiseItem)args.getSerializable("extra_key_object_page");
	}

	@Override
	protected View inflateRootView(final LayoutInflater inflater, final ViewGroup container) {
		return inflater.inflate(R.layout.fragment_admob, container, false);
	}

	@Override
	protected void initViews(final View rootView) {
		super.initViews(rootView);

		this.layoutRoot = rootView;

		// 광고
		this.adView = rootView.findViewById(R.id.fragment_ad_unified_native_adview);

		// 책추천
		this.layoutRecommendedDiary = rootView.findViewById(R.id.fragment_ad_layout_recommended);

		// Friends mode uses its own background set; a new random drawable is chosen each time the
		// views are initialized.
		if(FBCommon.Friends.is3LineFriends())
			this.layoutRoot.setBackgroundResource(DiaryUtils.selectRandomArray(FBCommon.DrawableArray.ILLUST_AD_BACKGROUND_FRIENDS));
		else
			this.layoutRoot.setBackgroundResource(DiaryUtils.selectRandomArray(FBCommon.DrawableArray.ILLUST_AD_BACKGROUNDS));

		// "shared" requests the next shared diary; "normal" and any other value fall through to a
		// single diary.
		switch(mPageObject.getDiaryType()) {
			case "shared" :
				RecommendedDiaryUtils.getInstance().getNextShared(new SingleItemCallback<PopularDiaryItem>() {
					@Override
					public void getItem(final PopularDiaryItem item) {
						applyNextDiary(item);
					}
				});
				break;

			case "normal" :
			default:
				RecommendedDiaryUtils.getInstance().getNextSingle(new SingleItemCallback<PopularDiaryItem>() {
					@Override
					public void getItem(final PopularDiaryItem item) {
						applyNextDiary(item);
					}
				});
				break;
		}
	}

	/**
	 * An item without a preview changes nothing, so the recommendation panel keeps whatever
	 * visibility the layout gave it.
	 */
	protected void applyNextDiary(final PopularDiaryItem item) {
		final DiaryPreviewVo diaryPreview = item.getDiaryPreview();
		if(diaryPreview != null) {

			final View view = this.layoutRoot.findViewById(R.id.fragment_ad_next_diary);
			final View.OnClickListener listener = (clickedView -> {
				// The activity is looked up when the panel is clicked, not when the listener is
				// built, so a detached fragment opens nothing.
				final FragmentActivity activity = getLifecycleActivity();
				if (activity instanceof BaseCompatActivity)
					((BaseCompatActivity) activity).openDiaryBook(diaryPreview);
			});

			new PopularDiaryItemViewHolder(view).setNextPopularDiary(item);

			// Show
			layoutRecommendedDiary.setVisibility(View.VISIBLE);
			layoutRecommendedDiary.setOnClickListener(listener);
		}
	}

	@Override
	protected void applyPage() {

	}

	@Override
	public void onStart() {
		super.onStart();

		// Without a context the Ads lookup cannot run, so the ad view keeps its current
		// visibility.
		if (getContext() != null) {
			if (FBCommon.Friends.is3LineFriends())
				adView.setVisibility(View.GONE);
			else {
				// The ad is rebound on every start, so returning to the page can show a different
				// ad of the same type.
				new NativeAdViewHolder(adView).setData(Ads.getInstance(getContext()).getAds(mPageObject.getAdType()));
				adView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public String getSummaryText() {
		// Ad pages add no text to the diary summary.
		return "";
	}

	@Override
	protected boolean isCapturable() {
		return false;
	}
}
