package kr.co.tordetor.threelinediary.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.PinLockActivity;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

/**
 * Security settings: screen-lock PIN, pen-name search, shared diary invites, and per-diary image
 * download and comment permissions. Every switch here means "allowed", while the stored flags mean
 * "locked" or "refused", so each write passes the negated value.
 */
public class SecuritySettingActivity extends TLDBaseActivity {

	/**
	 * Request code for PinLockActivity; its result decides whether the screen-lock switch stays
	 * on.
	 */
	private static final int REQUEST_CODE_SET_PIN = 1000;

	private ImageView ivBackBtn; // 뒤로 가기버튼.

	private SwitchCompat swScreenLock; // 화면잠금 설정값 변경시 동작을 구현할 컨트롤.
	private SwitchCompat swAllowSearchPenname; // 필명검색을 허용 설정값변경시 동작을 구현할 컨트롤.
	private SwitchCompat swAllowSharedDiaryInvite; // 교환일기 초대 허용 설정값변경시 동작을 구현할 컨트롤.
	private SwitchCompat swAllowDownloadImage; // 일기 사진 다운로드를 허용 설정값변경시 동작을 구현할 컨트롤.
	private ViewGroup layoutDownloadImage; // 사진 다운로드 허용에 대한 개별 일기 정보를 추가할 레이아웃.
	private SwitchCompat swAllowFeedback; // 공개일기의 댓글 허용 설정값변경시 동작을 구현할 컨트롤.
	private ViewGroup layoutFeedback; // 댓글 허용에 대한 개별 일기 정보를 추가할 레이아웃.

	/**
	 * 개별 일기의 허용 설정 정보를 관리하는 VIEW.
	 */
	class DiaryHolder {
		/**
		 * One holder exists per diary and per type, so each diary gets two rows built from the
		 * same row layout.
		 */
		static final int TYPE_DOWNLOAD_IMAGE = 1; // 사진 다운로드 허용 설정을 위한 view
		static final int TYPE_FEEDBACK = 2; // 공개일기 댓글 달기 허용 설정을 위한 view

		final int    mType;
		final View   mViewHolder;
		final SwitchCompat mSwitchView;
		final DiaryBookVo  mDiary;

		DiaryHolder(int type, final DiaryBookVo diary) {
			this.mType = type;
			this.mDiary = diary;

			mViewHolder = getLayoutInflater().inflate(R.layout.view_item_setting_security_allow_download_diaries, null);
			mSwitchView = mViewHolder.findViewById(R.id.security_setting_item_allow_download_diary);
			setSystemFont(mSwitchView);
			mSwitchView.setText(DiaryUtils.getLocaleDiaryTitle(SecuritySettingActivity.this, diary));

			// The initial state is set before the listener is attached, so filling the rows never
			// writes back to the database.
			switch (type) {
				case TYPE_DOWNLOAD_IMAGE: {
					mSwitchView.setChecked(!diary.isLockDownloadImage());
				}
				break;

				case TYPE_FEEDBACK: {
					mSwitchView.setChecked(!diary.isLockFeedback());
				}
				break;
			}

			// setting switch view
			mSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
				switch (mType) {
					case TYPE_DOWNLOAD_IMAGE: {
						// The master switch is recomputed before the lock flag is stored.
						// applyAllAllowDownloadImageSwitch detaches the master listener first, so
						// this does not push the new value to the other rows.
						applyAllAllowDownloadImageSwitch();

						// replace diary lock status
						DBUtils.getDiaryHelper().setDiaryLockDownloadImage(mDiary, !isChecked);
					}
					break;

					case TYPE_FEEDBACK: {
						applyAllAllowFeedback();

						// replace diary lock status
						DBUtils.getDiaryHelper().setDiaryLockFeedback(mDiary, !isChecked);
					}
					break;
				}
			});
		}
	}

	private List<DiaryHolder> mHolderDownloadImageList;
	private List<DiaryHolder> mHolderFeedbackList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_security);

		initLayout();

		// The per-diary rows are built only once the user info arrives. On failure they are never
		// built and an error dialog is shown.
		DBUtils.getUserHelper().getCurrentUserInfo(new SingleItemCallback<DiaryUserVo>() {
			@Override
			public void getItem(DiaryUserVo userVo) {
				if (null != swAllowSearchPenname) {
					// setChecked here fires the listeners from setListener when the state changes,
					// which writes the same value back. The pen-name switch is set first because
					// its listener overwrites the invite switch; setting the invite switch
					// afterwards lets the stored value win.
					swAllowSearchPenname.setChecked(!userVo.isLockSearchPenname());
				}
				if (null != swAllowSharedDiaryInvite) {
					swAllowSharedDiaryInvite.setChecked(!userVo.isRefuseExchangeDiary());
				}

				setUserDiaries();
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				showDatabaseErrorAlertDialog();
			}
		});
	}

	private void initLayout() {
		// 상단 뒤로가기 버튼 참조.
		ivBackBtn = findViewById(R.id.security_setting_iv_back_btn);

		// 화면 잠금 설정을 관리하는 switch 컨트롤
		swScreenLock = findViewById(R.id.security_setting_screen_lock);
		// Set before setListener runs, so restoring the saved state does not open the PIN screen.
		swScreenLock.setChecked(pinLock.getBoolean("tld_pinlock_activated", false));

		// 필명검색 허용 설정을 관리하는 switch 컨트롤
		swAllowSearchPenname = findViewById(R.id.security_setting_allow_search_penname);

		// 교환일기 초대 허용 설정을 관리하는 switch 컨트롤
		swAllowSharedDiaryInvite = findViewById(R.id.security_setting_allow_shared_diary_invite);

		// 일기 사진 다운로드 허용 설정을 관리하는 switch 컨트롤
		swAllowDownloadImage = findViewById(R.id.security_setting_allow_image_download);
		layoutDownloadImage = findViewById(R.id.security_setting_allow_image_download_layout);

		swAllowFeedback = findViewById(R.id.security_setting_allow_feedback);
		layoutFeedback = findViewById(R.id.security_setting_allow_feedback_layout);

		setSystemFont(findViewById(R.id.activity_root));

		// listener 설정
		setListener();
	}

	/**
	 * 다양한 이벤트 리스너를 추가한다.
	 */
	private void setListener() {
		// 화면상단 뒤로 가기 버튼을 클릭하면 현재 activity를 종료한다.
		ivBackBtn.setOnClickListener(view -> onBackPressed());

		// 화면잠금 설정을 바꿀때 PIN 설정 화면을 열거나 잠금을 해제한다.
		swScreenLock.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (isChecked) { // 잠금 설정
				// The switch turns on at once. It stays on only if PinLockActivity returns a code;
				// otherwise onActivityResult turns it back off.
				Intent intent = makeIntent(PinLockActivity.class);
				intent.putExtra("extra_pin_mode", 1000);
				startActivityForResult(intent, REQUEST_CODE_SET_PIN);
			} else { // 잠금 해제
				// Turning the lock off clears both the flag and the stored code right away,
				// without asking for the PIN.
				SharedPreferences.Editor editor = getSharedPreferences("pinlock_setting", Context.MODE_PRIVATE).edit();
				editor.putBoolean("tld_pinlock_activated", false);
				editor.putString("tld_pinlock_code", null);
				editor.apply();
			}
		});

		// 필명검색 허용 설정을 바꿀때 사용자 정보에 반영한다.
		swAllowSearchPenname.setOnCheckedChangeListener((buttonView, isChecked) -> {
			DBUtils.getUserHelper().lockSearchPenname(FBCommon.getCurrentDiaryUser(), !isChecked);

			// disable shared diary invite feature, if allow-search-penname is unchecked
			swAllowSharedDiaryInvite.setEnabled(isChecked);
			swAllowSharedDiaryInvite.setChecked(isChecked);
		});

		// 교환일기 초대 허용 설정을 바꿀때 사용자 정보에 반영한다.
		swAllowSharedDiaryInvite.setOnCheckedChangeListener((buttonView, isChecked) -> DBUtils.getUserHelper().refuseExchangeDiary(FBCommon.getCurrentDiaryUser(), !isChecked));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// PIN 설정 activity 에서 넘어 온 결과에 따라 화면잠금 제어 상태를 설정한다.
		if (requestCode == REQUEST_CODE_SET_PIN) {
			// A cancel or a missing result unchecks the switch, which also runs the off branch in
			// setListener and clears any stored PIN.
			if (null == data || Activity.RESULT_OK != resultCode) {
				// 사용자가 아무 번호도 설정하지 않고 취소한 경우 switch 를 끄게 된다.
				swScreenLock.setChecked(false);
			} else {
				SharedPreferences.Editor editor = getSharedPreferences("pinlock_setting", Context.MODE_PRIVATE).edit();
				editor.putBoolean("tld_pinlock_activated", true);
				editor.putString("tld_pinlock_code", data.getStringExtra("extra_pin_code"));
				editor.apply();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	private void setUserDiaries() {
		mHolderDownloadImageList = new ArrayList<>();
		mHolderFeedbackList = new ArrayList<>();

		// An empty list adds no rows; both master switches then end up off and their detail
		// layouts collapse.
		final List<DiaryBookVo> diaryList = DBUtils.getDiaryHelper().getCachedMyDiaryList(false, false);
		for (DiaryBookVo diary : diaryList) {
			// add allow-download-image setting
			DiaryHolder holder = new DiaryHolder(DiaryHolder.TYPE_DOWNLOAD_IMAGE, diary);
			layoutDownloadImage.addView(holder.mViewHolder);
			mHolderDownloadImageList.add(holder);

			// add feed-back setting
			holder = new DiaryHolder(DiaryHolder.TYPE_FEEDBACK, diary);
			layoutFeedback.addView(holder.mViewHolder);
			mHolderFeedbackList.add(holder);
		}

		// Runs after all rows exist, so the master switches and detail layouts reflect every
		// diary.
		applyAllAllowDownloadImageSwitch();
		applyAllAllowFeedback();
	}

	/**
	 * Each row's own listener then stores its flag and re-runs applyAllAllowDownloadImageSwitch,
	 * so toggling N rows causes N database writes.
	 */
	private void toggleAllowDownloadImage(boolean isChecked) {
		for (DiaryHolder holder : mHolderDownloadImageList) {
			holder.mSwitchView.setChecked(isChecked);
		}
	}

	private void applyAllAllowDownloadImageSwitch() {
		// disable toggle switch-listener
		swAllowDownloadImage.setOnCheckedChangeListener(null);

		// modify all-switch's status because of detail settings (on if any detail is checked)
		boolean isCheckAll = false;
		// Once any row is on, isCheckAll stays true. Rows off, on, off give true; no rows gives
		// false.
		for (DiaryHolder holder : mHolderDownloadImageList) {
			if (isCheckAll || holder.mSwitchView.isChecked()) {
				isCheckAll = true;
			} else {
				isCheckAll = false;
			}
		}
		// The listener is detached at this point, so this does not call toggleAllowDownloadImage
		// and force every row to match.
		swAllowDownloadImage.setChecked(isCheckAll);

		// enable toggle switch-listener
		swAllowDownloadImage.setOnCheckedChangeListener((buttonView, isChecked) -> toggleAllowDownloadImage(isChecked));

		// animate detail layout
		startObjectAnimation(layoutDownloadImage, isCheckAll);
	}


	private void toggleAllowFeedback(boolean isChecked) {
		for (DiaryHolder holder : mHolderFeedbackList) {
			holder.mSwitchView.setChecked(isChecked);
		}
	}

	private void applyAllAllowFeedback() {
		// disable toggle switch-listener
		swAllowFeedback.setOnCheckedChangeListener(null);

		// modify all-switch's status because of detail settings (on if any detail is checked)
		boolean isCheckAll = false;
		for (DiaryHolder holder : mHolderFeedbackList) {
			if (isCheckAll || holder.mSwitchView.isChecked()) {
				isCheckAll = true;
			} else {
				isCheckAll = false;
			}
		}
		swAllowFeedback.setChecked(isCheckAll);

		// enable toggle switch-listener
		swAllowFeedback.setOnCheckedChangeListener((buttonView, isChecked) -> toggleAllowFeedback(isChecked));

		// animate detail layout only when the feedback setting is visible
		final ViewGroup parent = (ViewGroup) swAllowFeedback.getParent();
		// Only animated while the feedback section's container is visible; otherwise
		// layoutFeedback keeps its current visibility.
		if (View.VISIBLE == parent.getVisibility()) {
			startObjectAnimation(layoutFeedback, isCheckAll);
		}
	}


	/**
	 * 애니메이션 처리를 위한 메소드.
	 * @param view 애니메이션 처리할 뷰
	 * @param showing 이 값이 true 라면 view 의 visibility 를 보이게 만들어 준다. false 일 경우 GONE 시키게 된다.
	 */
	private void startObjectAnimation(View view, boolean showing) {
		float fromValue;
		float toValue;
		if (showing) {
			// 이미 보이고 있다면 return 한다.
			if (View.VISIBLE == view.getVisibility()) {
				return;
			}

			fromValue = 0.0F;
			toValue   = 1.0F;
		} else {
			fromValue = 1.0F;
			toValue   = 0.0F;
		}

		// Y 축 크기 변화의 기준점을 상단으로 설정한다.
		view.setPivotY(0);

		// 가져오는 속성값은 Y Scale
		final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", fromValue, toValue);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				// 나타나는 에니메이션이면 Layout 의 visibility 를 VISIBLE 로 만든다.
				if (showing) {
					view.setVisibility(View.VISIBLE);
				}

				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 사라질때만 GONE 으로 바꿔 준다.
				if (!showing) {
					view.setVisibility(View.GONE);
				}

				super.onAnimationEnd(animation);
			}
		});

		animator.start();
	}

	@Override
	protected String getScreenName() {
		return "setting_security";
	}
}
