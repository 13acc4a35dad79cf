/*
 * Configures the terms screen for the utilization terms. It supplies the utilization title string,
 * the "utilization" provision key that the base activity fetches, and the "provision_eula" screen
 * name.
 */
package kr.co.tordetor.threelinediary.terms;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;

public class UtilizationTermsActivity extends BaseTermsActivity {


    @StringRes
    @Override
    protected int getActivityTitle() {
        return R.string.eula_item_utilization;
    }

    @NonNull
    @Override
    protected String getTermType() {
        return "utilization";
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return "provision_eula";
    }

}
