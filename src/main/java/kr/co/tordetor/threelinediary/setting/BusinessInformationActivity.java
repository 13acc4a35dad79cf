/*
 * Shows a static business-information screen with the system font applied, and a back button that
 * defers to onBackPressed.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class BusinessInformationActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_business_information);

        setSystemFont(findViewById(R.id.activity_root));

        findViewById(R.id.business_information_back_btn).setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected String getScreenName() {
        return "willim_co_information";
    }
}
