/*
 * Runs the notification settings screen. onCreate opens the "alarm_setting" preferences and an
 * AlarmUtil, then initLayout finds the views, initState copies the stored values into them, and
 * setListener attaches handlers last. Each later change is written to preferences or
 * PreferenceUtils.APP_SETTINGS at once. Changes to the reminder controls also schedule or cancel
 * alarms through AlarmUtil. When the activity is destroyed, the four per-category checkbox values
 * are turned into deny flags on the signed-in user's PushVo and saved through DBUtils.
 */
package kr.co.tordetor.threelinediary.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.remind.AlarmUtil;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.user.PushVo;

public class AlarmSettingActivity extends TLDBaseActivity {
    private ImageView ivBackBtn;

    private SwitchCompat swPushOfficial;
    private SwitchCompat swPushSecondary;

    private SwitchCompat swAlarmRemind;
    private TextView tvForweekTime;
    private SwitchCompat swForweekOnOff;
    private ToggleButton tvForweekItemMon;
    private ToggleButton tvForweekItemTue;
    private ToggleButton tvForweekItemWed;
    private ToggleButton tvForweekItemThu;
    private ToggleButton tvForweekItemFri;
    private ToggleButton tvForweekItemSat;
    private ToggleButton tvForweekItemSun;
    private EditText etForweekCustomMsg;
    private View btnForweekCustomMsgDone;

    private CheckBox cbAlarmOnOff;
    private CheckBox cbLeaveCommentOnOff;
    private CheckBox cbLikePageOnOff;
    private CheckBox cbScrapPageOnOff;
    private CheckBox cbSubscribeOnOff;

    private SharedPreferences preferences;
    private AlarmUtil alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);

        // This must be assigned before initLayout runs, because updateForweekTimeView and
        // initState both read from it during layout setup.
        preferences = getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);
        alarm = AlarmUtil.make(this);

        initLayout();
    }

    @Override
    protected void onDestroy() {
        // push 수신 설정 정보를 사용자 정보에 저장
        if (FBCommon.getCurrentDiaryUser() != null) {
            PushVo push = FBCommon.getCurrentDiaryUser().getPush();
            // Each deny flag is the negation of its checkbox preference, which defaults to true. A
            // category the user never touched therefore reads as allowed and is sent as deny =
            // false. This block is skipped when there is no current diary user, so nothing is sent
            // for a signed-out session.
            push.setDenyComment(!preferences.getBoolean("alarm_leave_comment", true));
            push.setDenyLike(!preferences.getBoolean("alarm_like_page", true));
            push.setDenyScrap(!preferences.getBoolean("alarm_scrap_page", true));
            push.setDenySubscribe(!preferences.getBoolean("alarm_subscribe", true));
            DBUtils.getUserHelper().updatePush(FBCommon.getCurrentUserId(), push);
        }
        super.onDestroy();
    }

    private void initLayout() {
        ivBackBtn = findViewById(R.id.imageview_alarm_setting_back_btn);

        // push setting
        swPushOfficial = findViewById(R.id.switch_alarm_setting_push_official_willim);
        swPushSecondary = findViewById(R.id.switch_alarm_setting_push_secondary_willim);

        // alarm option setting
        swAlarmRemind = findViewById(R.id.switch_alarm_setting_alarm_remind);
        tvForweekTime = findViewById(R.id.switch_alarm_setting_tv_remind_forweek);
        // The label is filled as soon as its view is found. It reads the stored time directly and
        // does not depend on any switch state.
        updateForweekTimeView();
        swForweekOnOff = findViewById(R.id.switch_alarm_setting_sw_remind_forweek);
        tvForweekItemMon = findViewById(R.id.alarm_setting_forweek_item_mon);
        tvForweekItemTue = findViewById(R.id.alarm_setting_forweek_item_tue);
        tvForweekItemWed = findViewById(R.id.alarm_setting_forweek_item_wed);
        tvForweekItemThu = findViewById(R.id.alarm_setting_forweek_item_thu);
        tvForweekItemFri = findViewById(R.id.alarm_setting_forweek_item_fri);
        tvForweekItemSat = findViewById(R.id.alarm_setting_forweek_item_sat);
        tvForweekItemSun = findViewById(R.id.alarm_setting_forweek_item_sun);
        etForweekCustomMsg = findViewById(R.id.edittext_alarm_setting_forweek_custom_message);
        btnForweekCustomMsgDone = findViewById(R.id.button_alarm_setting_forweek_custom_message_done);

        // 알람 설정
        cbAlarmOnOff = findViewById(R.id.checkbox_alarm_setting_alarm_on_off);
        cbLeaveCommentOnOff = findViewById(R.id.checkbox_alarm_setting_leave_comment_on_off);
        cbLikePageOnOff = findViewById(R.id.checkbox_alarm_setting_like_page_on_off);
        cbScrapPageOnOff = findViewById(R.id.checkbox_alarm_setting_scrap_page_on_off);
        cbSubscribeOnOff = findViewById(R.id.checkbox_alarm_setting_subscribe_on_off);

        setSystemFont(findViewById(R.id.activity_root));

        // initState runs before setListener on purpose. Calling setChecked before any listener is
        // attached restores the UI without writing preferences back or rescheduling alarms.
        initState();
        setListener();
    }

    private void initState() {
        // init push switches
        swPushOfficial.setChecked(PreferenceUtils.APP_SETTINGS.isPushAllowed("OfficialWillim"));
        swPushSecondary.setChecked(PreferenceUtils.APP_SETTINGS.isPushAllowed("SecondaryWillim"));
        swAlarmRemind.setChecked(PreferenceUtils.APP_SETTINGS.isPushAllowed("retain_3days_message_index"));

        // enable / disable views
        swForweekOnOff.setChecked(preferences.getBoolean("remind_forweek", false));
        tvForweekItemMon.setEnabled(swForweekOnOff.isChecked());
        tvForweekItemTue.setEnabled(swForweekOnOff.isChecked());
        tvForweekItemWed.setEnabled(swForweekOnOff.isChecked());
        tvForweekItemThu.setEnabled(swForweekOnOff.isChecked());
        tvForweekItemFri.setEnabled(swForweekOnOff.isChecked());
        tvForweekItemSat.setEnabled(swForweekOnOff.isChecked());
        tvForweekItemSun.setEnabled(swForweekOnOff.isChecked());
        etForweekCustomMsg.setEnabled(swForweekOnOff.isChecked());

        tvForweekItemMon.setChecked(preferences.getBoolean("remind_forweek_mon", false));
        tvForweekItemTue.setChecked(preferences.getBoolean("remind_forweek_tue", false));
        tvForweekItemWed.setChecked(preferences.getBoolean("remind_forweek_wed", false));
        tvForweekItemThu.setChecked(preferences.getBoolean("remind_forweek_thu", false));
        tvForweekItemFri.setChecked(preferences.getBoolean("remind_forweek_fri", false));
        tvForweekItemSat.setChecked(preferences.getBoolean("remind_forweek_sat", false));
        tvForweekItemSun.setChecked(preferences.getBoolean("remind_forweek_sun", false));

        // 알람 설정
        cbLeaveCommentOnOff.setChecked(preferences.getBoolean("alarm_leave_comment", true));
        cbLikePageOnOff.setChecked(preferences.getBoolean("alarm_like_page", true));
        cbScrapPageOnOff.setChecked(preferences.getBoolean("alarm_scrap_page", true));
        cbSubscribeOnOff.setChecked(preferences.getBoolean("alarm_subscribe", true));
        etForweekCustomMsg.setText(preferences.getString("remind_forweek_custom_message", ""));
        // Restoring this master box does not run toggleAlarmOnOff, because listeners are not
        // attached yet. The four category boxes above keep their own stored values here.
        cbAlarmOnOff.setChecked(preferences.getBoolean("alarm", true));
    }

    private void setListener() {
        ivBackBtn.setOnClickListener(v -> onBackPressed());

        swPushOfficial.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceUtils.APP_SETTINGS.setPushAllowed("OfficialWillim", isChecked));
        swPushSecondary.setOnCheckedChangeListener((buttonView, isChecked) -> PreferenceUtils.APP_SETTINGS.setPushAllowed("SecondaryWillim", isChecked));

        // The new value is stored in APP_SETTINGS before updateRetainAlarms is called, so the
        // refresh happens after the setting has changed.
        swAlarmRemind.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtils.APP_SETTINGS.setPushAllowed("retain_3days_message_index", isChecked);
            alarm.updateRetainAlarms();
        });
        swForweekOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> toggleForweekOnOff(isChecked));
        // The picker opens at the stored time, defaulting to 22:00, and uses 24-hour mode. On
        // confirm, hour and minute are saved together, the label is redrawn, and the alarms are
        // refreshed with the remind switch's current state.
        tvForweekTime.setOnClickListener(v -> new TimePickerDialog(this, (view, hourOfDay, minute) -> {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("remind_forweek_time_hour", hourOfDay);
            editor.putInt("remind_forweek_time_minute", minute);
            editor.apply();
            updateForweekTimeView();

            AlarmUtil.make(this).updateAlarms(swAlarmRemind.isChecked());
        }, preferences.getInt("remind_forweek_time_hour", 22), preferences.getInt("remind_forweek_time_minute", 0), true).show());
        // 요일별 알람 id
        tvForweekItemMon.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_mon", isChecked);
            updateRepeatForWeek(4, isChecked);
        });
        tvForweekItemTue.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_tue", isChecked);
            updateRepeatForWeek(5, isChecked);
        });
        tvForweekItemWed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_wed", isChecked);
            updateRepeatForWeek(6, isChecked);
        });
        tvForweekItemThu.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_thu", isChecked);
            updateRepeatForWeek(7, isChecked);
        });
        tvForweekItemFri.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_fri", isChecked);
            updateRepeatForWeek(8, isChecked);
        });
        tvForweekItemSat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_sat", isChecked);
            updateRepeatForWeek(9, isChecked);
        });
        tvForweekItemSun.setOnCheckedChangeListener((buttonView, isChecked) -> {
            updatePreferenceBoolean("remind_forweek_sun", isChecked);
            updateRepeatForWeek(3, isChecked);
        });
        // IME "done" is routed through the done button's click, so the keyboard and the button
        // share one save path. Returning true consumes that action. Any other action returns false
        // and gets default handling.
        etForweekCustomMsg.setOnEditorActionListener((v, actionId, event) -> {
            boolean result = false;
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                TLog.d("onEditorAction - DONE");
                btnForweekCustomMsgDone.performClick();
                result = true;
            }
            return result;
        });
        // The custom message is stored only here, by the button or IME done. Text typed without
        // confirming is not saved. Focus is cleared and the keyboard hidden after saving.
        btnForweekCustomMsgDone.setOnClickListener(view -> {
            updatePreferenceCustomMessage(etForweekCustomMsg.getText().toString());
            etForweekCustomMsg.clearFocus();
            hideKeyboard(view);
        });

        // 알람 설정
        cbAlarmOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> toggleAlarmOnOff(isChecked));
        cbLeaveCommentOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> updatePreferenceBoolean("alarm_leave_comment", isChecked));
        cbLikePageOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> updatePreferenceBoolean("alarm_like_page", isChecked));
        cbScrapPageOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> updatePreferenceBoolean("alarm_scrap_page", isChecked));
        cbSubscribeOnOff.setOnCheckedChangeListener((buttonView, isChecked) -> updatePreferenceBoolean("alarm_subscribe", isChecked));
    }

    private void updateForweekTimeView() {
        // The hour and minute are formatted into the remind_setting_time resource and rendered as
        // HTML. It uses the same 22 and 0 defaults as the picker, so the label and picker agree
        // when nothing is stored.
        DiaryUtils.applyHtmlStyleTextView(tvForweekTime, getString(R.string.remind_setting_time, preferences.getInt("remind_forweek_time_hour", 22), preferences.getInt("remind_forweek_time_minute", 0)));
    }

    /**
     * Stores the master flag, then sets all four category boxes to the same value. Because their
     * listeners are attached, each setChecked that changes a box also writes that box's
     * preference. For example, turning this off writes false to all four keys, and the next
     * onDestroy sends deny = true for every category. Turning it back on re-checks all four,
     * replacing any earlier per-category choice. The boxes are disabled while off.
     */
    private void toggleAlarmOnOff(boolean isChecked) {
        // preferences change
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("alarm", isChecked);
        editor.apply();

        // ui change
        cbLeaveCommentOnOff.setChecked(isChecked);
        cbLikePageOnOff.setChecked(isChecked);
        cbScrapPageOnOff.setChecked(isChecked);
        cbSubscribeOnOff.setChecked(isChecked);

        cbLeaveCommentOnOff.setEnabled(isChecked);
        cbLikePageOnOff.setEnabled(isChecked);
        cbScrapPageOnOff.setEnabled(isChecked);
        cbSubscribeOnOff.setEnabled(isChecked);
    }

    /**
     * Setting each day toggle here fires its listener when the state actually changes. Switching
     * on therefore stores and schedules every day that was unchecked. Switching off stores false
     * and cancels every day that was checked. The time label and message field are enabled or
     * disabled along with the days.
     */
    private void toggleForweekOnOff(boolean isChecked) {
        // preferences change
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("remind_forweek", isChecked);
        editor.apply();

        // ui change
        tvForweekItemMon.setChecked(isChecked);
        tvForweekItemTue.setChecked(isChecked);
        tvForweekItemWed.setChecked(isChecked);
        tvForweekItemThu.setChecked(isChecked);
        tvForweekItemFri.setChecked(isChecked);
        tvForweekItemSat.setChecked(isChecked);
        tvForweekItemSun.setChecked(isChecked);

        tvForweekItemMon.setEnabled(isChecked);
        tvForweekItemTue.setEnabled(isChecked);
        tvForweekItemWed.setEnabled(isChecked);
        tvForweekItemThu.setEnabled(isChecked);
        tvForweekItemFri.setEnabled(isChecked);
        tvForweekItemSat.setEnabled(isChecked);
        tvForweekItemSun.setEnabled(isChecked);

        tvForweekTime.setEnabled(isChecked);
        etForweekCustomMsg.setEnabled(isChecked);
    }

    private void updatePreferenceBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * The alarm field is normally set in onCreate. It is recreated here if it is null, so the call
     * below always has an AlarmUtil. A checked day schedules its repeat alarm and an unchecked day
     * cancels it, using the same number.
     */
    private void updateRepeatForWeek(int dayOfWeek, boolean isChecked) {
        if (alarm == null) {
            alarm = AlarmUtil.make(this);
        }

        if (isChecked) {
            alarm.updateRepeatForWeek(dayOfWeek);
        } else {
            alarm.cancelAlarm(dayOfWeek);
        }
    }

    private void updatePreferenceCustomMessage(String msg) {
        preferences.edit().putString("remind_forweek_custom_message", msg).apply();
    }

    @Override
    protected String getScreenName() {
        return "setting_notification";
    }
}
