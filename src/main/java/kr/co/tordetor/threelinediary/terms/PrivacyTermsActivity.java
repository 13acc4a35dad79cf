/*
 * Configures the terms screen for the privacy statement. It supplies the privacy title string, the
 * "personal_data" provision key that the base activity fetches, and the "provision_privacy" screen
 * name.
 */
package kr.co.tordetor.threelinediary.terms;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;

public class PrivacyTermsActivity extends BaseTermsActivity {


    @StringRes
    @Override
    protected int getActivityTitle() {
        return R.string.eula_item_privacy_statements;
    }

    @NonNull
    @Override
    protected String getTermType() {
        return "personal_data";
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return "provision_privacy";
    }

}
