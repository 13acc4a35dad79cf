/*
 * Handles a fired reminder alarm in a background job: it reads the alarm type from the intent,
 * picks a message and posts a notification that opens IntroActivity. For weekly types the message
 * is the custom text stored in the "alarm_setting" preferences, or a per-day string when that text
 * is empty. After posting, that day's one-shot alarm is re-armed through AlarmUtil; if nothing was
 * posted, all weekly alarms are recomputed instead. Retain types rotate through string arrays,
 * keeping their position as an index in the same preferences file that AlarmUtil reads.
 */
package kr.co.tordetor.threelinediary.common.remind;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import kr.co.tordetor.threelinediary.IntroActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class AlarmJobIntentService extends JobIntentService {

    /**
     * JobIntentService expects one job id for all work of a class, so every enqueued alarm uses
     * this value.
     */
    private static final int JOB_ID = 1000;

    public AlarmJobIntentService() {
        TLog.init();
    }

    /**
     * Called by AlarmReceiver with the broadcast intent unchanged, so onHandleWork can read the
     * alarm type extra that AlarmUtil put into it.
     */
    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AlarmJobIntentService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing extra gives 0, which matches no case below, so the job then does nothing.
        int alarmType = intent.getIntExtra(AlarmUtil.EXTRA_ALARM_TYPE, 0);

        SharedPreferences prefs = getSharedPreferences("alarm_setting", MODE_PRIVATE);

        switch (alarmType) {
            case AlarmUtil.ALARM_TYPE_EVERY_SUNDAY:
            case AlarmUtil.ALARM_TYPE_EVERY_MONDAY:
            case AlarmUtil.ALARM_TYPE_EVERY_TUESDAY:
            case AlarmUtil.ALARM_TYPE_EVERY_WEDNESDAY:
            case AlarmUtil.ALARM_TYPE_EVERY_THURSDAY:
            case AlarmUtil.ALARM_TYPE_EVERY_FRIDAY:
            case AlarmUtil.ALARM_TYPE_EVERY_SATURDAY:
                // The empty default means "no custom message", which makes
                // getMessageForEachDayOfWeek fall back to the day's resource string.
                if (notifyAlarm(alarmType, getMessageForEachDayOfWeek(alarmType, prefs.getString("remind_forweek_custom_message", "")))) {
                    // Weekly alarms are set to fire only once, so re-arming this day's alarm here
                    // is what makes it repeat next week.
                    AlarmUtil.make(this).updateRepeatForWeek(alarmType);
                } else {
                    // Reached when no notification was posted (no NotificationManager or an empty
                    // message); all seven weekly alarms are then rebuilt from settings, but retain
                    // alarms are left untouched.
                    AlarmUtil.make(this).updateAlarms(false);
                }
                break;
            case AlarmUtil.ALARM_TYPE_RETAIN_3DAYS:
            case AlarmUtil.ALARM_TYPE_RETAIN_6DAYS:
            case AlarmUtil.ALARM_TYPE_RETAIN_9DAYS:
                // Retain alarms are not re-armed here, and whether the notification was posted is
                // ignored.
                notifyAlarm(alarmType, getMessageForRetain(alarmType, prefs));
                break;
        }
    }

    /**
     * Reads the stored index for the type, saves the next index wrapped by the array length and
     * returns the message at the old index: with 4 messages and a stored 3, it saves 0 and returns
     * messages[3]. Any other type returns the empty string. The chosen array must hold at least
     * one entry, since the modulo divides by its length.
     */
    private String getMessageForRetain(int alarmType, SharedPreferences prefs) {
        String message = "";
        int index;
        String[] messages;
        switch (alarmType) {
            case AlarmUtil.ALARM_TYPE_RETAIN_3DAYS:
                index = prefs.getInt("retain_3days_message_index", 0);
                messages = getResources().getStringArray(R.array.retain_message_3days);
                prefs.edit().putInt("retain_3days_message_index", (index + 1) % messages.length).apply();
                message = messages[index];
                break;
            case AlarmUtil.ALARM_TYPE_RETAIN_6DAYS:
                index = prefs.getInt("retain_6days_message_index", 0);
                messages = getResources().getStringArray(R.array.retain_message_6days);
                prefs.edit().putInt("retain_6days_message_index", (index + 1) % messages.length).apply();
                message = messages[index];
                break;
            case AlarmUtil.ALARM_TYPE_RETAIN_9DAYS:
                index = prefs.getInt("retain_9days_message_index", 0);
                messages = getResources().getStringArray(R.array.retain_message_9days);
                prefs.edit().putInt("retain_9days_message_index", (index + 1) % messages.length).apply();
                message = messages[index];
                break;
        }
        return message;
    }

    /**
     * A non-empty custom message replaces the per-day text for every weekday; with an empty one
     * each type gets its own string, and a type outside Sunday to Saturday yields the empty
     * string.
     */
    private String getMessageForEachDayOfWeek(int alarmType, String customMessage) {
        String message = "";

        if(DiaryUtils.isEmpty(customMessage)) {
            switch (alarmType) {
                case AlarmUtil.ALARM_TYPE_EVERY_SUNDAY:
                    message = getString(R.string.reminder_msg_every_sunday);
                    break;
                case AlarmUtil.ALARM_TYPE_EVERY_MONDAY:
                    message = getString(R.string.reminder_msg_every_monday);
                    break;
                case AlarmUtil.ALARM_TYPE_EVERY_TUESDAY:
                    message = getString(R.string.reminder_msg_every_tuesday);
                    break;
                case AlarmUtil.ALARM_TYPE_EVERY_WEDNESDAY:
                    message = getString(R.string.reminder_msg_every_wednesday);
                    break;
                case AlarmUtil.ALARM_TYPE_EVERY_THURSDAY:
                    message = getString(R.string.reminder_msg_every_thursday);
                    break;
                case AlarmUtil.ALARM_TYPE_EVERY_FRIDAY:
                    message = getString(R.string.reminder_msg_every_friday);
                    break;
                case AlarmUtil.ALARM_TYPE_EVERY_SATURDAY:
                    message = getString(R.string.reminder_msg_every_saturday);
                    break;
            }
        } else {
            message = customMessage;
        }

        return message;
    }

    /**
     * Returns true only when a notification was actually posted; an unavailable
     * NotificationManager or an empty message posts nothing and returns false.
     */
    private boolean notifyAlarm(int alarmType, String message) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (nm != null && !DiaryUtils.isEmpty(message)) {
            Intent intent = new Intent(this, IntroActivity.class);
            // Passing the alarm type on lets IntroActivity see which reminder was tapped.
            intent.putExtra(AlarmUtil.EXTRA_ALARM_TYPE, alarmType);
            // Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat
                            .Builder(this, DiaryUtils.getNotificationChannelId(this))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            // The fixed notification id 0 means a new reminder replaces one that is still shown
            // rather than stacking beside it.
            nm.notify(0, notificationBuilder.build());
            return true;
        }
        return false;
    }
}
