/*
 * Schedules and cancels reminder alarms through AlarmManager; each alarm is a broadcast to
 * AlarmReceiver carrying its type as an extra. There are two groups: retain reminders three, six
 * and nine days ahead, and per-weekday reminders controlled by the "alarm_setting" preferences.
 * Every alarm fires only once, so weekly repetition depends on AlarmJobIntentService calling
 * updateRepeatForWeek after each firing. The alarm type also serves as the PendingIntent request
 * code, giving each type a single slot that rescheduling overwrites and cancelAlarm clears.
 * Instances come from make and keep the context together with its AlarmManager.
 */
package kr.co.tordetor.threelinediary.common.remind;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Calendar;
import java.util.Random;

import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;

public class AlarmUtil {

    public static final int DEFAULT_REMIND_TIME_HOUR = 22; // 오후10시
    public static final int DEFAULT_REMIND_TIME_MINUTE = 0; // 00분
    public static final String EXTRA_ALARM_TYPE = "alarm_extra_type";

    public static final boolean DEFAULT_REMIND_FORWEEK_ONOFF = false;
    public static final boolean DEFAULT_REMIND_FORWEEK_ITEM_ONOFF = false;

    // 요일 알람타입과 Calendar.DAY_OF_WEEK 값의 차이
    private static final int ALARM_TYPE_FORWEEK = 2;

    /**
     * Subtracting ALARM_TYPE_FORWEEK turns each weekday type into a Calendar.DAY_OF_WEEK value: 3
     * - 2 = 1 for Calendar.SUNDAY through 9 - 2 = 7 for Calendar.SATURDAY.
     */
    public static final int ALARM_TYPE_EVERY_SUNDAY = 3; // 알람타입 : 매주 일요일
    public static final int ALARM_TYPE_EVERY_MONDAY = 4; // 알람타입 : 매주 월요일
    public static final int ALARM_TYPE_EVERY_TUESDAY = 5; // 알람타입 : 매주 화요일
    public static final int ALARM_TYPE_EVERY_WEDNESDAY = 6; // 알람타입 : 매주 수요일
    public static final int ALARM_TYPE_EVERY_THURSDAY = 7; // 알람타입 : 매주 목요일
    public static final int ALARM_TYPE_EVERY_FRIDAY = 8; // 알람타입 : 매주 금요일
    public static final int ALARM_TYPE_EVERY_SATURDAY = 9; // 알람타입 : 매주 토요일

    /**
     * Kept well apart from 3 to 9 so that, used as request codes, these never share a
     * PendingIntent slot with a weekday alarm.
     */
    public static final int ALARM_TYPE_RETAIN_3DAYS = 1001; // 3일후 상기 메시지
    public static final int ALARM_TYPE_RETAIN_6DAYS = 1002; // 6일후 상기 메시지
    public static final int ALARM_TYPE_RETAIN_9DAYS = 1003; // 9일후 상기 메시지

    /**
     * Base time for retain reminders; updateRetainAlarms shifts the minute by a random offset.
     */
    private static final int REMAIN_MESSAGE_HOUR = 22; // 알람
    private static final int REMAIN_MESSAGE_MINUTE = 0; // 알람

    private final AlarmManager alarmManager;

    private final Context mContext;

    private AlarmUtil(Context context) {
        this.mContext = context;
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmUtil make(Context mContext) {
        return new AlarmUtil(mContext);
    }

    /**
     * Uses the most precise call the platform offers: exact even in idle mode from Android M,
     * exact from KitKat, plain set before that. Each call schedules a single firing, and reusing
     * an equal PendingIntent replaces the earlier alarm.
     */
    private void setOnceAlarm(long timeInMil, PendingIntent pendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMil, pendingIntent);
        } else if (DiaryUtils.isOverKitKatApi19()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeInMil, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMil, pendingIntent);
        }
    }

    /**
     * Returns today moved by addDays, at hour:minute with zero seconds; a negative addDays moves
     * back, and an out-of-range minute rolls over because Calendar is lenient by default, so hour
     * 22 with minute -7 becomes 21:53.
     */
    private Calendar getCalendar(int addDays, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, addDays);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Cancels all ten alarm types without checking any setting.
     */
    public void clearAlarms() {
        cancelAlarm(AlarmUtil.ALARM_TYPE_RETAIN_3DAYS);
        cancelAlarm(AlarmUtil.ALARM_TYPE_RETAIN_6DAYS);
        cancelAlarm(AlarmUtil.ALARM_TYPE_RETAIN_9DAYS);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_SUNDAY);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_MONDAY);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_TUESDAY);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_WEDNESDAY);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_THURSDAY);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_FRIDAY);
        cancelAlarm(AlarmUtil.ALARM_TYPE_EVERY_SATURDAY);
    }

    /**
     * Weekly alarms are always reconciled with the settings; retain alarms are re-armed only when
     * the flag is set.
     */
    public void updateAlarms(boolean isReplayForRetain) {
        // 리맨드 알람
        if (isReplayForRetain) {
            updateRetainAlarms(); //  3,6,9일메시지
        }

        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_SUNDAY);//  주간 반복 알림
        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_MONDAY);//  주간 반복 알림
        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_TUESDAY);//  주간 반복 알림
        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_WEDNESDAY);//  주간 반복 알림
        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_THURSDAY);//  주간 반복 알림
        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_FRIDAY);//  주간 반복 알림
        updateRepeatForWeek(AlarmUtil.ALARM_TYPE_EVERY_SATURDAY);//  주간 반복 알림
    }

    public void updateRetainAlarms() {
        if (PreferenceUtils.APP_SETTINGS.isPushAllowed("retain_3days_message_index")) {
            // 3일후 상기 메시지기능 무작위 10분 데이터
            Calendar calendar = getCalendar(3, REMAIN_MESSAGE_HOUR, REMAIN_MESSAGE_MINUTE + (new Random().nextInt(20)) - 10);
            setOnceAlarm(calendar.getTimeInMillis(), getRepeatingAlarmPendingIntent(AlarmUtil.ALARM_TYPE_RETAIN_3DAYS));

            // 6일후 상기 메시지
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            setOnceAlarm(calendar.getTimeInMillis(), getRepeatingAlarmPendingIntent(AlarmUtil.ALARM_TYPE_RETAIN_6DAYS));

            // 9일후 상기 메시지
            calendar.add(Calendar.DAY_OF_MONTH, 3);
            setOnceAlarm(calendar.getTimeInMillis(), getRepeatingAlarmPendingIntent(AlarmUtil.ALARM_TYPE_RETAIN_9DAYS));
        } else {
            // When the check fails, all three retain alarms are cancelled rather than set.
            cancelAlarm(AlarmUtil.ALARM_TYPE_RETAIN_3DAYS);
            cancelAlarm(AlarmUtil.ALARM_TYPE_RETAIN_6DAYS);
            cancelAlarm(AlarmUtil.ALARM_TYPE_RETAIN_9DAYS);
        }
    }

    /**
     * Arms the day's alarm only when both the master "remind_forweek" switch and that day's switch
     * are on, otherwise cancels it; both default to false, so nothing is scheduled until the user
     * enables them.
     */
    public void updateRepeatForWeek(int alarmType) {
        SharedPreferences prefs = mContext.getSharedPreferences("alarm_setting", Context.MODE_PRIVATE);

        boolean reminderForWeek = prefs.getBoolean("remind_forweek", AlarmUtil.DEFAULT_REMIND_FORWEEK_ONOFF);

        if (reminderForWeek && prefs.getBoolean(getPreferenceKey(alarmType), AlarmUtil.DEFAULT_REMIND_FORWEEK_ITEM_ONOFF)) {
            // 주중 일기 알람 반복 여부
            int hour = prefs.getInt("remind_forweek_time_hour", AlarmUtil.DEFAULT_REMIND_TIME_HOUR);
            int minute = prefs.getInt("remind_forweek_time_minute", AlarmUtil.DEFAULT_REMIND_TIME_MINUTE);

            registerRepeatForWeek(alarmType, hour, minute); // 매주반복 알림
        } else {
            cancelAlarm(alarmType);
        }
    }

    /**
     * Example: on Wednesday (DAY_OF_WEEK 4), Monday's type 4 gives 4 - 2 - 4 = -2, this week's
     * Monday, which is in the past, so seven days are added and the alarm lands on next Monday.
     * The same weekday stays today if its time is still ahead.
     */
    private void registerRepeatForWeek(int alarmType, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = getCalendar(alarmType - ALARM_TYPE_FORWEEK - now.get(Calendar.DAY_OF_WEEK), hour, minute);

        if (calendar.before(now)) {
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }

        setOnceAlarm(calendar.getTimeInMillis(), getRepeatingAlarmPendingIntent(alarmType));
    }

    /**
     * AlarmManager matches alarms by intent equality, which ignores extras, and by request code,
     * so the fresh PendingIntent built here finds the alarm set for this type; the PendingIntent
     * itself is then cancelled as well.
     */
    public void cancelAlarm(int alarmType) {
        PendingIntent cancelPendingIntent = getCancelPendingIntent(alarmType);
        alarmManager.cancel(cancelPendingIntent);
        cancelPendingIntent.cancel();
    }

    private PendingIntent getRepeatingAlarmPendingIntent(int alarmType) {
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent for this type and refreshes its
        // extras.
        return getAlarmPendingIntent(alarmType, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getCancelPendingIntent(int alarmType) {
        return getAlarmPendingIntent(alarmType, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private PendingIntent getAlarmPendingIntent(int alarmType, int flags) {
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra(EXTRA_ALARM_TYPE, alarmType);
        // Using the alarm type as the request code keeps each type's PendingIntent distinct, since
        // their intents are otherwise equal.
        return PendingIntent.getBroadcast(mContext, alarmType,
                intent, flags);
    }

    /**
     * Maps a weekday type to its on/off preference key; any other type yields the empty string.
     */
    private String getPreferenceKey(int alarmType) {
        String category = "";

        switch (alarmType) {
            case AlarmUtil.ALARM_TYPE_EVERY_SUNDAY:
                category = "remind_forweek_sun";
                break;
            case AlarmUtil.ALARM_TYPE_EVERY_MONDAY:
                category = "remind_forweek_mon";
                break;
            case AlarmUtil.ALARM_TYPE_EVERY_TUESDAY:
                category = "remind_forweek_tue";
                break;
            case AlarmUtil.ALARM_TYPE_EVERY_WEDNESDAY:
                category = "remind_forweek_wed";
                break;
            case AlarmUtil.ALARM_TYPE_EVERY_THURSDAY:
                category = "remind_forweek_thu";
                break;
            case AlarmUtil.ALARM_TYPE_EVERY_FRIDAY:
                category = "remind_forweek_fri";
                break;
            case AlarmUtil.ALARM_TYPE_EVERY_SATURDAY:
                category = "remind_forweek_sat";
                break;
        }

        return category;
    }
}
