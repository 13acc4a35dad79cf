package kr.co.tordetor.threelinediary.setting;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

/**
 * Lists the app's social pages, blog and support mail. Each entry opens its link through
 * callViewActivity.
 */
public class TldSNSActivity extends TLDBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tldsns);

		// 뒤로가기 버튼 및 링크 view 객체 참조
		ImageView mIvBackBtn = findViewById(R.id.sns_item_tld_iv_back_btn);
		TextView mLayoutFBPage = findViewById(R.id.sns_item_tld_facebook_link);
		TextView mLayoutIGPage = findViewById(R.id.sns_item_tld_instagram_link);
		TextView mLayoutBlogPage = findViewById(R.id.sns_item_tld_blog_link);
		TextView mLayoutMailto = findViewById(R.id.sns_item_tld_mailto_link);

		// Applied after all views are found and before any listener is set.
		setSystemFont(findViewById(R.id.activity_root));

		// 뒤로가기 버튼을 누를때 화면을 종료하게 한다.
		mIvBackBtn.setOnClickListener(view -> onBackPressed());

		// Devices whose default language is Korean get the Korean social pages; all others get the
		// other pages. The blog and mail links are the same for everyone.
		if (FBCommon.Langcode.isDeviceLangCodeDefaultKorean()) {
			// facebook 버튼을 누를시 해당 페이지로 이동하게 한다.
			mLayoutFBPage.setOnClickListener(view -> callViewActivity(Uri.parse("https://www.facebook.com/sample.page.ko")));

			// instagram 버튼을 누를때 instagram 페이지로 이동하게 한다.
			mLayoutIGPage.setOnClickListener(view -> callViewActivity(Uri.parse("https://www.instagram.com/sample_page_ko")));
		} else {
			// facebook 버튼을 누를시 해당 페이지로 이동하게 한다.
			mLayoutFBPage.setOnClickListener(view -> callViewActivity(Uri.parse("https://www.facebook.com/sample.page")));

			// instagram 버튼을 누를때 instagram 페이지로 이동하게 한다.
			mLayoutIGPage.setOnClickListener(view -> callViewActivity(Uri.parse("https://www.instagram.com/sample_page")));
		}

		// 블로그 버튼을 누를때 블로그 페이지로 이동하게 한다.
		mLayoutBlogPage.setOnClickListener(view -> callViewActivity(Uri.parse("http://blog.sample-diary.example/")));

		// mailto 버튼을 누를시 메일 작성 화면으로 이동하게 한다.
		mLayoutMailto.setOnClickListener(view -> callViewActivity(Uri.parse("mailto:" + getString(R.string.app_cs_email))));
	}

	@Override
	protected String getScreenName() {
		// This name does not follow the class name, so search for this string when tracing the
		// screen.
		return "willim_sns_list";
	}
}
