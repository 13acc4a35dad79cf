/*
 * Lets the user choose which page the diary resumes at, stored as an integer through
 * PreferenceUtils.APP_SETTINGS. onCreate reads the stored value and checks the matching radio
 * button. Each of the four row containers handles its own taps. A tap unchecks the other three
 * buttons, checks its own and saves that row's code. On the next visit that saved code selects the
 * same button.
 */
package kr.co.tordetor.threelinediary.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;

public class ResumePageSettingActivity extends TLDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_resumepage);
        ImageView backButton = findViewById(R.id.resume_page_iv_back_btn);
        TextView tvTitle = findViewById(R.id.resume_page_tv_title);

        View popupContainer = findViewById(R.id.resume_page_layout_popup);
        View alwaysLastContainer = findViewById(R.id.resume_page_layout_always_last);
        View alwaysFirstContainer = findViewById(R.id.resume_page_layout_always_first);
        View alwaysResumeContainer = findViewById(R.id.resume_page_layout_always_resume);

        TextView tvPopupItem = findViewById(R.id.resume_page_textview_popup);
        RadioButton rbPopupItem = findViewById(R.id.resume_page_rb_item_popup);

        TextView tvAlwaysLast = findViewById(R.id.resume_page_textview_always_last);
        RadioButton rbAlwaysLast = findViewById(R.id.resume_page_rb_item_always_last);

        TextView tvAlwaysFirst = findViewById(R.id.resume_page_textview_always_first);
        RadioButton rbAlwaysFirst = findViewById(R.id.resume_page_rb_item_always_first);

        TextView tvAlwaysResume = findViewById(R.id.resume_page_textview_always_resume);
        RadioButton rbAlwaysResume = findViewById(R.id.resume_page_rb_item_always_resume);


        setSystemFont(tvTitle, tvPopupItem, tvAlwaysLast, tvAlwaysFirst, tvAlwaysResume);
        backButton.setOnClickListener(v -> onBackPressed());

        // 0: popup, 1: always last, 2: always first, 3: always resume
        switch (PreferenceUtils.APP_SETTINGS.getResumePageSetting(this)) {
            // A stored value outside 0 to 3 matches no case, so no button is checked until the
            // user taps a row.
            case 0:
                rbPopupItem.setChecked(true);
                break;

            case 1:
                rbAlwaysLast.setChecked(true);
                break;

            case 2:
                rbAlwaysFirst.setChecked(true);
                break;

            case 3:
                rbAlwaysResume.setChecked(true);
                break;
        }

        // Taps are handled on the whole row, not on the radio button, and the other three buttons
        // are unchecked by hand, so exactly one stays marked after any row tap.
        popupContainer.setOnClickListener(v -> {
            rbAlwaysLast.setChecked(false);
            rbAlwaysFirst.setChecked(false);
            rbAlwaysResume.setChecked(false);
            rbPopupItem.setChecked(true);

            // The preference is written right away on tap, with no confirm step, and the setting
            // takes effect immediately.
            PreferenceUtils.APP_SETTINGS.setResumePageSetting(this, 0);
        });

        alwaysLastContainer.setOnClickListener(v -> {
            rbPopupItem.setChecked(false);
            rbAlwaysFirst.setChecked(false);
            rbAlwaysResume.setChecked(false);
            rbAlwaysLast.setChecked(true);

            // Code 1 is saved for the always-last row; reopening the screen then checks
            // rbAlwaysLast through the switch above.
            PreferenceUtils.APP_SETTINGS.setResumePageSetting(this, 1);
        });

        alwaysFirstContainer.setOnClickListener(v -> {
            rbPopupItem.setChecked(false);
            rbAlwaysLast.setChecked(false);
            rbAlwaysResume.setChecked(false);
            rbAlwaysFirst.setChecked(true);

            // Tapping the always-first row stores 2, so the next onCreate reaches case 2 and
            // checks rbAlwaysFirst.
            PreferenceUtils.APP_SETTINGS.setResumePageSetting(this, 2);
        });

        alwaysResumeContainer.setOnClickListener(v -> {
            rbPopupItem.setChecked(false);
            rbAlwaysLast.setChecked(false);
            rbAlwaysFirst.setChecked(false);
            rbAlwaysResume.setChecked(true);

            // Code 3 is saved for the always-resume row, the last of the four codes the switch
            // above reads back.
            PreferenceUtils.APP_SETTINGS.setResumePageSetting(this, 3);
        });
    }

    @Override
    protected String getScreenName() {
        return "setting_page_reading_order";
    }
}
