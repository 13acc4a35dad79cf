/*
 * Changes the signed-in Firebase user's email password. The complete button's handler checks the
 * three fields in a fixed order and stops at the first failure. It then calls reauth, which
 * reauthenticates with an email credential built from the current password. Only that task's
 * success callback calls editPassword, which runs updatePassword. The progress indicator spans
 * both tasks and is hidden on either failure. mFirebaseUser, inherited from TLDBaseActivity,
 * supplies the email and performs both calls.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.TaskCompleteCallback;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

/**
 * 비밀번호 변경하기
 *
 * 1. 현재 비밀번호 확인
 * 2. 변경할 비밀번호 입력 - 2회
 * 3. 입력 확인 후 reauthenticate (재인증) 호출
 * 4. 인증 성공 후 password update 호출
 * 5. 완료 안내
 */
public class EditPasswordActivity extends TLDBaseActivity {

    private ImageView ivBackBtn;
    private EditText etCurrentPw;
    private EditText etEditPW;
    private EditText etEditPwConfirm;
    private Button btnComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);

        initLayout();
    }

    private void initLayout() {

        TextView tvTitle = findViewById(R.id.textview_edit_password_title);
        ivBackBtn = findViewById(R.id.imageview_edit_password_back_btn);
        etCurrentPw = findViewById(R.id.edittext_edit_password_current_password);
        etEditPW = findViewById(R.id.edittext_edit_password_edit_password);
        etEditPwConfirm = findViewById(R.id.edittext_edit_password_edit_password_confirm);
        btnComplete = findViewById(R.id.button_edit_password_complete);

        setSystemFont(tvTitle, etCurrentPw, etEditPW, etEditPwConfirm, btnComplete);

        setListener();
    }

    private void setListener() {
        // Leaving by the back arrow reports RESULT_CANCELED to the caller before closing.
        ivBackBtn.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        btnComplete.setOnClickListener(v -> {
            // All three inputs are trimmed, so leading and trailing spaces never become part of
            // the submitted or compared passwords.
            String currentPW = etCurrentPw.getText().toString().trim();
            String editPW = etEditPW.getText().toString().trim();
            String editPWConfirm = etEditPwConfirm.getText().toString().trim();
            String email = mFirebaseUser.getEmail();

            // The empty checks run from top to bottom. Only the first empty field gets a toast and
            // focus, and no Firebase call is made.
            if (DiaryUtils.isEmpty(currentPW)) {
                showToastCenter(R.string.edit_password_hint_current_password);
                etCurrentPw.requestFocus();
                return;
            }
            if (DiaryUtils.isEmpty(editPW)) {
                showToastCenter(R.string.edit_password_hint_edit_password);
                etEditPW.requestFocus();
                return;
            }
            if (DiaryUtils.isEmpty(editPWConfirm)) {
                showToastCenter(R.string.edit_password_hint_edit_password_confirm);
                etEditPwConfirm.requestFocus();
                return;
            }

            // Only the new password is checked against the pattern, and this happens before the
            // equality check. An invalid pattern clears just the confirm field, keeping the first
            // entry.
            if(DiaryUtils.isInvalidPasswordPattern(editPW)) {
                showToastCenter(R.string.join_not_match_password_pattern);
                etEditPwConfirm.setText(null);
                etEditPwConfirm.requestFocus();
                return;
            }

            // On a mismatch, both new-password fields are cleared and focus returns to the first.
            // For example, "abc123!" against "abc124!" clears both.
            if (!editPW.equals(editPWConfirm)) {
                showToastCenter(R.string.edit_password_toast_not_equal_edit_password);
                etEditPW.setText(null);
                etEditPwConfirm.setText(null);
                etEditPW.requestFocus();
                return;
            }

            // reauth
            reauth(email, currentPW, editPW);
        });
    }

    private void reauth(@NonNull String email, @NonNull String currentPW, String editPW) {
        showProgress(R.string.edit_password_message_progress_reauth);

        // The credential pairs the account email with the current password. reauthenticate must
        // succeed before updatePassword is attempted.
        AuthCredential credential = EmailAuthProvider.getCredential(email, currentPW);
        // 현재 비밀번호로 재인증
        mFirebaseUser.reauthenticate(credential)
                .addOnCompleteListener(new TaskCompleteCallback<Void>() {
                    @Override
                    public void onTaskSuccess(Void aVoid) {
                        // Password update is chained inside this success callback. A failed
                        // reauthentication therefore never reaches updatePassword.
                        editPassword(editPW);
                    }

                    @Override
                    public void onException(Exception e) {
                        // A failed reauthentication clears only the current-password field. The
                        // new passwords stay filled in for a retry.
                        hideProgress();
                        showToastCenter(R.string.edit_password_message_error_fail_to_reauth);
                        etCurrentPw.setText(null);
                        etCurrentPw.requestFocus();
                    }
                });
    }

    private void editPassword(String editPW) {
        showProgress(R.string.edit_password_message_progress_update_pw);

        // This runs only after successful reauthentication. On success it shows a bottom toast and
        // closes the screen. On failure it logs the exception, hides the progress indicator and
        // keeps the screen open with the inputs intact.
        mFirebaseUser.updatePassword(editPW)
                .addOnCompleteListener(new TaskCompleteCallback<Void>() {
                    @Override
                    public void onTaskSuccess(Void aaVoid) {
                        showToastBottom(R.string.edit_password_message_success);
                        finish();
                    }

                    @Override
                    public void onException(Exception e) {
                        TLog.d("fail - " + e);
                        hideProgress();
                        showToastCenter(R.string.edit_password_message_error_fail_to_update_pw);
                    }
                });
    }

    @Override
    protected String getScreenName() {
        return "change_password";
    }
}
