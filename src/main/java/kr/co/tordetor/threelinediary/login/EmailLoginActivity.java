/*
 * Signs an existing user in with e-mail and password through Firebase Auth and can also send a
 * password-reset e-mail. The last e-mail that signed in successfully is kept in private shared
 * preferences: signInWithEmailAndPassword writes it and onCreate reads it back to pre-fill the
 * form. A successful sign-in ends the screen with RESULT_OK, and JoinActivity, which starts this
 * screen for a result, closes in turn when it gets that result. A progress indicator is shown
 * before each Firebase call and hidden in that call's completion callback.
 */
package kr.co.tordetor.threelinediary.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.BaseCompatActivity;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class EmailLoginActivity extends BaseCompatActivity {

    private EditText etInputEmail;
    private EditText etInputPassword;
    private Button btnLogin;
    private TextView tvLostPw;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_login);

        firebaseAuth = FBCommon.getAuthInstance();
        initLayout();

        // The preferences file and its key share the same name. The value is written only after a
        // successful sign-in, so a failed attempt never replaces a remembered address.
        SharedPreferences login = getSharedPreferences("last_login_email", MODE_PRIVATE);
        String getEmail = login.getString("last_login_email", null);
        if (!DiaryUtils.isEmpty(getEmail)) {
            etInputEmail.setText(getEmail);
            // With the e-mail filled in, the cursor goes to its end and focus moves to the
            // password, so a returning user only has to type the password.
            etInputEmail.setSelection(etInputEmail.length());
            etInputPassword.requestFocus();
        }
    }

    private void initLayout() {
        TextView tvTitle = findViewById(R.id.textview_email_login_title);
        TextView tvSubTitle = findViewById(R.id.textview_email_login_sub_title);
        etInputEmail = findViewById(R.id.edittext_email_login_input_email);
        etInputPassword = findViewById(R.id.edittext_email_login_input_password);
        btnLogin = findViewById(R.id.button_email_login_login);
        tvLostPw = findViewById(R.id.textview_email_login_lost_password);

        setDiaryFont(tvTitle, tvSubTitle);
        setSystemFont(btnLogin, etInputEmail, etInputPassword, tvLostPw);

        setListener();
    }

    private void setListener() {
        // Pressing "done" on the keyboard in the password field runs the same checks as tapping
        // the button. Returning true consumes the action so the keyboard does not handle it again.
        etInputPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                btnLogin.performClick();
                return true;
            }
            return false;
        });

        btnLogin.setOnClickListener(v -> {
            // The e-mail goes through DiaryUtils.trim and the password through String.trim, so
            // spaces at either end of the password are dropped before it is sent. Only emptiness
            // is checked here, e-mail first; a malformed address is left for Firebase to reject.
            String email = DiaryUtils.trim(etInputEmail.getText().toString());
            String password = etInputPassword.getText().toString().trim();

            if (DiaryUtils.isEmpty(email)) {
                showToastCenter(R.string.login_email_empty_input);
            } else if (DiaryUtils.isEmpty(password)) {
                showToastCenter(R.string.login_password_empty_input);
            } else {
                showProgress(getString(R.string.login_progress_login));
                signInWithEmailAndPassword(email, password);
            }
        });

        // The reset dialog silently ignores an empty entry and shows a toast for a malformed
        // address. Only a valid address leads to a Firebase request.
        tvLostPw.setOnClickListener(v -> showTextInputDialog(R.string.login_email_empty_input, R.string.dialog_email_input_title, R.string.login_email_input_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, null, email -> {
            if (DiaryUtils.isEmpty(email)) return;

            if (DiaryUtils.isInvalidEmailPattern(email)) {
                showToastBottom(R.string.join_check_email_patterns);
            } else {
                showProgress(getString(R.string.login_progress_email_send));

                // The device language is set first so that Firebase writes the reset e-mail in
                // that language.
                firebaseAuth.setLanguageCode(FBCommon.Langcode.getDeviceLangCode());
                firebaseAuth.sendPasswordResetEmail(email).addOnCompleteListener(task -> {
                    hideProgress();
                    showMessageDialog(task.isSuccessful() ? R.string.login_reset_email_sent : R.string.login_reset_email_send_failed);
                });
            }
        }));
    }

    private void signInWithEmailAndPassword(String email, String password) {
        firebaseAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(task -> {
            hideProgress();
            // Success requires a finished task with both a result and a user; any other outcome
            // falls through to the failure branch.
            if (task.isSuccessful() && null != task.getResult() && null != task.getResult().getUser()) {
                getSharedPreferences("last_login_email", MODE_PRIVATE).edit()
                        .putString("last_login_email", email).apply();

                setResult(RESULT_OK);
                finish();
            } else {
                TLog.e("signIn fail", task.getException());
                // Only a FirebaseNetworkException gets the network message. Every other failure,
                // such as a wrong password or an unknown account, shows the same generic
                // login_fail text.
                if (task.getException() instanceof FirebaseNetworkException) {
                    showToastCenter(R.string.network_failure_message);
                } else {
                    showToastCenter(R.string.login_fail);
                }
            }
        });
    }

    @Override
    protected String getScreenName() {
        return "login_email";
    }
}
