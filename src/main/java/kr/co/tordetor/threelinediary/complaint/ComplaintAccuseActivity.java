/*
 * Collects a report against another user's diary: the user picks a category, optionally writes a
 * statement and may add a reply email, then the report is stored and the screen closes with
 * RESULT_OK. The current user comes from FBCommon, while the diary, its owner and an optional page
 * id come from the Intent that started the screen. initViews runs after setContentView because it
 * looks up views in that layout. The accuse button's click handler checks the email, builds a
 * ComplaintVo through makeAccuse and hands it to the development DB helper.
 */
package kr.co.tordetor.threelinediary.complaint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.ComplaintVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class ComplaintAccuseActivity extends TLDBaseActivity {
    public static final String EXTRA_KEY_STR_PAGE_ID = "EXTRA_KEY_STR_PAGE_ID";
    public static final String EXTRA_KEY_OBJECT_DIARY = "extra_key_object_diary";
    public static final String EXTRA_KEY_OBJECT_OWNER = "extra_key_object_owner";

    /**
     * Radio button ids used as the switch cases in getTypeValue; each one maps to the category
     * string stored with the report.
     */
    private static final int RES_ID_SUGGESTIVE = R.id.complaint_accuse_rb_suggestive;
    private static final int RES_ID_VIOLENT = R.id.complaint_accuse_rb_violent;
    private static final int RES_ID_ETC = R.id.complaint_accuse_rb_etc;

    /**
     * Turns the checked radio id into the stored category. Any id outside the three known ones
     * gives "TBD", which includes the -1 that RadioGroup returns when nothing is checked.
     */
    private static String getTypeValue(final int checkedRadioButtonId) {
        switch (checkedRadioButtonId) {
            case RES_ID_SUGGESTIVE :
                return "suggestive";
            case RES_ID_VIOLENT :
                return "violent";
            case RES_ID_ETC :
                return "etc";
            default :
                return "TBD";
        }
    }
    @Override protected String getScreenName() { return "complaint_accuse"; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complaint_accuse);

        initViews();
    }

    private void initViews() {
        final DiaryUserVo me = FBCommon.getCurrentDiaryUser();
        final DiaryBookVo diary = (DiaryBookVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_DIARY);
        final UserPreviewVo owner = (UserPreviewVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_OWNER);
        final String pageId = getIntent().getStringExtra(EXTRA_KEY_STR_PAGE_ID);

        // The diary and owner come from the Intent and the user from FBCommon; if any is missing,
        // the screen shows the network failure toast and leaves before any view is wired.
        if (me == null || diary == null || owner == null) {
            showToastBottom(R.string.network_failure_message);
            onBackPressed();
            return;
        }

        final View btnBack = findViewById(R.id.complaint_accuse_back_btn);
        final RadioGroup rgCategory = (RadioGroup) findViewById(R.id.complaint_accuse_rg_category);
        final EditText etStatement = (EditText) findViewById(R.id.complaint_accuse_et_statement);
        final CheckBox cbEmail = (CheckBox) findViewById(R.id.complaint_accuse_cb_email);
        final EditText etEmail = (EditText) findViewById(R.id.complaint_accuse_et_email);
        final Button btnAccuse = (Button) findViewById(R.id.complaint_accuse_btn_accuse);

        setSystemFont(findViewById(R.id.activity_root));

        etEmail.setText(me.getEmail());
        btnBack.setOnClickListener(view -> onBackPressed());
        // The button is enabled by the first category choice and nothing here disables it again,
        // since a RadioGroup cannot go back to having nothing checked through user taps.
        rgCategory.setOnCheckedChangeListener((radioGroup, id) -> btnAccuse.setEnabled(true));
        cbEmail.setOnCheckedChangeListener((compoundButton, isChecked) -> etEmail.setEnabled(isChecked));
        btnAccuse.setOnClickListener(view -> {
            if (cbEmail.isChecked()) {
                // The email is checked against the pattern only when the checkbox is ticked. If it
                // fails, the submit stops and focus moves to the field so the user can correct it.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(etEmail.getText()).matches() == false) {
                    showToastBottom(R.string.join_check_email_patterns);
                    etEmail.requestFocus();
                    return;
                }
            }

            // pageId is null when the caller passed no page extra, because getStringExtra returns
            // null for a missing key. The email text is sent even when the box is unticked, with
            // the flag telling them apart.
            final ComplaintVo accuse = ComplaintVo.makeAccuse(me, diary, owner, pageId,
                    getTypeValue(rgCategory.getCheckedRadioButtonId()), etStatement.getText().toString(),
                    cbEmail.isChecked(), etEmail.getText().toString());

            // No callback is passed, so the success toast, RESULT_OK and finish all happen right
            // after the call, whether or not the write later succeeds.
            DBUtils.getDevelopmentHelper().registAccuse(accuse, diary);
            showToastCenter(R.string.toast_msg_accuse_completed);

            setResult(RESULT_OK);
            finish();
        });
    }
}
