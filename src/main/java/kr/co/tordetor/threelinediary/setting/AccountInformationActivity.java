/*
 * Shows the signed-in user's account details and lets them verify or change their email address.
 * On each resume it fills in the join date, the sign-in providers and the email, then reloads the
 * user from Firebase Auth. Only when an email provider is linked does it show the verification
 * status and the change-email row. Changing the email runs in a fixed order: a password prompt,
 * reauthentication with that password, a prompt for the new address, then updateEmail. A
 * verification request stores a static timestamp so the status text can say a mail was recently
 * requested.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.GoogleAuthProvider;

import java.util.List;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.TaskCompleteCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class AccountInformationActivity extends TLDBaseActivity {
    private TextView tvRegDate;
    private TextView tvRegMethod;
    private TextView tvRegEmail;

    private TextView tvVerifyingStatus;
    private Button btnChangeEmail;
    private Button btnVerifyingEmail;

    /**
     * Server time of the last successful verification-mail request. It is static, so it outlives
     * this activity and is shared by every instance in the process. It starts at 0, so until a
     * request is sent the one-hour check fails and the status shows the 'check yours' text.
     */
    private static long mVerifyingEmailRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_inform);

        initLayout();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so the screen picks up changes made while
        // the activity was in the background, such as a verification done from the mail.
        updateAccountInformation();
    }

    private void initLayout() {

        View rootView = findViewById(R.id.activity_root);
        ImageView ivBack = findViewById(R.id.account_inform_iv_back_btn);
        tvRegDate = findViewById(R.id.account_inform_join_dates);
        tvRegMethod = findViewById(R.id.account_inform_join_provider);
        tvRegEmail = findViewById(R.id.account_inform_reg_email);

        tvVerifyingStatus = findViewById(R.id.account_inform_tv_verifying_email_status);
        btnChangeEmail = findViewById(R.id.account_inform_btn_change_email);
        btnVerifyingEmail = findViewById(R.id.account_inform_btn_verifying_email);

        setSystemFont(rootView);

        ivBack.setOnClickListener(v -> onBackPressed());
    }


    private void initListener() {

        // The change-email flow starts by asking for the current password, because Firebase wants
        // a recent sign-in before updateEmail. An empty entry only shows a message and never
        // reaches reauth.
        btnChangeEmail.setOnClickListener(v -> {
            showTextInputDialog(R.string.login_password_empty_input,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    null, inputComment -> {
                        if (DiaryUtils.isEmpty(inputComment)) {
                            showMessageDialog(R.string.login_password_empty_input);
                        } else {
                            reauth(mFirebaseUser.getEmail(), inputComment);
                        }
                    });
        });

        btnVerifyingEmail.setOnClickListener(v -> {
            requestVerifyingEmail();
        });
    }


    private void updateAccountInformation() {
        // With no user or no metadata there is nothing to show, and the views keep their layout
        // defaults.
        if (mFirebaseUser == null || mFirebaseUser.getMetadata() == null) {
            return;
        }

        tvRegDate.setText(getString(R.string.account_information_join_date,
                DiaryUtils.makeLongDateOnlyString(mFirebaseUser.getMetadata().getCreationTimestamp()))
        );

        tvRegMethod.setText(getJoinProviderName());
        tvRegEmail.setText(getString(R.string.account_information_reg_email, mFirebaseUser.getEmail()));

        // reload() fetches fresh user state from the server so isEmailVerified reflects a
        // verification made elsewhere. The status views are touched only when the reload succeeds.
        mFirebaseUser.reload().addOnCompleteListener(new TaskCompleteCallback<Void>() {
            @Override
            public void onTaskSuccess(Void aVoid) {
                // Accounts without an email provider never get the verification status or the
                // change-email row made visible.
                if (FBCommon.isContainsEmailProvider()) {
                    if (mFirebaseUser.isEmailVerified()) {
                        tvVerifyingStatus.setText(R.string.verifying_email_status_verified);
                        tvVerifyingStatus.setTextColor(FBCommon.COLOR.diary_theme);
                        btnVerifyingEmail.setEnabled(false);
                    } else {
                        // Within one hour (3,600,000 ms) of the last request the text says a mail
                        // was already requested. For example, a request at T checked at T+20 min
                        // shows 'requested', and at T+61 min it shows 'check yours'.
                        if (ServerTime.currentTimeMillis() - mVerifyingEmailRequested < (60 * 60 * 1000)) {
                            tvVerifyingStatus.setText(R.string.verifying_email_status_requested);
                        } else {
                            tvVerifyingStatus.setText(R.string.verifying_email_status_check_yours);
                        }
                        tvVerifyingStatus.setTextColor(FBCommon.COLOR.holo_red_dark);
                        btnVerifyingEmail.setEnabled(true);
                    }
                    // The button's parent is made visible rather than the button itself, so the
                    // whole row holding it appears.
                    tvVerifyingStatus.setVisibility(View.VISIBLE);
                    ((View) btnChangeEmail.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Builds a comma-separated list of provider labels in list order, for example [password,
     * google.com] gives the email label, then the Google label. An empty list, or any provider
     * other than email, Google or Facebook, shows '-'. The result is wrapped in the join-provider
     * format string.
     */
    private String getJoinProviderName() {
        List<String> providers = FBCommon.getFBUserProviders();
        StringBuilder builder = new StringBuilder();
        if (DiaryUtils.isEmpty(providers)) {
            builder.append("-");
        } else {
            for (int i = 0; i < providers.size(); i++) {
                if (i > 0) builder.append(", ");
                switch (providers.get(i)) {
                    case EmailAuthProvider.PROVIDER_ID:
                        builder.append(getString(R.string.reg_type_email));
                        break;
                    case GoogleAuthProvider.PROVIDER_ID:
                        builder.append(getString(R.string.reg_type_google));
                        break;
                    case FacebookAuthProvider.PROVIDER_ID:
                        builder.append(getString(R.string.reg_type_facebook));
                        break;
                    default:
                        builder.append("-");
                        break;
                }
            }
        }
        return getString(R.string.account_information_join_provider, builder.toString());
    }


    /**
     * Reauthenticates with an email credential. Only on success does it prompt for the new
     * address, prefilled with the current one. An empty entry cancels quietly, a malformed one
     * shows a toast and stops, and a valid one shows a progress message before updateEmail starts.
     */
    private void reauth(String email, String password) {
        showProgress(R.string.edit_password_message_progress_reauth);

        AuthCredential credential = EmailAuthProvider.getCredential(email, password);

        mFirebaseUser.reauthenticate(credential).addOnCompleteListener(new TaskCompleteCallback<Void>() {
            @Override
            public void onTaskSuccess(Void aVoid) {
                hideProgress();
                showTextInputDialog(R.string.edit_hint_edit_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                        mFirebaseUser.getEmail(), inputComment -> {
                            if (DiaryUtils.isEmpty(inputComment)) return;

                            if (DiaryUtils.isInvalidEmailPattern(inputComment)) {
                                showToastBottom(R.string.join_check_email_patterns);
                            } else {
                                showProgress(getString(R.string.login_progress_email_send));
                                updateEmail(inputComment);
                            }
                        });
            }

            @Override
            public void onException(Exception e) {
                hideProgress();
                showToastCenter(R.string.edit_password_message_error_fail_to_reauth);
                TLog.e("reauth fail", e);
            }
        });
    }


    /**
     * On success the new address is written to the user record in the database, the views are
     * refreshed, and it is stored under 'last_login_email' in private preferences. The user is
     * then offered a logout dialog.
     */
    private void updateEmail(final String email) {
        showProgress(R.string.progress_dialog_message_update_email);
        mFirebaseUser.updateEmail(email).addOnCompleteListener(new TaskCompleteCallback<Void>() {
            @Override
            public void onTaskSuccess(Void aVoid) {
                hideProgress();
                DBUtils.getUserHelper().updateUserEmailAddress(FBCommon.getCurrentUserId(), email);
                updateAccountInformation();
                getSharedPreferences("last_login_email", MODE_PRIVATE).edit().putString("last_login_email", email).apply();
                showMessageAlertDialog(R.string.dlg_logout_title, R.string.dialog_message_success_update_email, R.string.menu_item_logout, (dialog, which) -> doLogout());
            }

            @Override
            public void onException(Exception e) {
                TLog.e("updateEmail fail", e);
                hideProgress();

                // The checks run from most to least specific, since the three auth exceptions are
                // FirebaseException subclasses. Exceptions that are not FirebaseException get only
                // the log entry and no dialog.
                if (e instanceof FirebaseAuthRecentLoginRequiredException) {
                    showMessageDialog(R.string.error_dialog_message_fail_to_update_email_recent_login_required);
                } else if (e instanceof FirebaseAuthInvalidCredentialsException) {  // 포맷오류
                    showMessageDialog(R.string.join_check_email_patterns);
                } else if (e instanceof FirebaseAuthUserCollisionException) {       // 등록되어 있는 메일
                    showMessageDialog(R.string.error_dialog_message_fail_to_update_email_user_collision);
                } else if (e instanceof FirebaseException) {
                    showMessageDialog(getString(R.string.error_dialog_message_fail_to_update_email) + "\n [" + e.getClass().getSimpleName() + "] " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Sends a verification mail to the current address. On success the request time is stored
     * before updateAccountInformation runs, so the refreshed status can show the 'requested' text.
     */
    private void requestVerifyingEmail() {
        showProgress(R.string.progress_dialog_message_request_verifying_email);
        mFirebaseUser.sendEmailVerification().addOnCompleteListener(new TaskCompleteCallback<Void>() {
            @Override
            public void onTaskSuccess(Void aVoid) {
                hideProgress();
                mVerifyingEmailRequested = ServerTime.currentTimeMillis();
                updateAccountInformation();
                showMessageAlertDialog(R.string.dialog_message_verifying_mail_requested);
            }

            @Override
            public void onException(Exception e) {
                hideProgress();
                TLog.e("requestVerifyingEmail fail", e);
                showToastCenter(R.string.error_dialog_message_fail_to_request_verifying_email);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sets the auth language each time the activity starts, so mails sent by Firebase Auth,
        // such as the verification mail, use the device language.
        FBCommon.getAuthInstance().setLanguageCode(FBCommon.Langcode.getDeviceLangCode());
    }

    @Override
    protected String getScreenName() {
        return "information_account";
    }
}
