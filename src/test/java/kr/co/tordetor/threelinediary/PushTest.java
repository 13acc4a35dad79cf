/*
 * Robolectric tests of push handling. Messages are fed by hand to a fresh
 * DiaryFirebaseMessagingService, and the tests check the posted notification, the tap intent it
 * carries, and the badge count kept in the tld_badge preferences and announced by broadcast. A
 * further test follows a diary subscription through to the alarm and the push request written to
 * the database. The static helpers read the notification manager, the stored badge count and the
 * latest badge broadcast.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.message.DiaryFirebaseMessagingService;
import kr.co.tordetor.threelinediary.common.vo.diary.DiaryBookVo;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.diaries.diary.DiaryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void receivedPushIsNotifiedAndRaisesTheBadge() {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the badge at 4, so the expected 5 proves a single increment rather than a reset.
        app.getSharedPreferences("tld_badge", Context.MODE_PRIVATE).edit().putInt("tld_badge_count", 4).commit();
        Bundle bundle = new Bundle();
        // The gcm.n.* keys give RemoteMessage a notification part, and the plain diaryId key lands
        // in its data.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "New subscriber");
        bundle.putString("gcm.n.body", "Someone subscribed to your diary");
        bundle.putString("diaryId", "diary-7");

        // Each message is handled by a newly created service instance, so only preferences and
        // posted notifications carry over between calls.
        Robolectric.buildService(DiaryFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));

        // The notification sits at id 0; its tap intent must open IntroActivity marked as coming
        // from an alarm and carrying the diary id.
        Notification notification = shadowOf(notificationManager()).getNotification(0);
        assertEquals("New subscriber", shadowOf(notification).getContentTitle().toString());
        assertEquals("Someone subscribed to your diary", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("alarm", false));
        assertEquals("diary-7", open.getStringExtra("diaryId"));
        assertEquals(5, badgeCount());
        // The badge broadcast repeats the new count and names IntroActivity as the class to badge.
        Intent badge = lastBadgeBroadcast();
        assertEquals(5, badge.getIntExtra("badge_count", -1));
        assertEquals(IntroActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));

        // A newer message replaces the notification, and its tap carries the newer message's data.
        bundle.putString("gcm.n.title", "New like");
        // The same bundle is reused, so only the title and diary id change, and a page id is
        // added.
        bundle.putString("diaryId", "diary-9");
        bundle.putString("pageId", "page-3");
        Robolectric.buildService(DiaryFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // The newer notification is still at id 0, so it replaced the first one instead of adding
        // a second.
        open = shadowOf(shadowOf(notificationManager()).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("diary-9", open.getStringExtra("diaryId"));
        assertEquals("page-3", open.getStringExtra("pageId"));
    }

    @Test
    public void dataOnlyPushIsDroppedAndOpeningTheAlarmsTabClearsTheBadge() throws Exception {
        Activity main = CouponTest.startMain("badge@example.com");
        Bundle data = new Bundle();
        data.putString("diaryId", "diary-8");
        // Without the notification keys, the message is data-only and nothing is posted at id 0.
        Robolectric.buildService(DiaryFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(notificationManager()).getNotification(0));
        // The badge may already hold a count after sign-in, so the next check is made relative to
        // this value.
        int before = badgeCount();

        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Liked");
        Robolectric.buildService(DiaryFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        assertEquals(before + 1, badgeCount());

        // Opening the alarms tab must cancel the notification, set the stored badge to 0 and
        // broadcast 0.
        main.findViewById(R.id.act_main_tab_btn_alarms).performClick();
        StartTest.idle();
        assertNull(shadowOf(notificationManager()).getNotification(0));
        assertEquals(0, badgeCount());
        assertEquals(0, lastBadgeBroadcast().getIntExtra("badge_count", -1));
    }

    @Test
    public void subscribingToADiaryStoresAnAlarmAndSendsItsPush() throws Exception {
        DiaryUserVo owner = StartTest.signUp("pushowner@example.com", "secret12", "Owner");
        DiaryBookVo diary = ComplaintTest.createDiary(owner, "Open days");
        CouponTest.startMain("pushreader@example.com");
        Intent intent = DiaryActivity.makeKeyIntent(RuntimeEnvironment.getApplication(), diary.getKey(), null);
        DiaryActivity diaryScreen = Robolectric.buildActivity(DiaryActivity.class, intent).setup().get();
        StartTest.idle();

        // Subscribing asks for confirmation in a message dialog, and the database is checked only
        // after it is confirmed.
        diaryScreen.findViewById(R.id.act_diary_btn_subscribe).performClick();
        StartTest.idle();
        CouponTest.confirm(diaryScreen, "MessageDialog");

        // The owner must have exactly one alarm, and its generated key is used to find the
        // matching push request.
        Map<?, ?> alarms = (Map<?, ?>) CouponTest.read("", "alarms2/" + owner.getKey());
        assertEquals(1, alarms.size());
        String alarmId = (String) alarms.keySet().iterator().next();
        Map<?, ?> push = null;
        // Earlier tests may have written other push requests, so the loop picks the one whose aid
        // equals this alarm's key.
        for (Object sent : ((Map<?, ?>) CouponTest.read("", "functions/sendMessageApp")).values()) {
            if (alarmId.equals(((Map<?, ?>) sent).get("aid"))) push = (Map<?, ?>) sent;
        }
        assertEquals(owner.getKey(), push.get("uid"));
        // The expected value is 1L because assertEquals on objects would not treat an Integer 1 as
        // equal to a stored Long.
        assertEquals(1L, push.get("type"));
        assertEquals(diary.getKey(), push.get("diaryId"));
        assertEquals(FBCommon.getCurrentDiaryUser().getPenName(), push.get("sender"));
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static int badgeCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tld_badge", Context.MODE_PRIVATE).getInt("tld_badge_count", 0);
    }

    /**
     * Scans the application's sent broadcasts from newest to oldest, so the latest badge update
     * wins; fails the test if none was sent.
     */
    static Intent lastBadgeBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no badge broadcast");
    }
}
