/*
 * Configures the terms screen for paid services. It supplies the paid-services title string, the
 * "eula" provision key that the base activity fetches, and the "provision_friends" screen name.
 */
package kr.co.tordetor.threelinediary.terms;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import kr.co.tordetor.threelinediary.R;

public class FriendsTermsActivity extends BaseTermsActivity {


    @StringRes
    @Override
    protected int getActivityTitle() {
        return R.string.eula_item_paid_services;
    }


    @NonNull
    @Override
    protected String getTermType() {
        return "eula";
    }


    @NonNull
    @Override
    protected String getScreenName() {
        return "provision_friends";
    }

}
