/*
 * Covers the two plain start paths and holds helpers that the other start and write tests share. A
 * signed-out start goes to onboarding and then login; a signed-in user with a record goes to
 * MainActivity. signUp creates an account, signs it in and writes its user record. read fetches
 * one value from the default database. idle runs queued main-looper work. Every helper idles after
 * starting asynchronous work, so its outcome is in place before it returns.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.callback.OnCompletionCallback;
import kr.co.tordetor.threelinediary.common.firebase.db.DBUtils;
import kr.co.tordetor.threelinediary.common.vo.user.DiaryUserVo;
import kr.co.tordetor.threelinediary.login.LoginActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedOutStartShowsOnboardingThenLogin() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Activity last = AppStart.launch();
        assertEquals(AppstartOnboardActivity.class, last.getClass());

        // The start button hands over to LoginActivity. The test checks the intent that was
        // started, not a running login screen.
        last.findViewById(R.id.act_onboard_btn_start).performClick();
        Intent next = Shadows.shadowOf(last).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void signedInUserWithRecordStartsOnMain() throws Exception {
        signUp("writer@example.com", "secret12", "Writer");
        Activity last = AppStart.launch();
        assertEquals(MainActivity.class, last.getClass());
    }

    /** Makes an account and its user record the way JoinActivity does, and leaves it signed in. */
    static DiaryUserVo signUp(String email, String password, String penName) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Signing out first makes the new account the current user even when an earlier call left
        // another account signed in. Tests that use two accounts rely on this.
        auth.signOut();
        auth.createUserWithEmailAndPassword(email, password);
        // Lets account creation finish; getCurrentUser is only read after this idle.
        idle();
        DiaryUserVo user = new DiaryUserVo();
        user.setKey(auth.getCurrentUser().getUid());
        user.setLangCode(FBCommon.Langcode.getDeviceLangCode());
        user.setTimezoneId(FBCommon.getDeviceTimezoneId());
        user.setPenName(penName);
        user.setEmail(email);
        // The completion callback is empty. The record is relied on only after the idle below.
        DBUtils.getUserHelper().createUser(user, new OnCompletionCallback() {
            @Override
            public void onTaskSuccess(DatabaseReference ref) {
            }
        });
        idle();
        FBCommon.clearCurrentTLDUser();
        return user;
    }

    /** The value stored at the path of the default database, read as the app reads it. */
    static Object read(String path) {
        return read(FirebaseDatabase.getInstance().getReference(path));
    }

    static Object read(Query query) {
        // A one-slot array, because the anonymous listener can only write through an effectively
        // final local.
        final Object[] value = new Object[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single-value listener fires during this idle. A null result means no value, a
        // cancelled read, or no callback during the idle.
        idle();
        return value[0];
    }

    static void idle() {
        // Runs the tasks queued on the main looper, including those that the tasks themselves post
        // for now. Every other wait in these tests goes through here.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
