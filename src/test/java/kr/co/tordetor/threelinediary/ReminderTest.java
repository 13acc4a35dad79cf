/*
 * Robolectric tests of the reminder settings. Each test signs up a user, opens the alarm settings
 * screen through the settings screen, and drives its switches, toggles or time picker. The tests
 * then check the alarms held by AlarmManager's shadow, each found by its PendingIntent request
 * code. The fire helper replays a due alarm end to end, from AlarmReceiver through the job it
 * queues to the notification AlarmJobIntentService posts. App settings and JobIntentService's
 * cached enqueuers are process-wide, so both are cleared before and after every test to keep the
 * order of tests from mattering.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.JobIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.remind.AlarmJobIntentService;
import kr.co.tordetor.threelinediary.common.remind.AlarmReceiver;
import kr.co.tordetor.threelinediary.common.remind.AlarmUtil;
import kr.co.tordetor.threelinediary.setting.AlarmSettingActivity;
import kr.co.tordetor.threelinediary.setting.SettingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Runs both before and after each test: before, to drop what an earlier test class left;
     * after, to keep this class from leaking into the next.
     */
    @Before
    @After
    public void forgetProcessState() throws Exception {
        new SettingsTest().forgetAppSettings();
        // JobIntentService keeps the job scheduler of the first context it saw.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // Clearing the static map makes the next enqueue bind to the current test's application
        // and JobScheduler; otherwise the queued work would go to an earlier scheduler, out of
        // reach of fire's getPendingJob check.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    @Test
    public void weeklyReminderArmsEachChosenDayAtChosenTime() throws Exception {
        AlarmSettingActivity alarms = openAlarmSettings("weekly@example.com");

        ((SwitchCompat) alarms.findViewById(R.id.switch_alarm_setting_sw_remind_forweek)).setChecked(true);
        // The time is picked before Wednesday is unticked, so every remaining day is armed at
        // 07:30.
        pickTime(alarms, 7, 30);
        ((ToggleButton) alarms.findViewById(R.id.alarm_setting_forweek_item_wed)).setChecked(false);

        // The loop assumes the weekday types run in an unbroken range from Sunday to Saturday.
        for (int type = AlarmUtil.ALARM_TYPE_EVERY_SUNDAY; type <= AlarmUtil.ALARM_TYPE_EVERY_SATURDAY; type++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarm(type);
            if (type == AlarmUtil.ALARM_TYPE_EVERY_WEDNESDAY) {
                assertNull(alarm);
            } else {
                // A type maps to its weekday by subtracting 2, so the type equal to
                // Calendar.MONDAY + 2 must fire on a Monday at 07:30 within the coming week.
                assertAt(alarm, type - 2, 7, 30);
            }
        }
        // The label shows the chosen hour and minute through the remind_setting_time format.
        assertEquals(alarms.getString(R.string.remind_setting_time, 7, 30),
                ((TextView) alarms.findViewById(R.id.switch_alarm_setting_tv_remind_forweek)).getText().toString());
    }

    @Test
    public void firedReminderPostsTheDayMessageAndRearms() throws Exception {
        AlarmSettingActivity alarms = openAlarmSettings("fired@example.com");
        ((SwitchCompat) alarms.findViewById(R.id.switch_alarm_setting_sw_remind_forweek)).setChecked(true);

        // No time was picked, so once it has fired, the Monday alarm is armed again at 22:00, the
        // time in force when none is chosen.
        assertEquals(alarms.getString(R.string.reminder_msg_every_monday), fire(alarms, AlarmUtil.ALARM_TYPE_EVERY_MONDAY));
        assertAt(alarm(AlarmUtil.ALARM_TYPE_EVERY_MONDAY), Calendar.MONDAY, 22, 0);
    }

    @Test
    public void customMessageReplacesTheDayMessageOnceDone() throws Exception {
        AlarmSettingActivity alarms = openAlarmSettings("custom@example.com");
        ((SwitchCompat) alarms.findViewById(R.id.switch_alarm_setting_sw_remind_forweek)).setChecked(true);
        EditText message = alarms.findViewById(R.id.edittext_alarm_setting_forweek_custom_message);

        // Text typed but not yet confirmed with done leaves the message unchanged, so Friday still
        // fires with its own day message.
        message.setText("Three lines before bed");
        assertEquals(alarms.getString(R.string.reminder_msg_every_friday), fire(alarms, AlarmUtil.ALARM_TYPE_EVERY_FRIDAY));

        // Pressing done saves the text, and the next firing of the same alarm uses it.
        alarms.findViewById(R.id.button_alarm_setting_forweek_custom_message_done).performClick();
        assertEquals("Three lines before bed", fire(alarms, AlarmUtil.ALARM_TYPE_EVERY_FRIDAY));
    }

    @Test
    public void reminderTimeIsKeptAcrossRestarts() throws Exception {
        AlarmSettingActivity alarms = openAlarmSettings("restart@example.com");
        ((SwitchCompat) alarms.findViewById(R.id.switch_alarm_setting_sw_remind_forweek)).setChecked(true);
        pickTime(alarms, 6, 45);

        // Alarms do not outlive a reboot; the next start arms them again from the settings.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            alarmManager().cancel(alarm.operation);
        }
        // A fresh launch must reach the main screen and, from the saved settings, arm Thursday
        // again at 06:45.
        Activity main = AppStart.launch();

        assertEquals(MainActivity.class, main.getClass());
        assertAt(alarm(AlarmUtil.ALARM_TYPE_EVERY_THURSDAY), Calendar.THURSDAY, 6, 45);
        AlarmSettingActivity again = SettingsTest.open(SettingsTest.openSettings(main), R.id.act_setting_tv_alarm, AlarmSettingActivity.class);
        assertEquals(again.getString(R.string.remind_setting_time, 6, 45),
                ((TextView) again.findViewById(R.id.switch_alarm_setting_tv_remind_forweek)).getText().toString());
    }

    @Test
    public void remindSwitchArmsAndCancelsTheThreeSixNineDayMessages() throws Exception {
        AlarmSettingActivity alarms = openAlarmSettings("retain@example.com");
        // One day in milliseconds, 86,400,000.
        long day = 24L * 60 * 60 * 1000;
        long start = System.currentTimeMillis();
        // Opening the screen arms the three-day alarm, which lies more than two days after the
        // test started.
        assertTrue(alarm(AlarmUtil.ALARM_TYPE_RETAIN_3DAYS).triggerAtTime > start + 2 * day);
        // Successive retain alarms must be three days apart, with an hour of slack either way,
        // enough for a daylight-saving change between them.
        assertEquals(3 * day, alarm(AlarmUtil.ALARM_TYPE_RETAIN_6DAYS).triggerAtTime - alarm(AlarmUtil.ALARM_TYPE_RETAIN_3DAYS).triggerAtTime, 3600000);
        assertEquals(3 * day, alarm(AlarmUtil.ALARM_TYPE_RETAIN_9DAYS).triggerAtTime - alarm(AlarmUtil.ALARM_TYPE_RETAIN_6DAYS).triggerAtTime, 3600000);

        SwitchCompat remind = alarms.findViewById(R.id.switch_alarm_setting_alarm_remind);
        // The remind switch starts checked, which matches the alarms found armed above.
        assertTrue(remind.isChecked());
        // Unchecking cancels all three retain alarms together; checking again arms them anew,
        // shown here by the nine-day one.
        remind.setChecked(false);
        assertNull(alarm(AlarmUtil.ALARM_TYPE_RETAIN_3DAYS));
        assertNull(alarm(AlarmUtil.ALARM_TYPE_RETAIN_6DAYS));
        assertNull(alarm(AlarmUtil.ALARM_TYPE_RETAIN_9DAYS));

        remind.setChecked(true);
        assertNotNull(alarm(AlarmUtil.ALARM_TYPE_RETAIN_9DAYS));
    }

    @Test
    public void eventAlarmsOffAreSavedAsDeniedPushes() throws Exception {
        Activity main = SettingsTest.startMain("push@example.com", "Quiet");
        SettingActivity setting = SettingsTest.openSettings(main);
        // Unlike openAlarmSettings, this keeps the controller so the screen can be driven through
        // pause, stop and destroy.
        setting.findViewById(R.id.act_setting_tv_alarm).performClick();
        ActivityController<AlarmSettingActivity> controller = Robolectric.buildActivity(AlarmSettingActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup();
        AlarmSettingActivity alarms = controller.get();

        ((CheckBox) alarms.findViewById(R.id.checkbox_alarm_setting_alarm_on_off)).setChecked(false);
        // Unchecking the master checkbox must also uncheck and disable the like-page checkbox.
        assertFalse(((CheckBox) alarms.findViewById(R.id.checkbox_alarm_setting_like_page_on_off)).isChecked());
        assertFalse(alarms.findViewById(R.id.checkbox_alarm_setting_like_page_on_off).isEnabled());
        // The deny flags are read only after the screen is torn down and pending tasks have run,
        // so anything it writes on leaving is already stored.
        controller.pause().stop().destroy();
        StartTest.idle();

        // Every event push must be stored as denied: comment, like, scrap and subscribe.
        String push = "users/" + FBCommon.getCurrentUserId() + "/push/";
        assertEquals(true, StartTest.read(push + "denyComment"));
        assertEquals(true, StartTest.read(push + "denyLike"));
        assertEquals(true, StartTest.read(push + "denyScrap"));
        assertEquals(true, StartTest.read(push + "denySubscribe"));
    }

    private static AlarmSettingActivity openAlarmSettings(String email) throws Exception {
        SettingActivity setting = SettingsTest.openSettings(SettingsTest.startMain(email, "Reminded"));
        return SettingsTest.open(setting, R.id.act_setting_tv_alarm, AlarmSettingActivity.class);
    }

    private static void pickTime(AlarmSettingActivity alarms, int hour, int minute) {
        // Tapping the time label opens a TimePickerDialog; updateTime sets the picker, the
        // positive button applies it, and idle runs what that posts.
        alarms.findViewById(R.id.switch_alarm_setting_tv_remind_forweek).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartTest.idle();
    }

    /**
     * Fires the day's alarm as AlarmManager does, then runs the work the receiver queued the way the job
     * scheduler does; returns the text of the notification posted.
     */
    private static String fire(Context context, int type) throws Exception {
        // The alarm is cancelled before its intent is handled, so a later alarm(type) lookup can
        // only find the alarm that handling arms again.
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(type);
        Intent work = shadowOf(alarm.operation).getSavedIntent();
        alarmManager().cancel(alarm.operation);
        new AlarmReceiver().onReceive(context, work);

        // Pending job 1000 must point at AlarmJobIntentService, which shows the receiver queued
        // the work instead of posting the notification itself.
        JobInfo job = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getPendingJob(1000);
        assertEquals(AlarmJobIntentService.class.getName(), job.getService().getClassName());
        AlarmJobIntentService service = Robolectric.setupService(AlarmJobIntentService.class);
        // onHandleWork is not public, so reflection calls it on a set-up service; the work runs on
        // the test thread and the notification exists when read below.
        Method onHandleWork = AlarmJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);

        // The notification is read at id 0, and its body comes from EXTRA_TEXT.
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(0);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static AlarmManager alarmManager() {
        return RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
    }

    /** The pending alarm of the type (its request code), or null. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(int type) {
        // Compares each scheduled alarm's PendingIntent request code with the type; the first
        // match is returned, and null means that type is not armed.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == type) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm is due on the weekday at the time, within the coming week. */
    private static void assertAt(ShadowAlarmManager.ScheduledAlarm alarm, int dayOfWeek, int hour, int minute) {
        assertNotNull(alarm);
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(dayOfWeek, due.get(Calendar.DAY_OF_WEEK));
        assertEquals(hour, due.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, due.get(Calendar.MINUTE));
        // The due time must be after now and at most seven days ahead (604,800,000 ms), so a past
        // alarm or one more than a week off fails.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 7L * 24 * 60 * 60 * 1000);
    }
}
