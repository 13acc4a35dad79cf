/*
 * Registers a new account with e-mail and password. The form is checked locally first; then
 * Firebase Auth creates the account, a DiaryUserVo keyed by the new uid is written through the
 * DBUtils user helper, and the user is signed in again with the same credentials. After that
 * sign-in, the user becomes the current user and the welcome board opens. Any RESULT_OK that comes
 * back, from that board or from the e-mail login screen this one can open, closes this screen with
 * RESULT_OK. The progress indicator stays up through the chain of callbacks and is hidden only at
 * its last step or on a failure.
 */
package kr.co.tordetor.threelinediary.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.database.DatabaseReference;

import kr.co.tordetor.threelinediary.AppstartWelcomeBoard1Activity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.firebase.analytics.FBAnalytics;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.terms.PrivacyTermsActivity;
import kr.co.tordetor.threelinediary.terms.UtilizationTermsActivity;

public class JoinActivity extends BaseCompatActivity {
    /**
     * onActivityResult checks only the result code, so these request codes do not change how a
     * returned result is handled.
     */
    private static final int REQUEST_WELCOMEBOARD = 3000;
    private static final int REQUEST_CODE_LOGIN = 1002;

    private View ivBackBtn;
    private TextView tvTermsAgreement;
    private CheckBox cbTermsAgreement;
    private View btnJoinComplete;
    private View btnGoLogin;
    private EditText etInputEmail;
    private EditText etInputPassword;
    private EditText etInputPasswordConfirm;

    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        firebaseAuth = FBCommon.getAuthInstance();
        initLayout();
    }

    private void initLayout() {
        ivBackBtn = findViewById(R.id.act_join_iv_btn_back);
        btnGoLogin = findViewById(R.id.textview_join_login_button);
        etInputEmail = findViewById(R.id.edittext_join_input_email);
        etInputPassword = findViewById(R.id.edittext_join_input_password);
        etInputPasswordConfirm = findViewById(R.id.edittext_join_input_password_confirm);
        tvTermsAgreement = findViewById(R.id.act_join_tv_terms_agreement);
        cbTermsAgreement = findViewById(R.id.act_join_cb_terms_agreement);
        btnJoinComplete = findViewById(R.id.button_join_complete);

        setSystemFont(findViewById(R.id.activity_root));

        setListener();
    }

    private void setListener() {

        ivBackBtn.setOnClickListener(v -> onBackPressed());

        String item_privacy = getString(R.string.eula_item_privacy_statements);
        String item_utilization = getString(R.string.eula_item_utilization);

        // The callback receives the text of the tapped link, and matching it against the two
        // resource strings decides which terms screen opens. Any other text does nothing.
        DiaryUtils.buildSpannableLinkString(tvTermsAgreement, item -> {
            if (item_privacy.equals(item)) {
                callActivity(PrivacyTermsActivity.class);
            } else if (item_utilization.equals(item)) {
                callActivity(UtilizationTermsActivity.class);
            }
        }, item_privacy, item_utilization);

        btnGoLogin.setOnClickListener(v -> {
            callActivityForResult(EmailLoginActivity.class, REQUEST_CODE_LOGIN);
        });

        // The checks run in order and stop at the first failure, which shows a toast and usually
        // moves focus to the field at fault. A mismatch clears only the confirmation field, for
        // example "abc1234" against "abc1235". The password pattern is checked only once both
        // entries match, and failing it clears both fields. The terms checkbox is checked last.
        btnJoinComplete.setOnClickListener(v -> {
            String email = DiaryUtils.trim(etInputEmail.getText().toString());
            String password = etInputPassword.getText().toString().trim();
            String passwordConfirm = etInputPasswordConfirm.getText().toString().trim();

            if (DiaryUtils.isEmpty(email)) {
                showToastBottom(R.string.login_email_empty_input);
                etInputEmail.requestFocus();
            } else if (DiaryUtils.isInvalidEmailPattern(email)) {
                showToastBottom(R.string.join_check_email_patterns);
                etInputEmail.requestFocus();
            } else if (DiaryUtils.isEmpty(password)) {
                showToastBottom(R.string.login_password_empty_input);
                etInputPassword.requestFocus();
            } else if (DiaryUtils.isEmpty(passwordConfirm)) {
                showToastBottom(R.string.login_password_empty_input);
                etInputPasswordConfirm.requestFocus();
            } else if (!password.equals(passwordConfirm)) {
                showToastBottom(R.string.join_not_match_password_confirm);
                etInputPasswordConfirm.setText(null);
                etInputPasswordConfirm.requestFocus();
            } else if (DiaryUtils.isInvalidPasswordPattern(password)) {
                showToastBottom(R.string.join_not_match_password_pattern);
                etInputPassword.setText(null);
                etInputPasswordConfirm.setText(null);
                etInputPassword.requestFocus();
            } else if (!cbTermsAgreement.isChecked()) {
                showToastBottom(R.string.join_need_provision_agreement);
            } else {
                showProgress(R.string.join_progress_check_overlap);
                createUserWithEmailAndPassword(email, password);
            }
        });

    }

    /**
     * On success, the progress indicator is left up because finishUpload and the sign-in that
     * follows still have to run.
     */
    private void createUserWithEmailAndPassword(String email, String password) {
        showProgress(R.string.join_progress_join);
        firebaseAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            if(task.isSuccessful() && null != task.getResult() && null != task.getResult().getUser()) {
                // The record's key is the Auth uid, which links the database entry to the account
                // just created. The pen name is generated from resources rather than entered by
                // the user.
                DiaryUserVo user = new DiaryUserVo();
                user.setKey(task.getResult().getUser().getUid());
                user.setLangCode(FBCommon.Langcode.getDeviceLangCode());
                user.setTimezoneId(FBCommon.getDeviceTimezoneId());
                user.setPenName(FBCommon.makeRandomPenname(getResources()));
                user.setEmail(email);

                finishUpload(user, password);

                // The sign-up event is logged as soon as the upload starts, before its callback
                // reports whether it worked.
                FBAnalytics.logSignUp(this);
            } else {
                hideProgress();
                Exception e = task.getException();
                // An account that already exists gets its own message. Other errors have their
                // localized message put into join_fail, and a null exception uses join_fail with
                // no argument.
                if(e instanceof FirebaseAuthUserCollisionException) {
                    showToastCenter(R.string.join_email_overlap);
                } else if (null != e) {
                    showToastCenter(getString(R.string.join_fail, e.getLocalizedMessage()));
                } else {
                    showToastCenter(getString(R.string.join_fail));
                }
            }
        });
    }

    /**
     * Sign-in starts only after the user record has been written. If the write fails, the progress
     * indicator is hidden and a network-failure dialog is shown.
     */
    private void finishUpload(DiaryUserVo user, String pw) {
        DBUtils.getUserHelper().createUser(user, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference databaseReference) {
                signInWithEmailAndPassword(user, pw);
            }

            @Override
            public void onException(Exception e) {
                hideProgress();
                showMessageDialog(R.string.network_failure_message);
            }
        });
    }

    /**
     * The progress indicator is hidden before either outcome. On success the user object becomes
     * the current user before the welcome board opens, and that board's RESULT_OK then closes this
     * screen.
     */
    private void signInWithEmailAndPassword(DiaryUserVo user, String password) {
        firebaseAuth.signInWithEmailAndPassword(user.getEmail(), password)
                .addOnCompleteListener(task -> {
                    hideProgress();
                    if (task.isSuccessful()) {
                        FBCommon.setCurrentTLDUser(user);
                        callActivityForResult(AppstartWelcomeBoard1Activity.class, REQUEST_WELCOMEBOARD);
                    } else {
                        showToastCenter(R.string.login_fail);
                    }
                });
    }

    /**
     * Either child screen returning RESULT_OK passes RESULT_OK up and finishes this screen. Any
     * other result goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getScreenName(){
        return "join_email";
    }

}
