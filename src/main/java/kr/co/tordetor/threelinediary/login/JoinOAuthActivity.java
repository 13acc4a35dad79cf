/*
 * Finishes registration for a user who is already signed in to Firebase through OAuth but has no
 * diary record yet. onCreate pre-fills and locks the e-mail field when the Auth account has an
 * address; otherwise the user must type one, and it is checked against other users whenever the
 * field loses focus. On submit, a DiaryUserVo keyed by the current uid is built. An account
 * without an e-mail first re-authenticates with the token stored in the "token" preferences and
 * has the typed address set on it. The user record is then written, the user becomes the current
 * user and the welcome board opens; a RESULT_OK from that board closes this screen. With no Auth
 * user or no usable token, the flow ends in doLogout.
 */
package kr.co.tordetor.threelinediary.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

import kr.co.tordetor.threelinediary.AppstartWelcomeBoard1Activity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.callback.SingleItemCallback;
import kr.co.tordetor.threelinediary.common.callback.TaskCompleteCallback;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.firestore.FirestoreUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.terms.PrivacyTermsActivity;
import kr.co.tordetor.threelinediary.terms.UtilizationTermsActivity;

public class JoinOAuthActivity extends BaseCompatActivity {
    private static final int REQUEST_WELCOMEBOARD = 3000;

    private View ivBackBtn;
    private TextView tvTermsAgreement;
    EditText etInputEmail;
    private View layoutEmailWarning;
    private CheckBox cbTermsAgreement;
    private View btnJoinComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_oauth);

        initLayout();

        // This runs after initLayout because it uses the views that initLayout looks up.
        FirebaseUser currentUser = FBCommon.getCurrentUser();
        if (null != currentUser) {
            String email = currentUser.getEmail();
            if (!DiaryUtils.isEmpty(email)) {
                etInputEmail.setText(email);
                // An address from the provider cannot be edited, and the warning about a missing
                // e-mail is hidden.
                etInputEmail.setEnabled(false);
                layoutEmailWarning.setVisibility(View.GONE);
            } else {
                etInputEmail.setText(null);
                etInputEmail.setEnabled(true);
                layoutEmailWarning.setVisibility(View.VISIBLE);
            }
        } else {
            showToastCenter("계정 인증 정보가 없습니다.");
            doLogout();
        }
    }

    private void initLayout() {
        ivBackBtn = findViewById(R.id.activity_join_oauth_iv_btn_back);
        etInputEmail = findViewById(R.id.activity_join_oauth_et_email);
        layoutEmailWarning = findViewById(R.id.activity_join_oauth_layout_email_warn);
        tvTermsAgreement = findViewById(R.id.act_join_oauth_tv_terms_agreement);
        cbTermsAgreement = findViewById(R.id.act_join_oauth_cb_terms_agreement);
        btnJoinComplete = findViewById(R.id.activity_join_oauth_btn_complete);

        setSystemFont(findViewById(R.id.activity_root));

        setListener();
    }

    private void setListener() {

        ivBackBtn.setOnClickListener(v -> onBackPressed());

        String item_privacy = getString(R.string.eula_item_privacy_statements);
        String item_utilization = getString(R.string.eula_item_utilization);

        DiaryUtils.buildSpannableLinkString(tvTermsAgreement, item -> {
            if (item_privacy.equals(item)) {
                callActivity(PrivacyTermsActivity.class);
            } else if (item_utilization.equals(item)) {
                callActivity(UtilizationTermsActivity.class);
            }
        }, item_privacy, item_utilization);

        // The original text colour is saved before any red marking so that focusing the field
        // again can restore it. 0xFFFF0000 is opaque red in ARGB.
        int colorTxtOriginal = etInputEmail.getCurrentTextColor();
        int colorTxtAlert = 0xFFFF0000;
        etInputEmail.setOnFocusChangeListener((v, b) -> {
            if (b) {
                etInputEmail.setTextColor(colorTxtOriginal);
            } else {
                if (DiaryUtils.isEmpty(etInputEmail)) return;
                // Marks the e-mail red when it already belongs to another account
                FirestoreUtils.getFSHelper().checkUserByEmail(etInputEmail.getText().toString(), new SingleItemCallback<String>() {
                    @Override
                    public void getItem(String uid) {
                        // The address is flagged only when it is registered to a uid other than
                        // the signed-in user's own. A match with the user's own uid leaves the
                        // field unchanged.
                        if (!uid.equals(FBCommon.getCurrentUserId())) {
                            etInputEmail.setTextColor(colorTxtAlert);
                            showToastCenter(R.string.join_pen_name_overlap);
                        }
                    }
                });
            }
        });

        // Clicking the agreement text itself starts both terms screens, privacy first and then
        // utilization.
        tvTermsAgreement.setOnClickListener(v -> {
            callActivity(PrivacyTermsActivity.class);
            callActivity(UtilizationTermsActivity.class);
        });

        // Submission is gated only by these three checks in order: empty, bad pattern, then the
        // unchecked terms box. The red marking from the focus check is not consulted here.
        btnJoinComplete.setOnClickListener(v -> {

            String email = DiaryUtils.trim(etInputEmail.getText().toString());
            if (DiaryUtils.isEmpty(email)) {
                showToastBottom(R.string.login_email_empty_input);
                etInputEmail.requestFocus();
            } else if (DiaryUtils.isInvalidEmailPattern(email)) {
                showToastBottom(R.string.join_check_email_patterns);
                etInputEmail.requestFocus();
            } else if(!cbTermsAgreement.isChecked()) {
                showToastBottom(R.string.join_need_provision_agreement);
            } else {

                DiaryUserVo user = new DiaryUserVo();

                user.setLangCode(FBCommon.Langcode.getDeviceLangCode());
                user.setTimezoneId(FBCommon.getDeviceTimezoneId());

                // The key is set to the current uid here, and it is set again after a successful
                // e-mail update in handleEmptyEmailAddressOfOAuthAccount.
                user.setKey(FBCommon.getCurrentUserId());

                user.setPenName(FBCommon.makeRandomPenname(getResources()));
                user.setEmail(email);

                joinCheck(user);
            }
        });
    }

    /**
     * Whether the e-mail has to be set on the Auth account depends on the account itself, not on
     * the form. With no signed-in user, the screen finishes without setting a result.
     */
    private void joinCheck(DiaryUserVo user) {
        showProgress(R.string.join_progress_join);

        FirebaseUser currentUser = FBCommon.getCurrentUser();
        if (null != currentUser) {
            if (DiaryUtils.isEmpty(currentUser.getEmail())) {
                handleEmptyEmailAddressOfOAuthAccount(user);
            } else {
                finishUpload(user);
            }
        } else {
            showDatabaseErrorToast();
            hideProgress();
            finish();
        }

    }

    /**
     * After the write succeeds, the user is looked up again and the welcome board opens only if
     * someone is still signed in. The progress indicator stays up on that path and is hidden on
     * every failure.
     */
    private void finishUpload(DiaryUserVo user) {
        DBUtils.getUserHelper().createUser(user, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference databaseReference) {
                FirebaseUser currentUser = FBCommon.getCurrentUser();
                if (null != currentUser) {
                    FBCommon.setCurrentTLDUser(user);
                    callActivityForResult(AppstartWelcomeBoard1Activity.class, REQUEST_WELCOMEBOARD);
                } else {
                    hideProgress();
                    showMessageDialog(R.string.network_failure_message);
                }
            }

            @Override
            public void onException(Exception e) {
                hideProgress();
                showMessageDialog(getString(R.string.join_fail, e.getLocalizedMessage()));
            }
        });
    }

    // The OAuth account has no e-mail: re-authenticate with the stored token and set the entered one
    private void handleEmptyEmailAddressOfOAuthAccount(DiaryUserVo user) {
        SharedPreferences preferences = getSharedPreferences("token", MODE_PRIVATE);
        // The default of "" sends a missing token into the same branch as an empty one. Every
        // failed step here (no token, no credential, no user, failed re-authentication) ends in
        // closeAppBecauseOfInvalidOAuthAccount. Only a failed e-mail update keeps the user on this
        // screen, with a join_fail dialog.
        String token = preferences.getString("token", "");
        if (!DiaryUtils.isEmpty(token)) {
            AuthCredential credential = FBCommon.getAuthCredential(token);
            if (null != credential) {

                FirebaseUser currentUser = FBCommon.getCurrentUser();
                if (null != currentUser) {
                    currentUser.reauthenticate(credential).addOnCompleteListener(new TaskCompleteCallback<Void>() {
                        @Override
                        public void onTaskSuccess(Void aVoid) {
                            FBCommon.getCurrentUser().updateEmail(user.getEmail()).addOnCompleteListener(new TaskCompleteCallback<Void>() {
                                @Override
                                public void onTaskSuccess(Void result) {
                                    // The key is read again from the current user once the e-mail
                                    // update has succeeded, just before the record is written.
                                    user.setKey(FBCommon.getCurrentUserId());

                                    finishUpload(user);
                                }

                                @Override
                                public void onException(Exception ex) {
                                    hideProgress();
                                    showMessageDialog(getString(R.string.join_fail, ex.getLocalizedMessage()));
                                }
                            });
                        }

                        @Override
                        public void onException(Exception e) {
                            closeAppBecauseOfInvalidOAuthAccount();
                        }
                    });
                } else {
                    closeAppBecauseOfInvalidOAuthAccount();
                }
            } else {
                closeAppBecauseOfInvalidOAuthAccount();
            }
        } else {
            closeAppBecauseOfInvalidOAuthAccount();
        }
    }

    /**
     * The toast includes the support address from resources, the analytics error event records the
     * missing token, and the user is logged out.
     */
    private void closeAppBecauseOfInvalidOAuthAccount() {
        showToastCenter(getString(R.string.error_msg_failure_to_load_user_info, getString(R.string.app_cs_email)));
        FBAnalytics.logEventError(this, "ER_Join_TokenIsEmpty");
        doLogout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, here from the welcome board, is passed up and this screen finishes. Other
        // results go to the base class.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName(){
        return "join_oauth";
    }

}
