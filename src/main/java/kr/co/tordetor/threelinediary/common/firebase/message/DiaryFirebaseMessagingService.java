/*
 * Receives Firebase Cloud Messaging messages on the device. Each one that carries a notification
 * payload becomes a system notification that opens IntroActivity, with the message's data entries
 * copied into the launch intent as string extras. After each such message it reads the stored
 * badge count, adds one and passes the new count to BadgeUtils.
 */
package kr.co.tordetor.threelinediary.common.firebase.message;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.co.tordetor.threelinediary.IntroActivity;
import kr.co.tordetor.threelinediary.R;
import kr.co.tordetor.threelinediary.common.utils.BadgeUtils;
import kr.co.tordetor.threelinediary.common.utils.DiaryUtils;
import kr.co.tordetor.threelinediary.common.utils.TLog;

public class DiaryFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        TLog.d("FCM", "onMessageReceived RemoteMessage", remoteMessage);

        // Data-only messages have no notification part and are dropped here, so they produce
        // neither a notification nor a badge change.
        if (remoteMessage.getNotification() != null) {
            // 빈 메시지(알림)는 받지 않는다...
            sendNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notification RemoteMessage.Notification received from FCM.
     * @param data  Map<String, String> FCM variable.
     */
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // If the service lookup gives null, only the notification is skipped; the badge update
        // further down still runs.
        if (mNotificationManager != null) {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, DiaryUtils.getNotificationChannelId(this));

            NotificationCompat.BigTextStyle bigtextStyle = new NotificationCompat.BigTextStyle();

            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(notification.getTitle());
            mBuilder.setContentText(notification.getBody());

            // The collapsed view shows the body as content text, while the expanded big-text style
            // shows the full body.
            bigtextStyle.bigText(notification.getBody());

            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

            Intent intent = new Intent(this, IntroActivity.class);

            // The fixed extras are written first, so a data entry with the key "alarm" or
            // "alarm_extra_type" overwrites them.
            intent.putExtra("alarm", true);
            intent.putExtra("alarm_extra_type", 1);
            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }

            // Request code 0 with FLAG_ONE_SHOT: the intent can be used once. FLAG_UPDATE_CURRENT puts
            // this message's extras on it, so the tap opens the newest message.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setStyle(bigtextStyle);

            // Every notification uses id 0, so each new message replaces the one already shown
            // instead of adding another.
            mNotificationManager.notify(0, mBuilder.build());
        }

        // SharedPreference "tld_badge" - "tld_badge_count" 이 값을 읽어서 +1 해서, 설정해준다.
        SharedPreferences preferences = getSharedPreferences("tld_badge", Context.MODE_PRIVATE);
        // Defaults to 0 when the key is absent; for example, a stored 4 gives 5 passed to
        // BadgeUtils. This method writes nothing back to the preference itself.
        int count = preferences.getInt("tld_badge_count", 0);

        count++;
        BadgeUtils.updateBadgeCount(this, count);
    }
}
