/*
 * Runs the app's main tabbed screen. Each tab view in the bottom bar swaps a fragment into one
 * container, and the first tab comes from the launch intent's alarm extras or else from a stored
 * home setting. On create it also checks for popup notices, reads any dynamic link on the launch
 * intent, reschedules reminders and records the first launch time. A Timer started in onResume and
 * cancelled in onPause calls tick on the visible fragment every four seconds when that fragment is
 * a TimerTicker. Back first returns to the single-diaries tab, then asks that fragment whether to
 * exit, and then shows an exit overlay at most once every three days.
 */
package kr.co.tordetor.threelinediary;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.tordetor.threelinediary.common.TLDBaseActivity;
import kr.co.tordetor.threelinediary.common.callback.MultipleItemCallback;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.firebase.message.CloudMessageHelper;
import kr.co.tordetor.threelinediary.common.remind.AlarmUtil;
import kr.co.tordetor.threelinediary.common.utils.BadgeUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;
import kr.co.tordetor.threelinediary.common.vo.PageVo;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.pref.PopupNoticeVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;
import kr.co.tordetor.threelinediary.login.JoinOAuthActivity;
import kr.co.tordetor.threelinediary.setting.LaboratoryActivity;
import kr.co.tordetor.threelinediary.tabs.AlarmFragment;
import kr.co.tordetor.threelinediary.tabs.DiarySharedFragment;
import kr.co.tordetor.threelinediary.tabs.DiarySingleFragment;
import kr.co.tordetor.threelinediary.tabs.MyFragment;
import kr.co.tordetor.threelinediary.tabs.TimerTicker;
import kr.co.tordetor.threelinediary.tabs.write.EditPageActivity;

public class MainActivity extends TLDBaseActivity {

    /**
     * Request code for the write tab; onActivityResult matches it to open the page that was just
     * written.
     */
    private static final int REQUEST_CODE_WRITE_NEW_PAGE = 5000;
    private static final int REQUEST_SETTING = 5001;

    /**
     * Three days in milliseconds: 3 * 24 * 60 * 60 * 1000 = 259,200,000. Used as the minimum gap
     * between exit overlays.
     */
    private static final long TIMESTAMP_DELTA_3DAYS = 3L * 24 * 60 * 60 * 1000;

    @Override
    protected String getScreenName() {
        return null;
    }


    /**
     * Navigation targets for setCurrentTab. TIMELINE and SUBSCRIBE pick the same tab view but pass
     * 0 or 1 to the fragment's newInstance. WRITE_NEW_PAGE has no fragment of its own.
     */
    private enum TAB_PAGE {
        SINGLE_DIARIES_TIMELINE,
        SINGLE_DIARIES_SUBSCRIBE,
        SHARED_DIARIES_TIMELINE,
        SHARED_DIARIES_SUBSCRIBE,
        WRITE_NEW_PAGE,
        ALARMS,
        MY_DIARIES,
    }

    /**
     * With a signed-in user this shows an alert whose confirm opens JoinOAuthActivity and finishes
     * this screen. Without one it falls back to the database error dialog.
     */
    public void handleInvalidUserInfo() {
        if (mFirebaseUser != null) {
            showMessageAlertDialog(R.string.error_msg_input_user_info,
                    (dialog, which) -> {
                        callActivity(JoinOAuthActivity.class);
                        finish();
                    });
        } else {
            showDatabaseErrorAlertDialog();
        }
    }

    private View tabSingleDiaries;
    private View tabSharedDiaries;
    private View tabWriteNewPage;
    private View tabAlarms;
    private ImageView ivAlarmIcon;
    private View tabMyDiaries;
    /**
     * The selected tab view. setCurrentTab clears its selected state before switching and sets it
     * on the new tab afterwards, and onBackPressed reads that state.
     */
    private View currentTab;

    /**
     * The alarm and my fragments are created once and reused. The single and shared fragments are
     * rebuilt on every selection.
     */
    private AlarmFragment mFragmentAlarm;
    private DiarySingleFragment mFragmentSingle;
    private DiarySharedFragment mFragmentShared;
    private MyFragment mFragmentMy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animations suppress the window transition when this screen opens.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_main);
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.ARGB_8888);

        // Must run before setCurrentTab, which reads the tab view fields this fills in.
        initLayout();

        Intent intent = getIntent();
        String aid = intent.getStringExtra("aid");
        TAB_PAGE homeTab;


        // Open the alarm tab when launched from an alarm or with an alarm id not handled yet
        SharedPreferences prefsAlarm = getSharedPreferences("alarm_setting", MODE_PRIVATE);
        // An alarm id opens the alarm tab only when it differs from the last one stored. For
        // example, stored "a1" and intent "a1" with no alarm flag goes to the home tab, while
        // intent "a2" opens alarms and stores "a2" so the same intent won't reopen it.
        if (intent.getBooleanExtra("alarm", false) || (!DiaryUtils.isEmpty(aid) && !aid.equals(prefsAlarm.getString("aid", null)))) {
            prefsAlarm.edit().putString("aid", aid).apply();
            homeTab = TAB_PAGE.ALARMS;
            // Creating the fragment here means setCurrentTab's null check reuses this instance,
            // which still holds the pending alarm item.
            if (mFragmentAlarm == null) {
                mFragmentAlarm = new AlarmFragment();
            }
            mFragmentAlarm.setPendingAlarmItem(aid);
        } else {
            homeTab = TAB_PAGE.SINGLE_DIARIES_TIMELINE;
            // Stored home setting: 1 single subscribe, 2 my diaries, 3 shared timeline, 4 shared
            // subscribe. Any other value keeps the single timeline.
            switch (PreferenceUtils.APP_SETTINGS.getHomeBaseSetting(this)) {
                case 1:
                    homeTab = TAB_PAGE.SINGLE_DIARIES_SUBSCRIBE;
                    break;
                case 2:
                    homeTab = TAB_PAGE.MY_DIARIES;
                    break;
                case 3:
                    homeTab = TAB_PAGE.SHARED_DIARIES_TIMELINE;
                    break;
                case 4:
                    homeTab = TAB_PAGE.SHARED_DIARIES_SUBSCRIBE;
                    break;
            }
        }

        setCurrentTab(homeTab);

        // Each notice item is handed to showPopupNotice, which decides whether it is due. The
        // count callback is ignored.
        DBUtils.getPreferenceHelper().checkPopupNotice(new MultipleItemCallback<PopupNoticeVo>() {
            @Override
            public void addItem(PopupNoticeVo item) {
                showPopupNotice(item);
            }

            @Override
            public void size(long count) {

            }
        });

        // Reads a dynamic link from the launch intent. A successful result with null data just
        // means there is no link.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, (pendingDynamicLinkData) -> {

                    if (pendingDynamicLinkData == null) {
                        TLog.d("DynamicLinks", "No have dynamic link");
                        return;
                    }

                    Uri deepLink = pendingDynamicLinkData.getLink();
                    TLog.d("DynamicLinks", "deepLink: " + deepLink);

                    openDynamicLink(deepLink);
                })
                .addOnFailureListener(this, (e) -> TLog.e("getDynamicLink:onFailure", e));

        updateReminder();

        // A missing value reads as -1, which marks a first launch. The timestamp is written once
        // and later starts keep it.
        SharedPreferences sharedPreferences = getSharedPreferences("appstart_onboard", MODE_PRIVATE);
        if (0 > sharedPreferences.getLong("appstart_onboard", -1L)) {
            sharedPreferences.edit()
                    .putLong("appstart_onboard", System.currentTimeMillis())
                    .apply();
        }

    }

    /**
     * Returning true consumes the long press, so the tab's normal click doesn't also fire.
     */
    private boolean onEventLongClick(View v) {
        DiaryUtils.ACTIVITY_NAMES.openActivity(this, "event", "rootCapteen");

        return true;
    }

    private boolean onLaboratoryLongClick(View v) {
        callActivity(LaboratoryActivity.class);
        return true;
    }

    /**
     * The timer restarts on every resume. The alarm tab icon shows its "new" variant while the
     * stored badge count is above zero.
     */
    @Override
    protected void onResume() {
        super.onResume();

        startTimer();

        SharedPreferences sharedPreferences = getSharedPreferences("tld_badge", MODE_PRIVATE);
        if (0 < sharedPreferences.getInt("tld_badge_count", 0)) {
            ivAlarmIcon.setImageResource(R.drawable.icon_alarm_new);
        } else {
            ivAlarmIcon.setImageResource(R.drawable.icon_alarm);
        }
    }

    /**
     * A negative stored timestamp is treated as never dismissed, so the notice shows. Otherwise
     * the notice's isRepeatable decides from the last dismiss time.
     */
    private void showPopupNotice(PopupNoticeVo noticeVo) {
        long timestamp = PreferenceUtils.NOTICE_POPUP.getPrefPopupValue(this, noticeVo.getPreferenceKey());
        if (0L > timestamp || noticeVo.isRepeatable(timestamp)) {
            final Intent intent = makeIntent(PopupNoticeActivity.class);
            intent.putExtra(PopupNoticeActivity.EXTRA_KEY_NOTICE_DATA, noticeVo);
            startActivity(intent);
        }
    }

    /**
     * A second back press while the overlay is visible finishes the screen. Otherwise the overlay
     * shows only if more than three days have passed since it was last shown. For example, last
     * shown at T, pressed at T+2 days, the screen finishes; pressed at T+4 days, the overlay
     * appears and now is saved.
     */
    private void showPopupExit201704() {
        View view = findViewById(R.id.layout_evaluate_201704);

        if (View.VISIBLE == view.getVisibility()) {
            finish();
        }

        long timestamp = ServerTime.currentTimeMillis();
        long saveTimestamp = PreferenceUtils.NOTICE_POPUP.getPrefPopupValue(this, "exit_popup_201704_timestamp");
        if (saveTimestamp + TIMESTAMP_DELTA_3DAYS < timestamp) {
            view.setVisibility(View.VISIBLE);
            // A click listener makes the overlay clickable, so taps land on it rather than on the
            // content behind it.
            view.setOnClickListener((v) -> {
                TLog.d("layout_evaluate_201704 CLICK!!!");
            });
            findViewById(R.id.layout_evaluate_button).setOnClickListener((v) -> {
                Uri uri = Uri.parse("market://details?id=kr.co.tordetor.threelinediary");
                // Opens the store details page for this app, then leaves the main screen.
                callViewActivity(uri);
                finish();
            });
            PreferenceUtils.NOTICE_POPUP.setPrefPopupValue(this, "exit_popup_201704_timestamp", timestamp);
        } else {
            finish();
        }
    }

    /**
     * Every finish path here, including the exit overlay and the invalid-user dialog, releases
     * DBUtils before the activity closes.
     */
    @Override
    public void finish() {
        DBUtils.release(false);
        super.finish();
    }

    /**
     * One-time reset. While the marker key is absent, the whole "alarm_setting" file is cleared,
     * which also drops the "aid" that onCreate saved just before this call. The marker is then
     * written so the reset won't repeat. Alarms are rescheduled on every create.
     */
    private void updateReminder() {
        SharedPreferences sharedPreferences = getSharedPreferences("alarm_setting", MODE_PRIVATE);
        if (0 > sharedPreferences.getLong("reset_remind_forweek_171214", -1)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.clear();
            editor.putLong("reset_remind_forweek_171214", ServerTime.currentTimeMillis());
            editor.apply();
        }

        AlarmUtil alarmUtil = AlarmUtil.make(this);
        alarmUtil.updateAlarms(true);
    }

    private void initLayout() {
        tabSingleDiaries = findViewById(R.id.act_main_tab_btn_single_diaries);
        tabSharedDiaries = findViewById(R.id.act_main_tab_btn_shared_diaries);
        tabWriteNewPage = findViewById(R.id.act_main_tab_btn_write);
        tabAlarms = findViewById(R.id.act_main_tab_btn_alarms);
        ivAlarmIcon = (ImageView) findViewById(R.id.act_main_tab_btn_alarms_icon);
        tabMyDiaries = findViewById(R.id.act_main_tab_btn_my_diaries);

        setListener();
    }

    /**
     * The write tab never switches fragments. It opens EditPageActivity for a result instead.
     */
    private void setListener() {
        tabSingleDiaries.setOnClickListener(view -> setCurrentTab(TAB_PAGE.SINGLE_DIARIES_TIMELINE));
        tabSharedDiaries.setOnClickListener(view -> setCurrentTab(TAB_PAGE.SHARED_DIARIES_TIMELINE));
        tabWriteNewPage.setOnClickListener(view -> callActivityForResult(EditPageActivity.class, REQUEST_CODE_WRITE_NEW_PAGE));
        tabAlarms.setOnClickListener(view -> setCurrentTab(TAB_PAGE.ALARMS));
        tabMyDiaries.setOnClickListener(view -> setCurrentTab(TAB_PAGE.MY_DIARIES));
        tabSharedDiaries.setOnLongClickListener(this::onEventLongClick);
        tabMyDiaries.setOnLongClickListener(this::onLaboratoryLongClick);
    }

    /**
     * For WRITE_NEW_PAGE no branch changes currentTab, so the same tab is deselected and then
     * reselected, and the visible fragment stays as it was.
     */
    private void setCurrentTab(TAB_PAGE page) {
        if (currentTab != null) {
            currentTab.setSelected(false);
        }

        switch (page) {
            case SINGLE_DIARIES_TIMELINE:
                mFragmentSingle = DiarySingleFragment.newInstance(0);
                currentTab = tabSingleDiaries;
                switchFragment(mFragmentSingle);
                break;

            case SINGLE_DIARIES_SUBSCRIBE:
                mFragmentSingle = DiarySingleFragment.newInstance(1);
                currentTab = tabSingleDiaries;
                switchFragment(mFragmentSingle);
                break;

            case SHARED_DIARIES_TIMELINE:
                mFragmentShared = DiarySharedFragment.newInstance(0);
                currentTab = tabSharedDiaries;
                switchFragment(mFragmentShared);
                break;

            case SHARED_DIARIES_SUBSCRIBE:
                mFragmentShared = DiarySharedFragment.newInstance(1);
                currentTab = tabSharedDiaries;
                switchFragment(mFragmentShared);
                break;

            case WRITE_NEW_PAGE:
                break;

            case ALARMS:
                markScreenName("main_alarms");
                if (mFragmentAlarm == null) {
                    mFragmentAlarm = new AlarmFragment();
                }
                // Opening the alarm tab clears the pending notification and badge.
                clearNotification();
                currentTab = tabAlarms;
                switchFragment(mFragmentAlarm);
                break;

            case MY_DIARIES:
                markScreenName("main_my");
                if (mFragmentMy == null) {
                    mFragmentMy = new MyFragment();
                }
                currentTab = tabMyDiaries;
                // Loads the single diaries before the fragment is attached, on new and reused
                // instances alike.
                mFragmentMy.loadSingleDiaries();
                switchFragment(mFragmentMy);
                break;
        }

        if (currentTab != null) {
            currentTab.setSelected(true);
        }
    }

    private void switchFragment(Fragment fragment) {
        TLog.d("-FRAGMENT-", fragment.getClass().getSimpleName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container held. commit runs asynchronously, so
        // getCurrentFragment may briefly return the previous fragment.
        fragmentTransaction.replace(R.id.act_main_fragment, fragment);
        fragmentTransaction.commit();
    }

    private Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Called from the timer task on the Timer's background thread, not the UI thread.
        return fragmentManager.findFragmentById(R.id.act_main_fragment);
    }

    /**
     * Resets the alarm icon, cancels notification id 0 and sets the launcher badge count to zero.
     */
    private void clearNotification() {
        ivAlarmIcon.setImageResource(R.drawable.icon_alarm);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(0);
        }

        BadgeUtils.updateBadgeCount(this, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. Everything is still passed to super
        // so fragments receive their results.
        if (data != null && RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_WRITE_NEW_PAGE:
                    DiaryBookVo diary = (DiaryBookVo) data.getSerializableExtra("result_extra_key_object_diary");
                    PageVo pageVo = (PageVo) data.getSerializableExtra("result_extra_key_object_page");
                    // Both the diary and the page must be present. The new page is then opened in
                    // DiaryActivity and a cloud message announces it.
                    if (diary != null && pageVo != null) {
                        startActivity(DiaryActivity.makePageIntent(this, diary, pageVo));
                        CloudMessageHelper.sendDiaryPageAdded(diary, pageVo);
                    }
                    break;
                case REQUEST_SETTING:
                    if (data.getBooleanExtra("edit_profile", false)) {
                        mFragmentMy.getUserInfo();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super is never called, so back never closes the screen directly. Any tab other than single
     * diaries returns to its timeline, and the single fragment's requestExit must agree before the
     * exit overlay runs.
     */
    @Override
    public void onBackPressed() {

        if (!tabSingleDiaries.isSelected()) {
            setCurrentTab(TAB_PAGE.SINGLE_DIARIES_TIMELINE);
        } else if (mFragmentSingle.requestExit()) {
            showPopupExit201704();
        }
    }

    @Override
    public void onPause() {
        stopTimer();
        super.onPause();
    }

    private TimerTask mTimerTask;
    /**
     * Four seconds. The first tick comes one term after resume and the rest follow at the same
     * interval.
     */
    private final long TIMER_TERM = 4 * 1000;
    /**
     * One Timer and its thread serve the whole activity lifetime. Only its tasks are cancelled and
     * replaced.
     */
    private final Timer mTimer = new Timer();
    private void stopTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    private void startTimer() {
        // Cancelling first keeps repeated resumes from stacking tasks, and purge drops cancelled
        // tasks from the queue. A TimerTask can't be scheduled twice, so a new one is built each
        // time.
        stopTimer();
        mTimer.purge();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                Fragment fragment = getCurrentFragment();
                // Only fragments that implement TimerTicker receive ticks. tick runs on the timer
                // thread.
                if (fragment instanceof TimerTicker) {
                    ((TimerTicker)fragment).tick();
                }
            }
        };

        mTimer.schedule(mTimerTask, TIMER_TERM, TIMER_TERM);
    }
}
