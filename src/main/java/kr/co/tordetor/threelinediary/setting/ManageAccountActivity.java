/*
 * Builds the account management menu, with each button opening a screen or starting an action. The
 * info, meta-info and withdraw buttons open their screens directly. Logout runs doLogout only
 * after the user confirms a message dialog. The password-change row is made visible and opens
 * EditPasswordActivity only when FBCommon reports an email sign-in provider.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.AppstartWelcomeBoard3Activity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;

public class ManageAccountActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_account);
        ImageView backButton = findViewById(R.id.manage_account_iv_back_btn);
        TextView accInfoButton = findViewById(R.id.manage_account_tv_btn_acc_info);
        TextView changePasswordButton = findViewById(R.id.manage_account_tv_btn_change_password);
        TextView logoutButton = findViewById(R.id.manage_account_tv_btn_logout);
        TextView withdrawButton = findViewById(R.id.manage_account_tv_btn_withdraw);
        TextView manageMetaInfoButton = findViewById(R.id.manage_account_tv_btn_manage_meta_info);

        // Applies the system font starting from the root view, covering every label at once
        // instead of listing them.
        setSystemFont(findViewById(R.id.activity_root));

        backButton.setOnClickListener(v -> onBackPressed());

        accInfoButton.setOnClickListener((v) -> callActivity(AccountInformationActivity.class));

        // Opens the welcome board through its own intent builder rather than a plain class,
        // presumably in an edit mode.
        manageMetaInfoButton.setOnClickListener(v -> callActivity(AppstartWelcomeBoard3Activity.buildModIntent(this)));

        changePasswordButton.setOnClickListener((v) -> {
            // Checked again at click time, so a tap does nothing unless the account has an email
            // provider.
            if(FBCommon.isContainsEmailProvider()) {
                callActivity(EditPasswordActivity.class);
            }
        });

        logoutButton.setOnClickListener(v -> showMessageDialog(R.string.dlg_logout_title, R.string.dlg_logout_message, R.string.menu_item_logout, (dialog, which) -> doLogout()));

        withdrawButton.setOnClickListener(v -> callActivity(AccountWithdrawActivity.class));

        // This block only ever sets VISIBLE; otherwise the row and its divider keep whatever
        // visibility the layout gives them.
        if(FBCommon.isContainsEmailProvider()) {
            changePasswordButton.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_setting_change_password).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String getScreenName() {
        return "setting_manage_account";
    }
}
