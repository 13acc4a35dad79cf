/*
 * Lets the owner of a diary that has been restricted ask for a review: it shows the stored reason,
 * takes a statement and an optional contact email, then records the request and closes with
 * RESULT_OK. The current user comes from FBCommon and the diary from the Intent. The agreement
 * checkbox controls whether the request button can be pressed, and the email checkbox controls
 * whether the email field can be edited. On submit the email is validated, a ComplaintVo is built
 * with makeReview, and it is handed to the development DB helper.
 */
package kr.co.tordetor.threelinediary.complaint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.ComplaintVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class ComplaintRequestReviewActivity extends TLDBaseActivity {
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";

    @Override protected String getScreenName() { return "complaint_request_review"; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint_review);

        initViews();
    }

    private void initViews() {
        final DiaryUserVo me = FBCommon.getCurrentDiaryUser();
        final DiaryBookVo diary = (DiaryBookVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_DIARY);

        // Without both the user and the diary, the reason and email cannot be shown, so the screen
        // toasts and backs out before any view is touched.
        if (me == null || diary == null) {
            showToastBottom(R.string.network_failure_message);
            onBackPressed();
            return;
        }

        final View btnBack = findViewById(R.id.complaint_review_back_btn);
        final TextView tvReason = (TextView) findViewById(R.id.complaint_review_tv_reason);
        final EditText etStatement = (EditText) findViewById(R.id.complaint_review_et_statement);
        final CheckBox cbAgreement = (CheckBox) findViewById(R.id.complaint_review_cb_agreement);
        final CheckBox cbEmail = (CheckBox) findViewById(R.id.complaint_review_cb_email);
        final EditText etEmail = (EditText) findViewById(R.id.complaint_review_et_email);
        final Button btnRequest = (Button) findViewById(R.id.complaint_review_btn_request);

        setSystemFont(findViewById(R.id.activity_root));

        // Shows the reason stored on the diary, so the user knows what they are asking to have
        // reviewed.
        tvReason.setText(diary.getManagedReason());
        etEmail.setText(me.getEmail());
        btnBack.setOnClickListener(view -> onBackPressed());
        // Unlike the accuse screen, this gate follows the checkbox both ways: unticking the
        // agreement disables the request button again.
        cbAgreement.setOnCheckedChangeListener((compoundButton, isChecked) -> btnRequest.setEnabled(isChecked));
        cbEmail.setOnCheckedChangeListener((compoundButton, isChecked) -> etEmail.setEnabled(isChecked));
        btnRequest.setOnClickListener(view -> {
            if (cbEmail.isChecked()) {
                // The email is validated only when the user chose to be contacted. On failure,
                // focus returns to the field and nothing is sent.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches() == false) {
                    showToastBottom(R.string.join_check_email_patterns);
                    etEmail.requestFocus();
                    return;
                }
            }

            final ComplaintVo review = ComplaintVo.makeReview(me, diary,
                    etStatement.getText().toString(),
                    cbEmail.isChecked(), etEmail.getText().toString());

            // The call is made without a callback, so the completion toast and RESULT_OK follow at
            // once, whatever the outcome of the write.
            DBUtils.getDevelopmentHelper().registReviewRequest(review);
            showToastCenter(R.string.toast_msg_request_review_completed);
            setResult(RESULT_OK);
            finish();
        });
    }
}
