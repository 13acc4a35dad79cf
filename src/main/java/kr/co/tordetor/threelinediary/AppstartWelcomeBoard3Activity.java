/*
 * Collects the user's birthday, gender and location at app start, or edits them later when opened
 * through buildModIntent. Each choice goes into a UserMetaData instance and its value view, and a
 * clear button appears for each filled field. The location comes back from
 * AppstartUserLocationActivity through onActivityResult. The next button saves all three to the
 * current DiaryUserVo through the user database helper, but only when none is missing and the
 * agreement is checked, and then finishes with RESULT_OK. Skip finishes with RESULT_OK without
 * saving anything.
 */
package kr.co.tordetor.threelinediary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.ui.dialog.SelectDialogFragment;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.vo.part.LocationVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;

public class AppstartWelcomeBoard3Activity extends TLDBaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the location picker's answer.
     */
    private static final int REQUEST_CODE_SELECT_LOCATION = 1001;
    private static final String EXTRA_KEY_BOOLEAN_MOD_MODE = "extra_key_boolean_mod_mode";

    /**
     * Holds the three pending selections; each stays null until chosen and is set back to null by
     * its clear button.
     */
    static class UserMetaData implements Serializable {
        Calendar birth = null;
        String gender = null;
        LocationVo location = null;

        public UserMetaData() {
        }

        /**
         * True when any of the three is still null, which blocks saving in uploadUserMeta.
         */
        public boolean checkMissingValue() {
            return null == this.birth || null == this.gender || null == this.location;
        }
    }

    /**
     * Builds the intent for editing existing data; the boolean extra makes onCreate call
     * initModMode after the layout is built.
     */
    public static Intent buildModIntent(Context context) {
        Intent intent = new Intent(context, AppstartWelcomeBoard3Activity.class);
        intent.putExtra(EXTRA_KEY_BOOLEAN_MOD_MODE, true);
        return intent;
    }

    private TextView tvAgreementDesc;
    private UserMetaData userMetaData;
    private TextView tvBirth;
    private TextView tvGender;
    private TextView tvLocation;
    private View btnClearBirth;
    private View btnClearGender;
    private View btnClearLocation;
    private CheckedTextView ctvAgreement;
    private Button btnSkip;
    private Button btnNext;
    private View divider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcomeboard_3);

        // Must exist before initLayout, because the listeners wired there and initModMode both
        // write into it.
        this.userMetaData = new UserMetaData();

        initLayout();

        // The extra defaults to false, so a plain launch stays in the first-run form with skip
        // shown.
        if (getIntent().getBooleanExtra(EXTRA_KEY_BOOLEAN_MOD_MODE, false)) {
            initModMode();
        }
    }

    private void initLayout() {
        TextView tvTitle = findViewById(R.id.act_welcomeboard_3_tv_title);
        TextView tvSubtitle = findViewById(R.id.act_welcomeboard_3_tv_subtitle);
        View btnBack = findViewById(R.id.act_welcomeboard_3_iv_btn_back);
        // These three locals are the field labels and take the system font; the fields with the
        // same names are the value views and take the diary font.
        TextView tvBirthday = findViewById(R.id.act_welcomeboard_3_tv_birthday);
        TextView tvGender = findViewById(R.id.act_welcomeboard_3_tv_gender);
        TextView tvLocation = findViewById(R.id.act_welcomeboard_3_tv_location);
        this.tvAgreementDesc = findViewById(R.id.act_welcomeboard_3_tv_agreement_desc);
        this.tvBirth = findViewById(R.id.act_welcomeboard_3_et_birthday);
        // The hint shows today's server date in the same long format that a picked birthday uses.
        this.tvBirth.setHint(DiaryUtils.makeLongDateOnlyString(ServerTime.currentCalendar()));
        this.tvGender = findViewById(R.id.act_welcomeboard_3_et_gender);
        this.tvLocation = findViewById(R.id.act_welcomeboard_3_et_location);
        this.btnClearBirth = findViewById(R.id.act_welcomeboard_3_btn_clear_birthday);
        this.btnClearGender = findViewById(R.id.act_welcomeboard_3_btn_clear_gender);
        this.btnClearLocation = findViewById(R.id.act_welcomeboard_3_btn_clear_location);
        this.ctvAgreement = findViewById(R.id.act_welcomeboard_3_ctv_agreement);
        this.btnSkip = findViewById(R.id.act_welcomeboard_3_btn_skip);
        this.divider = findViewById(R.id.act_welcomeboard_3_button_divider);
        this.btnNext = findViewById(R.id.act_welcomeboard_3_btn_next);

        setDiaryFont(tvTitle, tvSubtitle, this.tvBirth, this.tvGender, this.tvLocation);
        setSystemFont(
                tvBirthday,
                tvGender,
                tvLocation,
                this.ctvAgreement,
                this.tvAgreementDesc,
                this.btnSkip,
                this.btnNext
        );

        btnBack.setOnClickListener(v -> onBackPressed());

        // Skip reports RESULT_OK without writing anything, so the caller cannot tell a skip from a
        // save by the result code.
        btnSkip.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        this.tvBirth.setOnClickListener(v -> selectBirthday());
        this.tvGender.setOnClickListener(v -> selectGender());
        this.tvLocation.setOnClickListener(v -> callActivityForResult(AppstartUserLocationActivity.class, REQUEST_CODE_SELECT_LOCATION));

        // Each clear button nulls its field, empties the value view and hides itself; the
        // selection handlers make it visible again.
        this.btnClearBirth.setOnClickListener(v -> {
            userMetaData.birth = null;
            this.tvBirth.setText(null);
            v.setVisibility(View.GONE);
        });
        this.btnClearGender.setOnClickListener(v -> {
            userMetaData.gender = null;
            this.tvGender.setText(null);
            v.setVisibility(View.GONE);
        });
        this.btnClearLocation.setOnClickListener(v -> {
            userMetaData.location = null;
            this.tvLocation.setText(null);
            v.setVisibility(View.GONE);
        });

        // The checked state is flipped by hand on each click; uploadUserMeta reads it.
        this.ctvAgreement.setOnClickListener(v -> this.ctvAgreement.setChecked(!this.ctvAgreement.isChecked()));
        this.btnNext.setOnClickListener(v -> uploadUserMeta());
    }

    /**
     * Runs after initLayout, because it hides views and fills fields that initLayout looked up.
     */
    private void initModMode() {
        this.btnSkip.setVisibility(View.GONE);
        this.divider.setVisibility(View.GONE);

        this.btnNext.setText(R.string.dialog_btn_confirm);

        boolean shouldDisableAgreement = false;
        DiaryUserVo diaryUser = FBCommon.getCurrentDiaryUser();

        // With no current user nothing is prefilled, and the agreement row stays visible and
        // unchecked.
        if (null != diaryUser) {
            if (DiaryUtils.isFilled(diaryUser.getBirth())) {
                this.userMetaData.birth = diaryUser.getBirthCalendar();
                this.tvBirth.setText(DiaryUtils.makeLongDateOnlyString(diaryUser.getBirthCalendar()));
                this.btnClearBirth.setVisibility(View.VISIBLE);

                shouldDisableAgreement = true;
            }
            if (DiaryUtils.isFilled(diaryUser.getGender())) {
                this.userMetaData.gender = diaryUser.getGender();

                // The stored keys match the ones offered in selectGender; "none" and any unknown
                // key both show the none label.
                switch (diaryUser.getGender()) {
                    case "male":
                        this.tvGender.setText(R.string.meta_value_gender_male);
                        break;
                    case "female":
                        this.tvGender.setText(R.string.meta_value_gender_female);
                        break;
                    case "none":
                    default:
                        this.tvGender.setText(R.string.meta_value_gender_none);
                }
                this.btnClearGender.setVisibility(View.VISIBLE);

                shouldDisableAgreement = true;
            }
            if (null != diaryUser.getLocation()) {
                this.userMetaData.location = diaryUser.getLocation();
                this.tvLocation.setText(diaryUser.getLocation().getName());
                this.btnClearLocation.setVisibility(View.VISIBLE);

                shouldDisableAgreement = true;
            }

            // If at least one value already exists, the agreement counts as given: it is checked
            // and then hidden along with its description, so the agreement test in uploadUserMeta
            // passes.
            if (shouldDisableAgreement) {
                this.ctvAgreement.setChecked(true);
                this.ctvAgreement.setVisibility(View.GONE);
                this.tvAgreementDesc.setVisibility(View.GONE);
            }
        }
    }

    private void selectBirthday() {
        // Opens on the stored birthday, or on today when none is set.
        Calendar initDate = null == this.userMetaData.birth ? Calendar.getInstance() : this.userMetaData.birth;
        showDatePicker(initDate, true, date -> {
            // A date later than the device's current time is ignored, leaving the previous
            // birthday and text in place.
            if (Calendar.getInstance().before(date)) return;

            this.userMetaData.birth = date;
            this.tvBirth.setText(DiaryUtils.makeLongDateOnlyString(date));
            this.btnClearBirth.setVisibility(View.VISIBLE);
        });
    }

    private void selectGender() {
        List<SelectDialogFragment.SimpleItem> items = new ArrayList<>();
        items.add(new SelectDialogFragment.SimpleItem("female", getString(R.string.meta_value_gender_female)));
        items.add(new SelectDialogFragment.SimpleItem("male", getString(R.string.meta_value_gender_male)));
        items.add(new SelectDialogFragment.SimpleItem("none", getString(R.string.meta_value_gender_none)));

        // Only the current key is set here, to carry the present selection into the dialog; it is
        // null when nothing has been chosen.
        SelectDialogFragment.SimpleItem item = new SelectDialogFragment.SimpleItem(this.userMetaData.gender, null);

        showSelectDialogNoTitle(items, item, true, (pos, item1) -> {
            // A result that is not a SimpleItem is ignored; otherwise its key is stored and its
            // localized label displayed.
            if (item1 instanceof SelectDialogFragment.SimpleItem) {
                this.userMetaData.gender = ((SelectDialogFragment.SimpleItem) item1).getKey();
                this.tvGender.setText(((SelectDialogFragment.SimpleItem) item1).getValue());
                this.btnClearGender.setVisibility(View.VISIBLE);
            }
        });
    }

    private void uploadUserMeta() {
        // Missing values are checked before the agreement, so a user with both problems sees the
        // fill-in message first.
        if (this.userMetaData.checkMissingValue()) {
            showToastBottom(R.string.toast_message_fully_input_information);
        } else if (!this.ctvAgreement.isChecked()) {
            showToastBottom(R.string.toast_message_agree_provision);
        } else {
            DiaryUserVo diaryUser = FBCommon.getCurrentDiaryUser();
            // Without a current user the tap does nothing.
            if (null != diaryUser) {
                // The values are written into the current user object before the update call,
                // which then sends that object.
                diaryUser.setBirthCalendar(this.userMetaData.birth);
                diaryUser.setGender(this.userMetaData.gender);
                diaryUser.setLocation(this.userMetaData.location);

                DBUtils.getUserHelper().updateUserMetaInformation(diaryUser, new OnCompletionCallback() {
                    @Override
                    public void onTaskSuccess(DatabaseReference databaseReference) {
                        // Only a successful write closes the screen. On an exception the base
                        // handling runs, a database error toast appears and the form stays open
                        // for another try.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onException(Exception e) {
                        super.onException(e);
                        showDatabaseErrorToast();
                    }
                });
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "appstart_welcomeboard3";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A canceled location pick matches the request code but falls to the else branch and goes
        // to the superclass; a null parse result leaves the current location unchanged.
        if (REQUEST_CODE_SELECT_LOCATION == requestCode && RESULT_OK == resultCode) {
            LocationVo locationVo = AppstartUserLocationActivity.parse(data);
            if (null != locationVo) {
                this.userMetaData.location = locationVo;
                this.tvLocation.setText(locationVo.getName());
                this.btnClearLocation.setVisibility(View.VISIBLE);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
