/*
 * Lets the user edit a shared diary's introduction: a title text, three interest lines and three
 * notice lines. onCreate reads the shared diary and its owner from the launching intent and closes
 * at once if either is missing. Otherwise applyPage fills the fields from the diary's introduce
 * object. The done button writes the fields back into that same introduce object, passes the
 * shared diary to the database helper, and returns the diary to the caller, which reads it with
 * getResultDiary. initLayout must run before applyPage, because applyPage writes into the views
 * that initLayout looks up.
 */
package kr.co.tordetor.threelinediary.newdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.LineLimitTextWatcher;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.ExtraUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryIntroduceVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiarySharedVo;
import kr.co.tordetor.threelinediary.common.vo.user.UserPreviewVo;

public class EditDiaryIntroduceActivity extends TLDBaseActivity {

    @Override
    protected String getScreenName() {
        return "edit_topic_introduce";
    }

    public static final String EXTRA_KEY_OBJECT_OWNER_USER = "extra_key_object_owner_user";
    public static final String EXTRA_KEY_OBJECT_SHARED_DIARY = "extra_key_object_shared_diary";
    /**
     * Callers read this result through getResultDiary rather than by the key, which is why the key
     * is not public.
     */
    protected static final String RESULT_KEY_OBJECT_SHARED_DIARY = "result_key_object_shared_diary";

    /**
     * Casts whatever is stored under the result key; getSerializableExtra yields null when the key
     * is absent, so a caller that gets a non-OK result should not expect a diary here.
     */
    public static DiarySharedVo getResultDiary(Intent data) {
        return (DiarySharedVo)data.getSerializableExtra(RESULT_KEY_OBJECT_SHARED_DIARY);
    }

    private UserPreviewVo mOwner;
    private DiarySharedVo diarySharedVo;
    private DiaryIntroduceVo mDiaryIntroduce;

    // page contents.
    private TextView tvOwner;
    private EditText etContent;

    private EditText etInterest1, etInterest2, etInterest3;
    private EditText etNotice1, etNotice2, etNotice3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_topic_introduce);
        initLayout();

        // get extra informations contains previous diary cover information.
        diarySharedVo = (DiarySharedVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_SHARED_DIARY);
        mOwner = (UserPreviewVo) getIntent().getSerializableExtra(EXTRA_KEY_OBJECT_OWNER_USER);
        // Both extras are required: applyPage dereferences mOwner and the introduce object, so the
        // early return keeps it from running without them.
        if(diarySharedVo == null || mOwner == null) {
            finish();
            return;
        }
        // This one object is both the source for applyPage and the target the done button writes
        // into, so edits are collected in it before the diary is saved.
        mDiaryIntroduce = diarySharedVo.getIntroduce();

        applyPage();
    }

    protected void initLayout() {

        final View btnBack = findViewById(R.id.act_edit_intro_btn_back);
        final View btnDone = findViewById(R.id.act_edit_intro_btn_done);

        tvOwner = findViewById(R.id.act_edit_intro_owner);
        etContent = findViewById(R.id.act_edit_intro_content);
        // Each field gets its own watcher instance bound to that field, so the line limit is
        // applied to every input separately.
        etContent.addTextChangedListener(new LineLimitTextWatcher(etContent));

        etInterest1 = findViewById(R.id.act_edit_intro_interest1);
        etInterest1.addTextChangedListener(new LineLimitTextWatcher(etInterest1));
        etInterest2 = findViewById(R.id.act_edit_intro_interest2);
        etInterest2.addTextChangedListener(new LineLimitTextWatcher(etInterest2));
        etInterest3 = findViewById(R.id.act_edit_intro_interest3);
        etInterest3.addTextChangedListener(new LineLimitTextWatcher(etInterest3));

        etNotice1 = findViewById(R.id.act_edit_intro_notice1);
        etNotice1.addTextChangedListener(new LineLimitTextWatcher(etNotice1));
        etNotice2 = findViewById(R.id.act_edit_intro_notice2);
        etNotice2.addTextChangedListener(new LineLimitTextWatcher(etNotice2));
        etNotice3 = findViewById(R.id.act_edit_intro_notice3);
        etNotice3.addTextChangedListener(new LineLimitTextWatcher(etNotice3));

        setSystemFont(findViewById(R.id.activity_root));

        btnBack.setOnClickListener(v -> onBackPressed());
        // The order matters: the introduce object is filled first, so the database update and the
        // returned diary both carry the edited values.
        btnDone.setOnClickListener(v -> {
            mDiaryIntroduce.setTitle(etContent.getText().toString());
            // The three interest fields are merged into a single list; the notice fields are
            // handled the same way just below.
            mDiaryIntroduce.setInterest(DiaryUtils.buildListedTextList(
                    etInterest1, etInterest2, etInterest3));
            mDiaryIntroduce.setNotice(DiaryUtils.buildListedTextList(
                    etNotice1, etNotice2, etNotice3));

            // update exchange-topic diary introduce.
            DBUtils.getDiaryHelper().updateExchangeTopicDiaryIntroduce(diarySharedVo);

            // Returning the updated diary lets the caller refresh its screen from this object
            // without querying again.
            final Intent intent = ExtraUtils.resultIntent();
            intent.putExtra(RESULT_KEY_OBJECT_SHARED_DIARY, diarySharedVo);
            setResult(RESULT_OK, intent);
            finish();
        });

    } // end of initLayout().

    protected void applyPage() {
        // Any failure while filling the page is logged and swallowed, so the screen stays open
        // with whatever fields were set before the error.
        try {
            // owner.
            tvOwner.setText(getString(R.string.text_topic_intro_owner, mOwner.getPenName()));

            // title.
            etContent.setHint(getString(R.string.hint_topic_intro_desc_default, mOwner.getPenName()));
            // The hint built from the owner's pen name only shows while the title is empty, for
            // example when the stored title is blank.
            etContent.setText(mDiaryIntroduce.getTitle());

            // interests.
            DiaryUtils.setListedTextValues(mDiaryIntroduce.getInterest(),
                    etInterest1, etInterest2, etInterest3);

            // notices.
            DiaryUtils.setListedTextValues(mDiaryIntroduce.getNotice(),
                    etNotice1, etNotice2, etNotice3);
        } catch (Exception e) {
            TLog.e("setPageInfo", e);
        }
    }

}
