package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.view.View;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.terms.FriendsTermsActivity;
import kr.co.tordetor.threelinediary.terms.LocationTermsActivity;
import kr.co.tordetor.threelinediary.terms.PrivacyTermsActivity;
import kr.co.tordetor.threelinediary.terms.UtilizationTermsActivity;

/**
 * 이용약관 화면.
 */
public class TermsListActivity extends BaseCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_terms);

		// Each entry opens its own terms screen; this screen keeps no state of its own.
		initLayout();
	}


	/**
	 * 필요한 view component 들을 참조한다.
	 */
	private void initLayout() {
		// 상단 뒤로가기 버튼.
		final View ivBackBtn = findViewById(R.id.act_setting_terms_iv_back_btn);

		// 개인정보처리방침 텍스트 정보.
		final View tvPrivacyBtn = findViewById(R.id.act_setting_terms_tv_btn_privacy);

		// 서비스 약관 텍스트 정보.
		final View tvUtilizationBtn = findViewById(R.id.act_setting_terms_tv_btn_utilization);

		// 친구기능 이용약관 텍스트 정보.
		final View tvFriendsBtn = findViewById(R.id.act_setting_terms_tv_btn_friends);

		// 위치기반 이용약관 텍스트 정보.
		final View tvLocationBtn = findViewById(R.id.act_setting_terms_tv_btn_location);

		// Applied after all views are found, so every entry under activity_root gets the system
		// font.
		setSystemFont(findViewById(R.id.activity_root));

		// 상단 뒤로가기 버튼을 클릭하면 이전 화면으로 돌아감.
		ivBackBtn.setOnClickListener(view -> onBackPressed());

		// 개인정보 처리 방침 화면으로 이동
		tvPrivacyBtn.setOnClickListener(view -> callActivity(PrivacyTermsActivity.class));

		// 이용약관 화면으로 이동
		tvUtilizationBtn.setOnClickListener(view -> callActivity(UtilizationTermsActivity.class));

		// 친구기능 이용약관 화면으로 이동
		tvFriendsBtn.setOnClickListener(view -> callActivity(FriendsTermsActivity.class));

		// 위치기반 이용약관 화면으로 이동
		tvLocationBtn.setOnClickListener(view -> callActivity(LocationTermsActivity.class));
	}

	@Override
	protected String getScreenName() {
		// This name does not follow the class name, so search for this string when tracing the
		// screen.
		return "willim_eula";
	}
}
