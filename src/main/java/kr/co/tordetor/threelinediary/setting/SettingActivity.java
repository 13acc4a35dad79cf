package kr.co.tordetor.threelinediary.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import kr.co.tordetor.threelinediary.ClientProperties;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.coupon.CouponListActivity;
import kr.co.tordetor.threelinediary.diaries.diary.pdf.DownloadPDFActivity;
import kr.co.tordetor.threelinediary.diaries.diary.printbook.PrintBookActivity;

/**
 * Main settings screen. It always finishes with RESULT_OK and reports whether the profile was
 * edited while it was open.
 */
public class SettingActivity extends TLDBaseActivity {

	private static final int REQUEST_EDIT_PROFILE = 1000;

	public static final String         EXTRA_KEY_BOOL_IS_FROM_MAIN_ACTIVITY = "extra_key_is_from_main";
	public static final String RESULT_EXTRA_KEY_IS_PROFILE_EDITED = "edit_profile";

	/**
	 * Becomes true after any successful profile edit and stays true until this screen finishes.
	 */
	private boolean editProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initLayout();

		// log analytics
		boolean isFromMainActivity = getIntent().getBooleanExtra(EXTRA_KEY_BOOL_IS_FROM_MAIN_ACTIVITY, false);
		FBAnalytics.logOpenSetting(this, isFromMainActivity);

		// 버전 확인
		final String version = "2.1.05";
		final TextView tvHiddenInfomation = findViewById(R.id.tv_hidden_app_information);

		final StringBuilder sb = new StringBuilder();
		sb.append(version);
		if (ClientProperties.allowExtraInfo()) {
			// set screen size
			final Display display = getWindowManager().getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			sb.append("\npx(");
			sb.append(size.x);
			sb.append(",");
			sb.append(size.y);
			sb.append(")");

			final Configuration config = getResources().getConfiguration();
			sb.append(", dp(");
			sb.append(config.screenWidthDp);
			sb.append(",");
			sb.append(config.screenHeightDp);
			sb.append(") ");

			// Configuration.densityDpi exists only from API 17.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				sb.append(", ");
				sb.append(config.densityDpi);
				sb.append("dpi");
			}

			sb.append(", ");
			sb.append(getString(R.string.dev_text_values));

			sb.append("\n");
			sb.append("fontScale:");
			sb.append(config.fontScale);

			sb.append("\n");
			sb.append("device:");
			sb.append(Build.MANUFACTURER);
			sb.append("[");
			sb.append(Build.MODEL);
			sb.append("], ");
			sb.append("안드로이드:");
			sb.append(Build.VERSION.RELEASE);
			sb.append(" (");
			sb.append(Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName());
			sb.append(":");
			sb.append(Build.VERSION.SDK_INT);
			sb.append(")");

			sb.append("\nDIARY_CONTAINER: ");
			sb.append(DiaryUtils.RESOLUTION.DIARY_CONTAINER_WIDTH);
			sb.append(" x ");
			sb.append(DiaryUtils.RESOLUTION.DIARY_CONTAINER_HEIGHT);
			sb.append("px");
			sb.append(", ");
			// Pixels divided by density give dp. For example, 1080 px at density 3.0 is 360 dp.
			sb.append(DiaryUtils.RESOLUTION.DIARY_CONTAINER_WIDTH / getResources().getDisplayMetrics().density);
			sb.append(" x ");
			sb.append(DiaryUtils.RESOLUTION.DIARY_CONTAINER_HEIGHT / getResources().getDisplayMetrics().density);
			sb.append("dp ");
			sb.append(", scaledDensity:");
			sb.append(getResources().getDisplayMetrics().scaledDensity);

			// getDimension returns pixels; dividing by density converts back. For example, 262.5
			// px at density 2.625 is 100 dp.
			final float tmp = getResources().getDimension(R.dimen.common_size_100dp);
			sb.append("\ncommon_size_100dp: ");
			sb.append(tmp);
			sb.append("px, ");
			sb.append(tmp / getResources().getDisplayMetrics().density);
			sb.append("dp");
		}

		tvHiddenInfomation.setText(sb.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// 프로필 수정 화면에서 수정을 마치고 돌아온 경우 수정 여부를 기록한다.
		if (RESULT_OK == resultCode && REQUEST_EDIT_PROFILE == requestCode) {
			editProfile = true;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// 돌아갈 곳에 프로필 수정 여부를 전달해야 한다.
		final Intent intent = ExtraUtils.resultIntent();
		intent.putExtra(RESULT_EXTRA_KEY_IS_PROFILE_EDITED, editProfile);
		setResult(RESULT_OK, intent);
		finish();
	}


	private void initLayout() {
		// 상단 뒤로가기 버튼
		View ibBack = findViewById(R.id.imageview_setting_back_btn);

		// 프로필 수정 텍스트 정보
		View tvEditProfile = findViewById(R.id.act_setting_tv_edit_profile);

		// 알림 설정으로 이동하기 위한 알림 버튼
		View tvAlramSetting = findViewById(R.id.act_setting_tv_alarm);

		// 보안 설정으로 이동하기 위한 보안 설정 버튼
		View tvSecuritySetting = findViewById(R.id.act_setting_tv_security);

		// 홈화면 설정 레이아웃
		View mLayoutHomebaseSetting = findViewById(R.id.layout_setting_homebase);

		// 이어쓰기 페이지 설정 레이아웃
		View mLayoutResumePageSetting = findViewById(R.id.layout_setting_resume_page);

		// 신고받은 일기 숨김처리 여부
		SwitchCompat swHideAccusedDiaries = findViewById(R.id.activity_setting_item_switch_hide_accused_diaries);
		// Set before the listener is attached below, so restoring the stored value does not write
		// it again.
		swHideAccusedDiaries.setChecked(PreferenceUtils.APP_SETTINGS.isHideAccusedDiaries(SettingActivity.this));

		// 친구 목록으로 이동하기 위한 친구 목록 버튼
		View mLayoutFriendsSetting = findViewById(R.id.act_setting_tv_friends);

		// 쿠폰 정보로 이동하기 위한 쿠폰 정보 버튼.
		View tvCouponSetting = findViewById(R.id.act_setting_tv_coupon);

		// 다운로드 PDF 정보로 이동하기 위한 다운로드 PDF 버튼.
		View tvDownloadPDF = findViewById(R.id.act_setting_tv_download_pdf);

		// 프린트북 정보로 이동하기 위한 프린트 북정보 버튼.
		View tvPrintBook = findViewById(R.id.act_setting_tv_printbook);
		// The print book entry is shown only when "service_printbook" is activated; its click
		// listener is attached either way.
		if (PreferenceUtils.APP_SETTINGS.isActivated("service_printbook")) {
			tvPrintBook.setVisibility(View.VISIBLE);
		} else {
			tvPrintBook.setVisibility(View.GONE);
		}

		// 다국어 설정으로 이동하기 위한 다국어 설정 버튼
		View mLanguagSetting = findViewById(R.id.act_setting_tv_language);

		// 회원 관리 설정으로 이동하기 위한 회원 관리 텍스트 정보
		View mLayoutManageAccount = findViewById(R.id.act_setting_tv_manage_account);

		// 공지사항으로 이동하기 위한 공지사항 버튼
		View mLayoutNoticeSetting = findViewById(R.id.act_setting_tv_notice);

		// SNS 목록으로 이동하기 위한 버튼
		View mLayoutSNSSetting = findViewById(R.id.act_setting_tv_3ld_sns);

		// 약관 및 정책 버튼
		View mProvisionPolicySetting = findViewById(R.id.act_setting_tv_provision_policy);

		// 사업자 정보 버튼
		View mBusinessInformation = findViewById(R.id.act_setting_tv_business_information);

		// 메일 문의 버튼
		View mMailtoWillim = findViewById(R.id.act_setting_tv_mailto_willim);

		setSystemFont(findViewById(R.id.activity_root));

		// 상단 뒤로가기 버튼 클릭시 이전 화면으로 돌아감.
		ibBack.setOnClickListener(view -> onBackPressed());

		// 프로필 수정
		tvEditProfile.setOnClickListener(view -> callActivityForResult(EditProfileActivity.class, REQUEST_EDIT_PROFILE));

		// 알람 설정
		tvAlramSetting.setOnClickListener(view -> callActivity(AlarmSettingActivity.class));

		// 보안 설정
		tvSecuritySetting.setOnClickListener(view -> callActivity(SecuritySettingActivity.class));

		// 홈화면 설정
		mLayoutHomebaseSetting.setOnClickListener(view -> callActivity(HomebaseSettingActivity.class));

		// 이어쓰기 페이지 설정
		mLayoutResumePageSetting.setOnClickListener(view -> callActivity(ResumePageSettingActivity.class));

		// 신고받은 일기 숨김처리 여부
		swHideAccusedDiaries.setOnCheckedChangeListener((compoundButton, isChecked) -> PreferenceUtils.APP_SETTINGS.setHideAccusedDiaries(SettingActivity.this, isChecked));

		// 친구 설정
		mLayoutFriendsSetting.setOnClickListener(view -> callActivity(FriendsActivity.class));

		// 쿠폰 설정
		tvCouponSetting.setOnClickListener(view -> callActivity(CouponListActivity.class));

		// 다운로드 PDF 설정
		tvDownloadPDF.setOnClickListener(view -> callActivity(DownloadPDFActivity.class));

		// 프린트북 정보 설정
		tvPrintBook.setOnClickListener(view -> callActivity(PrintBookActivity.class));

		// 다국어 설정
		mLanguagSetting.setOnClickListener(view -> callActivity(LanguageSettingActivity.class));

		// 회원 관리 설정
		mLayoutManageAccount.setOnClickListener(view -> callActivity(ManageAccountActivity.class));

		// 공지사항 버튼
		mLayoutNoticeSetting.setOnClickListener(view -> callActivity(NoticeActivity.class));

		// SNS 설정
		mLayoutSNSSetting.setOnClickListener(view -> callActivity(TldSNSActivity.class));

		// 약관 및 정책 버튼
		mProvisionPolicySetting.setOnClickListener(view -> callActivity(TermsListActivity.class));

		// 사업자 정보 버튼
		mBusinessInformation.setOnClickListener(view -> callActivity(BusinessInformationActivity.class));

		// mailto 정보 버튼
		mMailtoWillim.setOnClickListener(view -> {
			// The action is logged before the mail app is opened.
			FBAnalytics.logAction3LDHouse(SettingActivity.this, "mail");
			callViewActivity(Uri.parse("mailto:" + getString(R.string.app_cs_email)));
		});
	}

	/**
	 * 현재 Activity 에 대한 Screen Name 을 반환한다.
	 * @return Screen Name 문자열을 반환한다.
	 */
	@Override
	protected String getScreenName() {
		return "setting_main";
	}
}
