/*
 * Checks what the app shows at start-up: the onboarding pager, the skip straight to login once a
 * user has reached Main, popup notices, and version update offers. Each test signs a user in or
 * out and seeds the settings database through settings(). It then calls AppStart.launch and
 * asserts on the activity that call returns, pressing buttons to follow each next step. seedNotice
 * and seedVersion write the seeds and idle them in. clearSettings deletes the popupNotice, setting
 * and version nodes after every test, so no later launch sees them. dialog() finds a showing
 * dialog fragment by tag after letting queued work run.
 */
package kr.co.tordetor.threelinediary;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import kr.co.tordetor.threelinediary.common.FBCommon;
import kr.co.tordetor.threelinediary.common.firebase.ServerTime;
import kr.co.tordetor.threelinediary.common.utils.PreferenceUtils;
import kr.co.tordetor.threelinediary.common.vo.pref.PopupNoticeVo;
import kr.co.tordetor.threelinediary.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    /** The preference database the app reads notices and versions from; other tests must not meet what these seed. */
    private static DatabaseReference settings(String path) {
        // This is a database instance apart from the default one that StartTest.read uses, so
        // start-up settings never mix with user or diary data.
        return FirebaseDatabase.getInstance("https://settings-store.example").getReference(path);
    }

    @After
    public void clearSettings() {
        // The notice path contains the device language code, so the removal must build it the same
        // way seedNotice does. Otherwise the seeded notices would stay behind.
        settings(FBCommon.Langcode.getSupportedDeviceLangCode() + "/popupNotice").removeValue();
        settings("setting").removeValue();
        settings("version").removeValue();
        // Idles so the removals are processed before the next test starts.
        StartTest.idle();
    }

    @Test
    public void onboardingPagerShowsEveryPageWithItsIndicator() throws Exception {
        FirebaseAuth.getInstance().signOut();
        Activity onboard = AppStart.launch();
        assertEquals(AppstartOnboardActivity.class, onboard.getClass());

        ViewPager pager = onboard.findViewById(R.id.act_onboard_viewpager);
        LinearLayout indicators = onboard.findViewById(R.id.act_onboard_layout_indicator);
        // The pager has four pages and one indicator view per page.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicators.getChildCount());
        // Moving to the last page (index 3) must select the fourth indicator and clear the first
        // one. The idle lets the page-change handling run before the checks.
        pager.setCurrentItem(3);
        StartTest.idle();
        assertTrue(indicators.getChildAt(3).isSelected());
        assertFalse(indicators.getChildAt(0).isSelected());
    }

    @Test
    public void onboardingIsSkippedOnceMainWasReached() throws Exception {
        StartTest.signUp("onboarded@account.example", "secret12", "Onboarded");
        // Once MainActivity has been reached, a signed-out start goes straight to LoginActivity
        // instead of the onboarding that a fresh signed-out start shows (see StartTest).
        assertEquals(MainActivity.class, AppStart.launch().getClass());
        FirebaseAuth.getInstance().signOut();
        assertEquals(LoginActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void popupNoticeShowsAtStartUntilItsButtonIsPressed() throws Exception {
        StartTest.signUp("notice-reader@account.example", "secret12", "NoticeReader");
        // The notice has order 1, is open, has a repeat interval of 0, and has no NOTICE_POPUP
        // preference recorded, so it shows at the next launch.
        seedNotice("n-welcome", 1, true, 0);

        Activity popup = AppStart.launch();
        assertEquals(PopupNoticeActivity.class, popup.getClass());
        assertEquals("Read more", ((TextView) popup.findViewById(R.id.popup_notice_button)).getText().toString());
        // Pressing the notice button closes the popup. The second launch passes the notice by and
        // reaches MainActivity, so it is not shown again after the press.
        popup.findViewById(R.id.popup_notice_button).performClick();
        assertTrue(popup.isFinishing());

        assertEquals(MainActivity.class, AppStart.launch().getClass());
    }

    @Test
    public void popupNoticeSkipsClosedOutOfRangeAndConfirmedNoticesButRepeatsDueOnes() throws Exception {
        StartTest.signUp("notice-rules@account.example", "secret12", "NoticeRules");
        // Shown notices start in order, so any wrongly shown later notice would be the last screen.
        seedNotice("n-repeat", 1, true, 60_000L);
        seedNotice("n-confirmed", 2, true, 0);
        seedNotice("n-closed", 3, false, 0);
        seedNotice("n-far", 11, true, 0);
        // Each preference key is popup_notice_ followed by the notice key. Both are set to 2
        // minutes before ServerTime's current time.
        PreferenceUtils.NOTICE_POPUP.setPrefPopupValue(RuntimeEnvironment.getApplication(),
                "popup_notice_n-repeat", ServerTime.currentTimeMillis() - 120_000L);
        PreferenceUtils.NOTICE_POPUP.setPrefPopupValue(RuntimeEnvironment.getApplication(),
                "popup_notice_n-confirmed", ServerTime.currentTimeMillis() - 120_000L);

        Activity last = AppStart.launch();
        assertEquals(PopupNoticeActivity.class, last.getClass());
        // Every launched popup is the same class, so the notice on screen is identified by the
        // PopupNoticeVo in the popup's own intent extra.
        PopupNoticeVo shown = (PopupNoticeVo) last.getIntent().getSerializableExtra(PopupNoticeActivity.EXTRA_KEY_NOTICE_DATA);
        assertEquals("n-repeat", shown.getKey());
    }

    @Test
    public void newerVersionOffersUpdateAndNotNowContinuesToMain() throws Exception {
        StartTest.signUp("updater@account.example", "secret12", "Updater");
        // The stored value 2110 is above the app's 2105, and the release is not mandatory, so an
        // optional update is offered.
        seedVersion(2110L, false);

        Activity intro = AppStart.launch();
        assertEquals(IntroActivity.class, intro.getClass());
        DialogFragment dialog = dialog(intro, "MessageAlertDialogRaw");
        // The message names the release by its versionName 2.1.10, not by its code 2110.
        assertTrue(((TextView) dialog.getDialog().findViewById(R.id.dialog_custom_tv_message)).getText().toString().contains("2.1.10"));

        // The cancel button is the "not now" choice. It lets the intro carry on to MainActivity.
        dialog.getDialog().findViewById(R.id.dialog_custom_footer_btn_cancel).performClick();
        Intent next = AccountTest.nextStarted(intro);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mandatoryUpdateLeavesOnlyTheWayToTheStore() throws Exception {
        StartTest.signUp("must-update@account.example", "secret12", "MustUpdate");
        seedVersion(2110L, true);

        Activity intro = AppStart.launch();
        DialogFragment dialog = dialog(intro, "MessageAlertDialogRaw");
        // A mandatory offer cannot be dismissed. The dialog is not cancelable, and its cancel
        // button is not visible (either GONE or INVISIBLE passes).
        assertFalse(dialog.isCancelable());
        assertNotEquals(View.VISIBLE, dialog.getDialog().findViewById(R.id.dialog_custom_footer_btn_cancel).getVisibility());

        dialog.getDialog().findViewById(R.id.dialog_custom_footer_btn_confirm).performClick();
        StartTest.idle();
        // Confirming finishes the intro and opens the store's details page for the app's package
        // through a market: URI with ACTION_VIEW.
        assertTrue(intro.isFinishing());
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=kr.co.tordetor.threelinediary", store.getDataString());
    }

    @Test
    public void storedVersionNotAboveTheAppsOwnOffersNoUpdate() throws Exception {
        StartTest.signUp("up-to-date@account.example", "secret12", "UpToDate");
        // 2105 is not above the app's own version 2105. So even a mandatory release brings no
        // dialog, and the launch reaches MainActivity.
        seedVersion(2105L, true);
        assertEquals(MainActivity.class, AppStart.launch().getClass());
    }

    /**
     * Writes one notice under the supported device language code. The button text is always Read
     * more and the action NOTHING. The image path comes from the key, e.g. n-welcome gives
     * notice/n-welcome.png. Idles so the write is applied before the launch reads it.
     */
    private static void seedNotice(String key, int order, boolean opened, long repeatInterval) {
        Map<String, Object> notice = new HashMap<>();
        notice.put("order", order);
        notice.put("opened", opened);
        notice.put("imagePath", "notice/" + key + ".png");
        notice.put("buttonText", "Read more");
        notice.put("action", "NOTHING");
        notice.put("repeatInterval", repeatInterval);
        settings(FBCommon.Langcode.getSupportedDeviceLangCode() + "/popupNotice/" + key).setValue(notice);
        StartTest.idle();
    }

    /** The settings value the app compares with its own version 2105, and a released version 2110. */
    private static void seedVersion(long setting, boolean mandatory) {
        // Only the compared value and the mandatory flag change between calls. The release record
        // is always written under version/android/v2110, so a second call overwrites the first.
        settings("setting/updated/appAndroid").setValue(setting);
        Map<String, Object> version = new HashMap<>();
        version.put("versionCode", 2110L);
        version.put("versionName", "2.1.10");
        version.put("mandatory", mandatory);
        settings("version/android/v2110").setValue(version);
        StartTest.idle();
    }

    /**
     * Idles first, because a shown dialog fragment is attached only after the main looper runs.
     * Fails with the message "<tag> shown" when the fragment is missing, has no dialog, or its
     * dialog is not showing. The cast fails for activities that are not FragmentActivity.
     */
    static DialogFragment dialog(Activity activity, String tag) {
        StartTest.idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }
}
